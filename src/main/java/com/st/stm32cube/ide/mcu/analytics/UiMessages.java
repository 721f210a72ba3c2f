/*
 * Fills the static String fields below with the analytics preference page texts through the
 * Eclipse NLS mechanism, once, when the class is initialized.
 */
package com.st.stm32cube.ide.mcu.analytics;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized UI messages.
 */
public class UiMessages extends NLS
{
	public static String PreferencePage_Analytics_PageDescription_Title;
	public static String PreferencePage_Analytics_PageDescription_Label;
	public static String PreferencePage_Analytics_PageHyperLink_Label;
	public static String PreferencePage_Analytics_Group_Label;
	public static String PreferencePage_Analytics_UserAgreementTerm_Text1;
	public static String PreferencePage_Analytics_UserAgreementMenuPath_Text;
	public static String PreferencePage_Analytics_UserAgreementTerm_Text2;
	public static String PreferencePage_Analytics_STTermOfUse_Label;
	public static String PreferencePage_Analytics_STTermOfUse_Link;
	public static String PreferencePage_Analytics_UserAgreement_Dialog_Title;
	public static String PreferencePage_Analytics_STDataCollectionInformationNotice_Label;
	public static String PreferencePage_Analytics_STDataCollectionInformationNotice_Link;

	/**
	 * NLS loads the properties bundle named after this class and assigns each field whose name
	 * matches a key.
	 */
	static
	{
		// Initialize resource bundle.
		NLS.initializeMessages( UiMessages.class.getCanonicalName(), UiMessages.class );
	}

	/**
	 * A private constructor means the fields are read only through the class, never through an
	 * instance.
	 */
	private UiMessages()
	{
	}
}
