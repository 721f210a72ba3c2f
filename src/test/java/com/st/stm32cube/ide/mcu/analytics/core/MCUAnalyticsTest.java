/*
 * Tests the analytics plug-in end to end, inside the Equinox runtime and workspace that
 * ExampleHost sets up from project folders written into the sandbox. The stub AnalyticsAPI writes
 * each record as a line in a repository file and moves the lines to a sent file on a flush, so
 * every test checks results by reading those two files. Tests 1 to 5 run first and in order; the
 * unnumbered tests get JUnit's default order, which puts them after these. Test 1 needs the
 * analytics service to be still uninitialised. All tests share the static display, the projects,
 * the stored consent and the two files, and emptyServer deletes the files before each test.
 */
package com.st.stm32cube.ide.mcu.analytics.core;

import static org.junit.jupiter.api.Assertions.*;

import com.st.library.analyticscore.AnalyticsAPI;
import com.st.stm32cube.ide.mcu.analytics.MCUAnalyticsConstants;
import com.st.stm32cube.ide.mcu.analytics.MCUAnalyticsPlugin;
import com.st.stm32cube.ide.mcu.analytics.UiMessages;

import example.ExampleHost;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.osgi.framework.Bundle;

/**
 * The plug-in's behaviour, run in the runtime that the example host starts: Equinox, the workspace with
 * a root project holding an application project (target MCU in its .ioc file) and another project.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MCUAnalyticsTest {

	/**
	 * The run must set the sandbox system property: without it the File constructor gets null and
	 * throws NullPointerException.
	 */
	private static final File SANDBOX = new File(System.getProperty("sandbox"));
	private static Display display;
	/**
	 * root carries the root-project nature and holds app, which carries the Cube nature and an
	 * .ioc file naming the target; other is a separate project with an unrelated nature.
	 */
	private static IProject root, app, other;

	@BeforeAll
	static void startRuntime() throws Exception {
		File projects = new File(SANDBOX, "projects");
		write(new File(projects, "root/.project"), dotProject("root", "com.st.stm32cube.ide.mcu.MCURootProjectNature"));
		write(new File(projects, "root/app/.project"), dotProject("app", "com.st.stm32cube.ide.mcu.MCUCubeProjectNature"));
		// The TargetHelper stub reads <project name>.ioc, so this file must be named after the
		// project app for TestMCU to be found.
		write(new File(projects, "root/app/app.ioc"), "Mcu.Name=TestMCU\n");
		write(new File(projects, "other/.project"), dotProject("other", "test.OtherNature"));
		// The Display is created on this thread, so this thread is the UI thread that onShell and
		// await pump.
		display = new Display();
		ExampleHost.startFramework(SANDBOX);
		// The walk also finds root/app, which has its own .project, so this one call imports both;
		// the folder itself comes first and is the project returned.
		root = ExampleHost.importProjects(new File(projects, "root"));
		app = root.getWorkspace().getRoot().getProject("app");
		other = ExampleHost.importProjects(new File(projects, "other"));
	}

	@BeforeEach
	void emptyServer() {
		// Deleting a file that does not exist just returns false, so this works on the first run
		// too.
		AnalyticsAPI.sentFile().delete();
		AnalyticsAPI.repositoryFile().delete();
	}

	@Test
	@Order(1)
	void itemsWaitInThePendingListUntilTheServiceIsInitialised() {
		// Holds only because startRuntime never calls runStartup or getInstance and this test runs
		// first.
		assertFalse(MCUAnalytics.isInitialized());
		MCUAnalytics.setEndUserAgreement(true);
		MCUAnalytics.registerEvent(null, "early");
		MCUAnalytics.sendAnalyticsData(true, true);
		// An item registered before initialisation stays pending, so nothing is written and sent()
		// reads the missing file as an empty string.
		assertEquals("", sent());

		MCUAnalytics.getInstance();
		await(MCUAnalytics::isInitialized);
		MCUAnalytics.sendAnalyticsData(true, true);
		// Once initialisation is done, the same call sends the item that was held since before it.
		assertTrue(sent().contains("events=[early]"), sent());
		assertNotNull(MCUAnalyticsUtils.getUserId());
	}

	@Test
	@Order(2)
	void pluginStartsAndStops() throws Exception {
		Bundle bundle = MCUAnalyticsPlugin.getDefault().getBundle();
		assertEquals(MCUAnalyticsPlugin.PLUGIN_ID, MCUAnalyticsPlugin.getUniqueIdentifier());
		bundle.stop();
		assertNull(MCUAnalyticsPlugin.getDefault());
		// The identifier is still returned while no plug-in instance exists.
		assertEquals(MCUAnalyticsPlugin.PLUGIN_ID, MCUAnalyticsPlugin.getUniqueIdentifier());
		bundle.start();
		assertSame(bundle, MCUAnalyticsPlugin.getDefault().getBundle());
	}

	@Test
	@Order(3)
	void firstStartOfAVersionAsksOnceAndRecordsConsent() throws Exception {
		// Clearing the plug-in's configuration node makes this start look like the first start of
		// the version, so the agreement dialog appears.
		ConfigurationScope.INSTANCE.getNode(MCUAnalyticsPlugin.PLUGIN_ID).clear();
		MCUAnalytics.setEndUserAgreement(false);
		List<String> seen = new ArrayList<>();
		assertTrue(onShell(() -> ExampleHost.runStartup(display), shell -> {
			seen.add(shell.getText());
			for (Control control : descendants(shell)) {
				if (control instanceof StyledText) seen.add(((StyledText) control).getText());
				if (control instanceof Link) seen.add(((Link) control).getText());
			}
			shell.close();
		}));
		assertEquals(UiMessages.PreferencePage_Analytics_UserAgreement_Dialog_Title, seen.get(0));
		assertTrue(seen.get(1).startsWith(UiMessages.PreferencePage_Analytics_UserAgreementTerm_Text1), seen.get(1));
		// Four entries: the shell title plus three StyledText or Link controls in the dialog.
		assertEquals(4, seen.size());
		// Closing the dialog without pressing any button still leaves consent recorded as given.
		assertTrue(MCUAnalytics.isEndUserAgreementProvided());

		// The version is now recorded, so a second startup opens no shell and onShell returns
		// false.
		assertFalse(onShell(() -> ExampleHost.runStartup(display), Shell::close));
		await(() -> records().contains("ReleaseNumber=[1.17.0]"));
	}

	@Test
	@Order(4)
	void nonIntrusiveRuntimeShowsNoDialogAndRecordsNoConsent() throws Exception {
		ConfigurationScope.INSTANCE.getNode(MCUAnalyticsPlugin.PLUGIN_ID).clear();
		// The MCUUtilsPlugin stub reads this property; the finally block clears it so that later
		// tests run in normal mode.
		System.setProperty("stubs.nonIntrusiveRuntime", "true");
		try {
			assertFalse(onShell(() -> ExampleHost.runStartup(display), Shell::close));
			await(() -> !MCUAnalytics.isEndUserAgreementProvided());
		} finally {
			System.clearProperty("stubs.nonIntrusiveRuntime");
		}
	}

	@Test
	@Order(5)
	void preferencePageShowsRestoresAndStoresConsent() {
		MCUAnalytics.setEndUserAgreement(false);
		// box[0] holds the checkbox state when the page opens and box[1] its state after Restore
		// Defaults; expected false then true.
		boolean[] box = new boolean[2];
		onShell(ExampleHost::openPreferencePage, shell -> {
			Button check = button(shell, null);
			box[0] = check.getSelection();
			// JFaceResources' "defaults" string is the label of the Restore Defaults button.
			press(button(shell, JFaceResources.getString("defaults")));
			box[1] = check.getSelection();
			// The dialog's default button applies the page and closes it, which stores consent.
			press(shell.getDefaultButton());
		});
		assertArrayEquals(new boolean[] { false, true }, box);
		assertTrue(MCUAnalytics.isEndUserAgreementProvided());
		await(() -> records().contains("ReleaseNumber=[1.17.0]"));

		onShell(ExampleHost::openPreferencePage, shell -> {
			button(shell, null).setSelection(false);
			press(shell.getDefaultButton());
		});
		assertFalse(MCUAnalytics.isEndUserAgreementProvided());
	}

	@Test
	void nothingIsKeptOrSentWithoutConsent() {
		MCUAnalytics.setEndUserAgreement(false);
		MCUAnalytics.registerEvent(app, "refused");
		MCUAnalytics.registerData(app, "refusedKey", "value");
		MCUAnalytics.sendAnalyticsData(app, Map.of("refusedMapKey", "value"));
		MCUAnalytics.sendAnalyticsData(true, true);
		MCUAnalytics.setEndUserAgreement(true);
		MCUAnalytics.sendAnalyticsData(true, true);
		assertFalse(records().contains("refused"), records());
	}

	@Test
	void eachPassSendsEveryEventAndOneValuePerKeyTheRestInAFlushedPass() {
		MCUAnalytics.setEndUserAgreement(true);
		MCUAnalytics.registerEvent(null, "dropped");
		// Clearing drops "dropped" before any pass.
		MCUAnalytics.clearRegisterPendingItems();
		MCUAnalytics.registerEvent(null, "e1");
		MCUAnalytics.registerEvent(null, "e2");
		MCUAnalytics.registerData(null, "k", "first");
		MCUAnalytics.registerData(null, "k", "second");
		MCUAnalytics.registerData(null, "empty", "");
		MCUAnalytics.sendAnalyticsData(true, false);
		// Both events go out in the first record, newest first, together with only the last value
		// of k. The empty value is never recorded.
		assertTrue(sent().contains("events=[e2, e1] props={k=[second]}"), sent());
		// The earlier value of k goes into a second record; because the second argument is false,
		// that record stays in the repository and is not sent.
		assertTrue(repository().contains("events=[] props={k=[first]}"), repository());
		assertFalse(records().contains("dropped") || records().contains("empty"), records());

		MCUAnalytics.registerEvent(null, "background");
		MCUAnalytics.sendAnalyticsData();
		// The no-argument send completes in the background, so the test polls.
		await(() -> repository().contains("events=[background]"));
	}

	@Test
	void projectContextIsTheRootProjectWithTheTargetMcu() {
		MCUAnalytics.setEndUserAgreement(true);
		String rootDir = root.getLocation().toOSString();
		// The stub's id depends only on the user id, the path and the target, so it matches the id
		// the plug-in computes for root with TestMCU.
		String rootId = AnalyticsAPI.getProjectID(root.getLocation().toFile(), "TestMCU");

		MCUAnalytics.registerEvent(app, "inApp");
		MCUAnalytics.sendAnalyticsData(true, true);
		// An item of app is reported under root's location, with the target taken from app's .ioc
		// file.
		assertTrue(sent().contains("project=" + rootDir + " target=TestMCU events=[inApp] props={projectID=[" + rootId + "], projectID_Date="), sent());

		emptyServer();
		// An item registered with no project takes the project given by
		// setRegisterPendingItemsProject.
		MCUAnalytics.registerEvent(null, "inRoot");
		MCUAnalytics.setRegisterPendingItemsProject(root);
		MCUAnalytics.sendAnalyticsData(true, true);
		assertTrue(sent().contains("project=" + rootDir + " target=TestMCU events=[inRoot] props={projectID=[" + rootId + "]"), sent());

		emptyServer();
		// other has no .ioc file, so the target comes from the registered target-device data.
		MCUAnalytics.registerData(other, MCUAnalyticsConstants.TARGET_DEVICE_DATA, "GivenMCU");
		MCUAnalytics.sendAnalyticsData(true, true);
		assertTrue(sent().contains("project=" + other.getLocation().toOSString() + " target=GivenMCU"), sent());

		emptyServer();
		MCUAnalytics.registerEvent(app, "a");
		MCUAnalytics.registerEvent(root, "b");
		MCUAnalytics.sendAnalyticsData(true, true);
		// Items of two projects in one pass get no project, no target and no projectID.
		assertTrue(sent().contains("project=null target=null events=[b, a] props={}"), sent());
	}

	@Test
	void aMapOfDataIsSentAtOnceForItsProject() {
		MCUAnalytics.setEndUserAgreement(true);
		MCUAnalytics.sendAnalyticsData(app, Map.of("mapKey", "mapValue"));
		// The map is sent asynchronously, so the test polls for it.
		await(() -> sent().contains("target=TestMCU events=[] props={mapKey=[mapValue], projectID="));
	}

	@Test
	void debugTraceNamesEachKeyByItsConstant() throws IOException {
		MCUAnalytics.setEndUserAgreement(true);
		MCUAnalytics.registerData(null, MCUAnalyticsConstants.BUILD_LANGUAGE_DATA, "C");
		MCUAnalytics.registerEvent(null, "unknownKey");
		MCUAnalytics.sendAnalyticsData(true, true);
		String trace = Files.readString(new File(System.getProperty("user.home"), ".stmcube/STM32CubeIDE.Analytics.devTrace.txt").toPath());
		// The data key appears under its constant's name, while the unrecognised event appears as
		// To Be Defined.
		assertTrue(trace.contains("[ANALYTICS CACHE MODE]... On request flushed\n[UID]... " + MCUAnalyticsUtils.getUserId()
				+ "\n[EVENT]... To Be Defined\n[DATA].... BUILD_LANGUAGE_DATA = C\n"), trace);
	}

	/** Runs the task on this UI thread; the action gets the first shell that opens meanwhile. */
	private static boolean onShell(Runnable task, Consumer<Shell> action) {
		// Runs task on the UI thread while a timer checks every 20 ms for a visible shell and
		// passes the first one found to action, then closes it so the task can return. The task
		// must run an event loop, such as runStartup's or the dialog's; otherwise the timer never
		// fires and the result is false.
		boolean[] opened = { false };
		Runnable watcher = new Runnable() {
			@Override
			public void run() {
				Shell shell = Arrays.stream(display.getShells()).filter(Shell::isVisible).findFirst().orElse(null);
				if (shell == null) {
					display.timerExec(20, this);
				} else {
					opened[0] = true;
					try {
						action.accept(shell);
					} finally {
						// The shell is closed even if action throws, so that the nested event loop
						// in task ends.
						if (!shell.isDisposed()) shell.close();
					}
				}
			}
		};
		display.timerExec(20, watcher);
		task.run();
		// A delay of -1 cancels the watcher if it is still pending because no shell ever opened.
		display.timerExec(-1, watcher);
		return opened[0];
	}

	/**
	 * Depth-first, with each parent before its children, over all nested composites.
	 */
	private static List<Control> descendants(Composite parent) {
		List<Control> all = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			all.add(child);
			if (child instanceof Composite) all.addAll(descendants((Composite) child));
		}
		return all;
	}

	/** The button with this text, or the checkbox for null. */
	private static Button button(Shell shell, String text) {
		// Throws NoSuchElementException when no match exists; with null text the first control
		// with the CHECK style is returned.
		return (Button) descendants(shell).stream().filter(c -> c instanceof Button && (text == null
				? (c.getStyle() & SWT.CHECK) != 0 : text.equals(((Button) c).getText()))).findFirst().orElseThrow();
	}

	private static void press(Button button) {
		// Runs the button's selection listeners with an empty event, as a click would, but leaves
		// the button's selection state unchanged.
		button.notifyListeners(SWT.Selection, new Event());
	}

	private static void await(BooleanSupplier condition) {
		// Polls up to 500 times 20 ms, about ten seconds, and dispatches UI events between checks
		// so that asynchronous UI work can finish.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			display.readAndDispatch();
			sleep();
		}
		assertTrue(condition.getAsBoolean(), "not met in time; records: " + records());
	}

	private static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			// Restores the interrupt flag rather than swallowing it.
			Thread.currentThread().interrupt();
		}
	}

	private static String sent() { return read(AnalyticsAPI.sentFile()); }

	private static String repository() { return read(AnalyticsAPI.repositoryFile()); }

	/**
	 * Repository first, then sent; used when a record may be in either file.
	 */
	private static String records() { return repository() + sent(); }

	private static String read(File file) {
		try {
			return file.exists() ? Files.readString(file.toPath()) : "";
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	private static String dotProject(String name, String nature) {
		// A minimal description holding only the name and one nature, enough for
		// loadProjectDescription.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><projectDescription><name>" + name
				+ "</name><natures><nature>" + nature + "</nature></natures></projectDescription>";
	}

	private static void write(File file, String text) throws IOException {
		// Creates nested folders such as root/app before writing.
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
	}
}
