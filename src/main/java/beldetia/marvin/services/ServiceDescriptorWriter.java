package beldetia.marvin.services;

import java.io.OutputStream;
import java.util.List;

/**
 * Interface for descriptor writers which write service descriptors.
 * 
 */
public interface ServiceDescriptorWriter {
	
	/**
	 * Writes the given descriptors to the stream.
	 */
	public void writeServiceDescriptors(List descriptors, OutputStream outputStream);
}
