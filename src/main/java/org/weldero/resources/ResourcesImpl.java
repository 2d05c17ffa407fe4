package org.weldero.resources;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Loads images as class-path resources through this class.
 */
public class ResourcesImpl implements IResources {

	/*
	 * (non-Javadoc)
	 * @see org.weldero.resources.IResources#getImageIcon(java.lang.String)
	 */

	public ImageIcon getImageIcon(final String name) {
		// Class.getResource looks a name starting with "/" up from the class path's root.
		URL url = ResourcesImpl.class.getResource(name);
		if (url == null) {
			return null;
		}
		return new ImageIcon(url);
	}
}
