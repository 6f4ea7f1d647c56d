package beldetia.marvin.services;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base class which represents a general service handler for the framework.
 * 
 */
public abstract class ServiceHandler {
	
	public abstract Object callService(ServiceDescriptor descriptor, Object ... arguments) throws ServiceException;
	
	/**
	 * Calls the service on a separate thread and reports the result
	 * or the failure to the callback.
	 * 
	 * @param descriptor
	 * @param callback
	 * @param arguments
	 */
	public void callService(final ServiceDescriptor descriptor, final AsyncCallback callback, Object... arguments) {
	    // Each call gets a new single-thread executor. shutdown lets the queued task finish, and
	    // the thread then ends.
	    ExecutorService es = Executors.newSingleThreadExecutor();
	    es.execute(new Runnable() {
	        public void run() {
	            try {
    	            Object result = callService(descriptor, arguments);
    	            // Callbacks run on the worker thread, and only ServiceException reaches
    	            // onFailure.
    	            callback.onSuccess(result);
    	        } catch (ServiceException e) {
    	            callback.onFailure(e);
    	        }
	        }
	    });
	    es.shutdown();
	}
}
