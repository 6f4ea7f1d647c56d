/*
 * Tests the service configuration UI. The default editor provider maps descriptors to their
 * editors, ServiceDescriptorEditorPanel defines a single service, and ServicePreferencesPanel
 * lists services read from an XML configuration and adds, edits, reorders, saves and reloads them.
 * Panels are built from CONFIG through the default reader and writer. The tests locate components
 * by type, tooltip or text and drive them the way a user would, mostly inside onEdt. The save
 * tests post the button click with invokeLater and wait for the file chooser from the test thread,
 * because a modal chooser blocks the call that opens it until it closes.
 */
package beldetia.marvin.sketch.swing.modules.services;

import static beldetia.marvin.SwingSupport.all;
import static beldetia.marvin.SwingSupport.find;
import static beldetia.marvin.SwingSupport.onEdt;
import static beldetia.marvin.SwingSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.marvin.services.ChemicalTermsArgument;
import beldetia.marvin.services.ServiceDescriptor;
import beldetia.marvin.services.ServiceDescriptorEditorProvider;
import beldetia.marvin.services.ServiceDescriptorReader;
import beldetia.marvin.services.ServiceDescriptorTools;
import beldetia.marvin.services.ServiceDescriptorWriter;
import beldetia.marvin.services.local.LocalServiceDescriptor;
import beldetia.marvin.services.local.LocalServiceDescriptorEditor;
import beldetia.util.DotfileUtil;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.function.Consumer;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PreferencesTest {

    /**
     * There are three services. First has one Double argument x = -2.0, Gone names a descriptor
     * class that does not exist, and Third calls Math.random. The tests expect Gone to stay in the
     * list, so list order is always First Gone Third on load.
     */
    static final String CONFIG = "<Services>"
            + "<Service descriptor=\"beldetia.marvin.services.local.LocalServiceDescriptor\" name=\"First\" method=\"java.lang.Math.abs\" url=\"\">"
            + "<Arguments><Argument class=\"java.lang.Double\" name=\"x\" value=\"-2.0\"/></Arguments></Service>"
            + "<Service descriptor=\"no.such.Descriptor\" name=\"Gone\"/>"
            + "<Service descriptor=\"beldetia.marvin.services.local.LocalServiceDescriptor\" name=\"Third\" method=\"java.lang.Math.random\" url=\"\"/>"
            + "</Services>";

    private final ServiceDescriptorReader reader = ServiceDescriptorTools.getDefaultServiceDescriptorReader();
    private final ServiceDescriptorWriter writer = ServiceDescriptorTools.getDefaultServiceDescriptorWriter();

    /**
     * The configuration is handed to the panel as a UTF-8 byte stream, so no file is involved.
     */
    private ServicePreferencesPanel panel(String config) {
        return new ServicePreferencesPanel(reader, writer, new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Matching on either the tooltip or the text lets one helper find both the tool buttons and
     * the Accept and Cancel buttons.
     */
    private static JButton button(Component root, String tip) {
        return find(root, JButton.class, b -> tip.equals(b.getToolTipText()) || tip.equals(b.getText()));
    }

    /**
     * The name, description, location and method fields of the editor panel.
     */
    private static JTextField field(Component editorPanel, int index) {
        // The index depends on the order in which all returns the fields: 0 is the name field and
        // 3 is the method field.
        return all(editorPanel, JTextField.class).get(index);
    }

    /**
     * Joins the names with single spaces so a whole list order is checked in one assertion, for
     * example "First Gone Third".
     */
    private static String names(JList list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            sb.append(((ServiceDescriptor) list.getModel().getElementAt(i)).getName()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    void mapsTheLocalServiceToItsEditorUnlessTheUserMapsOtherwise() throws Exception {
        ServiceDescriptorEditorProvider provider = ServiceDescriptorTools.getDefaultServiceDescriptorEditorProvider();
        // Without a user mapping file, the provider knows exactly one descriptor, the local one.
        assertEquals(1, provider.getSupportedDescriptors().size());
        assertTrue(provider.getEditor(LocalServiceDescriptor.class) instanceof LocalServiceDescriptorEditor);

        // The mapping file is read from the user's dot-file directory, which may not exist yet,
        // hence mkdirs. The finally block deletes the file so later tests and runs get the default
        // mapping again.
        File mapping = DotfileUtil.getDotFile("servicedescriptoreditormapping.xml");
        mapping.getParentFile().mkdirs();
        try {
            Files.write(mapping.toPath(), "<Descriptors/>".getBytes(StandardCharsets.UTF_8));
            // An empty Descriptors element replaces the default mapping, so a provider requested
            // after the file is written supports nothing.
            assertTrue(ServiceDescriptorTools.getDefaultServiceDescriptorEditorProvider().getSupportedDescriptors().isEmpty());
        } finally {
            mapping.delete();
        }
    }

    @Test
    void definesAServiceInTheEditorPanel() throws Exception {
        // Only the action's enabled flag is checked; its body is never run.
        AbstractAction accept = new AbstractAction("Accept") {
            public void actionPerformed(ActionEvent e) {
            }
        };
        onEdt(() -> {
            ServiceDescriptorEditorPanel panel = new ServiceDescriptorEditorPanel(accept, null);
            // A null descriptor starts a new, empty service, and Accept is disabled for it.
            panel.setDescriptor(null);
            assertFalse(accept.isEnabled());

            // Setting only the method fills the name with "round". A bare method name with no
            // class in front still keeps Accept disabled.
            field(panel, 3).setText("round");
            assertEquals("round", field(panel, 0).getText());
            assertFalse(accept.isEnabled());
            field(panel, 3).setText("java.lang.Math.round");
            assertTrue(accept.isEnabled());

            JTable table = find(panel, JTable.class, t -> true);
            // The first row gets type Double, name mass and the evaluation "Chemical terms". The
            // evaluation is chosen by its label because its index in the combo is not fixed.
            table.editCellAt(0, 0);
            ((JComboBox) table.getEditorComponent()).setSelectedItem(Double.class);
            table.editCellAt(0, 1);
            ((JTextField) table.getEditorComponent()).setText("mass");
            table.getCellEditor().stopCellEditing();
            table.editCellAt(0, 2);
            JComboBox evaluation = (JComboBox) table.getEditorComponent();
            for (int i = 0; i < evaluation.getItemCount(); i++) {
                if ("Chemical terms".equals(evaluation.getItemAt(i).toString())) {
                    evaluation.setSelectedIndex(i);
                }
            }
            // Choosing an expression-based evaluation with no expression yet disables Accept
            // again.
            assertFalse(accept.isEnabled());
            // For a Chemical terms row the column-3 editor is a JTextPane; for a plain value, as
            // in managesTheServiceList, it is a JTextField.
            table.editCellAt(0, 3);
            ((JTextPane) table.getEditorComponent()).setText("mass()");
            table.getCellEditor().stopCellEditing();
            assertTrue(accept.isEnabled());

            ServiceDescriptor descriptor = panel.getDescriptor();
            assertTrue(descriptor instanceof LocalServiceDescriptor);
            assertEquals("round", descriptor.getName());
            assertEquals("java.lang.Math.round", descriptor.getMethodName());
            assertEquals(1, descriptor.getArgumentCount());
            ChemicalTermsArgument argument = (ChemicalTermsArgument) descriptor.getArgument(0);
            assertEquals("mass", argument.getName());
            assertEquals("mass()", argument.getExpression());
            assertEquals(Double.class, argument.getType());
        });
    }

    @Test
    void managesTheServiceList() throws Exception {
        onEdt(() -> {
            ServicePreferencesPanel panel = panel(CONFIG);
            JList list = find(panel, JList.class, l -> true);
            assertEquals("First Gone Third", names(list));
            // Gone is at index 1. The test expects its rendered label to carry a gray colour,
            // marking that its descriptor class cannot be found.
            JLabel gone = (JLabel) list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(1), 1, false, false);
            assertTrue(gone.getText().contains("gray"));

            // The method alone is enough for the new service: the name comes from the method,
            // giving "random", and Accept appends it at the end of the list.
            button(panel, "Add new Service...").doClick();
            field(panel.getEditorPanel(), 3).setText("java.lang.Math.random");
            button(panel, "Accept").doClick();
            assertEquals("First Gone Third random", names(list));

            // The reference is kept so the test can check later that Cancel left this very object
            // unchanged.
            ServiceDescriptor first = (ServiceDescriptor) list.getModel().getElementAt(0);
            list.setSelectedIndex(0);
            // The Enter key press goes straight to the list's key listeners, which open the
            // selected service in the editor panel.
            KeyEvent enter = new KeyEvent(list, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
            for (KeyListener l : list.getKeyListeners()) {
                l.keyPressed(enter);
            }
            assertEquals("java.lang.Math.abs", field(panel.getEditorPanel(), 3).getText());
            // The method and argument x are both changed before Cancel. The assertions after
            // Cancel show that editing worked on a copy: the list holds the same object with
            // method abs and value -2.0.
            field(panel.getEditorPanel(), 3).setText("java.lang.Math.negateExact");
            JTable table = find(panel.getEditorPanel(), JTable.class, t -> true);
            table.editCellAt(0, 3);
            ((JTextField) table.getEditorComponent()).setText("5");
            table.getCellEditor().stopCellEditing();
            button(panel, "Cancel").doClick();
            assertSame(first, list.getModel().getElementAt(0));
            assertEquals("java.lang.Math.abs", first.getMethodName());
            assertEquals(-2.0, first.getArgument(0).getValue());

            // First is still selected, so Enter reopens it. Accept then puts a new descriptor
            // object at index 0 instead of changing the old one.
            for (KeyListener l : list.getKeyListeners()) {
                l.keyPressed(enter);
            }
            field(panel.getEditorPanel(), 3).setText("java.lang.Math.negateExact");
            button(panel, "Accept").doClick();
            assertNotSame(first, list.getModel().getElementAt(0));
            assertEquals("java.lang.Math.negateExact", ((ServiceDescriptor) list.getModel().getElementAt(0)).getMethodName());

            // Moving Third from index 2 up swaps it with Gone, and the selection follows it to
            // index 1. Two moves down then take it past Gone and random to index 3.
            list.setSelectedIndex(2);
            button(panel, "Move selected Service upwards in list").doClick();
            assertEquals("First Third Gone random", names(list));
            assertEquals(1, list.getSelectedIndex());
            button(panel, "Move selected Service downwards in list").doClick();
            button(panel, "Move selected Service downwards in list").doClick();
            assertEquals("First Gone random Third", names(list));
            assertEquals(3, list.getSelectedIndex());

            // Read-only mode disables adding and moving, and the status label says so.
            panel.setEditable(false);
            assertFalse(button(panel, "Add new Service...").isEnabled());
            assertFalse(button(panel, "Move selected Service upwards in list").isEnabled());
            assertEquals("Configuration is read-only.", find(panel, JLabel.class, l -> l.getText() != null && l.getText().startsWith("Config")).getText());
        });
    }

    @Test
    void savesAndLoadsConfigurationsLocalAndRemote(@TempDir File dir) throws Exception {
        File saved = new File(dir, "saved.xml");
        File jar = new File(dir, "remote.jar");
        // A jar holding CONFIG as services.xml, used to load the configuration through a jar: URL.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar))) {
            zip.putNextEntry(new ZipEntry("services.xml"));
            zip.write(CONFIG.getBytes(StandardCharsets.UTF_8));
        }
        onEdt(() -> {
            try (OutputStream out = new FileOutputStream(saved)) {
                // A panel built from CONFIG writes it to saved.xml, and a second panel that starts
                // empty loads it back.
                panel(CONFIG).saveConfiguration(writer, out);
            }
            ServicePreferencesPanel panel = panel("<Services/>");
            JList list = find(panel, JList.class, l -> true);

            // A plain path replaces the list, becomes the configuration file, and is shown as an
            // absolute path in the status label.
            panel.setServiceConfigurationURL(saved.getPath());
            assertEquals("First Gone Third", names(list));
            assertEquals(saved, panel.getConfigurationFile());
            assertEquals("Configuration file: " + saved.getAbsolutePath(), find(panel, JLabel.class, l -> l.getText() != null && l.getText().startsWith("Config")).getText());

            // A jar: URL loads the same services but has no file behind it, and the panel then
            // acts as read-only: moving stays disabled with Third selected, and Add new Service
            // does not show the editor.
            panel.setServiceConfigurationURL("jar:" + jar.toURI() + "!/services.xml");
            assertEquals("First Gone Third", names(list));
            assertEquals(null, panel.getConfigurationFile());
            list.setSelectedIndex(2);
            assertFalse(button(panel, "Move selected Service upwards in list").isEnabled());
            button(panel, "Add new Service...").doClick();
            assertFalse(panel.getEditorPanel().isVisible());

            // A file: URI gives a file again, so editing comes back. Both sides are made absolute
            // before comparing, since the URI and the path may give differently formed File
            // objects.
            panel.setServiceConfigurationURL(saved.toURI().toString());
            assertEquals(saved.getAbsoluteFile(), panel.getConfigurationFile().getAbsoluteFile());
            assertTrue(button(panel, "Add new Service...").isEnabled());
            return null;
        });
    }

    /**
     * Waits for a shown window, such as a modal dialog, that holds a component of the type.
     */
    private static <T extends Component> T shown(Class<T> type) throws Exception {
        // The list sits outside the lambda so a match found on one polling pass can be returned.
        // It is only read once a pass has filled it.
        List<T> found = new ArrayList<>();
        waitFor("a " + type.getSimpleName(), () -> {
            for (Window window : Window.getWindows()) {
                if (window.isShowing()) {
                    found.addAll(all(window, type));
                }
            }
            return !found.isEmpty();
        });
        return found.get(0);
    }

    private static void save(ServicePreferencesPanel panel, Consumer<JFileChooser> choice) throws Exception {
        // The click is posted rather than run through onEdt, because the modal chooser it opens
        // would block onEdt until the chooser closed. The test thread waits for the chooser, lets
        // the caller set it up, then approves on the EDT.
        SwingUtilities.invokeLater(() -> button(panel, "Save Service Configuration to file").doClick());
        JFileChooser chooser = shown(JFileChooser.class);
        onEdt(() -> {
            choice.accept(chooser);
            chooser.approveSelection();
        });
    }

    @Test
    void savesUnderAnyFilterAndReportsAFileItCannotWrite(@TempDir File dir) throws Exception {
        // The panel is created on the EDT and handed back to the test thread.
        ServicePreferencesPanel panel = onEdt(() -> panel(CONFIG));
        File plain = new File(dir, "plain");
        // Under the accept-all filter, with a name that has no extension, the configuration is
        // expected to be saved under exactly that name. The test waits for the panel to report
        // plain as its file, because saving finishes on the EDT after the chooser closes.
        save(panel, chooser -> {
            chooser.setFileFilter(chooser.getAcceptAllFileFilter());
            chooser.setSelectedFile(plain);
        });
        waitFor("the configuration to be saved", () -> plain.getAbsoluteFile().equals(panel.getConfigurationFile()));
        try (InputStream in = new FileInputStream(plain)) {
            // All three services are written back, including Gone, whose descriptor class is
            // unknown.
            assertEquals(3, reader.readServiceDescriptors(in).size());
        }

        // The folder missing does not exist, so the write fails. The test expects a message naming
        // the file and expects the configuration file to stay plain.
        save(panel, chooser -> chooser.setSelectedFile(new File(dir, "missing/services.xml")));
        JOptionPane message = shown(JOptionPane.class);
        assertTrue(String.valueOf(message.getMessage()).contains("services.xml"));
        onEdt(() -> message.setValue(JOptionPane.OK_OPTION));
        assertEquals(plain.getAbsoluteFile(), onEdt(panel::getConfigurationFile));
    }
}
