/*
 * Stand-in for the Chemical Terms molecule context, which no registry serves.
 */
package beldetia.jep.context;

import beldetia.jep.ChemContext;
import beldetia.struc.Molecule;

public class MolContext implements ChemContext {

    private Molecule molecule;

    public void setMolecule(Molecule molecule) {
        this.molecule = molecule;
    }

    public Molecule getMolecule() {
        return molecule;
    }
}
