/*
 * Checks how service descriptors are loaded from an XML configuration. It covers which file or URL
 * the system property or the user's dot file selects, how each Argument element becomes a typed
 * argument or is dropped, that a file failing the schema yields no services, and that writing then
 * reading gives equal descriptors. Each test sets the path property and the after-each hook clears
 * it, so no test's path reaches the next.
 */
package beldetia.marvin.services.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.marvin.services.ChemicalTermsArgument;
import beldetia.marvin.services.ServiceArgument;
import beldetia.marvin.services.ServiceDescriptor;
import beldetia.marvin.services.ServiceDescriptorTools;
import beldetia.marvin.services.local.LocalServiceDescriptor;
import beldetia.util.DotfileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationTest {

    /**
     * Seven argument elements feed six arguments: the unknown class is skipped, the bad integer
     * keeps its type with no value, the Date falls back to a String argument, and the one without
     * a value stays empty. The second service names a descriptor class that does not exist.
     */
    static final String CONFIG = "<Services>"
            + "<Service descriptor=\"beldetia.marvin.services.local.LocalServiceDescriptor\" name=\"Mass\" method=\"java.lang.Math.round\" url=\"\">"
            + "<Arguments>"
            + "<Argument class=\"java.lang.Double\" name=\"mass\"><Evaluate class=\"beldetia.marvin.services.ChemicalTermsArgument\" expression=\"mass()\"/></Argument>"
            + "<Argument class=\"java.lang.Integer\" name=\"n\" value=\"12\"/>"
            + "<Argument class=\"java.lang.Integer\" name=\"bad\" value=\"12a\"/>"
            + "<Argument class=\"java.lang.Boolean\" name=\"flag\" value=\"TRUE\"/>"
            + "<Argument class=\"java.util.Date\" name=\"other\" value=\"today\"/>"
            + "<Argument class=\"java.lang.Float\" name=\"unset\"/>"
            + "<Argument class=\"no.such.Type\" name=\"skipped\" value=\"1\"/>"
            + "</Arguments></Service>"
            + "<Service descriptor=\"no.such.Descriptor\" name=\"Gone\" host=\"example\"/>"
            + "</Services>";

    @AfterEach
    void clearProperty() {
        System.clearProperty(ServiceDescriptorTools.SERVICE_CONFIGURATION_PATH_PROPERTY_KEY);
    }

    private static List load() throws IOException {
        // When no file is found the stream is null, and the tests below expect an empty list from
        // load in that case.
        try (InputStream in = ServiceDescriptorTools.getServiceDescriptorConfigurationAsStream()) {
            return ServiceDescriptorTools.getDefaultServiceDescriptorReader().readServiceDescriptors(in);
        }
    }

    private static File write(File file, String text) throws IOException {
        // Creates missing parent folders, which the dot-file folder may need, and replaces any
        // earlier content.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    void loadsTheConfigurationNamedByTheSystemProperty(@TempDir File dir) throws IOException {
        File file = write(new File(dir, "services.xml"), CONFIG);
        System.setProperty(ServiceDescriptorTools.SERVICE_CONFIGURATION_PATH_PROPERTY_KEY, file.getAbsolutePath());

        List services = load();

        assertEquals(2, services.size());
        ServiceDescriptor local = (ServiceDescriptor) services.get(0);
        assertTrue(local instanceof LocalServiceDescriptor);
        assertEquals("Mass", local.getName());
        assertEquals("java.lang.Math.round", local.getMethodName());
        assertEquals(6, local.getArgumentCount());
        // The Evaluate element becomes an expression argument that keeps the enclosing Argument's
        // name and takes its class as the type.
        ChemicalTermsArgument dynamic = (ChemicalTermsArgument) local.getArgument(0);
        assertEquals("mass()", dynamic.getExpression());
        assertEquals(Double.class, dynamic.getType());
        assertEquals("mass", dynamic.getName());
        assertEquals(Integer.valueOf(12), local.getArgument(1).getValue());
        assertEquals(Integer.class, local.getArgument(2).getType());
        assertNull(local.getArgument(2).getValue());
        assertEquals(Boolean.TRUE, local.getArgument(3).getValue());
        assertEquals(String.class, local.getArgument(4).getType());
        assertEquals("today", local.getArgument(4).getValue());
        assertEquals(Float.class, local.getArgument(5).getType());
        assertNull(local.getArgument(5).getValue());

        // An unknown descriptor class still yields a descriptor, unavailable and without a
        // handler, that keeps its attributes as properties.
        ServiceDescriptor unknown = (ServiceDescriptor) services.get(1);
        assertFalse(unknown.isAvailable());
        assertNull(unknown.getServiceHandler());
        assertEquals("Unavailable Service", unknown.getSimpleName());
        assertEquals("example", unknown.getProperty("host"));
        assertEquals("no.such.Descriptor", unknown.getProperty("descriptor"));
    }

    @Test
    void aFileTheSchemaRejectsGivesNoServices(@TempDir File dir) throws IOException {
        // A Service without a descriptor attribute, or an element the schema does not allow,
        // rejects the whole file: not even the valid services come back.
        File file = write(new File(dir, "bad.xml"), "<Services><Service name=\"no descriptor\"/></Services>");
        System.setProperty(ServiceDescriptorTools.SERVICE_CONFIGURATION_PATH_PROPERTY_KEY, file.getAbsolutePath());
        assertTrue(load().isEmpty());

        write(file, CONFIG.replace("</Services>", "<Other/></Services>"));
        assertTrue(load().isEmpty());
    }

    @Test
    void resolvesThePathAsUrlFileOrDotFileElseTheBundledDefault(@TempDir File dir) throws IOException {
        // This check needs the user dot file to be absent, since that file would be read before
        // the bundled default, which is what must hold "<Services".
        File dotFile = DotfileUtil.getDotFile(ServiceDescriptorTools.DEFAULT_USER_SERVICE_CONFIGURATION_FILENAME);
        assertFalse(dotFile.exists());
        try (InputStream in = ServiceDescriptorTools.getServiceDescriptorConfigurationAsStream()) {
            assertTrue(new String(readAll(in), StandardCharsets.UTF_8).contains("<Services"));
        }

        File url = write(new File(dir, "url.xml"), CONFIG);
        // A file: URL string is taken as a URL.
        System.setProperty(ServiceDescriptorTools.SERVICE_CONFIGURATION_PATH_PROPERTY_KEY, url.toURI().toString());
        assertEquals(2, load().size());

        File named = DotfileUtil.getDotFile("named.xml");
        try {
            write(named, CONFIG);
            // A bare name is looked up in the dot-file folder.
            System.setProperty(ServiceDescriptorTools.SERVICE_CONFIGURATION_PATH_PROPERTY_KEY, "named.xml");
            assertEquals(2, load().size());
            // A name with no file behind it gives no services rather than the bundled default.
            System.setProperty(ServiceDescriptorTools.SERVICE_CONFIGURATION_PATH_PROPERTY_KEY, "missing.xml");
            assertTrue(load().isEmpty());
            assertNull(ServiceDescriptorTools.getServiceDescriptorConfigurationAsStream("missing.xml"));

            System.clearProperty(ServiceDescriptorTools.SERVICE_CONFIGURATION_PATH_PROPERTY_KEY);
            // With the property cleared, the user dot file is read in place of the bundled
            // default.
            write(dotFile, CONFIG);
            assertEquals(2, load().size());
        } finally {
            // These dot files live outside the temporary folder, so they are deleted here even
            // when an assertion fails.
            named.delete();
            dotFile.delete();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end, which stops the loop; a blocking stream given a non-empty
        // buffer does not return 0.
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    void whatTheWriterWritesReadsBackTheSame() {
        // The configuration has no aliases, so one is set on the service and one on its second
        // argument before writing, to cover aliases in the round trip.
        List services = ServiceDescriptorTools.getDefaultServiceDescriptorReader()
                .readServiceDescriptors(new ByteArrayInputStream(CONFIG.getBytes(StandardCharsets.UTF_8)));
        ((ServiceDescriptor) services.get(0)).setAlias("m");
        ((ServiceDescriptor) services.get(0)).getArgument(1).setAlias("count");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ServiceDescriptorTools.getDefaultServiceDescriptorWriter().writeServiceDescriptors(services, out);
        List read = ServiceDescriptorTools.getDefaultServiceDescriptorReader()
                .readServiceDescriptors(new ByteArrayInputStream(out.toByteArray()));

        assertEquals(services.size(), read.size());
        for (int i = 0; i < services.size(); i++) {
            ServiceDescriptor before = (ServiceDescriptor) services.get(i);
            ServiceDescriptor after = (ServiceDescriptor) read.get(i);
            assertEquals(before.getClass(), after.getClass());
            // Every property must come back, including those of the unavailable descriptor;
            // arguments are compared by text, name and alias.
            for (String key : before.getPropertyKeys()) {
                assertEquals(before.getProperty(key), after.getProperty(key), key);
            }
            assertEquals(before.getArgumentCount(), after.getArgumentCount());
            for (int a = 0; a < before.getArgumentCount(); a++) {
                ServiceArgument x = before.getArgument(a);
                ServiceArgument y = after.getArgument(a);
                assertEquals(x.toString(), y.toString());
                assertEquals(x.getName(), y.getName());
                assertEquals(x.getAlias(), y.getAlias());
            }
        }
    }
}
