/*
 * Builds a non-floating Swing toolbar from an XML description, given either as a DOM Document or
 * as a string that createXML parses through an identity transform. Root-element attributes set
 * border painting and rollover, then each child of every toolbar element goes through
 * createToolItem, which adds a separator or a button and records buttons that carry groupId,
 * artifactId and version in items. getLinkedBundle maps a button name through those records to an
 * installed bundle found with the BundleContext. The kept document and properties let changeLocale
 * refresh tooltips and labels, so it must run after a toolbar exists.
 */
package org.weldero.toolbar;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamSource;

import org.weldero.resources.IResources;
import org.weldero.resources.ResourcesImpl;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ToolbarServiceImpl implements ToolbarService {

	/**
	 * Kept only from a non-null document; getButtonTextKey searches it again whenever the locale
	 * changes.
	 */
	private Document doc = null;
	private IResources resources = null;
	private BundleContext context = null;
	private JToolBar toolbar = null;
	private ActionListener listener = null;
	private Properties props = null;
	/**
	 * Both flags start as true and change only through root attributes that are present, keeping
	 * their values across createToolbar calls; they reach the toolbar when it is created and every
	 * button.
	 */
	private boolean borderpainted = true;
	private boolean rollover = true;

	private final String EMPTY = "";
	private final String POINT = ".";
	private final String DEFAULT_WIDTH = "5";
	private final String SEMICOLON = ";";
	
	private final String RESOURCE_name = "name";
	private final String RESOURCE_type = "type";
	private final String RESOURCE_image = "image";
	private final String RESOURCE_text = "text";
	private final String RESOURCE_textpos = "textposition";
	private final String RESOURCE_toolbar = "toolbar";
	private final String RESOURCE_button = "button";
	private final String RESOURCE_separator = "separator";
	private final String TAG_borderpainted = "borderpainted";
	private final String TAG_rollover = "rollover";
	private final String TAG_width = "width";
	private final String TAG_height = "height";
	private final String TAG_groupId = "groupId";
	private final String TAG_artifactId = "artifactId";
	private final String TAG_version = "version";
	private final String TAG_classifier = "classifier";
	
	private final String POSITION_top = "TOP";
	private final String POSITION_bottom = "BOTTOM";
	private final String POSITION_left = "LEFT";
	private final String POSITION_right = "RIGHT";
	private final String FONT_plain = ".plain";

	/**
	 * One entry per button carrying groupId, artifactId and version; entries accumulate across
	 * createToolbar calls and are never removed.
	 */
	private List<ObjectGAV> items = new ArrayList<ObjectGAV>();

	/**
	 * Default constructor
	 */

	public ToolbarServiceImpl() {
		super();
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the context of bundle creating the instance
	 */

	public ToolbarServiceImpl(final BundleContext context) {
		super();
		this.context = context;
	}

	/*
	 * (non-Javadoc)
	 * @see org.weldero.toolbar.ToolbarService#createToolbar(java.util.Properties, org.w3c.dom.Document, java.awt.event.ActionListener)  
	 */

	public void createToolbar(final Properties props, 
							  final Document doc, 
							  final ActionListener listener) {
		// Props and listener are replaced before the null check, so even a null document changes
		// what later calls use.
		this.props = props;
		this.listener = listener;
		
		if (doc == null) {
			return;
		}
		this.doc = doc;
		// Root attributes are read from the document element, so a comment, DOCTYPE or processing
		// instruction before it does not hide them.
		Node root = doc.getDocumentElement();
		NamedNodeMap nnm = root.getAttributes();
		if (nnm != null && nnm.getLength() > 0) {
			for (int a = 0; a < nnm.getLength(); a++) {
				if (nnm.item(a).getNodeName().equalsIgnoreCase(TAG_borderpainted)) {
					// For example borderpainted="TRUE" gives true, while "yes" or an empty value
					// gives false.
					this.borderpainted = Boolean.TRUE.toString()
							.equalsIgnoreCase(nnm.item(a).getNodeValue());
				} else if (nnm.item(a).getNodeName().equalsIgnoreCase(TAG_rollover)) {
					this.rollover = Boolean.TRUE.toString().equalsIgnoreCase(
							nnm.item(a).getNodeValue());
				}
			}
		}
		// getElementsByTagName matches the name case-sensitively, unlike the attribute checks, and
		// finds toolbar elements at any depth in document order, including the root itself.
		NodeList toolbars = doc.getElementsByTagName(RESOURCE_toolbar);
		if (toolbars != null) {
			for (int i = 0; i < toolbars.getLength(); i++) {
				Node node = toolbars.item(i);
				// Only the first toolbar element, across all calls, creates the component; each
				// later one first adds horizontal glue, pushing its group toward the far end of
				// the bar.
				if (this.toolbar == null) {
					this.toolbar = new JToolBar();
					this.toolbar.setBorderPainted(this.borderpainted);
					this.toolbar.setRollover(this.rollover);
					this.toolbar.setFloatable(false);
				} else {
					this.toolbar.add(Box.createHorizontalGlue());
				}
				if (node.hasChildNodes()) {
					NodeList children = node.getChildNodes();
					for (int j = 0; j < children.getLength(); j++) {
						Node child = children.item(j);
						createToolItem(child);
					}
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.weldero.toolbar.ToolbarService#createToolbar(java.util.Properties, java.lang.String)
	 */

	public void createToolbar(final Properties props, 
							  final String xml) {
		// Unlike the Document overload, the listener field is left as it was, so new buttons get
		// whatever listener an earlier call stored, possibly none.
		this.props = props;
		Document doc = null;
		doc = createXML(xml);
		// A parse failure yields null and leaves the toolbar, doc and flags unchanged, though
		// props has already been replaced.
		if (doc == null) {
			return;
		}
		this.doc = doc;
		Node root = doc.getDocumentElement();
		NamedNodeMap nnm = root.getAttributes();
		if (nnm != null && nnm.getLength() > 0) {
			for (int a = 0; a < nnm.getLength(); a++) {
				if (nnm.item(a).getNodeName().equalsIgnoreCase(TAG_borderpainted)) {
					this.borderpainted = Boolean.TRUE.toString()
							.equalsIgnoreCase(nnm.item(a).getNodeValue());
				} else if (nnm.item(a).getNodeName().equalsIgnoreCase(TAG_rollover)) {
					this.rollover = Boolean.TRUE.toString().equalsIgnoreCase(
							nnm.item(a).getNodeValue());
				}
			}
		}
		NodeList toolbars = doc.getElementsByTagName(RESOURCE_toolbar);
		if (toolbars != null) {
			for (int i = 0; i < toolbars.getLength(); i++) {
				Node node = toolbars.item(i);
				if (this.toolbar == null) {
					this.toolbar = new JToolBar();
					this.toolbar.setBorderPainted(this.borderpainted);
					this.toolbar.setRollover(this.rollover);
					this.toolbar.setFloatable(false);
				} else {
					this.toolbar.add(Box.createHorizontalGlue());
				}
				if (node.hasChildNodes()) {
					NodeList children = node.getChildNodes();
					for (int j = 0; j < children.getLength(); j++) {
						Node child = children.item(j);
						createToolItem(child);
					}
				}
			}
		}
	}

	/**
	 * Gets the text key for a toolbar button identified by name
	 * 
	 * @param btn_name
	 *            the name of toolbar button
	 * 
	 * @return	the text key of toolbar button
	 */

	private String getButtonTextKey(final String btn_name) {
		// Returns the text attribute of the first toolbar child whose name attribute equals
		// btn_name ignoring case and which has a text attribute, or null if there is none; a null
		// btn_name never matches.
		String text = null;
		NodeList toolbars = this.doc.getElementsByTagName(RESOURCE_toolbar);
		if (toolbars != null) {
			for (int i = 0; i < toolbars.getLength(); i++) {
				Node node = toolbars.item(i);
				if (node.hasChildNodes()) {
					NodeList children = node.getChildNodes();
					for (int j = 0; j < children.getLength(); j++) {
						Node child = children.item(j);
						NamedNodeMap nnm = child.getAttributes();
						if (nnm != null && nnm.getLength() > 0) {
							boolean item = false;
							for (int a = 0; a < nnm.getLength(); a++) {
								if (nnm.item(a).getNodeName()
										.equalsIgnoreCase(RESOURCE_name)
										&& nnm.item(a).getNodeValue()
												.equalsIgnoreCase(btn_name)) {
									item = true;
									break;
								}
							}
							if (item) {
								for (int a = 0; a < nnm.getLength(); a++) {
									if (nnm.item(a).getNodeName()
													.equalsIgnoreCase(
															RESOURCE_text)) {
										text = nnm.item(a).getNodeValue();
										break;
									}
								}
							}
						}
						if (text != null) {
							break;
						}
					}
				}
				if (text != null) {
					break;
				}
			}
		}
		return text;
	}

	/*
	 * (non-Javadoc)
	 * @see org.weldero.toolbar.ToolbarService#getJToolBar()
	 */

	public JToolBar getJToolBar() {
		return this.toolbar;
	}

	/**
	 * Creates a tool item
	 * 
	 * @param	child
	 * 			the child node parsed from the XML input
	 */

	private void createToolItem(final Node child) {
		// Attribute names are compared ignoring case; unknown ones are ignored, and a name given
		// twice in different case keeps the later value.
		NamedNodeMap nnm = child.getAttributes();
		String name = null;
		String type = null;
		String width = DEFAULT_WIDTH;
		String height = null;
		String image = null;
		String text = null;
		String textpos = null;
		String groupId = null;
		String artifactId = null;
		String version = null;
		String classifier = null;
		if (nnm != null && nnm.getLength() > 0) {
			for (int a = 0; a < nnm.getLength(); a++) {
				if (nnm.item(a).getNodeName().equalsIgnoreCase(RESOURCE_name)) {
					name = nnm.item(a).getNodeValue();
				} else if (nnm.item(a).getNodeName().equalsIgnoreCase(
						RESOURCE_type)) {
					type = nnm.item(a).getNodeValue();
				} else if (nnm.item(a).getNodeName().equalsIgnoreCase(
						RESOURCE_image)) {
					image = nnm.item(a).getNodeValue();
				} else if (nnm.item(a).getNodeName().equalsIgnoreCase(
						RESOURCE_text)) {
					text = nnm.item(a).getNodeValue();
				} else if (nnm.item(a).getNodeName().equalsIgnoreCase(
						RESOURCE_textpos)) {
					textpos = nnm.item(a).getNodeValue();
				} else if (nnm.item(a).getNodeName().equalsIgnoreCase(
						TAG_width)) {
					width = nnm.item(a).getNodeValue();
				} else if (nnm.item(a).getNodeName().equalsIgnoreCase(
						TAG_height)) {
					height = nnm.item(a).getNodeValue();
				} else if (nnm.item(a).getNodeName().equalsIgnoreCase(
						TAG_groupId)) {
					groupId = nnm.item(a).getNodeValue();
				} else if (nnm.item(a).getNodeName().equalsIgnoreCase(
						TAG_artifactId)) {
					artifactId = nnm.item(a).getNodeValue();
				} else if (nnm.item(a).getNodeName().equalsIgnoreCase(
						TAG_version)) {
					version = nnm.item(a).getNodeValue();
				} else if (nnm.item(a).getNodeName().equalsIgnoreCase(
						TAG_classifier)) {
					classifier = nnm.item(a).getNodeValue();
				}
			}
			// A separator is chosen by the name attribute before type is looked at, so an element
			// named "separator" never becomes a button. Width is clamped: "3" gives 5, "12" gives
			// 12, and "abc" throws a caught NumberFormatException giving 5; height is always 20.
			if (RESOURCE_separator.equalsIgnoreCase(name)) {
				int wd = 5;
				try {
					wd = Integer.valueOf(width);
					if (wd < 5) {
						wd = 5;
					}
				} catch (Exception e) {
					wd = 5;
				}
				this.toolbar.addSeparator(new Dimension(wd, 20));
			} else if (type != null && type.equalsIgnoreCase(RESOURCE_button)) {
				JButton button = new JButton();
				button.setName(name);
				button.setRolloverEnabled(this.rollover);
				button.setBorderPainted(this.borderpainted);
				if (image != null) {
					if (this.resources == null) {
						this.resources = new ResourcesImpl();
					}
					ImageIcon icon = this.resources.getImageIcon(image);
					button.setIcon(icon);
				}
				if (text != null) {
					// The font keeps the button's current size in Font.PLAIN style; the label set
					// below is the raw attribute, which changeLocale later treats as a property
					// key.
					Font font = new Font(button.getFont().getFontName()
							+ FONT_plain, Font.PLAIN, button.getFont()
							.getSize());
					button.setFont(font);
					button.setText(text);
					int textposition = SwingConstants.RIGHT;
					// Without textposition, or with a value other than the four names, Swing's
					// default text placement stays and no preferred size is set.
					if (textpos != null) {
						if (textpos.equalsIgnoreCase(POSITION_top)
								|| textpos.equalsIgnoreCase(POSITION_bottom)) {
							textposition = SwingConstants.TOP;
							if (textpos.equalsIgnoreCase(POSITION_bottom)) {
								textposition = SwingConstants.BOTTOM;
							}
							button.setVerticalTextPosition(textposition);
							button.setHorizontalTextPosition(SwingConstants.CENTER);
							// Width is never null because of its default, so the size is set
							// whenever height is present, e.g. height="40" alone gives 5 by 40; a
							// non-numeric value throws NumberFormatException out of createToolbar.
							if (width != null && height != null) {
								button.setPreferredSize(new Dimension(Integer
										.valueOf(width), Integer.valueOf(height)));
							}
						} else if (textpos.equalsIgnoreCase(POSITION_left)
								|| textpos.equalsIgnoreCase(POSITION_right)) {
							textposition = SwingConstants.RIGHT;
							if (textpos.equalsIgnoreCase(POSITION_left)) {
								textposition = SwingConstants.LEFT;
							}
							button.setHorizontalTextPosition(textposition);
							button.setVerticalTextPosition(SwingConstants.CENTER);
							if (width != null && height != null) {
								button.setPreferredSize(new Dimension(Integer
										.valueOf(width), Integer.valueOf(height)));
							}
						}
					}
				}
				// The tooltip is the props value for the button name, or an empty string when
				// there is none.
				button.setToolTipText(getKeyValue(button.getName()));
				button.addActionListener(this.listener);
				// With groupId "a.b", artifactId "c" and version "1.0" the command is "a.b.c;1.0";
				// a missing part appears as the text "null".
				button.setActionCommand(groupId + POINT + artifactId + SEMICOLON + version);
				toolbar.add(button);
				// Only buttons with all three coordinates are recorded, so getLinkedBundle cannot
				// find the others; the classifier may be null.
				if (groupId != null && artifactId != null && version != null) {
					GAV gav = new GAV(groupId, artifactId, version, classifier); 
					items.add(new ObjectGAV(button, type
							, gav, version));
				}
			}
		}
	}

	/**
	 * Creates XML document from a string.
	 * 
	 * @param content
	 * 			the xml content defining the toolbar
	 * 
	 * @return the document based on the parsed content
	 */

	private Document createXML(final String content) {
		// Parses by running an identity Transformer from the string into an empty DOMResult, which
		// then holds a new Document.
		Document doc = null;
		DOMResult result = new DOMResult();
		try {
			Source source = new StreamSource(new StringReader(content));
			TransformerFactory factory = TransformerFactory.newInstance();
			try {
				// block external DTDs and stylesheets where the factory supports it
				factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, EMPTY);
				factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, EMPTY);
			} catch (IllegalArgumentException e) {
				// attributes not supported by this factory
			}
			Transformer transformer = factory.newTransformer();
			transformer.transform(source, result);
			doc = (Document) result.getNode();
		} catch (Exception e) {
			// Any failure, including a null content rejected by StringReader or malformed XML, is
			// printed and yields null.
			e.printStackTrace();
		}
		if (doc != null) {
			// normalize merges adjacent text nodes and drops empty ones under the root, so fewer
			// text fragments reach createToolItem.
			doc.getDocumentElement().normalize();
		}
		return doc;
	}

	/**
	 * Gets the property value corresponding to a key.
	 * 
	 * @param key
	 *            the name of key to be searched
	 * 
	 * @return the value of the key, or an empty string if not found
	 */

	private String getKeyValue(final String key) {
		// Returns an empty string, never null, for a null or empty key, missing props or an absent
		// key; otherwise the stored value.
		String value = EMPTY;
		if (key != null && key.length() > 0 && props != null
				&& props.containsKey(key)) {
			value = props.getProperty(key);
		}
		return value;
	}

	/*
	 * (non-Javadoc)
	 * @see org.weldero.toolbar.ToolbarService#changeLocale(java.util.Properties)
	 */

	public void changeLocale(final Properties props) {
		// Dereferences toolbar without a check, so createToolbar must already have built it.
		this.props = props;
		for (int i = 0; i < toolbar.getComponentCount(); i++) {
			if (toolbar.getComponent(i) instanceof JButton) {
				JButton button = (JButton) toolbar.getComponent(i);
				String tooltip = getKeyValue(button.getName());
				if (tooltip != null && tooltip.length() > 0) {
					button.setToolTipText(tooltip);
				}
				// Only buttons currently showing text are relabelled: for text="save" and a
				// property save=Save the label becomes "Save"; with no such property it becomes
				// empty, and later locale changes then skip that button.
				if (button.getText().length() > 0) {
					String key = getButtonTextKey(button.getName());
					String text = getKeyValue(key);
					button.setText(text);
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.weldero.toolbar.ToolbarService#getLinkedBundle(java.lang.String)
	 */

	public Bundle getLinkedBundle(final String name) {
		// Takes the GAV of the first recorded button whose name equals name ignoring case; returns
		// null when no button matches, when context is null as after the no-argument constructor,
		// or when no bundle matches.
		Bundle bundle = null;
		GAV gav = null;
		if (items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				JButton button = null;
				if (items.get(i).getType().equalsIgnoreCase(RESOURCE_button)) {
					button = (JButton) items.get(i).getObject();
					if (button.getName() != null && button.getName().equalsIgnoreCase(name)) {
						gav = items.get(i).getGav();
						break;
					}
				}
			}
		}
		if (gav != null && context != null) {
			// Matches by suffix, so artifactId "toolbar" matches "org.weldero.toolbar". The loop
			// does not stop at a hit, so the last match in getBundles order wins.
			for (int i = 0; i < context.getBundles().length; i++) {
				Bundle bndl = context.getBundles()[i];
				if (bndl.getSymbolicName().endsWith(gav.getArtifactId())) {
					bundle = context.getBundles()[i];
				}
			}
		}	
		return bundle;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.weldero.toolbar.ToolbarService#getLinkedBundle(java.lang.String, java.lang.String)
	 */

	public Bundle getLinkedBundle(final String name
			, final String version) {
		// Like the one-argument form, but both the recorded version and the bundle's version text
		// must equal version ignoring case; OSGi renders a bundle version of 1.0 as "1.0.0", so a
		// button version of "1.0" finds no bundle.
		Bundle bundle = null;
		GAV gav = null;
		if (items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				JButton button = null;
				if (items.get(i).getType().equalsIgnoreCase(RESOURCE_button)) {
					button = (JButton) items.get(i).getObject();
					if (button.getName() != null && button.getName().equalsIgnoreCase(name)
							&& items.get(i).getVersion().equalsIgnoreCase(version)) {
						gav = items.get(i).getGav();
						break;
					}
				}
			}
		}
		if (gav != null && context != null) {
			for (int i = 0; i < context.getBundles().length; i++) {
				Bundle bndl = context.getBundles()[i];
				if (bndl.getSymbolicName().endsWith(gav.getArtifactId())
						&& bndl.getVersion().toString().equalsIgnoreCase(version)) {
					bundle = context.getBundles()[i];
				}
			}
		}
		return bundle;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.weldero.toolbar.ToolbarService#addActionListener(java.lang.String, java.awt.event.ActionListener)
	 */

	public void addActionListener(final String name, final ActionListener listener) {
		// Before any toolbar exists the call does nothing.
		if (toolbar == null) {
			return;
		}
		// Only the first button whose name matches ignoring case gets the listener; separators and
		// glue fail the instanceof check, and listeners already attached stay.
		for (int i = 0; i < toolbar.getComponentCount(); i++) {
			if (toolbar.getComponent(i) instanceof JButton) {
				JButton button = (JButton) toolbar.getComponent(i);
				if (button.getName() != null && button.getName().equalsIgnoreCase(name)) {
					button.addActionListener(listener);
					return;
				}
			}
		}
	}	
	/*
	 * (non-Javadoc)
	 * @see org.weldero.toolbar.ToolbarService#doDisconnect()
	 */

	public void doDisconnect() {

	}

	/*
	 * (non-Javadoc)
	 * @see org.weldero.toolbar.ToolbarService#doConnect()
	 */

	public void doConnect() {

	}

}
