/*
 * Stand-in for the maker's profiling client library (com.valmeto.ilm.mis.ide95), which cannot be had: the
 * source database types the profiling server connects to.
 */
package com.valmeto.ilm.mis.ide95.util;

public enum ILMConnectionType {

	ORACLE, DB2, SQLSERVER, ODBC;

	/** The type of that name (any case), or null when it is not supported. */
	public static ILMConnectionType getConnectionTypeByName(String name) {
		for (ILMConnectionType type : values()) {
			if (type.name().equalsIgnoreCase(name)) {
				return type;
			}
		}
		return null;
	}

	public String getConnType() {
		return name();
	}
}
