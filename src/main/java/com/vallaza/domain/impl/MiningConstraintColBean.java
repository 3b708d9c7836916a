/*
 * Describes one column of a constraint: its column name, the column name it refers to, both table
 * names and related ids, plus a position and a schema name. MiningConstraintBean.setConsCol
 * appends instances of this class to the owning constraint's list.
 */
package com.vallaza.domain.impl;

public class MiningConstraintColBean {
	/**
	 * Only the six given values are set here. metaColumnId, rMetaConsColumnId, pos and pfvIds stay
	 * 0, and schemaName stays null, until their setters are called. columnName and refColumnName
	 * are stored in consColName and refConsColName.
	 */
	public MiningConstraintColBean(long consColId, long constraintId, String columnName,String refColumnName, String metaTableName, String rTableName) {
		this.consColId = consColId;
		this.constraintId = constraintId;
		this.consColName = columnName;
		this.refConsColName = refColumnName;
		this.metaTableName = metaTableName;
		this.rTableName = rTableName;
	}

	private long consColId;
	private long constraintId;
	private String consColName;
	private String refConsColName;
	private long metaColumnId;
	private long rMetaConsColumnId;
	private String metaTableName;
	private String rTableName;
	/**
	 * Defaults to 0, so an unset position cannot be told apart from a position of 0.
	 */
	private int pos ;

	public int getPos() {
		return pos;
	}
	public void setPos(int pos) {
		this.pos = pos;
	}
	public long getConsColId() {
		return consColId;
	}
	public void setConsColId(long consColId) {
		this.consColId = consColId;
	}
	public String getConsColName() {
		return consColName;
	}
	public void setConsColName(String consColName) {
		this.consColName = consColName;
	}
	public long getConstraintId() {
		return constraintId;
	}
	public void setConstraintId(long constraintId) {
		this.constraintId = constraintId;
	}

	public long getMetaColumnId() {
		return metaColumnId;
	}
	public void setMetaColumnId(long metaColumnId) {
		this.metaColumnId = metaColumnId;
	}

	public String getRefConsColName() {
		return refConsColName;
	}
	public void setRefConsColName(String refConsColName) {
		this.refConsColName = refConsColName;
	}
	public long getRMetaConsColumnId() {
		return rMetaConsColumnId;
	}
	public void setRMetaConsColumnId(long metaConsColumnId) {
		rMetaConsColumnId = metaConsColumnId;
	}
	public String getMetaTableName() {
		return metaTableName;
	}
	public void setMetaTableName(String metaTableName) {
		this.metaTableName = metaTableName;
	}
	public String getRTableName() {
		return rTableName;
	}
	public void setRTableName(String tableName) {
		rTableName = tableName;
	}
	public long getPfvIds() {
		return pfvIds;
	}
	public void setPfvIds(long pfvIds) {
		this.pfvIds = pfvIds;
	}
	private long pfvIds;
	private String schemaName;
	
	public String getSchemaName() {
		return schemaName;
	}
	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

}
