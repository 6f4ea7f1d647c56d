/*
 * Checks what the three sketch-based arguments evaluate to. The molecule argument gives a copy of
 * the sketch's molecule with the same SMILES, the selection argument gives a molecule of the
 * selected atoms only, and the document argument gives the sketch's own document.
 */
package beldetia.marvin.sketch.swing.modules.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import beldetia.formats.MolImporter;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.Molecule;

import org.junit.jupiter.api.Test;

class SketchArgumentsTest {

    @Test
    void evaluatesToCopiesOfTheSketchAndItsSelectionAndToItsDocument() throws Exception {
        SketchPanel sketch = new SketchPanel();
        sketch.setMol(MolImporter.importMol("CCOC(=O)C"));
        // The expected SMILES [C](=O)C (carbonyl carbon, its oxygen, last methyl) fits atom
        // numbers 4 to 6 of the six atoms counted from 1.
        sketch.setSelection(new int[] {4, 5, 6});

        Molecule mol = (Molecule) new SketchBasedMoleculeArgument().evaluate((Object) sketch);
        assertNotSame(sketch.getMol(), mol);
        assertEquals(sketch.getMol().toFormat("smiles"), mol.toFormat("smiles"));

        Molecule selection = (Molecule) new SketchBasedSelectionArgument().evaluate((Object) sketch);
        assertEquals("[C](=O)C", selection.toFormat("smiles"));
        // The sketch still holds all 6 atoms, so taking the selection did not cut atoms from the
        // sketch's molecule.
        assertEquals(6, sketch.getMol().getAtomContainer().getAtomCount());

        assertSame(sketch.getMol().getDocument(), new SketchBasedDocumentArgument().evaluate((Object) sketch));
        assertSame(sketch.getMol(), sketch.getEditor().getDocument().getPrimaryMolecule());
    }
}
