/*
 * Describes one column of a list of values, with its display title, its type, its full values, and
 * the subset that remains after filtering.
 */
package com.vallaza.domain.impl;

import java.util.List;

/**
 * A column of a list of values with its values and the values left after filtering.
 */
public class LovColumnBean extends DomainImpl {

	private String columnName;
	private String columnTitle;
	private String columnType;
	/**
	 * Typed as Object, so one column can mix strings, numbers and dates; nothing here checks them
	 * against columnType.
	 */
	private List<Object> values;
	/**
	 * Kept separately from values, so filtering narrows what is shown without losing the full
	 * list.
	 */
	private List<Object> filterValues;

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getColumnTitle() {
		return columnTitle;
	}

	public void setColumnTitle(String columnTitle) {
		this.columnTitle = columnTitle;
	}

	public String getColumnType() {
		return columnType;
	}

	public void setColumnType(String columnType) {
		this.columnType = columnType;
	}

	public List<Object> getValues() {
		return values;
	}

	public void setValues(List<Object> values) {
		this.values = values;
	}

	public List<Object> getFilterValues() {
		return filterValues;
	}

	public void setFilterValues(List<Object> filterValues) {
		this.filterValues = filterValues;
	}
}
