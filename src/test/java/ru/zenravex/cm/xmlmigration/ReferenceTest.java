/*
 * Checks that attribute values and text in the sample .pal.xml files resolve to their declarations
 * and offer completion variants. Most checks pass Host.at an action ("goto" or "complete"), a file
 * and a snippet of its text, then compare the printed lines. Goto lines have the form built by
 * Main.printTarget: the path relative to the project, the line where the target starts, and the
 * target's text. Tests that edit files write into the copy returned by Host.copy in the per-test
 * temporary folder, so Host.SAMPLE stays unchanged for the other tests. One test builds
 * ConfigXmlPsiReferenceProvider instances directly, on PSI reached through the project field.
 */
package ru.zenravex.cm.xmlmigration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.patterns.XmlAttributeValuePattern;
import com.intellij.psi.PsiManager;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ProcessingContext;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.zenravex.cm.xmlmigration.reference.ConfigXmlPsiReferenceContributor;
import ru.zenravex.cm.xmlmigration.reference.ConfigXmlPsiReferenceProvider;
import ru.zenravex.cm.xmlmigration.reference.util.PatternBuilder;

class ReferenceTest {
    private static final String FORM = "tuning/form/person-form.pal.xml";
    private static final String FOLDERS = "catalog/folder/folders.pal.xml";
    private static final String SCHEMAS = "tuning/schema/schemas.pal.xml";
    private static final String TN_UI = "http://www.intertrust.ru/schema/palette/tn-ui";

    @TempDir
    Path tempDir;

    /**
     * Used only by rootTag, to reach PSI of the sample files without going through the
     * command-line host.
     */
    private final Project project = new Project(Host.SAMPLE.toAbsolutePath());

    /**
     * Shorthand for a goto on the unmodified sample; the result is empty when no reference
     * resolves, because printTarget skips null targets.
     */
    private static List<String> go(String file, String needle) {
        return Host.at(Host.SAMPLE, "goto", file, needle);
    }

    @Test
    void idReferenceResolvesToItsDeclarationAndListsTheDeclaredIds() {
        // The target text keeps its quotes because the target is the attribute value element,
        // whose text includes them.
        assertEquals(List.of("tuning/handler/handlers.pal.xml:3: \"onChange\""), go(FORM, "handler-ref ref=\""));
        // Completion prints lookup strings in the order they were added, so this also fixes the
        // order of the declared handler ids.
        assertEquals(List.of("onChange", "onLoad"), Host.at(Host.SAMPLE, "complete", FORM, "handler-ref ref=\""));
    }

    @Test
    void eachRegisteredKindResolvesInAnotherFile() {
        String[][] cases = {
                {FORM, "schema-ref=\"", "tuning/schema/schemas.pal.xml:10: \"Person\""},
                {SCHEMAS, "extends=\"", "tuning/schema/schemas.pal.xml:3: \"Base\""},
                {SCHEMAS, "enum-ref name=\"status\" ref=\"", "tuning/schema/schemas.pal.xml:19: \"Status\""},
                {FORM, "roles name=\"", "tuning/roles/roles.pal.xml:5: \"editor\""},
                {FORM, "directory-select-org ref=\"", "tuning/dictionaries/dictionaries.pal.xml:7: \"employees\""},
                {FORM, "<modifier-ref ref=\"", "tuning/directory-modifier/modifiers.pal.xml:3: \"upper\""},
                {FORM, "projection=\"", "tuning/directory-modifier/modifiers.pal.xml:4: \"short\""},
                {FORM, "<appearance-ref ref=\"", "tuning/directory-modifier/modifiers.pal.xml:5: \"wide\""},
                {FORM, "<button>\n            <appearance-ref ref=\"", "tuning/directory-modifier/modifiers.pal.xml:7: \"primary\""},
                {FORM, "filter-ref ref=\"", "catalog/catalog.pal.xml:12: \"byDate\""},
                {FORM, "sort-ref ref=\"", "catalog/catalog.pal.xml:13: \"byTitle\""},
                {FORM, "view-ref ref=\"", "catalog/folder/folders.pal.xml:9: \"allDocs\""},
                {FOLDERS, "column-ref ref=\"", "catalog/catalog.pal.xml:5: \"title\""},
                {FOLDERS, "breadcrumbs-column column-ref=\"", "catalog/catalog.pal.xml:8: \"titleCell\""},
                {FOLDERS, "descriptor-ref ref=\"", "catalog/catalog.pal.xml:10: \"customDescriptor\""},
                {FOLDERS, "object-ref=\"", "catalog/catalog.pal.xml:11: \"Document\""},
                {FOLDERS, "<action id=\"", "catalog/catalog.pal.xml:3: \"open\""},
                {FOLDERS, "view id=\"allDocs\" parent-ref=\"", "catalog/folder/folders.pal.xml:7: \"docs\""},
                {"links/links.pal.xml", "back-id=\"", "links/links.pal.xml:4: \"childOf\""},
        };
        for (String[] c : cases) {
            // The snippet is the assertion message, so a failing row names itself.
            assertEquals(List.of(c[2]), go(c[0], c[1]), c[1]);
        }
    }

    @Test
    void declarationResolvesToItselfAndAnUndeclaredIdToNothing() {
        assertEquals(List.of("tuning/schema/schemas.pal.xml:3: \"Base\""), go(SCHEMAS, "schema name=\""));
        Path project = Host.copy(tempDir, "cmj-sample");
        // A form that refers to an id declared nowhere; goto must then print nothing rather than
        // fail.
        Host.write(project.resolve("tuning/form/other.pal.xml"), "<ui xmlns=\"" + TN_UI + "\">\n    <handler-ref ref=\"missing\"/>\n</ui>\n");
        assertEquals(List.of(), Host.at(project, "goto", "tuning/form/other.pal.xml", "ref=\""));
    }

    @Test
    void declarationsCountOnlyInTheirNamespaceAndInsideTheirTags() {
        Path project = Host.copy(tempDir, "cmj-sample");
        Host.write(project.resolve("tuning/roles/more.pal.xml"), "<ui xmlns=\"" + TN_UI + "\">\n"
                + "    <context name=\"stray\"/>\n"
                + "    <roles><context name=\"nested\"/></roles>\n"
                + "    <handler xmlns=\"http://www.intertrust.ru/schema/palette/cat-ui\" id=\"foreign\"/>\n"
                + "    <roles name=\"stray\"/>\n    <roles name=\"nested\"/>\n    <handler-ref ref=\"foreign\"/>\n</ui>\n");
        String file = "tuning/roles/more.pal.xml";
        // "stray" has no target, because its only context tag is not inside roles.
        assertEquals(List.of(), Host.at(project, "goto", file, "roles name=\"stray"));
        assertEquals(List.of(file + ":3: \"nested\""), Host.at(project, "goto", file, "roles name=\"nested"));
        // "foreign" has no target: its only handler declaration is in another namespace.
        assertEquals(List.of(), Host.at(project, "goto", file, "handler-ref ref=\""));
    }

    @Test
    void inContainingFileLooksOnlyInTheValueFile() {
        // A pattern that declares only handler ids in TN_UI, shared by both providers, so the only
        // difference between them is the boolean first argument.
        XmlAttributeValuePattern handlers = PatternBuilder.create().withNamespace(TN_UI, ns -> ns.addIdPath("handler", "id")).build();
        ConfigXmlPsiReferenceProvider anywhere = new ConfigXmlPsiReferenceProvider(false, e -> handlers, ConfigXmlPsiReferenceContributor.getIdCache());
        ConfigXmlPsiReferenceProvider sameFile = new ConfigXmlPsiReferenceProvider(true, e -> handlers, ConfigXmlPsiReferenceContributor.getIdCache());
        // The handler-ref in the form, reached by walking down the tags of the form.
        XmlAttributeValue ref = rootTag(FORM).findFirstSubTag("section").findFirstSubTag("field").findFirstSubTag("handler-ref").getAttribute("ref").getValueElement();
        XmlAttributeValue declaration = rootTag("tuning/handler/handlers.pal.xml").findFirstSubTag("handler").getAttribute("id").getValueElement();

        // Without the same-file limit, the reference in the form reaches the handler declared in
        // handlers.pal.xml.
        assertSame(declaration, anywhere.getReferencesByElement(ref, new ProcessingContext())[0].resolve());
        // With the limit, the same reference resolves to null, since the declaration lives in
        // another file.
        assertNull(sameFile.getReferencesByElement(ref, new ProcessingContext())[0].resolve());
        // The declaration still resolves to itself under the limit, because it sits in its own
        // file.
        assertSame(declaration, sameFile.getReferencesByElement(declaration, new ProcessingContext())[0].resolve());
    }

    /**
     * Assumes the first child of the parsed file is its XmlDocument.
     */
    private XmlTag rootTag(String file) {
        XmlFile xmlFile = (XmlFile) PsiManager.getInstance(project).findFile(new VirtualFile(Host.SAMPLE.resolve(file)));
        return ((XmlDocument) xmlFile.getChildren()[0]).getRootTag();
    }

    @Test
    void schemaPropertyResolvesThroughItsDottedPath() {
        assertEquals(List.of("tuning/schema/schemas.pal.xml:12: \"address\"", "tuning/schema/schemas.pal.xml:7: \"city\""),
                go(FORM, "attribute-ref=\"address."));
        assertEquals(List.of(SCHEMAS + ":14: \"birthDate\""), go("tuning/condition/conditions.pal.xml", "field ref=\""));
        // Inherited from Base, in a discussion of the form.
        Path project = Host.copy(tempDir, "cmj-sample");
        // Replaces the fullName item with two items: "id", which is declared only in Base, and the
        // dotted "address.zip".
        Host.write(project.resolve(FORM), Host.read(project.resolve(FORM)).replace("<item ref=\"fullName\"/>", "<item ref=\"id\"/><item ref=\"address.zip\"/>"));
        assertEquals(List.of(SCHEMAS + ":4: \"id\""), Host.at(project, "goto", FORM, "item ref=\""));
        assertEquals(List.of(), Host.at(project, "goto", FORM, "item ref=\"address."));
    }

    @Test
    void conditionResolvesIgnoringCaseAndListsThoseOfTheSchemaHierarchy() {
        // The form's value is "ALWAYS" (see the replace below), yet it reaches the condition named
        // "always".
        assertEquals(List.of("tuning/condition/conditions.pal.xml:3: \"always\""), go(FORM, "negative-condition-ref ref=\""));
        List<String> variants = Host.at(Host.SAMPLE, "complete", FORM, "negative-condition-ref ref=\"");
        // After the built-in conditions: inCity is for Address, not for Person or Base.
        assertEquals(List.of("always", "hasId", "isAdult"), variants.subList(9, variants.size()));
        // A name first declared for another schema resolves only to the one of this schema's hierarchy.
        Path project = Host.copy(tempDir, "cmj-sample");
        String conditions = "tuning/condition/conditions.pal.xml";
        // Points the form at inCity, which the sample declares only for the Address schema.
        Host.write(project.resolve(FORM), Host.read(project.resolve(FORM)).replace("ref=\"ALWAYS\"", "ref=\"inCity\""));
        assertEquals(List.of(), Host.at(project, "goto", FORM, "negative-condition-ref ref=\""));
        Host.write(project.resolve(conditions), Host.read(project.resolve(conditions)).replace("</ui>", "<condition name=\"inCity\"><schema-ref ref=\"Person\"/></condition></ui>"));
        assertEquals(List.of(conditions + ":15: \"inCity\""), Host.at(project, "goto", FORM, "negative-condition-ref ref=\""));
    }

    @Test
    void placeholderResolvesToItsPropertyKey() {
        // A placeholder resolves to the matching line of messages.properties, printed as
        // key=value.
        assertEquals(List.of("messages.properties:2: title=Person"), go(FORM, "<hint-pop-up>"));
        assertEquals(List.of("messages.properties:3: person.name.hint=Full name"), go(FORM, "<hint-in-field>"));
        assertEquals(List.of("messages.properties:4: view.subject=All documents"), go(FOLDERS, "subject=\""));
        // A plain value has no reference.
        assertEquals(List.of(), go("tuning/condition/conditions.pal.xml", "condition name=\""));
    }
}
