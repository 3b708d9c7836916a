/*
 * Stand-in for the maker's profiling client library (com.valmeto.ilm.mis.ide95), which cannot be had: the
 * profiling server's settings (domain, host, port, services, user). The stand-in connects to no server.
 */
package com.valmeto.ilm.mis.ide95.util;

import java.util.Properties;

public class PropertiesReader {

	private final Properties properties;

	public PropertiesReader(Properties properties) {
		this.properties = properties;
	}
}
