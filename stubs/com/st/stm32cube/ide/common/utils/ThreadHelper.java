// Stand-in for the IDE's thread helper: background threads, and the SWT display thread.
package com.st.stm32cube.ide.common.utils;

import org.eclipse.swt.widgets.Display;

public class ThreadHelper {

	public static void runInBackground(Runnable runnable) {
		Thread thread = new Thread(runnable, "ThreadHelper background");
		thread.setDaemon(true);
		thread.start();
	}

	public static void runInUiThreadAsync(Runnable runnable) {
		Display.getDefault().asyncExec(runnable);
	}
}
