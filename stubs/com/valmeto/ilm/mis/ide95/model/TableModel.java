/*
 * Stand-in for the maker's profiling client library (com.valmeto.ilm.mis.ide95), which cannot be had: a
 * table handed to the file adapters.
 */
package com.valmeto.ilm.mis.ide95.model;

import java.util.Set;

public class TableModel {

	private String tableName;
	private String ownerName;
	private Set<ColumnModel> columns;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public void setColumns(Set<ColumnModel> columns) {
		this.columns = columns;
	}
}
