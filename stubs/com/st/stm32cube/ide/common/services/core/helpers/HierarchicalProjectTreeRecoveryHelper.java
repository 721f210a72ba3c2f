// Stand-in for the IDE's project tree helper: the tree of workspace projects below a folder.
package com.st.stm32cube.ide.common.services.core.helpers;

import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTree;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

public class HierarchicalProjectTreeRecoveryHelper {

	public static HierarchicalProjectTree getProjectTree(String rootPath) {
		IPath root = IPath.fromOSString(rootPath);
		Set<IProject> below = new LinkedHashSet<>();
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			IPath location = project.getLocation();
			if (location != null && !location.equals(root) && root.isPrefixOf(location)) {
				below.add(project);
			}
		}
		return new HierarchicalProjectTree(below);
	}
}
