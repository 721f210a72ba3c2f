// The example host: it does the part of the IDE that hosts the plug-in, and no more. It starts the
// Eclipse runtime with Atomos and the plug-in's bundle, brings a project folder into the
// workspace, runs the plug-in's startup as the workbench does, records the given items for that
// project as a calling plug-in would, opens the preference page, then stops the framework.
// Usage: ExampleHost <project folder> [key | key=value]...
package example;

import com.st.library.analyticscore.AnalyticsAPI;
import com.st.stm32cube.ide.mcu.analytics.MCUAnalyticsPlugin;
import com.st.stm32cube.ide.mcu.analytics.core.MCUAnalytics;
import com.st.stm32cube.ide.mcu.analytics.core.MCUAnalyticsStartup;
import com.st.stm32cube.ide.mcu.analytics.ui.preferences.MCUEndUserAgreementsPreferencePage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.felix.atomos.Atomos;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

public class ExampleHost {

	/** The packages the plug-in imports that no resolvable bundle exports: the system bundle does. */
	private static final String HOST_PACKAGES = "org.eclipse.ui,com.st.library.analyticscore,"
			+ "com.st.stm32cube.common.logger,com.st.stm32cube.common.preferences,"
			+ "com.st.stm32cube.common.preferences.registry,com.st.stm32cube.common.projectcreation.core,"
			+ "com.st.stm32cube.common.utils,com.st.stm32cube.ide.common.services.core.helpers,"
			+ "com.st.stm32cube.ide.common.services.project,com.st.stm32cube.ide.common.utils,"
			+ "com.st.stm32cube.ide.common.utils.network,com.st.stm32cube.ide.mcu.productdb.core,"
			+ "com.st.stm32cube.ide.mcu.projectnatures.core,com.st.stm32cube.ide.mcu.rcp,"
			+ "org.eclipse.cdt.managedbuilder.core";

	private static final List<String> START_ORDER = List.of("org.apache.felix.scr", "org.eclipse.equinox.common",
			"org.eclipse.core.jobs", "org.eclipse.equinox.registry", "org.eclipse.equinox.preferences",
			"org.eclipse.core.contenttype", "org.eclipse.core.runtime", "org.eclipse.core.resources",
			MCUAnalyticsPlugin.PLUGIN_ID);

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: ExampleHost <project folder> [key | key=value]...");
			System.exit(2);
		}
		File sandbox = new File(System.getProperty("sandbox", "target/sandbox/host"));
		Display display = new Display();
		Framework framework = startFramework(sandbox);
		IProject project = importProjects(new File(args[0]).getAbsoluteFile());

		runStartup(display);

		String items = String.join(" ", Arrays.copyOfRange(args, 1, args.length)).trim();
		for (String item : items.isEmpty() ? new String[0] : items.split("\\s+")) {
			int equals = item.indexOf('=');
			if (equals < 0) {
				MCUAnalytics.registerEvent(project, item);
			} else {
				MCUAnalytics.registerData(project, item.substring(0, equals), item.substring(equals + 1));
			}
		}
		MCUAnalytics.sendAnalyticsData(true, true);

		openPreferencePage();
		// Items still pending, had the service not finished initialising, go out now.
		MCUAnalytics.sendAnalyticsData(true, true);

		ResourcesPlugin.getWorkspace().save(true, null);
		framework.stop();
		framework.waitForStop(10000);
		display.dispose();
		System.out.println("Sent analytics: " + AnalyticsAPI.sentFile().getAbsolutePath());
	}

	/** Starts Equinox with the Eclipse runtime and the plug-in's bundle, its storage under the sandbox. */
	public static Framework startFramework(File sandbox) throws BundleException {
		Framework framework = Atomos.newAtomos().newFramework(Map.of(
				Constants.FRAMEWORK_STORAGE, new File(sandbox, "osgi").getAbsolutePath(),
				Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT,
				"osgi.instance.area", new File(sandbox, "workspace").getAbsoluteFile().toURI().toString(),
				Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, HOST_PACKAGES,
				Atomos.ATOMOS_CONTENT_START, "false"));
		framework.start();
		for (String name : START_ORDER) {
			Arrays.stream(framework.getBundleContext().getBundles())
					.filter(bundle -> name.equals(bundle.getSymbolicName())).findFirst()
					.orElseThrow(() -> new BundleException("Bundle not found: " + name)).start(Bundle.START_TRANSIENT);
		}
		return framework;
	}

	/** Brings the folder, and every project folder below it, into the workspace; returns the folder's project. */
	public static IProject importProjects(File folder) throws CoreException, IOException {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		List<Path> folders;
		try (Stream<Path> paths = Files.walk(folder.toPath())) {
			folders = paths.filter(path -> path.equals(folder.toPath()) || Files.isRegularFile(path.resolve(".project")))
					.collect(Collectors.toList());
		}
		IProject top = null;
		for (Path path : folders) {
			File dotProject = path.resolve(".project").toFile();
			IProjectDescription description = dotProject.isFile()
					? workspace.loadProjectDescription(IPath.fromFile(dotProject))
					: workspace.newProjectDescription(path.getFileName().toString());
			description.setLocation(IPath.fromFile(path.toFile()));
			IProject project = workspace.getRoot().getProject(description.getName());
			if (!project.exists()) {
				project.create(description, null);
			}
			project.open(null);
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
			if (top == null) {
				top = project;
			}
		}
		return top;
	}

	/** Runs the plug-in's startup on a background thread, and the SWT event loop here until it and its dialog are done. */
	public static void runStartup(Display display) {
		AtomicBoolean done = new AtomicBoolean();
		new Thread(() -> {
			try {
				new MCUAnalyticsStartup().earlyStartup();
			} finally {
				display.asyncExec(() -> done.set(true));
			}
		}, "Workbench startup").start();
		while (!done.get()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/** Opens the plug-in's preference page in a preference dialog, as the workbench's preferences do. */
	public static int openPreferencePage() {
		PreferenceManager manager = new PreferenceManager();
		MCUEndUserAgreementsPreferencePage page = new MCUEndUserAgreementsPreferencePage();
		manager.addToRoot(new PreferenceNode(page.getPreferencePageId(), page));
		return new PreferenceDialog(null, manager).open();
	}
}
