/*
 * Stand-in for the chemistry toolkit's document class, which no registry serves.
 */
package beldetia.struc;

/**
 * A document holding one molecule.
 */
public class MDocument {

    private final Molecule primary;

    public MDocument(Molecule mol) {
        this.primary = mol;
        mol.document = this;
    }

    public Molecule getPrimaryMolecule() {
        return primary;
    }

    /**
     * This stand-in has no structure checker, so there are no marks to clear.
     */
    public void clearCheckerMarks() {
    }
}
