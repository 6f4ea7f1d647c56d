/*
 * Example that plays the host program (the sketcher, which is not rebuilt): a frame with the
 * SketchPanel stand-in, a Services menu and a Preferences item, doing the host's part and no more.
 */
package beldetia.marvin.sketch.swing;

import beldetia.formats.MolImporter;
import beldetia.marvin.services.ServiceDescriptor;
import beldetia.marvin.services.ServiceDescriptorReader;
import beldetia.marvin.services.ServiceDescriptorTools;
import beldetia.marvin.services.ServiceDescriptorWriter;
import beldetia.marvin.sketch.swing.modules.services.ServicePreferencesPanel;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class SketchExample {

    private final ServiceDescriptorReader reader = ServiceDescriptorTools.getDefaultServiceDescriptorReader();
    private final ServiceDescriptorWriter writer = ServiceDescriptorTools.getDefaultServiceDescriptorWriter();
    private final SketchPanel sketchPanel = new SketchPanel();
    private final JMenu servicesMenu = new JMenu("Services");
    private final JFrame frame = new JFrame("Sketch");

    /**
     * The first argument, when given, is the structure as SMILES.
     */
    public static void main(final String[] args) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    new SketchExample(args.length > 0 ? args[0] : null);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    private SketchExample(String smiles) throws Exception {
        if (smiles != null) {
            sketchPanel.setMol(MolImporter.importMol(smiles));
        }
        try (InputStream in = ServiceDescriptorTools.getServiceDescriptorConfigurationAsStream()) {
            fillServicesMenu(reader.readServiceDescriptors(in));
        }
        JMenu editMenu = new JMenu("Edit");
        editMenu.add(new JMenuItem(new AbstractAction("Preferences...") {
            public void actionPerformed(ActionEvent e) {
                showPreferences();
            }
        }));
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(editMenu);
        menuBar.add(servicesMenu);
        frame.setJMenuBar(menuBar);
        frame.add(sketchPanel);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(600, 400);
        frame.setVisible(true);
    }

    private void fillServicesMenu(List descriptors) {
        servicesMenu.removeAll();
        for (Object o : descriptors) {
            final ServiceDescriptor descriptor = (ServiceDescriptor) o;
            servicesMenu.add(new JMenuItem(new AbstractAction(descriptor.getName()) {
                public void actionPerformed(ActionEvent e) {
                    ServiceDescriptorTools.getDefaultServiceDialogProvider().getDialog(sketchPanel, descriptor).setVisible(true);
                }
            }));
        }
    }

    /**
     * OK writes the list to the panel's configuration file, when the panel is editable and the
     * file is local, and rebuilds the Services menu from it.
     */
    private void showPreferences() {
        ServicePreferencesPanel panel;
        try (InputStream in = ServiceDescriptorTools.getServiceDescriptorConfigurationAsStream()) {
            panel = new ServicePreferencesPanel(reader, writer, in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        int answer = JOptionPane.showConfirmDialog(frame, panel, "Preferences", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        File file = panel.getConfigurationFile();
        if (answer == JOptionPane.OK_OPTION && panel.isEditable() && file != null) {
            file.getAbsoluteFile().getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                panel.saveConfiguration(writer, out);
            } catch (IOException e) {
                sketchPanel.getErrorDisplay().error("Can not save " + file, e);
                return;
            }
            try (InputStream in = new FileInputStream(file)) {
                fillServicesMenu(reader.readServiceDescriptors(in));
            } catch (IOException e) {
                sketchPanel.getErrorDisplay().error("Can not read " + file, e);
            }
        }
    }
}
