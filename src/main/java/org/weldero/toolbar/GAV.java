package org.weldero.toolbar;

/**
 * The Maven coordinates groupId, artifactId, version and classifier that a toolbar button
 * declares to name the bundle it is linked with.
 */
public class GAV {

	private String groupId = null;
	private String artifactId = null;
	private String version = null;
	private String classifier = null;

	/**
	 * Constructor
	 * 
	 * @param	groupId
	 * 			the group id of the linked bundle
	 * 
	 * @param	artifactId
	 * 			the artifact id, matched against the end of a bundle's symbolic name
	 * 
	 * @param	version
	 * 			the version of the linked bundle
	 * 
	 * @param	classifier
	 * 			the classifier, or null
	 */

	public GAV(final String groupId, final String artifactId,
			final String version, final String classifier) {
		super();
		this.groupId = groupId;
		this.artifactId = artifactId;
		this.version = version;
		this.classifier = classifier;
	}

	/**
	 * @return	the artifact id
	 */

	public String getArtifactId() {
		return this.artifactId;
	}
}
