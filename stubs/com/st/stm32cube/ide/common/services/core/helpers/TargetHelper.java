// Stand-in for the IDE's target helper: the project's target MCU is the Mcu.Name entry of the
// project's own .ioc file (<project name>.ioc at the project's top).
package com.st.stm32cube.ide.common.services.core.helpers;

import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class TargetHelper {

	private final IProject project;

	public TargetHelper(IProject project) {
		this.project = project;
	}

	/** The target MCU, or null when the project has no .ioc file or it names none. */
	public ITargetObject getMcu() throws BuildException, CoreException {
		IFile iocFile = project.getFile(project.getName() + ".ioc");
		if (!iocFile.exists()) {
			return null;
		}
		Properties ioc = new Properties();
		try (InputStream in = iocFile.getContents(true)) {
			ioc.load(in);
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.st.stm32cube.ide.common.services", e.getMessage(), e));
		}
		String name = ioc.getProperty("Mcu.Name");
		return name == null ? null : () -> name;
	}
}
