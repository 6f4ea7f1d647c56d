package beldetia.marvin.services;

/**
 * Base class of all service arguments.
 * An argument of a service is in general an executable expression which
 * will be evaluated as part of the service execution.
 * It can be a constant value of specified type or an "executable expression" 
 * which will be evaluated during service execution.
 * The "executable expression" can be executed using some context which 
 * is part of the service handling. The default service handling uses a known 
 * execution model within MView and MBean objects. The argument implementation
 * may use objects from the framework to calculate expression result, but it is also
 * possible to create other implementations which have different contexts. 
 * 
 */
public class ServiceArgument {
    
    /**
     * The name is "Unnamed". The type is taken from the value, so a null value throws
     * NullPointerException.
     */
    public static ServiceArgument createArgument(final Object value) {
        return createArgument("Unnamed", value);
    }
    
    public static ServiceArgument createArgument(final String name, final Object value) {
        ServiceArgument arg = new ServiceArgument(value.getClass(), value, true);
        arg.setName(name);
        return arg;
    }
    
    /**
     * The given class is recorded as the type even if the value is not an instance of it.
     */
    public static ServiceArgument createArgumentAs(final Object value, final Class clazz) {
        return createArgumentAs("Unnamed", value, clazz);
    }
    
    public static ServiceArgument createArgumentAs(final String name, final Object value, final Class clazz) {
        ServiceArgument arg = new ServiceArgument(clazz, value, true);
        arg.setName(name);
        return arg;
    }
    
    protected Class type = null;
    protected Object value = null;
    
    /**
     * Fixed at construction; the factory methods always set it to true.
     */
    protected final boolean constant;
    
    protected String name = "Unnamed";
    protected String alias = null;
    
    /**
     * Constructor.
     * 
     * @param clazz Class type of argument.
     * @param value Argument value.
     */
    protected ServiceArgument(Class clazz, Object value) {
        // Without an explicit flag, an argument is constant exactly when its value is non-null.
        this(clazz, value, value != null);
    }
    
    protected ServiceArgument(Class clazz, Object value, boolean constant) {
        this.type = clazz;
        this.value = value;
        this.constant = constant;
    }
    
    /**
     * Returns the class of argument value.
     * 
     * @return Argument type.
     */
    public Class getType() {
        return type;
    }
    
    /**
     * Returns the argument value. The returned value can be 
     * the result of argument expression evaluation or the constant 
     * provided at the initialization of the argument.
     * 
     * @return Constant argument value.
     */
    public Object getValue() {
        return value;
    }
    
    public void setValue(final Object value) {
        this.value = value;
    }

    /**
     * Sets value type (or class) of the argument.
     */
    public void setType(Class clazz) {
        this.type = clazz;
    }
    
    /**
     * An argument is valid as soon as its type is set; the value is not checked.
     */
    public boolean isValid() {
        return (getType() != null);
    }
    
    /**
     * Returns the user-friendly name of the argument.
     * 
     * @return User-friendly name of the argument.
     */
    public String getName() {
        return name;
    }
    
    /**
     * Sets user-friendly name of the argument.
     * 
     * @param name Name of the argument ( should be user friendly)
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Returns alias.
     * 
     * @return Alias of the argument.
     */
    public String getAlias() {
        return alias;
    }
    
    /**
     * Sets alias of the argument.
     * 
     * @param alias Alias of the argument.
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Example: an Integer 5 prints as "5 as java.lang.Integer".
        sb.append(getValue()).append(" as ").append((getType() == null)? "null" : getType().getName());
        return sb.toString();
    }
    
    /**
     * Constructs a constant argument using the given string 
     * and the given type.
     * 
     * @param value
     * @param clazz
     * @return The constructed argument or null.
     */
    public static ServiceArgument createConstantFromString(final String value, final Class clazz) {
        // Returns null when value is null or when clazz is not String, Integer, Long, Float,
        // Double or Boolean.
        ServiceArgument arg = null;

        if (value != null) {
            if (String.class.equals(clazz)) {
                arg = createArgumentAs(value, String.class);
            } else if (Integer.class.equals(clazz)) {
                        
                // Unparseable text falls back to zero, so "abc" and "1.5" as Integer both give 0.
                Integer intVal = new Integer(0);
                        
                try {
                    intVal = Integer.valueOf(value);
                } catch (NumberFormatException e) {}
                        
                arg = createArgumentAs(intVal, Integer.class);
            } else if (Long.class.equals(clazz)) {
                        
                // The same fallback applies: "12L" gives 0 because Long.valueOf accepts no suffix.
                Long longVal = new Long(0);
                        
                try {
                    longVal = Long.valueOf(value);
                } catch (NumberFormatException e) {}
                        
                arg = createArgumentAs(longVal, Long.class);
            } else if (Float.class.equals(clazz)) {
                        
                // Float.valueOf accepts a trailing f or d, "NaN" and "Infinity"; other bad text
                // gives 0.
                Float floatVal = new Float(0);
                        
                try {
                    floatVal = Float.valueOf(value);
                } catch (NumberFormatException e) {}
                        
                arg = createArgumentAs(floatVal, Float.class);
            } else if (Double.class.equals(clazz)) {
                        
                Double doubleVal = new Double(0);
                        
                try {
                    doubleVal = Double.valueOf(value);
                } catch (NumberFormatException e) {}
                        
                arg = createArgumentAs(doubleVal, Double.class);
            } else if (Boolean.class.equals(clazz)) {
                // Only "true" in any letter case gives true; "yes", "1" and every other string
                // give false.
                arg = createArgumentAs(Boolean.valueOf(value), Boolean.class);
            }
        }
        return arg;
    }
}
