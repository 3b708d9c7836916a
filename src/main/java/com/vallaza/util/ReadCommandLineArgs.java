package com.vallaza.util;

/**
 * Reads the value of a flag from the command line arguments.
 */
public class ReadCommandLineArgs {

	/**
	 * @param flag the flag, such as -defnId
	 * @param args the command line arguments
	 * @return the argument that follows the flag, "" when the flag is the last argument, null when the flag is absent
	 */
	public static String readParam(String flag, String[] args) {
		for (int i = 0; i < args.length; i++) {
			if (flag.equals(args[i])) {
				return i + 1 < args.length ? args[i + 1] : "";
			}
		}
		return null;
	}
}
