/*
 * Checks the host's inspect and fix actions on the sample schema, form and folder files. inspect
 * prints one "line:column: message [fix]" line per problem. fix applies a quick fix at a caret
 * taken from a needle; the test then reads the file or inspects again to see what changed. Tests
 * that write work on a copy in a temporary folder, and the inspect-only test uses the shared
 * sample.
 */
package ru.zenravex.cm.xmlmigration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InspectionTest {
    private static final String SCHEMAS = "tuning/schema/schemas.pal.xml";
    private static final String FORM = "tuning/form/person-form.pal.xml";
    /**
     * The message and fix name that inspect prints for a placeholder clash.
     */
    private static final String PLACEHOLDER = "A placeholder with the same name already exists [Placeholder: rename]";

    @TempDir
    Path tempDir;

    @Test
    void inspectionReportsDoubledDefaultsScriptsStorageFieldsAndPlaceholders() {
        // The script without a locale and the one with locale "default" clash; the "en" one does not.
        assertEquals(List.of(
                "22:13: Only one of \"default-value\"/\"default-values\" is allowed [Remove duplicate]",
                "25:33: A storage field with the same name already exists [Remove duplicate]",
                "28:33: A storage field with the same name already exists [Remove duplicate]",
                "32:13: A calc-value with the same name or locale already exists [Remove duplicate]"),
                Host.run(Host.SAMPLE, "inspect", SCHEMAS));
        // "${title:Default}" and "${title}" have the same name: the part before the colon.
        assertEquals(List.of("3:5: " + PLACEHOLDER, "4:19: " + PLACEHOLDER), Host.run(Host.SAMPLE, "inspect", FORM));
        // The folder file is expected to give no report.
        assertEquals(List.of(), Host.run(Host.SAMPLE, "inspect", "catalog/folder/folders.pal.xml"));
    }

    @Test
    void placeholdersClashOnlyByWholeNameWithinOneFolder() {
        Path project = Host.copy(tempDir, "cmj-sample");
        // The new form shares the sample form's folder, and the catalog file sits in another
        // folder.
        Host.write(project.resolve("tuning/form/second.pal.xml"), "<ui xmlns=\"http://www.intertrust.ru/schema/palette/tn-ui\">\n"
                + "    <field message=\"${person.name.hint:Name}\" name=\"${titles}\"/>\n</ui>\n");
        Host.write(project.resolve("catalog/other.pal.xml"), "<catalog xmlns=\"http://www.intertrust.ru/schema/palette/cat-ui\" subject=\"${title}\"/>\n");
        // Only the message value clashes, reported at its opening quote, column 20; "${titles}"
        // differs from "${title}" as a whole name and is not reported.
        assertEquals(List.of("2:20: " + PLACEHOLDER), Host.run(project, "inspect", "tuning/form/second.pal.xml"));
        // "${title}" in the catalog folder is not matched against the form folder's "${title}".
        assertEquals(List.of(), Host.run(project, "inspect", "catalog/other.pal.xml"));
    }

    @Test
    void placeholderFixRenamesByThePathOfTheElement() {
        Path project = Host.copy(tempDir, "cmj-sample");
        // The caret sits right after "$" in the hint-pop-up text; the fix is named by the extra
        // argument, and the action prints the fix it applied.
        assertEquals(List.of("Placeholder: rename"), Host.at(project, "fix", FORM, "<hint-pop-up>$", "Placeholder: rename"));
        // The key becomes the element's path, the form id then the tag name, and the default after
        // the colon is kept.
        assertTrue(Host.read(project.resolve(FORM)).contains("<hint-pop-up>${form.f1.hint-pop-up:Default}</hint-pop-up>"));
        // Once renamed, no clash is left in the form.
        assertEquals(List.of(), Host.run(project, "inspect", FORM));

        // An attribute's path ends with its name; each tag on the way adds its identifying attribute.
        Host.write(project.resolve("tuning/form/third.pal.xml"), "<form xmlns=\"http://www.intertrust.ru/schema/palette/tn-ui\" id=\"f3\">\n"
                + "    <field id=\"fa\" message=\"${dup}\"/>\n    <button alias=\"b1\" subject=\"${dup:Other}\"/>\n"
                + "    <hint-in-field>${dup:12:00}</hint-in-field>\n</form>\n");
        // The message's key becomes a path; the result is checked only at the end.
        Host.at(project, "fix", "tuning/form/third.pal.xml", "message=\"$");
        // All that follows the first colon stays.
        Host.at(project, "fix", "tuning/form/third.pal.xml", "<hint-in-field>$");
        // By now the other two have been renamed, so "${dup:Other}" clashes with nothing, and the
        // final text expects it unchanged.
        Host.at(project, "fix", "tuning/form/third.pal.xml", "subject=\"$");
        // Worked: field id "fa" under form "f3" gives form.f3.field.fa.message, and the hint text
        // keeps its default "12:00", colon included.
        assertEquals("<form xmlns=\"http://www.intertrust.ru/schema/palette/tn-ui\" id=\"f3\">\n"
                + "    <field id=\"fa\" message=\"${form.f3.field.fa.message}\"/>\n"
                + "    <button alias=\"b1\" subject=\"${dup:Other}\"/>\n"
                + "    <hint-in-field>${form.f3.hint-in-field:12:00}</hint-in-field>\n</form>\n", Host.read(project.resolve("tuning/form/third.pal.xml")));
    }

    @Test
    void duplicateFixRemovesTheTagItWasMadeFor() {
        Path project = Host.copy(tempDir, "cmj-sample");
        // Each fix prints its name; the three carets are at the doubled default, the storage field
        // starting with "NU" and the calc-value whose locale is "default".
        assertEquals(List.of("Remove duplicate"), Host.at(project, "fix", SCHEMAS, "<default-value"));
        assertEquals(List.of("Remove duplicate"), Host.at(project, "fix", SCHEMAS, "<storage-field name=\"NU"));
        assertEquals(List.of("Remove duplicate"), Host.at(project, "fix", SCHEMAS, "locale=\"default"));
        String text = Host.read(project.resolve(SCHEMAS));
        // The extra default-values tag, the script holding "amount * 2" and the second storage
        // field are expected to be gone.
        assertFalse(text.contains("<default-values/>"));
        assertFalse(text.contains("amount * 2"));
        // Splitting with -1 gives one part more than there are matches, so 2 parts mean one
        // storage-field is left.
        assertEquals(1, text.split("storage-field", -1).length - 1);
        // With the three tags removed, the schema file gives no report.
        assertEquals(List.of(), Host.run(project, "inspect", SCHEMAS));
    }
}
