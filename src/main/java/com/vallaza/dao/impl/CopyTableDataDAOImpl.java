package com.vallaza.dao.impl;

import com.vallaza.constants.InformiaConstants;
import com.vallaza.dao.CopyTableDataDAO;
import com.vallaza.dao.DBUtilsDAO;
import com.vallaza.dao.DataRepositoryDAO;
import com.vallaza.domain.impl.ColumnBean;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.util.StringUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Implementation of CopyTableDataDAO interface
 * 
 */
public class CopyTableDataDAOImpl implements CopyTableDataDAO, InformiaConstants {
	/**
	 * tempDirectory - captures the tempDirectory path
	 */
	protected static String tempDirectory = "";
    private static final String INSERT_AS_SELECT_FLAG = "informia.insertAsSelectFlag";
    private static String insertAsSelectFlag = null;

	static {

		// Defaults to the working directory when the property is unset or blank.
		tempDirectory = System.getProperty("informia.TempDirectory");
		if (tempDirectory == null || tempDirectory.trim().length() == 0) {
			tempDirectory = ".";
		}

		File directory = new File(tempDirectory);

		// Throwing from a static initializer fails class loading with ExceptionInInitializerError,
		// so no instance can be created until the directory exists and is writable.
		if (!directory.exists()) {
			throw new NullPointerException("The " + tempDirectory + " directory does not exist.");
		}

		if (!directory.canWrite()) {
			throw new NullPointerException("The OS user that started the ILM service does not have write permissions on the directory " + tempDirectory + ".");
		}
	}
	
	/**
	 * This method implements copying data from source to target using JDBC.
	 * 
	 * @param tableName
	 *            value of table name.
	 * @param schemaName
	 *            value for schema name
	 * @param columnList
	 *            List of columns
	 * @param selectStmt
	 *            select statement
	 * @param sourceJdbcTemplate
	 *            source database template.
	 * @param targetJdbcTemplate
	 *            target database template.
	 * @param sourcePlatformId
	 *            source platform id.
	 * @param targetPlatformId
	 *            the target platform id.
	 * @return long the count of records copied
	 * @throws Exception
	 *             the exception.
	 */
	@Override
	public long copyTableDataUsingJDBC(String tableName, String schemaName, List<ColumnBean> columnList, String selectStmt, JdbcTemplate sourceJdbcTemplate, JdbcTemplate targetJdbcTemplate, int sourcePlatformId, int targetPlatformId, int sourceRepId, int targetRepId)
			throws Exception {
		
		log.debug("[copyTableDataUsingJDBC] Calling copyTableDataUsingJDBC");
		// Delegates with null interval and fetch size, which fall back to 5000 each, and no LOB-id
		// helper column.
		return copyTableDataUsingJDBC(tableName, schemaName, columnList, selectStmt, sourceJdbcTemplate, targetJdbcTemplate, sourcePlatformId, targetPlatformId, sourceRepId, targetRepId, null, null, null, null, false);
	}

	/**
	 * This method implements copying data from source to target using JDBC.
	 * 
	 * @param tableName
	 *            value of table name.
	 * @param schemaName
	 *            value for schema name
	 * @param columnList
	 *            List of columns
	 * @param selectStmt
	 *            select statement
	 * @param sourceJdbcTemplate
	 *            source database template.
	 * @param targetJdbcTemplate
	 *            target database template.
	 * @param sourcePlatformId
	 *            source platform id.
	 * @param targetPlatformId
	 *            the target platform id.
	 * @param addVallazaLobIdColumnToTarget
	 *            flag to add vallaza special columns to target.
	 * @param commitIntervalValue
	 *            the commit interval to be used for this operation.
	 * @param fetchSizeValue
	 *            the fetch size to be used for this operation.
	 * @return long the count of records copied
	 * @throws Exception
	 *             the exception.
	 */
	@Override
	public long copyTableDataUsingJDBC(String tableName, String schemaName, List<ColumnBean> columnList, String selectStmt, JdbcTemplate sourceJdbcTemplate, JdbcTemplate targetJdbcTemplate, int sourcePlatformId, int targetPlatformId, int sourceRepId, int targetRepId,
			String commitIntervalValue, String fetchSizeValue, String insertDOP, String dbLinkName, boolean addVallazaLobIdColumnToTarget) throws Exception {
		log.debug("[copyTableDataUsingJDBC] Calling main copyTableDataUsingJDBC");
		// Commits by default.
		return copyTableDataUsingJDBC(tableName, schemaName, columnList, selectStmt, sourceJdbcTemplate, targetJdbcTemplate, sourcePlatformId, targetPlatformId, sourceRepId, targetRepId, commitIntervalValue, fetchSizeValue, insertDOP, dbLinkName, addVallazaLobIdColumnToTarget,
				true);
	}

	/**
	 * This method implements copying data from source to target using JDBC.
	 * 
	 * @param tableName
	 *            value of table name.
	 * @param schemaName
	 *            value for schema name
	 * @param columnList
	 *            List of columns
	 * @param selectStmt
	 *            select statement
	 * @param sourceJdbcTemplate
	 *            source database template.
	 * @param targetJdbcTemplate
	 *            target database template.
	 * @param sourcePlatformId
	 *            source platform id.
	 * @param targetPlatformId
	 *            the target platform id.
	 * @param addVallazaLobIdColumnToTarget
	 *            flag to add vallaza special columns to target.
	 * @param commitTransaction
	 *            flag to commit transaction.
	 * @param commitIntervalValue
	 *            the commit interval to be used for this operation.
	 * @param fetchSizeValue
	 *            the fetch size to be used for this operation.
	 * @return long the count of records copied
	 * @throws Exception
	 *             the exception.
	 */
	@Override
	public long copyTableDataUsingJDBC(String tableName, String schemaName, List<ColumnBean> columnList, String selectStmt, JdbcTemplate sourceJdbcTemplate, JdbcTemplate targetJdbcTemplate, int sourcePlatformId, int targetPlatformId, int sourceRepId, int targetRepId,
			String commitIntervalValue, String fetchSizeValue, String insertDOP, String dbLinkName, boolean addVallazaLobIdColumnToTarget, boolean commitTransaction) throws Exception {
		// Uses 0 for options.
		return copyTableDataUsingJDBC(tableName, schemaName, columnList, selectStmt, sourceJdbcTemplate, targetJdbcTemplate, sourcePlatformId, targetPlatformId, sourceRepId, targetRepId, commitIntervalValue, fetchSizeValue, insertDOP, dbLinkName,
				addVallazaLobIdColumnToTarget, commitTransaction, 0);
	}

	/**
	 * This method implements copying data from source to target using JDBC.
	 * 
	 * @param tableName
	 *            value of table name.
	 * @param schemaName
	 *            value for schema name
	 * @param columnList
	 *            List of columns
	 * @param selectStmt
	 *            select statement
	 * @param sourceJdbcTemplate
	 *            source database template.
	 * @param targetJdbcTemplate
	 *            target database template.
	 * @param sourcePlatformId
	 *            source platform id.
	 * @param targetPlatformId
	 *            the target platform id.
	 * @param addVallazaLobIdColumnToTarget
	 *            flag to add vallaza special columns to target.
	 * @param commitTransaction
	 *            flag to commit transaction.
	 * @param commitIntervalValue
	 *            the commit interval to be used for this operation.
	 * @param fetchSizeValue
	 *            the fetch size to be used for this operation.
	 * @return long the count of records copied
	 * @throws Exception
	 *             the exception.
	 */
	@Override
	public long copyTableDataUsingJDBC(String tableName, String schemaName, List<ColumnBean> columnList, String selectStmt, JdbcTemplate sourceJdbcTemplate, JdbcTemplate targetJdbcTemplate, int sourcePlatformId, int targetPlatformId, int sourceRepId, int targetRepId,
			String commitIntervalValue, String fetchSizeValue, String insertDOP, String dbLinkName, boolean addVallazaLobIdColumnToTarget, boolean commitTransaction, int options) throws Exception {
		boolean canDoInsertAsSelect=false;
    	log.debug("[copyTableDataUsingJDBC] Processing " + schemaName + "." + tableName);
    	log.debug("[copyTableDataUsingJDBC] commitTransaction = " + commitTransaction);		
		log.debug("[copyTableDataUsingJDBC] addVallazaLobIdColumnToTarget = " + addVallazaLobIdColumnToTarget);	
		
	   //Insert as select is disabled when the system property is set to N.
	   insertAsSelectFlag = System.getProperty(INSERT_AS_SELECT_FLAG);
	   // Only "N", in any case, disables INSERT ... SELECT; an absent or any other value leaves it
	   // possible. The property is reread on every call.
	   if(insertAsSelectFlag != null && insertAsSelectFlag.equalsIgnoreCase("N")){
		   canDoInsertAsSelect = false;
		   log.info("[copyTableDataDAOImpl] System property in conf.properties file disables the Insert as select orepartion");
	   }
	   else{	
		 //Check for the same DB template
			if(areJdbcTemplatesSame(sourceRepId, targetRepId)){
				 canDoInsertAsSelect = canDoInsertAsSelect(columnList);	
			}
			 log.info("[copyTableDataDAOImpl] " + schemaName + "." + tableName +" canDoInsertAsSelect = " +  canDoInsertAsSelect);
	   }				
			if(canDoInsertAsSelect){
			 StringBuffer insertStmtBuffer = new StringBuffer();
			 insertStmtBuffer.append("INSERT INTO ");
			 // Quoted identifiers are matched exactly as given, including letter case.
			 insertStmtBuffer.append(StringUtil.surroundWithQuotes(schemaName) + "." + StringUtil.surroundWithQuotes(tableName));
			 insertStmtBuffer.append(" (");
			for (ColumnBean columnBean : columnList) {
				//Skip ROWID columns so they are not inserted in the target.
				if("ROWID".equalsIgnoreCase(columnBean.getColumnType()))
					continue;
				log.info("column type is " + columnBean.getColumnType());
				insertStmtBuffer.append(StringUtil.surroundWithQuotes(columnBean.getColumnName()));
				insertStmtBuffer.append(", ");
				
			}
			// Removes the comma of the trailing ", " and keeps the space, so "(A, B, " becomes
			// "(A, B ". At least one column must have been appended; otherwise the character
			// removed belongs to the table clause.
			insertStmtBuffer.deleteCharAt(insertStmtBuffer.length() - 2);
			insertStmtBuffer.append(") ");
			insertStmtBuffer.append(selectStmt);
			Connection conn = null;
			PreparedStatement stmt = null;
			long insertCount = 0;
			try{
			conn = targetJdbcTemplate.getDataSource().getConnection();
			log.info("[copyTableDataDAOImpl] " + insertStmtBuffer.toString());		
			stmt = conn.prepareStatement(insertStmtBuffer.toString());
			
				insertCount =stmt.executeUpdate();
				if (commitTransaction){
					log.info("[copyTableDataDAOImpl] COMMITTING IN "+schemaName + "." + tableName);
					conn.commit();
				}				
			}
			catch(SQLException sqle){
				// executeUpdate returns an int. A count above Integer.MAX_VALUE is reported as
				// this error, which is treated as a finished insert and committed when
				// commitTransaction is true. insertCount stays 0 in that case.
				if(sqle.getMessage().toString().contains("update.count.exceed.int.range")){
					log.info("[copyTableDataDAOImpl] The records inserted are more than the allowed in Int variable. Continuing with commit as Insert is complete");
					if (commitTransaction){
					log.info("[copyTableDataDAOImpl] COMMITING INSERTS IN  "+schemaName + "." + tableName);
					conn.commit();
					}
				}
				else{
				sqle.printStackTrace();
				throw new Exception("SQL exception '" + sqle.getMessage() + "' occurred while executing statement " + insertStmtBuffer.toString() + ".");
				}
				
			}
			catch(Error err){
				// The rollback failure is ignored so that the original Error is the one rethrown.
				try{
					if(conn != null)
					    conn.rollback();
				}catch(Exception e){
					
				}
				throw err;
			}
			finally{
				if (stmt != null) {
					stmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			}
			log.info("[copyTableDataDAOImpl] Insert COUNT "+insertCount);
			return insertCount;
		}
		else{
		StringBuffer insertStmtBuffer = new StringBuffer();
		int commitInterval = 5000;
		int fetchSize = 5000;
		// A non-numeric value makes Integer.parseInt throw NumberFormatException before any
		// connection is opened.
		if (commitIntervalValue != null && commitIntervalValue.trim().length() > 0) {
			commitInterval = Integer.parseInt(commitIntervalValue);
		}
		if (fetchSizeValue != null && fetchSizeValue.trim().length() > 0) {
			fetchSize = Integer.parseInt(fetchSizeValue);
		}
		// Any value below 1 becomes -1, meaning no intermediate commits: everything is committed
		// once at the end. For example "0" gives -1.
		if (commitInterval < 1) {
			commitInterval = -1;
		}
		log.debug("[copyTableDataUsingJDBC] commitInterval = " + commitInterval);
		log.debug("[copyTableDataUsingJDBC] fetchSize = " + fetchSize);			
		insertStmtBuffer.append("INSERT INTO ");
		insertStmtBuffer.append(schemaName);
		insertStmtBuffer.append(".");
		insertStmtBuffer.append(StringUtil.surroundWithQuotes(tableName));
		insertStmtBuffer.append("(");
		StringBuffer valuesBuffer = new StringBuffer(" VALUES(");
		for (ColumnBean columnBean : columnList) {
			if ((columnBean.isFormulaColumn()) && (columnBean.isAutoGenerated())) {
				continue;
			}
			insertStmtBuffer.append("\"" + columnBean.getColumnName() + "\"");
			insertStmtBuffer.append(", ");
			valuesBuffer.append("?, ");
		}
		log.debug("[copyTableDataUsingJDBC] Insert Buffer1 = " + insertStmtBuffer.toString());
		log.debug("[copyTableDataUsingJDBC] Values Buffer1 = " + valuesBuffer.toString());
		// Same trailing-comma trim as for the values list. At least one non-generated column must
		// remain.
		insertStmtBuffer.deleteCharAt(insertStmtBuffer.length() - 2);
		valuesBuffer.deleteCharAt(valuesBuffer.length() - 2);
		Connection sourceConnection = sourceJdbcTemplate.getDataSource().getConnection();
		Connection targetConnection = targetJdbcTemplate.getDataSource().getConnection();
		PreparedStatement pSourceStmt = null;
		ResultSet sourceDataResultSet = null;
		PreparedStatement pTargetStmt = null;
		long insertCount = 0;
		HashMap<Integer, Long> lstTimeInMillis = new HashMap<>();
		String errStatement = selectStmt;
		try {
			
			long batchCount = 0;
			int nonBatchCount = 0;
				
			pSourceStmt = sourceConnection.prepareStatement(selectStmt);
			log.debug("[copyTableDataUsingJDBC] selectStmt1 = " + selectStmt);
			pSourceStmt.setFetchSize(fetchSize);
			sourceDataResultSet = pSourceStmt.executeQuery();
			
			ResultSetMetaData metaData = sourceDataResultSet.getMetaData();
			Map<ColumnBean, Integer> specialColumns = getColumnsThatRequireSpecialHandling(columnList, metaData);
			boolean isCleanupRequired = isCleanupRequired(columnList, metaData);
			boolean batchMode = true;
			boolean handleSpecialColumns = false;
			// BLOB or CLOB columns force row-by-row inserts, because each row must already exist
			// in the target before its LOB content can be selected FOR UPDATE and written.
			if ((specialColumns != null) && (specialColumns.size() > 0)) {
				batchMode = false;
				handleSpecialColumns = true;
			} else if (!isBatchModePossible(columnList, metaData)) {
				batchMode = false;
			}
			// An interval of 1 forces immediate row-by-row execution. The source cursor then still
			// sits on the failing row, so its values can be logged if the insert fails.
			if (commitInterval == 1){
			batchMode = false;
			}
			log.debug("[copyTableDataUsingJDBC] batchmode " + batchMode + " and handlepecial " + handleSpecialColumns);
			int rowNum = 0;
			String insertStmt = null;
			DBUtilsDAO dbUtilsDAO = (DBUtilsDAO) AMBeanFactory.get("dbUtilsDAO", targetPlatformId);		
			if ((handleSpecialColumns) && (addVallazaLobIdColumnToTarget)) {
				// The helper column is added only if missing, and before the insert is prepared,
				// because the statement names it.
				boolean columnAlreadyExists = dbUtilsDAO.doesColumnExist("VALLAZA_LOB_ID", tableName, schemaName, targetJdbcTemplate);
				if (!columnAlreadyExists) {
					dbUtilsDAO.addColumnToTable(tableName, "VALLAZA_LOB_ID", "NUMERIC", schemaName, targetJdbcTemplate);
				}
				insertStmtBuffer.append(", ");
				insertStmtBuffer.append("VALLAZA_LOB_ID");

				valuesBuffer.append(",? ");
			}			
			insertStmtBuffer.append(")");
			valuesBuffer.append(")");
			insertStmtBuffer.append(valuesBuffer);
			insertStmt = insertStmtBuffer.toString();
			int columnIndex;
			int columnCount = columnList.size();
			pTargetStmt = targetConnection.prepareStatement(insertStmt);
			log.debug("[copyTableDataUsingJDBC] pTarget_stmt = " + insertStmt);
			// From here on, errors report the insert statement rather than the select.
			errStatement = insertStmt;
			while (sourceDataResultSet.next()) {
				HashMap<Integer, Long> mpColumnIndexFileName = new HashMap<>();
				for (columnIndex = 1; columnIndex <= columnCount; columnIndex++) {
					int columnType = metaData.getColumnType(columnIndex);
					// This timestamp is also the key for per-column cleanup data. The base class
					// never requires cleanup, so the maps stay empty unless a subclass overrides
					// isCleanupRequired.
					long timeInMillis = Calendar.getInstance().getTimeInMillis();
					if (isCleanupRequired) {
						lstTimeInMillis.put(columnIndex, timeInMillis);
						mpColumnIndexFileName.put(columnIndex, timeInMillis);
					}
					handleType(tableName, schemaName, columnList, pTargetStmt, sourceDataResultSet, columnIndex, columnType, targetConnection, timeInMillis);
				}
				if (handleSpecialColumns) {
					if (addVallazaLobIdColumnToTarget) {
						rowNum++;
						// After the column loop, columnIndex equals columnCount + 1, so the row
						// number binds to the parameter after the last inserted column, matching
						// the ",?" added for VALLAZA_LOB_ID. With 3 columns, none left out, it
						// binds parameter 4.
						pTargetStmt.setInt(getParameterIndex(columnList, columnIndex), rowNum);
					} else {
						// Without the helper column, the id used to find the target row comes from
						// the source's own VALLAZA_LOB_ID column, so the select must return
						// that column.
						rowNum = sourceDataResultSet.getInt("VALLAZA_LOB_ID");
					}
				}
				if (batchMode) {
					batchCount += 1;
					pTargetStmt.addBatch();
					// Batches flush every commitInterval rows. With 5000 and 12,000 rows, flushes
					// happen at 5,000 and 10,000, and the last 2,000 go out after the loop. With
					// -1 the whole table is one batch.
					if ((commitInterval > -1) && (batchCount == commitInterval)) {
						pTargetStmt.executeBatch();
						if (commitTransaction){
							targetConnection.commit();
						}
						cleanup(tableName, lstTimeInMillis);
						lstTimeInMillis = new HashMap<>();
						// Counts rows added to the batch, not the counts reported by the driver.
						insertCount += batchCount;
						batchCount = 0;
					}
				} else {
					pTargetStmt.executeUpdate();
					nonBatchCount ++;
					if(!handleSpecialColumns && commitTransaction && commitInterval > -1 && nonBatchCount == commitInterval) {
						targetConnection.commit();
						log.info("commiting in Non Batch Mode after every "+nonBatchCount +" records");
						nonBatchCount =0; 
					}
					insertCount += 1L;
					if (handleSpecialColumns == true) {
						// This must run after executeUpdate, since it looks up the row just
						// inserted by its VALLAZA_LOB_ID value.
						handleDataInsertionForSpecialColumnsInsert(tableName, schemaName, rowNum, sourceDataResultSet, metaData, specialColumns,targetConnection, mpColumnIndexFileName);
						if(commitTransaction && commitInterval > -1 && nonBatchCount == commitInterval) {
							targetConnection.commit();
							log.info("commiting in Non Batch Mode for specialColumns after every "+nonBatchCount +" records");
							nonBatchCount =0; 
						}						
					}
					cleanup(tableName, lstTimeInMillis);
					lstTimeInMillis = new HashMap<>();
				}
			}
			if (batchMode) {
				if (batchCount > 0L) {
					pTargetStmt.executeBatch();
					if (commitTransaction){
						targetConnection.commit();
					}
					cleanup(tableName, lstTimeInMillis);
					lstTimeInMillis = new HashMap<>();
					insertCount += batchCount;
				}
			} else if (nonBatchCount > 0) {
				if(commitTransaction){
					targetConnection.commit();
				}
				cleanup(tableName, lstTimeInMillis);
				lstTimeInMillis = new HashMap<>();
				nonBatchCount =0; 
			}
			// The helper column is dropped after the copy whenever it exists, including when it
			// was already present before this call.
			if (addVallazaLobIdColumnToTarget) {
				boolean columnAlreadyExists = dbUtilsDAO.doesColumnExist("VALLAZA_LOB_ID", tableName, schemaName, targetJdbcTemplate);
				if (columnAlreadyExists) {
					dbUtilsDAO.dropColumnFromTable(tableName, "VALLAZA_LOB_ID", schemaName, targetJdbcTemplate);
				}
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			cleanup(tableName, lstTimeInMillis);
			// Only in that one-row-at-a-time mode does the current source row match the statement
			// that failed.
			if(commitInterval == 1 && sourceDataResultSet != null) {
			ResultSetMetaData md = sourceDataResultSet.getMetaData();
			int columnCount = md.getColumnCount();
			for(int i = 1; i <= columnCount; i++) {
				log.error(md.getColumnName(i) + "=" + sourceDataResultSet.getString(i));
			}
			}
			throw new Exception("SQL exception '" + sqle.getMessage() + "' occurred while executing statement " + errStatement + ".");
		} finally {
			if (sourceDataResultSet != null) {
				sourceDataResultSet.close();
			}
			if (pSourceStmt != null) {
				pSourceStmt.close();
			}
			if (pTargetStmt != null) {
				pTargetStmt.close();
			}
			sourceConnection.close();
			targetConnection.close();
		}
		return insertCount;
	  }		
	}
    /**
     * Checks whether the source and target repositories point to the same host, port and SID.
     *
     * @param sourceRepId the source repository id.
     * @param targetRepId the target repository id.
     * @return true if both repositories use the same database.
     */
    
    private boolean areJdbcTemplatesSame(int sourceRepId, int targetRepId) throws Exception {
	
    	DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
	Map<String, String> srcRepAttr = repDAO.getRepositoryAttributeNameValue(sourceRepId);
	Map<String, String> targetRepAttr = repDAO.getRepositoryAttributeNameValue(targetRepId);
	
	String srcHost = srcRepAttr.get("HOST");
	String srcPort = srcRepAttr.get("PORT");
	String srcService = srcRepAttr.get("SID");
	
	String targetHost = targetRepAttr.get("HOST");
	String targetPort = targetRepAttr.get("PORT");
	String targetService = targetRepAttr.get("SID");
	
	// Any missing HOST, PORT or SID on either side means the databases are treated as different.
	if (srcHost == null || targetHost == null || srcPort ==null || targetPort ==null || srcService == null || targetService == null) return false;
	
	// The comparison is exact and case-sensitive, so a host given by name on one side and by
	// address on the other does not match.
	if (srcHost.equals(targetHost) && srcPort.equals(targetPort) && srcService.equals(targetService)){
		log.info("source and target templates/connection are same");
		return true;
	}
		
	return false;
}
	     
	    /**
	     * Returns true only if every column type is in the list below. A null or blank type counts
	     * as allowed, and an empty column list returns true.
	     */
	    protected boolean canDoInsertAsSelect(List<ColumnBean> columnList) {
	    	boolean canDoInsertAsSelect = true;
	    	String[] manageableTypes = { "VARCHAR", "CHAR", "NUMERIC", "NUMBER", "CHARACTER", "DECIMAL", "TIMESTMP", "DATE", "TIMESTAMP", "TIMESTAMP(6)", "TIME", "VARCHAR2", "NVARCHAR2", "NCHAR", "BIGINT",  "INTEGER", "SMALLINT", "BINARY_INTEGER"};
			for (ColumnBean columnBean : columnList) {
				boolean typeFound = false;
				for (String manageableType : manageableTypes) {
					if ((columnBean.getColumnType() == null) || (columnBean.getColumnType().trim().length() == 0)) {
						typeFound = true;
						break;
					}
					if (manageableType.equalsIgnoreCase(columnBean.getColumnType().trim())) {
						typeFound = true;
						break;
					}
				}
				if (typeFound) {
					continue;
				}
				canDoInsertAsSelect = false;
				break;
			}
			if (canDoInsertAsSelect){
				log.info("datatypes are passed to be used in Insert as Select");
			}
			else{
				log.info("datatypes are not passed to be used in Insert as Select");
			}
			return canDoInsertAsSelect;		
	    }
	    
	    /**
	     * Does nothing here. It is called after each commit point and on SQL errors, so subclasses
	     * can release per-row resources.
	     */
	    protected void cleanup(String tableName, HashMap<Integer, Long> lstTimeInMillis) {
		
	}

	protected void handleDataInsertionForSpecialColumnsInsert(String tableName, String schemaName, int currentRowNum, ResultSet sourceDataResultSet, ResultSetMetaData metaData, Map<ColumnBean, Integer> specialColumns, Connection targetConnection, HashMap<Integer, Long> mpColumnIndexFileName)
			throws Exception {
		StringBuffer stmtBuffer = new StringBuffer("SELECT ");
		Set<ColumnBean> specialColumnBeanList = specialColumns.keySet();
		for (ColumnBean specialColumnBean : specialColumnBeanList) {
			stmtBuffer.append("\"" + specialColumnBean.getColumnName() + "\"");
			stmtBuffer.append(",");
		}
		stmtBuffer.deleteCharAt(stmtBuffer.length() - 1);
		stmtBuffer.append(" FROM ");
		stmtBuffer.append(schemaName);
		stmtBuffer.append(".");
		stmtBuffer.append(StringUtil.surroundWithQuotes(tableName));
		stmtBuffer.append(" WHERE ");
		stmtBuffer.append("VALLAZA_LOB_ID");
		stmtBuffer.append(" = ?");
		stmtBuffer.append(" FOR UPDATE");
		String stmt = stmtBuffer.toString();
		PreparedStatement pStmt = targetConnection.prepareStatement(stmt);
		pStmt.setInt(1, currentRowNum);
		ResultSet targetDataResultSet = pStmt.executeQuery();
		try {
			int targetColumnIndex = 1;
			// If no target row has this id, no LOB content is written and the placeholder stays.
			if (targetDataResultSet.next()) {
				for (ColumnBean specialColumnBean : specialColumnBeanList) {
					// targetColumnIndex advances in the same key order used to build the select
					// list above, so the nth special column maps to the nth selected column.
					int sourceColumnIndex = specialColumns.get(specialColumnBean).intValue();
					int columnType = metaData.getColumnType(sourceColumnIndex);
					handleSpecialType(sourceDataResultSet, targetDataResultSet, sourceColumnIndex, targetColumnIndex, columnType, targetConnection, mpColumnIndexFileName);
					targetColumnIndex++;
				}
			}
		} finally {
			if (targetDataResultSet != null) {
				targetDataResultSet.close();
			}
			if (pStmt != null) {
				pStmt.close();
			}
		}
	}

	public void handleSpecialType(ResultSet sourceDataResultSet, ResultSet targetDataResultSet, int sourceColumnIndex, int targetColumnIndex, int columnType, Connection targetConnection, HashMap<Integer, Long> mpColumnIndexFileName) throws Exception {
		switch (columnType) {
		case Types.CLOB:
			Clob sourceClobData = sourceDataResultSet.getClob(sourceColumnIndex);
			if (sourceClobData != null) {
				Reader input = sourceClobData.getCharacterStream();
				Clob targetClobData = targetDataResultSet.getClob(targetColumnIndex);
				BufferedReader reader = new BufferedReader(input);
				Writer output = null;
				BufferedWriter writer = null;
				try {
					output = targetClobData.setCharacterStream(1L);

					writer = new BufferedWriter(output);
					int byteCount = 0;
					// 1,048,576 chars take 2 MiB of heap, since a Java char is 2 bytes.
					char[] buf = new char[1048576];//1 Mb
					// read returns -1 at end of stream, which ends the loop.
					while ((byteCount = reader.read(buf)) > 0) {						
						writer.write(buf, 0, byteCount);
					}
					
				} finally {
						if (writer != null) {
							writer.flush();
							writer.close();
						}
						if (output != null) {
							output.close();
						}							
						if (reader != null) {
							reader.close();
						}
						if (input != null) {
							input.close();
						}				
					}
			}
			break;
		case Types.BLOB:
			Blob sourceBlobData = sourceDataResultSet.getBlob(sourceColumnIndex);
			if (sourceBlobData != null) {
				InputStream inputStream = sourceBlobData.getBinaryStream();
				OutputStream outputStream = null;
				try {
					Blob targetBlobData = targetDataResultSet.getBlob(targetColumnIndex);
					outputStream = targetBlobData.setBinaryStream(1L);
					int byteCount = 0;
					// The BLOB is copied in 1,048,576-byte chunks.
					byte[] bytes = new byte[1048576];
					while ((byteCount = inputStream.read(bytes)) > 0) {
						outputStream.write(bytes, 0, byteCount);
					}
					outputStream.flush();
				} finally {
					try {
						if (outputStream != null) {
							outputStream.close();
						}
					} finally {
						inputStream.close();
					}
				}
			}
		}
	}

	/**
	 * Returns the INSERT parameter of the column at columnIndex. Formula columns that are also
	 * auto-generated are left out of the INSERT, so each one before columnIndex takes one off.
	 * Called with the column count plus one, it gives the parameter after the last column.
	 */
	protected int getParameterIndex(List<ColumnBean> columnList, int columnIndex) {
		int parameterIndex = columnIndex;
		for (int i = 0; i < columnIndex - 1; i++) {
			if ((columnList.get(i).isFormulaColumn()) && (columnList.get(i).isAutoGenerated())) {
				parameterIndex--;
			}
		}
		return parameterIndex;
	}

	public void handleType(String tableName, String schemaName, List<ColumnBean> columnList, PreparedStatement pTargetStmt, ResultSet sourceDataResultSet, int columnIndex, int columnType, Connection targetConnection, long timeInMillis) throws Exception {
		// Indexes the column list by result-set position, so both must be in the same order.
		ColumnBean columnBean = columnList.get(columnIndex - 1);
		if ((columnBean.isFormulaColumn()) && (columnBean.isAutoGenerated())) {
			return;
		}
		// Values are read at columnIndex but bound at the parameter of this column in the INSERT.
		int parameterIndex = getParameterIndex(columnList, columnIndex);
		switch (columnType) {
		// A non-null LOB is first inserted as a "-1" placeholder. Its real content is streamed in
		// afterwards by handleDataInsertionForSpecialColumnsInsert, which locks the inserted row
		// and writes through its locator.
		case Types.BLOB:
			String s = "-1";
			if (sourceDataResultSet.getBlob(columnIndex) == null) {
				pTargetStmt.setBlob(parameterIndex, (Blob) null);
			} else {
				pTargetStmt.setBytes(parameterIndex, s.getBytes());
			}
			break;
		case Types.CLOB:
			if (sourceDataResultSet.getClob(columnIndex) == null) {
				pTargetStmt.setClob(parameterIndex, (Clob) null);
			} else {
				pTargetStmt.setString(parameterIndex, "-1");
			}
			break;

		case Types.TIME:
			if (sourceDataResultSet.getObject(columnIndex) == null) {
				pTargetStmt.setNull(parameterIndex, columnType);
			} else {
				pTargetStmt.setTime(parameterIndex, sourceDataResultSet.getTime(columnIndex));
			}
			break;
		case Types.TIMESTAMP:
			if (sourceDataResultSet.getObject(columnIndex) == null) {
				pTargetStmt.setNull(parameterIndex, columnType);
			} else {
				pTargetStmt.setTimestamp(parameterIndex, sourceDataResultSet.getTimestamp(columnIndex));
			}
			break;
		case Types.DATE:
			if (sourceDataResultSet.getObject(columnIndex) == null) {
				pTargetStmt.setNull(parameterIndex, columnType);
			} else {
				pTargetStmt.setDate(parameterIndex, sourceDataResultSet.getDate(columnIndex));
			}
			break;
		case Types.FLOAT:
			if (sourceDataResultSet.getObject(columnIndex) == null) {
				pTargetStmt.setNull(parameterIndex, columnType);
			} else {
				pTargetStmt.setFloat(parameterIndex, sourceDataResultSet.getFloat(columnIndex));
			}
			break;
		case Types.BOOLEAN:
			if (sourceDataResultSet.getObject(columnIndex) == null) {
				pTargetStmt.setNull(parameterIndex, columnType);
			} else {
				pTargetStmt.setBoolean(parameterIndex, sourceDataResultSet.getBoolean(columnIndex));
			}
			break;

		case Types.INTEGER:
			if (sourceDataResultSet.getObject(columnIndex) == null) {
				pTargetStmt.setNull(parameterIndex, columnType);
			} else {
				pTargetStmt.setInt(parameterIndex, sourceDataResultSet.getInt(columnIndex));
			}
			break;
		case Types.SMALLINT:
			if (sourceDataResultSet.getObject(columnIndex) == null) {
				pTargetStmt.setNull(parameterIndex, columnType);
			} else {
				pTargetStmt.setShort(parameterIndex, sourceDataResultSet.getShort(columnIndex));
			}
			break;
		case Types.BIGINT:
			if (sourceDataResultSet.getObject(columnIndex) == null) {
				pTargetStmt.setNull(parameterIndex, columnType);
			} else {
				// BIGINT is copied through BigDecimal, so no range is lost.
				pTargetStmt.setBigDecimal(parameterIndex, sourceDataResultSet.getBigDecimal(columnIndex));
			}
			break;
		case Types.LONGVARCHAR:
			pTargetStmt.setString(parameterIndex, sourceDataResultSet.getString(columnIndex));
			break;
		case Types.LONGVARBINARY:
			if (sourceDataResultSet.getBytes(columnIndex) == null) {
				pTargetStmt.setNull(parameterIndex, Types.LONGVARBINARY);
			} else {
				pTargetStmt.setBytes(parameterIndex, sourceDataResultSet.getBytes(columnIndex));
			}
			break;
		case Types.VARBINARY:
			if (sourceDataResultSet.getBytes(columnIndex) == null) {
				pTargetStmt.setNull(parameterIndex, Types.VARBINARY);
			} else {
				pTargetStmt.setBytes(parameterIndex, sourceDataResultSet.getBytes(columnIndex));
			}
			break;

		case Types.CHAR:
		case Types.VARCHAR:

			if (sourceDataResultSet.getObject(columnIndex) == null) {
				pTargetStmt.setNull(parameterIndex, columnType);
			} else {
				boolean isTime = false;
				ResultSetMetaData rsmd = sourceDataResultSet.getMetaData();
				for (int i = 0; i < columnList.size(); i++) {
					ColumnBean c = columnList.get(i);
					// A CHAR or VARCHAR column declared as TIME in the column list is converted to
					// java.sql.Time.
					if ((rsmd.getColumnName(columnIndex).trim().equalsIgnoreCase(c.getColumnName().trim())) && (c.getColumnType() != null) && (c.getColumnType().trim().equalsIgnoreCase("TIME"))) {
						isTime = true;
						break;
					}
				}
				if (isTime) {
					String timeValue = sourceDataResultSet.getString(columnIndex);
					// Dotted values are rewritten for Time.valueOf, which needs hh:mm:ss.
					// "10.30.00" or "10.30.00.000000" both become "10:30:00". Any other shape is
					// passed on unchanged, and Time.valueOf throws IllegalArgumentException if it
					// does not fit.
					String[] timeParts = timeValue.split("\\.");
					if (timeParts.length >= 3 && timeParts.length <= 4) {
						timeValue = timeParts[0] + ":" + timeParts[1] + ":" + timeParts[2];
					}
					Time jsqlT = Time.valueOf(timeValue);
					pTargetStmt.setTime(parameterIndex, jsqlT);
				} else {
					pTargetStmt.setString(parameterIndex, sourceDataResultSet.getString(columnIndex));
				}
			}
			break;
		case Types.NULL:
			// Types.NULL is 0, so this binds a null with the generic null type.
			pTargetStmt.setNull(parameterIndex, 0);
			break;

		case Types.NUMERIC:
		case Types.DOUBLE:
			if (sourceDataResultSet.getObject(columnIndex) == null) {
				pTargetStmt.setNull(parameterIndex, columnType);
			} else {
				pTargetStmt.setBigDecimal(parameterIndex, sourceDataResultSet.getBigDecimal(columnIndex));
			}
			break;
		case Types.DECIMAL:
			if (sourceDataResultSet.getObject(columnIndex) == null) {
				pTargetStmt.setNull(parameterIndex, columnType);
			} else {
				pTargetStmt.setObject(parameterIndex, sourceDataResultSet.getObject(columnIndex));
			}
			break;
		default:
			try {
				Object object = sourceDataResultSet.getObject(columnIndex);
				if (object == null) {
					// User-defined types need the type name for a typed null, qualified by owner
					// when known, as OWNER.TYPE.
					pTargetStmt.setNull(parameterIndex, columnType, columnBean.getColumnTypeOwner() == null ? columnBean.getColumnType() : columnBean.getColumnTypeOwner() + "." + columnBean.getColumnType());

				} else {
					pTargetStmt.setObject(parameterIndex, object);
				}								
			} catch (SQLException e) {
				e.printStackTrace();
				throw e;
			}
			break;
		}
	}

	protected boolean isBatchModePossible(List<ColumnBean> columnList, ResultSetMetaData metaData) throws Exception {
		Map<ColumnBean, Integer> specialColumns = getColumnsThatRequireSpecialHandling(columnList, metaData);
		// Batch mode is possible only when the result set has no BLOB or CLOB columns.
		return specialColumns.size() <= 0;
	}

	protected boolean isCleanupRequired(List<ColumnBean> columnList, ResultSetMetaData metaData) throws Exception {
		boolean isCleanupRequired = false;
		return isCleanupRequired;
	}

	protected Map<ColumnBean, Integer> getColumnsThatRequireSpecialHandling(List<ColumnBean> columnList, ResultSetMetaData metaData) throws Exception {
		Map<ColumnBean, Integer> specialColumns = new HashMap<>();

		for (int columnIndex = 1; columnIndex <= metaData.getColumnCount(); columnIndex++) {
			int columnType = metaData.getColumnType(columnIndex);
			switch (columnType) {
			case Types.BLOB:
			case Types.CLOB:
				// Pairs metadata positions with list entries by index, so columnList must be in
				// the same order as the select list.
				specialColumns.put(columnList.get(columnIndex - 1), columnIndex);
			}
		}
		return specialColumns;
	}

	@Override
	public boolean doesSpecialColumnExist(List<ColumnBean> columnList) {
		boolean hasSpecialColumn = false;

		String[] specialTypes = { "CLOB", "BLOB" };
		for (ColumnBean columnBean : columnList) {
			for (String specialType : specialTypes) {
				// The break leaves only the inner loop; the result is the same because the flag is
				// never reset.
				if (specialType.equalsIgnoreCase(columnBean.getColumnType())) {
					hasSpecialColumn = true;  
					break;
				}
			}
		}
		return hasSpecialColumn;
	}

	protected transient Log log = LogFactory.getLog(getClass());

	/**
	 * Starts a thread that reads a script's output to its end, each line logged at debug level,
	 * so that pipe cannot fill and block the script while the caller reads its other stream.
	 */
	protected Thread startOutputDrain(final BufferedReader output) {
		Thread drain = new Thread() {
			public void run() {
				try {
					String outLine;
					while ((outLine = output.readLine()) != null) {
						log.debug(outLine);
					}
				} catch (Exception e) {
					log.debug(e.getMessage());
				}
			}
		};
		drain.start();
		return drain;
	}

}
