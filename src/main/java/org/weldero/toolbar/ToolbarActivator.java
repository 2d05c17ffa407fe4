/*
 * Registers a ToolbarServiceImpl, built with this bundle's own context, as the OSGi ToolbarService
 * when the bundle starts, and keeps the registration so stop can withdraw it.
 */
package org.weldero.toolbar;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * The activator class controls the plug-in life cycle
 */
public class ToolbarActivator implements BundleActivator {

	private ServiceRegistration<ToolbarService> registration = null;

	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */

	public void start(final BundleContext context) throws Exception {
		this.registration = context.registerService(ToolbarService.class,
				new ToolbarServiceImpl(context), null);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	
	public void stop(final BundleContext context) throws Exception {
		// Relies on start having run and stored the registration.
		this.registration.unregister();
	}	
}
