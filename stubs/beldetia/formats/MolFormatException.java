/*
 * Stand-in for the chemistry toolkit's import exception, which no registry serves.
 */
package beldetia.formats;

/**
 * Thrown when text holds no structure.
 */
public class MolFormatException extends Exception {

    private static final long serialVersionUID = 1L;

    public MolFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
