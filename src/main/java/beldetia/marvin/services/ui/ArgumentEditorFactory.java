/*
 * Builds Swing table editors that let a user fill in or define the service arguments of a service.
 * SimpleArgumentTable lists fixed names and lets only the values be edited. ArgumentTable has
 * type, name, evaluation and value columns, and it rebuilds the ServiceArgument in the value cell
 * whenever editing of another cell stops. The evaluation choices offered depend on the row's type,
 * and the chosen evaluation decides which argument class is built. In editable mode ArgumentTable
 * keeps a blank trailing row for entering a new argument. Callers set a list, let the user edit,
 * check hasValidArguments and then read getServiceArguments.
 */
package beldetia.marvin.services.ui;

import beldetia.marvin.services.ChemicalTermsArgument;
import beldetia.marvin.services.DynamicArgument;
import beldetia.marvin.services.MoleculeExporterArgument;
import beldetia.marvin.services.ServiceArgument;
import beldetia.marvin.sketch.swing.modules.services.SketchBasedDocumentArgument;
import beldetia.marvin.sketch.swing.modules.services.SketchBasedMoleculeArgument;
import beldetia.marvin.sketch.swing.modules.services.SketchBasedSelectionArgument;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.JTextComponent;

/**
 * A factory providing methods to create different
 * editors to edit {@link beldetia.marvin.services.ServiceArgument}s.
 */
public class ArgumentEditorFactory {

    /**
     * Creates a basic table editor where argument names and values can be edited.
     * @return a non-null Component to edit service arguments
     */
    public static ServiceArgumentEditor createServiceArgumentEditor() {
        // Because editable is false, the type set is never read, so the table offers no type
        // choices and adds no blank row.
        return createServiceArgumentEditor(false, Collections.EMPTY_SET);
    }

    /**
     * Creates a table editor where name and value can be edited; if parameter
     * <code>editable</code> is true, types can also be chosen and arguments added or removed.
     * @param editable controls <code>Type</code> of created arguments section
     * @param types only this <code>Type</code>s can be assigned to arguments
     * @return a non-null Component to edit service arguments
     */
    public static ServiceArgumentEditor createServiceArgumentEditor(boolean editable, Set types) {
        final ArgumentTable table = new ArgumentTable(editable, types);
        // With AUTO_RESIZE_LAST_COLUMN, width changes go to the last column, which is the value
        // column in both tables.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        return table;
    }

    /**
     * Creates a table editor component to fill out
     * argument values; argument names cannot be edited.
     * @param serviceArguments the service parameters whose values can be edited
     * here
     * @return a non-null component to edit argument values
     */
    public static ServiceArgumentEditor createFillArgumentTable(List serviceArguments) {

        final SimpleArgumentTable simpleTable = new SimpleArgumentTable();
        // The table copies the argument references into its own list and fills one row per
        // argument.
        simpleTable.setServiceArguments(serviceArguments);
        simpleTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        return simpleTable;
    }


    /**
     * Two-column table whose value cells hold the ServiceArgument objects themselves rather than
     * text; dynamic arguments are shown with placeholder text and cannot be edited.
     */
    private static class SimpleArgumentTable extends JTable implements ServiceArgumentEditor {

        private static final long serialVersionUID = 7327813364855158581L;

        private static final int NAME_COLUMN = 0;

        private static final int VALUE_COLUMN = 1;

        /**
         * Runs parallel to the table rows, so row x holds argument x; getCellEditor indexes it by
         * row, so it must stay in step with the model, which only setServiceArguments rebuilds.
         */
        private final List serviceArguments = new ArrayList();

        private final TableCellRenderer valueRenderer = new ServiceArgumentTableCellSupport() {

            public Component getTableCellRendererComponent(JTable table,
                                                           Object value,
                                                           boolean isSelected,
                                                           boolean hasFocus,
                                                           int row,
                                                           int column) {

                Component rendererComponent = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                // When the support class renders a text component for a dynamic argument, it is
                // replaced by a label showing the placeholder text. The label is made opaque
                // because a JLabel paints its background only when opaque.
                if (value instanceof DynamicArgument && rendererComponent instanceof JTextComponent) {
                    rendererComponent = new JLabel(((DynamicArgument) value).getPlaceholderText());
                    ((JLabel) rendererComponent).setOpaque(true);
                }
                applyCellStyle(table, rendererComponent, isSelected, hasFocus);

                return rendererComponent;
            }
        };

        /**
         * One editor instance serves every value cell.
         */
        private final TableCellEditor valueEditor = new ServiceArgumentTableCellSupport();

        private SimpleArgumentTable() {

            // Starts with no rows; rows come only from setServiceArguments.
            super(new DefaultTableModel(new Object[]{"Name", "Value"}, 0));

            getColumnModel().getColumn(VALUE_COLUMN).setCellRenderer(valueRenderer);
            getColumnModel().getColumn(VALUE_COLUMN).setCellEditor(valueEditor);
            // Column reordering is disabled because JTable addresses columns by view index, and
            // the fixed index constants would point at the wrong columns after a drag.
            getTableHeader().setReorderingAllowed(false);
        }

        /* (non-Javadoc)
         * @see javax.swing.JTable#getCellEditor(int, int)
         */
        public TableCellEditor getCellEditor(int row, int column) {

            // JTable.editCellAt treats a null editor as not editable, so names can never be
            // changed here.
            if (column == NAME_COLUMN) return null;
            // Dynamic arguments get their value elsewhere, so they get no editor; the row index is
            // used directly in the list, which assumes rows are not sorted.
            if (serviceArguments.get(row) instanceof DynamicArgument) return null;
            return super.getCellEditor(row, column);
        }

        /* (non-Javadoc)
         * @see beldetia.marvin.services.ui.ServiceArgumentEditor#setServiceArguments(java.util.List)
         */
        public void setServiceArguments(List arguments) {

            // The list is refilled first because getCellEditor reads it by row as soon as the rows
            // exist.
            serviceArguments.clear();
            serviceArguments.addAll(arguments);

            ((DefaultTableModel) getModel()).setRowCount(0);
            ((DefaultTableModel) getModel()).setRowCount(arguments.size());
            // Clearing the rows and then resizing leaves only blank rows, which are filled in
            // here; for example, three arguments give rows 0 to 2, each with its name in column 0
            // and the argument object in column 1.
            for (int x = 0; x < arguments.size(); x++) {
                setValueAt(((ServiceArgument) arguments.get(x)).getName(), x, NAME_COLUMN);
                setValueAt(arguments.get(x), x, VALUE_COLUMN);
            }
        }

        /* (non-Javadoc)
         * @see beldetia.marvin.services.ui.ServiceArgumentEditor#getServiceArguments()
         */
        public List getServiceArguments() {

            // Returns the internal list, not a copy, so changes to it change what getCellEditor
            // consults.
            return serviceArguments;
        }

        /* (non-Javadoc)
         * @see beldetia.marvin.services.ui.ServiceArgumentEditor#hasValidArguments()
         */
        public boolean hasValidArguments() {

            // Only checks that every value cell is filled, not the arguments' own validity; an
            // empty table counts as valid.
            for (int r = 0; r < getRowCount(); r++) {
                if (getValueAt(r, VALUE_COLUMN) == null) return false;
            }

            return true;
        }

        /* (non-Javadoc)
         * @see beldetia.marvin.services.ui.ServiceArgumentEditor#getEditor()
         */
        public Component getEditor() {

            return this;
        }
    }


    /**
     * Four-column table in which type, name and evaluation together define each argument; the
     * value cell holds the ServiceArgument built from them.
     */
    private static class ArgumentTable extends JTable implements ServiceArgumentEditor {

        private static final int TYPE_COLUMN = 0;

        private static final int NAME_COLUMN = 1;

        private static final int EVALUATION_COLUMN = 2;

        private static final int VALUE_COLUMN = 3;

        /**
         * A single combo editor is shared by all evaluation cells, and getCellEditor refills its
         * items for each row before returning it.
         */
        private final TableCellEditor evaluationEditor = new DefaultCellEditor(new JComboBox());

        /**
         * When true, the type column can be edited, a blank trailing row is kept, a removal entry
         * is offered, and hasValidArguments skips the last row.
         */
        private final boolean editable;

        private ArgumentTable(boolean editable, Set types) {

            // Editable mode starts with one blank row so the first argument can be entered.
            super(new DefaultTableModel(new Object[]{"Type", "Name", "Evaluation", "Value"}, editable ? 1 : 0));

            JComboBox typeEditor = new JComboBox();
            typeEditor.setRenderer(new DefaultListCellRenderer() {

                public Component getListCellRendererComponent(JList list,
                                                              Object value,
                                                              int index,
                                                              boolean isSelected,
                                                              boolean cellHasFocus) {

                    // Class items are shown by simple name in black; other items, which here means
                    // only the removal entry, keep their text and are shown in grey.
                    JLabel rendererComponent = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                    if (value instanceof Class) {
                        rendererComponent.setForeground(Color.BLACK);
                        rendererComponent.setText(((Class) value).getSimpleName());
                    } else {
                        rendererComponent.setForeground(Color.GRAY);
                    }

                    return rendererComponent;
                }
            });
            // Its document is watched so that the argument is renamed on each keystroke, not only
            // when editing stops.
            final JTextField nameEditor = new JTextField();
            nameEditor.getDocument().addDocumentListener(new DocumentListener() {

                private void updateArgumentName(DocumentEvent e) {
                    // The editing row is checked because the listener can fire while no cell is
                    // being edited; the rename applies only when the row already holds an
                    // argument.
                    if (getEditingRow() != -1 && getValueAt(getEditingRow(), VALUE_COLUMN) instanceof ServiceArgument) {
                        ((ServiceArgument) getValueAt(getEditingRow(), VALUE_COLUMN)).setName(nameEditor.getText());
                    }
                    // Fires even when nothing was renamed; because the old and new values differ,
                    // the event is always delivered, so listeners can recheck the input.
                    firePropertyChange("serviceArgument", false, true);
                }

                /* (non-Javadoc)
                 * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
                 */
                public void removeUpdate(DocumentEvent e) {

                    updateArgumentName(e);
                }

                /* (non-Javadoc)
                 * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
                 */
                public void insertUpdate(DocumentEvent e) {

                    updateArgumentName(e);
                }

                /* (non-Javadoc)
                 * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
                 */
                public void changedUpdate(DocumentEvent e) {

                    updateArgumentName(e);
                }
            });

            // Each editable column gets its own editor; the evaluation column is handled in
            // getCellEditor instead.
            getColumnModel().getColumn(TYPE_COLUMN).setCellEditor(new DefaultCellEditor(typeEditor));
            getColumnModel().getColumn(NAME_COLUMN).setCellEditor(new DefaultCellEditor(nameEditor));
            getColumnModel().getColumn(VALUE_COLUMN).setCellEditor(new ServiceArgumentTableCellSupport());

            getColumnModel().getColumn(TYPE_COLUMN).setCellRenderer(new DefaultTableCellRenderer() {

                public Component getTableCellRendererComponent(JTable table,
                                                               Object value,
                                                               boolean isSelected,
                                                               boolean hasFocus,
                                                               int row,
                                                               int column) {

                    // Renderer components are reused across cells, so the colour is reset to black
                    // on each call; otherwise the grey of a placeholder cell would carry over.
                    JLabel rendererComponent = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    rendererComponent.setForeground(Color.BLACK);
                    if (value instanceof Class) {
                        rendererComponent.setText(((Class) value).getSimpleName());
                    } else if (value == null) {
                        rendererComponent.setForeground(Color.GRAY);
                        // A null type is shown as a grey prompt; values of other kinds keep the
                        // text set by the superclass.
                        rendererComponent.setText("<Select Type>");
                    }

                    return rendererComponent;
                }
            });
            // Renders the ServiceArgument objects held in the value cells.
            getColumnModel().getColumn(VALUE_COLUMN).setCellRenderer(new ServiceArgumentTableCellSupport());

            this.editable = editable;
            if (editable) {
                // Types are added in the set's iteration order, and the removal entry is always
                // appended last.
                for (Iterator typeIt = types.iterator(); typeIt.hasNext();) {
                    typeEditor.addItem(typeIt.next());
                }

                typeEditor.addItem("<Remove Argument>");
                typeEditor.addItemListener(new ItemListener() {

                    public void itemStateChanged(ItemEvent e) {

                        // Item listeners fire for both the deselected and the selected item, so
                        // only selecting the removal entry acts.
                        if (e.getStateChange() == ItemEvent.SELECTED && "<Remove Argument>".equals(e.getItem())) {
                            if (JOptionPane.showConfirmDialog(ArgumentTable.this, "Do you want to remove this argument?", "Remove argument", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                                // The row is read before cancelling, because cancelling ends
                                // editing and getEditingRow then returns -1.
                                final int editingRow = getEditingRow();

                                // Cancelling stops the removal text from being written into the
                                // type cell.
                                if (getCellEditor() != null) {
                                    getCellEditor().cancelCellEditing();
                                }
                                // The row change is deferred with invokeLater so that it runs
                                // after the combo box finishes handling its selection event.
                                SwingUtilities.invokeLater(new Runnable() {

                                    public void run() {

                                        if (editingRow != -1) {
                                            // With more rows left the row is removed. A lone row
                                            // is cleared instead, which keeps the blank row that
                                            // editable mode relies on; clearing through setValueAt
                                            // does not trigger editingStopped, so no extra row is
                                            // added.
                                            if (getRowCount() > 1) {
                                                ((DefaultTableModel) getModel()).removeRow(editingRow);
                                            } else {
                                                for (int cIdx = 0; cIdx < getColumnCount(); cIdx++) {
                                                    setValueAt(null, getSelectedRow(), cIdx);
                                                }
                                            }
                                        }
                                    }
                                });
                            } else if (getCellEditor() != null) {
                                // On "No" the edit is cancelled, so the type cell keeps its
                                // previous value.
                                getCellEditor().cancelCellEditing();
                            }
                        }
                    }
                });
            }

            getTableHeader().setReorderingAllowed(false);
        }

        /**
         * Central point where a row's argument is rebuilt after its type, name or evaluation
         * changes.
         */
        public void editingStopped(ChangeEvent e) {

            // Value edits are committed as they are; edits to any other column rebuild the
            // argument.
            if (getEditingColumn() != VALUE_COLUMN) {
                // The row is captured before super.editingStopped, which ends editing and resets
                // the editing row to -1.
                int row = getEditingRow();

                super.editingStopped(e);

                ServiceArgument argument = null;

                // An argument is built only once both a type class and an evaluation are set;
                // otherwise argument stays null and the value cell is cleared below. For example,
                // a row with type String but no evaluation ends with a null value.
                if (getValueAt(row, TYPE_COLUMN) instanceof Class && getValueAt(row, EVALUATION_COLUMN) instanceof EvaluationType) {
                    Class type = (Class) getValueAt(row, TYPE_COLUMN);

                    // The previous argument's value is carried over as text, so changing the name
                    // or evaluation keeps what was entered; the text is empty when the row had no
                    // argument.
                    String value = getValueAt(row, VALUE_COLUMN) instanceof ServiceArgument ? String.valueOf(((ServiceArgument) getValueAt(row, VALUE_COLUMN)).getValue()) : "";

                    switch ((EvaluationType) getValueAt(row, EVALUATION_COLUMN)) {
                        case MANUAL:
                            // Manual evaluation makes a constant of the chosen type from the
                            // carried-over text.
                            argument = ServiceArgument.createConstantFromString(value, type);
                            break;
                        case CHEMICAL_TERMS:
                            // If the row already held a chemical terms argument, its expression is
                            // reused rather than the text of its value.
                            if (getValueAt(row, VALUE_COLUMN) instanceof ChemicalTermsArgument) {
                                value = ((ChemicalTermsArgument) getValueAt(row, VALUE_COLUMN)).getExpression();
                            }

                            argument = new ChemicalTermsArgument(value);
                            // Only the manual and chemical terms branches get the row's type; the
                            // other kinds are built without it.
                            argument.setType(type);
                            break;
                        case ACTIVE_DOCUMENT:
                            // The three active-sketch kinds carry nothing over from the previous
                            // value.
                            argument = new SketchBasedDocumentArgument();
                            break;
                        case MOLECULE_FORMAT:
                            if (getValueAt(row, VALUE_COLUMN) instanceof MoleculeExporterArgument) {
                                value = ((MoleculeExporterArgument) getValueAt(row, VALUE_COLUMN)).getExpression();
                            }

                            argument = new MoleculeExporterArgument(value);
                            break;
                        case ACTIVE_MOLECULE:
                            argument = new SketchBasedMoleculeArgument();
                            break;
                        case ACTIVE_SELECTION:
                            argument = new SketchBasedSelectionArgument();
                            break;
                    }

                    // The name comes from the name column, and a null name stays null instead of
                    // becoming the text "null".
                    if (argument != null) {
                        Object name = getValueAt(row, NAME_COLUMN);
                        argument.setName(name == null ? null : String.valueOf(name));
                    }
                }

                // Always written, so a row that is not yet complete has its value cell cleared.
                setValueAt(argument, row, VALUE_COLUMN);

            } else {
                super.editingStopped(e);
            }

            // Any finished edit that gives the last row a type appends a new blank row; for
            // example, with two rows, choosing a type in row 1 adds row 2, so exactly one empty
            // row stays at the end.
            if (editable && getValueAt(getRowCount() - 1, TYPE_COLUMN) != null) {
                ((DefaultTableModel) getModel()).insertRow(getRowCount(), new Object[]{null, null, null, null});
            }
        }

        public TableCellEditor getCellEditor(int row, int column) {

            // Types cannot be changed unless the table is editable.
            if (column == TYPE_COLUMN && !editable) return null;
            if (column == EVALUATION_COLUMN) {
                // In editable mode an evaluation can be picked only after a type is chosen.
                if (editable && getValueAt(row, TYPE_COLUMN) == null) return null;

                // Asking for the component with a null value lets the items be cleared and
                // refilled; when JTable starts editing it calls this method again with the cell's
                // real value, which selects that value.
                JComboBox evaluationComboBox = (JComboBox) evaluationEditor.getTableCellEditorComponent(this, null, false, row, column);
                evaluationComboBox.removeAllItems();

                Object typeClass = getValueAt(row, TYPE_COLUMN);

                // The options depend on the type: Molecule offers chemical terms, active molecule
                // and active selection; MDocument offers only the active document; String adds
                // molecule format before chemical terms and manual; any other type offers chemical
                // terms and manual.
                if (Molecule.class.equals(typeClass)) {
                    evaluationComboBox.addItem(EvaluationType.CHEMICAL_TERMS);

                    evaluationComboBox.addItem(EvaluationType.ACTIVE_MOLECULE);
                    evaluationComboBox.addItem(EvaluationType.ACTIVE_SELECTION);
                } else if (MDocument.class.equals(typeClass)) {
                    evaluationComboBox.addItem(EvaluationType.ACTIVE_DOCUMENT);
                } else {
                    if (String.class.equals(typeClass)) {
                        evaluationComboBox.addItem(EvaluationType.MOLECULE_FORMAT);
                    }
                    evaluationComboBox.addItem(EvaluationType.CHEMICAL_TERMS);
                    evaluationComboBox.addItem(EvaluationType.MANUAL);
                }

                return evaluationEditor;
            }

            // Value cells can be edited only for the three text-based evaluations; the
            // active-sketch kinds, and rows with no evaluation yet, get no editor.
            if (column == VALUE_COLUMN && ((editable && getValueAt(row, EVALUATION_COLUMN) == null) || (getValueAt(row, EVALUATION_COLUMN) != EvaluationType.MANUAL && getValueAt(row, EVALUATION_COLUMN) != EvaluationType.CHEMICAL_TERMS && getValueAt(row, EVALUATION_COLUMN) != EvaluationType.MOLECULE_FORMAT))) {
                return null;
            }

            return super.getCellEditor(row, column);
        }

        /* (non-Javadoc)
         * @see beldetia.marvin.services.ui.ServiceArgumentEditor#setServiceArguments(java.util.List)
         */
        public void setServiceArguments(List arguments) {

            ((DefaultTableModel) getModel()).setRowCount(0);
            ((DefaultTableModel) getModel()).setRowCount(arguments.size());
            // Rows are rebuilt from scratch, one per argument, filling the type, evaluation, name
            // and value columns in that order.
            for (int x = 0; x < arguments.size(); x++) {
                setValueAt(((ServiceArgument) arguments.get(x)).getType(), x, TYPE_COLUMN);
                // Dynamic arguments are mapped to an evaluation by their class; a dynamic class
                // not listed leaves the evaluation cell null, and every non-dynamic argument
                // counts as manual.
                if (arguments.get(x) instanceof DynamicArgument) {
                    if (arguments.get(x) instanceof ChemicalTermsArgument) {
                        setValueAt(EvaluationType.CHEMICAL_TERMS, x, EVALUATION_COLUMN);
                    } else if (arguments.get(x) instanceof SketchBasedDocumentArgument) {
                        setValueAt(EvaluationType.ACTIVE_DOCUMENT, x, EVALUATION_COLUMN);
                    } else if (arguments.get(x) instanceof MoleculeExporterArgument) {
                        setValueAt(EvaluationType.MOLECULE_FORMAT, x, EVALUATION_COLUMN);
                    } else if (arguments.get(x) instanceof SketchBasedMoleculeArgument) {
                        setValueAt(EvaluationType.ACTIVE_MOLECULE, x, EVALUATION_COLUMN);
                    } else if (arguments.get(x) instanceof SketchBasedSelectionArgument) {
                        setValueAt(EvaluationType.ACTIVE_SELECTION, x, EVALUATION_COLUMN);
                    }
                } else {
                    setValueAt(EvaluationType.MANUAL, x, EVALUATION_COLUMN);
                }
                // The default name is replaced by its position, so the argument at index 1 named
                // "Unnamed" becomes "arg1"; this renames the caller's argument object itself.
                if ("Unnamed".equals(((ServiceArgument) arguments.get(x)).getName())) {
                    ((ServiceArgument) arguments.get(x)).setName("arg" + x);
                }
                setValueAt(((ServiceArgument) arguments.get(x)).getName(), x, NAME_COLUMN);
                setValueAt(arguments.get(x), x, VALUE_COLUMN);
            }

            // Ensures one blank trailing row in editable mode, including when the list is empty.
            if (editable && (getRowCount() == 0 || getValueAt(getRowCount() - 1, TYPE_COLUMN) != null)) {
                ((DefaultTableModel) getModel()).addRow(new Object[]{null, null, null, null});
            }
        }

        /* (non-Javadoc)
         * @see beldetia.marvin.services.ui.ServiceArgumentEditor#getServiceArguments()
         */
        public List getServiceArguments() {

            // Collects only the rows whose value cell holds an argument, so blank or incomplete
            // rows are skipped and the list can be shorter than the row count.
            List returnList = new ArrayList();

            for (int r = 0; r < getRowCount(); r++) {
                if (getValueAt(r, VALUE_COLUMN) instanceof ServiceArgument) {
                    returnList.add(getValueAt(r, VALUE_COLUMN));
                }
            }
            return returnList;
        }

        /* (non-Javadoc)
         * @see beldetia.marvin.services.ui.ServiceArgumentEditor#hasValidArguments()
         */
        public boolean hasValidArguments() {

            boolean valid = true;

            // In editable mode the last row is the blank entry row and is left out of the check.
            int sz = editable ? getRowCount() - 1 : getRowCount();

            Set nameSet = new HashSet();

            // The loop stops at the first failure; each counted row must hold a valid argument
            // with a name that is not blank.
            for (int r = 0; r < sz && valid; r++) {
                if (getValueAt(r, VALUE_COLUMN) instanceof ServiceArgument) {
                    ServiceArgument arg = (ServiceArgument) getValueAt(r, VALUE_COLUMN);
                    valid = arg.isValid() && arg.getName() != null && arg.getName().trim().length() > 0;

                    // Trimmed names go into a set so that duplicates can be detected afterwards.
                    if (valid) nameSet.add(arg.getName().trim());
                } else {
                    valid = false;
                }

            }

            // Any duplicate name shrinks the set below the row count; for example, "a" and " a"
            // give a set of size 1 against 2 rows, so the result is false. With no counted rows
            // the result is true.
            if (valid) valid = nameSet.size() == sz;

            return valid;
        }

        /* (non-Javadoc)
         * @see beldetia.marvin.services.ui.ServiceArgumentEditor#getEditor()
         */
        public Component getEditor() {

            return this;
        }
    }


    /**
     * Names how a row's argument gets its value; toString supplies the text shown in the
     * evaluation combo and cells.
     */
    private static enum EvaluationType {

        ACTIVE_DOCUMENT,

        ACTIVE_MOLECULE,

        ACTIVE_SELECTION,

        CHEMICAL_TERMS,

        MOLECULE_FORMAT,

        MANUAL;

        /* (non-Javadoc)
         * @see java.lang.Enum#toString()
         */
        public String toString() {

            // In a replacement string a backslash escapes the next character, so each underscore
            // becomes a plain space.
            String s = super.toString().replaceAll("_", "\\ ");

            // Only the first letter stays upper case, so CHEMICAL_TERMS displays as "Chemical
            // terms".
            return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
        }
    }
}
