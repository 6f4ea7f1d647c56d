/*
 * Stand-in for the Chemical Terms reaction context, which no registry serves.
 */
package beldetia.jep.context;

import beldetia.jep.ChemContext;
import beldetia.struc.Molecule;

/**
 * A reaction's reactants and products, reached with reactant(i) and product(i).
 */
public class ReactionContext implements ChemContext {

    private Molecule[] reactants = new Molecule[0];
    private Molecule[] products = new Molecule[0];

    public void setReactants(Molecule[] reactants) {
        this.reactants = reactants;
    }

    public void setProducts(Molecule[] products) {
        this.products = products;
    }

    public Molecule[] getReactants() {
        return reactants;
    }

    public Molecule[] getProducts() {
        return products;
    }

    /**
     * A reaction has no single molecule.
     */
    public Molecule getMolecule() {
        return null;
    }
}
