/*
 * Tests the argument table that ArgumentEditorFactory builds. Each test fills the table with
 * service arguments, edits cells through the table's own cell editors as a user would, and then
 * checks what getServiceArguments, hasValidArguments or rendering gives. In these tests column 0
 * takes the type from a combo box, column 1 takes the name from a text field, and column 3 is the
 * one rendered. The row after the last argument is a blank row where a new argument is started.
 * Every Swing call runs inside onEdt.
 */
package beldetia.marvin.services.ui;

import static beldetia.marvin.SwingSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.marvin.services.ChemicalTermsArgument;
import beldetia.marvin.services.DynamicArgument;
import beldetia.marvin.services.MoleculeExporterArgument;
import beldetia.marvin.services.ServiceArgument;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class ArgumentTableTest {

    /**
     * These are passed to the factory as the argument types on offer; the LinkedHashSet keeps the
     * listed order and drops duplicates.
     */
    static final LinkedHashSet<Class<?>> TYPES = new LinkedHashSet<>(Arrays.asList(String.class, Integer.class,
            Long.class, Double.class, Molecule.class, MDocument.class));

    /**
     * Returns the argument it was given, so a named argument can be built inline inside a list
     * expression.
     */
    private static ServiceArgument named(ServiceArgument argument, String name) {
        argument.setName(name);
        return argument;
    }

    /**
     * The name goes through the real column-1 editor. stopCellEditing is what commits the text to
     * the table; without it the model would keep the old name.
     */
    private static void rename(JTable table, int row, String name) {
        table.editCellAt(row, 1);
        ((JTextField) table.getEditorComponent()).setText(name);
        table.getCellEditor().stopCellEditing();
    }

    @Test
    void editsRebuildTheArgumentAndKeepWhatWasEntered() throws Exception {
        onEdt(() -> {
            ServiceArgumentEditor editor = ArgumentEditorFactory.createServiceArgumentEditor(true, TYPES);
            JTable table = (JTable) editor.getEditor();
            // The three rows are two expression-based arguments (an exporter with format sdf and a
            // Chemical Terms argument) and a plain Integer with value 5.
            editor.setServiceArguments(new ArrayList<>(Arrays.asList(
                    named(new MoleculeExporterArgument("sdf"), "format"),
                    named(new ChemicalTermsArgument("mass()", Double.class), "mass"),
                    named(ServiceArgument.createArgumentAs(5, Integer.class), "count"))));

            rename(table, 0, "exported");
            rename(table, 1, "weight");
            // Selecting Long in the type combo is expected to take effect without stopCellEditing,
            // because nothing stops this edit before the arguments are read.
            table.editCellAt(2, 0);
            ((JComboBox) table.getEditorComponent()).setSelectedItem(Long.class);

            // Renaming must keep each argument's expression and type. Changing row 2 from Integer
            // to Long must convert its value, so 5 becomes Long 5.
            List arguments = editor.getServiceArguments();
            assertEquals("sdf", ((DynamicArgument) arguments.get(0)).getExpression());
            assertEquals("exported", ((ServiceArgument) arguments.get(0)).getName());
            assertEquals("mass()", ((DynamicArgument) arguments.get(1)).getExpression());
            assertEquals(Double.class, ((ServiceArgument) arguments.get(1)).getType());
            assertEquals(Long.valueOf(5), ((ServiceArgument) arguments.get(2)).getValue());
            // Three arguments plus the blank row for a new argument gives 4.
            assertEquals(4, table.getRowCount());
        });
    }

    @Test
    void argumentsAreValidOnlyWhenCompleteAndUniquelyNamed() throws Exception {
        onEdt(() -> {
            ServiceArgumentEditor editor = ArgumentEditorFactory.createServiceArgumentEditor(true, TYPES);
            JTable table = (JTable) editor.getEditor();
            // An editor with no arguments counts as valid.
            assertTrue(editor.hasValidArguments());

            // The names "a" and " a " count as duplicates, so names are compared without
            // surrounding spaces. Renaming to "b" makes them unique, and the blank name " " makes
            // the set invalid again.
            editor.setServiceArguments(Arrays.asList(named(ServiceArgument.createArgument(1), "a"),
                    named(new ChemicalTermsArgument("mass()", Double.class), " a ")));
            assertFalse(editor.hasValidArguments());
            rename(table, 1, "b");
            assertTrue(editor.hasValidArguments());
            rename(table, 1, " ");
            assertFalse(editor.hasValidArguments());

            // A Chemical Terms argument whose expression is only a space counts as incomplete.
            editor.setServiceArguments(Arrays.asList(named(new ChemicalTermsArgument(" ", Double.class), "c")));
            assertFalse(editor.hasValidArguments());

            // Choosing a type on the blank row of an empty table creates an unnamed argument and a
            // new blank row, which makes 2 rows. The missing name makes the set invalid.
            editor.setServiceArguments(new ArrayList<>());
            table.editCellAt(0, 0);
            ((JComboBox) table.getEditorComponent()).setSelectedItem(String.class);
            assertEquals(2, table.getRowCount());
            assertFalse(editor.hasValidArguments());
        });
    }

    @Test
    void renderingLeavesAnUnsetFormatUnset() throws Exception {
        onEdt(() -> {
            ServiceArgumentEditor editor = ArgumentEditorFactory.createServiceArgumentEditor(true, TYPES);
            JTable table = (JTable) editor.getEditor();
            MoleculeExporterArgument unset = new MoleculeExporterArgument(null);
            editor.setServiceArguments(Arrays.asList(named(new MoleculeExporterArgument("sdf"), "format"), named(unset, "unset")));
            // The sdf row is rendered first, so the renderer has just shown a set format when it
            // reaches the unset row. The unset argument must still give a null expression
            // afterwards.
            for (int row = 0; row < 2; row++) {
                table.prepareRenderer(table.getCellRenderer(row, 3), row, 3);
            }
            assertNull(unset.getExpression());
        });
    }
}
