/*
 * Carries the table, schema and application names and ids, the entity ids and the table type
 * chosen on a page, passing them along as one object. It extends DomainImpl, so it also carries
 * whatever that base type adds. Every field is private and has a plain getter and setter with no
 * checks.
 */
package com.vallaza.command.bean;

import com.vallaza.domain.impl.DomainImpl;

public class RetrAutoEntParamsBean extends DomainImpl{
	//Variables from the page
	 private String metaTableName; 
	 private String metaAppName;
	 private String metaSchemaName;
 
	 /**
	  * A free-form String; this class does not restrict it to any set of table types.
	  */
	 private String metaTableType;
	 
	 /**
	  * These ids are primitive ints, so an id the page never sent reads as 0 instead of null, and
	  * callers cannot tell that apart from a real id of 0.
	  */
	 private int metaTableId;
	 private int metaSchemaId; 
	 private int metaAppId;
	 private int entityId;
	 private int interimId;
	 private int entityTableId;
	 
	 
	 
	public int getEntityTableId() {
		return entityTableId;
	}
	public void setEntityTableId(int entityTableId) {
		this.entityTableId = entityTableId;
	}
	public int getInterimId() {
		return interimId;
	}
	public void setInterimId(int interimId) {
		this.interimId = interimId;
	}
	public int getMetaAppId() {
		return metaAppId;
	}
	public void setMetaAppId(int metaAppId) {
		this.metaAppId = metaAppId;
	}
	public int getEntityId() {
		return entityId;
	}
	public void setEntityId(int entityId) {
		this.entityId = entityId;
	}
	public String getMetaAppName() {
		return metaAppName;
	}
	public void setMetaAppName(String metaAppName) {
		this.metaAppName = metaAppName;
	}
	public String getMetaTableName() {
		return metaTableName;
	}
	public void setMetaTableName(String metaTableName) {
		this.metaTableName = metaTableName;
	}
	public int getMetaTableId() {
		return metaTableId;
	}
	public void setMetaTableId(int metaTableId) {
		this.metaTableId = metaTableId;
	}
	public int getMetaSchemaId() {
		return metaSchemaId;
	}
	public void setMetaSchemaId(int metaSchemaId) {
		this.metaSchemaId = metaSchemaId;
	}
	public String getMetaSchemaName() {
		return metaSchemaName;
	}
	public void setMetaSchemaName(String metaSchemaName) {
		this.metaSchemaName = metaSchemaName;
	}
	public String getMetaTableType() {
		return metaTableType;
	}
	public void setMetaTableType(String metaTableType) {
		this.metaTableType = metaTableType;
	}
	 
	 
	 
}
