/*
 * Stand-in for the chemistry toolkit's reaction class, which no registry serves.
 * The chemistry is handed on to CDK.
 */
package beldetia.struc;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IReaction;
import org.openscience.cdk.silent.AtomContainer;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;

/**
 * A reaction; as a Molecule it holds the atoms of all its reactants and products.
 */
public class RxnMolecule extends Molecule {

    private final IReaction reaction;

    public RxnMolecule(IReaction reaction) {
        super(new AtomContainer());
        this.reaction = reaction;
        for (IAtomContainer c : reaction.getReactants().atomContainers()) {
            container.add(c);
        }
        for (IAtomContainer c : reaction.getProducts().atomContainers()) {
            container.add(c);
        }
    }

    @Override
    public boolean isReaction() {
        return true;
    }

    public Molecule[] getReactants() {
        return wrap(reaction.getReactants().atomContainers());
    }

    public Molecule[] getProducts() {
        return wrap(reaction.getProducts().atomContainers());
    }

    private static Molecule[] wrap(Iterable<IAtomContainer> containers) {
        java.util.List<Molecule> list = new java.util.ArrayList<>();
        for (IAtomContainer c : containers) {
            list.add(new Molecule(c));
        }
        return list.toArray(new Molecule[0]);
    }

    @Override
    public Molecule cloneMolecule() {
        try {
            return new RxnMolecule((IReaction) reaction.clone());
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toFormat(String format) {
        // Only SMILES is written as a reaction in this stub; sdf, rdf and mrv fall to
        // Molecule.toFormat, which writes the merged reactant and product atoms as one structure
        // rather than as a reaction.
        if (!"smiles".equals(format)) {
            return super.toFormat(format);
        }
        try {
            return new SmilesGenerator(SmiFlavor.Default).create(reaction);
        } catch (CDKException e) {
            throw new IllegalArgumentException("Can not write " + format, e);
        }
    }
}
