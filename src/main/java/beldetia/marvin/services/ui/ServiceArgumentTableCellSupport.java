/*
 * One object both edits and renders table cells that hold service arguments, sharing a small set
 * of Swing components between the two roles. getTableCellEditorComponent loads an argument into
 * one component chosen by its type and subclass: a check box, the chemical terms pane, the
 * editable exporter combo box or the text field. Listeners on those components call
 * updateArgumentFromEditor, which writes the edit straight into the argument and fires a property
 * change on the table. Rendering goes through the same loading step, so each render replaces the
 * current argument, table and component. It then swaps in a label for unset values or for the
 * combo box.
 */
package beldetia.marvin.services.ui;

import beldetia.marvin.services.ChemicalTermsArgument;
import beldetia.marvin.services.DynamicArgument;
import beldetia.marvin.services.MoleculeExporterArgument;
import beldetia.marvin.services.ServiceArgument;
import beldetia.marvin.util.codeassist.CodeAssistFactory;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ServiceArgumentTableCellSupport extends AbstractCellEditor implements TableCellEditor, TableCellRenderer {

    /**
     * Property fired on the table when the edited argument changes.
     */
    public static final String PROPERTY_KEY_SERVICE_ARGUMENT_CHANGED = "serviceArgument";

    private static final long serialVersionUID = -6066092925091533485L;

    private final JCheckBox checkBox = new JCheckBox();

    private final JTextField textField = new JTextField();

    private final JLabel emptyLabel = new JLabel();

    private final JLabel comboTextLabel = new JLabel();

    private final JComboBox exporterComboBox;

    private final JTextPane chemicalTermsPane;

    /**
     * Argument last loaded; edits are written into this same object, and getCellEditorValue hands
     * it back to the table.
     */
    private ServiceArgument argument = null;

    private JTable table = null;

    /**
     * Component chosen for the current argument; null when the value is not a ServiceArgument or
     * its type is null.
     */
    private Component editorComponent = null;

    /**
     * True while a cell is loaded into the components, whose listeners must then leave the
     * argument as it is.
     */
    private boolean loading = false;

    /**
     * Instantiates a table cell editor/renderer support.
     */
    public ServiceArgumentTableCellSupport() {
        // Configures the chemical terms pane without services or help text.
        CodeAssistFactory.CodeAssistConfiguration cac = new CodeAssistFactory.CodeAssistConfiguration();
        cac.setAddServices(false);
        cac.setHelpText(null);
        this.chemicalTermsPane = CodeAssistFactory.createChemicalTermsTextPane(cac);
        // Opaque so that the background set by applyCellStyle is actually painted.
        this.emptyLabel.setOpaque(true);
        this.comboTextLabel.setOpaque(true);
        this.checkBox.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                updateArgumentFromEditor();
            }
        });
        DocumentListener textChangeListener = new DocumentListener() {
            private void handleDocumentChange(DocumentEvent e) {
                updateArgumentFromEditor();
                // The row is resized only while this object is the table's active editor, so the
                // row can follow text that changes the pane's preferred height.
                if (table.getCellEditor() == ServiceArgumentTableCellSupport.this
                        && editorComponent != null) {
                    // Deferred until the current event has been processed rather than run inside
                    // the document notification.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            int userDefinedRowHeight = table.getRowHeight();
                            int editorPreferredHeight = userDefinedRowHeight;
                            if (editorComponent.getPreferredSize() != null) {
                                editorPreferredHeight = (int) editorComponent.getPreferredSize().getHeight();
                            }
                            // The row height is set only when it differs. For example, row 3 at
                            // height 16 with an editor that prefers 32 becomes 32.
                            if (table.getRowHeight(table.getEditingRow()) != editorPreferredHeight) {
                                table.setRowHeight(table.getEditingRow(), editorPreferredHeight);
                            }
                        }
                    });
                }
            }

            public void removeUpdate(DocumentEvent e) {
                handleDocumentChange(e);
            }

            public void insertUpdate(DocumentEvent e) {
                handleDocumentChange(e);
            }

            public void changedUpdate(DocumentEvent e) {
                handleDocumentChange(e);
            }
        };
        this.chemicalTermsPane.getDocument().addDocumentListener(textChangeListener);
        this.textField.getDocument().addDocumentListener(textChangeListener);
        // Editable, so a format outside the four listed can be typed in; either way the selected
        // item becomes the expression through String.valueOf.
        this.exporterComboBox = new JComboBox(new String[]{"smiles", "mrv", "sdf", "rdf"});
        this.exporterComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateArgumentFromEditor();
            }
        });
        this.exporterComboBox.setEditable(true);
    }

    /**
     * For internal usage only.
     */
    static void applyCellStyle(JTable table, Component c, boolean isSelected, boolean hasFocus) {
        // A focused cell uses the look and feel's selected-focus border and falls back to the
        // plain focus border when none is defined. Unfocused cells keep a one-pixel empty inset.
        if (hasFocus) {
            Border border = null;
            if (isSelected) {
                border = UIManager.getBorder("Table.focusSelectedCellHighlightBorder");
            }
            if (border == null) {
                border = UIManager.getBorder("Table.focusCellHighlightBorder");
            }
            ((JComponent) c).setBorder(border);
        } else {
            ((JComponent) c).setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        }
        c.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        c.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
    }

    private void updateArgumentFromEditor() {
        // Setting component state during loading fires these listeners; this guard keeps the
        // loaded values from being written back into the argument.
        if (loading) {
            return;
        }
        // Dynamic arguments store the raw expression whatever their type. The component read here
        // must match the one chosen by subclass in getTableCellEditorComponent.
        if (argument instanceof DynamicArgument) {
            String exp;
            if (argument instanceof ChemicalTermsArgument) {
                exp = this.chemicalTermsPane.getText();
            } else if (argument instanceof MoleculeExporterArgument) {
                exp = String.valueOf(exporterComboBox.getSelectedItem());
            } else {
                exp = this.textField.getText();
            }
            ((DynamicArgument) argument).setExpression(exp);
        } else {
            // Typed values are parsed from the text field. For an Integer argument, text "12a"
            // throws NumberFormatException, so the argument keeps its old value and no property
            // change is fired. Types not listed are left untouched, but the notification still
            // follows.
            if (argument != null) {
                try {
                    if (Boolean.class.equals(argument.getType())) {
                        argument.setValue(this.checkBox.isSelected());
                    } else if (Integer.class.equals(argument.getType())) {
                        argument.setValue(Integer.valueOf(this.textField.getText()));
                    } else if (Float.class.equals(argument.getType())) {
                        argument.setValue(Float.valueOf(this.textField.getText()));
                    } else if (Double.class.equals(argument.getType())) {
                        argument.setValue(Double.valueOf(this.textField.getText()));
                    } else if (Long.class.equals(argument.getType())) {
                        argument.setValue(Long.valueOf(this.textField.getText()));
                    } else if (String.class.equals(argument.getType())) {
                        argument.setValue(this.textField.getText());
                    }
                } catch (NumberFormatException ex) {
                    return;
                }
            }
        }
        // This check limits the notification to real edits in the active editor.
        if (table != null && table.getCellEditor() == this) {
            table.firePropertyChange(PROPERTY_KEY_SERVICE_ARGUMENT_CHANGED, false, true);
        }
    }

    /**
     * {@inheritDoc}
     */
    public Object getCellEditorValue() {
        // The same argument instance, already updated in place by the listeners.
        return argument;
    }

    /**
     * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Reuses the editor loading path to fill the shared components with this cell's value.
        Component ret = getTableCellEditorComponent(table, value, isSelected, row, column);
        if (ret instanceof JComponent) {
            // Unset values render as a blank label: a dynamic argument without an expression, or
            // another argument whose value is null.
            if (value instanceof DynamicArgument && ((DynamicArgument) value).getExpression() == null) {
                ret = emptyLabel;
            } else if (!(value instanceof DynamicArgument) && value instanceof ServiceArgument && ((ServiceArgument) value).getValue() == null) {
                ret = emptyLabel;
            } else if (value == null) {
                ret = emptyLabel;
            }

            // A live combo box is not used for painting; a label shows its selected item instead.
            if (ret instanceof JComboBox) {
                this.comboTextLabel.setText(String.valueOf(((JComboBox) ret).getSelectedItem()));
                ret = this.comboTextLabel;
            }
        }
        if (ret != null) {
            applyCellStyle(table, ret, isSelected, hasFocus);
        }
        return ret;
    }

    /**
     * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The table is stored for the listeners, and the previous component is cleared so an
        // unsupported value yields null.
        this.table = table;
        editorComponent = null;
        loading = true;
        if (value instanceof ServiceArgument) {
            this.argument = (ServiceArgument) value;
            Class argumentType = this.argument.getType();
            if (argumentType != null) {
                if (Boolean.class.equals(argumentType)) {
                    Boolean b = (Boolean) this.argument.getValue();
                    // A null Boolean is shown unchecked.
                    this.checkBox.setSelected(b == null ? false : b.booleanValue());
                    editorComponent = this.checkBox;
                } else {
                    // Dynamic arguments show their expression; others show value.toString(), or an
                    // empty string for null. For example, a Double 2.5 shows "2.5".
                    String text = (this.argument instanceof DynamicArgument) ? ((DynamicArgument) this.argument).getExpression() : (this.argument.getValue() == null ? "" : this.argument.getValue().toString());
                    if (this.argument instanceof ChemicalTermsArgument) {
                        this.chemicalTermsPane.setText(text);
                        editorComponent = this.chemicalTermsPane;
                    } else if (this.argument instanceof MoleculeExporterArgument) {
                        // On the editable combo box, text that is not among the four choices is
                        // still shown as the selection.
                        this.exporterComboBox.setSelectedItem(text);
                        editorComponent = this.exporterComboBox;
                    } else {
                        this.textField.setText(text);
                        editorComponent = this.textField;
                    }
                }
            }
        }
        // Cleared only after all setters have run, so later user changes reach the argument again.
        loading = false;
        if (editorComponent != null) {
            // The editor is always styled as focused.
            applyCellStyle(table, editorComponent, isSelected, true);
        }
        return editorComponent;
    }

    /**
     * {@inheritDoc}
     */
    protected void fireEditingCanceled() {
        // Cancelling is reported as a stop, so listeners receive editingStopped. Edits have
        // already been written into the argument as they were typed.
        fireEditingStopped();
    }

    /**
     * {@inheritDoc}
     */
    protected void fireEditingStopped() {
        super.fireEditingStopped();
    }

}
