/*
 * Checks completion lists in the sample project by running the host's complete action at a caret
 * placed after a needle, then comparing the printed names in order. Tests that change files first
 * copy the sample into a temporary folder and write extra .pal.xml files there, so the shared
 * sample is read but never written. The expected lists show which schema properties, conditions,
 * dictionaries and tuning, catalog and folder names each kind of tag offers. They also show how
 * the printed order mixes the completion's own items with the items that references add.
 */
package ru.zenravex.cm.xmlmigration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompletionTest {
    /**
     * Path relative to the project root, used as the file to complete in by most tests.
     */
    private static final String FORM = "tuning/form/person-form.pal.xml";
    /**
     * Properties of the form's schema in printed order; nested ones are dotted paths such as
     * address.city.
     */
    private static final List<String> PERSON = List.of("address", "address.city", "address.street", "birthDate", "fullName", "id", "status");
    /**
     * Names offered for a condition in any file; each concat shows them printed ahead of the
     * project's own conditions.
     */
    private static final List<String> BUILT_IN = List.of("edit", "read", "table", "copy", "dialog", "digest", "email", "table_read", "table_edit");

    /**
     * JUnit gives each test a new empty folder, so copies made by different tests do not meet.
     */
    @TempDir
    Path tempDir;

    /**
     * Works on the shared sample directly, so it is used only where nothing is written.
     */
    private static List<String> complete(String file, String needle) {
        return Host.at(Host.SAMPLE, "complete", file, needle);
    }

    @Test
    void formFieldGetsThePropertiesOfTheFormSchema() {
        // Person's own, "id" inherited from Base, and "address.*" through its schema-ref to Address.
        assertEquals(PERSON, complete(FORM, "field attribute-ref=\""));
        // The needle ends after "address.", so the caret sits after the dot and only the names
        // nested under address remain.
        assertEquals(List.of("address.city", "address.street"), complete(FORM, "attribute-ref=\"address."));
    }

    @Test
    void formWithoutSchemaRefGetsNoPropertiesAndOnlyTheConditionsForAnySchema() {
        // Copied first because the draft form is written into the project.
        Path project = Host.copy(tempDir, "cmj-sample");
        Host.write(project.resolve("tuning/form/draft.pal.xml"), "<form xmlns=\"http://www.intertrust.ru/schema/palette/tn-ui\" id=\"f2\">\n"
                + "    <field attribute-ref=\"\"/>\n    <condition-ref ref=\"\"/>\n</form>\n");
        // Without a schema-ref the field gets nothing, and conditions shrink to the built-in ones
        // plus "always", which is expected for any schema.
        assertEquals(List.of(), Host.at(project, "complete", "tuning/form/draft.pal.xml", "attribute-ref=\""));
        assertEquals(concat(BUILT_IN, List.of("always")), Host.at(project, "complete", "tuning/form/draft.pal.xml", "condition-ref ref=\""));
    }

    @Test
    void conditionItemsGetThePropertiesOfTheSchemaFoundForThem() {
        // Under schema-ref: its ref; under discussion: the schema-ref of the tag above.
        assertEquals(PERSON, complete("tuning/condition/conditions.pal.xml", "field ref=\""));
        assertEquals(PERSON, complete(FORM, "item ref=\""));
        // Under a param-specification of a schema: the schema that it extends.
        assertEquals(List.of("id"), complete("tuning/schema/schemas.pal.xml", "param ref=\""));
    }

    @Test
    void conditionsAreThoseOfTheFormSchemaAndItsParents() {
        // isAdult is for Person, hasId for its parent Base, always for any schema; inCity (Address) is left out.
        assertEquals(concat(BUILT_IN, List.of("always", "hasId", "isAdult")), complete(FORM, "condition-ref ref=\""));
    }

    @Test
    void schemasThatLeadBackToThemselvesEndThere() {
        Path project = Host.copy(tempDir, "cmj-sample");
        // LoopA and LoopB extend each other and Node refers to itself, so completion has to end
        // instead of following them forever.
        Host.write(project.resolve("tuning/schema/loops.pal.xml"), "<schemas xmlns=\"http://www.intertrust.ru/schema/palette/tn-schema\">\n"
                + "    <schema name=\"LoopA\" extends=\"LoopB\"><string name=\"a\"/></schema>\n"
                + "    <schema name=\"LoopB\" extends=\"LoopA\"><string name=\"b\"/></schema>\n"
                + "    <schema name=\"Node\"><string name=\"label\"/><schema-ref name=\"next\" ref=\"Node\"/></schema>\n</schemas>\n");
        Host.write(project.resolve("tuning/form/loops.pal.xml"), "<form xmlns=\"http://www.intertrust.ru/schema/palette/tn-ui\" id=\"f4\" schema-ref=\"LoopA\">\n"
                + "    <component><field attribute-ref=\"\"/></component>\n    <condition-ref ref=\"\"/>\n</form>\n");
        Host.write(project.resolve("tuning/form/node.pal.xml"), "<form xmlns=\"http://www.intertrust.ru/schema/palette/tn-ui\" id=\"f5\" schema-ref=\"Node\">\n"
                + "    <component><field attribute-ref=\"\"/></component>\n</form>\n");
        // Each schema of the loop adds its own property once: "a" from LoopA, "b" from LoopB.
        assertEquals(List.of("a", "b"), Host.at(project, "complete", "tuning/form/loops.pal.xml", "attribute-ref=\""));
        // Neither loop schema has conditions of its own, so only the built-in names and "always"
        // are expected.
        assertEquals(concat(BUILT_IN, List.of("always")), Host.at(project, "complete", "tuning/form/loops.pal.xml", "condition-ref ref=\""));
        // The completion stops where Node is met inside Node's own build, the references where Node is met again.
        assertEquals(List.of("label", "next", "next.label", "next.next"), Host.at(project, "complete", "tuning/form/node.pal.xml", "attribute-ref=\""));
    }

    @Test
    void tagsAndFilesStillBeingTypedAreSkipped() {
        Path project = Host.copy(tempDir, "cmj-sample");
        // A condition without a name, one whose schema-ref has no ref, an unnamed schema, a string
        // without a name and empty files in several folders are written, so that unfinished input
        // is present while names are gathered.
        Host.write(project.resolve("tuning/condition/more.pal.xml"), "<ui xmlns=\"http://www.intertrust.ru/schema/palette/tn-ui\">\n"
                + "    <condition/>\n    <condition name=\"noRef\"><schema-ref/></condition>\n</ui>\n");
        Host.write(project.resolve("tuning/schema/draft.pal.xml"), "<schemas xmlns=\"http://www.intertrust.ru/schema/palette/tn-schema\">\n"
                + "    <schema><string name=\"x\"/></schema>\n    <schema name=\"Draft\"><string/><string name=\"title\"/></schema>\n</schemas>\n");
        Host.write(project.resolve("tuning/form/draft.pal.xml"), "<form xmlns=\"http://www.intertrust.ru/schema/palette/tn-ui\" id=\"f6\" schema-ref=\"Draft\">\n"
                + "    <component><field attribute-ref=\"\"/></component>\n</form>\n");
        for (String folder : List.of("tuning/schema", "tuning/condition", "tuning/handler", "catalog/folder")) {
            Host.write(project.resolve(folder + "/empty.pal.xml"), "");
        }
        // The expected list is the same as on the untouched sample: none of the unfinished tags
        // adds a condition.
        assertEquals(concat(BUILT_IN, List.of("always", "hasId", "isAdult")), Host.at(project, "complete", FORM, "condition-ref ref=\""));
        // Only "title" comes back: the unnamed string is skipped, and the unnamed schema's "x" is
        // not offered.
        assertEquals(List.of("title"), Host.at(project, "complete", "tuning/form/draft.pal.xml", "attribute-ref=\""));
        assertEquals(List.of("onChange", "onLoad"), Host.at(project, "complete", FORM, "handler-ref ref=\""));
        assertEquals(List.of("allDocs", "recent"), Host.at(project, "complete", FORM, "view-ref ref=\""));
    }

    @Test
    void fileOutsideATuningTreeGetsOnlyTheBuiltInNames() {
        // Not a copy of the sample: only the form is written, under "forms", so the project has no
        // tuning tree.
        Path project = tempDir.resolve("plain");
        Host.write(project.resolve("forms/form.pal.xml"), Host.read(Host.SAMPLE.resolve(FORM)));
        // Only the built-in projection "default" is expected here, against "default" and "short"
        // in the sample.
        assertEquals(List.of("default"), Host.at(project, "complete", "forms/form.pal.xml", "projection=\""));
        assertEquals(BUILT_IN, Host.at(project, "complete", "forms/form.pal.xml", "condition-ref ref=\""));
    }

    @Test
    void dictionariesOfTheTagKindComeFirst() {
        // The completion gives the tag's kinds; the references then add every other dictionary.
        assertEquals(List.of("categories", "countries", "employees", "regions"), complete(FORM, "directory-ref ref=\""));
        // All four dictionaries come back for every tag, but each tag's own kinds come first, so
        // the order differs from tag to tag.
        assertEquals(List.of("employees", "countries", "regions", "categories"), complete(FORM, "directory-select-org ref=\""));
        assertEquals(List.of("regions", "countries", "categories", "employees"), complete(FORM, "directory-hierarchy-by-key ref=\""));
        assertEquals(List.of("categories", "countries", "regions", "employees"), complete(FORM, "directory-category-custom-coll ref=\""));
    }

    @Test
    void tuningNamesByAttributeAndTag() {
        // Schema names are offered both for a form's schema-ref and for a schema's extends.
        assertEquals(List.of("Address", "Base", "Order", "Person"), complete(FORM, "schema-ref=\""));
        assertEquals(List.of("Address", "Base", "Order", "Person"), complete("tuning/schema/schemas.pal.xml", "extends=\""));
        assertEquals(List.of("Status"), complete("tuning/schema/schemas.pal.xml", "enum-ref name=\"status\" ref=\""));
        assertEquals(List.of("onChange", "onLoad"), complete(FORM, "handler-ref ref=\""));
        assertEquals(List.of("admin", "author", "editor"), complete(FORM, "role name=\""));
        assertEquals(List.of("upper"), complete(FORM, "modifier-ref=\""));
        assertEquals(List.of("default", "short"), complete(FORM, "projection=\""));
    }

    @Test
    void appearanceKindIsChosenByTheNearestFormSectionFieldOrButton() {
        // The caret goes to the first "<appearance-ref" in the file; the longer needles below
        // reach the one inside a field or button, and each place expects a different name.
        assertEquals(List.of("wide"), complete(FORM, "<appearance-ref ref=\""));
        assertEquals(List.of("bold"), complete(FORM, "field attribute-ref=\"fullName\" modifier-ref=\"upper\">\n            <appearance-ref ref=\""));
        assertEquals(List.of("primary"), complete(FORM, "<button>\n            <appearance-ref ref=\""));
    }

    @Test
    void catalogAndLinksNames() {
        String folders = "catalog/folder/folders.pal.xml";
        // In the folders file, action ids, columns, objects and descriptors are offered according
        // to the tag that holds the caret.
        assertEquals(List.of("open", "print"), complete(folders, "<action id=\""));
        assertEquals(List.of("date", "title", "titleAndDate", "titleCell"), complete(folders, "column-ref ref=\""));
        assertEquals(List.of("titleCell"), complete(folders, "breadcrumbs-ref=\""));
        assertEquals(List.of("Document"), complete(folders, "object-ref=\""));
        assertEquals(List.of("customDescriptor", "docDescriptor"), complete(folders, "descriptor-ref ref=\""));
        assertEquals(List.of("byDate"), complete(FORM, "filter-ref ref=\""));
        assertEquals(List.of("byTitle"), complete(FORM, "sort-ref ref=\""));
        // The custom collection's files without extension, the Meta file left out.
        assertEquals(List.of("Employees"), complete(folders, "collection-ref=\""));
        // The links file offers link names for back-id.
        assertEquals(List.of("childOf", "parentOf"), complete("links/links.pal.xml", "back-id=\""));
    }

    @Test
    void folderKindsOfParentRefAndViewRef() {
        // The folders; then the references add the views.
        assertEquals(List.of("docs", "root", "recent", "allDocs"), complete("catalog/folder/folders.pal.xml", "view id=\"allDocs\" parent-ref=\""));
        // The views, at the top of a folder file and under the subfolders of its folders.
        assertEquals(List.of("allDocs", "recent"), complete(FORM, "view-ref ref=\""));
        // Copied so the folders file can be changed: "recent" loses its parent-ref and a new
        // top-level view "archive" is added, and the expected list grows to three.
        Path project = Host.copy(tempDir, "cmj-sample");
        Path folders = project.resolve("catalog/folder/folders.pal.xml");
        Host.write(folders, Host.read(folders).replace("<view id=\"recent\" parent-ref=\"root\"/>", "<view id=\"recent\"/><view id=\"archive\"/>"));
        assertEquals(List.of("allDocs", "archive", "recent"), Host.at(project, "complete", FORM, "view-ref ref=\""));
    }

    /**
     * Copies the first list into an ArrayList, since the List.of constants cannot be added to.
     */
    private static List<String> concat(List<String> first, List<String> second) {
        List<String> all = new ArrayList<>(first);
        all.addAll(second);
        return all;
    }
}
