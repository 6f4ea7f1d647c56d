/*
 * Stand-in for the host toolkit's settings-folder helper, which no registry serves.
 */
package beldetia.util;

import java.io.File;

public class DotfileUtil {

    /**
     * The file of that name in the user's settings folder, ".beldetia" under user.home; nothing
     * is created.
     */
    public static File getDotFile(String name) {
        return new File(new File(System.getProperty("user.home"), ".beldetia"), name);
    }
}
