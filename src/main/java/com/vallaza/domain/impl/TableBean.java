/*
 * Names one metadata table by id, table name, and schema name.
 */
package com.vallaza.domain.impl;

/**
 * A metadata table of a product family version.
 */
public class TableBean extends DomainImpl {

	/**
	 * A long rather than an int, so callers must not narrow it.
	 */
	private long metaTableId;
	private String metaTableName;
	private String metaSchemaName;

	public long getMetaTableId() {
		return metaTableId;
	}

	public void setMetaTableId(long metaTableId) {
		this.metaTableId = metaTableId;
	}

	public String getMetaTableName() {
		return metaTableName;
	}

	public void setMetaTableName(String metaTableName) {
		this.metaTableName = metaTableName;
	}

	public String getMetaSchemaName() {
		return metaSchemaName;
	}

	public void setMetaSchemaName(String metaSchemaName) {
		this.metaSchemaName = metaSchemaName;
	}
}
