package com.vallaza.domain.impl;

/**
 * One cell of an exported row: a column name and its value.
 */
public class ProductFamilyVersionBean extends DomainImpl {

	private String columnName;
	private String columnValue;

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getColumnValue() {
		return columnValue;
	}

	public void setColumnValue(String columnValue) {
		this.columnValue = columnValue;
	}
}
