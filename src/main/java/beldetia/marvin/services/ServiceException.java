/*
 * Checked exception for service failures, carrying a message, a cause or both; asynchronous
 * service calls pass it to AsyncCallback.onFailure.
 */
package beldetia.marvin.services;

/**
 * Exception class which have wrapping support.
 * 
 */
public class ServiceException extends Exception {

    private static final long serialVersionUID = 328496720368460819L;

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(Throwable cause) {
        super(cause);
    }

}
