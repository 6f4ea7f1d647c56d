package beldetia.marvin.services;

/**
 * Base interface for communicating with asynchronously 
 * started service.
 *  
 */
public interface AsyncCallback {

    /**
     * Both methods run on the worker thread started by ServiceHandler.callService.
     */
    public void onSuccess(Object result);
    
    public void onFailure(ServiceException err);
}
