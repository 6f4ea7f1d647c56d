package beldetia.marvin.services;

import beldetia.marvin.common.UserSettings;
import beldetia.util.DotfileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helper class for reading service configuration and
 * creating service related readers, writers and providers.
 * 
 */
public class ServiceDescriptorTools {
    /**
     * A system property whose value, when present, overrides the path from user settings.
     */
    public static final String SERVICE_CONFIGURATION_PATH_PROPERTY_KEY = "beldetia.marvin.services.ServiceConfigurationPath";
    
    public static final String DEFAULT_SERVICE_DESCRIPTOR_READER_CLASSNAME = "beldetia.marvin.services.config.XMLBasedServiceDescriptorReader";
    public static final String DEFAULT_SERVICE_DESCRIPTOR_WRITER_CLASSNAME = "beldetia.marvin.services.config.XMLBasedServiceDescriptorWriter";
    
    public static final String DEFAULT_SERVICE_DIALOG_PROVIDER_CLASSNAME = "beldetia.marvin.sketch.swing.modules.services.SketchBasedServiceDialogProvider";
    
    public static final String DEFAULT_SERVICE_DESCRIPTOR_EDITOR_PROVIDER_CLASSNAME = "beldetia.marvin.services.ui.XMLBasedServiceDescriptorEditorProvider";
    
    public static final String DEFAULT_SERVICE_CONFIGURATION_PATH = "/beldetia/marvin/services/config/resources/default.xml";
    
    public static final String DEFAULT_USER_SERVICE_CONFIGURATION_FILENAME = "servicesconfig.xml";
    
    /**
     * The defaults are named by class name and loaded reflectively, so each getter returns null if
     * its class cannot be instantiated.
     */
    public static ServiceDescriptorReader getDefaultServiceDescriptorReader() {
        return getServiceDescriptorReader(DEFAULT_SERVICE_DESCRIPTOR_READER_CLASSNAME);
    }
    
    public static ServiceDescriptorWriter getDefaultServiceDescriptorWriter() {
        return getServiceDescriptorWriter(DEFAULT_SERVICE_DESCRIPTOR_WRITER_CLASSNAME);
    }
    
    public static ServiceDialogProvider getDefaultServiceDialogProvider() {
        return getServiceDialogProvider(DEFAULT_SERVICE_DIALOG_PROVIDER_CLASSNAME);
    }
    
    public static ServiceDescriptorEditorProvider getDefaultServiceDescriptorEditorProvider() {
        return getServiceDescriptorEditorProvider(DEFAULT_SERVICE_DESCRIPTOR_EDITOR_PROVIDER_CLASSNAME);
    }
    
    /**
     * Returns InputStream which describes service descriptors.
     * The InputStream will be used to build the content of the service monitor or menu.
     * Works like getServiceDescriptorConfigurationAsStream(UserSettings) with a new UserSettings object.
     * 
     * @return InputStream which describes service descriptors or null if stream cannot be created.
     * 
     * @see getServiceDescriptorConfigurationAsStream(UserSettings)
     */
    public static InputStream getServiceDescriptorConfigurationAsStream() {
        // A SecurityException is logged and treated as an unset property.
        String propertyPath = null;
        try {
            propertyPath = System.getProperty(SERVICE_CONFIGURATION_PATH_PROPERTY_KEY);
        } catch (SecurityException se) {
            Logger.getLogger(ServiceDescriptorTools.class.getName()).log(Level.WARNING, "ServiceDescriptorTools: Failed to access System.Properties", se);
        }
        // The property wins over the settings path, and either one is resolved by the String
        // overload.
        InputStream result = getServiceDescriptorConfigurationAsStream(propertyPath != null ? propertyPath : (new UserSettings()).getServicesConfigURL());
        if (result == null) {
            // fall back to the bundled default configuration
            result = ServiceDescriptorTools.class.getResourceAsStream(DEFAULT_SERVICE_CONFIGURATION_PATH);
        }
        // The caller owns the returned stream and must close it. It is null only if the bundled
        // resource is also missing.
        return result;
    }
    
    /**
     * Returns InputStream which describes service descriptors.
     * The InputStream will be used to build the content of the service monitor or menu.
     * If path is null or empty, DEFAULT_USER_SERVICE_CONFIGURATION_FILENAME in the user
     * dotfile directory is used.
     *   
     * Find out the file name and location using path string.
     * <ol>
     * <li>Try to open a URLConnection getting inputstream from path
     * <li>If path is an existing and readable regular file
     *     path is a file name or absolute pathname therefore use it.
     *     Create fileInputStream to read from path.
     * <li>Otherwise path is resolved in the user dotfile directory and
     *     the file is read if it exists and is readable.
     * </ol> 
     * 
     * @param path Path string which can be used to find out the InputStream.
     * 
     * @return InputStream which describes service descriptors or null if stream cannot be created.
     * 
     */
    public static InputStream getServiceDescriptorConfigurationAsStream(String path) {
        // Only null or exactly "" selects the default file; a whitespace-only string is kept as a
        // path.
        if (path == null ||"".equalsIgnoreCase(path)) {
            path = DotfileUtil.getDotFile(DEFAULT_USER_SERVICE_CONFIGURATION_FILENAME).getAbsolutePath();
        }
        InputStream result = null;
        try {
            // Text that is not a URL throws MalformedURLException and is then tried as a file
            // path. I/O failures on a real URL are logged.
            URL url = new URL(path);
            URLConnection urlcon = url.openConnection();
            result = urlcon.getInputStream(); 
        } catch (MalformedURLException e) {
        } catch (IOException e) {
            java.util.logging.Logger.getLogger(ServiceDescriptorTools.class.getName()).log(Level.WARNING, "Failed to open URL.", e);
        }
            
        File f = null;

        // This is reached when no URL stream was opened, for example for a bare file name or a
        // plain absolute path.
        if (result == null) {
            f = new File(path);
            // A readable regular file is used as is. A directory or an unreadable file falls
            // through to the dotfile directory.
            if ( f.canRead() && f.isFile() ) {
                try {
                    result = new FileInputStream(f);
                } catch (FileNotFoundException e) {
                }
            } else {
                // The path is looked up in the user dotfile directory; if nothing readable is
                // found there, null is returned.
                f = DotfileUtil.getDotFile(path);
                if ( f.canRead() && f.isFile() ) {
                    try {
                        result = new FileInputStream(f);
                    } catch (FileNotFoundException ex) {
                    }
                }
            }
        }
        
        return result;
    }
    
    /**
     * Returns InputStream which describes service descriptors.
     * The InputStream will be used to build the content of the service monitor or menu.
     * A specific property key can be used to fill 
     * the content of path string.
     * This property is: "beldetia.marvin.services.ServiceConfigurationPath"
     * 
     * Logic of evaluation process:
     * if (Property SERVICE_CONFIGURATION_PATH_PROPERTY_KEY exists) then 
     *   Use property value to get the URL of configuration file.
     * else
     *   Use user setting value to get the URL of configuration file.
     *   
     * The path is resolved by getServiceDescriptorConfigurationAsStream(String).
     * 
     * If that fails then an InputStream will be created reading the default 
     * configuration file which describes default set of services.
     * "/beldetia/marvin/services/config/resources/default.xml" path is related to default classloader of JRE.
     * 
     * @param uset Umbrella object which usually contains application data and settings.
     * 
     * @return InputStream which describes service descriptors or null if stream cannot be created.
     * 
     */
    public static InputStream getServiceDescriptorConfigurationAsStream(UserSettings uset) {
        String propertyPath = null;
        try {
            propertyPath = System.getProperty(SERVICE_CONFIGURATION_PATH_PROPERTY_KEY);
        } catch (SecurityException se) {
            Logger.getLogger(ServiceDescriptorTools.class.getName()).log(Level.WARNING, "ServiceDescriptorTools: Failed to access System.Properties", se);
        }
        // uset is read only when the system property is unset, and it must then be non-null.
        InputStream result = getServiceDescriptorConfigurationAsStream(propertyPath != null ? propertyPath : uset.getServicesConfigURL());
        if (result == null) {
            // fall back to the bundled default configuration
            result = ServiceDescriptorTools.class.getResourceAsStream(DEFAULT_SERVICE_CONFIGURATION_PATH);
        }
        return result;
    }
    
    public static ServiceDescriptorReader getServiceDescriptorReader(String classname) {
        ServiceDescriptorReader result = null;
        try {
            // Needs a public no-argument constructor. Any failure, including a missing class or a
            // wrong type, yields null.
            result = (ServiceDescriptorReader) Class.forName(classname).newInstance();
        } catch (Exception e) {
            // Do nothing
        }
        return result;
    }
    
    public static ServiceDescriptorWriter getServiceDescriptorWriter(String classname) {
        ServiceDescriptorWriter result = null;
        try {
            // Same contract as getServiceDescriptorReader: any failure yields null.
            result = (ServiceDescriptorWriter) Class.forName(classname).newInstance();
        } catch (Exception e) {
            // Do nothing
        }
        return result;
    }
    
    public static ServiceDialogProvider getServiceDialogProvider(String classname) {
        ServiceDialogProvider result = null;
        try {
            // Same contract as getServiceDescriptorReader: any failure yields null.
            result = (ServiceDialogProvider) Class.forName(classname).newInstance();
        } catch (Exception e) {
            // Do nothing, we cannot create
            // the provider
        }
        return result;
    }
    
    public static ServiceDescriptorEditorProvider getServiceDescriptorEditorProvider(String classname) {
        ServiceDescriptorEditorProvider result = null;
        try {
            // Same contract as getServiceDescriptorReader: any failure yields null.
            result = (ServiceDescriptorEditorProvider) Class.forName(classname).newInstance();
        } catch (Exception e) {
            // Do nothing, we cannot create
            // the provider
        }
        return result;
    }
}
