/*
 * Shows a preference page where the user accepts or declines the analytics end-user agreement,
 * together with the agreement text and links to the data collection notice and the terms of use.
 * createContents builds a group holding a check box, ticked to match
 * MCUAnalytics.isEndUserAgreementProvided(), and fills the rest of the group through the static
 * helper, which other pages can call with their own parent. performOk passes the check box state
 * to MCUAnalytics and to the shared preference store, keyed by the check box text. When the box is
 * ticked, it also registers the IDE version and sends the analytics data. The check box exists
 * only after createContents runs, so performDefaults and performOk depend on it.
 */
package com.st.stm32cube.ide.mcu.analytics.ui.preferences;

import com.st.stm32cube.common.preferences.MCUPreferencesPlugin;
import com.st.stm32cube.common.preferences.registry.IMCUPreferencePageProvider;
import com.st.stm32cube.common.utils.MCUUtilsPlugin;
import com.st.stm32cube.ide.mcu.analytics.MCUAnalyticsConstants;
import com.st.stm32cube.ide.mcu.analytics.UiMessages;
import com.st.stm32cube.ide.mcu.analytics.core.MCUAnalytics;
import com.st.stm32cube.ide.mcu.rcp.MCUActivator;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class MCUEndUserAgreementsPreferencePage extends PreferencePage
  implements IWorkbenchPreferencePage, IMCUPreferencePageProvider{

  /**
   * Returned by getPreferencePageId so the preference page registry can find this page.
   */
  public static final String PAGE_ID = "com.st.stm32cube.ide.mcu.analytics.ui.preferences.MCUEndUserAgreementsPreferencePage"; //$NON-NLS-1$

  /**
   * Null until createContents runs.
   */
  private Button analyticsEndUserAgreementBtn;

  /**
   * Create a new {@link MCUEndUserAgreementsPreferencePage}
   */
  public MCUEndUserAgreementsPreferencePage() {
    // The page title is also the last segment of the menu path that the agreement terms print in
    // bold.
    super(UiMessages.PreferencePage_Analytics_PageDescription_Title);
    setDescription(UiMessages.PreferencePage_Analytics_PageDescription_Label);
  }


  @Override
  public void init(IWorkbench workbench) {
    // Nothing to do
  }

  /** {@inheritDoc} */
  @Override
  public String getPrimaryCategoryHyperLinkLabelSuffix() {
    return UiMessages.PreferencePage_Analytics_PageHyperLink_Label;
  }


  @Override
  public String getPreferencePageId() {
    return PAGE_ID;
  }




  /** {@inheritDoc} */
  @Override
  protected Control createContents(Composite parent) {
    Composite pageArea = new Composite(parent, SWT.NONE);
    pageArea.setLayout(new GridLayout());
    pageArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    Group analyticsGroup = new Group(pageArea, SWT.NONE);
    analyticsGroup.setLayout(new GridLayout(2, false));
    analyticsGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    analyticsGroup.setText(UiMessages.PreferencePage_Analytics_Group_Label);

    //First, just put the button to have a full access to the composite width.
    Composite agreementButtonComposite = new Composite(analyticsGroup,SWT.NONE);
    agreementButtonComposite.setLayout(new GridLayout(2, false));
    agreementButtonComposite.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false));
    analyticsEndUserAgreementBtn = new Button(agreementButtonComposite, SWT.CHECK );
    analyticsEndUserAgreementBtn.setLayoutData(new GridData());
    analyticsEndUserAgreementBtn.setSelection(false);
    // Starts from the agreement state held by MCUAnalytics, not from the preference store.
    analyticsEndUserAgreementBtn.setSelection(MCUAnalytics.isEndUserAgreementProvided());
    
    // The width hint of 100 keeps the wrapped terms text from asking for the width of its whole
    // unwrapped text, so it wraps to the group's width.
    addAnalyticsEndUserAgreementTerms(analyticsGroup, 100);
    
    return pageArea;
  }
  
  /**
   * Add the Analytics End User Agreement Terms
   * @param parent parent for the control to create
   * @param widthHint for the terms composite
   */
  public static void addAnalyticsEndUserAgreementTerms(Composite parent, Integer widthHint) {
    // A four-column grid: the terms text spans all four columns, and below it one row holds a
    // label, a link, the word "and" and a second link.
    Composite agreementTermsComposite = new Composite(parent,SWT.NONE);
    agreementTermsComposite.setLayout(new GridLayout(4, false));
    agreementTermsComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));


    StyledText agreementTermsText = new StyledText(agreementTermsComposite, SWT.NONE);
    agreementTermsText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 4, 1));
    // With a null hint the grid layout uses the text's own preferred width.
    if (widthHint != null) {
      ((GridData) agreementTermsText.getLayoutData()).widthHint = widthHint;
    }
    // The text is disabled and read-only, and its colours match the composite, so it reads as
    // static text rather than an input field.
    agreementTermsText.setBackground(agreementTermsComposite.getBackground());
    agreementTermsText.setEditable(false);
    agreementTermsText.setEnabled(false);
    agreementTermsText.setJustify(true);
    agreementTermsText.setWordWrap(true);
    
    // Holds the first sentence, a line break, and then the menu path followed by the page title.
    String agreementTerms = UiMessages.PreferencePage_Analytics_UserAgreementTerm_Text1 +
      "\n"+
      UiMessages.PreferencePage_Analytics_UserAgreementMenuPath_Text +
        UiMessages.PreferencePage_Analytics_PageDescription_Title;
    
    agreementTermsText.setText(agreementTerms);
    agreementTermsText.setForeground(agreementTermsComposite.getForeground());
    
    // Set some word in bold:
    for (String string : new String[] { // which strings to set in bold 
      UiMessages.PreferencePage_Analytics_UserAgreementMenuPath_Text + 
      UiMessages.PreferencePage_Analytics_PageDescription_Title}) {
      // The bold string is appended verbatim at the end of agreementTerms, so indexOf finds it.
      // For example, if Text1 has 40 characters, the newline sits at 40 and the bold range starts
      // at 41, with the length of the path plus the title.
      int index = agreementTerms.indexOf(string);
      StyleRange style = new StyleRange(index, string.length(), null, null, SWT.BOLD);
      agreementTermsText.setStyleRange(style);
    }
    // Empty label that puts a gap between the terms text and the row of links.
    Label alignmentFakeLabel1 = new Label(agreementTermsComposite, SWT.NONE);
    alignmentFakeLabel1.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false, 5, 1));
    

    Label userAgreementTermLabel1 = new Label(agreementTermsComposite, SWT.WRAP);
    userAgreementTermLabel1.setText(UiMessages.PreferencePage_Analytics_UserAgreementTerm_Text2);

    Link dataCollectionInformationNoticelink = new Link(agreementTermsComposite, SWT.NONE);
    dataCollectionInformationNoticelink.setText(
      NLS.bind("<a>{0}</a> ",//$NON-NLS-1$
        UiMessages.PreferencePage_Analytics_STDataCollectionInformationNotice_Label)); 
    dataCollectionInformationNoticelink.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        // Program.launch opens the link target with the operating system's default handler.
        Program.launch(UiMessages.PreferencePage_Analytics_STDataCollectionInformationNotice_Link);
      }
    });

    Label userAgreementTermLabel2 = new Label(agreementTermsComposite, SWT.NONE);
    userAgreementTermLabel2.setText("and"); //$NON-NLS-1$
    Link termOfUselink = new Link(agreementTermsComposite, SWT.NONE);
    termOfUselink.setText("<a>"+ //$NON-NLS-1$
        UiMessages.PreferencePage_Analytics_STTermOfUse_Label + "</a>"); //$NON-NLS-1$
    termOfUselink.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        Program.launch(UiMessages.PreferencePage_Analytics_STTermOfUse_Link);
      }
    });
    // Applies the dialog font to every control created in the terms composite.
    Dialog.applyDialogFont(agreementTermsComposite);
  }


  /**
   * Registers no defaults; performDefaults sets the only default this page uses.
   */
  @Override
  public void initDefaults(IPreferenceStore store) {}

  /**
   * Set the preference store value to the default value
   */
  @Override
  protected void performDefaults() {
    super.performDefaults();
    // The agreement defaults to accepted unless the runtime is non-intrusive. Nothing is stored as
    // a value until performOk.
    boolean value = ! MCUUtilsPlugin.isNonIntrusiveRuntime();
    MCUPreferencesPlugin.getDefault().getPreferenceStore().setDefault(analyticsEndUserAgreementBtn.getText(), value);
    analyticsEndUserAgreementBtn.setSelection(value);
  }

  /**
   * Store the current preference values
   */
  @Override
  public boolean performOk() {
    // MCUAnalytics is updated first, then the same state is saved in the shared store.
    MCUAnalytics.setEndUserAgreement(analyticsEndUserAgreementBtn.getSelection());
    MCUPreferencesPlugin.getDefault().getPreferenceStore()
      .setValue(analyticsEndUserAgreementBtn.getText(), analyticsEndUserAgreementBtn.getSelection());
    if(analyticsEndUserAgreementBtn.getSelection()){
      // Runs only when the agreement is accepted: the IDE version is registered with a null first
      // argument, then all the data is sent.
      MCUAnalytics.registerData(null, MCUAnalyticsConstants.IDE_APPLICATION_VERSION_DATA, MCUActivator.getApplicationVersion());
      MCUAnalytics.sendAnalyticsData();
    }

    return super.performOk();
  }


}
