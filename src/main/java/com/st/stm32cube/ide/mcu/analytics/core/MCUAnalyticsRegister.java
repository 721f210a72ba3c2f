/*
 * Queues analytics items for a project in a synchronized list, where a null value marks an event
 * and a non-null value marks data, and turns them into AnalyticsAPI calls. Items are added through
 * registerEvent and registerData. send either drains that list or takes a caller's map, and if
 * MCUAnalytics is not yet initialized it puts the items back in the list. Otherwise each pass
 * sends all events and at most one value per key, sets or clears the project context, then tracks
 * or flushes; data that repeats a key is left for later passes, which are forced to flush. When
 * the debug environment variable is "true", each pass is also written to a trace file in the
 * user's home directory.
 */
package com.st.stm32cube.ide.mcu.analytics.core;

import com.st.library.analyticscore.AnalyticsAPI;
import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.services.core.helpers.TargetHelper;
import com.st.stm32cube.ide.common.utils.ThreadHelper;
import com.st.stm32cube.ide.mcu.analytics.MCUAnalyticsConstants;
import com.st.stm32cube.ide.mcu.analytics.MCUAnalyticsPlugin;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

@SuppressWarnings("javadoc")
public class MCUAnalyticsRegister {

	/**
	 * Read with Boolean.parseBoolean, so only "true", in any letter case, turns the trace on; an
	 * unset variable means off.
	 */
	private static final String ENV_CUBEIDE_ANALYTICS_DEBUG_MODE = "STM32CUBEIDE_ANALYTICS_DEBUG_MODE";

	/**
	 * A value of null marks an event item, and send, its re-queueing and the trace output all
	 * branch on that.
	 */
	private class MCUAnalyticsRegisterItem {

		// Invalid constructor
		@SuppressWarnings("unused")
		private MCUAnalyticsRegisterItem() {}

		protected MCUAnalyticsRegisterItem(IProject project, String key) {
			this(project, key, null);
		}

		protected MCUAnalyticsRegisterItem(IProject project, String key, String value) {
			this.project = project;
			this.key = key;
			this.value = value;
		}

		private IProject project;

		protected void setProject(IProject project) { this.project = project; }

		protected IProject getProject() { return this.project; }

		private String key;

		protected String getKey() { return this.key; }

		private String value;

		protected String getValue() { return this.value; }

		/**
		 * Finds the name of the String constant whose value equals this key, for trace lines only.
		 * It first checks MCUAnalyticsConstants, then the same-named class in the companion
		 * bundle, loaded by reflection so that no hard dependency exists. For example, if
		 * TARGET_DEVICE_DATA holds the key, the trace prints "TARGET_DEVICE_DATA"; with no match
		 * it prints "To Be Defined".
		 */
		protected String getDebugTraceKey() {
			for (Field field : MCUAnalyticsConstants.class.getDeclaredFields()) {
				// The type string is "class java.lang.String", so the suffix test selects String
				// fields.
				if (field.getType().toString().endsWith("String")) {
					try {
						String value = (String)field.get(new MCUAnalyticsConstants());
						if (value != null) {
							if (value.equals(key)) {
								return field.getName();
							}
						}
					} catch (IllegalArgumentException | IllegalAccessException e) {
						// skip unreadable field
					}
				}
			}
			// Be aware that companion external plugins can come with additional defined analytics keys not defined at this stage!
			// Better to avoid blocking dependency whenever plugin bundle is absent!
			Bundle mxIdeBundle = Platform.getBundle("com.st.stm32cube.common.mx");
			Class<?> mxIdePluginAnalyticsConstantsClass = null;
			if (mxIdeBundle != null) {
				try {
					mxIdePluginAnalyticsConstantsClass = mxIdeBundle.loadClass("com.st.stm32cube.common.mx.analytics.MCUAnalyticsConstants");
				} catch (ClassNotFoundException e) {
					mxIdePluginAnalyticsConstantsClass = null;
				}
			}
			if (mxIdePluginAnalyticsConstantsClass != null) {
				for (Field field : mxIdePluginAnalyticsConstantsClass.getDeclaredFields()) {
					if (field.getType().toString().endsWith("String")) {
						try {
							// This needs an accessible no-argument constructor; when it fails, the
							// exception is caught and that field is skipped.
							String value = (String)field.get(mxIdePluginAnalyticsConstantsClass.newInstance());
							if (value != null) {
								if (value.equals(key)) {
									return field.getName();
								}
							}
						} catch (IllegalArgumentException | IllegalAccessException | InstantiationException e) {
							// skip unreadable field
						}
					}
				}
				return "To Be Defined";
			} else {
				return "To Be Defined";
			}
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((key == null) ? 0 : key.hashCode());
			result = prime * result + ((project == null) ? 0 : project.hashCode());
			result = prime * result + ((value == null) ? 0 : value.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (obj == null) return false;
			if (getClass() != obj.getClass()) return false;
			MCUAnalyticsRegisterItem other = (MCUAnalyticsRegisterItem) obj;
			if (key == null) {
				if (other.key != null) return false;
			} else if (!key.equals(other.key)) return false;
			if (project == null) {
				if (other.project != null) return false;
			} else if (!project.equals(other.project)) return false;
			if (value == null) {
				if (other.value != null) return false;
			} else if (!value.equals(other.value)) return false;
			return true;
		}
	}


	/**
	 * Created on first call; MCUAnalytics takes it once, in a static field initializer.
	 */
	private static MCUAnalyticsRegister instance;

	protected static MCUAnalyticsRegister getInstance() {
		if (instance == null) {
			instance = new MCUAnalyticsRegister();
		}
		return instance;
	}


	/**
	 * setProject iterates over this list, and send copies and then clears it. Both hold the list
	 * lock across several operations, which the synchronized wrapper alone does not cover.
	 */
	private volatile List<MCUAnalyticsRegisterItem> registeredItems;

	private MCUAnalyticsRegister() {
		this.registeredItems = Collections.synchronizedList(new ArrayList<MCUAnalyticsRegisterItem>());

		// Field initializers have already set analyticsDebugTraceFile. Any old trace is deleted
		// and a fresh file is created; any IOException sends the trace to standard output instead.
		if (Boolean.parseBoolean(System.getenv(ENV_CUBEIDE_ANALYTICS_DEBUG_MODE))) {
			try {
				if (this.analyticsDebugTraceFile.exists()) { Files.delete(this.analyticsDebugTraceFile.toPath()); }
				Files.createDirectories(this.analyticsDebugTraceFile.getParentFile().toPath());
				Files.createFile(this.analyticsDebugTraceFile.toPath());
				this.analyticsDebugTraceOutStream = new PrintStream(new FileOutputStream(this.analyticsDebugTraceFile));
			} catch (IOException e) {
				this.analyticsDebugTraceOutStream = System.out;
				MCULoggerPlugin.logWarningMessage(MCUAnalyticsPlugin.getUniqueIdentifier(),
						"Analytics debug trace is in use already. Let's redirect to standard output.");
			}
		}
	}


	protected void registerEvent(IProject project, String key) {
		synchronized(this.registeredItems) {
			this.registeredItems.add(new MCUAnalyticsRegisterItem(project, key));
		}
	}

	protected void registerData(IProject project, String key, String value) {
		synchronized(this.registeredItems) {
			this.registeredItems.add(new MCUAnalyticsRegisterItem(project, key, value));
		}
	}

	/**
	 * Rebinds every queued item to one project, which decides the project context used when they
	 * are sent.
	 */
	protected void setProject(IProject project) {
		synchronized(this.registeredItems) {
			for (MCUAnalyticsRegisterItem registerItem : this.registeredItems) {
				registerItem.setProject(project);
			}
		}
	}

	protected void clear() {
		synchronized(this.registeredItems) {
			this.registeredItems.clear();
		}
	}

	private static final int CUBEANALYTICS_QUEUE_OPTIMIZATION_THRESHOLD = 10;

	/**
	 * Resolves to ~/.stmcube/STM32CubeIDE.Analytics.devTrace.txt.
	 */
	private File analyticsDebugTraceFile = new File(new StringBuilder().append(System.getProperty("user.home")).append(File.separator)
			.append(".stmcube").append(File.separator)
			.append("STM32CubeIDE.Analytics.devTrace.txt").toString());

	private PrintStream analyticsDebugTraceOutStream;
	/**
	 * Incremented once for each pass written to the trace.
	 */
	private long analyticsDebugRequestOccurrenceNumber = 0;

	/**
	 * The map is copied into items on the caller's thread, and an entry with a null value becomes
	 * an event. They are then sent in the background with a forced flush, and the shared queue is
	 * left untouched.
	 */
	protected synchronized void send(IProject project, Map<String,String> dataCollectionMap) {
		List<MCUAnalyticsRegisterItem> registeredItems = new ArrayList<>();
		for (String key : dataCollectionMap.keySet()) {
			registeredItems.add(new MCUAnalyticsRegisterItem(project, key, dataCollectionMap.get(key)));
		}
		ThreadHelper.runInBackground(() -> send(registeredItems, true));
	}

	protected void send(boolean forceRepositoryFlush) {
		// A null list means "drain the shared queue".
		send(null, forceRepositoryFlush);
	}

	/**
	 * Synchronized on the register, so passes from different threads never interleave; the queue
	 * itself uses its own lock.
	 */
	private synchronized void send(List<MCUAnalyticsRegisterItem> registeredItems, boolean forceRepositoryFlush) {
		List<MCUAnalyticsRegisterItem> itemsToSend = new ArrayList<>();

		if (registeredItems != null) { itemsToSend.addAll(registeredItems); }

		if (registeredItems == null) {
			// Copying and clearing under one lock means an item registered concurrently lands
			// either in this batch or in the queue for the next send.
			synchronized(this.registeredItems) {
				itemsToSend.addAll(this.registeredItems);
				this.registeredItems.clear();
			}
		}

		// Before initialization, items, including those from a caller's map, go back into the
		// shared queue, split into events and data by their null value, and wait for a later
		// draining send.
		if (!MCUAnalytics.isInitialized()) {
			// Postpone ...
			for (MCUAnalyticsRegisterItem registerItem : itemsToSend) {
				if (registerItem.getValue() == null) {
					registerEvent(registerItem.getProject(), registerItem.getKey());
				} else {
					registerData(registerItem.getProject(), registerItem.getKey(), registerItem.getValue());
				}
			}
			return;
		}

		AnalyticsAPI.checkAnalyticsUpdater();

		List<MCUAnalyticsRegisterItem> pendingRequestItems = new ArrayList<>();
		pendingRequestItems.addAll(itemsToSend);

		// Starting at Integer.MAX_VALUE lets the first pass always proceed.
		int previousSanityLoopBreakerCount = Integer.MAX_VALUE;

		while(!pendingRequestItems.isEmpty()) {

			boolean dupesLostPrevention = false;

			List<String> processedRequestedItemDataKeys = new ArrayList<>();
			List<MCUAnalyticsRegisterItem> processedRequestedItems = new ArrayList<>();

			List<MCUAnalyticsRegisterItem> toProcessRequestItems = new ArrayList<>();
			toProcessRequestItems.addAll(pendingRequestItems);

			// Each pass removes every event plus one data item per key, so a non-empty list
			// shrinks on every pass. This check ends the loop if the count ever stays the same.
			if (pendingRequestItems.size() >= previousSanityLoopBreakerCount) {
				// No progress since the previous pass
				break;
			}
			previousSanityLoopBreakerCount = pendingRequestItems.size();

			// All events go out; only one data value per key per pass, the others stay pending
			for (int i = toProcessRequestItems.size() - 1; i >= 0; i--) {
				if (toProcessRequestItems.get(i).getValue() == null) {
					AnalyticsAPI.registerEvent(toProcessRequestItems.get(i).getKey());
					pendingRequestItems.remove(toProcessRequestItems.get(i));
					processedRequestedItems.add(toProcessRequestItems.get(i));
				}
				else {
					if (!processedRequestedItemDataKeys.contains(toProcessRequestItems.get(i).getKey())) {
						AnalyticsAPI.registerProp(toProcessRequestItems.get(i).getKey(),
								Arrays.asList(toProcessRequestItems.get(i).getValue()));
						processedRequestedItemDataKeys.add(toProcessRequestItems.get(i).getKey());
						pendingRequestItems.remove(toProcessRequestItems.get(i));
						processedRequestedItems.add(toProcessRequestItems.get(i));
					}
				}
			}

			// Leftover items mean a key repeated in this batch, so this pass is flushed before the
			// next pass registers another value for that key.
			dupesLostPrevention = !pendingRequestItems.isEmpty();

			IProject project = null;
			String targetName = null;

			Set<IProject> projects = new HashSet<>();
			for (MCUAnalyticsRegisterItem analyticsItem : processedRequestedItems) {
				IProject itemProject = analyticsItem.getProject();
				if (itemProject != null) {
					projects.add(itemProject);
				}
			}
			// A context is used only when the processed items name exactly one distinct non-null
			// project; with none or with several, project stays null and unRegisterProject runs.
			if (projects.size() == 1) {
				project = projects.iterator().next();
				if (project != null) {
					// The target is looked up on the item's own project, and only afterwards is
					// project replaced by its root.
					IProject rootProject = MCUAnalyticsUtils.getRootProject(project);
					if (targetName == null) {
						try {
							ITargetObject target = (new TargetHelper(project)).getMcu();
							if (target != null) {
								targetName = target.getName();
							}
						} catch (BuildException | CoreException e) {
							// fall back to the target device data below
						}
					}
					// As a fallback, the target name is taken from TARGET_DEVICE_DATA items in
					// this pass, but only if they all carry the same value.
					if (targetName == null) {
						Set<String> targetNames = new HashSet<>();
						for (MCUAnalyticsRegisterItem item : processedRequestedItems) {
							if (MCUAnalyticsConstants.TARGET_DEVICE_DATA.equals(item.key)) {
								targetNames.add(item.getValue());
							}
						}
						if (targetNames.size() == 1) {
							targetName = targetNames.iterator().next();
						}
					}
					project = rootProject;
				}
			}

			// A call to AnalyticsAPI.unRegisterProject(); *MUST* be done in case of project unavailable / project no more available!
			boolean isProjectContextValid = false;
			MCUAnalyticsUtils.ProjectId projectId = null;
			if (project != null) {
				File projectFile = null;
				// A project that does not exist or has no location leaves projectFile null, and so
				// gives no context.
				if (project != null && project.exists() && project.getLocation() != null) {
					projectFile = MCUAnalyticsUtils.getProjectFile(project);
				}

				if (projectFile != null) {
					projectId = new MCUAnalyticsUtils.ProjectId(project, targetName);
					// The project is registered only when ProjectId yields an id; the id date is
					// optional.
					if (projectId.getProjectId() != null) {
						AnalyticsAPI.registerProp(MCUAnalyticsConstants.PROJECT_ID_DATA, Arrays.asList(projectId.getProjectId()));
						AnalyticsAPI.registerProject(projectFile);
						if (projectId.getProjectIdDate() != null) {
							AnalyticsAPI.registerProp(MCUAnalyticsConstants.PROJECT_ID_DATE_DATA, Arrays.asList(projectId.getProjectIdDate()));
						}
						isProjectContextValid = true;
					}
				}
			}
			if (!isProjectContextValid) {
				AnalyticsAPI.unRegisterProject();
			}

			// A flush happens when the caller asks for one or when data is left over for a later
			// pass; otherwise the pass is only tracked.
			if (forceRepositoryFlush || dupesLostPrevention) {
				AnalyticsAPI.flushAnalyticsData();
			} else {
				AnalyticsAPI.trackAnalyticsData();
			}

			// The variable is checked on every pass. The stream is null unless debug mode was on
			// when the register was built, so turning the variable on later prints nothing.
			if (Boolean.parseBoolean(System.getenv(ENV_CUBEIDE_ANALYTICS_DEBUG_MODE)) &&
					this.analyticsDebugTraceOutStream != null) {
				this.analyticsDebugTraceOutStream.println(String.format("------------------------------------------------------------------------------------------"));
				this.analyticsDebugTraceOutStream.println(String.format("[ANALYTICS REQUEST]... %s", this.analyticsDebugRequestOccurrenceNumber));
				// The label records why this pass was flushed or tracked: "On request flushed" for
				// a caller's flush, "Auto flushed" for leftover repeated keys, "Populated" for
				// track only.
				this.analyticsDebugTraceOutStream.println(String.format("[ANALYTICS CACHE MODE]... %s", forceRepositoryFlush ? "On request flushed" : dupesLostPrevention ? "Auto flushed" : "Populated"));
				if (MCUAnalyticsUtils.getUserId() != null) {
					this.analyticsDebugTraceOutStream.println(String.format("[UID]... %s", MCUAnalyticsUtils.getUserId()));
				}
				for (MCUAnalyticsRegisterItem analyticsItem : processedRequestedItems) {
					if (analyticsItem.getValue() != null) {
						this.analyticsDebugTraceOutStream.println(String.format("[DATA].... %s = %s", analyticsItem.getDebugTraceKey(), analyticsItem.getValue()));
					} else {
						this.analyticsDebugTraceOutStream.println(String.format("[EVENT]... %s", analyticsItem.getDebugTraceKey()));
					}
				}
				// Printed only when a project context was chosen; project then holds the root
				// project.
				if (project != null) {
					this.analyticsDebugTraceOutStream.println(String.format("[INTERNAL].... %s = %s", "PRODUCT_MM_MATURITY", MCUAnalytics.isApplicationMassMarketProductionMaturityGrade()));
					this.analyticsDebugTraceOutStream.println(String.format("[INTERNAL].... %s = %s", "PROJECT_NAME", project.getName()));
				}
				if (projectId != null && projectId.getProjectId() != null) {
					this.analyticsDebugTraceOutStream.println(String.format("[DATA].... %s = %s", "PROJECT_ID_DATA", projectId.getProjectId()));
				}
				this.analyticsDebugRequestOccurrenceNumber += 1;
			}
		}
	}
}
