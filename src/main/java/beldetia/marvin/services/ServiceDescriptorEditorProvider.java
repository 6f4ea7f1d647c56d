package beldetia.marvin.services;

import java.util.Set;

/**
 * Interface which provides descriptor editor for 
 * several descriptor types.
 * 
 */
public interface ServiceDescriptorEditorProvider {
	/**
	 * Returns the editor for the given descriptor class.
	 */
	public ServiceDescriptorEditor getEditor(Class clazz);
	
	public Set getSupportedDescriptors();
}
