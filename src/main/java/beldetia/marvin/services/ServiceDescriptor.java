package beldetia.marvin.services;

import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.event.SwingPropertyChangeSupport;

/**
 * Base class of all services.
 * Describes a method of handler, information about arguments,
 * and other metadata which can be used to generate user interface of service.
 *
 */
public abstract class ServiceDescriptor {
    
    /*
     * Commonly used metadata keys.
     */
    
    /**
     * Key of human readable name of service.
     */
    public static final String NAME = "name";
    
    /**
     * Key of short or computer readable notation of a service.
     */
    public static final String ALIAS = "alias";
    
    /**
     * Key of human readable description of service.
     */
    public static final String DESCRIPTION = "description";
    
    /**
     * Key of property which contains arguments of this service. 
     */
    public static final String ARGUMENTS = "arguments";
    
    /**
     * Key of property which contains name of service method. 
     */
    public static final String METHOD = "method";
    
    /**
     * Key of property which contains URL of service.
     */
    public static final String URL = "url";

    /**
     * Property change support instance which notifies listerners when metadata changes.
     */
    protected PropertyChangeSupport propertyChangeSupport = new SwingPropertyChangeSupport(this);
    
    /**
     * Map of metadata which describes service method or service handler
     * in a wider sense. Some fields are mandatory in all implementation
     * like name, aliases, etc.
     */
    private final Map properties = new HashMap();
    
    /**
     * Argument list. Ordered list of arguments which will be used
     * to evaluate during service execution.
     */
    private List argumentList = new ArrayList();
    
    /**
     * Icon of service descriptor. This icon represents method not the result of
     * executing method. 
     */
    private static final Icon defaultIcon =
        new ImageIcon(ServiceDescriptor.class.getResource("/beldetia/icons/marvin/services/service.png"));

    /**
     * Every descriptor starts with NAME set, so getName returns "Unnamed" until a name is set.
     */
    protected ServiceDescriptor() {
        properties.put(NAME, "Unnamed");
    }
    
    /**
     * Sets a property of the service. This is just a shortcut of 
     * calling Map.put method of internal property map.
     * 
     * @param key Key of property which is to be set. 
     * @param value New value of property which is identified by the specific key.
     */
    public void setProperty(String key, String value) {
        // The old value is read before the put so the event can carry both. PropertyChangeSupport
        // sends no event when old and new are equal and non-null.
        String oldVal = getProperty(key);
        properties.put(key, value);
        propertyChangeSupport.firePropertyChange(key, oldVal, value);
    }
    
    /**
     * Returns property which is identified by specified key.
     * Returns the value from internal map which is an instance 
     * of Map interface.
     * 
     * @param key Key of property which is to be read.
     */
    public String getProperty(String key) {
        // Only setProperty writes to this map and it takes Strings, so the cast holds.
        return (String)properties.get(key);
    }
    
    /**
     * Returns keys of properties of this descriptor.
     * 
     * @return Property keys of this descriptor at this 
     * moment. 
     */
    public String[] getPropertyKeys() {
        // A copy of the keys at call time, in HashMap order, which is not stable.
        return (String[]) properties.keySet().toArray(new String[properties.size()]);
    }
    
    /**
     * Returns name of service.
     * 
     * @return User friendly name of service. Uses a getProperty(NAME) call.
     * 
     * @see getProperty(String)
     */
    public String getName() {
        // No separate field is kept, so setProperty(NAME, ...) changes the name too.
        return getProperty(NAME);
    }
    
    /**
     * Sets name of service.
     * 
     * @param name User friendly name of service.
     * 
     * @see setProperty(String, String)
     */
    public void setName(String name) {
        setProperty(NAME, name);
    }
    
    /**
     * Returns alias (short and/or computer readable name) of service.
     * 
     * @return Alias or short name of service. Uses getProperty(ALIAS) call.
     * 
     * @see getProperty(String)
     */
    public String getAlias() {
        return getProperty(ALIAS);
    }
    
    /**
     * Sets alias (short and/or computer readable name) of service.
     * 
     * @param name Alias or short name of the service.
     * 
     * @see setProperty(String, String)
     */
    public void setAlias(String name) {
        setProperty(ALIAS, name);
    }
    
    /**
     * Returns URL of service.
     * 
     * @return URL of service.
     */
    public String getURL() {
        return getProperty(URL);
    }
    
    /**
     * Sets URL of service.
     * 
     * @param url URL of service.
     */
    public void setURL(String url) {
        setProperty(URL, url);
    }
    
    /**
     * Returns method name of service.
     * 
     * @return method name of service.
     */
    public String getMethodName() {
        return getProperty(METHOD);
    }
    
    /**
     * Sets method name of this service.
     * 
     * @param methodName Name of service method.
     */
    public void setMethodName(String methodName) {
        setProperty(METHOD, methodName);
    }
    
    /**
     * Returns PropertyChangeSupport which can be used to register listeners which are
     * interested in state changes.
     * Listeners  will be notified when a property of service changes.
     */
    public PropertyChangeSupport getPropertyChangeSupport() {
        // Property events use the key passed to setProperty as the property name.
        return propertyChangeSupport;
    }
    
    /**
     * Returns list of arguments which is used when calling service.
     * Argument list is unmodifiable.
     * 
     * @return List of arguments.
     */
    public List getArguments() {
        // A read-only view of the live list, so later adds and removals show through it.
        return Collections.unmodifiableList(argumentList);
    }
    
    /**
     * Returns how many arguments are used when calling this service.
     * 
     * @return Number of arguments.
     */
    public int getArgumentCount() {
        return argumentList.size();
    }
    
    /**
     * Returns a service argument of specified index.
     * 
     * @param index Index of argument.
     */
    public ServiceArgument getArgument(int index) {
        // An index outside 0..getArgumentCount()-1 throws IndexOutOfBoundsException.
        return (ServiceArgument)argumentList.get(index);
    }
    
    /**
     * Adds an argument which will be used when calling this service.
     * Notifies listeners about this operation.
     * 
     * @param arg Argument.
     */
    public void addArgument(ServiceArgument arg) {
        List oldArgumentList = new ArrayList(argumentList);
        argumentList.add(arg);
        propertyChangeSupport.firePropertyChange(ARGUMENTS, oldArgumentList, getArguments());
    }
    
    /**
     * Sets service argument identified by the specified index.
     * The current argument is overwritten.
     * Notifies listeners about this operation.
     * 
     * @param index Index of argument which will be overwritten.
     * @param arg Argument.
     */
    public void setArgument(int index, ServiceArgument arg) {
        List oldArgumentList = new ArrayList(argumentList);
        argumentList.set(index, arg);
        propertyChangeSupport.firePropertyChange(ARGUMENTS, oldArgumentList, getArguments());
    }
    
    /**
     * Remove service argument identified by the specified index.
     * Notifies listeners about this operation.
     * 
     * @param index Index of argument which will be removed.
     */
    public ServiceArgument removeArgument(int index) {
        List oldArgumentList = new ArrayList(argumentList);
        // An out-of-range index throws here, before any event, and the list stays unchanged.
        ServiceArgument removed = (ServiceArgument) argumentList.remove(index);
        propertyChangeSupport.firePropertyChange(ARGUMENTS, oldArgumentList, getArguments());
        return removed;
    }
    
    /**
     * Returns icon of this service or service method.
     * 
     * @return Icon of service or service method.
     */
    public Icon getIcon() {
        // One icon is loaded with the class and shared by every descriptor unless this method is
        // overridden.
        return defaultIcon;
    }
    
    /**
     * Sets description of service method.
     * 
     * @param descr Description of service.
     */
    public void setDescription(String descr) {
        setProperty(DESCRIPTION, descr);
    }
    
    /**
     * Returns description of service.
     * If not specified this method returns a simple html formatted tooltip 
     * frequently used.
     *
     * @return Description of service method.
     */
    public String getDescription() {
        // An explicitly set description is used as is, even when it is empty.
        if (properties.containsKey(DESCRIPTION)) {
            return getProperty(DESCRIPTION); 
        }
        
        StringBuilder sb = new StringBuilder();
        
        sb.append("<html>")
          .append("<body>")
          .append("<b>")
          .append(getSimpleName())
          .append("</b>")
          .append("<br>");
        
        // Name, alias and the "descriptor" key are left out. Sorting gives a fixed order despite
        // HashMap iteration.
        List keys = new ArrayList(Arrays.asList(getPropertyKeys()));
        keys.remove(ServiceDescriptor.ALIAS);
        keys.remove(ServiceDescriptor.NAME);
        
        keys.remove("descriptor");
        Collections.sort(keys);
        
        for (Iterator it = keys.iterator(); it.hasNext(); ) {
            String prop = (String) it.next();
            // Keys with null or blank values are skipped. Example: with only method "calc" besides
            // the name, the result is "<html><body><b>Service</b><br><b>method:</b>
            // calc<br></body></html>".
            if (getProperty(prop) != null && getProperty(prop).trim().length() > 0) {
                sb.append("<b>").append(prop.toLowerCase()).append(":</b> ");
                sb.append(getProperty(prop))
                .append("<br>");
            } 
        }
        
        sb
        .append("</body>")
        .append("</html>");
        
        return sb.toString();
    }
    
    /**
     * Returns the simple name (class name)of ServiceDescriptor.
     * @return Simple name of ServiceDescriptor class.
     */
    public String getSimpleName() {
        // This heads both the generated description and toString.
        return "Service";
    }
    
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getSimpleName()).append(" [");
        // Keys appear in HashMap order, each followed by ", ". Example with no arguments: Service
        // [name="Unnamed", arguments=[]].
        String keys[] = getPropertyKeys();
        
        for (int i = 0; i < keys.length; i++) {
            sb.append(keys[i]).append("=").append("\"").append(getProperty(keys[i])).append("\"").append(", ");
        }
        sb.append("arguments=[");
        for (int i = 0; i < getArgumentCount(); i++) {
            sb.append(getArgument(i));
            if (i + 1 < getArgumentCount()) {
                sb.append(", ");
            }
        }
        sb.append("]]");
        
        return sb.toString();
    }
    
    /**
     * This method checks if the descriptor is available to use with the current envionment.
     * @return True if the descriptor can be used, false otherwise. The default implementation returns always true. 
     */
    public boolean isAvailable() {
        return true;
    }
    
    /**
     * Returns the service handler suitable to handle this service.
     * The handler is an intermediate class between framework and other elements.
     * It can use the services which are provided by framework to evaluate argument 
     * expressions and call services.
     * <p>
     * The handler can have state information and save dynamically derived 
     * data and use that data in further requests. For example, a service 
     * descriptor is static data which belongs to live and virtually frozen 
     * data while handler can contain dynamic data which identifies current 
     * state of application.
     * 
     * @return Service handler.
     */
    public abstract ServiceHandler getServiceHandler();
}
