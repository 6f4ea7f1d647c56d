package beldetia.marvin.services;

/**
 * Dynamic service argument.
 * Abstract base class of all argument types which have expression for calculating value.
 * The value of dynamic argument is calculated during service execution.
 * Value of dynamic argument can be calculated from Molecule, Bond, Atom, Reaction 
 * objects depending on the implementation and the context of service.
 * 
 */
public abstract class DynamicArgument 
extends ServiceArgument {

    /**
     * Expression of dynamic argument.
     */
    private String expression = null;
   
    /**
     * Constructor.
     */
    protected DynamicArgument() {
        // The expression is left null, so isValid returns false until setExpression is called.
        this(null);
    }
    
    /**
     * Constructor which specifies dynamic argument expression.
     */
    protected DynamicArgument(String expression) {
        // Type and value both start as null, so constant is false and the value comes from
        // evaluate during execution.
        super(null, null);
        this.expression = expression;
    }
    
    /**
     * Sets dynamic argument expression.
     */
    public void setExpression(String exp) {
        this.expression = exp;
    }
    
    /**
     * Returns expression of dynamic argument.
     */
    public String getExpression() {
        return expression;
    }
    
    /**
     * Should be overridden by actual dynamic argument implementations.
     * Context should decide which object types can be used as parameter
     * of this method.
     * Generic Object type is used here to have a universal method which serves
     * all implementations.
     */
    public abstract Object evaluate(Object obj);
    
    /**
     * Returns true if argument contains a valid evaluatable expression.
     */
    public boolean isValid() {
        // Valid only when a type is set and the expression has a non-whitespace character, so "
        // " is rejected.
        if (super.isValid() == false) {
            return false;
        }
        if (expression == null || expression.trim().length() == 0) {
            return false;
        }
        return true;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Dynamic Agrument ");
        if (getExpression() != null) {
            sb.append("expression: ").append(getExpression());
        }
        // Example: "Dynamic Agrument expression: x as java.lang.String"; with no type it ends in
        // "as null".
        sb.append(" as ").append((getType() == null)? "null" : getType().getName());
        return sb.toString();
    }
    
    public String getPlaceholderText() {
        return "<Calculated>";
    }
}
