// Stand-in for the IDE's product database target: a target MCU.
package com.st.stm32cube.ide.mcu.productdb.core;

public interface ITargetObject {

	String getName();
}
