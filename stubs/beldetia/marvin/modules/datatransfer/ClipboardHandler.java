/*
 * Stand-in for the host program's clipboard handler, which no registry serves.
 */
package beldetia.marvin.modules.datatransfer;

import beldetia.struc.Molecule;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

public class ClipboardHandler {

    /**
     * Puts the structure's SMILES on the system clipboard; the second argument is not used here.
     */
    public static void putMoleculeToClipboard(Molecule mol, Object options) {
        StringSelection selection = new StringSelection(mol.toFormat("smiles"));
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
    }
}
