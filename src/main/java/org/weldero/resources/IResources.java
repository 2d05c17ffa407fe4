package org.weldero.resources;

import javax.swing.ImageIcon;

/**
 * Gives access to the images that toolbar buttons show.
 */
public interface IResources {

	/**
	 * Gets an image icon
	 * 
	 * @param	name
	 * 			the class-path name of the image, such as "/icons/open.png"
	 * 
	 * @return	the image icon, or null if there is no such resource
	 */

	public ImageIcon getImageIcon(final String name);
}
