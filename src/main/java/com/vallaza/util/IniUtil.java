/*
 * Holds one ini4j Wini document and a current section name in static fields shared by every caller
 * in the JVM. load must run before any other method, and setSection before the key methods.
 * Changes stay in memory until store writes them to the loaded file.
 */
package com.vallaza.util;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.ini4j.InvalidFileFormatException;
import org.ini4j.Wini;

public class IniUtil {

	private static Wini ini;
	private static String section;
	
	
	public static void load(File f) throws InvalidFileFormatException, IOException {
		 ini = new Wini(f);
	}
	
	public static void setSection(String _section) {
		section = _section;
	}
	
	/**
	 * Adds the key only when it is absent; the same value again does nothing, and a different
	 * value throws.
	 */
	public static void setKeyValuePair(String _key, String _value) throws Exception {
		String existingValue = null;
		
		existingValue = ini.get(section, _key);
		if (existingValue != null) {
			if (!existingValue.equals(_value)) {
				throw new Exception("Section \"" + section + "\" already exists with a different property value " +
									"(" + _key + "," + existingValue + ") ");
			}
		} else {
			ini.put(section, _key, _value);
		}
	}
	
	public static String getPropertyValue(String _key) {
		return ini.get(section, _key);
	}
	
	public static Map<String, String> getProperyMap() {
		return ini.get(section);
	}
	
	public static void store() throws IOException {
		ini.store();
	}
	
	public static boolean isSessionExist() {
		Map<String, String> map = getProperyMap();
		
		if (map != null) return true;
		
		return false;
	}
	
	public static void removeSession() {
		if (isSessionExist())
			ini.remove(section);
	}
}
