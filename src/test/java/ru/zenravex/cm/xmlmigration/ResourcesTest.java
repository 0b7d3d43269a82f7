/*
 * Checks the XSDs registered as external resources for the five palette namespaces. The resources
 * helper runs the host's "resources" action and splits its output into the lines printed after the
 * project opened and after it closed. The tests check where the XSDs point while a project is open
 * and after it closes, which project folder names add them, that they compile and validate the
 * sample files, and that the service counts repeated additions.
 */
package ru.zenravex.cm.xmlmigration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.idea.Main;
import com.intellij.javaee.ExternalResourceManager;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.zenravex.cm.xmlmigration.services.XsdSchemaLoaderService;

class ResourcesTest {
    private static final String NS = "http://www.intertrust.ru/schema/palette/";
    private static final List<String> NAMESPACES = List.of(NS + "cat-ui", NS + "links", NS + "pkd", NS + "tn-schema", NS + "tn-ui");

    @TempDir
    Path tempDir;

    /** The url -> location lines printed after the project opened, then after it closed. */
    private static List<List<String>> resources(Path project) {
        // Output starts with "after open:", which runAction prints before the resources; then
        // "after close:", which run prints after the listeners' projectClosing.
        List<String> lines = Host.run(project, "resources");
        // Skipping index 0 drops the "after open:" header, and close + 1 skips the second header.
        int close = lines.indexOf("after close:");
        return List.of(lines.subList(1, close), lines.subList(close + 1, lines.size()));
    }

    @Test
    void bundledXsdsCompileAndValidateTheSampleFiles() throws Exception {
        // The folder name has no "cmj", so the lines show only the standard registrations.
        Path project = tempDir.resolve("plain");
        Files.createDirectories(project);
        List<String> standard = resources(project).get(0);
        // Exactly the five namespaces, in this order; any extra or missing URL fails here.
        assertEquals(NAMESPACES, standard.stream().map(line -> line.split(" -> ")[0]).collect(Collectors.toList()));
        Map<String, Schema> schemas = new HashMap<>();
        for (String line : standard) {
            String[] parts = line.split(" -> ");
            // The location must end with /xsd/palette/NAME-1.0.xsd; for example, tn-ui must end
            // with /xsd/palette/tn-ui-1.0.xsd.
            assertTrue(parts[1].endsWith("/xsd/palette/" + parts[0].substring(NS.length()) + "-1.0.xsd"), line);
            // Compiling the schema from its URL proves that the location can be loaded and is a
            // valid XSD.
            schemas.put(parts[0], SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new URL(parts[1])));
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Needed so that getNamespaceURI returns the root element's namespace rather than null.
        factory.setNamespaceAware(true);
        try (Stream<Path> files = Files.walk(Host.SAMPLE)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".pal.xml"))::iterator) {
                String namespace = factory.newDocumentBuilder().parse(file.toFile()).getDocumentElement().getNamespaceURI();
                // Every sample file's root namespace must have one of the five schemas; otherwise
                // the next line would throw a NullPointerException without naming the file.
                assertNotNull(schemas.get(namespace), file.toString());
                // The validator throws on the first error, which fails the test.
                schemas.get(namespace).newValidator().validate(new StreamSource(file.toFile()));
            }
        }
    }

    @Test
    void cmjProjectAddsTheXsdsWhileItIsOpen() {
        List<List<String>> lines = resources(Host.SAMPLE);
        // While the project is open there are still five lines, so added entries replace the
        // standard ones rather than add new URLs.
        assertEquals(5, lines.get(0).size());
        for (int i = 0; i < NAMESPACES.size(); i++) {
            String name = NAMESPACES.get(i).substring(NS.length());
            // Added: a file path; standard: a URL.
            assertTrue(lines.get(0).get(i).matches(NAMESPACES.get(i) + " -> /.*/xsd/palette/" + name + "-1.0.xsd"), lines.get(0).get(i));
            assertTrue(lines.get(1).get(i).matches(NAMESPACES.get(i) + " -> file:/.*/xsd/palette/" + name + "-1.0.xsd"), lines.get(1).get(i));
        }
    }

    @Test
    void xsdsInAFolderWhoseNameUrlsEscapeAreAddedByTheirFilePath() throws Exception {
        // The plugin and the stand-in, run from a copy of their classes in such a folder: a URL gives "%20", "%5B" and so on.
        Path classes = Host.copy(Paths.get(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()), tempDir.resolve("xsd [1] #2"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The platform class loader as parent keeps the test's own classpath out, so Main and the
        // plugin classes load only from the escaped folder.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{classes.toUri().toURL()}, ClassLoader.getPlatformClassLoader())) {
            loader.loadClass(Main.class.getName()).getMethod("run", String[].class, PrintStream.class)
                    .invoke(null, new String[]{Host.SAMPLE.toString(), "resources"}, new PrintStream(bytes, true, StandardCharsets.UTF_8));
        }
        for (String namespace : NAMESPACES) {
            String name = namespace.substring(NS.length());
            // The expected text is the raw file path, with spaces, brackets and "#" unescaped,
            // followed by a newline, so a percent-encoded path or a URL does not match.
            assertTrue(bytes.toString(StandardCharsets.UTF_8).contains(namespace + " -> " + classes.resolve("xsd/palette/" + name + "-1.0.xsd") + "\n"), namespace);
        }
    }

    @Test
    void onlyAProjectNamedWithCmjInAnyCaseAddsThem() throws Exception {
        Path other = Files.createDirectories(tempDir.resolve("palette-project"));
        List<List<String>> lines = resources(other);
        // A folder named without "cmj" shows the same lines after open as after close.
        assertEquals(lines.get(1), lines.get(0));
        Path upper = Files.createDirectories(tempDir.resolve("My-CMJ-Project"));
        lines = resources(upper);
        // "My-CMJ-Project" gets plain paths while open, so the name check ignores case.
        assertTrue(lines.get(0).get(0).contains(" -> /"));
        assertTrue(lines.get(1).get(0).contains(" -> file:/"));
    }

    @Test
    void resourceAddedTwiceNeedsTwoRemovals() {
        // The service reaches ExternalResourceManager through the application, so an application
        // must be installed first.
        ApplicationManager.setApplication(new Application());
        XsdSchemaLoaderService service = new XsdSchemaLoaderService();
        ExternalResourceManager manager = ExternalResourceManager.getInstance();
        service.addAllResources();
        // A second addition of tn-ui on top of addAllResources.
        service.addResource(NS + "tn-ui");
        service.removeAllResources();
        // One removeAllResources takes away only one of the two additions of tn-ui, while cat-ui,
        // added once, is gone.
        assertNotNull(manager.getResourceLocation(NS + "tn-ui", null));
        assertNull(manager.getResourceLocation(NS + "cat-ui", null));
        service.removeResource(NS + "tn-ui");
        assertNull(manager.getResourceLocation(NS + "tn-ui", null));
    }
}
