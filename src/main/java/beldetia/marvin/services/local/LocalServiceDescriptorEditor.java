/*
 * Builds a Swing form for editing a local service: a location field, a method field and a table of
 * typed arguments. It turns their contents into a new descriptor or fills them from an existing
 * one. Every edit to the method text, the table's cells or its rows rechecks validity and
 * announces it as a PROPERTY_KEY_VALID change on the panel. Method edits also announce a preferred
 * name through this editor's own property change support.
 */
package beldetia.marvin.services.local;

import beldetia.marvin.services.ServiceArgument;
import beldetia.marvin.services.ServiceDescriptor;
import beldetia.marvin.services.ServiceDescriptorEditor;
import beldetia.marvin.services.ServiceDescriptorTools;
import beldetia.marvin.services.ui.ArgumentEditorFactory;
import beldetia.marvin.services.ui.ServiceArgumentEditor;
import beldetia.marvin.services.ui.ServiceArgumentTableCellSupport;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Editor of local services: location, method and an editable argument table.
 */
public class LocalServiceDescriptorEditor implements ServiceDescriptorEditor {

    /**
     * The form <code>Class.method</code>, with any number of package parts before.
     */
    private static final Pattern METHOD_PATTERN = Pattern.compile("(\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*\\.)+\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*");

    /**
     * Listeners here hear only the preferred-name events; validity events go out on the panel, so
     * a caller that needs both must listen in both places.
     */
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    private final JTextField locationField = new JTextField();

    private final JTextField methodField = new JTextField();

    /**
     * The argument types whose evaluations the argument table offers.
     */
    private final ServiceArgumentEditor argumentEditor = ArgumentEditorFactory.createServiceArgumentEditor(true,
            new LinkedHashSet(Arrays.asList(String.class, Integer.class, Long.class, Float.class, Double.class,
                    Boolean.class, Molecule.class, MDocument.class)));

    /**
     * Column 1 holds the labels at their preferred width and column 3 the inputs, which take the
     * spare width; rows 1 and 3 hold the two fields and row 5, which grows, holds the table.
     */
    private final JPanel panel = new JPanel(new FormLayout("pref, 2dlu, fill:min:grow", "min, 2dlu, min, 4dlu, fill:min:grow"));

    public LocalServiceDescriptorEditor() {
        CellConstraints cc = new CellConstraints();
        panel.add(new JLabel("Location:"), cc.xy(1, 1));
        panel.add(locationField, cc.xy(3, 1));
        panel.add(new JLabel("Method:"), cc.xy(1, 3));
        panel.add(methodField, cc.xy(3, 3));
        panel.add(new JScrollPane(argumentEditor.getEditor()), cc.xyw(1, 5, 3));

        // All three document callbacks lead to one handler, so typing, deleting and setText (as in
        // setDescriptor) each refresh the name and the validity.
        methodField.getDocument().addDocumentListener(new DocumentListener() {

            private void methodChanged() {
                String method = methodField.getText().trim();
                // The preferred name is the text after the last dot, so "java.lang.Math.round"
                // gives "round"; with no dot lastIndexOf gives -1 and the whole text is used. The
                // null old value makes the event fire even when the name is unchanged.
                propertyChangeSupport.firePropertyChange(PROPERTY_KEY_PREFERRED_NAME, null, method.substring(method.lastIndexOf('.') + 1));
                fireValid();
            }

            public void removeUpdate(DocumentEvent e) {
                methodChanged();
            }

            public void insertUpdate(DocumentEvent e) {
                methodChanged();
            }

            public void changedUpdate(DocumentEvent e) {
                methodChanged();
            }
        });
        // The argument editor's component is used as a JTable here; cell edits arrive as the
        // support's property change and added or removed rows as model events, and both recheck
        // validity.
        JTable table = (JTable) argumentEditor.getEditor();
        table.addPropertyChangeListener(ServiceArgumentTableCellSupport.PROPERTY_KEY_SERVICE_ARGUMENT_CHANGED, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                fireValid();
            }
        });
        table.getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                fireValid();
            }
        });
    }

    /**
     * Tells the listeners of the editor component whether the editor is valid now.
     */
    private void fireValid() {
        boolean valid = isValid();
        // Passing !valid as the old value makes old and new always differ, so the event goes out
        // on every call, not only when validity flips.
        panel.firePropertyChange(PROPERTY_KEY_VALID, !valid, valid);
    }

    public JComponent getEditor() {
        return panel;
    }

    /**
     * A new descriptor built from the fields and the table.
     */
    public ServiceDescriptor getDescriptor() {
        LocalServiceDescriptor descriptor = new LocalServiceDescriptor();
        descriptor.setURL(locationField.getText().trim());
        descriptor.setMethodName(methodField.getText().trim());
        // Arguments are added in the order the table returns them.
        for (Iterator it = argumentEditor.getServiceArguments().iterator(); it.hasNext();) {
            descriptor.addArgument((ServiceArgument) it.next());
        }
        return descriptor;
    }

    /**
     * Null clears the editor for a new service. The table gets copies of the descriptor's
     * arguments, made by writing and reading it back, so edits leave the descriptor as it was.
     */
    public void setDescriptor(ServiceDescriptor desc) {
        // A null descriptor leaves this empty list, so the table is cleared.
        List arguments = Collections.EMPTY_LIST;
        if (desc != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Writing one descriptor and reading it back yields a one-element list, so get(0) is
            // the copy and its arguments are fresh objects.
            ServiceDescriptorTools.getDefaultServiceDescriptorWriter().writeServiceDescriptors(Collections.singletonList(desc), out);
            arguments = ((ServiceDescriptor) ServiceDescriptorTools.getDefaultServiceDescriptorReader()
                    .readServiceDescriptors(new ByteArrayInputStream(out.toByteArray())).get(0)).getArguments();
        }
        // A null URL or method becomes an empty field; setting the method text also fires the
        // preferred name through the document listener.
        locationField.setText(desc == null || desc.getURL() == null ? "" : desc.getURL());
        methodField.setText(desc == null || desc.getMethodName() == null ? "" : desc.getMethodName());
        argumentEditor.setServiceArguments(arguments);
        // Validity is announced again here because the document events fired while the table still
        // held the old arguments.
        fireValid();
    }

    /**
     * The method has the form Class.method and the arguments are valid.
     */
    public boolean isValid() {
        // "Math.round" and "a.B.mass" match, while "round", "a..b" and a text ending in a dot do
        // not; trimming lets surrounding spaces pass.
        return METHOD_PATTERN.matcher(methodField.getText().trim()).matches() && argumentEditor.hasValidArguments();
    }

    public PropertyChangeSupport getPropertyChangeSupport() {
        return propertyChangeSupport;
    }
}
