package com.st.stm32cube.ide.mcu.analytics.core;

import com.st.library.analyticscore.AnalyticsAPI;
import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.ide.common.services.core.helpers.HierarchicalProjectTreeRecoveryHelper;
import com.st.stm32cube.ide.common.services.core.helpers.TargetHelper;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTree;
import com.st.stm32cube.ide.mcu.analytics.MCUAnalyticsPlugin;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.projectnatures.core.MCURootProjectNature;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class MCUAnalyticsUtils {

	/**
	 * Get user id from Java user preferences to build analytics project id information
	 */
	protected static String getUserId() {
		String uid = null;
		// Read from the Java user preferences tree, not the Eclipse preference store. Returns null
		// when the key has never been written.
		Preferences prefs = Preferences.userRoot().node(MCUAnalytics.getCubeAnalyticsPreferenceKeyPath());
		if (prefs != null) {
			uid = prefs.get(MCUAnalytics.getEndUserIdKey(), null);
		}
		return uid;
	}

	/**
	 * Get local project file path to build analytics project id information
	 */
	protected static File getProjectFile(final IProject rootProject) {
		// The project must have a location, otherwise getLocation() fails here; ProjectId checks
		// this before calling. Without the Cube nature, with no existing .ioc file, or on
		// CoreException, the project directory itself is used.
		File projectFile = new File(rootProject.getLocation().toOSString());
		try {
			if (ProjectUtilities.hasProjectNature(rootProject,
					"com.st.stm32cube.ide.mcu.MCUCubeProjectNature")) {
				// currently the project file is not stored on disk
				// then we get the MX file path to build the project id 
				// and the date of the last project id information
				IFile iocFile = rootProject
						.getFile(rootProject.getName() + ".ioc");
				if ((iocFile != null) && iocFile.exists()) {
					projectFile = new File(iocFile.getLocation().toOSString());
				}
			}
		} catch (CoreException e) {
			MCULoggerPlugin.logException(MCUAnalyticsPlugin.getUniqueIdentifier(), e);
		}
		return projectFile;
	}

	/**
	 * Get root project
	 *
	 * @param project initial Project
	 * @return the Project
	 */
	protected static IProject getRootProject(final IProject project) {
		IProject rootProject = project;
		IProject parentProject = project;
		try {
			// Walks up the parent directories of the project location until a project with the
			// root nature is found. If none is found, the given project is returned. On
			// CoreException the last project reached is returned, even if it lacks the root
			// nature.
			while (parentProject != null
					&& !ProjectUtilities.hasProjectNature(parentProject, MCURootProjectNature.NATURE_ID)) {
				File parentFile = parentProject.getLocation().toFile().getParentFile();
				parentProject = ProjectUtilities.getProject(parentFile);
			}
		} catch (CoreException e) {
			MCULoggerPlugin.logException(MCUAnalyticsPlugin.getUniqueIdentifier(), e);
		}
		if (parentProject != null) {
			rootProject = parentProject;
		}

		return rootProject;
	}

	/**
	 * This class associates the project Id to the date of creation
	 */
	protected static class ProjectId {
		private String projectId;
		private String projectIdDate;

		@SuppressWarnings("unused")
		private ProjectId() {
		}

		/**
		 * Constructor
		 *
		 * @param project    the project
		 * @param targetName the name of the target board or the chip, looked up
		 *                   from the first application project when null
		 */
		public ProjectId(final IProject project, final String targetName) {
			File projectFile = null;
			String _targetName = targetName;
			if (project != null && project.exists()) {
				if (project.getLocation() != null) {
					projectFile = MCUAnalyticsUtils.getProjectFile(project);
				}

				// When several application projects exist, the Set's iteration order decides which
				// one supplies the MCU name.
				if (_targetName == null && project.getLocation() != null) {

					String projectPath = project.getLocation().toOSString();
					HierarchicalProjectTree projectTree = HierarchicalProjectTreeRecoveryHelper
							.getProjectTree(projectPath);

					if (projectTree != null) {
						Set<IProject> applicativeProjects = projectTree.getApplicationProjects();
						if (!applicativeProjects.isEmpty()) {
							try {
								TargetHelper targetHelper = new TargetHelper(applicativeProjects.iterator().next());
								ITargetObject targetObject = targetHelper.getMcu();
								if (targetObject != null) {
									_targetName = targetObject.getName();
								}
							} catch (BuildException | CoreException e) {
								MCULoggerPlugin.logException(MCUAnalyticsPlugin.getUniqueIdentifier(), e);
							}
						}
					}

				}
			}
			// Both fields stay null unless a project file and a target name were found, so the
			// getters may return null.
			if (projectFile != null && _targetName != null) {
				projectId = AnalyticsAPI.getProjectID(projectFile, _targetName);
				projectIdDate = AnalyticsAPI.getProjectIdDate(projectFile, _targetName);
			}
		}

		public String getProjectId() {
			return projectId;
		}

		public String getProjectIdDate() {
			return projectIdDate;
		}
	}
	
	/**
	 * Each constant holds two tables. The lower table is in the next finer unit and is used when
	 * the duration is under one target unit; the upper table is in the target unit. Bounds are
	 * lower-inclusive and upper-exclusive, and the first match in insertion order wins. For
	 * SessionRunTime with DAYS: 5 hours gives "0.125", 3 days has no entry and gives "3", and 20
	 * days gives ">2wks".
	 */
	public enum TimeRangeEnum {
		SessionRunTime(
			// Hours Range
			// each session running for less than 3 hours is given a value of 0 days.
			new LinkedHashMap<TimeRange, String>() {
				{
					put(new TimeRange(0, 3), "0");
					put(new TimeRange(3, 6), "0.125");
					put(new TimeRange(6, 12), "0.25");
					put(new TimeRange(12, 24), "0.5");
				}
			},
			// Days Range
			new LinkedHashMap<TimeRange, String>() {
				{
					put(new TimeRange(14, 21), ">2wks");
					put(new TimeRange(21, 28), ">3wks");
					put(new TimeRange(28, Long.MAX_VALUE), "4wks");
				}
			}
		),
		/**
		 * For BuildRuntime with MINUTES: 20 seconds gives "0.25", 5 minutes has no entry and gives
		 * "5", and 12 minutes gives ">10".
		 */
		BuildRuntime(
			// Seconds Range
			new LinkedHashMap<TimeRange, String>() {
				{
					// each build running for less than 15 seconds is given a value of 0 minutes.
					put(new TimeRange(0, 15), "0");
					put(new TimeRange(15, 30), "0.25");
					put(new TimeRange(30, 60), "0.5");
				}
			},
			// Minutes Range
			new LinkedHashMap<TimeRange, String>() {
				{
					put(new TimeRange(10, 15), ">10");
					put(new TimeRange(15, 30), ">15");
					put(new TimeRange(30, 45), ">30");
					put(new TimeRange(45, 60), ">45");
					put(new TimeRange(60, 120), ">1h");
					put(new TimeRange(120, Long.MAX_VALUE), ">2h");
				}
			}
		);

		/**
		 * There is no equals or hashCode override, so map keys match by identity; lookups must use
		 * the instances taken from keySet.
		 */
		public static class TimeRange {
			private long lowerBound;
			private long upperBound;

			@SuppressWarnings("unused")
			private TimeRange() {
				// not allowed default constructor
			}

			public TimeRange(long lowerBound, long upperBound) {
				this.lowerBound = lowerBound;
				this.upperBound = upperBound;
			}

			public long getLowerBound() {
				return lowerBound;
			}

			public long getUpperBound() {
				return upperBound;
			}

		}

		private LinkedHashMap<TimeRange, String> timeUnitLowerRange;
		private LinkedHashMap<TimeRange, String> timeUnitUpperRange;

		/**
		 * Leaves both tables null; no constant uses it.
		 */
		TimeRangeEnum() {
			// not allowed default constructor
		}

		TimeRangeEnum(LinkedHashMap<TimeRange, String> lowerRange, LinkedHashMap<TimeRange, String> upperRange) {
			this.timeUnitLowerRange = lowerRange;
			this.timeUnitUpperRange = upperRange;
		}

		public LinkedHashMap<TimeRange, String> getTimeUnitLowerRange() {
			return timeUnitLowerRange;
		}

		public LinkedHashMap<TimeRange, String> getTimeUnitUpperRange() {
			return timeUnitUpperRange;
		}
	};

	public enum RangeEnum {
		Range5(
			new LinkedHashMap<Range, String>() {
				{
					put(new Range(5, 10), ">=5");
					put(new Range(10, 15), ">=10");
					put(new Range(15, 20), ">=15");
					put(new Range(20, 25), ">=20");
					put(new Range(25, Long.MAX_VALUE), ">=25");
				}
			}
		);

		public static class Range {
			private long lowerBound;
			private long upperBound;

			@SuppressWarnings("unused")
			private Range() {
				// not allowed default constructor
			}

			public Range(long lowerBound, long upperBound) {
				this.lowerBound = lowerBound;
				this.upperBound = upperBound;
			}

			public long getLowerBound() {
				return lowerBound;
			}

			public long getUpperBound() {
				return upperBound;
			}

		}

		private LinkedHashMap<Range, String> ranges;

		RangeEnum() {
			// not allowed default constructor
		}

		RangeEnum(LinkedHashMap<Range, String> ranges) {
			this.ranges = ranges;
		}

		public LinkedHashMap<Range, String> getRanges() {
			return ranges;
		}
	};

	/**
	 *
	 * @param duration the duration to classify
	 * @param durationTimeUnit time unit of the duration
	 * @param rangeTimeUnit Target time unit for the returned value
	 * @param timeRangeEnum ranges to look up, or null for the plain value
	 * @return value within the range
	 */
	public static String getDurationRangeValue(long duration, TimeUnit durationTimeUnit, TimeUnit rangeTimeUnit, TimeRangeEnum timeRangeEnum) {
		// Negative values and Long.MAX_VALUE mark an unknown duration.
		if (duration < 0) {
			return "Unspecified";
		} else if (duration == Long.MAX_VALUE) {
			return "Unspecified";
		}

		// when no lower range matches, fall through to the next finer time unit
		switch (rangeTimeUnit) {
		case DAYS:
			if (timeRangeEnum != null) {
				// TimeUnit conversions truncate. For example, 30 hours is 1 day here, which misses
				// every upper range of SessionRunTime and yields "1".
				if (durationTimeUnit.toDays(duration) == 0) {
					for (TimeRangeEnum.TimeRange range : timeRangeEnum.getTimeUnitLowerRange().keySet()) {
						if (durationTimeUnit.toHours(duration) >= range.getLowerBound()
								&& durationTimeUnit.toHours(duration) < range.getUpperBound()) {
							return timeRangeEnum.getTimeUnitLowerRange().get(range);
						}
					}
				} else {
					for (TimeRangeEnum.TimeRange range : timeRangeEnum.getTimeUnitUpperRange().keySet()) {
						if (durationTimeUnit.toDays(duration) >= range.getLowerBound()
								&& durationTimeUnit.toDays(duration) < range.getUpperBound()) {
							return timeRangeEnum.getTimeUnitUpperRange().get(range);
						}
					}
					return Long.toString(durationTimeUnit.toDays(duration));
				}
			} else {
				return Long.toString(durationTimeUnit.toDays(duration));
			}
		case HOURS:
			if (timeRangeEnum != null) {
				if (durationTimeUnit.toHours(duration) == 0) {
					for (TimeRangeEnum.TimeRange range : timeRangeEnum.getTimeUnitLowerRange().keySet()) {
						if (durationTimeUnit.toMinutes(duration) >= range.getLowerBound()
								&& durationTimeUnit.toMinutes(duration) < range.getUpperBound()) {
							return timeRangeEnum.getTimeUnitLowerRange().get(range);
						}
					}
				} else {
					for (TimeRangeEnum.TimeRange range : timeRangeEnum.getTimeUnitUpperRange().keySet()) {
						if (durationTimeUnit.toHours(duration) >= range.getLowerBound()
								&& durationTimeUnit.toHours(duration) < range.getUpperBound()) {
							return timeRangeEnum.getTimeUnitUpperRange().get(range);
						}
					}
					return Long.toString(durationTimeUnit.toHours(duration));
				}
			} else {
				return Long.toString(durationTimeUnit.toHours(duration));
			}
		case MINUTES:
			if (timeRangeEnum != null) {
				if (durationTimeUnit.toMinutes(duration) == 0) {
					for (TimeRangeEnum.TimeRange range : timeRangeEnum.getTimeUnitLowerRange().keySet()) {
						if (durationTimeUnit.toSeconds(duration) >= range.getLowerBound()
								&& durationTimeUnit.toSeconds(duration) < range.getUpperBound()) {
							return timeRangeEnum.getTimeUnitLowerRange().get(range);
						}
					}
				} else {
					for (TimeRangeEnum.TimeRange range : timeRangeEnum.getTimeUnitUpperRange().keySet()) {
						if (durationTimeUnit.toMinutes(duration) >= range.getLowerBound()
								&& durationTimeUnit.toMinutes(duration) < range.getUpperBound()) {
							return timeRangeEnum.getTimeUnitUpperRange().get(range);
						}
					}
					return Long.toString(durationTimeUnit.toMinutes(duration));
				}
			} else {
				return Long.toString(durationTimeUnit.toMinutes(duration));
			}
		case SECONDS:
			if (timeRangeEnum != null) {
				if (durationTimeUnit.toSeconds(duration) == 0) {
					for (TimeRangeEnum.TimeRange range : timeRangeEnum.getTimeUnitLowerRange().keySet()) {
						if (durationTimeUnit.toMillis(duration) >= range.getLowerBound()
								&& durationTimeUnit.toMillis(duration) < range.getUpperBound()) {
							return timeRangeEnum.getTimeUnitLowerRange().get(range);
						}
					}
					// In the SECONDS case, a miss in the lower table, which is compared in
					// milliseconds, returns "Not Applicable" here.
					return "Not Applicable";
				} else {
					for (TimeRangeEnum.TimeRange range : timeRangeEnum.getTimeUnitUpperRange().keySet()) {
						if (durationTimeUnit.toSeconds(duration) >= range.getLowerBound()
								&& durationTimeUnit.toSeconds(duration) < range.getUpperBound()) {
							return timeRangeEnum.getTimeUnitUpperRange().get(range);
						}
					}
					return Long.toString(durationTimeUnit.toSeconds(duration));
				}
			} else {
				return Long.toString(durationTimeUnit.toSeconds(duration));
			}
		default:
			// Target units finer than SECONDS, such as MILLISECONDS, always land here.
			return "Not Applicable";
		}
	}

	/**
	 * With Range5: 7 gives ">=5", 30 gives ">=25", and 3 gives "3". A null rangeEnum always gives
	 * the plain number, and negative values and Long.MAX_VALUE give "Unspecified".
	 */
	public static String getRangeValue(long value, RangeEnum rangeEnum) {
		if (value < 0) {
			return "Unspecified";
		} else if (value == Long.MAX_VALUE) {
			return "Unspecified";
		}
		if (rangeEnum != null) {
			for (RangeEnum.Range range : rangeEnum.getRanges().keySet()) {
				if (value >= range.getLowerBound() && value < range.getUpperBound()) {
					return rangeEnum.getRanges().get(range);
				}
			}
		}
		return Long.toString(value);
	}

	// Replaces dashes and underscores with spaces and capitalizes each word
	// example: Undo -> Undo, DISCONNECT_PROGRAMMER -> Disconnect Programmer
	public static String format(String str) {
		if (str == null || str.isEmpty()) {
			return str; // if the String is null or empty, return it as it is
		} else {
			// First replace all the dashes with a space
			str = String.join(" ", str.split("-+"));
			// second replace all the underscores with a space
			str = String.join(" ", str.split("_+"));

			// lower the case
			str = str.toLowerCase();

			// Because the text is lowercased first, inner capitals are lost: "buildAll" becomes
			// "Buildall".
			return Arrays.stream(str.split("\\s+"))
					.filter(t -> !t.isEmpty())
					.map(t -> t.substring(0, 1).toUpperCase() + t.substring(1))
					.collect(Collectors.joining(" "));
		}
	}
}
