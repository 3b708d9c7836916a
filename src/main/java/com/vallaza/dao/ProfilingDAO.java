/*
 * Declares profiling reads and one update. The reads cover meta tables and columns, job status,
 * and unique-column results, which come either as a string or as a KeyModel.
 * updateSchemaNameInProfilingResults rewrites schema names in the results. The type-name arrays
 * group column data types, so callers can decide which columns to profile and how to treat them.
 */
package com.vallaza.dao;

import com.vallaza.domain.impl.ColumnBean;
import com.vallaza.domain.impl.TableBean;
import com.valmeto.ilm.mis.ide95.model.KeyModel;

import java.util.List;
import java.util.Map;

public interface ProfilingDAO {

	String BEAN_NAME = "profilingDAO";
	
	static final String GET_META_TABLES = "AM#PFV#GET_META_TABLES";
	
	static final String GET_META_COLUMNS = "AM#PFV#TABLE#GET_META_COLUMNS";
	
	static final String GET_PROFILE_JOB_STATUS = "AM#PROFILING#GETJOBSTATUS";
	static final String GET_PROFILED_UNIQUE_COLUMNS = "AM#PROFILING#GETPROFILEDUNIQUECOLUMNS";
	static final String UPDATE_FK_PARENT_SCHEMA = "AM#PROFILING#UPDATE_PARENT_TABLE_SCHEMA";
	static final String UPDATE_FK_CHILD_SCHEMA = "AM#PROFILING#UPDATE_CHILD_TABLE_SCHEMA";
	static final String UPDATE_PK_TABLE_SCHEMA = "AM#PROFILING#UPDATE_PK_TABLE_SCHEMA";
	
	/**
	 * Column types listed here are treated as not profilable. Matching depends on the exact
	 * upper-case spellings given.
	 */
	static final String[] NON_PROFILABLE_TYPES = { "BLOB","CLOB","LONG","LONGVARCHAR","LONGVARBINARY","NVARCHAR", "NCHAR" };
	/**
	 * VARCHAR2 is listed next to VARCHAR so both spellings fall in the same group.
	 */
	static final String[] VARCHAR_TYPES = { "VARCHAR","VARCHAR2" };
	static final String[] NUMERIC_TYPES = { "NUMBER","NUMERIC","INT","BIGINT","SMALLINT" }; 
	static final String[] TIMESTAMP_TYPES = { "DATE","DATETIME","TIMESTAMP" };
	
	public List<TableBean> getTableNames(int pfvId, String schemaName, String tableName);
	/**
	 * The all flag widens or narrows the column list; schemaId and databaseType are passed
	 * alongside the schema name.
	 */
	public List<ColumnBean> getColumnNames(String schemaName, String databaseType, long schemaId, boolean all);
	
	public String getProfilingStatus(String schemaName);
	
	/**
	 * Returns the same profiled unique columns that getProfiledUniqueKeys returns as a KeyModel,
	 * but flattened into one String.
	 */
	public String getProfiledUniqueColumnsString(String schemaName, String databaseType, long schemaId);
	
	public KeyModel getProfiledUniqueKeys(String schemaName, String databaseType, long schemaId);
	
	/**
	 * tableMap maps a key to a list of table names, and schemaName is the value written into the
	 * profiling results.
	 */
	public void updateSchemaNameInProfilingResults(String schemaName,Map<String,List<String>> tableMap);

}
