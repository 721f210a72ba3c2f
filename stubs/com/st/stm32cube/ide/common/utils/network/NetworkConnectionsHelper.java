// Plain stand-in for the IDE's network settings helper: this host has no network settings of its
// own to apply, so it does nothing.
package com.st.stm32cube.ide.common.utils.network;

import org.osgi.framework.BundleContext;

public class NetworkConnectionsHelper {

	public static void applyNetworkConnections(BundleContext context) {
		// no network settings to apply on this host
	}
}
