/*
 * Holds the string keys for IDE analytics as public static final String fields, grouped by IDE
 * area: application session, target MCU, projects, build, linker script, dialect conversion,
 * debug, debug views, info center and CMake projects. Every field name ends in _DATA or _EVENT.
 * The class has no methods and no state beyond these constants.
 */
package com.st.stm32cube.ide.mcu.analytics;

/**
 * Each field is a compile-time constant, so javac copies its value into every class that reads it;
 * a changed value takes effect in a reading class only after that class is recompiled.
 */
public class MCUAnalyticsConstants
{
	// Application general data
	public static final String IDE_APPLICATION_VERSION_DATA = "ReleaseNumber";
	/**
	 * The field name carries the unit, days, but the key string only says range, so the unit is
	 * not part of what is stored.
	 */
	public static final String IDE_SESSION_DURATION_RANGE_IN_DAYS_DATA = "CubeIDE_session_duration_range";

	// Selected MCU details
	public final static String TARGET_DEVICE_DATA = "CubeIDE_targetDevice";
	public final static String TARGET_SERIE_DATA = "CubeIDE_targetSerie";
	/**
	 * Renaming these two fields leaves the keys unchanged, since only the string values on the
	 * right reach the key's users.
	 */
	public final static String TARGET_DEVICE_MULTICPU_DISBABLING_EVENT = "CubeIDE_disableMultiCPU";
	public final static String TARGET_DEVICE_TRUSTZONE_DISBABLING_EVENT = "CubeIDE_disableTrustZone";

	// Project details
	public final static String PROJECT_ID_DATA = "projectID";
	/**
	 * These two project keys and the application version key above have no CubeIDE_ prefix, so a
	 * filter on that prefix would skip them.
	 */
	public final static String PROJECT_ID_DATE_DATA = "projectID_Date";
	public final static String PROJECT_IMPORT_TRUESTUDIO_EVENT = "CubeIDE_importTrueStudioProject";
	/**
	 * Each _viaMenu key is the plain import key plus a suffix, so the two ways of importing stay
	 * distinct strings while still sharing a common start.
	 */
	public final static String PROJECT_IMPORT_TRUESTUDIO_THRU_DEDICATED_MENU_EVENT = "CubeIDE_importTrueStudioProject_viaMenu";
	public final static String PROJECT_IMPORT_SW4STM32_EVENT = "CubeIDE_importSW4STM32Project";
	public final static String PROJECT_IMPORT_SW4STM32_THRU_DEDICATED_MENU_EVENT = "CubeIDE_importSW4STM32Project_viaMenu";
	public final static String PROJECT_CREATION_EVENT = "CubeIDE_createProject";
	/**
	 * The four creation keys share the CubeIDE_project_ start and differ only in their last word.
	 */
	public final static String PROJECT_CREATION_SOURCETYPE_DATA = "CubeIDE_project_sourceType";
	public final static String PROJECT_CREATION_LANGUAGE_DATA = "CubeIDE_project_language";
	public final static String PROJECT_CREATION_ARTIFACT_TYPE_DATA = "CubeIDE_project_artifact";
	public final static String PROJECT_CREATION_TYPE_DATA = "CubeIDE_project_type";
	public final static String PROJECT_OSTL_ADDON_EVENT = "CubeIDE_projectOstlAddon";
	public final static String PROJECT_OSTL_ADDON_VERSION_DATA = "CubeIDE_openSTLinuxAddon_Version";
	public final static String PROJECT_LINUX_IMPORTED_EVENT = "CubeIDE_projectLinuxImported";
	public final static String PROJECT_TFA_IMPORTED_EVENT = "CubeIDE_projectTfaImported";
	public final static String PROJECT_TFASSP_IMPORTED_EVENT = "CubeIDE_projectTfasspImported";
	public final static String PROJECT_UBOOT_IMPORTED_EVENT = "CubeIDE_projectUbootImported";
	public final static String PROJECT_USER_SPACE_CREATED_EVENT = "CubeIDE_projectUserSpaceCreated";
	public final static String PROJECT_OPTEE_IMPORTED_EVENT = "CubeIDE_projectOpteeImported";
	/**
	 * Generation and update each have a success key and a failure key, and the update count sits
	 * beside them as a separate key.
	 */
	public final static String PROJECT_CODE_GENERATION_FAILURE_EVENT = "CubeIDE_projectCodeGenerationFailure";
	public final static String PROJECT_CODE_GENERATION_SUCCESS_EVENT = "CubeIDE_projectCodeGenerationSuccess";
	public final static String PROJECT_CODE_UPDATE_SUCESS_EVENT = "CubeIDE_projectCodeUpdateSuccess";
	public final static String PROJECT_CODE_UPDATE_FAILURE_EVENT = "CubeIDE_projectCodeUpdateFailure";
	public final static String PROJECT_CODE_UPDATE_COUNT_DATA = "CubeIDE_projectCodeUpdate_Count";
	
	// Build action details
	public static final String BUILD_DURATION_RANGE_IN_MINUTES_DATA = "CubeIDE_build_duration_range";
	/**
	 * The keys up to the artifact type share the CubeIDE_build_ start; the dialect and parallel
	 * keys below use CubeIDE_build with no underscore, so matching on CubeIDE_build_ misses them.
	 */
	public static final String BUILD_LANGUAGE_DATA = "CubeIDE_build_language";
	public static final String BUILD_CONFIG_TYPE_DATA = "CubeIDE_build_config";
	public static final String BUILD_OPTIMIZATION_LEVEL_DATA = "CubeIDE_build_optimizationLevel";
	public static final String BUILD_TOOLCHAIN_VERSION_DATA = "CubeIDE_build_toolchainVersion";
	public static final String BUILD_MEMORY_USAGE_DATA = "CubeIDE_build_memoryUsage";
	public static final String BUILD_ARTIFACT_TYPE_DATA = "CubeIDE_build_artifactType";
	public static final String BUILD_DIALECT_DATA = "CubeIDE_buildDialect";
	public static final String BUILD_PARALLEL_ENABLED_EVENT = "CubeIDE_buildParallelEnabled";

	// Linker Script details
	public static final String LINKER_TARGET_MEMORY_DATA = "CubeIDE_linkerScriptTargetMemory";
	/**
	 * The target memory key and these two usage keys all start with CubeIDE_linkerScript.
	 */
	public static final String LINKER_SCRIPT_CONTENT_USAGE_DATA = "CubeIDE_linkerScriptContentUsage";
	public static final String LINKER_SCRIPT_FILE_USAGE_DATA = "CubeIDE_linkerScriptFileUsage";
	
	// Project dialect convert
	public static final String PROJECT_CONVERT_TO_C_EVENT = "CubeIDE_convertProject_toC";
	/**
	 * The C and C++ conversion keys differ only in their final suffix, toC versus toCPP.
	 */
	public static final String PROJECT_CONVERT_TO_CPP_EVENT = "CubeIDE_convertProject_toCPP";
	
	// Debug details
	public static final String DEBUG_SERVER_NAME_DATA = "CubeIDE_debugServerName";
	/**
	 * Debug keys use three different starts: CubeIDE_dbg_, CubeIDE_debug and CubeIDE_OpenOCD_. A
	 * search for a single prefix therefore finds only part of this group.
	 */
	public static final String DEBUG_LIVE_EXPR_ENABLED_EVENT = "CubeIDE_dbg_enableLiveExpression";
	public static final String DEBUG_SWV_ENABLED_EVENT = "CubeIDE_dbg_enableSWV";
	public static final String DEBUG_OPENOCD_END_USER_SCRIPT_ENABLED_EVENT = "CubeIDE_OpenOCD_enableUserScript";
	public static final String DEBUG_INTERFACE_DATA = "CubeIDE_debugInterface";
	public static final String DEBUG_SHARED_STLINK_ENABLED_EVENT = "CubeIDE_dbg_enableSharedSTLink";
	public static final String DEBUG_IF_LOW_POWER_MODE_DATA = "CubeIDE_debugIfLowPowerMode";
	public static final String DEBUG_STOP_WATCH_DOG_ON_HALT_MODE_DATA = "CubeIDE_debugStopWDG_onHaltMode";
	public static final String DEBUG_RESET_MODE_DATA = "CubeIDE_debugResetMode";
	public static final String DEBUG_MPU_IMAGE_LOADING_MODE_DATA = "CubeIDE_debugMpuImageLoadingMode";
	
	// Debug view usage details
	public static final String VIEW_SWV_DATATRACETIMELINEGRAPH_USAGE_EVENT = "CubeIDE_viewDataTraceTimeline";
	/**
	 * Every key in this view group starts with CubeIDE_view, so one prefix selects the whole
	 * group.
	 */
	public static final String VIEW_SWV_DATATRACE_USAGE_EVENT = "CubeIDE_viewDataTrace";
	public static final String VIEW_SWV_EXCEPTIONTRACELOG_USAGE_EVENT = "CubeIDE_viewExceptionTraceLog";
	public static final String VIEW_SWV_ITMDATACONSOLE_USAGE_EVENT = "CubeIDE_viewITMDataConsole";
	public static final String VIEW_SWV_TRACELOG_USAGE_EVENT = "CubeIDE_viewTraceLog";
	public static final String VIEW_SWV_STATISTICALPROFILING_USAGE_EVENT = "CubeIDE_viewStatisticalProfiling";
	public static final String VIEW_SWV_EXCEPTIONTIMELINEGRAPH_USAGE_EVENT = "CubeIDE_viewExceptionTimelineGraph";
	public static final String VIEW_STACK_ANALYZER_USAGE_EVENT = "CubeIDE_viewStackAnalyzer";
	public static final String VIEW_SFR_USAGE_EVENT = "CubeIDE_viewSFR";
	public static final String VIEW_LIVEEXPRESSION_USAGE_EVENT = "CubeIDE_viewLiveExpression";
	public static final String VIEW_FAULTANALYZER_USAGE_EVENT = "CubeIDE_viewFaultAnalyzer";
	public static final String VIEW_BUILDANALYZER_USAGE_EVENT = "CubeIDE_viewBuildAnalyzer";
	public static final String VIEW_FREERTOS_QUEUES_USAGE_EVENT = "CubeIDE_viewFreertosQueuesUsage";
	public static final String VIEW_FREERTOS_SEMAPHORES_USAGE_EVENT = "CubeIDE_viewFreertosSemaphoresUsage";
	public static final String VIEW_FREERTOS_TASKLIST_USAGE_EVENT = "CubeIDE_viewFreertosTasklistUsage";
	public static final String VIEW_FREERTOS_TIMERS_USAGE_EVENT = "CubeIDE_viewFreertosTimersUsage";
	public static final String VIEW_THREADX_BLOCKPOOLS_USAGE_EVENT = "CubeIDE_viewThreadxBlockpoolsUsage";
	public static final String VIEW_THREADX_BYTEPOOLS_USAGE_EVENT = "CubeIDE_viewThreadxBytepoolsUsage";
	public static final String VIEW_THREADX_EVENTFLAGS_USAGE_EVENT = "CubeIDE_viewThreadxEventflagsUsage";
	public static final String VIEW_THREADX_MUTEXLIST_USAGE_EVENT = "CubeIDE_viewThreadxMutexlistUsage";
	public static final String VIEW_THREADX_QUEUES_USAGE_EVENT = "CubeIDE_viewThreadxQueuesUsage";
	public static final String VIEW_THREADX_SEMAPHORES_USAGE_EVENT = "CubeIDE_viewThreadxSemaphoresUsage";
	public static final String VIEW_THREADX_TASKLIST_USAGE_EVENT = "CubeIDE_viewThreadxTasklistUsage";
	public static final String VIEW_THREADX_TIMERS_USAGE_EVENT = "CubeIDE_viewThreadxTimersUsage";
	
	// Info center details
	public static final String INFO_CENTER_OPEN_ACTION_DATA = "CubeIDE_infoCenter_open";
	/**
	 * Unlike the open action key above, the link keys from here to the video key carry no CubeIDE_
	 * prefix, and the tool link values start with ExtTools_.
	 */
	public static final String INFO_CENTER_COMMUNITYLINK_TWITTER_USAGE_EVENT = "toTwitter";
	public static final String INFO_CENTER_COMMUNITYLINK_FACEBOOK_USAGE_EVENT = "toFacebook";
	public static final String INFO_CENTER_SUPPORTLINK_YOUTUBE_USAGE_EVENT = "toYoutube";
	public static final String INFO_CENTER_SUPPORTLINK_STHOME_USAGE_EVENT = "toST_Home";
	public static final String INFO_CENTER_SUPPORTLINK_STCOMMUNITY_USAGE_EVENT = "toSTCommunity";
	public static final String INFO_CENTER_SUPPORTLINK_STLONGEVITY_USAGE_EVENT ="toST_Longevity_commitment";
	public static final String INFO_CENTER_TOOLLINK_STM32CUBEMX_USAGE_EVENT = "ExtTools_CubeMX_webpage";
	public static final String INFO_CENTER_TOOLLINK_STM32CUBEMONITOR_USAGE_EVENT = "ExtTools_CubeMonitor_webpage";
	public static final String INFO_CENTER_TOOLLINK_STM32CUBEMONITORPWR_USAGE_EVENT = "ExtTools_CubeMonitorPower_webpage";
	public static final String INFO_CENTER_TOOLLINK_STM32CUBEMONITORRF_USAGE_EVENT = "ExtTools_CubeMonitorRF_webpage";
	public static final String INFO_CENTER_TOOLLINK_STM32CUBEMONITORUCPD_USAGE_EVENT = "ExtTools_CubeMonitorUCPD_webpage";
	public static final String INFO_CENTER_TOOLLINK_STM32CUBEPROGRAMMER_USAGE_EVENT = "ExtTools_CubeProgrammer_webpage";
	/**
	 * Two tool link values end in _launch rather than _webpage, so their suffixes differ from
	 * those of the other tool links.
	 */
	public static final String INFO_CENTER_TOOLLINK_eDESIGNSUITE_USAGE_EVENT = "ExtTools_eDesignSuite_launch";
	public static final String INFO_CENTER_TOOLLINK_ALGOBUILDER_USAGE_EVENT = "ExtTools_AlgoBuilder_webpage";
	public static final String INFO_CENTER_TOOLLINK_MOTORCONTROLSUITE_USAGE_EVENT = "ExtTools_STMCSuite_launch";
	/**
	 * The only _DATA key in the info center group besides the open action; the others end in
	 * _EVENT.
	 */
	public static final String INFO_CENTER_VIDEOTUTORIAL_VIDEOID_USAGE_DATA = "TutorialVideo_ID";
	
	// CMAKE project specific Analytics
	public static final String CREATION_IMPORT_CMAKE_PROJECT_DATA = "project_cmak_CubeIde";	
	/**
	 * This event key has exactly the same string as the data key above it, so a comparison by
	 * value cannot tell the two apart.
	 */
	public static final String CREATION_IMPORT_CMAKE_PROJECT_EVENT = "project_cmak_CubeIde";
	
}
