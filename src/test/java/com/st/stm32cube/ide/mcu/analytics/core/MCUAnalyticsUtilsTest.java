/*
 * Checks how MCUAnalyticsUtils puts durations and counts into labelled ranges and how it turns
 * constant-style names into words. Each case fixes a lower bound as included and the next bound as
 * excluded.
 */
package com.st.stm32cube.ide.mcu.analytics.core;

import static com.st.stm32cube.ide.mcu.analytics.core.MCUAnalyticsUtils.getDurationRangeValue;
import static com.st.stm32cube.ide.mcu.analytics.core.MCUAnalyticsUtils.getRangeValue;
import static com.st.stm32cube.ide.mcu.analytics.core.MCUAnalyticsUtils.TimeRangeEnum.BuildRuntime;
import static com.st.stm32cube.ide.mcu.analytics.core.MCUAnalyticsUtils.TimeRangeEnum.SessionRunTime;
import static java.util.concurrent.TimeUnit.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.st.stm32cube.ide.mcu.analytics.core.MCUAnalyticsUtils.RangeEnum;

import org.junit.jupiter.api.Test;

class MCUAnalyticsUtilsTest {

	@Test
	void durationRangesTakeTheLowerBoundInAndTheUpperBoundOut() {
		// 179 minutes is just under 3 hours, so it falls in the "0" day range, while 3 hours,
		// 0.125 day, starts the next range.
		assertEquals("0", getDurationRangeValue(179, MINUTES, DAYS, SessionRunTime));
		assertEquals("0.125", getDurationRangeValue(3, HOURS, DAYS, SessionRunTime));
		assertEquals("0.5", getDurationRangeValue(23, HOURS, DAYS, SessionRunTime));
		assertEquals("13", getDurationRangeValue(13, DAYS, DAYS, SessionRunTime));
		assertEquals(">2wks", getDurationRangeValue(14, DAYS, DAYS, SessionRunTime));
		assertEquals(">3wks", getDurationRangeValue(21, DAYS, DAYS, SessionRunTime));
		assertEquals("4wks", getDurationRangeValue(400, DAYS, DAYS, SessionRunTime));
		assertEquals("0.25", getDurationRangeValue(15, SECONDS, MINUTES, BuildRuntime));
		assertEquals("9", getDurationRangeValue(9, MINUTES, MINUTES, BuildRuntime));
		assertEquals(">10", getDurationRangeValue(10, MINUTES, MINUTES, BuildRuntime));
		assertEquals(">2h", getDurationRangeValue(3, HOURS, MINUTES, BuildRuntime));
		// With a null range table, the value is returned as it stands in the output unit.
		assertEquals("30", getDurationRangeValue(30, HOURS, HOURS, null));
	}

	@Test
	void durationsMissingTheSecondsTableOrUnknownAreNotRanged() {
		// Millisecond input or output is not ranged, while negative values and Long.MAX_VALUE give
		// Unspecified.
		assertEquals("Not Applicable", getDurationRangeValue(500, MILLISECONDS, SECONDS, BuildRuntime));
		assertEquals("Not Applicable", getDurationRangeValue(5, SECONDS, MILLISECONDS, BuildRuntime));
		assertEquals("Unspecified", getDurationRangeValue(-1, SECONDS, MINUTES, BuildRuntime));
		assertEquals("Unspecified", getDurationRangeValue(Long.MAX_VALUE, SECONDS, MINUTES, BuildRuntime));
	}

	@Test
	void countRangesTakeTheLowerBoundInAndTheUpperBoundOut() {
		assertEquals("4", getRangeValue(4, RangeEnum.Range5));
		assertEquals(">=5", getRangeValue(5, RangeEnum.Range5));
		assertEquals(">=5", getRangeValue(9, RangeEnum.Range5));
		// Long.MAX_VALUE - 1 still falls in the top range; only Long.MAX_VALUE itself gives
		// Unspecified.
		assertEquals(">=25", getRangeValue(Long.MAX_VALUE - 1, RangeEnum.Range5));
		assertEquals("7", getRangeValue(7, null));
		assertEquals("Unspecified", getRangeValue(-1, RangeEnum.Range5));
		assertEquals("Unspecified", getRangeValue(Long.MAX_VALUE, RangeEnum.Range5));
	}

	@Test
	void formatMakesWordsOfDashesAndUnderscores() {
		assertEquals("Disconnect Programmer", MCUAnalyticsUtils.format("DISCONNECT_PROGRAMMER"));
		// A run of dashes or underscores becomes one space; each word is capitalised and the rest
		// lowercased, so buildAll gives Buildall.
		assertEquals("Build All Now", MCUAnalyticsUtils.format("build--all__now"));
		assertEquals("Buildall", MCUAnalyticsUtils.format("buildAll"));
		assertEquals("", MCUAnalyticsUtils.format(""));
		assertNull(MCUAnalyticsUtils.format(null));
	}
}
