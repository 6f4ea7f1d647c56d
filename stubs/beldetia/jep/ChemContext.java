/*
 * Stand-in for the Chemical Terms evaluation context, which no registry serves.
 */
package beldetia.jep;

import beldetia.struc.Molecule;

/**
 * What a Chemical Terms expression is evaluated on.
 */
public interface ChemContext {

    /**
     * The molecule that functions without an argument work on, or null.
     */
    Molecule getMolecule();
}
