package org.weldero.toolbar;

import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JToolBar;

import org.osgi.framework.Bundle;
import org.w3c.dom.Document;

/**
 * Builds a Swing toolbar from an XML description and ties its buttons to OSGi bundles through the
 * groupId, artifactId and version given on each button. Button names serve as the lookup keys for
 * listeners, tooltips and bundles.
 */
public interface ToolbarService {
	
	/**
	 * Creates the toolbar.
	 * 
	 * @param	props
	 * 			set of constants from "global" message bundle
	 * 
	 * @param	doc
	 * 			Document which defines toolbar components 
	 * 			such as buttons and separators
	 * 
	 * @param	listener
	 * 			event handler for components
	 */
	
	public void createToolbar(final Properties props, final Document doc, final ActionListener listener);
	
	/**
	 * Creates the toolbar.
	 * 
	 * @param	props
	 * 			set of constants from "global" message bundle
	 * 
	 * @param	xml  
	 * 			the content of xml file which defines toolbar components 
	 * 			such as buttons and separators
	 */
	
	public void createToolbar(final Properties props, final String xml);
	
	/**
	 * ToolbarServiceImpl leaves both this and doDisconnect empty, so neither has any effect there.
	 */
	public void doConnect();
	
	public void doDisconnect();
	
	/**
	 * @return	the toolbar panel as {@link JToolBar}
	 */
	
	public JToolBar getJToolBar();
	
	/**
	 * Changes the locale constants
	 * 
	 * @param	props
	 * 			the PROPERTIES object, constants of locale "global"
	 */
	
	public void changeLocale(final Properties props);
	
	/**
	 * Finds the bundle linked with a GAV identified toolbar component
	 * 
	 * @param name
	 * 			the name of button which defines a {@link GAV}
	 * 
	 * @return	found {@link Bundle} instance
	 */
	
	public Bundle getLinkedBundle(final String name);
	
	/**
	 * Finds the bundle linked with a GAV identified toolbar component
	 * 
	 * @param	name
	 * 			the name of button which defines a {@link GAV}
	 * 
	 * @param	version
	 * 			the version defined in a toolbar button
	 * 
	 * @return	the found {@link Bundle} instance
	 */
	
	public Bundle getLinkedBundle(final String name, final String version);
	
	/**
	 * Adds an action listener to a button identified by his name
	 * 
	 * @param	name
	 * 			the name of toolbar button
	 * 
	 * @param	listener
	 * 			the action listener
	 */
	
	public void addActionListener(final String name, final ActionListener listener);	
	
	
}
