package beldetia.marvin.services;

import java.io.InputStream;
import java.util.List;

/**
 * Interface for descriptor readers which read service descriptors.
 * 
 */
public interface ServiceDescriptorReader {
	
	/**
	 * Reads the descriptors from the stream and returns them as a list.
	 */
	public List readServiceDescriptors(InputStream inputStream);

}
