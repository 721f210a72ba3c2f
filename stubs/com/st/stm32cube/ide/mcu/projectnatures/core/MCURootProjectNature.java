// Stand-in for the IDE's root project nature: only its id, which marks a root project.
package com.st.stm32cube.ide.mcu.projectnatures.core;

public class MCURootProjectNature {

	public static final String NATURE_ID = "com.st.stm32cube.ide.mcu.MCURootProjectNature";
}
