// Stand-in for the IDE's preference page provider interface.
package com.st.stm32cube.common.preferences.registry;

import org.eclipse.jface.preference.IPreferenceStore;

public interface IMCUPreferencePageProvider {

	String getPrimaryCategoryHyperLinkLabelSuffix();

	String getPreferencePageId();

	void initDefaults(IPreferenceStore store);
}
