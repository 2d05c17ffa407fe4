package org.weldero.toolbar;

/**
 * A toolbar component together with its type and the {@link GAV} it declares.
 */
public class ObjectGAV {

	private Object object = null;
	private String type = null;
	private GAV gav = null;
	private String version = null;

	/**
	 * Constructor
	 * 
	 * @param	object
	 * 			the toolbar component, such as a JButton
	 * 
	 * @param	type
	 * 			the type attribute of the component
	 * 
	 * @param	gav
	 * 			the coordinates of the linked bundle
	 * 
	 * @param	version
	 * 			the version attribute of the component
	 */

	public ObjectGAV(final Object object, final String type, final GAV gav,
			final String version) {
		super();
		this.object = object;
		this.type = type;
		this.gav = gav;
		this.version = version;
	}

	/**
	 * @return	the toolbar component
	 */

	public Object getObject() {
		return this.object;
	}

	/**
	 * @return	the type of the component
	 */

	public String getType() {
		return this.type;
	}

	/**
	 * @return	the coordinates of the linked bundle
	 */

	public GAV getGav() {
		return this.gav;
	}

	/**
	 * @return	the version of the component
	 */

	public String getVersion() {
		return this.version;
	}
}
