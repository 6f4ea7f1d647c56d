/*
 * Interface for Swing editors of a ServiceDescriptor: getEditor supplies the component, and
 * listeners on the returned PropertyChangeSupport learn of editor changes under the keys below.
 */
package beldetia.marvin.services;

import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;

/**
 * Base interface for all external service descriptor editors.
 * 
 */
public interface ServiceDescriptorEditor {
	/**
	 * Interface fields are implicitly static final, so these are constant keys.
	 */
	public String PROPERTY_KEY_VALID = "EditorValid";
	public String PROPERTY_KEY_PREFERRED_NAME = "PreferredName";
	public String PROPERTY_KEY_PREFERRED_DESCRIPTION = "PreferredDescription";
	public String PROPERTY_KEY_USERSETTINGS = "UserSettings";
	
	public JComponent getEditor();
	
	public ServiceDescriptor getDescriptor();
	
	public void setDescriptor(ServiceDescriptor desc);
	
	public boolean isValid();
	
	public PropertyChangeSupport getPropertyChangeSupport();
}
