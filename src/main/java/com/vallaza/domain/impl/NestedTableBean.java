/*
 * Describes one nested table column: the owner and name of its storage table, the parent table
 * column it backs, and its type name.
 */
package com.vallaza.domain.impl;

/**
 * A nested table column of an Oracle table and the table that stores it.
 */
public class NestedTableBean extends DomainImpl {

	private String owner;
	private String tableName;
	private String parentTableColumn;
	private String tableTypeName;

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getParentTableColumn() {
		return parentTableColumn;
	}

	public void setParentTableColumn(String parentTableColumn) {
		this.parentTableColumn = parentTableColumn;
	}

	public String getTableTypeName() {
		return tableTypeName;
	}

	public void setTableTypeName(String tableTypeName) {
		this.tableTypeName = tableTypeName;
	}
}
