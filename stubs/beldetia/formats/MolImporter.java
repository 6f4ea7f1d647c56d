/*
 * Stand-in for the chemistry toolkit's molecule importer, which no registry serves.
 * Parsing is handed on to CDK.
 */
package beldetia.formats;

import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.io.StringReader;

import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.io.MDLV2000Reader;
import org.openscience.cdk.silent.AtomContainer;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmilesParser;

/**
 * Reads a molfile or SD record, a reaction SMILES or a SMILES.
 */
public class MolImporter {

    public static Molecule importMol(String text) throws MolFormatException {
        if (text == null || text.trim().isEmpty()) {
            throw new MolFormatException("No structure in blank text", null);
        }
        try {
            if (text.contains("M  END")) {
                try (MDLV2000Reader reader = new MDLV2000Reader(new StringReader(text))) {
                    return new Molecule(reader.read((IAtomContainer) new AtomContainer()));
                }
            }
            SmilesParser parser = new SmilesParser(SilentChemObjectBuilder.getInstance());
            if (text.contains(">")) {
                return new RxnMolecule(parser.parseReactionSmiles(text.trim()));
            }
            return new Molecule(parser.parseSmiles(text.trim()));
        } catch (Exception e) {
            throw new MolFormatException("No structure in: " + text, e);
        }
    }
}
