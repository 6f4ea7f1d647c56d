package beldetia.marvin.services.local;

import beldetia.marvin.services.ServiceDescriptor;
import beldetia.marvin.services.ServiceHandler;

/**
 * Descriptor of a local service: a public Java method, called in process.
 * The method property holds <code>package.Class.method</code>; the URL property
 * holds the location (a URL or a plain path) of the jar or class folder with the
 * class, and a blank location means the module's own class path.
 */
public class LocalServiceDescriptor extends ServiceDescriptor {

    private final LocalServiceHandler handler = new LocalServiceHandler();

    @Override
    public String getSimpleName() {
        return "Local Service";
    }

    @Override
    public ServiceHandler getServiceHandler() {
        return handler;
    }
}
