// Stand-in for the IDE's hierarchical project tree: the application projects below a root folder.
package com.st.stm32cube.ide.common.services.project;

import java.util.Set;

import org.eclipse.core.resources.IProject;

public class HierarchicalProjectTree {

	private final Set<IProject> applicationProjects;

	public HierarchicalProjectTree(Set<IProject> applicationProjects) {
		this.applicationProjects = applicationProjects;
	}

	public Set<IProject> getApplicationProjects() {
		return applicationProjects;
	}
}
