/*
 * Copies one table between DB2 databases by generating shell or batch scripts that run the DB2
 * export (or HPU unload) on the source and load client or import on the target, and falls back to
 * the superclass's JDBC row copy when that route is declined. copyTableDataUsingJDBC calls
 * exportImport, which returns -100 to decline; any other value is the row count read from the
 * import log. exportImport parses the select statement and writes scripts and parameter files into
 * a per-table working directory. It runs them through runProcess, checks status and log files, may
 * run SET INTEGRITY, then deletes the work and LOB files. Settings come from system properties
 * read once in the static block into static fields that all instances share, and handleType,
 * isBatchModePossible and canDoInsertAsSelect adjust the inherited JDBC copy to DB2 types.
 */
package com.vallaza.dao.impl;

import com.vallaza.dao.DBUtilsDAO;
import com.vallaza.dao.DataRepositoryDAO;
import com.vallaza.domain.impl.ColumnBean;
import com.vallaza.encrypt.Encryptor;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.util.StringUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Time;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Holds only the DB2 utility route and the DB2 type bindings; getParameterIndex, startOutputDrain,
 * log and the generic copy are inherited from CopyTableDataDAOImpl.
 */
public class CopyTableDataForDb2AdapterDAOImpl extends CopyTableDataDAOImpl {
    
	/**
	 * System property keys read by the static block; the values live in the static fields further
	 * down, not in these constants.
	 */
	private final static String DB2_CLIENT_PATH = "informia.db2ClientPath";
	private final static String useForLob = "informia.useExportImportForLob";
	
	private final static String importUtilProp = "informia.importUtilName";
	private final static String exportUtilProp = "informia.exportUtilName";
	
	private final static String DB2_HPU_PATH = "informia.db2HPUPath";
	private final static String TEMP_LOB_DIR = "informia.exportLobLocation";
	private final static String MAX_TIME_OUT_PROP = "informia.maxTimeOut";
	/**
	 * Accepted values of the import and export utility properties, compared ignoring case; JDBC as
	 * the import utility always sends the table to the generic row copy.
	 */
	private final static String IMPORT_UTIL_IMP = "IMPORT";
	private final static String IMPORT_UTIL_LOAD_CLIENT = "LOAD_CLIENT";
	private final static String EXPORT_UTIL_EXP = "EXPORT";
	private final static String EXPORT_UTIL_HPU = "HPU";
	private final static String IMPORT_UTIL_JDBC = "JDBC";
	private final static String BLOB_TYPE = "BLOB";
    private final static String CLOB_TYPE = "CLOB";
	/**
	 * File format of the exported data, used both as the file extension and in the 'of' clause;
	 * exportImport sets it to IXF when the property is unset, and this static is written during
	 * calls.
	 */
	private static String db2ClientExt = null;
	private final static String DB2_IMPORT_EXTENSION = "informia.db2Extension";
	private final static String DB2_IMPORT_ADDITION_LOB = "informia.db2ImpLobStart";
	private final static String DB2_IMPORT_ADDITION_MIDDLE = "informia.db2ImpMiddle";
	private final static String DB2_IMPORT_ADDITION_LAST = "informia.db2ImpLast";
	private final static String DB2_IMPORT_ADDITION_NLOB = "informia.db2ImpStart";
	private final static String DB2_EXPORT_ADDITION_LOB = "informia.db2ExpLobStart";
	private final static String DB2_EXPORT_ADDITION_LAST = "informia.db2ExpLast";
	private final static String DB2_EXPORT_ADDITION_NLOB = "informia.db2ExpStart";
	private final static String DB2_COL_SEP ="informia.hpu.columnSeparator";
	private final static String DB2_ROW_SEP ="informia.hpu.rowSeparator";
	private final static String EXTENSION_IXF ="IXF";
	private static String db2IAddition = "";
	private static String db2IAddition1 = "";
	private static String db2IAddition2 = "";
	private static String db2IAddition3 = "";
	private static String db2EAddition = "";
	private static String db2EAddition1 = "";
	private static String db2EAddition2 = "";
	/**
	 * Column and row separators for the HPU FORMAT DELIMITED clause; they are written only when
	 * both properties are set.
	 */
	private static String db2RowSep = "";
	private static String db2ColumnSep = "";
	/**
	 * True when db2ClientExt equals IXF in any case; recomputed at the start of each exportImport
	 * call and chooses between the literal ixf file names and the configured extension.
	 */
	private static boolean db2IxfExtension = true;
	private static String db2ClientHome = null;
	private static String db2HPUPath = null;
	/**
	 * Base directory that gets one working directory per table, and the LOB directory as well when
	 * no LOB location property is set.
	 */
	private static String exportTempDirectory = null;
	private static String lobTempDirectory = null;
        
        /**
         * Only the value N, in any case, turns this off; a table with source LOB columns then
         * falls back to the JDBC copy.
         */
        private static boolean useExportImportForLob = true;
	
	/**
	 * Set once by the static block to the configured IMPORT, LOAD_CLIENT or JDBC value with its
	 * original case kept, or to LOAD_CLIENT when the property is missing or unrecognized.
	 */
	private static String importUtilName = null;
	private static String exportUtilName = null;
	
	/**
	 * False when the LOB location property is absent; LOBs then pass through the export temp
	 * directory and load client is replaced by import for tables whose target has LOB columns.
	 */
	private static boolean isLobLocationDefined = true;
	/**
	 * Polling limit in minutes for the Windows run; the default of 180 minutes becomes 10,800,000
	 * ms in pollStatusFile.
	 */
	private static long MAX_TIMEOUT = 180;
	private static int POLL_INTERVAL = 5000; /* 5 sec */
	
	static {
		
		// Reads the configuration properties once, at class load, so later changes to these system
		// properties are not seen by the fields.
		db2ClientHome = System.getProperty(DB2_CLIENT_PATH);
		db2HPUPath = System.getProperty(DB2_HPU_PATH);
		exportTempDirectory = System.getProperty("informia.TempDirectory");
		lobTempDirectory = System.getProperty(TEMP_LOB_DIR);
		db2ClientExt = System.getProperty(DB2_IMPORT_EXTENSION);
		db2ColumnSep = System.getProperty(DB2_COL_SEP);
		db2RowSep  = System.getProperty(DB2_ROW_SEP);
		db2IAddition = System.getProperty(DB2_IMPORT_ADDITION_LOB);
		if(db2IAddition == null) {
			db2IAddition = "";
		}
		db2IAddition2 = System.getProperty(DB2_IMPORT_ADDITION_LAST);
		if(db2IAddition2 == null) {
			db2IAddition2 = "";
		}
		db2IAddition3 = System.getProperty(DB2_IMPORT_ADDITION_MIDDLE);
		if(db2IAddition3 == null) {
			db2IAddition3 = "";
		}
		db2IAddition1 = System.getProperty(DB2_IMPORT_ADDITION_NLOB);
		if(db2IAddition1 == null) {
			db2IAddition1 = "";
		}
		db2EAddition = System.getProperty(DB2_EXPORT_ADDITION_LOB);
		if(db2EAddition == null) {
			db2EAddition = "";
		}
		db2EAddition2 = System.getProperty(DB2_EXPORT_ADDITION_LAST);
		if(db2EAddition2 == null) {
			db2EAddition2 = "";
		}
		db2EAddition1 = System.getProperty(DB2_EXPORT_ADDITION_NLOB);
		if(db2EAddition1 == null) {
			db2EAddition1 = "";
		}
				
		// A non-numeric timeout makes Long.parseLong throw during class initialization and the
		// class fails to load; a missing or empty value keeps 180.
		String timeOut = System.getProperty(MAX_TIME_OUT_PROP);
		if(timeOut !=null && timeOut.length() >0){
			MAX_TIMEOUT = Long.parseLong(timeOut);
		}
				
		// No lob location configured
		if(lobTempDirectory == null){
			isLobLocationDefined = false;
		}
		
                String useForLobvalue = System.getProperty(useForLob);
                if(useForLobvalue!=null && useForLobvalue.equalsIgnoreCase("N")){
                    useExportImportForLob = false;
                }
		
		// An unrecognized import utility becomes LOAD_CLIENT, e.g. 'load' becomes LOAD_CLIENT
		// while 'Import' is kept as written, which later comparisons accept because they ignore
		// case.
		String importUtilValue  = System.getProperty(importUtilProp);
		if(importUtilValue !=null && 
		   (importUtilValue.equalsIgnoreCase(IMPORT_UTIL_IMP) 
		   || importUtilValue.equalsIgnoreCase(IMPORT_UTIL_LOAD_CLIENT)
		   || importUtilValue.equalsIgnoreCase(IMPORT_UTIL_JDBC)
		   )){
			importUtilName = importUtilValue;
		}else{
			importUtilName = IMPORT_UTIL_LOAD_CLIENT;
		}
		
		// Only EXPORT and HPU are accepted; anything else, including a missing property, becomes
		// EXPORT.
		String exportUtilValue = System.getProperty(exportUtilProp);
		if(exportUtilValue !=null && 
				   (exportUtilValue.equalsIgnoreCase(EXPORT_UTIL_EXP) 
				   || exportUtilValue.equalsIgnoreCase(EXPORT_UTIL_HPU))){
					exportUtilName = exportUtilValue;
		}else{
				exportUtilName = EXPORT_UTIL_EXP;
		}		
	}
	
	/**
	 * Binds the source values to the target prepared statement.
	 * The target prepared statement might have a different data type in which case the set
	 * methods might fail. Hence the override.
	 */
	@Override
	public void handleType(String tableName, String schemaName, List<ColumnBean> columnList, PreparedStatement pstmt, ResultSet rs, int columnIndex, int paramType,
	Connection k_targetConn, long postProcId)
	throws Exception {
		
		// The parameter position comes from getParameterIndex for the column list, so each set
		// call below binds at that position rather than at columnIndex.
		int parameterIndex = getParameterIndex(columnList, columnIndex);
		switch (paramType) {
		
		// Character values of TIME columns are bound as java.sql.Time
		
		case Types.VARCHAR:
		case Types.CHAR:
			// SQL NULL is bound with the original paramType before any TIME lookup is attempted.
			if (rs.getObject(columnIndex) == null) {
				pstmt.setNull(parameterIndex, paramType);
			} 
			else {
				  boolean isTime=false;
				  ResultSetMetaData rsmd = rs.getMetaData();
				  // Looks for a column in columnList whose name matches the result-set column
				  // name, ignoring case and surrounding spaces, and whose type is TIME; the first
				  // match ends the search.
				  for(int i=0;i<columnList.size();i++){
                        ColumnBean c = columnList.get(i);
                        if(rsmd.getColumnName(columnIndex).trim().equalsIgnoreCase(c.getColumnName().trim()) &&
                        	c.getColumnType() != null && c.getColumnType().trim().equalsIgnoreCase("TIME")){
                            isTime=true; 
                            break;
                        } 
                  }
				  if(isTime){
					  String timeValue = rs.getString(columnIndex);
					  String[] timeParts = timeValue.split("\\.");
					  if(timeParts.length >= 3 && timeParts.length <= 4 ) {
						  timeValue = timeParts[0] + ":" + timeParts[1] + ":" + timeParts[2]; 
					  }
					  Time jsqlT = Time.valueOf(timeValue);
					  pstmt.setTime(parameterIndex, jsqlT);
				  } else {
				      // Character columns not matched to a TIME column are copied as strings.
				      pstmt.setString(parameterIndex, rs.getString(columnIndex));
				  }
			  }
			break;
			
		case Types.TIMESTAMP :
			  ResultSetMetaData rsmd = rs.getMetaData();
			  if (rs.getObject(columnIndex) == null) {
				  pstmt.setNull(parameterIndex, paramType);
	          } 
			  else {
				  // A TIMESTAMP source value is bound with setDate when the matching column in
				  // columnList is typed DATE, which keeps only the date part; otherwise the value
				  // goes through setObject as fetched.
				  boolean isDate=false;
	              for(int i=0;i<columnList.size();i++){
	                  ColumnBean c = columnList.get(i);
	                  if(rsmd.getColumnName(columnIndex).trim().equalsIgnoreCase(c.getColumnName().trim()) && 
	                	 c.getColumnType().equalsIgnoreCase("DATE")){
	                     isDate=true; 
	                     break;
	                  } 
	              }
	              if(isDate){
	            	   Date d = rs.getDate(columnIndex);
	            	   pstmt.setDate(parameterIndex, d);
	              } else {
	                   pstmt.setObject(parameterIndex, rs.getObject(columnIndex));
	              }
	          }
	          break;	
	          
		case Types.BLOB :
			// The whole BLOB is read one byte at a time into memory and rebound from a
			// ByteArrayInputStream, so the bound stream no longer depends on the source result
			// set; a null stream means an SQL NULL value.
			InputStream input = rs.getBinaryStream(columnIndex);
			if (input != null) {

				int bt;
				List<Integer> iList = new ArrayList<Integer> ();

				while ((bt = input.read()) >= 0) {
					iList.add(bt);
				}

				// Copies the collected Integer values into a byte array of exactly the read
				// length; an empty BLOB gives a zero-length array, not NULL.
				byte[] btArray = new byte[iList.size()];

				for (int i = 0; i < iList.size(); i++) {
					btArray[i] = iList.get(i).byteValue();
				}

				ByteArrayInputStream istream =
					new ByteArrayInputStream(btArray);

				pstmt.setBinaryStream(parameterIndex, istream);

			} else {
				pstmt.setNull(parameterIndex, paramType);
			}

			break;
			
		case Types.CLOB :
                    
                    // CLOBs follow the same pattern: characters are collected in a StringBuffer
                    // and rebound through a StringReader, and a null reader means SQL NULL.
                    Reader clobReader = rs.getCharacterStream(columnIndex);
                    
                                       
                    if (clobReader != null) {
                        
                        int iChar;
                        StringBuffer clobValue = new StringBuffer();
                        
                        
                        while ((iChar = clobReader.read()) >= 0 ) {
                            clobValue.append((char) iChar);
                        }
                        StringReader reader = new StringReader(clobValue.toString());
                        pstmt.setCharacterStream(parameterIndex, reader);
                       
                    } else {
                        pstmt.setNull(parameterIndex, paramType);
                    }

			break;
			
		default :
				// FLOAT is passed on as DOUBLE so the superclass applies its DOUBLE handling;
				// every other type reaches the superclass unchanged.
				if (paramType == Types.FLOAT) {
				paramType = Types.DOUBLE;
			}

			super.handleType(tableName, schemaName, columnList, pstmt,
					rs, columnIndex, paramType, k_targetConn, postProcId);
			break;
		}
	}
	
	@Override
	public long copyTableDataUsingJDBC(String tableName, 
			String schemaName, 
			List<ColumnBean> columnList, 
			String selectStmt, 
			JdbcTemplate sourceJdbcTemplate, 
			JdbcTemplate targetJdbcTemplate, 
			int sourcePlatformId, 
			int targetPlatformId, 
			int sourceRepId, 
			int targetRepId, 
			String commitIntervalValue, 
			String fetchSizeValue, 
			String insertDOP, 
			String dbLinkName,
		    boolean addVallazaLobIdColumnToTarget,
		    boolean commitTransaction,
		    int options) 
	        throws Exception {
		
		log.info("entering CopyTableDataForDb2AdapterDAOImpl for "+ schemaName + "." +tableName);
		
		// -100 is the sentinel exportImport returns when it declines the utility route; any other
		// value is returned to the caller as the row count.
		long code = exportImport(tableName,
			schemaName,
			columnList, 
			selectStmt, 
			sourceJdbcTemplate, 
			targetJdbcTemplate, 
			sourcePlatformId, 
			targetPlatformId, 
			sourceRepId, 
			targetRepId, 
			commitIntervalValue, 
			fetchSizeValue, 
			insertDOP, 
			dbLinkName,
			addVallazaLobIdColumnToTarget,
			commitTransaction,
			options);
		
		
		if(code == -100) {
			log.info("Unable to process the request using Export / Import , calling the generic " + 
		           "method for moving the table " + schemaName + "." +tableName);
			// The fallback receives exactly the same arguments, so the generic copy sees the
			// original request.
			return super.copyTableDataUsingJDBC(tableName,
					schemaName,
					columnList, 
					selectStmt, 
					sourceJdbcTemplate, 
					targetJdbcTemplate, 
					sourcePlatformId, 
					targetPlatformId, 
					sourceRepId, 
					targetRepId, 
					commitIntervalValue, 
					fetchSizeValue, 
					insertDOP, 
					dbLinkName,
					addVallazaLobIdColumnToTarget,
					commitTransaction,
					options);
		}
		
		return code;
		
	}
	
	
	/**
	 * Moves the table with the DB2 export (or HPU) and load client / import utilities.
	 * Returns -100 when the generic method has to be used instead.
	 */
	private long exportImport(String tableName,
			String schemaName,
			List<ColumnBean> columnList, 
			String selectStmt, 
			JdbcTemplate sourceJdbcTemplate, 
			JdbcTemplate targetJdbcTemplate, 
			int sourcePlatformId, 
			int targetPlatformId, 
			int sourceRepId, 
			int targetRepId, 
			String commitIntervalValue, 
			String fetchSizeValue, 
			String insertDOP, 
			String dbLinkName,
			boolean addVallazaLobIdColumnToTarget,
			boolean commitTransaction,
			int options) throws Exception {
		
		// Filled from selectStmt by the token loop below: the table after FROM, its optional
		// alias, and the WHERE keyword with everything after it.
		String sourceTableName = "";
		String sourceSchemaName="";
		String whereClause ="";
		
		// StringTokenizer splits on whitespace only, so commas and dots stay attached to
		// neighbouring words, which the comma and schema checks below rely on.
		StringTokenizer tokens = new StringTokenizer(selectStmt);
		
		// Split the selectstatement string into tokens and get the table name from FROM clause
		// What comes after the FROM clause is the table name
		boolean fromFound = false;
		boolean whereFound = false;
		boolean multipleFromFound = false;
		boolean tableSchemaSet = false;
		
		boolean aliasSet = false;
		String alias = "";
		
		// Set when columnList contains the VALLAZA_JOB_ID or APP_ENTITY_TABLE_ID columns; they
		// decide whether the generated INSERT names its columns.
		boolean targetVallazaJobIdExists = false;
		boolean targetAppEntityIdExists = false;
		
		// The checks from here to the archive-restore test return -100 before the working
		// directory is created.
		if(IMPORT_UTIL_JDBC.equalsIgnoreCase(importUtilName)){
			log.info("JDBC Override Configured, Passing the control to generic method");
			return -100;
		}
		
		// db2ClientExt and db2IxfExtension are static, so this writes state shared by all
		// instances; the outcome depends only on the extension property, so every call computes
		// the same values.
		if(db2ClientExt == null) {
			db2ClientExt = EXTENSION_IXF;
		}
		
		if(db2ClientExt.equalsIgnoreCase(EXTENSION_IXF)) {
			db2IxfExtension = true;
		} else {
			db2IxfExtension = false;
		}
		
        // Tables whose names contain AM_AUDIT_ or XA_1027_AMHOME always take the generic copy.
        if (tableName.contains("AM_AUDIT_") || tableName.contains("XA_1027_AMHOME")) {
            log.info("JDBC Override Configured for Audit entity, Passing the control to generic method");
            return -100;
        }
	
					
		for(ColumnBean columnBean : columnList) {
			if ("VALLAZA_JOB_ID".equalsIgnoreCase(columnBean.getColumnName())) {
				targetVallazaJobIdExists = true;
			}

			if ("APP_ENTITY_TABLE_ID".equalsIgnoreCase(columnBean.getColumnName())) {
				targetAppEntityIdExists = true;
			}
		}
		
		// Local copies of the configured paths; only exportTempDirectoryLocal is changed below,
		// and the HPU PATH lines read db2HPUPath directly.
		String db2ClientHomeLocal = db2ClientHome;		
		String db2HPUPathLocal = db2HPUPath;	
		String exportTempDirectoryLocal = exportTempDirectory;
		// Repository attributes supply APPS_LOGIN, the encrypted APPS_PASSWORD and DATA_SOURCE for
		// both sides; when the source and target repository ids are equal one lookup serves both.
		DataRepositoryDAO dataRepDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
		
		HashMap<String, String> sourceAttrs = dataRepDAO.getRepositoryAttributeNameValue(sourceRepId);
		
		HashMap<String, String> targetAttrs = null;
		
		if(sourceRepId != targetRepId) {
			targetAttrs = dataRepDAO.getRepositoryAttributeNameValue(targetRepId);
		} else {
			targetAttrs = sourceAttrs;
		}
		
		// Drops one trailing separator, e.g. '/data/tmp/' becomes '/data/tmp', so paths built
		// later do not contain a doubled separator.
		if(exportTempDirectoryLocal !=null && exportTempDirectoryLocal.endsWith(File.separator)){
			exportTempDirectoryLocal = exportTempDirectoryLocal.substring(0,
					exportTempDirectoryLocal.lastIndexOf(File.separator));
		}
			
		// Without the DB2 client path the generic method is used.
		if(db2ClientHomeLocal == null) {
			log.info(DB2_CLIENT_PATH+" not configured cannot process using export import, calling the generic method.");		
			return -100;
		}
			
		// Unlike the other configuration gaps, a missing HPU path with HPU selected raises an
		// error instead of falling back.
		if(db2HPUPathLocal == null && exportUtilName.equalsIgnoreCase(EXPORT_UTIL_HPU)){
            throw new Exception("The HPU install path is not defined for the HPU utility. Enter a value for " + DB2_HPU_PATH+".");
		}
		
		// Extract the source table, its alias and the where clause
		while(tokens.hasMoreTokens()) {

			// Trace for 'SELECT A, B FROM S.T X WHERE X.ID = 1': FROM sets fromFound, 'S.T' gives
			// schema S and table T, 'X' becomes the alias, and WHERE plus every later token is
			// appended, giving ' WHERE X.ID = 1'. The comma in 'A,' comes before FROM and is
			// ignored.
			String token = tokens.nextToken();

			// Look for the table only after FROM and before the WHERE clause
			if(token.equalsIgnoreCase("FROM")) {
				fromFound = true;
			} else if (token.equalsIgnoreCase("WHERE")) {
				whereFound = true;
			} else if(fromFound && !whereFound && !tableSchemaSet) {
                if(",".equals(token)) {
                	multipleFromFound = true;
                }
                if(token.contains(".")) {
                	String tab_schema = token;
                	sourceSchemaName = tab_schema.substring(0, tab_schema.indexOf("."));
                	sourceTableName = tab_schema.substring(tab_schema.indexOf(".") + 1);
                } else {
                	// An unqualified table takes its schema from the user name of a new source
                	// connection, which the finally block closes.
                	sourceTableName = token;
                	Connection schemaConn = sourceJdbcTemplate.getDataSource().getConnection();
                	try {
                		sourceSchemaName = schemaConn.getMetaData().getUserName();
                	} finally {
                		schemaConn.close();
                	}
                }
                tableSchemaSet = true;
             } else if(fromFound && tableSchemaSet && !aliasSet) {
                 alias = token;
                 aliasSet = true;
            }
			
			// Any token with a comma between FROM and WHERE, such as 'T1,' or 'T1,T2', marks a
			// table list; a bare ',' after the table is caught only here, since the first branch
			// no longer runs once the table is set.
			if(fromFound && !whereFound && token.contains(",")) {
				multipleFromFound = true;
			}
			
			// Runs after the branch chain, so the WHERE token itself is included in whereClause.
			if (whereFound) {
				whereClause += " " + token;
			}
		}
		
		if(multipleFromFound){
			log.info("Select Statement has multiple tables in it, "+
					 "cannot use export and import utilities , calling the generic method");			
			return -100;
		}
		
		/** Get DML Information - Column Details for Insert statement **/
		log.info("Getting Column Information for SourceTableName "+sourceTableName);
		
		// A source platform id of -1 always takes the generic path.
		if(sourcePlatformId == -1) {
			log.info("This is a Restore process from File Archive, "+
					 "cannot use export and import utilities , calling the generic method");			
			return -100;
		}
		
		DBUtilsDAO dbUtilsDAO = (DBUtilsDAO)AMBeanFactory.get("dbUtilsDAO",sourcePlatformId);
		
 		// The platform-specific DAO lists the source table's columns; their names form colList,
 		// e.g. ID, NAME, CREATED gives 'ID,NAME,CREATED', with commas added only while colCounter
 		// is below the list size so none trails.
 		List<ColumnBean> sourceColumnList = dbUtilsDAO.getColumnDetails(sourceTableName,sourceSchemaName,sourceJdbcTemplate);
 		
 		
 		StringBuffer colList = new StringBuffer();
 		int colCounter = 0;
 		
 		for(ColumnBean columnBean : sourceColumnList) {
 			colCounter ++;
 			colList.append(columnBean.getColumnName());
 			
 			if(colCounter < sourceColumnList.size()) {
 				colList.append(",");
 			}
 		}
 		
 		log.debug("Comma Seperated Column List "+colList.toString());
 		
 		// With an alias such as X, StringUtil.replaceAll is asked to replace 'X.' with an empty
 		// string in the collected WHERE text.
 		if(whereClause != null && whereClause.trim().length() >0 && aliasSet) {
 			
 			whereClause = StringUtil.replaceAll(whereClause, alias + ".", "");
 		}
 		
 		/*
 		 * create the directory for the process
 		 */
 		
 		String tableDirectory = tableName + "_" + sourceRepId;
 		
 		// Each run works in <export temp dir>/<tableName>_<sourceRepId>, e.g. ORDERS_7; a leftover
 		// directory is emptied of files and removed, and a subdirectory inside it makes the delete
 		// fail and raise the exception below.
 		File tableDir = new File(exportTempDirectoryLocal, tableDirectory);
 		
 		if(tableDir.exists()) {
 			
 			File[] lfiles = tableDir.listFiles();
 			
 			for(File lfile : lfiles) {
 				
 				lfile.delete();
 			}
 					
 			if(!tableDir.delete()) {
 				throw new Exception("Unable to delete the "+ tableDir.getAbsolutePath() + " directory.");
 			}
 		}
 		
 		// mkdirs also creates a missing base directory; failure here aborts the copy without
 		// falling back.
 		if(!tableDir.mkdirs()) {
			throw new Exception("Unable to create the "+ tableDir.getAbsolutePath() + " directory.");
		}
 		
 		/*
 		 * Write the export and load client controls files 
 		 */
 		
 		String osName = System.getProperty("os.name");
 		
 		// expUtilBuff and loadUtilBuff become the exp and imp scripts, expUtilParams and
 		// loadUtilParams the parameter files; on Windows the commands go into the parameter files,
 		// on Unix the non-HPU commands are echoed inside the scripts.
 		StringBuffer expUtilBuff = new StringBuffer();
 		StringBuffer expUtilParams = new StringBuffer();
 		StringBuffer loadUtilParams = new StringBuffer();
 		StringBuffer loadUtilBuff = new StringBuffer();
 		
 		// Unix defaults; the Windows branch swaps in .bat and a minimized cmd start.
 		String extension = ".sh";
 		String command = "sh ";
 		
 		/*
 		 * Get encryptor
 		 */
 		
 		Encryptor encryptor = (Encryptor) AMBeanFactory.get("encryptor");
 		
 		
 		// Decrypted passwords end up in the Windows connect line of the parameter file, or as the
 		// trailing argument that runProcess moves to the script's standard input on Unix.
 		String expSchemaLogin = sourceAttrs.get("APPS_LOGIN");
 		String expSchemaPwd = encryptor.decrypt(sourceAttrs.get("APPS_PASSWORD"));
 		String expDBName = sourceAttrs.get("DATA_SOURCE");
 		
 		
 		String impSchemaPwd = encryptor.decrypt(targetAttrs.get("APPS_PASSWORD"));
 		String impDBName = targetAttrs.get("DATA_SOURCE");
 		String impSchemaLogin = targetAttrs.get("APPS_LOGIN");
 		
 		
 		/*
 		 * The export runs either through the DB2 EXPORT command or through
 		 * HPU ( High Performance Unload Utility )
 		 */
 		
        if (exportUtilName.equalsIgnoreCase(EXPORT_UTIL_HPU)) {
            log.info("HPU/Import utility is running.");
        } else {
            log.info("Export/Import utility is running.");
        }
 		
 		// The Windows exp script only sets PATH, runs db2 -tvf (or db2hpu) on exp_par.par and
 		// records %errorlevel% in error_e.log; no imp script is written, because the load commands
 		// are later appended to the same parameter file.
 		if(osName.indexOf("Windows") != -1) {
 			
 			extension = ".bat";
 			command = "cmd /C start /min ";
 			 			
 			if(!exportUtilName.equalsIgnoreCase(EXPORT_UTIL_HPU)) {
 				/*
 				 * Add Path for windows environment
 				 */
 			
 				expUtilBuff.append("SET PATH="+ db2ClientHomeLocal + 
 					   File.separator + "bin" + ";%PATH%" + "\n");
 			
 				expUtilBuff.append("db2cmd /c db2 -tvf " + tableDir.getAbsolutePath() +
 					   File.separator + "exp_par.par" + "\n");
 			} else {
 				/*
 				 * Add Path for windows environment
 				 */
 				
 				expUtilBuff.append("SET PATH="+ db2ClientHomeLocal + File.separator + "bin" +  ";"
 							+ db2HPUPath + File.separator + "bin" 
 							+ ";%PATH%" + "\n");
 				
 				expUtilBuff.append("db2cmd /c db2hpu  " + tableDir.getAbsolutePath() +
 					   File.separator + "exp_par.par " + "\n");
 				
 			}
 			expUtilBuff.append("echo %errorlevel% > " + tableDir.getAbsolutePath() + 
 				   			File.separator + "error_e.log" + "\n");
 			expUtilBuff.append("EXIT " + "\n");
 			
 		} else {
 			
 			if(!exportUtilName.equalsIgnoreCase(EXPORT_UTIL_HPU)) {	
 				
 				// The Unix script puts the client bin and db2tss/bin directories ahead of PATH;
 				// the HPU variant also adds the HPU bin and sources db2profile when that file
 				// exists.
 				expUtilBuff.append("#!/bin/sh\n");
 				expUtilBuff.append("PATH="+ db2ClientHomeLocal + File.separator + "bin" + 
 								   File.separator + ":"+db2ClientHomeLocal + File.separator + "db2tss" + File.separator + "bin" + File.separator + ":$PATH"+ "\n");
 				expUtilBuff.append("export PATH" + "\n");
 				
 			} else {
 				
 				expUtilBuff.append("#!/bin/sh\n");
 				expUtilBuff.append("PATH="+db2ClientHomeLocal + File.separator + "bin" + File.separator + ":" +
 						db2HPUPath + File.separator + "bin" + File.separator + ":"+ 
 						db2ClientHomeLocal + File.separator + "db2tss" + File.separator + "bin"+ File.separator + ":$PATH"+ "\n");
 				
 				expUtilBuff.append("export PATH" + "\n");
 				
 				expUtilBuff.append("if [ -f " + db2ClientHomeLocal + File.separator + "db2profile" +" ]; then"+ "\n");
 				expUtilBuff.append(". " + db2ClientHomeLocal + File.separator + "db2profile" + "\n");
 				expUtilBuff.append("fi" +"\n");
 				
 				// The HPU script reads the password from the first line of its standard input into
 				// DB2PW and passes it quoted; the login is escaped for a double-quoted shell
 				// string.
 				expUtilBuff.append("IFS= read -r DB2PW\n");
 				expUtilBuff.append("db2hpu -user \"" + escapeForDoubleQuotes(expSchemaLogin) + "\" -password " + "\"$DB2PW\" " + "-f " + tableDir.getAbsolutePath() + 
 						File.separator + "exp_par.par" + "\n");
 				expUtilBuff.append("echo $? > " + tableDir.getAbsolutePath() + 
 								   File.separator + "error_e.log" + "\n");
 				expUtilBuff.append("exit " + "\n");
 				
 			}
 			
 			// The Unix load script is started here for both export utilities; its connect and load
 			// commands are appended below.
 			loadUtilBuff.append("#!/bin/sh\n");
 			loadUtilBuff.append("PATH="+ db2ClientHomeLocal + File.separator + "bin" + 
 							   File.separator + ":"+db2ClientHomeLocal + File.separator + "db2tss" + File.separator + "bin" + File.separator + ":$PATH"+ "\n");
		loadUtilBuff.append("export PATH" + "\n");	
 		}
 		
 		// Used only in error messages.
 		String useTableName = sourceTableName;
 		
 		// Start of the text that the unix scripts pass to db2 inside double quotes
 		int expEchoStart = 0;
 		int loadEchoStart = 0;
 		
 		if(!exportUtilName.equalsIgnoreCase(EXPORT_UTIL_HPU)) {	
 			
 			// windows syntax for DB2 connection
 			//
 			if(osName.indexOf("Windows") != -1) {
 				expUtilParams.append("connect to "+ expDBName + " user " + expSchemaLogin + " using " + expSchemaPwd + ";" + "\n");
 			} else {
 				// unix syntax for DB2 connection
 				expUtilBuff.append("IFS= read -r DB2PW\n");
 				expUtilBuff.append("echo \"connect to "+escapeForDoubleQuotes(expDBName) + " user " + escapeForDoubleQuotes(expSchemaLogin) + " using " + " \"$DB2PW\" " + ";" + "\n");
 				// Marks the buffer length just after the connect line, so the later escaping
 				// covers only the commands appended after it; in the connect line the quote before
 				// $DB2PW closes the echo string and the one after reopens it, letting the shell
 				// expand the variable.
 				expEchoStart = expUtilBuff.length();
 			}
 			
 		} else {
 			
 			// HPU control text: connect, unload with LOCK NO and QUIESCE NO, the select as given,
 			// then OUTPUT to <tableName>.ixf or <tableName>.<extension> in the working directory
 			// with REPLACE.
 			expUtilParams.append("GLOBAL CONNECT TO "+ expDBName + ";\n");
 			expUtilParams.append("UNLOAD TABLESPACE" + "\n");
 			expUtilParams.append("LOCK NO" + "\n");
 			expUtilParams.append("QUIESCE NO" + "\n");
 			expUtilParams.append(selectStmt + ";" + "\n");
 		
			if(db2IxfExtension) {
				expUtilParams.append("OUTPUT(\"" + tableDir.getAbsolutePath() + 
							File.separator + tableName + ".ixf" + "\"" + " REPLACE )" + "\n");
			} else {
				expUtilParams.append("OUTPUT(\"" + tableDir.getAbsolutePath() + 
							File.separator + tableName + "." + db2ClientExt + "\"" + " REPLACE )" + "\n");
			}
 		}
 		
 	    // Lob columns are moved through files in the lob directory ( lobsinfile )
 		
 		boolean srcHasLobColumns = hasLobColumns(sourceColumnList);
 		boolean trgHasLobColumns = hasLobColumns(columnList);
 			
 		
 		if(!exportUtilName.equalsIgnoreCase(EXPORT_UTIL_HPU)) {
                    
 			if(srcHasLobColumns) {
                            // A source with LOB columns returns -100 when the LOB property is N.
                            if(useExportImportForLob == false){
                                log.info("Either the export/import for lob is denied due to an attribute on conf file"
                                        + " or the lob directory name is missing");
                                return -100;
                            }
				// LOB files go to the LOB location when configured, otherwise to the export temp
				// directory; the 'lobs to ... modified by lobsinfile' clause names that directory.
				String tempDirectory = exportTempDirectoryLocal;
				
				if(isLobLocationDefined) {
					
					tempDirectory = lobTempDirectory;
				}
					
				// The export variants differ only in destination (Windows parameter file or Unix
				// script) and in format, the literal ixf or the configured extension used for both
				// the file name and the 'of' clause. Example for table T without LOBs: 'export to
				// <dir>/T.ixf of ixf <E1> messages '<dir>/T_exp.log' <select> <E2>;'.
				if(osName.indexOf("Windows") != -1) {
					if(db2IxfExtension) {
						expUtilParams.append("export to " + tableDir.getAbsolutePath() + 
						File.separator + tableName + "." + "ixf" +
						" of ixf" + " lobs to " + tempDirectory + " modified by lobsinfile " + 
						db2EAddition + " messages " + "'" +
						tableDir.getAbsolutePath() + File.separator + tableName+"_exp.log" + "' " + selectStmt + " " + db2EAddition2 + ";" + "\n");
					} else {
						expUtilParams.append("export to " + tableDir.getAbsolutePath() + 
								File.separator + tableName +  "." + db2ClientExt +
								" of " + db2ClientExt + " lobs to " + tempDirectory + " modified by lobsinfile " + 
								db2EAddition + " messages "  + "'" +
								tableDir.getAbsolutePath() + 
								File.separator + tableName+"_exp.log" + "' " + selectStmt + " " + db2EAddition2 + ";" + "\n");
					}
                        	} else {
					if(db2IxfExtension) {
						expUtilBuff.append("export to " + tableDir.getAbsolutePath() + 
						File.separator + tableName + "." + "ixf" +
						" of ixf" + " lobs to " + tempDirectory + " modified by lobsinfile " + 
						db2EAddition + " messages " + "'" +
						tableDir.getAbsolutePath() + File.separator + tableName+"_exp.log" + "' " + selectStmt + " " + db2EAddition2 + ";" + "\n");
					} else {
							expUtilBuff.append("export to " + tableDir.getAbsolutePath() + 
							File.separator + tableName + "." + db2ClientExt + " of " + db2ClientExt +
							" lobs to " + tempDirectory + " modified by lobsinfile " + 
							db2EAddition + " messages " + "'" +
							tableDir.getAbsolutePath() + 
							File.separator + tableName+"_exp.log" + "' " + selectStmt + " " + db2EAddition2 + ";" + "\n");
					}
				}
		
			} else {
			
				// Without LOBs, db2EAddition1 takes the place of the lobs and lobsinfile clauses;
				// db2EAddition2 always follows the select.
				if(osName.indexOf("Windows") != -1) {
					if(db2IxfExtension) {
						expUtilParams.append("export to " + tableDir.getAbsolutePath() + 
								File.separator + tableName + "." + "ixf" +
								" of ixf" + " " + db2EAddition1 + " messages "+ "'" +  
								tableDir.getAbsolutePath() + File.separator + tableName+"_exp.log" + 
								"' " + selectStmt + " " + db2EAddition2 + ";" + "\n");
					} else {
						expUtilParams.append("export to " + tableDir.getAbsolutePath() + 
						File.separator + tableName + "." + db2ClientExt +" of " + db2ClientExt + 
						" " + db2EAddition1 + "  messages " + "'" +  
						tableDir.getAbsolutePath() + 
						File.separator + tableName+"_exp.log" + "' " + selectStmt + " " + db2EAddition2 + ";" + "\n");
					} 
				} else {
					if(db2IxfExtension) {
						expUtilBuff.append("export to " + tableDir.getAbsolutePath() + 
								File.separator + tableName + "." + "ixf" +
								" of ixf" + " " + db2EAddition1 + " messages "+ "'" +  
								tableDir.getAbsolutePath() + File.separator + tableName+"_exp.log" + 
								"' " + selectStmt + " " + db2EAddition2 + ";" + "\n");
					} else {
						expUtilBuff.append("export to " + tableDir.getAbsolutePath() + 
						File.separator + tableName + "." + db2ClientExt +" of " + db2ClientExt + 
						" " + db2EAddition1 + "  messages " + "'" +  
						tableDir.getAbsolutePath() + 
						File.separator + tableName+"_exp.log" + "' " + selectStmt + " " + db2EAddition2 + ";" + "\n");
					} 
				}
			}

 		} else {
			/*
 		     * HPU unloads the lobs into the lob directory
 		     */
			if(srcHasLobColumns) {
                            	if(useExportImportForLob == false){
                                    log.info("Either the HPU for lob is denied due to an attribute on conf file"
                                            + " or the lob directory name is missing");
                                    return -100;
                                }
                                String tempDirectory = exportTempDirectoryLocal;
				if(isLobLocationDefined){
					tempDirectory = lobTempDirectory;
				}
				// HPU receives the LOB directory in a LOBS IN clause, with the same
				// LOB-location-or-temp-directory choice as the export path.
				expUtilParams.append("LOBS IN " + "(\""+ tempDirectory +"\")"+ "\n");
			}
		}
     
 		// Each HPU parameter file ends its unload block with FORMAT DELIMITED; SEP and DELIM are
 		// written only when both separator properties are set.
 		if(exportUtilName.equalsIgnoreCase(EXPORT_UTIL_HPU)){
 			if(db2ColumnSep!=null && db2RowSep!=null){
 			expUtilParams.append("FORMAT DELIMITED SEP '"+db2ColumnSep+"' DELIM '"+db2RowSep+"' ;" + "\n");
 			}
 			else{
 			expUtilParams.append("FORMAT DELIMITED ;" + "\n");
 			}
 			
 		}
 		
 		
 		// Closes the Unix echo: the text after expEchoStart is escaped for double quotes, so a
 		// select containing $ or a double quote stays literal, then quit and the closing quote
 		// pipe it into db2 -tv, whose exit status lands in error_e.log for runProcess.
 		if(osName.indexOf("Windows") == -1 && !exportUtilName.equalsIgnoreCase(EXPORT_UTIL_HPU)) {
 			expUtilBuff.replace(expEchoStart, expUtilBuff.length(),
 					escapeForDoubleQuotes(expUtilBuff.substring(expEchoStart)));
 			expUtilBuff.append("quit;\n");
 			expUtilBuff.append("\" | db2 -tv\n");
 			expUtilBuff.append("echo $? > " + tableDir.getAbsolutePath() + 
 							   File.separator + "error_e.log" + "\n");
 			expUtilBuff.append("exit " + "\n");
 		}
 		
 		/*
 		 * Load to server
 		 * 
 		 * If there are Lobs then modify by LOBSINFILE clause is used
 		 */
 		
 		// windows syntax for DB2 connection
 		//
 		if(osName.indexOf("Windows") != -1) {
 			// Target connect: Windows writes it to loadUtilParams, which later joins exp_par.par;
 			// Unix reads the target password from standard input and opens a second echo, marking
 			// loadEchoStart the same way.
 			loadUtilParams.append("connect to "+impDBName + " user " + impSchemaLogin + " using " + impSchemaPwd + ";" + "\n");
 		} else {
 			// unix syntax for DB2 connection
 			loadUtilBuff.append("IFS= read -r DB2PW\n");
 			loadUtilBuff.append("echo \"connect to "+escapeForDoubleQuotes(impDBName) + " user " + escapeForDoubleQuotes(impSchemaLogin) + " using " + " \"$DB2PW\" " + ";" + "\n");
 			loadEchoStart = loadUtilBuff.length();
 		}
 		
 		/*
 		 * Insert statement
 		 */
 		
 		String insertStmt = null;
 		
 		// When columnList has the job id column, the INSERT names it first, then colList, then
 		// APP_ENTITY_TABLE_ID when present, e.g. ' insert into S.T (VALLAZA_JOB_ID,ID,NAME)';
 		// otherwise no column list is given.
 		if (targetVallazaJobIdExists) {

            if (!targetAppEntityIdExists) {
                insertStmt = " insert into " + schemaName + "." + tableName + " (" + "VALLAZA_JOB_ID" + "," + colList.toString() + ")";
            } else {
                insertStmt = " insert into " + schemaName + "." + tableName + " (" + "VALLAZA_JOB_ID" + "," + colList.toString() + "," + "APP_ENTITY_TABLE_ID" + ")";
            }
        } else {
        	insertStmt = " insert into " + schemaName + "." + tableName ;
        }
 		
 		// importUtilName is LOAD_CLIENT or IMPORT here, since JDBC returned earlier and the static
 		// block maps other values to LOAD_CLIENT. Each command reads '<verb> from '<dir>/T.ixf' of
 		// ixf <I1> messages '<dir>/T_imp.log' <I3> <insert> <I2>;', and the LOB forms put 'lobs
 		// from <dir> modified by lobsinfile <I>' in place of <I1>.
 		if(importUtilName != null && importUtilName.equalsIgnoreCase(IMPORT_UTIL_LOAD_CLIENT)) {
 			if(osName.indexOf("Windows") != -1) {
 				if(!trgHasLobColumns) {
 					if(db2IxfExtension) {
 						loadUtilParams.append("load client " + "from " + "'" + tableDir.getAbsolutePath() + 
 								File.separator + tableName + "." + "ixf" + "'" + " of ixf " + db2IAddition1 + " messages " + "'" + 
 								tableDir.getAbsolutePath() + 
 								File.separator + tableName + 
 								"_imp.log" + "' " + " " + db2IAddition3+" "+insertStmt+" "+db2IAddition2+";" + "\n");
 					} else {
 						loadUtilParams.append("load client " + "from " + "'" + tableDir.getAbsolutePath() + 
 								File.separator + tableName + "." + db2ClientExt + 
 								"'" + " of " + db2ClientExt + " " + db2IAddition1 + "  messages " + "'" +  
 								tableDir.getAbsolutePath() + 
 								File.separator + tableName+"_imp.log" + "' " + " " + db2IAddition3+" "+insertStmt+" "+db2IAddition2+";" + "\n");
 					}
 				} else {
 					// Load client with target LOBs reads them from the configured LOB location;
 					// without one it switches to import with LOB files from the export temp
 					// directory, the same place the export wrote them.
 					if(trgHasLobColumns && isLobLocationDefined) {
 						
 						if(db2IxfExtension) {
 							loadUtilParams.append("load client " + "from " + "'" + tableDir.getAbsolutePath() + 
 								File.separator + tableName + "." + "ixf" + 
 								"'" + " of ixf" + " lobs from " + "'" + lobTempDirectory + "'" + " modified by lobsinfile " + db2IAddition + "  messages " + "'" + 
 								tableDir.getAbsolutePath() + File.separator + tableName + "_imp.log" + "'" + " " + db2IAddition3+" "+insertStmt+" "+db2IAddition2+";" + "\n");
 						} else {
 							loadUtilParams.append("load client "+ "from " + "'" + tableDir.getAbsolutePath() + 
 								File.separator + tableName + 
								 "." + db2ClientExt + "' of " + 
								db2ClientExt + " lobs from " + "'" + lobTempDirectory + "'" + " modified by lobsinfile " + db2IAddition + "  messages " + 
								"'" + tableDir.getAbsolutePath() + File.separator + tableName+"_imp.log" + "'" + " " + db2IAddition3+" "+insertStmt+" "+db2IAddition2+";" + "\n");
 						}
 					
 					} else if(trgHasLobColumns && !isLobLocationDefined) {
 					  log.debug("Table has lob columns and Lob temp location is missing, cannot use load client."
 					  	   + "Switching to import mode");
 						
 					  if(db2IxfExtension) {
 						loadUtilParams.append("import " + "from " + "'" + tableDir.getAbsolutePath() + File.separator + 
 							tableName + "." + "ixf" +
 							"'" + " of ixf lobs from " + exportTempDirectoryLocal + " modified by lobsinfile " + 
 							db2IAddition + "  messages " + "'" + 
 							tableDir.getAbsolutePath() + File.separator + tableName+"_imp.log" + "'" + " " + db2IAddition3+" "+insertStmt+" "+db2IAddition2+";" + "\n");
 					} else {
 						loadUtilParams.append("import " + "from " + "'" + tableDir.getAbsolutePath() + File.separator + 
 								tableName + 
 								"." + db2ClientExt + "' of " + 
								db2ClientExt + " lobs from " + exportTempDirectoryLocal + " modified by lobsinfile " + 
								db2IAddition + " messages " + "'" + 
								tableDir.getAbsolutePath() + File.separator + tableName+"_imp.log" + "'" + " " + db2IAddition3+" "+insertStmt+" "+db2IAddition2+";" + "\n");
 						}
 					
 					} 
 				}
 			}else {
 				// Same choices as the Windows branch, written into the Unix load script instead of
 				// the parameter file.
 				if(!trgHasLobColumns) {
 					if(db2IxfExtension) {
 						loadUtilBuff.append("load client "+ "from " + "'" + tableDir.getAbsolutePath() + File.separator + 
 								tableName + "." + "ixf" + "'" + " of " + 
								"ixf " + db2IAddition1 + " messages " + "'" + 
								tableDir.getAbsolutePath() + 
								File.separator + tableName + 
								"_imp.log" + "' " + " " + db2IAddition3+" "+insertStmt+" "+db2IAddition2+";" + "\n");
 					} else {
 						loadUtilBuff.append("load client " + "from " + "'" + tableDir.getAbsolutePath() + File.separator + tableName + "." 
								+ db2ClientExt + "' of " + 
								db2ClientExt + " " + db2IAddition1 + "  messages " + "'" +  
 								tableDir.getAbsolutePath() + File.separator + tableName+"_imp.log" + "' " + " " + db2IAddition3+" "+insertStmt+" "+db2IAddition2+";" + "\n");
 					}
 				} else {
 					if(trgHasLobColumns && isLobLocationDefined) {
 						if(db2IxfExtension) {
 							loadUtilBuff.append("load client "+ "from " +  "'" + tableDir.getAbsolutePath() + 
 								File.separator + tableName + "." + "ixf" + 
								"'" + " of ixf" + " lobs from " + "'" + lobTempDirectory + 
								"' modified by lobsinfile " + db2IAddition + "  messages " + "'" + 
 								tableDir.getAbsolutePath() + File.separator + tableName + "_imp.log" + "'" + " " + db2IAddition3+" "+insertStmt+" "+db2IAddition2+";" + "\n");
 					    } else {
 					    	 loadUtilBuff.append("load client " +  "from " +  "'" + tableDir.getAbsolutePath() + 
 					    	 	File.separator + tableName + "." + db2ClientExt + 
 					    	 	"' of " + 
								db2ClientExt + " lobs from " + "'" + lobTempDirectory + 
								"' modified by lobsinfile " + db2IAddition + "  messages " + "'" +  
 								tableDir.getAbsolutePath() + 
								File.separator + tableName+"_imp.log" + "'" + " " + db2IAddition3+" "+insertStmt+" "+db2IAddition2+";" + "\n");
 					    }
 					} else if(trgHasLobColumns && !isLobLocationDefined) {
 						log.debug("Table has lob columns and Lob temp location is missing, cannot use load client."
 								+ "Switching to import mode");
 							
 						if(db2IxfExtension) {
 							loadUtilBuff.append("import "+ "from " + "'" + tableDir.getAbsolutePath() + 
									File.separator + tableName + "." + "ixf" +
									"'" + " of ixf lobs from " + exportTempDirectoryLocal + " modified by lobsinfile " + 
									db2IAddition + "  messages " + "'" + 
 									tableDir.getAbsolutePath() + File.separator + tableName + "_imp.log" + "'" + " " + db2IAddition3+" "+insertStmt+" "+db2IAddition2+";" + "\n");
 						} else {
							 loadUtilBuff.append("import " + "from " + "'" + tableDir.getAbsolutePath() + 
									 File.separator + tableName + "." + db2ClientExt +
									 "' of " + 
									 db2ClientExt + " lobs from " + exportTempDirectoryLocal + " modified by lobsinfile " + 
									 db2IAddition + " messages " + "'" + 
	 						         tableDir.getAbsolutePath() + File.separator + tableName+"_imp.log" + "'" + " " + db2IAddition3+" "+insertStmt+" "+db2IAddition2+";" + "\n");
 						}
 					} 
 				}
 			}
		} else {
			// The IMPORT utility always issues import; for target LOBs it reads from the LOB
			// location when defined, otherwise from the export temp directory.
			if(importUtilName != null && importUtilName.equalsIgnoreCase(IMPORT_UTIL_IMP)) {
				if(osName.indexOf("Windows") != -1) {
					if(!trgHasLobColumns) {
						if(db2IxfExtension) {
							loadUtilParams.append("import " + "from " + "'" + tableDir.getAbsolutePath() + 
									File.separator + tableName + "." + "ixf" + "'" + " of " + 
									"ixf " + db2IAddition1 + " messages " + "'" + tableDir.getAbsolutePath() + 
									File.separator + tableName + 
									"_imp.log" + "'" + " " + db2IAddition3+" "+insertStmt+" "+db2IAddition2+";" + "\n");
						} else {
							loadUtilParams.append("import " + "from " + "'" + tableDir.getAbsolutePath() + 
									File.separator + tableName + "." + db2ClientExt + "'" + " of " + 
									db2ClientExt + " " + db2IAddition1 + " messages " + "'" +  
									tableDir.getAbsolutePath() + File.separator + tableName+"_imp.log" + "'" + " " + db2IAddition3+" "+insertStmt+" "+db2IAddition2+";" + "\n");
						}
					} else {
						String tempDirForImport = exportTempDirectoryLocal;
						
						if(isLobLocationDefined){
							tempDirForImport = lobTempDirectory;
						}
							
						if(db2IxfExtension) {
							loadUtilParams.append("import " + "from " + "'" + tableDir.getAbsolutePath() + File.separator + 
									tableName + "." + "ixf" + 
									"'" + " of ixf lobs from " + tempDirForImport + " modified by lobsinfile " + 
									db2IAddition + "  messages " + "'" + 
									tableDir.getAbsolutePath() + 
									File.separator + tableName+"_imp.log" + "'" + " " + db2IAddition3+" "+insertStmt+" "+db2IAddition2+";" + "\n");
						} else {
							loadUtilParams.append("import " + "from " + "'" + tableDir.getAbsolutePath() + File.separator + tableName + "." + 
								  db2ClientExt + "'" + " of "+ 
								  db2ClientExt + " lobs from "+tempDirForImport + " modified by lobsinfile " + 
								  db2IAddition + " messages " + "'" + 
								  tableDir.getAbsolutePath() + 
								  File.separator + tableName+"_imp.log" + "'" + " " + db2IAddition3+" "+insertStmt+" "+db2IAddition2+";" + "\n");
						}
					} 
				} else {
					if(!trgHasLobColumns) {
						if(db2IxfExtension) {
							loadUtilBuff.append("import " + "from " + "'" + tableDir.getAbsolutePath() + 
									File.separator + tableName + "." + "ixf" + 
									"'" + " of "  + "ixf " + db2IAddition1 + " messages " + "'" + 
									tableDir.getAbsolutePath() + File.separator + tableName + 
									"_imp.log" + "'" + " " + db2IAddition3+" "+insertStmt+" "+db2IAddition2+";" + "\n");
						} else {
							loadUtilBuff.append("import " + "from " + "'" + tableDir.getAbsolutePath() + 
									File.separator + tableName + "." + db2ClientExt +"' of "  + db2ClientExt + " " + db2IAddition1 + " messages " + "'" + 
									tableDir.getAbsolutePath() + 
									File.separator + tableName+"_imp.log" + "'" + " " + db2IAddition3+" "+insertStmt+" "+db2IAddition2+";" + "\n");
						}
					} else {
						String tempDirForImport = exportTempDirectoryLocal;
						if(isLobLocationDefined){
							tempDirForImport = lobTempDirectory;
						}
						if(db2IxfExtension ) {
							loadUtilBuff.append("import " + "from " + "'" + tableDir.getAbsolutePath() + 
									File.separator + tableName + "." + "ixf" + 
									"'" + " of ixf lobs from " + tempDirForImport + " modified by lobsinfile " + 
									db2IAddition + "  messages " + "'" + 
									tableDir.getAbsolutePath() + File.separator + tableName + "_imp.log" + "'" + " " + db2IAddition3+" "+insertStmt+" "+db2IAddition2+";" + "\n");
						} else {
							loadUtilBuff.append("import " + "from " + "'" + tableDir.getAbsolutePath() + 
									File.separator + tableName + "." + db2ClientExt +"' of " + 
									db2ClientExt + " lobs from " + tempDirForImport + " modified by lobsinfile " + 
									db2IAddition + " messages " + "'" + 
	 								tableDir.getAbsolutePath() + File.separator + tableName+"_imp.log" + "'" + " " + db2IAddition3+" "+insertStmt+" "+db2IAddition2+";" + "\n");
						}
					}
				}
			}
		}
 		// Unix only: escapes the load commands after loadEchoStart, pipes them into db2 -tv and
 		// writes the exit status to error_l.log, for both EXPORT and HPU.
 		if(osName.indexOf("Windows") == -1) {
 			loadUtilBuff.replace(loadEchoStart, loadUtilBuff.length(),
 					escapeForDoubleQuotes(loadUtilBuff.substring(loadEchoStart)));
 			loadUtilBuff.append("quit;\n");
 			loadUtilBuff.append("\" | db2 -tv\n");
 			loadUtilBuff.append("echo $? > " + tableDir.getAbsolutePath() + 
 								File.separator + "error_l.log" + "\n");
 			loadUtilBuff.append("exit " + "\n");
 		}
 		
 		/*
 		 * write contents to file
 		 */
 		
 		if(osName.indexOf("Windows") != -1) {
 			
 			// Windows writes exp.bat and a single exp_par.par holding the export parameters, a
 			// blank line and the load parameters, so one script run is handed both steps.
 			writeToFile(expUtilBuff, tableDir.getAbsolutePath(),  "exp"+extension);
 			writeToFile(expUtilParams.append("\n").append(loadUtilParams ), tableDir.getAbsolutePath(),  "exp_par.par");
 			
 		} else {
 			
 		
 			// Unix writes both scripts and both parameter files; imp_par.par stays empty because
 			// the Unix load commands live in imp.sh.
 			writeToFile(expUtilBuff, tableDir.getAbsolutePath(),  "exp"+extension);
 			writeToFile(loadUtilBuff, tableDir.getAbsolutePath(),  "imp"+extension);
 			writeToFile(expUtilParams, tableDir.getAbsolutePath(),  "exp_par.par");
 			writeToFile(loadUtilParams, tableDir.getAbsolutePath(),  "imp_par.par");
 			
 		}
 		
 		if(osName.indexOf("Windows") == -1) {
 			
 			// chmod runs to completion before any script is started.
 			Process chmodProc = Runtime.getRuntime().exec("chmod -R 755 "  + tableDir.getAbsolutePath());
 			chmodProc.waitFor();
 			chmodProc.destroy();
 		}
 		
 		
 		String exportCommand  = null;
 		
 		if(osName.indexOf("Windows") != -1) {
 			
 			// Windows launches exp.bat with no password; Unix appends the source password after
 			// the script path, and runProcess strips it and writes it to the script's standard
 			// input.
 			exportCommand = command + tableDir.getAbsolutePath()+File.separator
 			+"exp"+extension;
 		} else {
 			
 			exportCommand = command + tableDir.getAbsolutePath()+File.separator
 			+"exp"+extension + " " + expSchemaPwd;
 		}
 		
 		// Logged without the trailing password.
 		log.debug("Export Command " + command + tableDir.getAbsolutePath() + File.separator + "exp" + extension);
 		
 		
 		// runProcess returns true for status 0 or 2 in error_e.log, and also 4 for HPU exports;
 		// false leads to an exception that quotes <tableName>_exp.log.
 		boolean processStatus = runProcess(exportCommand, tableDir.getAbsolutePath(),
 							 "error_e.log", sourcePlatformId);
 		
 		if(!processStatus) {
 			
 			String logFileError = readErrorFile(tableName+"_exp.log", tableDir.getAbsolutePath());
 			
 			// Only a non-blank log adds its text to the message; otherwise the message ends after
 			// the colon.
 			if(logFileError !=null && logFileError.trim().length() > 0) {
 				logFileError = ". Error in log file is "+logFileError;
 			} else {
 				logFileError ="";
 			}
 			
 			throw new Exception("The export process for the " + useTableName + " table encountered the following error: "+logFileError);	
 			
 		}
 		
 		/*
		 * Sometimes, there is an error reported in the log file 
		 */
		
		if(osName.indexOf("Windows") == -1) {
			// A good status is not enough on Unix: the export log is lowercased and scanned for
			// 'sql error', 'sqlstate=' or 'sql3196n', and any match aborts the copy.
			String logFileError = readErrorFile(tableName+"_exp.log", tableDir.getAbsolutePath());
			
			if(logFileError == null) {
				logFileError= "";
			} else {
				logFileError  = logFileError.toLowerCase();
			}
			
			if(logFileError.contains("sql error") || logFileError.contains("sqlstate=") || logFileError.contains("sql3196n")) {
				throw new Exception("The export process for the " + useTableName + " table encountered the following error: "+logFileError);
				
			}
		} else if(osName.indexOf("Windows") != -1) {
			// for windows case , we have to read the file and look in the file contents for completion of processing
			pollStatusFile(tableName+"_imp.log", tableDir.getAbsolutePath());
		}
		
 		/*
 		 * imp
 		 */
 		
 		if(osName.indexOf("Windows") == -1) {	
 			
 			// Unix import runs imp.sh with the target password on standard input, then applies the
 			// same status-file and log-text checks as the export, using error_l.log and
 			// <tableName>_imp.log.
 			String importCommand = command + tableDir.getAbsolutePath()+File.separator
 			+"imp"+extension + " " + impSchemaPwd;
 			
 			processStatus = runProcess(importCommand, tableDir.getAbsolutePath(), 
 							"error_l.log", targetPlatformId);
 			
 			if(!processStatus) {
 			
 				String logFileError = readErrorFile(tableName+"_imp.log", tableDir.getAbsolutePath());
 				
 				if(logFileError !=null && logFileError.trim().length() > 0) {
 					logFileError = ". Error in log file is "+logFileError;
 				} else {
 					logFileError ="";
 				}
 			
 				throw new Exception("The import process for the " + useTableName + " table encountered the following error: "+logFileError);
 			
 			}
 			
 			/*
			 * Sometimes, there is an error reported in the log file 
			 */
			
			if(osName.indexOf("Windows") == -1) {
				String logFileError = readErrorFile(tableName+"_imp.log", tableDir.getAbsolutePath());
				
				if(logFileError == null) {
					logFileError= "";
				} else {
					logFileError  = logFileError.toLowerCase();
				}
				
				if(logFileError.contains("sql error") || logFileError.contains("sqlstate=") || logFileError.contains("sql3196n")) {
					throw new Exception("The import process for the " + useTableName + " table encountered the following error: "+logFileError);
					
				}
			}
		}
		
 		// The count is parsed from <tableName>_imp.log; when no count line is found, -1 is
 		// returned as the result and does not trigger the fallback.
 		long insertCount = -1;
 		/*
 		 * Read the log file
 		 */
 		insertCount = readLogFile(tableName,tableDir.getAbsolutePath());
 		
                
        // When targetPlatformId is 30, a SYSCAT.TABLES row with STATUS 'C' for this table and
        // schema triggers SET INTEGRITY ... IMMEDIATE CHECKED and a commit; a DataAccessException
        // from any step becomes an Exception naming the table.
        final String SET_INTEGRITY_EXIST_SQL = "SELECT count(*) FROM SYSCAT.TABLES WHERE STATUS = 'C' and TABNAME = ? and TABSCHEMA = ?";
        
        if(targetPlatformId == 30){
            try {
            	int count = targetJdbcTemplate.queryForInt(SET_INTEGRITY_EXIST_SQL, new Object[] { tableName, schemaName });
				if(count > 0){
					final String SET_INTEGRITY_SQL = "set integrity for " + schemaName + "."  + tableName +" immediate checked";
					targetJdbcTemplate.execute(SET_INTEGRITY_SQL);
					log.info("Executed set integrity for table "+ schemaName + "." +tableName);
					final String COMMIT_SQL = "commit";
					targetJdbcTemplate.execute(COMMIT_SQL);
				}
            } catch (DataAccessException se) { 
            	throw new Exception("An error occurred when setting the integrity for table "+ schemaName + "."  +tableName);
            }
        }
        
        
 		
        /*
		 * Delete contents of the table directory
		 */
		
		File[] lfiles = tableDir.listFiles();
		
		// Cleanup runs only after every step above succeeded; an exception earlier leaves the
		// working directory and LOB files in place.
		for(File lfile : lfiles) {
			
			lfile.delete();
		}
		
 		/*
 		 * Delete the lob directory contents if there was a lob
 		 */
 		
 		if(isLobLocationDefined &(srcHasLobColumns  || trgHasLobColumns)) {
 			
	 	       /*
	 	        * The lob file name is keyed of the main control file 
	 	        */
	 	
	 		File lobDir = new File(lobTempDirectory);
	 	       
	 		// LOB files are matched by name: a <tableName>.ixf, <tableName>.del or
	 		// <tableName>.<extension> prefix and a .lob suffix, e.g. ORDERS.ixf.001.lob for table
	 		// ORDERS, so files of other tables in the shared directory are kept.
	 		File[] lobFiles = lobDir.listFiles();
					
	 		for(File lobFile : lobFiles) {
	 			if(lobFile.getName().startsWith(tableName + ".ixf") && lobFile.getName().endsWith(".lob")) {
	 				lobFile.delete();
	 			}
	 			if(lobFile.getName().startsWith(tableName + ".del") && lobFile.getName().endsWith(".lob")) {
	 				lobFile.delete();
	 			}
	 			if(lobFile.getName().startsWith(tableName + "." + db2ClientExt) && lobFile.getName().endsWith(".lob")) {
		 				lobFile.delete();
		 			}
	 		}
 		}
 		
 		// Failing to remove the emptied directory is only logged; the count is still returned.
 		if(!tableDir.delete()) {
			log.debug("[exportImport] Processing Completed; but unable to delete directory " + tableDir.getAbsolutePath());
		}
 		
 		return insertCount;
 		
	}
	
	/**
	 * Escapes the characters that the shell interprets inside a double-quoted string.
	 */
	private static String escapeForDoubleQuotes(String value) {
		if (value == null) {
			return null;
		}
		// Prefixes backslash, double quote, dollar and backquote with a backslash, e.g. a$b"c
		// becomes a\$b\"c; other characters, newlines included, pass unchanged.
		StringBuilder escaped = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			if (c == '\\' || c == '"' || c == '$' || c == '`') {
				escaped.append('\\');
			}
			escaped.append(c);
		}
		return escaped.toString();
	}

	/**
	 * True when any column's type is BLOB or CLOB ignoring case; an empty list or null types give
	 * false, and only these two type names count.
	 */
	private boolean hasLobColumns(List<ColumnBean> sourceColumnList) {
		 		
 		boolean lobColumnFound = false;
 		 		
 		for(ColumnBean col : sourceColumnList) {
 			if("BLOB".equalsIgnoreCase(col.getColumnType()) || "CLOB".equalsIgnoreCase(col.getColumnType())) {
 				lobColumnFound = true;
 				break;
 			}
 	 	}
 		
 		return lobColumnFound;
 		
	}

	/**
	 * Creates or overwrites the named file in absolutePath with the buffer's text in FileWriter's
	 * default charset; flush and close run in finally, so the file is complete before a script
	 * reads it.
	 */
	private void writeToFile(StringBuffer buff, String absolutePath,  String fileName) throws Exception {
		
		File file = new File(absolutePath, fileName);
		
		FileWriter writer = null;
		
		// The contents may hold the connect password, so only the file name is logged
		log.debug("Writing the contents to File " + fileName);
		
		try {

			writer = new FileWriter(file);

			writer.write(buff.toString());

		} finally {

			if(writer != null){
				writer.flush();
				writer.close();
			}
		}
		
	}
	
	/**
	 * Returns the file's lines trimmed and joined with single spaces, or an empty string for a
	 * missing file; reading stops once the text passes 32000 characters, so it can exceed that by
	 * at most one line.
	 */
	private String readErrorFile(String fileName, String path) throws Exception {
		
		File errorFile = new  File(path, fileName);
		
		StringBuffer buff = new StringBuffer();
		String line = null;
		
		FileReader fileReader = null;
		BufferedReader buffFileReader = null;
		
		try {
		
		if (errorFile.exists()) {
				
			fileReader = new FileReader(errorFile);
			
			buffFileReader = new BufferedReader(fileReader);
			
			while ((line = buffFileReader.readLine()) != null) {

				buff.append(line.trim()).append(" ");

				if(buff.length() > 32000) {
					break;
				}
			} 
		}
		
		} finally {
			
			if(buffFileReader != null) {
				buffFileReader.close();
			}
			
			if(fileReader != null) {
				fileReader.close();
			}
		}
		return buff.toString();
	}
	
	
	/*
	 * This poll needs to have a cycle and if exceeds a time, should throw on error
	 */
	private boolean pollStatusFile(String fileName, String path) throws Exception {
		
		boolean endLimitReached = false;
		String fileContents = null;
		
		long startTime = System.currentTimeMillis();
		
		do {
			
			long elapsedTime = 0;
			
			Thread.sleep(POLL_INTERVAL);
			
			fileContents = readErrorFile(fileName, path);
			
			elapsedTime = System.currentTimeMillis() - startTime;
			
			if(fileContents != null && fileContents.contains("Number of rows committed")) {
				
				endLimitReached = true;
				log.debug("File Contents Found , Poll Complete");
				
			} else if (elapsedTime > MAX_TIMEOUT * 60000L) {
				
				log.debug("End Time out reached. Elapsed Time : "+elapsedTime/60000L + " Minutes ");
				endLimitReached = true;
				throw new Exception("The process did not complete within the allocated time: " + MAX_TIMEOUT+" minutes.");

			} 
			
		} while(!endLimitReached);
		
		return true;
		
		
	}
		
	/**
	 * Starts the script part of command, feeds any trailing text on standard input, drains both
	 * output streams, then reads the exit status the script wrote to statusFile.
	 */
	private boolean runProcess(String command, String path, String statusFile, int platformId) throws Exception {

		// Text after the script path carries the password; it is given on standard input and kept out of logs and messages
		int scriptEnd = command.indexOf(' ', command.indexOf(path) + path.length());
		// Example: 'sh /w/T_1/exp.sh pw' with path '/w/T_1' finds the space after 'exp.sh', so 'sh
		// /w/T_1/exp.sh' runs and 'pw' plus a newline goes to stdin for the script's read -r
		// DB2PW. A command with nothing after the script path gives -1 and runs whole.
		String loggableCommand = scriptEnd < 0 ? command : command.substring(0, scriptEnd);

		Runtime rt = Runtime.getRuntime();
		
		Process proc = rt.exec(loggableCommand);
		if (scriptEnd >= 0) {
			OutputStream stdin = proc.getOutputStream();
			stdin.write((command.substring(scriptEnd + 1) + "\n").getBytes());
			stdin.close();
		}
		log.debug("[runProcess] " + loggableCommand);

		InputStream stderr = proc.getErrorStream();
		InputStream stdout = proc.getInputStream();

		InputStreamReader isr = new InputStreamReader(stderr);
		InputStreamReader isn = new InputStreamReader(stdout);

		BufferedReader br = new BufferedReader(isr);
		BufferedReader bro = new BufferedReader(isn);

		String line = null;
		
		log.debug("<OUTPUT>");

		// stdout is drained on a separate thread while stderr is read here, so neither pipe fills
		// and stalls the child; join waits for stdout to end before the readers close.
		Thread stdoutReader = startOutputDrain(bro);

		while ((line = br.readLine()) != null) {
			
			log.debug(line);

		}
		
		stdoutReader.join();
		bro.close();
		br.close();
		
		log.debug("</OUTPUT>");
		
		/*
		 * Read status file to get status value
		 */
		
		StringBuffer fileData = new StringBuffer();
	        BufferedReader reader = null;
	        
	        try {
	        	
	        	File statusF = new File(path, statusFile);
				
				// A missing status file is raised as an exception rather than returned as false.
				if(!statusF.exists()) {
					
					throw new Exception("The status file did not generate for the " + loggableCommand + " command.");
				}
				
				reader = new BufferedReader(new FileReader(path + File.separator + statusFile));
	            
	            char[] buf = new char[1024];
	            
	            int numRead=0;
	            
	            // Trimmed chunks are concatenated, so '0' followed by a newline reads as '0'; an
	            // empty or non-numeric file makes Integer.parseInt throw NumberFormatException.
	            while((numRead=reader.read(buf)) != -1) {
	            	
	                String readData = String.valueOf(buf, 0, numRead);
	                fileData.append(readData.trim());
	                buf = new char[1024];
	            }

	        } finally {
	        	
	           if(reader != null) {
	           
	        	   reader.close();
	           }
	        }
		
	        int statusCode = -10;
	        
	        if(fileData != null) {
	        	
	        	statusCode = Integer.parseInt(fileData.toString().trim());
	        }
	        
	        // Exit codes 0 and 2 count as success for every step.
	        if(statusCode == 0 || statusCode == 2) {
				return true;
			}
	        
	        // For HPU, status 4 of the export is accepted.
	        if(exportUtilName.equalsIgnoreCase(EXPORT_UTIL_HPU)){
	        	
	        	// Status 4 is accepted only for the export status file and only when HPU is the
	        	// export utility.
	        	if(statusFile.equalsIgnoreCase("error_e.log") && statusCode == 4) {
	        		    		         		
	        		return true;
	        	}
	        }
	     
	     return false;
	}
	
	/**
	 * Returns the first row count found in <tableName>_imp.log, or -1 when the file is missing or
	 * has no recognized line.
	 */
	private long readLogFile(String tableName, String path) throws Exception {

		log.debug("[readLogFile] " + path+File.separator+tableName+"_imp.log");
		
		String statusFile = tableName+"_imp.log";
		long loadCount = -1;
		
		String getCount = null;
		
		File impLogFile = new File(path, statusFile);
		
		FileReader fileReader = null;
		BufferedReader buffFileReader = null;
		
		try {
		
			if (impLogFile.exists()) {

				fileReader = new FileReader(impLogFile);

				buffFileReader = new BufferedReader(fileReader);

				String line = null;

				while ((line = buffFileReader.readLine()) != null) {
					
					int startIndex = -1;
					int endIndex = -1;
					String searchString = null;
						
					// Import form: the count is the quoted number after this text, ending before
					// the next '" rows were'. E.g. '"5" rows were processed from the input file.
					// "5" rows were successfully inserted' yields '"5', then 5 once quotes are
					// removed and the rest is trimmed.
					searchString = "rows were processed from the input file. ";
					
					if (line.contains(searchString)) {
						startIndex = line.lastIndexOf(searchString)
								+ searchString.length();
						
						endIndex = line.indexOf("\" rows were", startIndex);

						getCount = line.substring(startIndex, endIndex);
						getCount = getCount.replace("\"", "");
						loadCount = Integer.parseInt(getCount.trim());
						return loadCount;

					} else {
														
						// Load form: everything after the equals sign is parsed, e.g. 'Number of
						// rows loaded       = 42' gives 42; a count beyond the int range makes
						// parseInt throw.
						searchString = "Number of rows loaded       = ";
						
						if (line.contains(searchString)) {
							
							startIndex = line.lastIndexOf(searchString)
									+ searchString.length();

							getCount = line.substring(startIndex);

							loadCount = Integer.parseInt(getCount.trim());
							return loadCount;
						}
					}
				}
			}
			
		} finally {
			
			if(buffFileReader != null) {
				buffFileReader.close();
			}
			
			if(fileReader != null) {
				fileReader.close();
			}
		}
		
		return loadCount;
	}
	
	/**
	 * Reports no column as needing special handling, whatever the columns or metadata.
	 */
	@Override
	protected Map<ColumnBean, Integer> getColumnsThatRequireSpecialHandling(List<ColumnBean> columnList, ResultSetMetaData metaData ) throws Exception{
		Map<ColumnBean, Integer> specialColumns = new HashMap<ColumnBean, Integer>(); 
		return specialColumns;
		
		
	}
	
	/**
	 * Batch mode is refused when any result column reports Types.LONGVARCHAR; all other types,
	 * LOBs included, allow it.
	 */
	@Override
	protected boolean isBatchModePossible( List<ColumnBean> columnList, ResultSetMetaData metaData ) throws Exception{
		boolean batchModePossible = true;
		Map<ColumnBean, Integer> specialColumns = new HashMap<ColumnBean, Integer>();
		
		for (int k = 1; k <= metaData.getColumnCount(); k++) {
			int paramType = metaData.getColumnType(k);
			switch (paramType) {
			case Types.LONGVARCHAR:
				batchModePossible=false;
				break;
							
			}
		}
		
		log.debug("[isBatchModePossible] " + batchModePossible);
		return batchModePossible;
	}
	
	/**
	 * INSERT AS SELECT requires the source and target datatypes to be the same,
	 * so it is only used when every column has one of the manageable types.
	 * 
	 * @param columnList
	 */
	@Override
	protected boolean canDoInsertAsSelect(List<ColumnBean> columnList) {
		
		boolean canDoInsertAsSelect = true;
		String[] manageableTypes = {"VARCHAR","CHAR", "NUMERIC", "NUMBER", 
				                    "INTEGER", "DECIMAL", 
				                    "TIMESTMP", "CHARACTER", "DATE","TIMESTAMP","TIMESTAMP(6)",
				                    "ROWID", "LONGVARCHAR", "LONGVAR" ,"NCHAR", "BIGINT","SMALLINT","BINARY_INTEGER","CLOB","BLOB","VARCHAR2"};
		for(ColumnBean columnBean: columnList) {
			boolean typeFound = false;
			for(String manageableType : manageableTypes) {
				
			    // A column whose type is null or blank counts as manageable; otherwise the trimmed
			    // type must equal one of the names ignoring case, so 'VARCHAR(20)' or 'XML' fails,
			    // and the first such column ends the scan.
			    if (columnBean.getColumnType() == null || columnBean.getColumnType().trim().length() == 0 ||  manageableType.equalsIgnoreCase(columnBean.getColumnType().trim())) {
					typeFound = true;
					break;
				}
			}
			
			if(!typeFound) {
				
				canDoInsertAsSelect = false;
				log.debug("INSERT AS SELECT is not supported for datatype  " + columnBean.getColumnType());
				break;
			}
			
		}
		
		// Only the outcome is logged at info level; the failing type was logged at debug above.
		if(canDoInsertAsSelect) {
			log.info("datatypes are passed to be used in Insert as Select");
		} else {
			log.info("datatypes are not passed to be used in Insert as Select");
		}
		return canDoInsertAsSelect;
	}
}
