/*
 * Prints messages to standard output only when the system property informia.showQuartzLog is
 * exactly Y at class load time.
 */
package com.vallaza.schedule.quartz.util;

public class AMQuartzLogUtil {
	public static boolean showLog = false;
	public static final String SHOW_QUARTZ_LOG = "informia.showQuartzLog";
	
	static {
		String showQuartzLog = System.getProperty(SHOW_QUARTZ_LOG);
		if ("Y".equals(showQuartzLog)) {
			showLog = true;
		}
	}
	
	public static void log(String message) {
		if (showLog) {
			System.out.println(message);
		}
	}
}
