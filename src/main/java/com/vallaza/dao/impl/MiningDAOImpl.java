/*
 * Reads table, column, key and constraint metadata from a source database and records it in the
 * AM_META_* repository tables, returning the repository ids to the caller. Source reads go through
 * a JdbcTemplate's DataSource, using JDBC DatabaseMetaData or catalog SQL chosen by a dbType
 * string. Repository writes go through a caller-supplied global Connection with auto-commit turned
 * off; new ids come from a sequence drawn before the insert or are read back afterwards with
 * getCurrentIdValue. initializeTable, initializeApplicationTable and initializeColumns check
 * existence against in-memory lists shaped like those the getAll*InPfv methods return. Constraints
 * are stored first and linked later by updateReferentialIds, and the work stays uncommitted until
 * commitGlobalConnection, except the bulk schema and application inserts, which commit themselves.
 */
package com.vallaza.dao.impl;

import com.vallaza.aop.AMEngineLogAdvice;
import com.vallaza.command.bean.MiningBean;
import com.vallaza.command.bean.MiningParamsBean;
import com.vallaza.dao.MiningDAO;
import com.vallaza.domain.impl.ColumnBean;
import com.vallaza.domain.impl.MiningConstraintBean;
import com.vallaza.domain.impl.MiningConstraintColBean;
import com.vallaza.jdbc.AMJdbcTemplate;
import com.vallaza.util.MiningSQL;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class MiningDAOImpl implements MiningDAO {
    /**
     * Supplies repository SQL by label for the platform in homePlatformId through getStatement.
     * Every labelled insert, update and lookup in this class goes through it.
     */
    public AMJdbcTemplate amJdbcTemplate;
    /**
     * Passed with each statement label to amJdbcTemplate.getStatement, so it decides which
     * platform's variant of a labelled statement is returned.
     */
    private int homePlatformId;
    /**
     * Bound into the description column of new schema, application and table rows: position 3 for
     * schemas and applications and position 4 for tables, matching the inline inserts' column
     * lists.
     */
    private String createdBy = "Created By EDM";
    /**
     * Bound as parameter 13 of each new constraint row in initializeConstraints.
     */
    private String sourceTypeCode = "M";
    /**
     * Receives job-step progress messages, such as the ids returned by initializeApplication and
     * initializeSchema and the notice that initializeApplicationTable sends when a table is linked
     * to another application.
     */
    private AMEngineLogAdvice advice;
    
    /**
     * Type filter passed to DatabaseMetaData.getTables. The private loadTables overwrites it on
     * every call, so it is instance state shared by all calls on this object.
     */
    private String[] TABLE_TYPES = { "TABLE" };

    /**
     * Chooses where table names come from. Only when the bean is flagged PSPFV and its mine-apps
     * value equals "Y" (case-insensitive) are the names taken from the PSRECDEFN records owned by
     * schema; every other combination goes to the catalog-based private loadTables. Example: PSPFV
     * true with mine-apps "n" still takes the catalog path. Views are listed only when the
     * include-views value also equals "Y" in any case.
     */
    @Override
    public List<String> loadTables(final String schema, MiningParamsBean miningBean) throws Exception {
    	boolean isPS = miningBean.isPSPFV();
    	boolean mineByApps = miningBean.getMineApps().equalsIgnoreCase("Y")?true:false;
    	String sqlServerDbName = miningBean.getSqlServerServiceName(); 
    	String userName = miningBean.getUsername();
    	boolean includePhysical = miningBean.isPhysical(); 
    	boolean includeLogical = miningBean.isLogical(); 
    	boolean mineViews = miningBean.getIncludeViews().equalsIgnoreCase("Y")?true:false;
    	String dbType = miningBean.getDbType();
    	JdbcTemplate miningJdbcTemplate = miningBean.getMiningJdbcTemplate();
    	
    	if (isPS){
    		if (mineByApps){
    			return loadPSTables(schema, userName, dbType, miningJdbcTemplate);	
    		}else{
    			return loadTables(schema, mineViews, includePhysical,  includeLogical,  sqlServerDbName, dbType, miningJdbcTemplate);
    		}
    	}else{
    		return loadTables(schema, mineViews,  includePhysical,  includeLogical,  sqlServerDbName, dbType, miningJdbcTemplate);
    	}
    }
    /**
     * Derives each record's physical table name from PSRECDEFN rows of RECTYPE 0 whose owner id is
     * schema: 'PS_' plus RECNAME when SQLTABLENAME is blank, otherwise SQLTABLENAME itself. The
     * two halves are merged with UNION, so duplicates collapse, and only names that also exist in
     * the catalog survive. Example: RECNAME JOB with a blank SQLTABLENAME yields PS_JOB, which is
     * returned only if a table PS_JOB exists.
     */
    private List<String> loadPSTables(final String schema, final String userName, final String dbType, JdbcTemplate miningJdbcTemplate) throws Exception {
        List<String> tableList = new ArrayList<String>(); 
    	String sqlStatment = null;
        Object[] args = null;
    	// SQL Server concatenates with '+' and checks INFORMATION_SCHEMA.TABLES by table name
    	// alone, so it binds schema twice. The other branches concatenate with '||' and check
    	// ALL_TABLES restricted to OWNER = userName, so they bind three values.
    	if (dbType.equals("MICROSOFT_SQL_SERVER")) {
    		
    		// 'AS' alias is required for the subquery in the from clause
            sqlStatment =  " SELECT TNAME  FROM " +
            		       " ( SELECT 'PS_' + A.RECNAME AS TNAME FROM PSRECDEFN A WHERE A.RECTYPE = 0 AND A.OBJECTOWNERID = ? " +
            		       " AND COALESCE(A.SQLTABLENAME,' ') = ' ' UNION " +
            		       " SELECT SQLTABLENAME TNAME FROM PSRECDEFN A WHERE A.RECTYPE = 0 AND " +
            		       " A.OBJECTOWNERID = ? " +
            		       " AND COALESCE(A.SQLTABLENAME,' ') <> ' ' ) AS PS_REC_DEFINITIONS" +
            		       " WHERE EXISTS (SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = TNAME)";
            args = new Object[]{schema, schema};
            logger.info("In loadPSTables--query " + sqlStatment);
    	} else if (dbType.equals("ORACLE")) {
    		sqlStatment =  " SELECT TNAME " +
            		       " FROM  ( SELECT 'PS_' || A.RECNAME AS TNAME FROM PSRECDEFN A WHERE A.RECTYPE = 0" +
            		       " AND A.OBJECTOWNERID = ? " +
            		       " AND COALESCE(A.SQLTABLENAME,' ') = ' ' UNION " +
            		       " SELECT SQLTABLENAME TNAME FROM PSRECDEFN A WHERE A.RECTYPE = 0 AND A.OBJECTOWNERID = ? " +
            		       " AND COALESCE(A.SQLTABLENAME,' ') <> ' ' ) " +
            		       "  WHERE  EXISTS (SELECT 1 FROM ALL_TABLES" + " WHERE TABLE_NAME = TNAME AND OWNER = ?)";
            // Records are selected with schema as their owner id, while the catalog check requires
            // the table to be owned by userName.
            args = new Object[]{schema, schema, userName};
            logger.info("In loadPSTables--query " + sqlStatment);
    	} else {
            // Any dbType other than SQL Server and ORACLE uses the same Oracle-style SQL and the
            // same three binds; this branch only omits the log line.
            sqlStatment =  " SELECT TNAME " +
            		       " FROM  ( SELECT 'PS_' || A.RECNAME AS TNAME FROM PSRECDEFN A WHERE A.RECTYPE = 0" +
            		       " AND A.OBJECTOWNERID = ? " +
            		       " AND COALESCE(A.SQLTABLENAME,' ') = ' ' UNION " +
            		       " SELECT SQLTABLENAME TNAME FROM PSRECDEFN A WHERE A.RECTYPE = 0 AND A.OBJECTOWNERID = ? " +
            		       " AND COALESCE(A.SQLTABLENAME,' ') <> ' ' ) " +
            		       "  WHERE  EXISTS (SELECT 1 FROM ALL_TABLES" + " WHERE TABLE_NAME = TNAME AND OWNER = ?)";
    		args = new Object[]{schema, schema, userName};
    	}
    	
    	// Each row maps to its first column, the table name, so the list keeps whatever order the
    	// database returns for the union.
    	tableList = miningJdbcTemplate.query(sqlStatment, args, new RowMapper(){
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				return rs.getString(1);

			}
			});
        return tableList;
    }
    
    /**
     * Lists table names for one schema, choosing the catalog call by dbType. Most types use
     * DatabaseMetaData.getTables with TABLE_TYPES, DB2_ADAPTER and DB2_AS400_ADAPTER query system
     * catalogs with a TYPE IN list, and ORACLE hands off to loadOracleTables. RuntimeExceptions
     * are logged and the names gathered so far are returned; SQLExceptions propagate after the
     * finally block has closed the result set, statement and connection.
     */
    private List<String> loadTables(final String schema, boolean mineViews, boolean includePhysical, boolean includeLogical, String sqlserverdbname, String dbType, JdbcTemplate miningJdbcTemplate) throws Exception {
        ArrayList<String> tableList = new ArrayList<String>();
        ResultSet tableResult = null;
        PreparedStatement ps = null;
        // Catalog type codes for the TYPE IN list; base tables are always included. Example:
        // mineViews true, includePhysical false and includeLogical true give 'T', 'V', 'L'. Only
        // the two catalog-query branches below use this string.
        String inClause = "'T'";
        if (mineViews){
        	inClause += ", 'V'";
        }
        if (includePhysical){
        	inClause += ", 'P'";
        }
        if (includeLogical){
        	inClause += ", 'L'";
        }
        // The DatabaseMetaData branches honour only mineViews; the physical and logical flags
        // change nothing but inClause.
        if (mineViews) {
            TABLE_TYPES = new String[] { "TABLE", "VIEW" };
        }else{
        	TABLE_TYPES = new String[] { "TABLE"};
        }
        // Taken straight from the DataSource rather than through the template, so this method owns
        // the connection and must close it, which the finally block does.
        Connection conn = miningJdbcTemplate.getDataSource().getConnection();
        logger.info("Obtained mining connection in loadTables--"+mineViews);
        
        try {
            if (dbType.equals("MICROSOFT_SQL_SERVER")) {
                // For SQL Server the database name is passed as the catalog and the schema
                // argument is null, so tables of every schema come back; the read loop below
                // removes the system schemas.
                tableResult = conn.getMetaData().getTables(sqlserverdbname, null, "%", TABLE_TYPES); // if null is passed as schema
                logger.info("in loadTables sqlserverdbname---"+sqlserverdbname);
            }else if(dbType.equals("AS400_DB")){
            	  // The schema argument is a pattern, so schema followed by % matches every schema
            	  // whose name starts with it. Example: HR also matches HRX.
            	  tableResult = conn.getMetaData().getTables(null, schema+"%", "%", TABLE_TYPES);
            } else if(dbType.equals("LEGACY_ADAPTER") || dbType.equals("CUSTOM_JDBC") || dbType.equals("POWER_EXCHANGE_ADAPTER")) {          	
            	tableResult = conn.getMetaData().getTables(null, schema, "%", TABLE_TYPES);
            } else if (dbType.equals("ORACLE")) {
            	// Returns at once with the Oracle query's result; the connection opened above is
            	// still closed by the finally block.
            	return loadOracleTables( schema, mineViews , miningJdbcTemplate);
            }else if (dbType.equals("DB2") || dbType.equals("DB2ZOS") ) { 
           
            	tableResult = conn.getMetaData().getTables(null, schema+"%", "%", TABLE_TYPES);
            }else if (dbType.equals("TERADATA") || dbType.equals("SYBASE_ADAPTER") || dbType.equals("INFORMIX_ADAPTER") || dbType.equals("NETEZZA_ADAPTER") || dbType.equals("MSSQL_ADAPTER")) { 

            	tableResult = conn.getMetaData().getTables(null, schema, "%", TABLE_TYPES);
            }else if (dbType.equals("DB2_ADAPTER") || dbType.equals("DB2_ADAPTER")) { 
            	String sql = "";
         		// inClause is built from fixed codes and concatenated into the SQL, while the
         		// schema goes through a bind parameter; SYSIBM.SYSTABLES keys the schema by
         		// CREATOR.
         		sql = "SELECT NAME TABLE_NAME FROM SYSIBM.SYSTABLES WHERE CREATOR = ?  AND TYPE IN ("+inClause+")";                              
         		ps = conn.prepareStatement(sql);
        		ps.setString(1, schema);
        		tableResult = ps.executeQuery();          	
            }else if (dbType.equals("DB2_AS400_ADAPTER")) { 
            	String sql = "";
       		// Same approach against QSYS2.SYSTABLES; the column is aliased TABLE_NAME so the
       		// shared loop below can read it by that label.
       		sql = "SELECT TABLE_NAME TABLE_NAME FROM QSYS2.SYSTABLES WHERE TABLE_SCHEMA = ?  AND TYPE IN ("+inClause+")";                              
       		ps = conn.prepareStatement(sql);
      		ps.setString(1, schema);
      		tableResult = ps.executeQuery();          	
          }
            // Every branch must expose a TABLE_NAME column; names are trimmed because some
            // catalogs pad them with blanks.
            while (tableResult.next()) {
            
            	if(dbType.equals("MICROSOFT_SQL_SERVER")) {
            		logger.info("in loadTables---"+tableResult.getString("TABLE_NAME")+"---"+tableResult.getString("TABLE_SCHEM"));
            		// Drops rows from SQL Server's SYS and INFORMATION_SCHEMA schemas, compared
            		// case-insensitively, since the catalog-wide call returns them as well.
            		if(!"SYS".equalsIgnoreCase(tableResult.getString("TABLE_SCHEM")) && !"INFORMATION_SCHEMA".equalsIgnoreCase(tableResult.getString("TABLE_SCHEM")))
            			tableList.add(tableResult.getString("TABLE_NAME").trim());
            	}else {
            		tableList.add(tableResult.getString("TABLE_NAME").trim());
            	}
                
            	
            }
        } catch (RuntimeException e) {
            logger.info("Error occured while loading tables---" + e.getMessage());
            e.printStackTrace();
        } finally {
        	if(tableResult != null) tableResult.close();
        	if(ps != null) ps.close();
        	if (conn != null) conn.close(); 
        }
        return tableList;
    }

    /**
     * Uses the Oracle statements held in MiningSQL: the tables-and-views statement binds schema
     * twice and the tables-only statement binds it once. Each row maps to its first column.
     */
    private List<String> loadOracleTables(final String schema, boolean showViews, JdbcTemplate miningJdbcTemplate) throws Exception  {
        List<String> tableList = null;
    	    	String sql = null;
        Object[] args = null;
    	
    	if (showViews){
    		sql = MiningSQL.ORACLE_TABLES_AND_VIEWS_SQL;
            args = new Object[]{schema, schema};

    	}else{
    		sql = MiningSQL.ORACLE_TABLES_SQL;
            args = new Object[]{schema};
    	}
    	tableList = miningJdbcTemplate.query(sql, args, new RowMapper(){
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				return rs.getString(1);

			}
			});
        return tableList;
    }
    /**
     * Walks exported keys depth-first from tableName and records each child table name.
     * childTableList is both the visited set and the result: a name already present is not
     * expanded again, which also stops cycles such as A referencing B while B references A. Each
     * level of recursion opens and closes its own connection. Exceptions are printed and
     * swallowed, so a failure leaves the names collected so far.
     */
    private List<String> loadChildTablesGeneric(final String schema, final String tableName, ArrayList<String> childTableList, JdbcTemplate miningJdbcTemplate)throws Exception {
        ResultSet rs = null; 
        Connection conn = miningJdbcTemplate.getDataSource().getConnection();
        try {
        	// The catalog is null and schema is fixed, so only children in the same schema are
        	// followed at every depth.
        	rs = conn.getMetaData().getExportedKeys(null, schema, tableName);
       
            List<String> tableList = new ArrayList<String>();
        	while(rs.next()) {
        		String ltableName = rs.getString("FKTABLE_NAME");
        		if(!childTableList.contains(ltableName)){
        			childTableList.add(ltableName);
        			tableList.addAll(loadChildTablesGeneric(schema, ltableName,childTableList, miningJdbcTemplate));
        		}        		
        	}
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(rs!=null)
                rs.close();
            if (conn != null) conn.close();
        }
        return childTableList;
    }
    /**
     * Returns the repository id of application appName in PFV pfv, inserting the row first when
     * the CHECK query reports no match. On a non-SQL_SERVER home the id is drawn from the
     * AM_META_APPLICATIONS sequence and bound as parameter 8; the stored id is then read back
     * through getCurrentIdValue on idConn. An existing application's id comes from the GET query
     * through executeQuery, which reads it with getInt. Failures are logged and rethrown.
     */
    @Override
    public long initializeApplication(String appName, long pfv, Connection globalConn, String homePlatform,  int jobStepId, boolean isExternalIdConn, Connection idConn, String idConnDbType) throws Exception {     
        long metaAppId = 0;
        PreparedStatement ps = null;
        
     try {
        ArrayList params = new ArrayList();
         params.add(appName);
         params.add(new Long(pfv));
        // executeQuery returns the first column of the first row, so the CHECK statement's count
        // arrives here, and 0 means the application is not stored yet.
        int count = executeQuery(params, "MINING#CHECK_APPLICATION_EXISTS#QUERY", globalConn);
        logger.info("Inside initializeApplication count = " +count);
         if(count == 0) {
             String sql = amJdbcTemplate.getStatement("MINING#CREATE_META_APPLICATION#INSERT",homePlatformId);
            
             // With auto-commit off the insert joins the caller's transaction on globalConn and
             // stays uncommitted until the caller commits, for example through
             // commitGlobalConnection.
             globalConn.setAutoCommit(false);
             ps = globalConn.prepareStatement(sql);         
             ps.setLong(1, pfv);
             ps.setString(2, appName);
             ps.setString(3, createdBy);
             // count is 0 inside this branch, so parameters 4 and 7 are bound as 0; in the inline
             // insert of insertAllApplications these positions are OA_APPLICATION_ID and
             // ROW_SYNC_ID.
             ps.setInt(4, count);
             ps.setString(5, null);             
             ps.setString(6, "Y");
             ps.setInt(7, count);
             // A SQL_SERVER home lets the database generate the key, so its statement has no
             // eighth placeholder and no sequence is drawn.
             if(!homePlatform.equals("SQL_SERVER")) {
                metaAppId = getId("AM_META_APPLICATIONS", isExternalIdConn, idConn, globalConn, homePlatform);
                ps.setLong(8, metaAppId);
             }
             try{
                 ps.executeUpdate();
                 }finally{
                	 if(ps != null) ps.close();
                 }
             
             // getCurrentIdValue reads the value of the last insert or sequence draw in idConn's
             // session, so it must run right after them on the same session; it throws when it
             // reads 0.
             metaAppId = getCurrentIdValue("AM_META_APPLICATIONS", idConnDbType, idConn);
         } else {
            params = null;
            params = new ArrayList();
            params.add(appName);
            params.add(new Long(pfv));
            metaAppId = executeQuery(params, "MINING#GET_META_APPLICATION#QUERY", globalConn);
         }
        logger.info("Returning from initializeApplication metaAppId = "+metaAppId);
     } catch(Exception e) {
            logger.error("Error in initializeApplication---"+e.getMessage());
            throw e;
     } finally {
        if(ps != null) ps.close();
     }
        // Reached only on success, because the catch above rethrows every exception.
        advice.message(jobStepId, "Returning from initializeApplication....metaAppId="+metaAppId);
        return metaAppId;     
    }

    /**
     * Same flow as initializeApplication for a schema row: a CHECK query by schema name and pfvId,
     * an insert with a sequence id on non-SQL_SERVER homes followed by reading the id back through
     * getCurrentIdValue, or otherwise the existing id from the GET query. The insert stays
     * uncommitted on globalConn.
     */
    @Override
    public long initializeSchema(long pfvId, String schema, Connection globalConn, String homePlatform,  int jobStepId, boolean isExternalIdConn, Connection idConn, String idConnDbType) throws Exception {     
        long metaSchemaId = 0;
        PreparedStatement ps = null;
    try {
        ArrayList  params = new ArrayList();
        params.add(schema);
        params.add(new Long(pfvId));
        
        int count = executeQuery(params, "MINING#CHECK_SCHEMA_EXISTS#QUERY", globalConn);
        logger.info("In initializeSchema count = "+count);
       
         if(count == 0) {
             String sql = amJdbcTemplate.getStatement("MINING#CREATE_META_SCHEMA#INSERT",homePlatformId);
             globalConn.setAutoCommit(false);
             ps = globalConn.prepareStatement(sql);         
             ps.setLong(1, pfvId);
             ps.setString(2, schema);
             ps.setString(3, createdBy);
             // In the inline insert of insertAllSchemas these positions are
             // TARGET_SCHEMA_EXPECTED_NAME and DEVELOPMENT_SCHEMA, both filled with the schema
             // name, and position 6 is ROW_SYNC_ID.
             ps.setString(4, schema);
             ps.setString(5, schema);
             ps.setInt(6, 0);
             if(!homePlatform.equals("SQL_SERVER")) {
                metaSchemaId = getId("AM_META_SCHEMAS", isExternalIdConn, idConn, globalConn, homePlatform);
                ps.setLong(7, metaSchemaId);
             }
             try{
                 ps.executeUpdate();
                 }finally{
                	 if(ps != null) ps.close();
                 }
            logger.info("schema created");
             metaSchemaId = getCurrentIdValue("AM_META_SCHEMAS", idConnDbType, idConn);
         } else {
            params= null;
            params = new ArrayList();
             params.add(schema);
             params.add(new Long(pfvId));
            metaSchemaId = executeQuery(params, "MINING#GET_META_SCHEMA#QUERY", globalConn);
         }
        } catch(Exception e) {
            logger.error("Error in initializeSchema----"+e.getMessage());
            throw e;
        } finally {
            if(ps != null) ps.close();
        }           
       logger.info("Returning from initializeSchema metaSchemaId = "+metaSchemaId);
       advice.message(jobStepId, "Returning from initializeSchema....metaSchemaId="+metaSchemaId);
       return metaSchemaId;     
    }
    
    /**
     * Looks the table up in the preloaded list from getAllTablesInPfv, matching schema id and
     * case-insensitive name, instead of querying. A missing table is inserted and appended to the
     * list, so later calls with the same list see it. A null list is replaced by a local one, so
     * the caller does not receive that entry.
     */
    @Override
    public long initializeTable(long pfvId, long schemaId, String tableName, Connection globalConn, String homePlatform, int jobStepId, boolean isExternalIdConn, Connection idConn, String idConnDbType, List<MiningBean> allTablesOfPfvInDb) throws Exception {
        long tableId = 0;
        int count = 0;
        PreparedStatement ps = null;

    try {          
    	if (null != allTablesOfPfvInDb && allTablesOfPfvInDb.size() > 0) {
    		for (MiningBean mineBean: allTablesOfPfvInDb) {
    			// A match needs the same schema id and a case-insensitive name; the first match
    			// sets tableId and count to 1, so no insert follows.
    			if (mineBean.getMetaSchemaId() == schemaId && mineBean.getTableName().equalsIgnoreCase(tableName)) {
    				tableId = mineBean.getMetaTableId();
    				count++;
    				break;
    			}
    		}
    	}
    	
         if(count == 0) {
            String sql = amJdbcTemplate.getStatement("MINING#CREATE_META_TABLE#INSERT", homePlatformId);
            globalConn.setAutoCommit(false);
            logger.info("sql"+sql);
             ps = globalConn.prepareStatement(sql);
             ps.setLong(1, schemaId);
             ps.setLong(2, pfvId);
             ps.setString(3, tableName);
             ps.setString(4, createdBy);
             // Parameters 5 to 15 are bound null. In the inline insert of insertAllTables the same
             // positions run from PRIMARY_KEY_DESC to SUB_MANAGED_FLAG, and position 4, which
             // receives createdBy, is META_TABLE_DESC.
             for(int i = 5; i < 16; i++) {
                 ps.setString(i, null);
             }
             if(!homePlatform.equals("SQL_SERVER")) {
                tableId = getId("AM_META_TABLES", isExternalIdConn, idConn, globalConn, homePlatform);
                ps.setLong(16, tableId);
             }
            try{
                ps.executeUpdate();
                }catch(SQLIntegrityConstraintViolationException ex){
                    logger.error("error in creating duplicate child table--"+ex.getMessage());
                    throw ex;
                }catch(SQLException e){
                    logger.error("Error in initializeTable--"+e.getMessage());
                        throw e;
                    }
                 finally{
                	 if(ps != null) ps.close();
                 }
             // Replaces any id drawn above with the value read back from idConn after the insert.
             tableId = getCurrentIdValue("AM_META_TABLES", idConnDbType, idConn);
             //Capturing in list
             MiningBean miningBean = new MiningBean();
             miningBean.setMetaTableId(tableId);
             miningBean.setTableName(tableName);
             miningBean.setMetaSchemaId(schemaId);
             if (null != allTablesOfPfvInDb) {
            	 allTablesOfPfvInDb.add(miningBean);
             }
             else {
            	 allTablesOfPfvInDb = new ArrayList<MiningBean>();
            	 allTablesOfPfvInDb.add(miningBean);
             }
         } 
        } catch(Exception e) {
            logger.error("Error in initializeTable--"+e.getMessage());
            throw e;
        } finally {        
            if(ps != null) ps.close();
        }           
                logger.info("Returning from initializeTable tableId = "+tableId);
                return tableId;
    }

    /**
     * Links tableId to appId in the application-tables repository unless allAppTablesOfPfvInDb
     * already holds a link for the table. Returns false only when the table is linked to a
     * different application and pfvId is neither negative nor 100; the caller is told through
     * advice and should stop mining that table. The list is only read here, so links inserted by
     * this call are not added to it.
     */
    @Override
    public boolean initializeApplicationTable(long pfvId, long appId, long tableId, boolean reMine, Connection globalConn, int jobStepId, List<MiningBean> allAppTablesOfPfvInDb) throws Exception {
        boolean continueMining = true;
        PreparedStatement ps = null;
        int count = 0;
        long existingAppId = 0L;
    try {
    	// Counts every entry for tableId; existingAppId keeps the application id of the last
    	// matching entry.
    	if (null != allAppTablesOfPfvInDb && allAppTablesOfPfvInDb.size() > 0) {
    		for (MiningBean mineBean: allAppTablesOfPfvInDb) {
    			if (mineBean.getMetaTableId() == tableId) {
    				count++;
    				existingAppId = mineBean.getMetaApplicationId();
    			}
    		}
    	}
         if(count == 0) {
            updateApplicationTable(appId, pfvId, tableId, "MINING#CREATE_META_APP_TABLE#INSERT" , globalConn);
         } else {
             // The stored link already points at this application, so nothing is written and
             // mining continues.
             if(appId == existingAppId) {
                 logger.info("In initializeApplicationTable,table association already exists,no conflict detected");
             } else {
            	 logger.info("In initializeApplicationTable,new application different from existing association,conflict detected");
            	 logger.info("Existing application id---"+existingAppId);
                // For these PFV ids a conflicting link is replaced only when reMine is set: the
                // delete removes the table's links in this PFV and the new link is inserted.
                // Without reMine nothing is written and true is still returned.
                if(pfvId < 0 || pfvId == 100 ) {
                    if(reMine) {
                        // appId is passed as 0 because the delete statement binds only pfvId and
                        // tableId.
                        updateApplicationTable(0, pfvId, tableId, "MINING#DELETE_META_APP_TABLE#DELETE" , globalConn);                 
                        updateApplicationTable(appId, pfvId, tableId, "MINING#CREATE_META_APP_TABLE#INSERT" , globalConn);                 
                    }
                } else {
                    continueMining = false;
                    advice.message(jobStepId, "This table is already associated with an application.Please copy paste the PFV to mine this table");
                }
              
             }
         }
        } catch(Exception e) {
            
            logger.error("Error in initializeApplicationTable----"+e.getMessage());
            throw e;
        } finally {
            
            if(ps != null) ps.close();
        }           
       logger.info("Returning from initializeApplicationTable,continueMining ==="+continueMining);
      
       return continueMining;     
    }
    
    /**
     * Prepares the labelled statement and binds by label: the delete takes pfvId and tableId, any
     * other label takes appId, pfvId, tableId and a trailing 0. Example: the insert label with app
     * 7, PFV 3 and table 42 binds 7, 3, 42, 0. Auto-commit is turned off so the change joins the
     * caller's transaction on globalConn.
     */
    private void updateApplicationTable(long appId, long pfvId, long tableId, String query, Connection globalConn) throws Exception {
        logger.info("In updateApplicationTable--query"+query);
        String sql = amJdbcTemplate.getStatement(query,homePlatformId);
        globalConn.setAutoCommit(false);
        PreparedStatement ps = null;
        try {
            ps = globalConn.prepareStatement(sql);
            if(query.equalsIgnoreCase("MINING#DELETE_META_APP_TABLE#DELETE")) {
                ps.setLong(1, pfvId);
                ps.setLong(2, tableId);            
            } else {
                ps.setLong(1, appId);
                ps.setLong(2, pfvId);
                ps.setLong(3, tableId);
                ps.setLong(4, 0); 
            }
            
            ps.executeUpdate();
         }finally{
        	 if(ps != null) ps.close();
         }
         logger.info("returning from updateApplicationTable");
    }

    /**
     * Returns one map per column of table with the keys ORDINAL_POSITION, COLUMN_NAME, TYPE_NAME,
     * COLUMN_SIZE, DECIMAL_DIGITS, REMARKS, NULLABLE and PK, every value a string or null. Rows
     * come from DatabaseMetaData.getColumns; SQL Server is searched by database name with a null
     * schema. RuntimeExceptions are logged and the columns gathered so far are returned, and the
     * finally block closes the result set and connection.
     */
    @Override
    public List<Map<String, String>> loadColumns(String schema, String table, String dbName, JdbcTemplate miningJdbcTemplate, String dbType) throws Exception {
        List<Map<String, String>> columnList = new ArrayList<Map<String, String>>();
        ResultSet columnResult = null;
        logger.info("loading columns for schema--"+schema+"and table---"+table);
        // Loaded before the column scan so each column's PK flag can be set; loadPk opens and
        // closes its own connection.
        List<String> primaryKeys = loadPk(schema, table, dbName, miningJdbcTemplate, dbType);
        Connection conn = miningJdbcTemplate.getDataSource().getConnection();
        
        // All non-SQL Server branches make the same call with schema as the pattern; they differ
        // only in which dbType values they accept.
        if (dbType.equals("MICROSOFT_SQL_SERVER")) {
        	columnResult = conn.getMetaData().getColumns(dbName, null, table, "%"); // if null is passed as schema
        	logger.info("loading columns for sqlserver--"+dbName);
        }else if (dbType.equals("LEGACY_ADAPTER") || dbType.equals("CUSTOM_JDBC") ||  dbType.equals("NETEZZA_ADAPTER")) {
           columnResult = conn.getMetaData().getColumns(null, schema, table, "%");
        }else if (dbType.equals("POWER_EXCHANGE_ADAPTER")) {
           columnResult = conn.getMetaData().getColumns(null, schema, table, "%");
        }else {
           columnResult = conn.getMetaData().getColumns(null, schema, table, "%");    
        }
        
    	// Fallback counter used only on rows without a usable ORDINAL_POSITION; it advances only
    	// when such a row takes a number from it.
    	int ordinalPosition = 1;
    	try {
            while (columnResult.next()) { 
            	// Table names are matched as patterns in which '_' and '%' are wildcards, so
            	// getColumns can return other tables; only rows whose trimmed TABLE_NAME equals
            	// table exactly are kept. Example: EMP_A also matches EMPXA, whose rows are
            	// skipped.
            	if (columnResult.getString("TABLE_NAME") == null || !table.equals(columnResult.getString("TABLE_NAME").trim()) ) continue;
                Map<String, String> columnTable = new HashMap<String, String>();
                try{
                	// A null or blank position takes the counter; otherwise the trimmed driver
                	// value is parsed. Example: positions null, null and 7 give 1, 2 and 7. A
                	// non-numeric value takes the counter in the catch instead.
                	String ordPositionStr = (columnResult.getString("ORDINAL_POSITION") == null || columnResult.getString("ORDINAL_POSITION").trim().length() ==0)? "" + (ordinalPosition++): columnResult.getString("ORDINAL_POSITION").trim();
                	int ordPosition = Integer.parseInt(ordPositionStr);
                	columnTable.put("ORDINAL_POSITION", "" + ordPosition);
                }catch(NumberFormatException ex){
                	columnTable.put("ORDINAL_POSITION", "" + (ordinalPosition++));
                }
                columnTable.put("COLUMN_NAME", columnResult.getString("COLUMN_NAME").trim());
                // Only the IDENTITY branch stores the upper-cased type with the word removed; the
                // other branch stores the driver's original case, trimmed. Example: "int identity"
                // becomes INT.
                String typeName = columnResult.getString("TYPE_NAME").toUpperCase();
                if(null != typeName && typeName.contains("IDENTITY")) {
                    typeName = typeName.replace("IDENTITY", "");
                    columnTable.put("TYPE_NAME", typeName.trim());
                } else {
                    columnTable.put("TYPE_NAME", columnResult.getString("TYPE_NAME") == null ? "" : columnResult.getString("TYPE_NAME").trim());
                }
                try{
                	// A null or non-numeric size is stored as 0, so COLUMN_SIZE always holds an
                	// integer string, which initializeColumns parses without a guard in its update
                	// path.
                	String colSizeStr =  columnResult.getString("COLUMN_SIZE") == null ? "" : columnResult.getString("COLUMN_SIZE").trim();
                	int colSize = Integer.parseInt(colSizeStr);
                	columnTable.put("COLUMN_SIZE", "" + colSize);
                }catch(NumberFormatException ex){
                	columnTable.put("COLUMN_SIZE", "" + 0);
                }
                // typeName is upper-cased here, so a TIMESTAMP column on DB2_ADAPTER takes its
                // scale from SYSIBM.SYSCOLUMNS instead of the driver's DECIMAL_DIGITS. The LIKE is
                // given the exact column name; if several rows match, the scale read last is kept.
                if(typeName.equals("TIMESTAMP") && dbType.equals("DB2_ADAPTER")) {
                    String db_sqlStr = "select SCALE FROM SYSIBM.SYSCOLUMNS where TBNAME=?"+ " AND TBCREATOR=?"  
                                                    +" AND TYPENAME=?" + " AND NAME LIKE ?" +" ORDER BY COLNO";
                    PreparedStatement pstmt = null;
                    ResultSet result = null;
                    try {
                        // Runs on the same connection while the column result set is still open
                        // and being read.
                        pstmt = conn.prepareStatement(db_sqlStr);
                        pstmt.setString(1, table);
                        pstmt.setString(2, schema);
                        pstmt.setString(3, typeName);
                        pstmt.setString(4, columnResult.getString("COLUMN_NAME").trim());
                        result = pstmt.executeQuery();
                        
                        while(result.next()) {
                            String scale = Integer.toString(result.getInt("SCALE"));
                            columnTable.put("DECIMAL_DIGITS", scale);
                        }
                    }catch (Exception e) {
                        logger.error(db_sqlStr);
                        throw e;
                    } finally {
                        if(pstmt != null) pstmt.close();
                        if(result != null) result.close();
                    } 
                    
                } else {
                    // Every other column stores the driver's DECIMAL_DIGITS trimmed, or an empty
                    // string when it is null; initializeColumns turns the empty string into 0.
                    columnTable.put("DECIMAL_DIGITS", columnResult.getString("DECIMAL_DIGITS") == null ? "" : columnResult.getString("DECIMAL_DIGITS").trim());
                }
                columnTable.put("REMARKS", columnResult.getString("REMARKS") == null ? "" : columnResult.getString("REMARKS").trim());
                // NO and YES map to false and true; any other value, such as the empty string JDBC
                // uses when nullability is unknown, stores null, which initializeColumns treats as
                // not nullable.
                if((columnResult.getString("IS_NULLABLE")).equals("NO")){
                	columnTable.put("NULLABLE" , Boolean.FALSE.toString());
                }else if((columnResult.getString("IS_NULLABLE")).equals("YES")){
                	columnTable.put("NULLABLE" , Boolean.TRUE.toString());
                }else {
                	columnTable.put("NULLABLE" , null);
                }
                // PK is Y only when the column name equals one of loadPk's names exactly, with
                // case significant.
                if(primaryKeys.contains(columnTable.get("COLUMN_NAME"))){
                    columnTable.put("PK" , "Y");
                } else {
                    columnTable.put("PK" , "N");
                }
                columnList.add(columnTable);
            }
        } catch (RuntimeException e) {
            logger.error("Error occured when loading columns" + e.getMessage());
            e.printStackTrace();
        } finally {
        	if(columnResult != null) columnResult.close();
        	if (conn != null) conn.close();
        }
        return columnList;
    }
    /**
     * Returns primary-key column names for table in schema (MICROSOFT_SQL_SERVER: in the database).
     * Runtime exceptions are printed and the names gathered so far are returned.
     */
    public List<String> loadPk(String schema, String table, String dbName, JdbcTemplate miningJdbcTemplate, String dbType) throws Exception {
        ArrayList<String> pkList = new ArrayList<String>();
        ResultSet pkResult = null;
        Connection conn = miningJdbcTemplate.getDataSource().getConnection();
            // Only SQL Server passes the database name as catalog with a null schema;
            // POWER_EXCHANGE_ADAPTER and every other type make the same schema-based call.
            if (dbType.equals("MICROSOFT_SQL_SERVER")) {
            	pkResult = conn.getMetaData().getPrimaryKeys(dbName, null, table); // if null is passed as schema
        	}else if (dbType.equals("POWER_EXCHANGE_ADAPTER")) {
        		pkResult = conn.getMetaData().getPrimaryKeys(null, schema, table);
        	}else {
              pkResult = conn.getMetaData().getPrimaryKeys(null, schema, table);
            }
        try {
	        while(pkResult.next()) {
	            pkList.add(pkResult.getString("COLUMN_NAME"));
	        }
        } catch (RuntimeException e) {
            logger.error("Error occured when loading loadPk" + e.getMessage());
            e.printStackTrace();
        } finally {
        	if(pkResult != null)pkResult.close();
        	if (conn != null) conn.close();
    	}
        return pkList;
    }
    /**
     * Inserts or updates one AM_META_COLUMNS row for each map produced by loadColumns for table
     * metaTblId. A column exists when allColumnsOfPfvInDb holds an entry with the same table id
     * and exactly the same name; an existing column is updated only when fetchColumnDifferences
     * reports a change in type, size or decimal digits. New rows get a sequence id on
     * non-SQL_SERVER homes through getId. The list is only read, and nothing is committed here.
     */
    @Override
    public void initializeColumns(List<Map<String, String>> columns, long metaTblId, long pfvId, String metaTblName, Connection globalConn, String homePlatform, boolean isExternalIdConn, Connection idConn, List<MiningBean> allColumnsOfPfvInDb) throws Exception {     
        logger.info("Begin of initializeColumns..for table"+metaTblName);
        PreparedStatement ps = null;
    	String colName=null;
    	long metaColId = 0L;
    	int count = 0;
        try {
	    	for(Map<String, String> colmnTable : columns) {
        		// each column is looked up on its own: a new column is inserted, an existing one updated
        		colName = colmnTable.get("COLUMN_NAME");
        		count = 0;
        	if (null != allColumnsOfPfvInDb && allColumnsOfPfvInDb.size() > 0) {
        		for (MiningBean mineBean: allColumnsOfPfvInDb) {
        			if (mineBean.getMetaTableId() == metaTblId && mineBean.getColumnName().equals(colName)) {
        				metaColId = mineBean.getMetaColumnId();
        				count++;
        				break;
        			}
        		}
        	}
	        	ArrayList  params = new ArrayList();
	            params.add(new Long(metaTblId));
	            params.add(colmnTable.get("COLUMN_NAME"));
	            if(count == 0) {
	                String sIsNullable = colmnTable.get("NULLABLE");
	                // A missing NULLABLE counts as false, so the column is stored as N; the string
	                // "true" stores Y.
	                Boolean obIsNullable = (sIsNullable == null ? new Boolean(Boolean.FALSE) : new Boolean(sIsNullable));
	                String sDecimalDigits = colmnTable.get("DECIMAL_DIGITS");
	                System.out.println("New Column;sDecimalDigits"+sDecimalDigits);
	                Integer oIDecimalDigits =  null;
	                try{
	                    // null, the text "null" and blank strings become 0; anything else is
	                    // parsed. Example: "2" becomes 2 and "" becomes 0.
	                    oIDecimalDigits = (sDecimalDigits != null && !"null".equals(sDecimalDigits) && sDecimalDigits.trim().length() > 0) ? new Integer(sDecimalDigits) : new Integer(0);
	                }catch (NumberFormatException n) {
	                    System.out.println("Error in sDecimalDigits conversion"+n.getMessage()); 
	                    n.printStackTrace(); 
	                }
	                    globalConn.setAutoCommit(false);
	                    ps = globalConn.prepareStatement(amJdbcTemplate.getStatement("MINING#CREATE_META_COLUMN#INSERT",homePlatformId));
	                    ps.setLong(1, metaTblId);
	                    ps.setLong(2, pfvId);
	                    ps.setString(3, colmnTable.get("COLUMN_NAME"));
	                    ps.setString(4, colmnTable.get("REMARKS"));
	                    // ORDINAL_POSITION, PK and COLUMN_SIZE are bound as the strings
	                    // loadColumns stored, not as numbers.
	                    ps.setString(5, colmnTable.get("ORDINAL_POSITION"));
	                    ps.setString(6, colmnTable.get("PK"));
	                    ps.setString(7, metaTblName);
	                    ps.setString(8, null);
	                    ps.setString(9, colmnTable.get("TYPE_NAME"));
	                    ps.setString(10, colmnTable.get("COLUMN_SIZE"));
	                    ps.setInt(11, oIDecimalDigits.intValue());
	                    ps.setString(12, null);
	                    ps.setString(13, obIsNullable.booleanValue() ? "Y" : "N");
	                    // Parameters 14 to 23 are bound null; parameter 24 carries the key only on
	                    // non-SQL_SERVER homes.
	                    for(int i = 14; i < 24; i++) {
	                        ps.setString(i, null);
	                    }
	                    if(!homePlatform.equals("SQL_SERVER")) {
	                        ps.setLong(24, getId("AM_META_COLUMNS", isExternalIdConn, idConn, globalConn, homePlatform));
	                    }
	                    try{
	                        ps.executeUpdate();
	                        }finally{
	                        	if(ps != null) ps.close();
	                        }
	          
	                    
	            } else {
	                logger.info("In initializeColumns,in update column block");
	                String colType = colmnTable.get("TYPE_NAME");
	                // Parses the size string that loadColumns always fills with an integer.
	                Integer colSize = Integer.parseInt(colmnTable.get("COLUMN_SIZE"));
	                String sDecimalDigits = colmnTable.get("DECIMAL_DIGITS");
	                
	                Integer oIDecimalDigits =  new Integer(0);
	                try{
	                    oIDecimalDigits = (sDecimalDigits != null && !"null".equals(sDecimalDigits) && sDecimalDigits.trim().length() > 0) ? new Integer(sDecimalDigits) : new Integer(0);
	                }catch (NumberFormatException n) {
	                    System.out.println("Error in sDecimalDigits conversion"+n.getMessage());
	                    n.printStackTrace(); 
	                }
	                params= null;
	                params = new ArrayList();
	                params.add(new Long(metaTblId));
	                params.add(colmnTable.get("COLUMN_NAME"));
	                logger.info("existing meta column id:" + metaColId);
	                long columnId = metaColId;
	                // Compares the mined values with the stored row found by metaColId; only a
	                // difference triggers the update, which rewrites type, size and decimal digits
	                // by column id on globalConn.
	                if(fetchColumnDifferences(columnId, metaTblId, colmnTable.get("COLUMN_NAME"), colType, colSize, oIDecimalDigits, globalConn)) {
	                PreparedStatement ps1 = globalConn.prepareStatement(amJdbcTemplate.getStatement("MINING#UPDATE_META_COLUMN#UPDATE",homePlatformId));
	                try{
		                ps1.setString(1, colType);
		                ps1.setInt(2, colSize.intValue());
		                ps1.setInt(3, oIDecimalDigits.intValue());
		                ps1.setLong(4, columnId);
		                ps1.executeUpdate();
	                }finally{
	                	if(ps1 != null) ps1.close();
	                }
                 }
	            }
	        }
        } catch(Exception e) {
            logger.error("Error in initializeColumns---"+e.getMessage());
            throw e;
        } finally {        
            if(ps != null) ps.close();
        }           
       logger.info("Returning from initializeColumns");
    }

    /**
     * Compares the stored DATA_TYPE (case-insensitive), DATA_LENGTH and DATA_PRECISION with the
     * mined type, size and decimal digits, and returns true at the first difference. Example:
     * stored VARCHAR2/100/0 against mined VARCHAR2/120/0 returns true. A failed lookup is printed
     * and rethrown.
     */
    private boolean fetchColumnDifferences(long columnId, long metaTblId, String colName, String colType, Integer colSize, Integer oIDecimalDigits, Connection globalConn) throws Exception {
        logger.info("In fetchColumnDifferences,colName =" +colName);
        boolean updateColumn = false;
        List<ColumnBean> columns = null;
        PreparedStatement ps=null;
        ResultSet rs=null;
        int value=0;
        ColumnBean colBean = new ColumnBean();
        try{
            ps = globalConn.prepareStatement(amJdbcTemplate.getStatement("MINING#GET_META_COLUMN_DETAILS#QUERY",homePlatformId));
            ps.setLong(1, columnId);
            rs = ps.executeQuery();
            if (rs.next()) {
                colBean.setColumnType(rs.getString("DATA_TYPE"));
                colBean.setLength(rs.getInt("DATA_LENGTH"));
                colBean.setPrecision(rs.getInt("DATA_PRECISION"));
            } 
        }catch(Exception e) {
            logger.info("Error in fetchColumnDifferences--");
            e.printStackTrace();
            throw e;
        }finally {
            if(rs != null )  rs.close();
            if(ps != null)  ps.close();
        }
        
        
        // The checks run in the order type, length, precision, and the first mismatch decides. The
        // type compares case-insensitively, so varchar2 against VARCHAR2 counts as equal.
        if(!(colBean.getColumnType()).equalsIgnoreCase(colType)) {
            updateColumn = true;
        } else if(colBean.getLength() != colSize.intValue()) {
            updateColumn = true;
        } else if(colBean.getPrecision() != oIDecimalDigits.intValue()) {
            updateColumn = true;
        }

      
       logger.info("Returning from fetchColumnDifferences,updateColumn="+updateColumn);
       
       return updateColumn;
    }

    /**
     * Only ORACLE runs a count query, returning false when the count is 0; every other dbType
     * returns true without querying, so its constraints are always loaded.
     */
    @Override
    public boolean areThereConstraints(String schema, String release, String sqlServerDbName, String userName, String password, String url, String dbType, JdbcTemplate miningJdbcTemplate) throws Exception {    
        String sql = null;
        Object[] args = null;
    	
    	if(dbType.equals("ORACLE")) {
            sql = MiningSQL.ORACLE_ARE_THERE_CONSTRAINTS_SQL;
            args = new Object[]{schema};

        }
        int count = 0;
       if (sql != null) {count = miningJdbcTemplate.queryForInt(sql, args);		
		if (count == 0) return false;}
       return true;
    }

    /**
     * Commits everything the initialize and update methods and insertAllTables left open on
     * globalConn, since those turn auto-commit off and do not commit.
     */
    @Override
    public void commitGlobalConnection(Connection globalConn) throws Exception {
        globalConn.commit();
    }

    /**
     * Returns one map per constraint column with OWNER, TABLE_NAME, CONSTRAINT_NAME, COLUMN_NAME,
     * the R_ referenced fields, CONSTRAINT_TYPE, POSITION and STATUS. ORACLE, DB2 at release 7 or
     * 8, SQL Server and MYSQL use MiningSQL statements through the template; any other
     * combination, including DB2 at another release, goes to the private DatabaseMetaData
     * overload.
     */
    @Override
    public List<Map<String, String>> loadConstraints(final String schema, final String table, final String release, final String sqlServerDbName, String userName, String password, String url, String dbType, JdbcTemplate miningJdbcTemplate) throws Exception {
        List<Map<String, String>> constraintList = new ArrayList<Map<String, String>>();
        logger.info("Inside loadConstraints....for table"+table+" and dbtype=="+dbType);
        final String duplicateDBType = dbType;
        String sql = null;
        Object[] args = null;
    	
        if(dbType.equals("ORACLE")) {
            sql = MiningSQL.ORACLE_CONSTRNT_SQL;
            // Oracle and SQL Server bind the owner or database name with the table three times,
            // DB2 twice and MYSQL once; each count must match the placeholders of its MiningSQL
            // constant.
            args = new Object[]{schema, table, schema, table, schema, table};
        } else if(dbType.equals("DB2") && release.equals("7")) {
            sql = MiningSQL.DB2_7_CONSTRNT_SQL;
            args = new Object[]{schema, table, schema, table};
        } else if(dbType.equals("DB2") && release.equals("8")) {
            sql = MiningSQL.DB2_8_CONSTRNT_SQL;
            args = new Object[]{schema, table, schema, table};
        } else if(dbType.equals("MICROSOFT_SQL_SERVER")) {
        	logger.info("SQL SERVER dbname : "+sqlServerDbName);
            sql = MiningSQL.SQLSERVER_CONSTRNT_SQL;
            args = new Object[]{sqlServerDbName, table, sqlServerDbName, table, sqlServerDbName, table};
        } else if(dbType.equals("MYSQL")) {
        	logger.info("db type is MYSQL");
            sql = MiningSQL.MYSQL_CONSTRNT_SQL;
            // MYSQL is filtered by the database name passed in sqlServerDbName, not by schema.
            args = new Object[]{sqlServerDbName,  table};
        } else {
            // The fallback reads primary and imported keys through DatabaseMetaData for the same
            // schema and table.
            return  loadConstraints(schema, table,userName,  password,  url, miningJdbcTemplate, dbType);
        }
        if (sql != null) {
		constraintList = miningJdbcTemplate.query(sql, args, new RowMapper(){
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				Map<String, String> constrtTable = new HashMap<String, String>();
                constrtTable.put("OWNER", rs.getString("OWNER"));
                constrtTable.put("TABLE_NAME", rs.getString("TABLE_NAME"));
                constrtTable.put("CONSTRAINT_NAME", rs.getString("CONSTRAINT_NAME"));
                constrtTable.put("COLUMN_NAME", rs.getString("COLUMN_NAME").trim());            
                constrtTable.put("R_CONSTRAINT_NAME", rs.getString("R_CONSTRAINT_NAME"));
                constrtTable.put("R_OWNER", rs.getString("R_OWNER"));
                constrtTable.put("R_TABLE_NAME", rs.getString("R_TABLE_NAME"));
                constrtTable.put("R_COLUMN_NAME", rs.getString("R_COLUMN_NAME") != null ? rs.getString("R_COLUMN_NAME").trim() : rs.getString("R_COLUMN_NAME"));
                
                // A foreign key reported as F is stored as R, so referential constraints carry R
                // whatever the source, and updateReferentialIds acts only on R.
                if(rs.getString("CONSTRAINT_TYPE").equals("F"))
                    constrtTable.put("CONSTRAINT_TYPE", "R");   //R--Referential-> FOREIGN
                else
                    constrtTable.put("CONSTRAINT_TYPE", rs.getString("CONSTRAINT_TYPE"));
                if(duplicateDBType.equals("TERADATA")) {
                    constrtTable.put("POSITION", "0");
                } else {
                    // A null POSITION becomes "0", which initializeConstraintCols can always
                    // parse.
                    if(rs.getString("POSITION") != null)
                        constrtTable.put("POSITION", rs.getString("POSITION"));
                    else
                        constrtTable.put("POSITION", "0");
                }
                logger.info("In load constraints,constraint status--"+rs.getString("STATUS"));
                // For ORACLE and DB2_ADAPTER only ENABLED becomes Y and anything else N; other
                // types keep the raw status. initializeConstraints later stores ENABLED only for Y
                // in any case.
                if(duplicateDBType.equals("ORACLE") || duplicateDBType.equals("DB2_ADAPTER"))
                {
                    if(rs.getString("STATUS").equals("ENABLED"))
                        constrtTable.put("STATUS", "Y");
                    else
                        constrtTable.put("STATUS", "N");
                } else {
                    constrtTable.put("STATUS", rs.getString("STATUS"));     
                }
                return constrtTable;
			}
			});
        }
                logger.info("Returing from loadConstraints....constraintList size--"+constraintList.size());
                return constraintList;
    }
    /**
     * Builds constraint maps from DatabaseMetaData: one P entry per primary-key column, then one R
     * entry per imported foreign-key column, each with STATUS Y. Missing names are generated so
     * that a foreign key still points at its parent by name: an unnamed primary key of TABLE
     * becomes TABLE_pk and an unnamed reference to PARENT becomes PARENT_pk. The finally block
     * closes both result sets and the connection.
     */
    private List<Map<String, String>> loadConstraints(String schema, String table, String userName, String password, String url, JdbcTemplate miningJdbcTemplate, String dbType) throws Exception {
        logger.info("Obtained mining connection in loadConstraints");
        List<Map<String, String>> constraintList = new ArrayList<Map<String, String>>();
        Connection conn = miningJdbcTemplate.getDataSource().getConnection();
        ResultSet rs = null;
        ResultSet rsFK = null; 

        // Both result sets are opened before the loops on the same connection and read one after
        // the other.
        rs = (ResultSet)conn.getMetaData().getPrimaryKeys(null, schema, table);        
        rsFK = conn.getMetaData().getImportedKeys(null, schema, table);
        try {
        while(rs.next()) {
            logger.info("loading PKS");
            Map<String, String> constrtTable = new HashMap<String, String>();
            // Columns are read by index in the getPrimaryKeys layout: 2 schema, 3 table, 4 column,
            // 5 key sequence, 6 key name. Non-null values are trimmed.
            constrtTable.put("OWNER", rs.getString(2) != null ? rs.getString(2).trim() : rs.getString(2));
            constrtTable.put("TABLE_NAME",  rs.getString(3) != null ? rs.getString(3).trim() : rs.getString(3));
            constrtTable.put("COLUMN_NAME",  rs.getString(4) != null ? rs.getString(4).trim() : rs.getString(4));
            constrtTable.put("POSITION",  rs.getString(5) != null ? rs.getString(5).trim() : rs.getString(5));
            String constraintName = rs.getString(6);
            // Uses the key name when it is non-null and not blank; otherwise it is named after the
            // table. Example: table EMP gives EMP_pk.
            if(constraintName != null && (constraintName == null || constraintName.trim().length() > 0))
                constrtTable.put("CONSTRAINT_NAME",  constraintName);
            else 
                constrtTable.put("CONSTRAINT_NAME",  constrtTable.get("TABLE_NAME") + "_pk");
            constrtTable.put("R_CONSTRAINT_NAME", null);
            constrtTable.put("R_OWNER", null);
            constrtTable.put("R_TABLE_NAME", null);
            constrtTable.put("R_COLUMN_NAME", null);
            constrtTable.put("CONSTRAINT_TYPE", "P");   //P R U C 
            constrtTable.put("STATUS", "Y");
            constraintList.add(constrtTable);
        }
        while(rsFK.next()) {
        	logger.info("loading FKs");
            Map<String, String> constrtTable = new HashMap<String, String>();
            constrtTable.put("OWNER", rsFK.getString("FKTABLE_SCHEM"));
            constrtTable.put("TABLE_NAME", rsFK.getString("FKTABLE_NAME"));
            String constraintName = rsFK.getString("FK_NAME");
            // A null or blank foreign-key name becomes child_parent_fk. Example: ORDERS
            // referencing CUSTOMERS gives ORDERS_CUSTOMERS_fk.
            if(constraintName != null && (constraintName == null || constraintName.trim().length() > 0))
                constrtTable.put("CONSTRAINT_NAME",  constraintName);
            else
                constrtTable.put("CONSTRAINT_NAME", rsFK.getString("FKTABLE_NAME") + "_" + rsFK.getString("PKTABLE_NAME") + "_fk");
            constrtTable.put("COLUMN_NAME", rsFK.getString("FKCOLUMN_NAME"));
    
            // Starts from the driver's PK_NAME for the referenced key; the Netezza branch may
            // replace it with a name from its catalog.
            String rConstraintName = rsFK.getString("PK_NAME");
            //R_CONSTRAINT_NAME
            if (dbType.equals("NETEZZA_ADAPTER")) {
            	ResultSet tableResult = null;
            	String sql = "";
            	// Finds the parent's primary-key constraint name by pairing primary-key and
            	// foreign-key rows of _v_relation_keydata on the parent object, key sequence and
            	// column, filtered by this row's key sequence, parent schema, table and column. If
            	// several rows come back the last one wins; if none, PK_NAME is kept.
            	sql = "select a.constraintname R_CONSTRAINT from _v_relation_keydata a, _v_relation_keydata b "+  
            		  " where a.contype = 'p'"+  
            		  " and a.OBJID = b.pkobjid"+
            		  " and a.conseq = b.conseq"+
            		  " and b.contype = 'f' "+ 
            		  " and b.pkowner = a.owner"+
            		  " and b.pkrelation = a.relation"+
            		  " and a.attname = b.pkattname "+ 
            		  " and b.conseq = ?" +
            		  " and b.pkowner = ?" +
            		  " and b.pkrelation = ?" +
            		  " and b.pkattname = ?";

            	PreparedStatement ps = conn.prepareStatement(sql);
            	ps.setString(1, rsFK.getString("KEY_SEQ"));
            	ps.setString(2, rsFK.getString("PKTABLE_SCHEM"));
            	ps.setString(3, rsFK.getString("PKTABLE_NAME"));
            	ps.setString(4, rsFK.getString("PKCOLUMN_NAME"));
            	tableResult = ps.executeQuery();
            	
            	while (tableResult.next()) {
            		rConstraintName = tableResult.getString("R_CONSTRAINT").trim();
            	}
            	
            	tableResult.close();
    			ps.close();
            	constrtTable.put("R_CONSTRAINT_NAME", rConstraintName);
            }else {
	            // A null or blank referenced name becomes PARENT_pk, the same name generated above
	            // for an unnamed primary key, so updateReferentialIds can still find the parent.
	            // Example: CUSTOMERS gives CUSTOMERS_pk.
	            if(rConstraintName != null && (rConstraintName == null || rConstraintName.trim().length() > 0))
	                constrtTable.put("R_CONSTRAINT_NAME",  rConstraintName);
	            else
	                constrtTable.put("R_CONSTRAINT_NAME", rsFK.getString("PKTABLE_NAME") + "_pk");
            }
            
            constrtTable.put("COLUMN_NAME", rsFK.getString("FKCOLUMN_NAME"));
            constrtTable.put("R_OWNER", rsFK.getString("PKTABLE_SCHEM"));
            constrtTable.put("R_TABLE_NAME", rsFK.getString("PKTABLE_NAME"));
            constrtTable.put("R_COLUMN_NAME", rsFK.getString("PKCOLUMN_NAME"));
            constrtTable.put("CONSTRAINT_TYPE", "R");   //P R U C 
            // KEY_SEQ is the column's position within the foreign key; updateReferentialIds pairs
            // child and parent columns by it, and null becomes "0".
            if(null != rsFK.getString("KEY_SEQ"))
                constrtTable.put("POSITION", rsFK.getString("KEY_SEQ"));
            else
                constrtTable.put("POSITION", "0");
            constrtTable.put("STATUS", "Y");
            constraintList.add(constrtTable);
        }     
        
        } finally {
		   if(rs != null) rs.close();
		   if(rsFK != null) rsFK.close();
		   if(conn != null) conn.close();
       }
        return constraintList;
    }

    /**
     * Stores each constraint-column map as AM_META_CONSTRAINTS and AM_META_CONS_COLUMNS rows and
     * returns MiningConstraintBean objects for updateReferentialIds. A multi-column constraint
     * arrives as several maps with the same CONSTRAINT_NAME: the first inserts the constraint, the
     * later ones find it by table id and name, and each passes its column to
     * initializeConstraintCols. Failures are logged and rethrown, and nothing is committed here.
     */
    @Override
    public List<MiningConstraintBean>  initializeConstraints(long metaTblId, long pfvId, List<Map<String, String>> constraints, String schemaName, String metaTableName, Connection globalConn, String homePlatform, boolean isExternalIdConn, Connection idConn, String idConnDbType) throws Exception {
        ArrayList<MiningConstraintBean> retConstraints = new ArrayList<MiningConstraintBean>();
        PreparedStatement ps = null;
                logger.info("Inside initializeConstraints....for table"+metaTableName);
        try{               
            for(Map<String, String> constrtTable: constraints) {
                String constraintName = constrtTable.get("CONSTRAINT_NAME");
                String rTableName = constrtTable.get("R_TABLE_NAME");
                String rConstraintName = constrtTable.get("R_CONSTRAINT_NAME");
                String constraintType = constrtTable.get("CONSTRAINT_TYPE");
                long constraintId = 0;
                ArrayList params = new ArrayList();
                params.add(new Long(metaTblId));
                params.add(constraintName);
                // Existence is checked in the repository by table id and constraint name, not
                // against a preloaded list.
                int count = executeQuery(params, "MINING#CHECK_CONSTRAINT_EXISTS#QUERY", globalConn);
                logger.info("Inside initializeConstraints count="+count+ " for constraint="+constraintName);
                if(count == 0) {
                    String sql = amJdbcTemplate.getStatement("MINING#CREATE_META_CONSTRAINT#INSERT",homePlatformId);
                    globalConn.setAutoCommit(false);
                    ps = globalConn.prepareStatement(sql);
                    ps.setString(1, constraintName);
                    ps.setString(2, constraintType);
                    ps.setString(3, schemaName);
                    ps.setString(4, metaTableName);
                    ps.setLong(5, metaTblId);
                    ps.setLong(6, pfvId);
                    // Only a STATUS of Y in any case stores ENABLED; null or any other value
                    // stores DISABLED.
                    ps.setString(7, constrtTable.get("STATUS") != null && constrtTable.get("STATUS").equalsIgnoreCase("Y") ? "ENABLED" : "DISABLED");
                    ps.setString(8, constrtTable.get("R_OWNER"));
                    ps.setString(9, rTableName);
                    ps.setString(10, rConstraintName);
                    ps.setString(11, null);
                    ps.setString(12, null);
                    ps.setString(13, sourceTypeCode);
                    // Parameters 14 to 19 are bound null; parameter 20 carries the key on
                    // non-SQL_SERVER homes.
                    for(int i = 14; i < 20; i++) {
                        ps.setString(i, null);
                    }
                    if(!homePlatform.equals("SQL_SERVER")) {
                        constraintId = getId("AM_META_CONSTRAINTS", isExternalIdConn, idConn, globalConn, homePlatform);
                        ps.setLong(20, constraintId);
                    }
                    try{
                        ps.executeUpdate();
                    }finally {
                        if(ps != null) ps.close();
                    }
                    constraintId =  getCurrentIdValue("AM_META_CONSTRAINTS", idConnDbType, idConn);
                }else{
                    params= null;
                    params = new ArrayList();
                    params.add(new Long(metaTblId));
                    params.add(constraintName);
                    constraintId = executeQuery(params, "MINING#GET_META_CONSTRAINT#QUERY", globalConn);
                }
                // Reuses a bean already built in this call for the same constraint id, so the
                // columns of one constraint attach to one bean.
                MiningConstraintBean constraintBean = doesConstraintBeanExist(retConstraints, constraintId);
                if(constraintBean == null) {
                    constraintBean = new MiningConstraintBean(constraintId, metaTableName, rTableName, pfvId, metaTblId, constraintName, rConstraintName, constraintType);
                }
                MiningConstraintColBean consColumn = initializeConstraintCols(constraintId, constrtTable.get("COLUMN_NAME"), constrtTable.get("R_COLUMN_NAME"), constrtTable.get("POSITION"), schemaName, metaTableName, rTableName, pfvId, globalConn, homePlatform, isExternalIdConn, idConn, idConnDbType);
                if(constraintBean != null ) {
                    constraintBean.setConsCol(consColumn);
                }
                retConstraints.add(constraintBean);
            }
        } catch(Exception e) {
            logger.error("Error in initializeConstraints---"+e.getMessage());
            throw e;
        } finally {
            if(ps != null) ps.close();
        }
        logger.info("Returning from initializeConstraints");
        return retConstraints;
    }

    /**
     * Linear search of the beans built so far by constraint id; returns null when none matches.
     */
    private MiningConstraintBean doesConstraintBeanExist(ArrayList<MiningConstraintBean> retConstraints, long constraintId) {
        logger.info("In doesConstraintBeanExist...constraintId");
        MiningConstraintBean foundBean = null;
        for(MiningConstraintBean bean : retConstraints) {
            if(bean.getConstraintId() == constraintId) {
                foundBean = bean;
                break;
            }
        }
        logger.info("Returning from doesConstraintBeanExist...foundBean..."+ foundBean);
        return foundBean;
    }

    /**
     * Returns the constraints-column row for columnName under constraintId, inserting it when the
     * CHECK query finds none, wrapped in a bean that also carries the referenced column and the
     * parsed position. Example: position "2" gives pos 2, null or blank gives 0, and a non-numeric
     * string throws NumberFormatException before any SQL runs.
     */
    public MiningConstraintColBean initializeConstraintCols(long constraintId, String columnName, String refColumnName, String position, String schemaName, String metaTableName, String rTableName, long pfvId, Connection globalConn, String homePlatform, boolean isExternalIdConn, Connection idConn, String idConnDbType) throws Exception {
        long consColId = 0;
        PreparedStatement ps = null;
        Integer pos = 0;
        if(position != null && position.trim().length() > 0)
            pos = Integer.parseInt(position);
        try {
             ArrayList params = new ArrayList();
             params.add(new Long(constraintId));
             params.add(columnName);
             int COUNT = executeQuery(params, "MINING#CHECK_CONS_COL_EXISTS#QUERY", globalConn);
             logger.info("Inside initializeConstraintCols count="+COUNT+ " for cons column="+columnName);
             if(COUNT == 0) {
                String sql = amJdbcTemplate.getStatement("MINING#CREATE_META_CONS_COL#INSERT",homePlatformId);
                globalConn.setAutoCommit(false);
                ps = globalConn.prepareStatement(sql);
                ps.setString(1, columnName);
                // Stored as an int; updateReferentialIds matches it against the parent
                // constraint's POSITION.
                ps.setInt(2, pos);
                ps.setString(3, null);
                ps.setString(4, null);
                ps.setLong(5, constraintId);
                ps.setString(6, schemaName);
                ps.setString(7, metaTableName);
                ps.setLong(8, pfvId);
                ps.setString(9, null);
                ps.setString(10, null);
                if(!homePlatform.equals("SQL_SERVER")) {
                    consColId = getId("AM_META_CONS_COLUMNS", isExternalIdConn, idConn, globalConn, homePlatform);
                    ps.setLong(11, consColId);
                }
                try{
                    ps.executeUpdate();
                } finally  {
                    if(ps != null) ps.close();
                }
                // As with the other inserts, the id is read back from idConn after the insert.
                consColId = getCurrentIdValue("AM_META_CONS_COLUMNS", idConnDbType, idConn);
             } else {
                params= null;
                params = new ArrayList();
                params.add(new Long(constraintId));
                params.add(columnName);
                consColId = executeQuery(params, "MINING#GET_CONSTRAINT_COL#QUERY", globalConn);
             }
         } catch(Exception e) {
            logger.error("Error in initializeConstraintCols---"+e.getMessage());
            throw e;
         } finally {        
            if(ps != null) ps.close();
         }           
        MiningConstraintColBean consColBean = new MiningConstraintColBean(consColId, constraintId, columnName, refColumnName, metaTableName, rTableName);
        consColBean.setPos(pos);
        logger.info("Returning from initializeConstraintCols");
        return consColBean;
    }

    /**
     * Second pass after the constraints are stored. For each R constraint it links the constraint
     * and each of its columns to the referenced key; for every constraint it then writes
     * CONCAT_CONS_COLS and R_CONCAT_CONS_COLS and runs the UPDATE_COL_ID statement for each
     * column. A reference resolves only to a parent constraint already stored for the same PFV, so
     * parents must be initialized before this runs. Nothing is committed here.
     */
    @Override
    public void updateReferentialIds(ArrayList<MiningConstraintBean> constraints, String schemaName, Connection globalConn) throws Exception {
    	try {
    		for(MiningConstraintBean constraint : constraints) {
                if(constraint.getConstraintType().equals("R")) {
                     ArrayList params = new ArrayList();
                     params.add(new Long(constraint.getConstraintId()));
                     int count = executeQuery(params, "MINING#CHECK_R_META_CONSTRAINT#QUERY", globalConn);
                     logger.info("Inside updateReferentialIds r_meta_constraint_id count="+count+ " for constraint="+constraint.getMetaConstraintName()+ "---rconstraintname--"+constraint.getRMetaConstraintName());
                     logger.info("Inside updateReferentialIds r_table_name--"+constraint.getRTableName()+"pfv--"+constraint.getPfvId()+"constraintId--"+constraint.getConstraintId());
                     // When the check returns 0 the reference is set below; otherwise the stored
                     // link is kept and only the column links are refreshed.
                     if(count == 0) {
                        // The referenced constraint is looked up by name, product family version,
                        // referenced table and OWNER equal to the R_OWNER recorded for this
                        // constraint, so a parent in another schema mined before is found. The
                        // subquery must return at most one row, or the update fails.
                        String sql2 = "UPDATE AM_META_CONSTRAINTS SET R_META_CONSTRAINT_ID = (SELECT META_CONSTRAINT_ID FROM AM_META_CONSTRAINTS WHERE META_CONSTRAINT_NAME =? AND PRODUCT_FAMILY_VERSION_ID = ? AND META_TABLE_NAME = ? AND OWNER = (SELECT R.R_OWNER FROM AM_META_CONSTRAINTS R WHERE R.META_CONSTRAINT_ID = ?)) WHERE META_CONSTRAINT_ID = ?";
                        logger.info("sql2="+sql2);
                        logger.info(" constraint.getRMetaConstraintName()"+constraint.getRMetaConstraintName());
                        logger.info("constraint.getPfvId()" +constraint.getPfvId());
                        logger.info("constraint.getRTableName()"+constraint.getRTableName());
                        logger.info("constraint.getConstraintId()"+constraint.getConstraintId());
                        globalConn.setAutoCommit(false);
                        PreparedStatement ps2 = globalConn.prepareStatement(sql2);        
                        ps2.setString(1, constraint.getRMetaConstraintName());
                        ps2.setLong(2, constraint.getPfvId());
                        ps2.setString(3, constraint.getRTableName());
                        ps2.setLong(4, constraint.getConstraintId());
                        ps2.setLong(5, constraint.getConstraintId());
                        try{
                            ps2.executeUpdate(); 
                            }finally{
                           	 if(ps2 != null)ps2.close();
                            }
                    }
                    // Each child column is linked to the parent constraint's column with the same
                    // POSITION. Example: child column CUST_ID at position 1 takes the id of the
                    // parent's position-1 row, such as CUSTOMER_ID. The subquery follows
                    // R_META_CONSTRAINT_ID, so it depends on that link being set first.
                    for(MiningConstraintColBean consCol : constraint.getConsColBeans()) {
                        logger.info("Inside updateReferentialIds pos--pfv--"+consCol.getPos()+"..."+consCol.getConsColId());
                        globalConn.setAutoCommit(false);
                        PreparedStatement ps1 = globalConn.prepareStatement("UPDATE AM_META_CONS_COLUMNS SET R_META_CONS_COLUMN_ID = (SELECT AMCC.META_CONS_COLUMN_ID FROM AM_META_CONSTRAINTS AMC,AM_META_CONS_COLUMNS AMCC WHERE AMC.META_CONSTRAINT_ID=? AND AMCC.META_CONSTRAINT_ID = AMC.R_META_CONSTRAINT_ID AND AMCC.POSITION = ? ) WHERE META_CONS_COLUMN_ID = ?" );
                        logger.info("constraint id--"+constraint.getConstraintId());
                        logger.info("consCol.getPos()--"+consCol.getPos());
                        logger.info("consCol.getConsColId()--"+consCol.getConsColId());
                        ps1.setLong(1, constraint.getConstraintId());
                        ps1.setInt(2, consCol.getPos());
                        ps1.setLong(3, consCol.getConsColId());
                        try{
                            ps1.executeUpdate();
                            }finally {
                          	 if(ps1 != null) ps1.close();
                           }
                        }                   
                 }
                // Runs for every constraint type, not only R.
                logger.info("Inside updateReferentialIds updating concat_cons_cols and r_concat_cons_cols");
                String consCols = getConcatColumns(constraint);
                // Read after the R_META_CONSTRAINT_ID update so the parent's columns can be found;
                // for non-R constraints the result is null.
                String rConCatCols = getRConcatCols(constraint, globalConn);
                // Writes both concatenated strings for the constraint in one update by constraint
                // id.
                PreparedStatement ps1 = globalConn.prepareStatement( "UPDATE AM_META_CONSTRAINTS SET R_CONCAT_CONS_COLS =? ,CONCAT_CONS_COLS = ? WHERE META_CONSTRAINT_ID = ?");
                ps1.setString(1, rConCatCols);
                ps1.setString(2, consCols);
                ps1.setLong(3, constraint.getConstraintId());
                try{
                    ps1.executeUpdate();
                    }finally{
                  	 if(ps1 != null) ps1.close();
                   }
                 for(MiningConstraintColBean consCol : constraint.getConsColBeans()) {
                    // Binds the constraint's table id, the column name and the constraints-column
                    // id to the labelled update, once for each column.
                    String sql = amJdbcTemplate.getStatement("MINING#UPDATE_COL_ID#UPDATE",homePlatformId);
                    globalConn.setAutoCommit(false);
                    PreparedStatement ps = globalConn.prepareStatement(sql);
                    ps.setLong(1, constraint.getMetaTableId());
                    ps.setString(2, consCol.getConsColName());
                    ps.setLong(3, consCol.getConsColId());
                    try{
                        ps.executeUpdate();
                        }finally{
                      	 if(ps != null) ps.close();
                       }
                    }
                 }
        } catch(Exception e) {
            logger.error("Error updating referentialIds--"+e.getMessage());
            throw e;
        } 
        logger.info("Returning from updateReferentialIds");
    }

    /**
     * Collects, recursively, the tables that reference the given tables through foreign keys into
     * childTableList. Entries are schema:table in the branches of this method, while adapter types
     * handled by loadChildTablesGeneric add bare names; here a child is skipped when either form
     * is already present, which also stops cycles. LEGACY_ADAPTER returns the input list
     * untouched. RuntimeExceptions are printed and the list gathered so far is returned.
     */
    @Override
    public List loadChildTables(List<String> table, String schema, String userName, String password, String url, String dbType, JdbcTemplate miningJdbcTemplate, ArrayList<String> childTableList) throws Exception {
        ResultSet rs = null, rsFK = null;
        PreparedStatement ps = null;
        
    	Connection localConn = null;
		Connection conn = miningJdbcTemplate.getDataSource().getConnection();
        
        List<String> tableList = new ArrayList<String>();
        try{
        
        for (String tableName:table){
        if(dbType.equals("ORACLE")) {
        	// Children are the tables owning an R constraint whose R_CONSTRAINT_NAME is a primary
        	// key of tableName in schema.
        	ps = conn.prepareStatement("SELECT TABLE_NAME, OWNER AS SCHEMA from ALL_CONSTRAINTS where CONSTRAINT_TYPE = 'R' and R_CONSTRAINT_NAME IN (SELECT CONSTRAINT_NAME from ALL_CONSTRAINTS where CONSTRAINT_TYPE = 'P' and TABLE_NAME = ? and OWNER = ?  )");
        	ps.setString(1, tableName);
           	ps.setString(2, schema);
        } else if (dbType.equals("MICROSOFT_SQL_SERVER")) {
             // SQL Server resolves children by constraint name through REFERENTIAL_CONSTRAINTS,
             // starting from any constraint of a table named tableName in any schema.
             ps = conn.prepareStatement("SELECT TABLE_NAME, TABLE_SCHEMA AS 'SCHEMA' FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE CONSTRAINT_NAME IN (SELECT CONSTRAINT_NAME FROM INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS WHERE UNIQUE_CONSTRAINT_NAME IN (SELECT CONSTRAINT_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE TABLE_NAME = ?  ) )");
        	ps.setString(1, tableName);
        } else if (dbType.equals("LEGACY_ADAPTER")) {
            return table;
        }else if (dbType.equals("DB2_ADAPTER")) {      	    
        	// DB2_ADAPTER reads SYSIBM.SYSRELS for tables whose parent has a primary index
        	// (UNIQUERULE P); the schema is upper-cased to match the catalog.
        	ps = conn.prepareStatement("SELECT DISTINCT CREATOR AS SCHEMA, TBNAME AS TABLE_NAME FROM SYSIBM.SYSRELS WHERE REFTBNAME IN (SELECT TBNAME from SYSIBM.SYSINDEXES WHERE UNIQUERULE = 'P' and TBNAME = ? AND TBCREATOR = ?)");     	
    		ps.setString(1, tableName);
    		ps.setString(2, schema.toUpperCase());
    	}else if (dbType.equals("DB2_AS400_ADAPTER") || dbType.equals("INFORMIX_ADAPTER")|| dbType.equals("MSSQL_ADAPTER")) {      	    
    		loadChildTablesGeneric(schema, tableName, childTableList, miningJdbcTemplate);
    	}else {
    		// For every other type, exported keys are read for every table in the list on each
    		// pass of the outer loop; the visited check keeps repeats out of childTableList.
    		for(int i=0; i<table.size();i++)
    		{
    			String tName = table.get(i);  
    			rsFK = conn.getMetaData().getExportedKeys(null, schema, tName);
            
            if(dbType.equals("DB2ZOS")){
            	 while(rsFK.next()){       	
            		 String childTable = rsFK.getString("FKTABLE_NAME");
            		 String fschema =rsFK.getString("FKTABLE_SCHEM");
            		 // Children are recorded as schema:table with the child's own schema, while
            		 // recursion still searches under the original schema argument.
            		 String tabName = fschema+":"+childTable;
            		 if(!childTableList.contains(childTable) && !childTableList.contains(tabName)){
            			 childTableList.add(tabName);
            			 List temp = new ArrayList();
            			 temp.add(childTable);
            			 // Recurses on a one-element list; the call shares childTableList, so its
            			 // additions are already visible when this loop continues.
            			 tableList.addAll(loadChildTables(temp,schema,userName,password,url, dbType, miningJdbcTemplate,childTableList));
            		 }
                }            
            }else{
	        	while(rsFK.next()){       	
	        		String childTable = rsFK.getString("FKTABLE_NAME");
	        		String fschema =rsFK.getString("FKTABLE_SCHEM");
	        		String tabName = fschema+":"+childTable;
	        		if(!childTableList.contains(childTable) && !childTableList.contains(tabName)){
	        			childTableList.add(tabName);
	        			List temp = new ArrayList();
	        			temp.add(childTable);
	        			tableList.addAll(loadChildTables(temp,schema,userName,password,url,dbType, miningJdbcTemplate, childTableList));
	        		}
	        	}
        	}
        	if(rsFK != null) {rsFK.close(); rsFK=null;}
    		}
    	}
        // Runs the query prepared for ORACLE, SQL Server or DB2_ADAPTER; each child not yet
        // recorded is added and expanded recursively in the same way.
        if(null != ps ){
        	rs = ps.executeQuery();
	        while(rs.next()) {
	        	String ltableName = rs.getString("TABLE_NAME");
	        	String lschemaName = rs.getString("SCHEMA");
	    		String tabName = lschemaName+":"+ltableName;
	        	if(!childTableList.contains(ltableName) && !childTableList.contains(tabName)){
	                childTableList.add(tabName);
	                List<String> temp = new ArrayList<String>();
	                temp.add(ltableName);
	                tableList.addAll(loadChildTables(temp, schema,userName,password,url, dbType, miningJdbcTemplate, childTableList));
	        	}
	            
	        }
        }
        if(rs != null) rs.close();
        if(ps != null) ps.close(); 
        }
        return childTableList;
    } catch (RuntimeException e) {
        logger.info("Error occured when loading child tables--" + e.getMessage());
        e.printStackTrace();
    } finally {
	       	if(rs!=null) rs.close();
	       	if(rsFK != null) rsFK.close();
			if(ps != null) ps.close();
       		if (conn != null) conn.close();
   	}
    	return childTableList; 
    		   
 }
    
    /**
     * Maps each PSRECDEFN record name in tables to its OBJECTOWNERID. The single ? in the template
     * is replaced by one placeholder per table, so three tables give IN (?,?,?), bound in list
     * order. A RECNAME returned twice keeps the last row read. SQLExceptions are printed and the
     * map filled so far is returned; the finally block closes everything, including the
     * connection.
     */
    @Override
    public Map<String, String> getTableAppAssoc(List<String> tables, JdbcTemplate miningJdbcTemplate) 
    		throws Exception{
    	String selectStmt = "SELECT A.RECNAME,A.OBJECTOWNERID FROM PSRECDEFN A WHERE A.RECNAME in (?)";
    	String tablesList="";
    	Map<String, String> tableAppMap = new HashMap<String, String>();
    	for(String table : tables){
    		tablesList += "?,";
    	}
    	if(tablesList.endsWith(",")){
    		tablesList=tablesList.substring(0, tablesList.length()-1);
    	}
    	selectStmt = selectStmt.replace("?", tablesList);
    	logger.info("Inside getTableAppAssoc selectStmt="+selectStmt);
    	PreparedStatement ps = null;
    	ResultSet rs = null;
    	Connection conn = miningJdbcTemplate.getDataSource().getConnection();
    	
    	try{
    		ps = conn.prepareStatement(selectStmt);
    		int paramIndex = 1;
    		for(String table : tables){
    			ps.setString(paramIndex++, table);
    		}
    		rs = ps.executeQuery();
    		
    		while(rs.next()){
    			tableAppMap.put(rs.getString("RECNAME"), rs.getString("OBJECTOWNERID"));
    			logger.info(rs.getString("RECNAME") + "=" + rs.getString("OBJECTOWNERID"));
    		}
    	}catch(SQLException se){
    		se.printStackTrace();
    	}
    	finally{
    		if(rs != null) {
    			rs.close();
    		}
    		if(ps != null) {
    			ps.close();
    		}
    		if (conn != null) {
        		conn.close();
    		}

    	}
    	logger.info("returning from getTableAppAssoc");
    	return tableAppMap;
    }
    
    public long getCurrentIdValue(String pstrTableName, String idConnDbType, Connection idConn) throws Exception {
        ResultSet rs = null;
        Statement stmt = null;
        String methodname = "getCurrentIdValue";
        PreparedStatement ps1 = null;
    	PreparedStatement ps2 = null;
        long lintResult = 0;
		try {
	        logger.info("In getCurrentIdValue idConnDbType--"+idConnDbType);
	        logger.info("In getCurrentIdValue idConn--"+idConn);
			if(idConnDbType.equals("DB2")) {
				// ps1 and ps2 start as null in each call, so isValid returns false and the
				// statement is always prepared here.
				if(!isValid(ps1,idConn)){
					ps1 = idConn.prepareStatement("SELECT IDENTITY_VAL_LOCAL() FROM SYSIBM.SYSDUMMY1");
				}
	          	rs = ps1.executeQuery(); 
	        }else if(idConnDbType.equals("MICROSOFT_SQL_SERVER")) {
	           if(!isValid(ps2,idConn)){
				   ps2 = idConn.prepareStatement("SELECT @@identity");
	        	}
				rs = ps2.executeQuery(); 
			}else if(idConnDbType.equals("ORACLE")) {
				// The table name is concatenated into the SQL; the callers in this class pass
				// fixed AM_META_* names.
				String oracleSequenceSql = "SELECT " + pstrTableName + "_S.currval FROM DUAL";
				stmt = idConn.createStatement(); 
				rs = stmt.executeQuery(oracleSequenceSql);
			}
			else if(idConnDbType.equals("DB2_ADAPTER")) {
				String db2SequenceSql = "SELECT PREVVAL FOR " + pstrTableName + "_S FROM SYSIBM.SYSDUMMY1";
				ps1 = idConn.prepareStatement(db2SequenceSql);
	            rs = ps1.executeQuery();
			}else {
				logger.error("Unsupported database type");
				throw new Exception("The database type is not supported.");
			}
			while(rs.next()) {
				lintResult = Long.parseLong(rs.getString(1));
			}	    	
	    	if (lintResult == 0 ) {
	    		logger.error("no value returned for table: "+pstrTableName);
	    		throw new Exception("The " + methodname + " did not return a value for table: " + pstrTableName);
	    	}
	    	
	    	logger.info("END of getCurrentIdValue lintResult = "+lintResult);
	    	return lintResult;
			
		}catch (Exception ex) {
			// Error trapping 
            logger.error("Failed to get current id value---"+ex.getMessage());
			throw new Exception("Could not retrieve the current sequence value.");
			
		}
		finally {
			try{
				if(rs != null) {
					rs.close();
				}
				if(stmt != null) {
	                stmt.close();
				}
				if(ps1 != null){
					ps1.close();
				}
				if(ps2 != null){
					ps2.close();
				}
			} catch(Exception ex) {
				logger.warn("Failed to close resultset or statement: "+ex);
	        }
		}
	}    
    /**
     * Draws the next value of the table's _S sequence on conn: nextval from DUAL for ORACLE homes
     * and NEXTVAL FOR for DB2_UDB homes; for any other home no SQL text is built. Example:
     * AM_META_SCHEMAS draws AM_META_SCHEMAS_S.nextval. A result of 0 or any failure is rethrown as
     * a generic exception, and a failure while closing is rethrown too.
     */
    private long getNextIdValue(String pstrTableName, Connection conn, String homePlatform) throws Exception {
    	
        Statement stmt = null;
        ResultSet rs = null;
        String methodname = "getNextIdValueOracle";
        long lintResult = 0;
        long nextId;
		
		try {
			
			String sequenceSQL = "";
			if (homePlatform.equals("ORACLE")) {
				sequenceSQL = "SELECT " + pstrTableName + "_S.nextval FROM DUAL";
			}
			else if(homePlatform.equals("DB2_UDB")) {
				sequenceSQL = "SELECT NEXTVAL FOR " + pstrTableName + "_S FROM SYSIBM.SYSDUMMY1";
			}
			
			stmt = conn.createStatement();			
			rs = stmt.executeQuery(sequenceSQL);
			
			// A sequence query yields one row; if several came back the last would win.
			while (rs.next()) {
				lintResult = rs.getLong(1); 
			}
			
			if (lintResult == 0) {
				logger.error(sequenceSQL+ " returned no value.");				
				throw new Exception("The " + methodname + " did not return a value for table: " + pstrTableName);
			}
			
			logger.info(methodname + "_" + pstrTableName + "= " + lintResult);
			nextId = lintResult;
			
		} catch (Exception ex) {
			
			logger.error("Error in "+methodname + " processing " + pstrTableName + "----"+ex.getMessage());
			throw new Exception("Could not retrieve the next sequence value.");
			
		} finally {
		    try {
		        if(rs != null) {
	                 rs.close();
		        }
		        if(stmt != null) {
                    stmt.close();
		        }
		    }catch(Exception ex) {
		        logger.error("Error in "+methodname + "----"+ex.getMessage());
		        throw new Exception("Failed to close statement: "+ex);
		    }
		}
		return nextId; 
	}
    
    /**
     * True only when stmt is non-null and belongs to connection; any exception from getConnection
     * yields false.
     */
    public static boolean isValid(PreparedStatement stmt,Connection connection){
        try{  
            boolean result = true;
            if(stmt == null || stmt.getConnection() != connection){
                result =false;
            }
            return result; 
        }
        catch(Exception e){
            return false;
        }
    }
    
    /**
     * Joins the non-null column names as NAME#position pairs, where position is the index in the
     * bean list plus 1, so skipped entries leave gaps. Example: A, a null name, C gives A#1#C#3.
     * Returns null when the bean list is null and an empty string when no name qualifies.
     */
    private String getConcatColumns(MiningConstraintBean constraint) {
        String concatColumns = "";
        if(constraint.getConsColBeans() == null) {
            return null;
        }
        for(int i = 0; i < constraint.getConsColBeans().size(); i++) {
            MiningConstraintColBean mo = constraint.getConsColBeans().get(i);
            if(mo != null && mo.getConsColName() != null && !("null").equals(mo.getConsColName())) {
              if(concatColumns.equals("")) {
                concatColumns += mo.getConsColName()+"#"+(i+1);
              } else {
                concatColumns += "#" + mo.getConsColName() + "#" + (i+1);
              }
            }
        }
        logger.info("Inside getConcatColumns returning concatColumns"+concatColumns);
        return concatColumns;
    }
    
   /**
    * For an R constraint, lists the column names of the constraint its R_META_CONSTRAINT_ID points
    * to, in the order the query returns them, numbered from 1, such as CUSTOMER_ID#1#REGION#2.
    * Returns null for other types or when no parent column is found. Failures while closing are
    * only logged.
    */
   private String getRConcatCols(MiningConstraintBean constraint, Connection globalConn) throws Exception {
        String concatRefColumns = "";
       ResultSet rs = null;
       PreparedStatement ps = null;
        try { 
            if(constraint.getConstraintType().equals("R")) {
               ArrayList<String> columnNames = new ArrayList<String>();
                 ps = globalConn.prepareStatement("SELECT AMCC.META_COLUMN_NAME FROM AM_META_CONSTRAINTS AMC,AM_META_CONS_COLUMNS AMCC  WHERE AMCC.META_CONSTRAINT_ID=AMC.R_META_CONSTRAINT_ID  AND AMC.META_CONSTRAINT_ID=?");
                 ps.setLong(1, constraint.getConstraintId());
                 rs = ps.executeQuery();
                 while(rs.next()) {
                     columnNames.add(rs.getString("META_COLUMN_NAME"));
                 }
               logger.info("Inside getRConcatCols columnNames"+columnNames);
               if(columnNames.size() > 0) { 
                    for(int i = 0; i < columnNames.size(); i++) {
                      if(concatRefColumns.equals("")) {
                        concatRefColumns += columnNames.get(i) + "#" + (i+1);
                      } else {
                        concatRefColumns += "#" + columnNames.get(i) + "#" + (i+1);
                      }
                    }
               }
            }
          logger.info("Inside getRConcatCols returning concatRefColumns"+concatRefColumns);
          return concatRefColumns.trim().length() > 0 ? concatRefColumns : null; 
       } finally {
        try{
          if(null != rs)
              rs.close();
          if(null != ps) 
              ps.close();
        }catch(Exception e) {
         logger.info("Exception while closing resultset, statement in getRConcatCols()");
        }
     }
   }
   
    /**
     * Runs a labelled statement by passing no raw SQL to the overload below.
     */
    private int executeQuery(ArrayList params, String statementLabel, Connection globalConn) throws Exception {
        return executeQuery(params, statementLabel, null, globalConn);
    }
    
   /**
    * Binds params by position: Long values with setLong, anything else cast to String. Returns the
    * first column of the first row as an int, or 0 when there are no rows; callers use the result
    * both as a count and as an id.
    */
   private int executeQuery(ArrayList params, String statementLabel, String query, Connection globalConn) throws Exception {
       logger.info("Inside executeQuery "+statementLabel);
       PreparedStatement ps = null; 
       ResultSet rs = null;       
       int value = 0;
       try{
           if(query == null) {
            ps = globalConn.prepareStatement(amJdbcTemplate.getStatement(statementLabel, homePlatformId));
           }else {
             ps = globalConn.prepareStatement(query);   
           }
           for(int i = 0; i < params.size(); i++) {
             if(params.get(i) instanceof Long){
                 logger.info("long i--"+i+" value.."+params.get(i));
                 ps.setLong(i+1, ((Long)params.get(i)).longValue());
             }else {
                 logger.info("String i--"+i+" value.."+params.get(i));
                 ps.setString(i+1, (String)(params.get(i)));
             }
           }
           rs = ps.executeQuery();
           while(rs.next()) {
            value = rs.getInt(1);
           break;
           }
       } catch(Exception e) {
           throw e;
       } finally {
           if(rs != null)  rs.close();
           if(ps != null)  ps.close();
       }
       return value; 
   }
   
    /**
     * Draws the next sequence value for table from idConn when isExternalIdConn is set, otherwise
     * from globalConn; homePlatform selects the sequence syntax.
     */
    public long getId(String table, boolean isExternalIdConn, Connection idConn, Connection globalConn, String homePlatform) throws Exception {
        logger.info("get id for table--"+table+ " homePlatform"+homePlatform);
        long remoteId = 0L;
        if(isExternalIdConn) {
            remoteId = getNextIdValue(table, idConn, homePlatform);
       } else {
            remoteId = getNextIdValue(table, globalConn, homePlatform);
       }
        logger.info("Returning id for table--"+table);
        return remoteId;
    }
	public int getHomePlatformId() {
		return homePlatformId;
	}
	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}
	public AMJdbcTemplate getAmJdbcTemplate() {
		return amJdbcTemplate;
	}
	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}
	public AMEngineLogAdvice getAdvice() {
		return advice;
	}
	@Override
	public void setAdvice(AMEngineLogAdvice advice) {
		this.advice = advice;
	}
	/**
	 * Returns the id and name of every schema recorded for pfvId; failures are logged and rethrown
	 * as a generic exception with a fixed message. The result is what insertAllSchemas filters
	 * against.
	 */
	@Override
	public List<MiningBean> getAllSchemas(long pfvId, Connection conn)throws Exception {
		String sql = "SELECT META_SCHEMA_ID, META_SCHEMA_NAME FROM AM_META_SCHEMAS WHERE PRODUCT_FAMILY_VERSION_ID = ?";
		MiningBean miningBean = null;
		List<MiningBean> schemaList = new ArrayList<MiningBean>();
        ResultSet rs = null;
        PreparedStatement pStmt = null;
		try{
			pStmt = conn.prepareStatement(sql);
			pStmt.setLong(1, pfvId);
			rs = pStmt.executeQuery();
			while(rs.next()){
				miningBean = new MiningBean();
				miningBean.setMetaSchemaId(rs.getLong("META_SCHEMA_ID"));
				miningBean.setSchemaName(rs.getString("META_SCHEMA_NAME"));
				schemaList.add(miningBean);
			}
		}catch(Exception ex) {
            logger.error("Failed to get existing schema list from home db"+ex.getMessage());
            throw new Exception("Failed to retrieve existing schema list from the ILM repository.");
        } finally {
            try{
                if(rs != null) {
                    rs.close();
                }
                if(pStmt != null) {
                    pStmt.close();
                }
            } catch(Exception ex) {
                logger.warn("Failed to close resultset or statement: "+ex);
            }
        }
		return schemaList;
	}
	/**
	 * Same pattern for applications: id and name per row for pfvId, the input to the name filter
	 * in insertAllApplications.
	 */
	@Override
	public List<MiningBean> getAllApplications(long pfvId, Connection conn)	throws Exception {
		String sql = "SELECT META_APPLICATION_ID, META_APPLICATION_NAME FROM AM_META_APPLICATIONS WHERE PRODUCT_FAMILY_VERSION_ID =  ?";
		MiningBean miningBean = null;
		List<MiningBean> applicationList = new ArrayList<MiningBean>();
        ResultSet rs = null;
        PreparedStatement pStmt = null;
		try{
			pStmt = conn.prepareStatement(sql);
			pStmt.setLong(1, pfvId);
			rs = pStmt.executeQuery();
			while(rs.next()) {
				miningBean = new MiningBean();
				miningBean.setMetaApplicationId(rs.getLong("META_APPLICATION_ID"));
				miningBean.setApplicationName(rs.getString("META_APPLICATION_NAME"));
				applicationList.add(miningBean);
			}
		}catch(Exception ex) {
            logger.error("Failed to get existing application list from home db"+ex.getMessage());
            throw new Exception("Failed to retrieve existing application list from the ILM repository.");
        } finally {
            try{
                if(rs != null) {
                    rs.close();
                }
                if(pStmt != null) {
                    pStmt.close();
                }
            } catch(Exception ex) {
                logger.warn("Failed to close resultset or statement: "+ex);
            }
        }
		return applicationList;
	}
	/**
	 * Joins schemas to tables so each entry carries table id, table name, schema id and schema
	 * name; PFV membership comes from the schema row. initializeTable and insertAllTables match
	 * against these entries by schema id and name.
	 */
	@Override
	public List<MiningBean> getAllTablesInPfv(long pfvId, Connection conn)	throws Exception {
		String sql = "SELECT B.META_TABLE_ID, B.META_TABLE_NAME, A.META_SCHEMA_ID, A.META_SCHEMA_NAME FROM AM_META_SCHEMAS A, AM_META_TABLES B WHERE  A.META_SCHEMA_ID = B.META_SCHEMA_ID AND A.PRODUCT_FAMILY_VERSION_ID = ?";
		MiningBean miningBean = null;
		List<MiningBean> tableList = new ArrayList<MiningBean>();
        ResultSet rs = null;
        PreparedStatement pStmt = null;

		try{
			pStmt = conn.prepareStatement(sql);
			pStmt.setLong(1, pfvId);
			rs = pStmt.executeQuery();
			while(rs.next()){
				miningBean = new MiningBean();
				miningBean.setMetaTableId(rs.getLong("META_TABLE_ID"));
				miningBean.setTableName(rs.getString("META_TABLE_NAME"));
				miningBean.setMetaSchemaId(rs.getLong("META_SCHEMA_ID"));
				miningBean.setSchemaName(rs.getString("META_SCHEMA_NAME"));
				tableList.add(miningBean);
			}
		}catch(Exception ex) {
            logger.error("Failed to get existing table list from home db"+ex.getMessage());
            throw new Exception("Failed to retrieve existing table list from the ILM repository.");
        } finally {
            try{
                if(rs != null) {
                    rs.close();
                }
                if(pStmt != null) {
                    pStmt.close();
                }
            } catch(Exception ex) {
                logger.warn("Failed to close resultset or statement: "+ex);
            }
        }
		return tableList;
	}
	/**
	 * Returns the application-to-table links of pfvId; initializeApplicationTable searches them by
	 * table id.
	 */
	@Override
	public List<MiningBean> getAllAppTablesInPfv(long pfvId, Connection conn)throws Exception {
		String sql = "  SELECT META_APPLICATION_ID,  META_TABLE_ID FROM AM_META_APPLICATION_TABLES WHERE PRODUCT_FAMILY_VERSION_ID = ?";
		MiningBean miningBean = null;
		List<MiningBean> appTableList = new ArrayList<MiningBean>();
        ResultSet rs = null;
        PreparedStatement pStmt = null;
		try{
			pStmt = conn.prepareStatement(sql);
			pStmt.setLong(1, pfvId);
			rs = pStmt.executeQuery();
			while(rs.next()){
				miningBean = new MiningBean();
				miningBean.setMetaApplicationId(rs.getLong("META_APPLICATION_ID"));
				miningBean.setMetaTableId(rs.getLong("META_TABLE_ID"));
				appTableList.add(miningBean);
			}
		}catch(Exception ex) {
            logger.error("Failed to get existing application table list from home db"+ex.getMessage());
            throw new Exception("Failed to retrieve existing application table list from the ILM repository.");
        } finally {
            try{
                if(rs != null) {
                    rs.close();
                }
                if(pStmt != null) {
                    pStmt.close();
                }
            } catch(Exception ex) {
                logger.warn("Failed to close resultset or statement: "+ex);
            }
        }
		return appTableList;
	}
	/**
	 * Returns column id, name and table id for pfvId; initializeColumns matches them by table id
	 * and exact name.
	 */
	@Override
	public List<MiningBean> getAllColumnsInPfv(long pfvId, Connection conn) throws Exception {
		String sql = "SELECT META_COLUMN_ID, META_COLUMN_NAME, META_TABLE_ID FROM AM_META_COLUMNS WHERE PRODUCT_FAMILY_VERSION_ID = ?";
		MiningBean miningBean = null;
		List<MiningBean> columnList = new ArrayList<MiningBean>();
        ResultSet rs = null;
        PreparedStatement pStmt = null;
		try{
			pStmt = conn.prepareStatement(sql);
			pStmt.setLong(1, pfvId);
			rs = pStmt.executeQuery();
			while(rs.next()){
				miningBean = new MiningBean();
				miningBean.setMetaColumnId(rs.getLong("META_COLUMN_ID"));
				miningBean.setColumnName(rs.getString("META_COLUMN_NAME"));
				miningBean.setMetaTableId(rs.getLong("META_TABLE_ID"));
				columnList.add(miningBean);
			}
		}catch(Exception ex) {
            logger.error("Failed to get existing columns list from home db"+ex.getMessage());
            throw new Exception("Failed to retrieve existing columns list from the ILM repository.");
        } finally {
            try{
                if(rs != null) {
                    rs.close();
                }
                if(pStmt != null) {
                    pStmt.close();
                }
            } catch(Exception ex) {
                logger.warn("Failed to close resultset or statement: "+ex);
            }
        }
		return columnList;
	}
	/**
	 * Returns constraint id, name, table id and table name for pfvId, with OWNER stored as the
	 * schema name.
	 */
	@Override
	public List<MiningBean> getAllConstraintsInPfv(long pfvId, Connection conn)	throws Exception {
		String sql = " SELECT META_CONSTRAINT_ID, META_CONSTRAINT_NAME,META_TABLE_NAME, META_TABLE_ID, OWNER FROM AM_META_CONSTRAINTS WHERE PRODUCT_FAMILY_VERSION_ID = ?";
		MiningBean miningBean = null;
		List<MiningBean> constraintsList = new ArrayList<MiningBean>();
        ResultSet rs = null;
        PreparedStatement pStmt = null;
		try{
			pStmt = conn.prepareStatement(sql);
			pStmt.setLong(1, pfvId);
			rs = pStmt.executeQuery();
			while(rs.next()){
				miningBean = new MiningBean();
				miningBean.setMetaConstraintId(rs.getLong("META_CONSTRAINT_ID"));
				miningBean.setConstraintName(rs.getString("META_CONSTRAINT_NAME"));
				miningBean.setMetaTableId(rs.getLong("META_TABLE_ID"));
				miningBean.setTableName(rs.getString("META_TABLE_NAME"));
				miningBean.setSchemaName(rs.getString("OWNER"));
				constraintsList.add(miningBean);
			}
		}catch(Exception ex) {
            logger.error("Failed to get existing constraints list from home db"+ex.getMessage());
            throw new Exception("Failed to retrieve existing constraints list from the ILM repository.");
        } finally {
            try{
                if(rs != null) {
                    rs.close();
                }
                if(pStmt != null) {
                    pStmt.close();
                }
            } catch(Exception ex) {
                logger.warn("Failed to close resultset or statement: "+ex);
            }
        }
		
		return constraintsList;
	}
	/**
	 * Returns constraints-column rows for pfvId, including the linked column id and
	 * R_META_CONS_COLUMN_ID, and logs each row.
	 */
	@Override
	public List<MiningBean> getAllConsColumns(long pfvId, Connection conn) throws Exception {
		String sql = "SELECT META_CONS_COLUMN_ID,META_COLUMN_ID, META_COLUMN_NAME,  META_CONSTRAINT_ID, R_META_CONS_COLUMN_ID, META_OWNER, META_TABLE_NAME  FROM AM_META_CONS_COLUMNS WHERE PRODUCT_FAMILY_VERSION_ID = ?";
		MiningBean miningBean = null;
		List<MiningBean> consColumnsList = new ArrayList<MiningBean>();
        ResultSet rs = null;
        PreparedStatement pStmt = null;
		try{
			pStmt = conn.prepareStatement(sql);
			pStmt.setLong(1, pfvId);
			rs = pStmt.executeQuery();
			while(rs.next()){
				miningBean = new MiningBean();
				miningBean.setMetaConsColId(rs.getLong("META_CONS_COLUMN_ID"));
				miningBean.setMetaColumnId(rs.getLong("META_COLUMN_ID"));
				miningBean.setColumnName(rs.getString("META_COLUMN_NAME"));
				miningBean.setMetaConstraintId(rs.getLong("META_CONSTRAINT_ID"));
				miningBean.setrMetaConsColId(rs.getLong("R_META_CONS_COLUMN_ID"));
				miningBean.setSchemaName(rs.getString("META_OWNER"));
				miningBean.setTableName(rs.getString("META_TABLE_NAME"));
				consColumnsList.add(miningBean);
			}
			logger.info("printing allcons cols:::::");
			for(MiningBean mBean:consColumnsList){
				logger.info("myBean.getSchemaName()"+mBean.getSchemaName());
				logger.info("myBean.getTableName();"+mBean.getTableName());
				logger.info("myBean.getColumnName();"+mBean.getColumnName());
				logger.info("myBean.getMetaConstraintId();"+mBean.getMetaConstraintId());
				logger.info("/n");
			}
		}catch(Exception ex) {
            logger.error("Failed to get existing constraints list from home db"+ex.getMessage());
            throw new Exception("Failed to retrieve existing constraints list from the ILM repository.");
        } finally {
            try{
                if(rs != null) {
                    rs.close();
                }
                if(pStmt != null) {
                    pStmt.close();
                }
            } catch(Exception ex) {
                logger.warn("Failed to close resultset or statement: "+ex);
            }
        }
		
		return consColumnsList;
	}
	/**
	 * Inserts a schema row for each requested name the PFV does not yet hold, one statement per
	 * name, and commits at the end. Because isExternalIdConn is forced false, non-SQL_SERVER homes
	 * use the inline insert whose key comes from AM_META_SCHEMAS_S.NEXTVAL and SQL_SERVER homes
	 * use the labelled statement, and the id branch inside the loop binds nothing.
	 */
	@Override
	public void insertAllSchemas(long pfvId, List<String> schemaNames, Connection conn, String homePlatform,  int jobStepId, boolean isExternalIdConn, Connection idConn, String idConndbtype, List<MiningBean> tempAllSchemasInDb, String dblink) throws Exception {
		isExternalIdConn = false;  // bulk inserts always use the home connection's sequences
		int globalCommitCounter = 0;
        String sql   = null;
        PreparedStatement ps = null;
        List<String> nonExistingSchemasInDb = new ArrayList<String>();
        if (null != tempAllSchemasInDb && tempAllSchemasInDb.size() > 0) {
        	// the requested names that the PFV does not hold yet (case-insensitive)
        	nonExistingSchemasInDb.addAll(schemaNames);
        	// Removal is case-insensitive. Example: requested HR and FIN with hr already stored
        	// leaves only FIN to insert.
        	for (MiningBean miningBean : tempAllSchemasInDb) {
        		for (String schemaName : schemaNames) {
        			if (schemaName.equalsIgnoreCase(miningBean.getSchemaName())) {
        				nonExistingSchemasInDb.remove(schemaName);
        			}
        		}
        	}
        }
        else {
        	// With no preloaded schemas every requested name is inserted; the caller's list is
        	// iterated as it is.
        	nonExistingSchemasInDb = schemaNames;
        }
        
        // The insert text is chosen once here; the loop prepares it again for each name.
        if (!isExternalIdConn && !homePlatform.equals("SQL_SERVER")) {
        	sql = "INSERT INTO AM_META_SCHEMAS(PRODUCT_FAMILY_VERSION_ID, META_SCHEMA_NAME, META_SCHEMA_DESC, TARGET_SCHEMA_EXPECTED_NAME,  DEVELOPMENT_SCHEMA, ROW_SYNC_ID,META_SCHEMA_ID) VALUES(?, ?, ?, ?, ?, ?, AM_META_SCHEMAS_S.NEXTVAL)";
        } else if (!isExternalIdConn && homePlatform.equals("SQL_SERVER")){
        	sql = amJdbcTemplate.getStatement("MINING#CREATE_META_SCHEMA#INSERT",homePlatformId);
        } else if (isExternalIdConn && null != dblink) {
        	sql = "INSERT INTO AM_META_SCHEMAS(PRODUCT_FAMILY_VERSION_ID, META_SCHEMA_NAME, META_SCHEMA_DESC, TARGET_SCHEMA_EXPECTED_NAME,  DEVELOPMENT_SCHEMA, ROW_SYNC_ID,META_SCHEMA_ID) VALUES(?, ?, ?, ?, ?, ?, AM_META_SCHEMAS_S.NEXTVAL@"+dblink+")";
        } else {
        	sql = amJdbcTemplate.getStatement("MINING#CREATE_META_SCHEMA#INSERT",homePlatformId);
        }
       try {
    	   conn.setAutoCommit(false);
    	   	if (null != nonExistingSchemasInDb && nonExistingSchemasInDb.size() > 0) {
    	   		for(final String schema : nonExistingSchemasInDb){
    	   			ps = conn.prepareStatement(sql);
    	   			ps.setLong(1, pfvId);
    	   			ps.setString(2, schema);
    	   			ps.setString(3, createdBy);
    	   			ps.setString(4, schema);
    	   			ps.setString(5, schema);
    	   			ps.setInt(6, 0);
    	   			if (isExternalIdConn && null == dblink  && !homePlatform.equals("SQL_SERVER")) {
    	   				long metaSchemaId = getId("AM_META_SCHEMAS", isExternalIdConn, idConn, conn, homePlatform);
    	   				ps.setLong(7, metaSchemaId);
    	   			}
    	   			// Each name runs its own insert; the counter only feeds the log line.
    	   			ps.executeUpdate();
    	   			++globalCommitCounter;
    	   			if(null != ps) ps.close();
    	   			
    	   		} 
    	   		logger.info("No.of Schemas inserted ="+globalCommitCounter);
    	   	}
    	   	else {
    	   		logger.info("There are no new schemas to insert in database.");
    	   	}
    	   } catch(Exception e) {
    		   e.printStackTrace();
    		   logger.info("Exception while inserting schemas "+e.getMessage());
    		   throw e;
    	   } finally {
    		   try{
    			   // The commit sits in finally, so rows inserted before a failure are committed
    			   // even though the exception is rethrown.
    			   conn.commit();
    			   if(null != ps) ps.close();
    		   } catch(SQLException se) {
    			   logger.info("Exception while closing the statement in insertAllSchemas()");
    			   throw se;
    		   }
    	   }		
	}
	/**
	 * Same flow as insertAllSchemas for application names: names already stored are filtered out
	 * case-insensitively, the rest are inserted one by one, and the commit in finally runs even
	 * when an insert fails.
	 */
	@Override
	public void insertAllApplications(List<String> appNames, long pfv, Connection globalConn, String homePlatform,  int jobStepId, boolean isExternalIdConn, Connection idConn, String idConnDbType, List<MiningBean> allApplicationsInDb, String dbLink) throws Exception {
		isExternalIdConn = false;  // bulk inserts always use the home connection's sequences
		int globalCommitCounter = 0;
        String sql   = null;
        PreparedStatement ps = null;
        List<String> nonExistingApplicationsInDb = new ArrayList<String>();
        if (null != allApplicationsInDb && allApplicationsInDb.size() > 0) {
        	// the requested names that the PFV does not hold yet (case-insensitive)
        	nonExistingApplicationsInDb.addAll(appNames);
        	for (MiningBean miningBean : allApplicationsInDb) {
        		for (String appName : appNames) {
        			if (appName.equalsIgnoreCase(miningBean.getApplicationName())) {
        				nonExistingApplicationsInDb.remove(appName);
        			}
        		}
        	}
        }else {
        	nonExistingApplicationsInDb = appNames;
        }
		if (!isExternalIdConn && !homePlatform.equals("SQL_SERVER")) {
        	sql = "INSERT INTO AM_META_APPLICATIONS(PRODUCT_FAMILY_VERSION_ID, META_APPLICATION_NAME, META_APPLICATION_DESC, OA_APPLICATION_ID,  META_APPLICATION_VERSION, ENABLED_FLAG, ROW_SYNC_ID,META_APPLICATION_ID) VALUES(?, ?, ?, ?, ?, ?, ?, AM_META_APPLICATIONS_S.NEXTVAL) ";
        } else if (!isExternalIdConn && homePlatform.equals("SQL_SERVER")){
        	sql = amJdbcTemplate.getStatement("MINING#CREATE_META_APPLICATION#INSERT",homePlatformId);
        } else if (isExternalIdConn && null != dbLink) {
        	sql = "INSERT INTO AM_META_APPLICATIONS(PRODUCT_FAMILY_VERSION_ID, META_APPLICATION_NAME, META_APPLICATION_DESC, OA_APPLICATION_ID,  META_APPLICATION_VERSION, ENABLED_FLAG, ROW_SYNC_ID,META_APPLICATION_ID) VALUES(?, ?, ?, ?, ?, ?, ?,  AM_META_APPLICATIONS_S.NEXTVAL@"+dbLink+")";
        } else {
        	sql = amJdbcTemplate.getStatement("MINING#CREATE_META_APPLICATION#INSERT",homePlatformId);
        }
       try {
    	   globalConn.setAutoCommit(false);
    	   if (null !=  nonExistingApplicationsInDb && nonExistingApplicationsInDb.size() > 0) {
    		   for(final String app : nonExistingApplicationsInDb){
    			   ps = globalConn.prepareStatement(sql);
    			   ps.setLong(1, pfv);
    			   ps.setString(2, app);
    			   ps.setString(3, createdBy);
    			   // Positions 4 and 7 are OA_APPLICATION_ID and ROW_SYNC_ID in the inline insert,
    			   // both 0, and ENABLED_FLAG at position 6 is Y.
    			   ps.setInt(4, 0);
    			   ps.setString(5, null);             
    			   ps.setString(6, "Y");
    			   ps.setInt(7, 0);
    			   if(isExternalIdConn && null == dbLink  && !homePlatform.equals("SQL_SERVER")) {
    				   long metaAppId = getId("AM_META_APPLICATIONS", isExternalIdConn, idConn, globalConn, homePlatform);
    				   ps.setLong(8, metaAppId);
    			   }
    			   ps.executeUpdate();
    			   ++globalCommitCounter;
    			   if(null != ps) ps.close();
    		   } 
    		   logger.info("No.of Applications inserted ="+globalCommitCounter);
    	   }
    		   else {
        		   logger.info("There are no new applications to insert in database.");
        	   }
        } catch(Exception e) {
        	logger.info("Exception while inserting applications "+e.getMessage());
        	throw e;
        } finally {
        	try{
        		globalConn.commit();
        		if(null != ps) ps.close();
        	}catch(SQLException se) {
        		logger.info("Exception while closing the statement in insertAllApplications()");
        		throw se;
        	}
        }
	}
	/**
	 * Removes tables already recorded for schemaId from matchedTablesBulk, which is the caller's
	 * list, then inserts the rest. Nothing is committed here. Exceptions are logged and
	 * rethrown as unchecked exceptions.
	 */
	@Override
	public void insertAllTables(long pfvId, long schemaId, final List<String> matchedTablesBulk, Connection conn, String homePlatform,  int jobStepId, boolean isExternalIdConn, Connection idConn, String idConndbtype, List<MiningBean> allTablesOfPfvInDb, String dbLink) {
		isExternalIdConn = false;  // bulk inserts always use the home connection's sequences
		int commitInterval = 1000;
		int commitCounter = 0;
        int globalCommitCounter = 0;
        String sql = null;
        PreparedStatement ps = null;
        List<String> existingTablesInDb = new ArrayList<String>();
        if (null != allTablesOfPfvInDb && allTablesOfPfvInDb.size() > 0) {
        	for (String tableName: matchedTablesBulk) {
        		for (MiningBean mineBean: allTablesOfPfvInDb) {
        			// A stored table matches by schema id and by name, compared either with the
        			// whole entry or with the part after its last ':'. Example: entry HR:EMP
        			// matches a stored emp.
        			if (mineBean.getMetaSchemaId() == schemaId && (mineBean.getTableName().equalsIgnoreCase(tableName) || mineBean.getTableName().equalsIgnoreCase(tableName.substring(tableName.lastIndexOf(':') + 1)))) {
        				existingTablesInDb.add(tableName);
        			}
        		}
        	}
        }
        if (null != existingTablesInDb && existingTablesInDb.size() > 0) {
        	for (String table: existingTablesInDb) {
        		// remove drops the first equal element from the caller's list, which shrinks to
        		// the tables still to insert.
        		matchedTablesBulk.remove(table);
        	}
        }
        if (!isExternalIdConn && !homePlatform.equals("SQL_SERVER")) {
        	// Sixteen columns with fifteen placeholders; the key comes from
        	// AM_META_TABLES_S.NEXTVAL inside the statement, so no id is drawn or read back for
        	// these rows.
        	sql = "INSERT INTO AM_META_TABLES(META_SCHEMA_ID, PRODUCT_FAMILY_VERSION_ID, META_TABLE_NAME, META_TABLE_DESC, PRIMARY_KEY_DESC, META_TABLE_ORDER, DATA_LEVEL_CODE, TABLE_TYPE_CODE, SEEDED_ROWS_RULE, ACCESS_ELEMENT_TYPE, ACCESS_ELEMENT_FK_VALUE_METHOD,  ACCESS_ELEMENT_FK_COLUMN_ID, ROW_SYNC_ID, ARC_MANAGED_FLAG, SUB_MANAGED_FLAG,META_TABLE_ID) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?, AM_META_TABLES_S.NEXTVAL)";
        } else if (!isExternalIdConn && homePlatform.equals("SQL_SERVER")){
        	sql = amJdbcTemplate.getStatement("MINING#CREATE_META_TABLE#INSERT",homePlatformId);
        } else if (isExternalIdConn && null != dbLink) {
        	sql = "INSERT INTO AM_META_TABLES(META_SCHEMA_ID, PRODUCT_FAMILY_VERSION_ID, META_TABLE_NAME, META_TABLE_DESC, PRIMARY_KEY_DESC, META_TABLE_ORDER, DATA_LEVEL_CODE, TABLE_TYPE_CODE, SEEDED_ROWS_RULE, ACCESS_ELEMENT_TYPE, ACCESS_ELEMENT_FK_VALUE_METHOD,  ACCESS_ELEMENT_FK_COLUMN_ID, ROW_SYNC_ID, ARC_MANAGED_FLAG, SUB_MANAGED_FLAG,META_TABLE_ID) VALUES(?,?, ?, ?,?,?,?,?,?,?,?,?,?,?,?, AM_META_TABLES_S.NEXTVAL@"+dbLink+")";
        } else {
        	sql = amJdbcTemplate.getStatement("MINING#CREATE_META_TABLE#INSERT",homePlatformId);
        }
       try {
    	   
    	   conn.setAutoCommit(false);
           for(String mineTable : matchedTablesBulk) {
                if(mineTable.contains(":")) {
                    // entries are "schema:table"; keep only the table part
                    StringTokenizer stok = new StringTokenizer(mineTable,":");
                    String[] names =new String[stok.countTokens()];
                    int n=0;
                    while(stok.hasMoreElements()){
                    names[n] = (String)stok.nextElement();
                    n++;
                    }
	                // "HR:EMP" keeps "EMP". StringTokenizer skips empty tokens, so ":EMP" yields
	                // one token and the whole entry is inserted unchanged. Entries without ':' are
	                // inserted as they are.
	                if(names.length==2) mineTable = names[1];
                }
	                // One prepared statement is created on the first row and reused for every row
	                // as a batch entry.
	                if(null == ps) ps = conn.prepareStatement(sql);
			   		ps.setLong(1, schemaId);
			   		ps.setLong(2, pfvId);
			   		ps.setString(3, mineTable);
			   		ps.setString(4, createdBy);
			   		for(int i = 5; i < 16; i++) {
			     		ps.setString(i,null);
			   		}
			   		if(isExternalIdConn && null != dbLink && !homePlatform.equals("SQL_SERVER")) {
			   			long tableId = getId("AM_META_TABLES", isExternalIdConn, idConn, conn, homePlatform);
			   			ps.setLong(16, tableId);
			   		}
			 		ps.addBatch();
			 		++commitCounter;
			 		++globalCommitCounter;
			 		// A batch runs every 1000 rows and once more for any remainder. Example: 2500
			 		// tables run batches of 1000, 1000 and 500. Nothing is committed here, so the
			 		// rows become durable only when the caller commits.
			 		if(commitCounter == commitInterval) {
			 			ps.executeBatch();
			 			commitCounter = 0;
			 		}
		 	   	}
			   if(null != ps && commitCounter > 0) ps.executeBatch();
			   if(null != ps) ps.close();
		   logger.info("No.of Tables inserted ="+globalCommitCounter);
	} catch(Exception e) {
		logger.info("Exception while inserting Tables "+e.getMessage());
		// Wraps any failure, checked or not, in a RuntimeException, since the method declares no
		// checked exceptions.
		throw new RuntimeException(e);
	} finally {
		   try{
			   if(null != ps) ps.close();
		   } catch(SQLException se) {
			   logger.info("Exception while closing the statement in insertAllTables()");
		   }
	   }
	}
}
