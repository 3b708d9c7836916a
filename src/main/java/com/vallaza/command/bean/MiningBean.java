package com.vallaza.command.bean;

/**
 * Plain value holder. Its fields are package-private, so classes in this package can read and
 * write them without the accessors.
 */
public class MiningBean {
	String schemaName; 
	String schemaDesc;
	String targetSchExpName;  
	String devSchema;
	/**
	 * Numeric ids default to 0, so an id that was never set cannot be told apart from a stored 0.
	 */
	long metaSchemaId; 
	long pfv; 
	int rowSyncId; 
	
	String applicationName;
	String applicationDesc;
	long metaApplicationId; 
	
	long metaTableId; 
	String tableName;
	
	
	long  metaColumnId; 
	String columnName;
	 
	long  metaConstraintId; 
	String constraintName; 
	
	
	long  metaConsColId; 
	long  rMetaConsColId;

	public long getMetaConsColId() {
	return metaConsColId;
}

public void setMetaConsColId(long metaConsColId) {
	this.metaConsColId = metaConsColId;
}

/**
 * With the lower-case r after "get", JavaBeans introspection names this property rMetaConsColId.
 * Renaming it to getRMetaConsColId would change the property name to RMetaConsColId and break
 * anything bound by name.
 */
public long getrMetaConsColId() {
	return rMetaConsColId;
}

public void setrMetaConsColId(long rMetaConsColId) {
	this.rMetaConsColId = rMetaConsColId;
}

	/**
	 * @return the metaConstraintId
	 */
	public long getMetaConstraintId() {
		return metaConstraintId;
	}

	/**
	 * @param metaConstraintId the metaConstraintId to set
	 */
	public void setMetaConstraintId(long metaConstraintId) {
		this.metaConstraintId = metaConstraintId;
	}

	/**
	 * @return the constraintName
	 */
	public String getConstraintName() {
		return constraintName;
	}

	/**
	 * @param constraintName the constraintName to set
	 */
	public void setConstraintName(String constraintName) {
		this.constraintName = constraintName;
	}

	/**
	 * @return the metaColumnId
	 */
	public long getMetaColumnId() {
		return metaColumnId;
	}

	/**
	 * @param metaColumnId the metaColumnId to set
	 */
	public void setMetaColumnId(long metaColumnId) {
		this.metaColumnId = metaColumnId;
	}

	/**
	 * @return the columnName
	 */
	public String getColumnName() {
		return columnName;
	}

	/**
	 * @param columnName the columnName to set
	 */
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	/**
	 * @return the tableName
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * @param tableName the tableName to set
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * @return the schemaName
	 */
	public String getSchemaName() {
		return schemaName;
	}

	/**
	 * @param schemaName the schemaName to set
	 */
	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	/**
	 * @return the schemaDesc
	 */
	public String getSchemaDesc() {
		return schemaDesc;
	}

	/**
	 * @param schemaDesc the schemaDesc to set
	 */
	public void setSchemaDesc(String schemaDesc) {
		this.schemaDesc = schemaDesc;
	}

	/**
	 * @return the targetSchExpName
	 */
	public String getTargetSchExpName() {
		return targetSchExpName;
	}

	/**
	 * @param targetSchExpName the targetSchExpName to set
	 */
	public void setTargetSchExpName(String targetSchExpName) {
		this.targetSchExpName = targetSchExpName;
	}

	
	public MiningBean() {
		
	} 
	/**
	 * @return the devSchema
	 */
	public String getDevSchema() {
		return devSchema;
	}

	/**
	 * @param devSchema the devSchema to set
	 */
	public void setDevSchema(String devSchema) {
		this.devSchema = devSchema;
	}

	/**
	 * @return the metaSchemaId
	 */
	public long getMetaSchemaId() {
		return metaSchemaId;
	}

	/**
	 * @param metaSchemaId the metaSchemaId to set
	 */
	public void setMetaSchemaId(long metaSchemaId) {
		this.metaSchemaId = metaSchemaId;
	}

	/**
	 * @return the pfv
	 */
	public long getPfv() {
		return pfv;
	}

	/**
	 * @param pfv the pfv to set
	 */
	public void setPfv(long pfv) {
		this.pfv = pfv;
	}

	/**
	 * @return the rowSyncId
	 */
	public int getRowSyncId() {
		return rowSyncId;
	}

	/**
	 * @param rowSyncId the rowSyncId to set
	 */
	public void setRowSyncId(int rowSyncId) {
		this.rowSyncId = rowSyncId;
	}

	/**
	 * @return the metaTableId
	 */
	public long getMetaTableId() {
		return metaTableId;
	}

	/**
	 * @param metaTableId the metaTableId to set
	 */
	public void setMetaTableId(long metaTableId) {
		this.metaTableId = metaTableId;
	}

	/**
	 * @return the applicationName
	 */
	public String getApplicationName() {
		return applicationName;
	}

	/**
	 * @param applicationName the applicationName to set
	 */
	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	/**
	 * @return the applicationDesc
	 */
	public String getApplicationDesc() {
		return applicationDesc;
	}

	/**
	 * @param applicationDesc the applicationDesc to set
	 */
	public void setApplicationDesc(String applicationDesc) {
		this.applicationDesc = applicationDesc;
	}

	/**
	 * @return the metaApplicationId
	 */
	public long getMetaApplicationId() {
		return metaApplicationId;
	}

	/**
	 * @param metaApplicationId the metaApplicationId to set
	 */
	public void setMetaApplicationId(long metaApplicationId) {
		this.metaApplicationId = metaApplicationId;
	} 
	
	
	

}
