package com.st.stm32cube.ide.mcu.analytics;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * Activator of the "com.st.stm32cube.ide.mcu.analytics" plugin.
 * It manages only the start and the shutdown of the plugin service.
 */
public class MCUAnalyticsPlugin extends Plugin
{
	// The plugin ID
	public static final String PLUGIN_ID = "com.st.stm32cube.ide.mcu.analytics"; //$NON-NLS-1$

	// The service plugin instance
	private static MCUAnalyticsPlugin plugin;

	/**
	 * Constructor.
	 */
	public MCUAnalyticsPlugin()
	{
	}

	/*
	 *                     (non-Javadoc)
	 * @see
	 * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start( BundleContext context ) throws Exception
	{
		super.start( context );
		// Set only after super.start succeeds, so getDefault returns null until then, and stays
		// null if start throws.
		plugin = this;
	}

	/*
	 *                     (non-Javadoc)
	 * @see
	 * org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop( BundleContext context ) throws Exception
	{
		// Cleared before super.stop, so getDefault returns null while shutdown runs.
		plugin = null;
		super.stop( context );
	}

	/**
	 * Returns the service plugin instance.
	 *
	 * @return The service plugin instance.
	 */
	public static MCUAnalyticsPlugin getDefault()
	{
		return plugin;
	}

	/**
	 * Returns the unique identifier of the one instance of the service plugin
	 *
	 * @return The unique identifier of the one instance of the service plugin
	 */
	public static String getUniqueIdentifier()
	{
		// With no running instance, the constant ID is returned instead of the bundle's symbolic
		// name.
		if ( MCUAnalyticsPlugin.getDefault() == null )
		{
			return PLUGIN_ID;
		}
		else
		{
			return MCUAnalyticsPlugin.getDefault().getBundle().getSymbolicName();
		}
	}

	/**
	 * Returns the location of the plugin configuration
	 *
	 * @return The location of the plugin configuration
	 */
	public static File getPluginConfigurationLocation()
	{
		String confLoc = Platform.getConfigurationLocation().getURL().getPath();
		File plugConfLoc = new File( confLoc, PLUGIN_ID );

		// Create the plugin configuration folder if needed
		if ( plugConfLoc.getParentFile().isDirectory() && !plugConfLoc.exists() )
		{
			plugConfLoc.mkdirs();
		}
		return plugConfLoc;
	}
}
