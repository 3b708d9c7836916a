/*
 * Stand-in for the maker's profiling client library (com.valmeto.ilm.mis.ide95), which cannot be had: a
 * column of a TableModel; equal by name.
 */
package com.valmeto.ilm.mis.ide95.model;

public class ColumnModel {

	private String columnName;
	private String dataType;

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ColumnModel && String.valueOf(columnName).equals(String.valueOf(((ColumnModel) other).columnName));
	}

	@Override
	public int hashCode() {
		return String.valueOf(columnName).hashCode();
	}
}
