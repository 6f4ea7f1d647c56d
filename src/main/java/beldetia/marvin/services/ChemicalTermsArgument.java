/*
 * Evaluates a Chemical Terms expression against a molecule or reaction to give a dynamic service
 * argument its value. The expression and type come from the inherited state. evaluate builds a
 * chemical context for the input, compiles the expression for that context class and runs it.
 * isValid adds a compile check on top of the inherited type and blank-expression checks.
 */
package beldetia.marvin.services;

import beldetia.jep.CTFactory;
import beldetia.jep.ChemContext;
import beldetia.jep.Evaluator;
import beldetia.jep.context.MolContext;
import beldetia.jep.context.ReactionContext;
import beldetia.nfunk.jep.ParseException;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

/**
 * Dynamic argument type. The argument value is evaluated using Chemical Terms expression.
 * 
 */
public class ChemicalTermsArgument 
extends DynamicArgument {

    /**
     * Default constructor.
     */
    public ChemicalTermsArgument() {
        // Leaves both expression and type null, so isValid reports false until both are set.
        this(null);
    }
    
    /**
     * Constructor which specifies ChemicalTerms expression.
     * 
     * @param expression ChemicalTerms expression.
     * 
     * @see beldetia.jep.Evaluator#compile(String)
     */
    public ChemicalTermsArgument(String expression) {
    	this(expression, null);
    }
    
    /**
     * Constructor which specifies argument Class.
     * 
     * @param expression ChemicalTerms expression which will be used for argument evaluation.
     * @param clazz Class of argument.
     */
    public ChemicalTermsArgument(String expression, Class clazz) {
        super(expression);
        setType(clazz);
    }
    
    public Object evaluate(final Molecule mol) throws IllegalArgumentException {
        Object result = null;
        try {
            Evaluator evaluator = CTFactory.createEvaluator();
            ChemContext chemContext = null;

            // Reactions get a ReactionContext filled with reactants and products; any other
            // molecule gets a molecule context holding mol. A null mol throws NullPointerException
            // here.
            if (mol.isReaction()) {
                RxnMolecule rm = (RxnMolecule)mol;
                chemContext = new ReactionContext();
                ((ReactionContext)chemContext).setReactants(rm.getReactants());
                ((ReactionContext)chemContext).setProducts(rm.getProducts());
            } else {
                chemContext = CTFactory.createMolContext();
                ((MolContext)chemContext).setMolecule(mol);
            }
        
            // The expression is compiled again on every call, against the class of the context
            // built above.
            result = evaluator.compile(getExpression(), chemContext.getClass())
                .evaluate(chemContext);
            
        } catch (ParseException e) {
            // Parse errors surface as an unchecked IllegalArgumentException that keeps the
            // ParseException as its cause.
            throw (new IllegalArgumentException(e));
        }
        return result;
    }
    
    /**
     * Returns true if argument contains a valid evaluatable Chemical Terms expression.
     */
    public boolean isValid() {
        // A null type or a blank expression fails here, before any compiling.
        if (super.isValid() == false) {
            return false;
        }
        boolean valid = true;
        
        try {
            Evaluator evaluator = CTFactory.createEvaluator();
            // Only a ParseException marks the argument invalid, and the compiled result is
            // discarded.
            evaluator.compile(getExpression());
        } catch (ParseException e) {
            valid = false;
        }
        
        return valid;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Chemical Terms ");
        if (getExpression() != null) {
            sb.append("expression: ").append(getExpression());
        }
        // Example: expression "mass()" with type Double gives "Chemical Terms expression: mass()
        // as java.lang.Double".
        sb.append(" as ").append((getType() == null)? "null" : getType().getName());
        return sb.toString();
    }
    
    @Override
    public String getPlaceholderText() {
        return "<Chemical Terms>";
    }
    
    /**
     * A non-Molecule argument fails this cast with ClassCastException.
     */
    public Object evaluate(Object obj) {
        return evaluate((Molecule) obj);
    }
}
