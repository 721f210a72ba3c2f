// Stand-in for the analytics client library's tool identifiers (not on any registry).
package com.st.library.analyticscore;

public enum ToolID {
	STM32CUBEIDE
}
