/*
 * Stand-in for the maker's profiling client library (com.valmeto.ilm.mis.ide95), which cannot be had: a key
 * (name, table, columns in order).
 */
package com.valmeto.ilm.mis.ide95.model;

import java.util.List;

public class KeyModel {

	private final String keyName;
	private final String tableName;
	private final List<String> columnNames;

	public KeyModel(String keyName, String tableName, List<String> columnNames) {
		this.keyName = keyName;
		this.tableName = tableName;
		this.columnNames = columnNames;
	}
}
