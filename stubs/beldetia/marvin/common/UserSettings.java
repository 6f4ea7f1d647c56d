/*
 * Stand-in for the host program's user settings, which no registry serves.
 */
package beldetia.marvin.common;

import beldetia.util.DotfileUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The user's settings: the properties file "settings.properties" in the settings folder.
 */
public class UserSettings {

    /**
     * Key of the services configuration entry.
     */
    public static final String SERVICES_CONFIG_URL = "services.config.url";

    private final Properties properties = new Properties();

    public UserSettings() {
        try (InputStream in = new FileInputStream(DotfileUtil.getDotFile("settings.properties"))) {
            properties.load(in);
        } catch (IOException e) {
            // no settings yet
        }
    }

    /**
     * The services configuration entry, or null when there is none.
     */
    public String getServicesConfigURL() {
        return properties.getProperty(SERVICES_CONFIG_URL);
    }
}
