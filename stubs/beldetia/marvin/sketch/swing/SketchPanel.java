/*
 * Stand-in for the sketcher's editing panel (the host program, which is not rebuilt). A text field
 * where a SMILES sets the structure and one where atom numbers set the selection take the place of
 * drawing and clicking.
 */
package beldetia.marvin.sketch.swing;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.marvin.swing.moleculeview.MoleculeViewComponent;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.openscience.cdk.interfaces.IAtomContainer;

/**
 * Shows its molecule; fires "mol" when the structure changes and "selectionChanged" when the
 * selection changes.
 */
public class SketchPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final MoleculeViewComponent view = new MoleculeViewComponent();
    private final JTextField smilesField = new JTextField();
    private final JTextField selectionField = new JTextField();
    private final Editor editor = new Editor();
    private final ErrorDisplay errorDisplay = new ErrorDisplay();

    private MDocument document = new MDocument(new Molecule());
    private int[] selection = new int[0];

    public SketchPanel() {
        super(new BorderLayout());
        JPanel fields = new JPanel(new GridLayout(2, 2));
        fields.add(new JLabel("Structure (SMILES):"));
        fields.add(smilesField);
        fields.add(new JLabel("Selection (atom numbers):"));
        fields.add(selectionField);
        add(view, BorderLayout.CENTER);
        add(fields, BorderLayout.SOUTH);
        smilesField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    setMol(MolImporter.importMol(smilesField.getText()));
                } catch (MolFormatException ex) {
                    errorDisplay.error("Not a structure: " + smilesField.getText(), ex);
                }
            }
        });
        selectionField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String[] parts = selectionField.getText().trim().split("[\\s,]+");
                List<Integer> atoms = new ArrayList<>();
                for (String part : parts) {
                    if (part.matches("\\d+")) {
                        atoms.add(Integer.valueOf(part));
                    }
                }
                int[] numbers = new int[atoms.size()];
                for (int i = 0; i < numbers.length; i++) {
                    numbers[i] = atoms.get(i);
                }
                setSelection(numbers);
            }
        });
    }

    public Molecule getMol() {
        return document.getPrimaryMolecule();
    }

    /**
     * Sets the structure in a new document and clears the selection.
     */
    public void setMol(Molecule mol) {
        Molecule old = getMol();
        document = new MDocument(mol);
        selection = new int[0];
        view.setMolecule(mol);
        smilesField.setText(mol.toFormat("smiles"));
        selectionField.setText("");
        firePropertyChange("mol", old, mol);
    }

    /**
     * Selects atoms by their numbers, counted from 1.
     */
    public void setSelection(int[] atomNumbers) {
        int[] old = selection;
        selection = atomNumbers.clone();
        firePropertyChange("selectionChanged", old, selection);
    }

    public Editor getEditor() {
        return editor;
    }

    public ErrorDisplay getErrorDisplay() {
        return errorDisplay;
    }

    /**
     * The sketch's editor: its document and its selection.
     */
    public class Editor {

        public MDocument getDocument() {
            return document;
        }

        /**
         * A new molecule of the selected atoms and the bonds between them.
         */
        public Molecule getMolSelection() {
            Molecule copy = getMol().cloneMolecule();
            IAtomContainer mol = copy.getAtomContainer();
            for (int i = mol.getAtomCount(); i >= 1; i--) {
                if (!selected(i)) {
                    mol.removeAtom(mol.getAtom(i - 1));
                }
            }
            return copy;
        }

        private boolean selected(int number) {
            for (int n : selection) {
                if (n == number) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Prints errors to standard error; it never blocks.
     */
    public static class ErrorDisplay {

        public void error(String message, Throwable t) {
            System.err.println(message);
            if (t != null) {
                t.printStackTrace();
            }
        }
    }
}
