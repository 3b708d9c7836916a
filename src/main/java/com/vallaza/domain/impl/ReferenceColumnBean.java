/*
 * Holds one reference link: a numeric id, a where-clause string, and the aliases of a parent table
 * and a referenced table, all as plain accessors.
 */
package com.vallaza.domain.impl;

public class ReferenceColumnBean extends DomainImpl 
{
	private int refID;
	/**
	 * The where clause is stored as the text given; nothing here builds, checks or escapes it.
	 */
	private String  whereClause;
	private String  parentTableAlias;
	private String refTableAlias;


	public String getParentTableAlias() {
		return parentTableAlias;
	}


	public void setParentTableAlias(String parentTableAlias) {
		this.parentTableAlias = parentTableAlias;
	}


	public int getRefID() {
		return refID;
	}


	public void setRefID(int refID) {
		this.refID = refID;
	}


	public String getRefTableAlias() {
		return refTableAlias;
	}


	public void setRefTableAlias(String refTableAlias) {
		this.refTableAlias = refTableAlias;
	}


	public String getWhereClause() {
		return whereClause;
	}


	public void setWhereClause(String whereClause) {
		this.whereClause = whereClause;
	}

	



}
