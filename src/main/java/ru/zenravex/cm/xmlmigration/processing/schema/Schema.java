/*
 * Declares the contract for a schema read from the tuning folder: its name, its parent schema's
 * name (given by the "extends" tag), and its properties. It also holds the folder and tag names
 * used to find schema definitions.
 */
package ru.zenravex.cm.xmlmigration.processing.schema;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public interface Schema {

    String FOLDER_TUNING = "tuning";

    String FOLDER_TUNING_SCHEMA = "schema";

    String SCHEMAS_TAG = "schemas";

    String ONE_SCHEMA_TAG = "schema";

    String PARENT_SCHEMA_TAG = "extends";

    String ONE_ENUM_TAG = "enum";

    /**
     * Tag names that count as schema properties; they are built into a set, so the order of the
     * names does not matter.
     */
    Set<String> SCHEMA_PROPERTIES_TAGS = Stream.of(
            "string",
            "date",
            "datetime",
            "time",
            "boolean",
            "integer",
            "double",
            "file",
            "richtext",
            "email",
            "actor",
            "schema-ref",
            "enum-ref"
    ) .collect(Collectors.toSet());

    String getName();

    String getParentSchemaName();

    List<String> getPropertiesNames();

    List<Property> getProperties();

    /**
     * A single schema property; getSchema gives the schema it refers to, if any.
     */
    interface Property {
        String NAME_TAG = "name";

        String SCHEMA_REF_TAG = "ref";

        String getName();

        Schema getSchema();
    }
}
