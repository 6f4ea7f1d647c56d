package beldetia.marvin.services;

import java.awt.Component;
import java.awt.Dialog;

/**
 * Interface for providers which create the dialog that runs a service
 * in a plugin environment.
 * 
 */
public interface ServiceDialogProvider {

	/**
	 * Returns a dialog which calls the service described by the descriptor,
	 * taking its input from the plugin component.
	 */
	public Dialog getDialog(Component plugin, ServiceDescriptor descriptor);
}
