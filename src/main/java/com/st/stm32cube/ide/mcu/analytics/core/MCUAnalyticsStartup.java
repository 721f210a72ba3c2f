/*
 * Runs at workbench startup to apply network connection settings, create the analytics instance,
 * show the end-user agreement popup at most once per plugin version, and then record the IDE
 * version and send analytics data. Whether the popup was already seen is kept in the
 * configuration-scope preferences under a key built from the bundle's major.minor.micro version.
 * The popup runs through the UI thread helper and stores the agreement result in the analytics
 * instance. The static helpers keep an ask-again flag in an XML dialog settings file under the
 * plugin configuration location.
 */
package com.st.stm32cube.ide.mcu.analytics.core;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.utils.MCUUtilsPlugin;
import com.st.stm32cube.ide.common.utils.ThreadHelper;
import com.st.stm32cube.ide.common.utils.network.NetworkConnectionsHelper;
import com.st.stm32cube.ide.mcu.analytics.MCUAnalyticsConstants;
import com.st.stm32cube.ide.mcu.analytics.MCUAnalyticsPlugin;
import com.st.stm32cube.ide.mcu.analytics.UiMessages;
import com.st.stm32cube.ide.mcu.analytics.ui.preferences.MCUEndUserAgreementsPreferencePage;
import com.st.stm32cube.ide.mcu.rcp.MCUActivator;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.osgi.framework.Version;
import org.osgi.service.prefs.BackingStoreException;

public class MCUAnalyticsStartup implements IStartup {

	/**
	 * The key includes the application main version, so the ask-again flag is kept separately for
	 * each main version inside the same settings section.
	 */
	private static final String PREF_ASK_ME_AGAIN_ENDUSER_AGREEMENT = "STM32CubeIDE.AskAnalyticsEndUserAgreement_"
			+ MCUActivator.getApplicationMainVersion();
	private static final String ENDUSER_AGREEMENT_DIALOG_ID = "ApplicationStartupEndUSerAgreementDialog";

	@Override
	public void earlyStartup() {
		NetworkConnectionsHelper.applyNetworkConnections(
				MCUAnalyticsPlugin.getDefault().getBundle().getBundleContext());

		// Called only to create the analytics instance before its static methods below are used;
		// the return value is dropped.
		MCUAnalytics.getInstance();

		IEclipsePreferences pref = ConfigurationScope.INSTANCE
				.getNode(MCUAnalyticsPlugin.PLUGIN_ID);

		if (pref != null) {
			// A bundle version of 1.2.3 with any qualifier gives the key "1.2.3", so a build that
			// changes only the qualifier does not show the popup again.
			final String key = toVersionKey(MCUAnalyticsPlugin.getDefault().getBundle().getVersion());
			boolean seenPopup = pref.getBoolean(key, false);
			if (!seenPopup) {
				// popup only once per version
				pref.putBoolean(key, true);
				try {
					pref.flush();
				} catch (BackingStoreException e) {
					MCULoggerPlugin.logException(MCUAnalyticsPlugin.PLUGIN_ID, e,
							"Unable to flush preference");
				}
				askForEndUserAgreement();
			}
		}

		MCUAnalytics.registerData(null, MCUAnalyticsConstants.IDE_APPLICATION_VERSION_DATA,
				MCUActivator.getApplicationVersion());

		MCUAnalytics.sendAnalyticsData();
	}

	/*
	 * Convert the version to a key , so that we can use the information to show
	 * the popup only once per plugin version
	 */
	private String toVersionKey(final Version version) {
		// Only major, minor and micro are used. For example, version 2.0.1.v123 becomes "2.0.1".
		return String.format("%d.%d.%d", version.getMajor(), version.getMinor(), version.getMicro());
	}

	/**
	 * Shows the end user agreement (EUA) popup
	 */
	private void askForEndUserAgreement() {
		ThreadHelper.runInUiThreadAsync(() -> {
			final AnalyticsEndUserAgrementDialog msgDialog = new AnalyticsEndUserAgrementDialog(
					Display.getCurrent().getActiveShell(),
					UiMessages.PreferencePage_Analytics_UserAgreement_Dialog_Title);
			if (msgDialog != null) {

				if (!MCUUtilsPlugin.isNonIntrusiveRuntime() && !MCUUtilsPlugin.isAnalyticsToDisable()) {
					// Blocking open makes setEndUserAgreement(true) run only after the dialog has
					// closed, whichever way it was closed.
					msgDialog.setBlockOnOpen(true);
					msgDialog.open();
					MCUAnalytics.setEndUserAgreement(true);
				} else {
					/*
					 * In a runtime which does not allow intrusive dialogs, or when analytics
					 * is disabled, the popup is not shown and the agreement is not given
					 */
					MCUAnalytics.setEndUserAgreement(false);
				}
			}
		});
	}

	/**
	 * Method used to set if the dialog must be shown another time
	 */
	private static void setAskAgainEndUserAgreement(boolean askAgainEndUserAgreement) {
		// Existing file content is loaded first, so saving writes back every other value already
		// in the file along with this flag.
		DialogSettings dialogSettings = getDialogSettings();
		if (dialogSettings != null) {
			IDialogSettings section = DialogSettings.getOrCreateSection(dialogSettings,
					ENDUSER_AGREEMENT_DIALOG_ID);
			section.put(PREF_ASK_ME_AGAIN_ENDUSER_AGREEMENT, askAgainEndUserAgreement);
			try {
				dialogSettings.save(getDialogSettingsFile().getAbsolutePath());
			} catch (IOException e) {
				MCULoggerPlugin.logException(MCUAnalyticsPlugin.getUniqueIdentifier(), e);
			}
		}
	}

	/**
	 * Method used to understand if the End User Agreement should be shown again
	 */
	@SuppressWarnings("unused")
	private static boolean getAskAgainEndUserAgreement() {
		IDialogSettings dialogSettings = getDialogSettings();
		if (dialogSettings != null) {
			dialogSettings = dialogSettings.getSection(ENDUSER_AGREEMENT_DIALOG_ID);
			if (dialogSettings != null) {
				String value = dialogSettings.get(PREF_ASK_ME_AGAIN_ENDUSER_AGREEMENT);
				if (value != null) {
					return Boolean.parseBoolean(value);
				}
			}
		}

		// With no stored value, the default is true only in an intrusive runtime with analytics
		// enabled, the same condition that decides whether the popup is shown.
		if (!MCUUtilsPlugin.isNonIntrusiveRuntime() && !MCUUtilsPlugin.isAnalyticsToDisable())
			// set the default
			return true;
		else
			return false;
	}

	private static DialogSettings getDialogSettings() {
		File settingsFile = getDialogSettingsFile();
		// If the file is missing, the result is empty settings. If loading fails, the error is
		// logged and the settings built so far are still returned, never null.
		DialogSettings dialogSettings = new DialogSettings(AnalyticsEndUserAgrementDialog.class.getName());
		if (settingsFile.exists()) {
			try {
				dialogSettings.load(settingsFile.getAbsolutePath());
			} catch (IOException e) {
				MCULoggerPlugin.logException(MCUAnalyticsPlugin.getUniqueIdentifier(), e);
			}
		}
		return dialogSettings;
	}

	private static File getDialogSettingsFile() {
		File plugConfLoc = MCUAnalyticsPlugin.getPluginConfigurationLocation();
		// The file is named after the dialog class, "AnalyticsEndUserAgrementDialog.xml", inside
		// the plugin configuration location.
		return new File(plugConfLoc, AnalyticsEndUserAgrementDialog.class.getSimpleName() + ".xml");
	}

	private static class AnalyticsEndUserAgrementDialog extends MessageDialog {

		public AnalyticsEndUserAgrementDialog(Shell parentShell, String dialogTitle) {
			// There is no title image and no message text, and only an OK button at index 0, so
			// pressing it sets a return code of 0.
			super(parentShell, dialogTitle, null, null, MessageDialog.QUESTION_WITH_CANCEL,
					new String[] { IDialogConstants.OK_LABEL }, 0);
		}

		public boolean shouldAskAgain() {
			if (this.getReturnCode() == 2) {
				return true;
			} else {
				return false;
			}
		}

		public boolean hasUserAgreed() {
			// Window.OK is 0, the index of the only button. Closing the shell instead of pressing
			// OK leaves a different return code, so this returns false.
			if (this.getReturnCode() == Window.OK) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			createMessageArea(parent);

			Composite dialogAreaComposite = new Composite(parent, SWT.NONE);
			GridLayout layout = new GridLayout();
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			dialogAreaComposite.setLayout(layout);
			GridData data = new GridData(GridData.FILL_BOTH);
			// A span of 2 lets the terms area fill both columns of the parent grid that the
			// message area lays out as icon and text.
			data.horizontalSpan = 2;
			dialogAreaComposite.setLayoutData(data);

			// The preference page's helper draws the terms, so the dialog and the preference page
			// show the same agreement text.
			MCUEndUserAgreementsPreferencePage.addAnalyticsEndUserAgreementTerms(dialogAreaComposite, 800);

			return dialogAreaComposite;
		}
	}
}
