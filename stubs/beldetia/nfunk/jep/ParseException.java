/*
 * Stand-in for the Chemical Terms evaluator's parse exception, which no registry serves.
 */
package beldetia.nfunk.jep;

/**
 * Thrown when an expression can not be compiled or evaluated.
 */
public class ParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public ParseException(String message) {
        super(message);
    }
}
