/*
 * Derives build-type flags at compile time from the single ReleaseChannel constant. With the
 * channel set to DEBUG, IsDebugBuild and IsLogableBuild are true, and the test, staging and
 * preview flags are false.
 */
package com.norvavik.blepb.build;

public class BuildSettings {

	public static final String DEBUG = "DEBUG";
	public static final String TEST = "TEST";
	public static final String STAGING = "STAGING";
	public static final String PREVIEW = "PREVIEW";
	public static final String BETA = "BETA";
	public static final String LOGABLE = "LOGABLE";

	public static final String ReleaseChannel = DEBUG;
	public static final boolean IsDefaultChannel = ReleaseChannel.contains("2A2FE0D7");
	public static final boolean IsDebugBuild = ReleaseChannel.equalsIgnoreCase(DEBUG) ? true : false;
	public static final boolean IsTestBuild = ReleaseChannel.equalsIgnoreCase(TEST) ? true : false;
	public static final boolean IsStagingBuild = ReleaseChannel.equalsIgnoreCase(STAGING) ? true : false;
	public static final boolean IsPreviewBuild = ReleaseChannel.equalsIgnoreCase(PREVIEW) ? true : false;
	/**
	 * Logging is on for the LOGABLE, test, debug and staging channels, but not for preview or
	 * beta.
	 */
	public static final boolean IsLogableBuild = ReleaseChannel.equalsIgnoreCase(LOGABLE) || IsTestBuild || IsDebugBuild || IsStagingBuild;

}
