// Stand-in for the IDE's utilities plug-in: the runtime flags come from the system properties
// stubs.nonIntrusiveRuntime and stubs.analyticsDisabled, false when unset.
package com.st.stm32cube.common.utils;

public class MCUUtilsPlugin {

	public static boolean isNonIntrusiveRuntime() {
		return Boolean.getBoolean("stubs.nonIntrusiveRuntime");
	}

	public static boolean isAnalyticsToDisable() {
		return Boolean.getBoolean("stubs.analyticsDisabled");
	}
}
