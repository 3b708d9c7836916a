/*
 * Declares how source database metadata is mined and recorded. Tables, child tables, columns and
 * constraints are read from a source schema and written as application, schema, table, column and
 * constraint meta rows. The interface also holds the statement keys, literal SQL and
 * platform-specific identity queries an implementation uses. initializeApplication,
 * initializeSchema and initializeTable each return a long, and each lower level takes the id of
 * the level above (applicationId, then schemaId). The MiningConstraintBean list from
 * initializeConstraints matches the element type that updateReferentialIds accepts. Most write
 * methods take both a working Connection and a second globalConnection, plus an overWrite flag.
 */
package com.vallaza.dao;

import com.vallaza.aop.AMEngineLogAdvice;
import com.vallaza.command.bean.MiningBean;
import com.vallaza.command.bean.MiningParamsBean;
import com.vallaza.dao.impl.MiningDAOImpl;
import com.vallaza.domain.impl.MiningConstraintBean;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;

public interface MiningDAO {
	
	
	
	
	/**
	 * Returns table names only, as plain strings; column and constraint detail comes from the
	 * separate loaders below.
	 */
	public List<String> loadTables(String schemaName, MiningParamsBean miningParamsBean) throws Exception;
	/**
	 * tablesAdded is a concrete ArrayList owned by the caller, so entries put into it during the
	 * call stay visible to the caller afterwards. The return type is a raw List, so callers must
	 * cast its elements.
	 */
	public List loadChildTables(List<String> tableName, String databaseType, String connectionName, String pUserName, String pUserPassword, String url, JdbcTemplate template,ArrayList<String> tablesAdded ) throws Exception;
	
	
	/**
	 * Each column comes back as a Map of string keys to string values rather than a typed bean, so
	 * callers depend on the key names the implementation uses.
	 */
	public List<Map<String,String>> loadColumns(String schemaName, String tableName, String databaseType, JdbcTemplate template,String connectionName) throws Exception;
	
	/**
	 * Takes the same connection details as loadConstraints, so a caller can test for constraints
	 * before asking for the full rows.
	 */
	public boolean areThereConstraints(String schemaName, String tableName, String databaseType, String connectionName, String pUserName, String pUserPassword, String url, JdbcTemplate template) throws Exception;
	public void commitGlobalConnection(Connection connection) throws Exception;	
	/**
	 * constraintType narrows which constraints are returned; the rows use the same string-map
	 * shape as loadColumns.
	 */
	public List<Map<String,String>> loadConstraints(String schemaName, String tableName, String databaseType, String connectionName, String pUserName, String pUserPassword, String url, String constraintType, JdbcTemplate template) throws Exception;
	
	public long initializeApplication(String schemaName,long applicationType, Connection connection,String dbType,int platformId, boolean overWrite, Connection globalConnection,String userName) throws Exception;	
	public long initializeSchema(long applicationId, String schemaName, Connection connection,String dbType,int platformId,boolean overWrite,Connection globalConnection, String userName) throws Exception;	
	public long initializeTable(long schemaId, long applicationId,String tableName, Connection connection,String dbType,int platformId, boolean overWrite,Connection globalConnection, String userName, List<MiningBean> miningBeans) throws Exception;
	
	/**
	 * Unlike the initialize methods above, this one returns a boolean rather than a new id. It
	 * takes a single connection, pConn, with no separate global connection.
	 */
	public boolean initializeApplicationTable(long published_PfvId, long schemaId, long tableId,boolean setSchemaExists,Connection pConn, int entityType,List<MiningBean> miningBeans) throws Exception;
	
	/**
	 * Returns the recorded constraints as beans; the MiningConstraintBean element type is the one
	 * updateReferentialIds takes, though as a concrete ArrayList.
	 */
	public List<MiningConstraintBean> initializeConstraints(long installationTypeId, long arViewPfvId, List<Map<String,String>> constraints,String schemaName,String tableName,Connection connection,String dbType,boolean overWrite,Connection globalConnection, String userName) throws Exception ;
	public void initializeColumns(List<Map<String,String>> columns, long installationTypeId, long tableType,String schemaName,Connection connection,String dbType,boolean overWrite,Connection globalConnection,List<MiningBean> miningBeans) throws Exception;
	
	/**
	 * Works on a single schema connection only, with no global connection or overWrite flag.
	 */
	public void updateReferentialIds(ArrayList<MiningConstraintBean> constraints,String dbType, Connection schemaConnection)  throws Exception;
	
	/**
	 * Takes a list of table names and returns a String-to-String map, read through a JdbcTemplate
	 * rather than a raw Connection.
	 */
	public Map<String, String> getTableAppAssoc(List<String> tableList,JdbcTemplate template) throws Exception;
	
	public void setAdvice(AMEngineLogAdvice advice);

	/**
	 * The three insertAll methods share one parameter set: an upload pfv id, a name list, both
	 * connections, an overwrite flag, a user name, a MiningBean list and a context string.
	 * insertAllTables also takes a schemaId.
	 */
	public void insertAllSchemas(long uploadPfvId, List<String> schemas, Connection connection, String dbType, int installationTypeId, boolean overWriteDatabaseVersion, Connection globalConnection, String userName, List<MiningBean> miningBeans, String context) throws Exception;
	public void insertAllApplications(List<String> applications, long uploadPfvId, Connection connection, String dbType, int installationTypeId, boolean overWriteDatabaseVersion, Connection globalConnection, String userName, List<MiningBean> miningBeans, String context) throws Exception;
	public void insertAllTables(long uploadPfvId, long schemaId, List<String> tables, Connection connection, String dbType, int installationTypeId, boolean overWriteDatabaseVersion, Connection globalConnection, String userName, List<MiningBean> miningBeans, String context) throws Exception;
	
	/**
	 * The getAll readers all take an upload pfv id and read through the global connection, each
	 * returning MiningBean rows for one metadata level.
	 */
	public List<MiningBean> getAllSchemas(long uploadPfvId, Connection globalConnection)  throws Exception;
	public List<MiningBean> getAllApplications(long uploadPfvId, Connection globalConnection)  throws Exception;
	public List<MiningBean> getAllTablesInPfv(long uploadPfvId, Connection globalConnection)  throws Exception;
	public List<MiningBean> getAllAppTablesInPfv(long uploadPfvId, Connection globalConnection)  throws Exception;
	public List<MiningBean> getAllColumnsInPfv(long uploadPfvId, Connection globalConnection)  throws Exception;
	public List<MiningBean> getAllConstraintsInPfv(long uploadPfvId, Connection globalConnection)  throws Exception;
	
	public List<MiningBean> getAllConsColumns(long uploadPfvId, Connection globalConnection)  throws Exception;
	
	
	/**
	 * Interface fields are implicitly public static final, so every constant below is a shared
	 * compile-time value.
	 */
	public static final String BEAN_NAME = "miningDAO";
	
	/**
	 * These MINING# values are named statement keys, not SQL text; only the constants from
	 * GET_R_CONSTRAINT_COLS on hold literal SQL.
	 */
	static final String GET_APPLICATION = "MINING#GET_META_APPLICATION#QUERY";
	static final String GET_SCHEMA = "MINING#GET_META_SCHEMA#QUERY";
	
	static final String GET_TABLE = "MINING#GET_META_TABLE#QUERY";
	static final String GET_COLUMN_DETAILS = "MINING#GET_META_COLUMN_DETAILS#QUERY";
	static final String GET_COLUMN_ID = "MINING#GET_COLUMN_ID#QUERY";
	static final String GET_CONSTRAINT = "MINING#GET_META_CONSTRAINT#QUERY";
	static final String GET_CONSTRAINT_COL = "MINING#GET_CONSTRAINT_COL#QUERY";
	static final String GET_APPID_FOR_TABLE = "MINING#GET_APPID_FOR_TABLE#QUERY";
	
	static final String INSERT_META_APPLICATION = "MINING#CREATE_META_APPLICATION#INSERT";
	static final String INSERT_META_SCHEMA = "MINING#CREATE_META_SCHEMA#INSERT";
	static final String INSERT_META_TABLE = "MINING#CREATE_META_TABLE#INSERT";
	
	static final String INSERT_META_APPTABLE = "MINING#CREATE_META_APP_TABLE#INSERT";			
	static final String INSERT_META_COLUMN = "MINING#CREATE_META_COLUMN#INSERT";	
	static final String UPDATE_META_COLUMN = "MINING#UPDATE_META_COLUMN#UPDATE";	
	
	static final String INSERT_META_CONSTRAINT = "MINING#CREATE_META_CONSTRAINT#INSERT";
	static final String INSERT_CONSTRAINT_COL = "MINING#CREATE_META_CONS_COL#INSERT";
	
	
	
	//the following are to check if records exist before inserting
	static final String CHECK_APPLICATION_EXISTS = "MINING#CHECK_APPLICATION_EXISTS#QUERY";		
	static final String CHECK_SCHEMA_EXISTS = "MINING#CHECK_SCHEMA_EXISTS#QUERY";
	static final String CHECK_TABLE_EXISTS = "MINING#CHECK_TABLE_EXISTS#QUERY";
	static final String CHECK_APP_TABLE_EXISTS = "MINING#CHECK_APP_TABLE_EXISTS#QUERY";			
	static final String CHECK_COLUMN_EXISTS = "MINING#CHECK_COLUMN_EXISTS#QUERY";	
	static final String CHECK_CONSTRAINT_EXISTS= "MINING#CHECK_CONSTRAINT_EXISTS#QUERY";
	static final String CHECK_CONSTRAINT_COL_EXISTS= "MINING#CHECK_CONS_COL_EXISTS#QUERY";
	/**
	 * R_META names here pair with the referenced-constraint columns used in the literal SQL below.
	 */
	static final String CHECK_R_META_CONSTRAINT_ID_EXISTS = "MINING#CHECK_R_META_CONSTRAINT#QUERY";
	static final String UPDATE_R_META_CONSTRAINT_ID = "MINING#UPDATE_R_META_CONSTRAINT#UPDATE";
	static final String UPDATE_META_COLUMN_ID = "MINING#UPDATE_COL_ID#UPDATE";
	static final String UPDATE_R_META_COLUMN_ID = "MINING#UPDATE_R_COL_ID#UPDATE";
	 static final String DELETE_META_APPTABLE = "MINING#DELETE_META_APP_TABLE#DELETE";
	 
	
	 /**
	  * Joins a constraint to the constraint it references and returns the referenced constraint's
	  * column names. Its single parameter is the id of the referencing constraint.
	  */
	 public static final String GET_R_CONSTRAINT_COLS = "SELECT AMCC.META_COLUMN_NAME FROM AM_META_CONSTRAINTS AMC,AM_META_CONS_COLUMNS AMCC " +
			" WHERE AMCC.META_CONSTRAINT_ID=AMC.R_META_CONSTRAINT_ID " +
			" AND AMC.META_CONSTRAINT_ID=?";
	 /**
	  * Bind order is referenced-column text first, then the constraint's own column text, then the
	  * constraint id.
	  */
	 public static final String UPDATE_CONCAT_COLS = "UPDATE AM_META_CONSTRAINTS SET R_CONCAT_CONS_COLS =? ," +
			"CONCAT_CONS_COLS = ? WHERE META_CONSTRAINT_ID = ?";
	 /**
	  * Bind order is constraint id, column position, then the cons-column id to update. Each
	  * column is linked to the referenced constraint's column at the same POSITION. If no column
	  * has that position, the scalar subquery yields NULL, and that is what gets stored.
	  */
	 public static final String UPDATE_R_CONS_COL = "UPDATE AM_META_CONS_COLUMNS SET R_META_CONS_COLUMN_ID = (SELECT AMCC.META_CONS_COLUMN_ID " +
	 		"FROM AM_META_CONSTRAINTS AMC,AM_META_CONS_COLUMNS AMCC " +
	 		"WHERE AMC.META_CONSTRAINT_ID=? AND AMCC.META_CONSTRAINT_ID = AMC.R_META_CONSTRAINT_ID AND AMCC.POSITION = ? ) WHERE META_CONS_COLUMN_ID = ?";
	 /**
	  * IDENTITY_VAL_LOCAL returns the last identity value assigned in the current DB2 session, so
	  * it must run on the same connection as the insert.
	  */
	 public static final String DB2_CURRID_SQL = "SELECT IDENTITY_VAL_LOCAL() FROM SYSIBM.SYSDUMMY1";
		/**
		 * The Oracle and DB2 UDB constants come as pre and post halves around a base name, and
		 * "_S" is appended to that name. For a base name T, the ORACLE_CURRID pair gives "SELECT
		 * T_S.currval FROM DUAL".
		 */
		public static final String ORACLE_CURRID_PRE_SQL = "SELECT ";
		public static final String ORACLE_CURRID_POST_SQL = "_S.currval FROM DUAL";
		public static final String SQLSERVER_CURRID_SQL = "SELECT @@identity";
		/**
		 * For a base name T this pair gives "SELECT T_S.nextval FROM DUAL", which advances the
		 * sequence. currval is only defined in a session after nextval has been called there.
		 */
		public static final String ORACLE_NEXTID_PRE_SQL = "SELECT ";					
		public static final String ORACLE_NEXTID_POST_SQL = "_S.nextval FROM DUAL";
		/**
		 * For a base name T this pair gives "SELECT NEXTVAL FOR T_S FROM SYSIBM.SYSDUMMY1".
		 */
		public static final String DB2_UDB_NEXTID_PRE_SQL = "SELECT NEXTVAL FOR ";						
		public static final String DB2_UDB_NEXTID_POST_SQL = "_S FROM SYSIBM.SYSDUMMY1";
		/**
		 * PREVVAL returns the value most recently generated by NEXTVAL in the same session,
		 * matching the Oracle currval form.
		 */
		public static final String DB2_UDB_CURRID_PRE_SQL = "SELECT PREVVAL FOR ";						
		public static final String DB2_UDB_CURRID_POST_SQL = "_S FROM SYSIBM.SYSDUMMY1";
		/**
		 * Platform names the dbType strings can be compared against to choose among the identity
		 * queries above.
		 */
		public static final String PLATFORM_ORACLE="ORACLE";
		public static final String PLATFORM_DB2_UDB="DB2_UDB";
		public static final String PLATFORM_SQL_SERVER="SQL_SERVER";
		/**
		 * Created with MiningDAOImpl.class, so log lines from any code using this shared logger
		 * appear under that class's name.
		 */
		public static final Log logger = LogFactory.getLog(MiningDAOImpl.class);

	
	
	
	
}
