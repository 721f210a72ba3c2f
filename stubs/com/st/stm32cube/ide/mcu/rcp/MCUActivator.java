// Stand-in for the IDE's application plug-in: the application version and maturity grade come
// from the system properties stubs.applicationVersion and stubs.maturityGrade.
package com.st.stm32cube.ide.mcu.rcp;

public class MCUActivator {

	public enum ApplicationProductionMaturityGradeEnum {
		MassMarket, Internal
	}

	public static String getApplicationVersion() {
		return System.getProperty("stubs.applicationVersion", "1.0.0");
	}

	/** The version's first two numbers: 1.17.0 gives 1.17. */
	public static String getApplicationMainVersion() {
		String[] numbers = getApplicationVersion().split("\\.");
		return numbers.length < 2 ? numbers[0] : numbers[0] + "." + numbers[1];
	}

	public static ApplicationProductionMaturityGradeEnum getApplicationProductionGradeMaturity() {
		String grade = System.getProperty("stubs.maturityGrade");
		return grade == null ? null : ApplicationProductionMaturityGradeEnum.valueOf(grade);
	}
}
