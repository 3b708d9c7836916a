/*
 * Groups one constraint's ids, table and constraint names and type with the
 * MiningConstraintColBean entries that make it up. The constructor fills every scalar field except
 * consCol. Columns are added afterwards, one per setConsCol call, into a list that the instance
 * initializer creates before the constructor body runs, so a new bean starts with an empty,
 * non-null list.
 */
package com.vallaza.domain.impl;

import java.util.ArrayList;

public class MiningConstraintBean {

	public MiningConstraintBean(long constraintId, String metaTableName, String rTableName,long pfvId, long metaTableId,
			String metaConstraintName, String  rMetaConstraint, String constraintType) {
		this.constraintId = constraintId;
		this.metaTableName = metaTableName;
		this.rTableName = rTableName;
		this.metaConstraintName = metaConstraintName;
		this.rMetaConstraintName = rMetaConstraint;
		this.pfvId = pfvId;
		this.metaTableId = metaTableId;
		this.constraintType = constraintType;
	}

	/**
	 * Collects every column passed to setConsCol, in call order.
	 */
	private ArrayList<MiningConstraintColBean> children;
	{
		children = new ArrayList<MiningConstraintColBean>();
	}

	public ArrayList<MiningConstraintColBean> getConsColBeans() {
		return children;
	}
	/**
	 * Replaces the list outright, so later setConsCol calls append to the list passed here;
	 * passing null makes the next setConsCol throw NullPointerException.
	 */
	public void setConsColBeans(ArrayList<MiningConstraintColBean> consColBeans) {
		this.children = consColBeans;
	}
	public long getConstraintId() {
		return constraintId;
	}
	public void setConstraintId(long constraintId) {
		this.constraintId = constraintId;
	}
	public String getMetaConstraintName() {
		return metaConstraintName;
	}
	public void setMetaConstraintName(String metaConstraintName) {
		this.metaConstraintName = metaConstraintName;
	}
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
	public long getPfvId() {
		return pfvId;
	}
	public void setPfvId(long pfvId) {
		this.pfvId = pfvId;
	}
	public String getRMetaConstraintName() {
		return rMetaConstraintName;
	}
	public void setRMetaConstraintName(String metaConstraintName) {
		rMetaConstraintName = metaConstraintName;
	}
	public String getRTableName() {
		return rTableName;
	}
	public void setRTableName(String tableName) {
		rTableName = tableName;
	}

	private String metaTableName;
	private String rTableName;
	private long pfvId;
	private long constraintId;
	private String metaConstraintName;
	private String rMetaConstraintName;
	private long metaTableId;
	private MiningConstraintColBean consCol;
	private String constraintType;

	public MiningConstraintColBean getConsCol() {
		return consCol;
	}
	/**
	 * Keeps only the latest column in consCol but also appends it to children, so calling it with
	 * columns A and then B leaves consCol = B and children = [A, B].
	 */
	public void setConsCol(MiningConstraintColBean consCol) {
		this.consCol = consCol;
		this.children.add(consCol);
	}
	
	public String getConstraintType() {
		return constraintType;
	}
	public void setConstraintType(String constraintType) {
		this.constraintType = constraintType;
	}
}
