package beldetia.marvin.services.ui;

import java.awt.Component;
import java.util.List;

/**
 * Editor Component to fill out  arguments values/types
 * of service parameters.
 * Certain methods are defined to provide a way to
 * to check validity of input of user and to get service arguments.
 */
public interface ServiceArgumentEditor {

    /**
     * Returns the non-null {@link Component} used to fill out
     * the input data for service arguments.
     * @return the non-null component used to edit service arguments
     */
    public Component getEditor();

    /**
     * Sets the <code>ServiceArgument</code>s whose values can be edited.
     * @param args the current values of <code>ServiceArgument</code>s to display
     */
    public void setServiceArguments(List args);

    /**
     * Returns the result of user input of <code>ServiceArgument</code>s from the table, may
     * be empty List if no argument could be generated, and not null in any occasion.
     * @return the list of generated service arguments, or empty List
     */
    public List getServiceArguments();

    /**
     * Tells whether the input of user is correct.
     * @return true if generated arguments are valid
     */
    public boolean hasValidArguments();
}
