// Stand-in for the IDE's logger plug-in: writes to the Eclipse log of the given plug-in.
package com.st.stm32cube.common.logger;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class MCULoggerPlugin {

	public static void logException(String pluginId, Throwable exception, String message) {
		log(new Status(IStatus.ERROR, pluginId, message, exception));
	}

	public static void logException(String pluginId, Throwable exception) {
		logException(pluginId, exception, String.valueOf(exception.getMessage()));
	}

	public static void logWarningMessage(String pluginId, String message) {
		log(new Status(IStatus.WARNING, pluginId, message));
	}

	private static void log(IStatus status) {
		Platform.getLog(Platform.getBundle(status.getPlugin())).log(status);
	}
}
