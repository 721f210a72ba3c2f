// Stand-in for the IDE's preferences plug-in: one JFace preference store, saved on each change to
// .mcu-preferences.properties under the user's home.
package com.st.stm32cube.common.preferences;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

public class MCUPreferencesPlugin {

	private static final MCUPreferencesPlugin plugin = new MCUPreferencesPlugin();

	private final PreferenceStore store =
			new PreferenceStore(new File(System.getProperty("user.home"), ".mcu-preferences.properties").getPath());

	private MCUPreferencesPlugin() {
		try {
			store.load();
		} catch (IOException e) {
			// no file yet: an empty store
		}
		store.addPropertyChangeListener(event -> {
			try {
				store.save();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
	}

	public static MCUPreferencesPlugin getDefault() {
		return plugin;
	}

	public IPreferenceStore getPreferenceStore() {
		return store;
	}
}
