// Stand-in for the analytics client library and its collection server (not on any registry).
// Records are kept, one a line, in a local repository file; a flush "sends" them by appending them
// to a local sent file. Both live in the folder named by the system property
// stubs.analyticsFolder, by default .analytics under the user's home.
package com.st.library.analyticscore;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class AnalyticsAPI {

	private static final String USER_ID_KEY = "uid";

	private static ToolID tool;
	private static String version;
	private static boolean massMarket;
	private static int connectTimeout;
	private static int readTimeout;

	private static final List<String> events = new ArrayList<>();
	private static final Map<String, List<String>> props = new LinkedHashMap<>();
	private static File project;
	/** The target each project file's id was computed with, so that records show the project's MCU. */
	private static final Map<File, String> targets = new LinkedHashMap<>();

	public static synchronized void initialize(ToolID toolId, String toolVersion, boolean isMassMarket, Object unused) {
		tool = toolId;
		version = toolVersion;
		massMarket = isMassMarket;
	}

	public static synchronized void setConnectTimeout(int millis) { connectTimeout = millis; }

	public static synchronized void setReadTimeout(int millis) { readTimeout = millis; }

	/** Makes sure the user id exists: created once at random, then kept. */
	public static synchronized void checkAnalyticsUpdater() {
		if (userId() == null) {
			Preferences prefs = Preferences.userNodeForPackage(AnalyticsAPI.class);
			prefs.put(USER_ID_KEY, UUID.randomUUID().toString());
			try {
				prefs.flush();
			} catch (BackingStoreException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static synchronized void registerEvent(String key) { events.add(key); }

	public static synchronized void registerProp(String key, List<String> values) { props.put(key, new ArrayList<>(values)); }

	public static synchronized void registerProject(File projectFile) { project = projectFile; }

	public static synchronized void unRegisterProject() { project = null; }

	/** Keeps the current record in the repository and starts a new one. */
	public static synchronized void trackAnalyticsData() {
		append(repositoryFile(), List.of(String.format("tool=%s version=%s massMarket=%s timeouts=%d/%d uid=%s project=%s target=%s events=%s props=%s",
				tool, version, massMarket, connectTimeout, readTimeout, userId(), project, targets.get(project), events, props)));
		events.clear();
		props.clear();
	}

	/** Keeps the current record, then sends every record of the repository and empties it. */
	public static synchronized void flushAnalyticsData() {
		trackAnalyticsData();
		try {
			append(sentFile(), Files.readAllLines(repositoryFile().toPath(), StandardCharsets.UTF_8));
			Files.delete(repositoryFile().toPath());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static synchronized String getProjectID(File projectFile, String targetName) {
		targets.put(projectFile, targetName);
		return UUID.nameUUIDFromBytes((userId() + '|' + projectFile.getAbsolutePath() + '|' + targetName)
				.getBytes(StandardCharsets.UTF_8)).toString();
	}

	public static String getProjectIdDate(File projectFile, String targetName) {
		if (!projectFile.exists()) {
			return null;
		}
		return LocalDate.ofInstant(Instant.ofEpochMilli(projectFile.lastModified()), ZoneId.systemDefault()).toString();
	}

	public static File repositoryFile() { return new File(folder(), "repository.txt"); }

	public static File sentFile() { return new File(folder(), "sent.txt"); }

	private static File folder() {
		return new File(System.getProperty("stubs.analyticsFolder",
				new File(System.getProperty("user.home"), ".analytics").getPath()));
	}

	private static String userId() {
		return Preferences.userNodeForPackage(AnalyticsAPI.class).get(USER_ID_KEY, null);
	}

	private static void append(File file, List<String> lines) {
		try {
			Files.createDirectories(file.getParentFile().toPath());
			Files.write(file.toPath(), lines, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
