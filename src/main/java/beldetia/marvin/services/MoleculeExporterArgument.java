package beldetia.marvin.services;

import beldetia.struc.Molecule;

/**
 * Dynamic argument implementation.
 * 
 */
public class MoleculeExporterArgument 
extends DynamicArgument {

    /**
     * Default constructor. Expression will be set to "smiles"
     */
    public MoleculeExporterArgument() {
        this("smiles");
    }
    
    /**
     * Constructor which specifies argument expression.
     * The format expression will be used in molecule exporter 
     * when the argument is evaluated. 
     * 
     * @param exp Export expression.
     */
    public MoleculeExporterArgument(String exp) {
        super(exp);
        // toFormat always yields a String, so the type is fixed.
        setType(String.class);
    }
    
    public String evaluate(final Molecule mol) {
        String result = null;
        try {
            // Any failure, including a null mol, is rethrown as IllegalArgumentException naming
            // the format.
            result = mol.toFormat(getExpression());            
        } catch (Exception re) {
            throw new IllegalArgumentException("Can not export molecule as \""+ getExpression() +"\"", re);
        }
        return result;
    }
    
    public Object evaluate(Object obj) {
        return evaluate((Molecule) obj);
    }
}
