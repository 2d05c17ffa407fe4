/*
 * Starts an embedded Felix framework in a temporary storage folder before each test, runs the
 * activator's start on its bundle context and fetches the registered ToolbarService, then stops
 * the framework after the test. Each test builds a toolbar from the shared XML string or from a
 * parsed Document. It then checks the JToolBar's components, the button properties and action
 * commands, locale changes, listeners and linked bundles. Tooltips come from Properties keyed by
 * item name.
 */
package org.weldero.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.felix.framework.FrameworkFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.w3c.dom.Document;

/**
 * Runs the methods of the ToolbarService that the activator registers in an
 * embedded Felix framework.
 */
public class ToolbarServiceTest {

	/**
	 * The first toolbar holds a button, a separator 12 wide and a button whose image is
	 * /icons/none.png. The second toolbar holds separators with widths "3" and "abc". The
	 * error-path test expects both of those separators to come out 5 wide.
	 */
	private static final String XML = "<!-- main toolbar --><toolbars borderpainted=\"false\" rollover=\"false\">"
			+ "<toolbar>\n"
			+ "<item name=\"open\" type=\"button\" image=\"/icons/open.png\" text=\"open.text\""
			+ " textposition=\"bottom\" width=\"60\" height=\"40\""
			+ " groupId=\"org.apache.felix\" artifactId=\"framework\" version=\"7.0.5\"/>\n"
			+ "<item name=\"separator\" width=\"12\"/>\n"
			+ "<item name=\"plain\" type=\"button\" image=\"/icons/none.png\"/>\n"
			+ "</toolbar><toolbar>"
			+ "<item name=\"separator\" width=\"3\"/><item name=\"separator\" width=\"abc\"/>"
			+ "</toolbar></toolbars>";

	/**
	 * Gives each test a fresh, empty directory for the framework's storage.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Framework framework;
	private BundleContext context;
	/**
	 * JUnit 4 makes a new instance for each test method, so each test gets its own activator,
	 * click list and framework.
	 */
	private ToolbarActivator activator = new ToolbarActivator();
	private ToolbarService service;
	private List<String> clicks = new ArrayList<String>();
	/**
	 * Appends each event's action command to clicks, so tests can check both how many clicks there
	 * were and in what order.
	 */
	private ActionListener recorder = new ActionListener() {
		public void actionPerformed(final ActionEvent e) {
			clicks.add(e.getActionCommand());
		}
	};

	/**
	 * The framework must be started before its bundle context is used, and activator.start must
	 * register the service before getServiceReference can find it.
	 */
	@Before
	public void start() throws Exception {
		Map<String, String> config = new HashMap<String, String>();
		config.put(Constants.FRAMEWORK_STORAGE, folder.getRoot().getAbsolutePath());
		framework = new FrameworkFactory().newFramework(config);
		framework.start();
		context = framework.getBundleContext();
		activator.start(context);
		service = context.getService(context.getServiceReference(ToolbarService.class));
	}

	@After
	public void stop() throws Exception {
		framework.stop();
		// Waits at most 10000 milliseconds for the stop to finish.
		framework.waitForStop(10000);
	}

	/**
	 * Reads the arguments as key and value pairs, so props("open", "Open a file") gives one entry.
	 * An odd count throws at pairs[i + 1].
	 */
	private static Properties props(final String... pairs) {
		Properties props = new Properties();
		for (int i = 0; i < pairs.length; i += 2) {
			props.setProperty(pairs[i], pairs[i + 1]);
		}
		return props;
	}

	/**
	 * The index counts every component on the bar, including separators and fillers, so button(2)
	 * is the "plain" item.
	 */
	private JButton button(final int index) {
		return (JButton) service.getJToolBar().getComponent(index);
	}

	private static Dimension separator(final JToolBar bar, final int index) {
		return ((JToolBar.Separator) bar.getComponent(index)).getSeparatorSize();
	}

	@Test
	public void stopTakesTheServiceAway() throws Exception {
		activator.stop(context);
		assertNull(context.getServiceReference(ToolbarService.class));
	}

	@Test
	public void createToolbarFromXmlBuildsGroupsSeparatorsAndButtons() {
		service.createToolbar(props("open", "Open a file"), XML);
		JToolBar bar = service.getJToolBar();
		assertFalse("a comment before the root hides its flags", bar.isBorderPainted());
		assertFalse(bar.isRollover());
		// The six components are: open, the 12-wide separator, plain, a Box.Filler between the two
		// toolbars, and the two separators.
		assertEquals(6, bar.getComponentCount());
		assertEquals(new Dimension(12, 20), separator(bar, 1));
		assertEquals(Box.Filler.class, bar.getComponent(3).getClass());

		JButton open = button(0);
		assertEquals("Open a file", open.getToolTipText());
		assertEquals("open.text", open.getText());
		assertEquals(SwingConstants.BOTTOM, open.getVerticalTextPosition());
		assertEquals(new Dimension(60, 40), open.getPreferredSize());
		// The action command is the groupId and the artifactId joined by a dot, then ";" and the
		// version.
		assertEquals("org.apache.felix.framework;7.0.5", open.getActionCommand());
		assertFalse(open.isBorderPainted());

		// A second call is expected to add to the same bar, not replace it. The new button lands
		// at index 7.
		service.createToolbar(props(), "<toolbars><toolbar><item name=\"more\" type=\"button\"/></toolbar></toolbars>");
		assertSame(bar, service.getJToolBar());
		assertEquals("more", button(7).getName());
	}

	@Test
	public void createToolbarFromDocumentGivesEachButtonTheListener() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(XML.getBytes(StandardCharsets.UTF_8)));
		service.createToolbar(props(), doc, recorder);
		button(0).doClick(0);
		button(2).doClick(0);
		assertEquals("org.apache.felix.framework;7.0.5", clicks.get(0));
		// An item with no coordinates gives "null.null;null".
		assertEquals("null.null;null", clicks.get(1));
	}

	@Test
	public void buttonImagesComeFromTheClassPath() {
		service.createToolbar(props(), XML);
		assertEquals(1, button(0).getIcon().getIconWidth());
		// There is no class-path resource for /icons/none.png, so this button has no icon.
		assertNull(button(2).getIcon());
	}

	@Test
	public void changeLocaleRenewsTooltipsAndTexts() {
		service.createToolbar(props("open", "Open a file", "plain", "Plain"), XML);
		service.changeLocale(props("open", "Datei öffnen", "open.text", "Öffnen"));
		assertEquals("Datei öffnen", button(0).getToolTipText());
		assertEquals("Öffnen", button(0).getText());
		// The new Properties have no "plain" key, but the tooltip set earlier is expected to stay.
		assertEquals("Plain", button(2).getToolTipText());
		assertEquals("", button(2).getText());
	}

	@Test
	public void addActionListenerFindsTheButtonInAnyCase() {
		service.createToolbar(props(), XML);
		// The name is given in upper case but still matches the item named "open".
		service.addActionListener("OPEN", recorder);
		button(0).doClick(0);
		assertEquals(1, clicks.size());
	}

	@Test
	public void getLinkedBundleFindsTheBundleByArtifactIdAndVersion() {
		service.createToolbar(props(), XML);
		// The framework's own bundle is expected to match the artifactId "framework". A version
		// that differs, such as "7.0", is expected to give null.
		assertSame(context.getBundle(), service.getLinkedBundle("open"));
		assertSame(context.getBundle(), service.getLinkedBundle("open", "7.0.5"));
		assertNull(service.getLinkedBundle("open", "7.0"));
	}

	@Test
	public void errorPathsLeaveTheBarAndLinksAsTheyWere() {
		service.createToolbar(props(), XML);
		JToolBar bar = service.getJToolBar();
		// The XML is cut off; the test expects the bar built earlier to stay unchanged.
		service.createToolbar(props(), "<toolbars><toolbar>");
		assertEquals(6, bar.getComponentCount());
		assertEquals(new Dimension(5, 20), separator(bar, 4));
		assertEquals(new Dimension(5, 20), separator(bar, 5));

		service.addActionListener("nobody", recorder);
		button(0).doClick(0);
		button(2).doClick(0);
		assertTrue(clicks.isEmpty());
		assertNull(service.getLinkedBundle("plain"));

		// This instance is made directly, not through the activator, and is expected to give no
		// linked bundle.
		ToolbarServiceImpl unlinked = new ToolbarServiceImpl();
		unlinked.createToolbar(props(), XML);
		assertNull(unlinked.getLinkedBundle("open"));
	}
}
