// Stand-in for the IDE's project utilities, on the Eclipse workspace.
package com.st.stm32cube.common.projectcreation.core;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

public class ProjectUtilities {

	public static boolean hasProjectNature(IProject project, String natureId) throws CoreException {
		return project.hasNature(natureId);
	}

	/** The workspace project located at the folder, or null. */
	public static IProject getProject(File folder) {
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			if (project.getLocation() != null && project.getLocation().toFile().equals(folder)) {
				return project;
			}
		}
		return null;
	}
}
