/*
 * Runs service dialogs end to end with a local service that calls inspect in this class. inspect
 * gets the molecule from a sketch and a mode string. The tests check the call made when the dialog
 * opens, copying the result to the clipboard, recalculating after an argument edit, automatic
 * calculation on sketch changes, and results being cleared when the service fails; a dialog opened
 * without a sketch must not allow a call. The two static fields are shared with the service's
 * thread: one makes the service fail, the other lets the test wait until a call has finished.
 */
package beldetia.marvin.sketch.swing.modules.services;

import static beldetia.marvin.SwingSupport.all;
import static beldetia.marvin.SwingSupport.find;
import static beldetia.marvin.SwingSupport.onEdt;
import static beldetia.marvin.SwingSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolImporter;
import beldetia.marvin.services.ChemicalTermsArgument;
import beldetia.marvin.services.MoleculeExporterArgument;
import beldetia.marvin.services.ServiceArgument;
import beldetia.marvin.services.ServiceDescriptor;
import beldetia.marvin.services.ServiceDescriptorTools;
import beldetia.marvin.services.local.LocalServiceDescriptor;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.swing.moleculeview.MoleculeViewComponent;
import beldetia.struc.Molecule;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.junit.jupiter.api.Test;

public class ServiceDialogTest {

    /**
     * Volatile because the test thread sets it while the service's thread reads it.
     */
    static volatile boolean failing = false;

    /** The thread of the last call, which goes on writing the results after they show. */
    static volatile Thread worker;

    /**
     * The service the dialog runs: the structure itself, or a line of text about it.
     */
    public static Object inspect(Molecule mol, String mode) {
        // The thread is recorded before the failure check, so awaitWorker also waits for a call
        // that throws.
        worker = Thread.currentThread();
        if (failing) {
            throw new IllegalStateException("service down");
        }
        // In text mode, ethanol (CCO) gives "atoms: 3"; any mode other than "structure" gives this
        // text.
        return "structure".equals(mode) ? mol : "atoms: " + mol.getAtomContainer().getAtomCount();
    }

    /**
     * Waits until the HTML results pass the test. The service's worker thread writes them, so a
     * read that meets its write is tried again, and the next step waits for that thread to end.
     */
    private static void waitForHtml(Dialog dialog, String what, Predicate<String> test) throws Exception {
        // The results pane is the JTextPane whose content type is HTML. It is looked up on the EDT
        // and then polled from the test thread.
        JTextPane pane = onEdt(() -> find(dialog, JTextPane.class, p -> "text/html".equals(p.getContentType())));
        waitFor(what, () -> {
            try {
                return test.test(pane.getText());
            } catch (RuntimeException collision) {
                return false;
            }
        });
        awaitWorker();
    }

    private static void awaitWorker() throws Exception {
        // The field is read once, so the wait stays on this thread even if a later call overwrites
        // the field.
        Thread last = worker;
        waitFor("the service call to end", () -> !last.isAlive());
    }

    @Test
    void runsTheServiceOnTheSketchAndShowsItsResults() throws Exception {
        SketchPanel sketch = new SketchPanel();
        sketch.setMol(MolImporter.importMol("CCO"));
        ServiceDescriptor descriptor = new LocalServiceDescriptor();
        descriptor.setName("Inspect");
        descriptor.setMethodName(ServiceDialogTest.class.getName() + ".inspect");
        // The two arguments are the sketch's molecule and a String named mode with the value
        // "structure".
        descriptor.addArgument(new SketchBasedMoleculeArgument());
        descriptor.addArgument(ServiceArgument.createArgumentAs("mode", "structure", String.class));

        Dialog dialog = onEdt(() -> ServiceDescriptorTools.getDefaultServiceDialogProvider().getDialog(sketch, descriptor));
        List<MoleculeViewComponent> views = all(dialog, MoleculeViewComponent.class);
        // The second molecule view is used as the result view. The test waits for it to show CCO,
        // so the dialog is expected to call the service once on opening, in structure mode.
        MoleculeViewComponent result = views.get(1);
        waitFor("the structure result", () -> result.getMolecule() != null && result.getMolecule().toFormat("smiles").equals("CCO"));
        awaitWorker();
        JButton calculate = find(dialog, JButton.class, b -> "Calculate".equals(b.getText()));
        assertTrue(onEdt(calculate::isEnabled));

        JLabel copy = find(dialog, JLabel.class, l -> "Copy to Clipboard".equals(l.getText()));
        onEdt(() -> {
            // The click goes straight to the label's mouse listeners. The clipboard is then
            // expected to hold the result as the SMILES CCO.
            for (MouseListener l : copy.getMouseListeners()) {
                l.mouseClicked(new MouseEvent(copy, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
            }
        });
        assertEquals("CCO", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

        // The argument table is the one with two rows. Cell (1, 1) is mode's value, and changing
        // it to "text" makes Calculate return "atoms: 3" for ethanol.
        JTable table = find(dialog, JTable.class, t -> t.getRowCount() == 2);
        onEdt(() -> {
            table.editCellAt(1, 1);
            ((JTextField) table.getEditorComponent()).setText("text");
            table.getCellEditor().stopCellEditing();
            calculate.doClick();
        });
        waitForHtml(dialog, "the text result", h -> h.contains("atoms: 3"));

        // Each step waits for its own result, so no two calls run at once.
        Molecule butane = MolImporter.importMol("CCCC");
        onEdt(() -> sketch.setMol(butane));
        // Turning automatic calculation on runs the service on the current butane (4 atoms).
        // Setting pentane then runs it again (5 atoms).
        onEdt(() -> find(dialog, JCheckBox.class, c -> "Calculate automatically".equals(c.getText())).doClick());
        waitForHtml(dialog, "the result on turning automatic calculation on", h -> h.contains("atoms: 4"));
        Molecule pentane = MolImporter.importMol("CCCCC");
        onEdt(() -> sketch.setMol(pentane));
        waitForHtml(dialog, "the result on the new structure", h -> h.contains("atoms: 5"));

        // With the service throwing, the call on methane must leave no "atoms:" text in the
        // results. The finally block resets the flag and closes the dialog even if the wait fails.
        failing = true;
        try {
            Molecule methane = MolImporter.importMol("C");
            onEdt(() -> sketch.setMol(methane));
            waitForHtml(dialog, "the results to clear", h -> !h.contains("atoms:"));
        } finally {
            failing = false;
            onEdt(dialog::dispose);
        }
    }

    @Test
    void opensWithoutASketchAndCallsNothing() throws Exception {
        // Both arguments are expression-based and there is no sketch, so Calculate is expected to
        // stay disabled.
        ServiceDescriptor descriptor = new LocalServiceDescriptor();
        descriptor.addArgument(new ChemicalTermsArgument("mass()", Double.class));
        descriptor.addArgument(new MoleculeExporterArgument("smiles"));
        Dialog dialog = onEdt(() -> ServiceDescriptorTools.getDefaultServiceDialogProvider().getDialog(null, descriptor));
        assertFalse(onEdt(find(dialog, JButton.class, b -> "Calculate".equals(b.getText()))::isEnabled));
        onEdt(dialog::dispose);
    }
}
