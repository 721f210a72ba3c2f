/*
 * Gates analytics on a per-version end-user consent stored with java.util.prefs, under the node
 * path of the AnalyticsAPI package, and passes events and data on to the shared
 * MCUAnalyticsRegister only while that consent reads "ENABLED". Creating the singleton initializes
 * AnalyticsAPI with 2000 ms connect and read timeouts, then finishes setup on a background thread
 * that sets the isInitialized flag; until that flag is set, the register puts items back in its
 * queue instead of sending them. The send methods either push the register's queued items,
 * blocking or in the background, or hand it a key/value map to send directly.
 */
package com.st.stm32cube.ide.mcu.analytics.core;

import com.st.library.analyticscore.AnalyticsAPI;
import com.st.library.analyticscore.ToolID;
import com.st.stm32cube.ide.common.utils.ThreadHelper;
import com.st.stm32cube.ide.mcu.rcp.MCUActivator;

import java.util.Map;
import java.util.prefs.Preferences;

import org.eclipse.core.resources.IProject;

@SuppressWarnings("javadoc")
public class MCUAnalytics {

	private static final String APPLICATION_NAME = "STM32CubeIDE";
	public static String getApplicationName() { return APPLICATION_NAME; }
	/**
	 * Upper-casing the application name gives "STM32CUBEIDE", which is looked up as a ToolID when
	 * the class is initialized.
	 */
	private static final ToolID APPLICATION_TOOLID = ToolID.valueOf(getApplicationName().toUpperCase());

	private static volatile MCUAnalytics instance;
	/**
	 * Volatile because it is written by the background initialization thread and read by the
	 * register on other threads.
	 */
	private static volatile boolean isInitialized = false;

	public static boolean isApplicationMassMarketProductionMaturityGrade() {
		return MCUActivator.ApplicationProductionMaturityGradeEnum.MassMarket.equals(MCUActivator.getApplicationProductionGradeMaturity());
	}

	public static ToolID getApplicationToolId() { return APPLICATION_TOOLID; }


	private static final MCUAnalyticsRegister register = MCUAnalyticsRegister.getInstance();

	/**
	 * Synchronized so that concurrent first calls create one instance, and so
	 * AnalyticsAPI.initialize runs once.
	 */
	protected static synchronized MCUAnalytics getInstance() {
		if (instance == null) {
			instance = new MCUAnalytics();
		}
		return instance;
	}

	private MCUAnalytics() {
		AnalyticsAPI.initialize(getApplicationToolId(), MCUActivator.getApplicationMainVersion(), isApplicationMassMarketProductionMaturityGrade(), null);

		AnalyticsAPI.setConnectTimeout(2000);
		AnalyticsAPI.setReadTimeout(2000);

		// The updater check runs off the calling thread, and isInitialized stays false until it
		// returns.
		ThreadHelper.runInBackground(() -> completeAnalyticsServiceInitialization());
	}

	private void completeAnalyticsServiceInitialization() {
		AnalyticsAPI.checkAnalyticsUpdater();
		isInitialized = true;
	}

	protected static boolean isInitialized() { return isInitialized; }

	public static void registerEvent(IProject project, String key) {
		// A null key is dropped, and an event recorded without consent is discarded rather than
		// queued.
		if (key != null) {
			if (isEndUserAgreementProvided()) { register.registerEvent(project, key); }
		}
	}

	public static void registerData(IProject project, String key, String value) {
		// Empty values are dropped too, so every data item keeps a non-null value; the register
		// relies on this, because a null value marks an event.
		if (key != null && value != null && !value.isEmpty()) {
			if (isEndUserAgreementProvided()) { register.registerData(project, key, value); }
		}
	}

	public static void clearRegisterPendingItems() {
		register.clear();
	}

	public static void setRegisterPendingItemsProject(IProject project) {
		register.setProject(project);
	}

	public static void sendAnalyticsData() {
		sendAnalyticsData(false, false);
	}

	public static void sendAnalyticsData(IProject project, Map<String,String> dataCollectionMap) {
		if (isEndUserAgreementProvided()) { register.send(project, dataCollectionMap); }
	}

	/**
	 * forceRepositoryFlush makes the register call flushAnalyticsData instead of
	 * trackAnalyticsData for every pass.
	 */
	public static void sendAnalyticsData(boolean isBlocking, boolean forceRepositoryFlush) {
		if (isEndUserAgreementProvided()) { 
			if (isBlocking)
				register.send(forceRepositoryFlush);
			else
				ThreadHelper.runInBackground(() -> register.send(forceRepositoryFlush));
		}
	}

	/**
	 * The preference is read on every call, and its key includes the current main version, so
	 * consent stored under another version does not count. A missing key or any value other than
	 * "ENABLED" gives false.
	 */
	public static boolean isEndUserAgreementProvided() {
		boolean isUserAgreementProvided = false;

		Preferences prefs = Preferences.userRoot().node(getCubeAnalyticsPreferenceKeyPath());
		if (prefs != null) {
			isUserAgreementProvided =
					(prefs.get(getEndUserAgreementPreferenceKey(MCUActivator.getApplicationMainVersion()), null) == null) ? false :
						(prefs.get(getEndUserAgreementPreferenceKey(MCUActivator.getApplicationMainVersion()), null)
								.equals(getEndUserAgreementPreferenceKeyValue(true)));
		}

		return isUserAgreementProvided;
	}

	public static void setEndUserAgreement(boolean endUserAgreement) {
		Preferences prefs = Preferences.userRoot().node(getCubeAnalyticsPreferenceKeyPath());
		if (prefs != null) {
			prefs.put(getEndUserAgreementPreferenceKey(MCUActivator.getApplicationMainVersion()), getEndUserAgreementPreferenceKeyValue(endUserAgreement));
		}
		// This runs only when background initialization has already finished and consent is being
		// granted. It repeats the updater check, and the flag is already true by then.
		if (isInitialized() && endUserAgreement) {
			ThreadHelper.runInBackground(() -> getInstance().completeAnalyticsServiceInitialization());
		}
	}

	// Preferences node path of the AnalyticsAPI package
	protected static String getCubeAnalyticsPreferenceKeyPath() {
		// For com.st.library.analyticscore.AnalyticsAPI this gives
		// "/com/st/library/analyticscore".
		return nodeName(AnalyticsAPI.class);
	}

    // Same package-to-path naming as java.util.prefs uses for package nodes
    @SuppressWarnings("rawtypes")
	private static String nodeName(Class c) {
        if (c.isArray()) {
            throw new IllegalArgumentException("Arrays have no associated preferences node.");
        }
        String className = c.getName();
        int pkgEndIndex = className.lastIndexOf('.');
        if (pkgEndIndex < 0) {
            // Reached only for a class in the default package, whose name has no dot.
            return "/<unnamed>";
        }
        String packageName = className.substring(0, pkgEndIndex);
        return "/" + packageName.replace('.', '/');
    }

	private static String getEndUserAgreementPreferenceKey(String applicationVersion) {
		// The key is "isEnable", then "STM32CUBEIDE", then the main version from MCUActivator
		// appended directly, with no separator.
		return new StringBuilder().append("isEnable")
				.append(getApplicationName().toUpperCase())
				.append(MCUActivator.getApplicationMainVersion()).toString();

	}

	private static String getEndUserAgreementPreferenceKeyValue(boolean endUserAgreement) {
		if (endUserAgreement) {
			return "ENABLED" ;
		} else {
			return "DISABLED" ;
		}
	}

	protected static String getEndUserIdKey() { return "uid"; }
}
