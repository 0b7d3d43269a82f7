package ru.zenravex.cm.xmlmigration.processing.schema.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.zenravex.cm.xmlmigration.processing.schema.Schema;
import ru.zenravex.cm.xmlmigration.processing.utils.TuningUtils;

/**
 * Builds a schema view from a PSI schema tag. Its properties are its own property sub-tags
 * followed by those inherited through the "extends" attribute.
 */
public class SchemaByPsi implements Schema
{
	private List<Property> properties;
	private String name;	
	private String parentSchemaName;
	
	public SchemaByPsi(PsiElement psiSchema)	{
		XmlTag schema = (XmlTag) psiSchema;
		name = schema.getAttributeValue("name");
		properties = new ArrayList<>();
		XmlTag[] allSubTags = schema.getSubTags();
		for (XmlTag oneTag : allSubTags)	{
			// Only sub-tags whose local name is in SCHEMA_PROPERTIES_TAGS and that have a name become
			// properties. Other children are ignored.
			if (Schema.SCHEMA_PROPERTIES_TAGS.contains(oneTag.getLocalName()) && oneTag.getAttributeValue(Property.NAME_TAG) != null)	{
				properties.add(new PropertyByPsi(oneTag));
			}
		}
		parentSchemaName = schema.getAttributeValue("extends");
		Schema parSchema = null;
		if (parentSchemaName != null)	{
			// The parent is looked up by name starting from this element. Its own constructor
			// resolves its parent in turn, so the whole chain is flattened; the lookup gives null
			// for a schema already being built, so a chain that loops back ends there.
			parSchema = TuningUtils.findSchemaByName(parentSchemaName, psiSchema);
		}
		if (parSchema != null)	{
			// Inherited properties are appended after local ones, so a duplicated name appears
			// twice.
			properties.addAll(parSchema.getProperties());
		}
	}
	
	@Override
	public String getName()	{
		return name;
	}

	@Override
	public List<String> getPropertiesNames()	{
		// Nested schema properties are listed with a dotted prefix, such as "address" followed by
		// "address.city". The list is sorted alphabetically rather than kept in declaration order.
		List<String> result = new ArrayList<>();
		for (Property prop : properties)	{
			String prName = prop.getName();
			result.add(prName);
			if (prop.getSchema() != null)	{
				prop
					.getSchema()
					.getPropertiesNames()
					.forEach(n -> result.add(prName + "." + n));
			}
		}
		Collections.sort(result);
		return result;
	}

	@Override
	public String getParentSchemaName()	{
		return parentSchemaName;
	}

	@Override
	public List<Property> getProperties()
	{
		return properties;
	}
	
}
