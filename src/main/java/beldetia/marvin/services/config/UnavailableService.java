package beldetia.marvin.services.config;

import beldetia.marvin.services.ServiceDescriptor;
import beldetia.marvin.services.ServiceHandler;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * This descriptor serves as the default description when the descriptor class specified
 * as <code>descriptor</code> attribute on a persisted <code>&lt;Service/&gt;</code> element
 * cannot be loaded or instantiated.
 */
final class UnavailableService extends ServiceDescriptor{

	private static final Icon unavailableIcon = new ImageIcon(UnavailableService.class.getResource("/beldetia/icons/marvin/services/unavailable.png"));
	
	/**
	 * Returns null because no handler can be built without the descriptor class; isAvailable()
	 * reports false for the same instance.
	 */
	@Override
	public ServiceHandler getServiceHandler() {
		return null;
	}

	@Override
	public Icon getIcon() {
		return unavailableIcon;
	}

	@Override
	public String getDescription() {
		return "<html><body>This service can not be used or edited, <br>service files are corrupt or missing.</body></html>";
	}
	
	/**
	 * Final and always false, so this placeholder can never be treated as usable.
	 */
	@Override
	public final boolean isAvailable() {
		return false;
	}

	@Override
	public String getSimpleName() {
		return "Unavailable Service";
	}
}
