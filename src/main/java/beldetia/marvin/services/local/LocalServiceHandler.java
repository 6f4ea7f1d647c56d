package beldetia.marvin.services.local;

import beldetia.marvin.services.ServiceDescriptor;
import beldetia.marvin.services.ServiceException;
import beldetia.marvin.services.ServiceHandler;

import java.io.File;
import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Handler of local services: finds the public method named by the descriptor
 * and invokes it with the evaluated arguments.
 */
public class LocalServiceHandler extends ServiceHandler {

    /**
     * Loads the class, finds a public method of that name whose parameters accept the arguments
     * (a boxed value fits a primitive parameter) and invokes it, a static one on null, else on a
     * new instance made by the no-argument constructor.
     */
    @Override
    public Object callService(ServiceDescriptor descriptor, Object... arguments) throws ServiceException {
        final String methodName = descriptor.getMethodName();
        final int dot = methodName == null ? -1 : methodName.lastIndexOf('.');
        if (dot < 1) {
            throw new ServiceException("Not a method of the form package.Class.method: " + methodName);
        }
        Class clazz;
        try {
            clazz = Class.forName(methodName.substring(0, dot), true, getClassLoader(descriptor.getURL()));
        } catch (ClassNotFoundException | MalformedURLException e) {
            throw new ServiceException("Can not load the class of " + methodName, e);
        }
        for (Method method : clazz.getMethods()) {
            if (method.getName().equals(methodName.substring(dot + 1)) && accepts(method.getParameterTypes(), arguments)) {
                try {
                    Object target = Modifier.isStatic(method.getModifiers()) ? null : clazz.newInstance();
                    return method.invoke(target, arguments);
                } catch (InvocationTargetException e) {
                    throw new ServiceException("Service method " + methodName + " failed.", e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new ServiceException("Can not call " + methodName, e);
                }
            }
        }
        throw new ServiceException("No public method " + methodName + " takes " + arguments.length + " such arguments.");
    }

    /**
     * A blank location means this class's loader, else a loader over the URL or path.
     */
    private static ClassLoader getClassLoader(String location) throws MalformedURLException {
        if (location == null || location.trim().isEmpty()) {
            return LocalServiceHandler.class.getClassLoader();
        }
        URL url;
        try {
            url = new URL(location);
        } catch (MalformedURLException e) {
            url = new File(location).toURI().toURL();
        }
        return new URLClassLoader(new URL[] {url}, LocalServiceHandler.class.getClassLoader());
    }

    private static boolean accepts(Class[] types, Object[] arguments) {
        if (types.length != arguments.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (arguments[i] == null ? types[i].isPrimitive()
                    : !MethodType.methodType(types[i]).wrap().returnType().isInstance(arguments[i])) {
                return false;
            }
        }
        return true;
    }
}
