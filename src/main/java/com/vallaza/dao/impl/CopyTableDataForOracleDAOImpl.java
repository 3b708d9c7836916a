/*
 * Copies the rows of one source query into an Oracle target table. The main copyTableDataUsingJDBC
 * overload picks one of three routes: a single INSERT ... SELECT on the target connection
 * (directly or over a database link), a pair of generated exp and imp scripts run as OS processes,
 * or a row-by-row JDBC loop. The JDBC route goes through copyTableDataWithLOB, which runs
 * copyTableDataWithLOBOracleStyle, copyTableDataWithLOBEx or its own older loop, chosen by flags
 * read from system properties in the static initializer. LONG and LONG RAW values larger than
 * longDataMaxMemorySize spill to files in tempDirectory named tableName_columnIndex_millis, and
 * their open streams wait in tempFileReaders until cleanupEx closes them and deletes the files.
 * BLOB and CLOB columns are inserted with a placeholder first and then filled through a SELECT ...
 * FOR UPDATE on the ROWID the insert returns.
 */
package com.vallaza.dao.impl;

import java.util.Base64;
import com.vallaza.dao.DBUtilsDAO;
import com.vallaza.dao.DataRepositoryDAO;
import com.vallaza.dao.PlatformDAO;
import com.vallaza.domain.impl.ColumnBean;
import com.vallaza.encrypt.Encryptor;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.jdbc.JdbcTemplateFactory;
import com.vallaza.util.CustomTypeUtil;
import com.vallaza.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.jdbc.OracleTypes;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

import org.springframework.jdbc.core.JdbcTemplate;


/** 
 * This class contains Oracle specific functions used for copying table data from source to target
 * 
 */
public class CopyTableDataForOracleDAOImpl extends CopyTableDataDAOImpl {
        
    /**
     * System property holding the Oracle client home used by the exp and imp route; a target
     * repository's ORACLE_HOME attribute overrides it for a single call in exportImport.
     */
    private static final String ORACLE_CLIENT_PATH = "informia.oracleClientPath";
    /**
     * Repository attribute names read in exportImport; when the target repository defines them,
     * they replace the static client home and export directory for that table only.
     */
    private static final String ORACLE_HOME_ATTRIBUTE = "ORACLE_HOME";
    private static final String EXPORT_TEMP_ATTRIBUTE = "EXPORT_TEMP";
    /**
     * Null unless the client-path property names an existing directory; one trailing separator is
     * stripped. It must be non-null together with exportTempDirectory before
     * copyTableDataUsingJDBC will try exp and imp at all.
     */
    private static String oracleClientHome = null;
    /**
     * Parent of the per-table working directories for exp and imp; null unless the property names
     * an existing, writable directory.
     */
    private static String exportTempDirectory = null;
    
    /**
     * When false, an INSERT ... SELECT over a database link is allowed only if every column type
     * is on the whitelist in canDoInsertAsSelect; when true, only LONG and LONG RAW columns block
     * it.
     */
    private static boolean insertAsSelectUsingDBLinkSupportsTypes = true;
    private static final String INSERT_AS_SELECT_SUPPORTS_TYPES = "informia.insertAsSelectUsingDBLinkSupportsTypes";
    
    /**
     * When true, copyTableDataWithLOB skips both newer loops and runs its own inline row loop
     * built on handleType and cleanup.
     */
    private static boolean useOldStyleJdbcCopy = false;
    /**
     * Chooses between copyTableDataWithLOBOracleStyle, which uses driver-side update batching, and
     * copyTableDataWithLOBEx, which uses standard addBatch and executeBatch; it only matters when
     * useOldStyleJdbcCopy is false.
     */
    private static boolean useOracleStyleJDBCBatching = true;
    
    /**
     * Limit on characters or bytes of LONG and LONG RAW data buffered in memory. Once a value
     * pushes the running total past it, bindVars spills that value to a file, and the loops end
     * the batch when the total passes 90 percent of it (188743680 with the default).
     */
    private static long longDataMaxMemorySize = 209715200L; // 200 MB
    private static final String LONG_DATA_MAX_MEMORY_SIZE = "informia.longDataMaxMemorySize";
    
    /**
     * When false, an INSERT ... SELECT over a database link drops the APPEND hint if
     * hasCustomDataType finds a column outside the supported type list.
     */
    private static boolean useAppendHintForCustomDataTypes = false;
    
    /**
     * Streams over spilled LONG and LONG RAW temp files, closed when cleanupEx removes the files.
     */
    private final Map<File, java.io.Closeable> tempFileReaders = new ConcurrentHashMap<File, java.io.Closeable>();
    
    static {
        // Properties are read once at class load. A bad path throws NullPointerException from the
        // static initializer, which the JVM reports as an ExceptionInInitializerError, and the
        // class then cannot be used.
        oracleClientHome = System.getProperty(ORACLE_CLIENT_PATH);
        exportTempDirectory = System.getProperty("informia.TempDirectory");
        if (oracleClientHome != null && oracleClientHome.trim().length() > 0) {
            File directory = new File(oracleClientHome);
            if (!directory.exists()) {
                throw new NullPointerException("The " + oracleClientHome + " directory does not exist.");
            }
            // Only one trailing separator is removed: "/opt/client/" becomes "/opt/client", so
            // joining File.separator and "bin" later gives a single separator.
            if (oracleClientHome.endsWith(File.separator)) {
                oracleClientHome = oracleClientHome.substring(0, oracleClientHome.lastIndexOf(File.separator));
            }
        } else {
            // A blank value counts as unset, so the exp and imp route stays off.
            oracleClientHome = null;
        }
        if (exportTempDirectory != null && exportTempDirectory.trim().length() > 0) {
            File directory = new File(exportTempDirectory);
            if (!directory.exists()) {
                throw new NullPointerException("The " + exportTempDirectory + " directory does not exist.");
            }
            // The per-table directory and its script, parameter, dump and log files are all
            // created under this path, so write access is checked up front.
            if (!directory.canWrite()) {
                throw new NullPointerException("The OS user that started the ILM service does not have write permissions on the directory " + exportTempDirectory + ".");
            }
        } else {
            exportTempDirectory = null;
        }
        
        String allowTypesProperty = System.getProperty(INSERT_AS_SELECT_SUPPORTS_TYPES);
        if (allowTypesProperty != null) {
            // new Boolean is true only for the text "true" in any case; any other value, including
            // a typo, turns the flag off.
            insertAsSelectUsingDBLinkSupportsTypes = new Boolean(allowTypesProperty);
        }
        
        String propertyValue = System.getProperty("informia.useOldStyleJdbcCopy");
        if (propertyValue != null) {
            useOldStyleJdbcCopy = new Boolean(propertyValue);
        }
        
        propertyValue = System.getProperty("informia.useOracleStyleJDBCBatching");
        if (propertyValue != null) {
            useOracleStyleJDBCBatching = new Boolean(propertyValue);
        }
        
        propertyValue = System.getProperty(LONG_DATA_MAX_MEMORY_SIZE);
        if (propertyValue != null) {
            // A non-numeric value throws NumberFormatException here, inside the static
            // initializer.
            longDataMaxMemorySize = new Long(propertyValue);
        }
        
        String allowTypesProperty1 = System.getProperty("informia.useAppendHintForCustomDataTypes");
        if (allowTypesProperty1 != null) {
            useAppendHintForCustomDataTypes = new Boolean(allowTypesProperty1);
        }       
    }

    /**
     * This method is used to copy data from the source target table using the exp and imp utilities
     * 
     * @param tableName the table being processed
     * @param schemaName  the target schema where the table resides
     * @param columnList  the list of table columns
     * @param selectStmt  the select stmt used for extracting data from the source table
     * @param sourceJdbcTemplate  the source database connection
     * @param targetJdbcTemplate  the target database connection
     * @param sourcePlatformId the source platform id
     * @param targetPlatformId the target platform id
     * @param sourceRepId  the source repository id
     * @param targetRepId  the target repository id
     * @param commitIntervalValue  the user defined commit interval
     * @param fetchSizeValue  the user defined fetch size
     * @param insertDOP the parallelism to be used for DML operations
     * @param dbLinkName the dbLink
     * @param addVallazaLobIdColumnToTarget whether or not the table has apl lob columns
     * @return -1 if the processing is completed successfully, -100 if exp and imp cannot be used
     * @throws Exception
     */
    private long exportImport(final String tableName, final String schemaName, 
            final List<ColumnBean> columnList, 
            final String selectStmt, final JdbcTemplate sourceJdbcTemplate, 
            final JdbcTemplate targetJdbcTemplate, final int sourcePlatformId,
            final int targetPlatformId, final int sourceRepId, final int targetRepId, 
            final String commitIntervalValue, final String fetchSizeValue, 
            final String insertDOP, final String dbLinkName, 
            final boolean addVallazaLobIdColumnToTarget) throws Exception {
    	
        // The statement is tokenized on whitespace to pull out the single source table, its
        // schema, an optional alias and the WHERE text, which become the exp TABLES and QUERY
        // parameters. Any condition that makes exp and imp unusable returns -100, and the caller
        // then falls back to the JDBC copy.
        String sourceTableName = ""; // the table being processed on the source 
        String sourceSchemaName = ""; // the source schema where this table resides
        String whereClause = ""; // the where clause in the select statement
        StringTokenizer tokens = new StringTokenizer(selectStmt);
        boolean fromFound = false; // is from found in the stmt?
        boolean whereFound = false; // is where found in the stmt?
        boolean multipleFromFound = false; // are there more than one table found in the stmt?
        boolean tableSchemaSet = false; // is the table being processed set?
        boolean aliasSet = false; // is the alias being processed set?
        String alias = ""; // the table's alias
        boolean targetVallazaRowIdExists = false; // does vallaza_row_id exists on target?
        boolean targetVallazaJobIdExists = false; // does vallaza_job_id exists on target?
        
        // Target column presence of VALLAZA_ROWID and VALLAZA_JOB_ID is compared later with the
        // source table's columns; exp and imp carry the whole column set, so a mismatch rules this
        // route out.
        for (ColumnBean columnBean : columnList) { // check for vallaza_row_id and vallaza_job_id columns
            if ("VALLAZA_ROWID".equalsIgnoreCase(columnBean.getColumnName())) {
                targetVallazaRowIdExists = true;
            }
            if ("VALLAZA_JOB_ID".equalsIgnoreCase(columnBean.getColumnName())) {
                targetVallazaJobIdExists = true;
            }
        }
        
        // Start from the static settings, then let the target repository's attributes replace them
        // for this call only.
        String oracleClientHomeLocal = oracleClientHome;
        String exportTempDirectoryLocal = exportTempDirectory;
        
        DataRepositoryDAO dataRepDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
        
        HashMap<String, String> sourceAttrs = dataRepDAO.getRepositoryAttributeNameValue(sourceRepId);
        HashMap<String, String> targetAttrs = null;
        
        // When both sides share a repository the same attribute map serves both, so no second
        // lookup is made.
        if (sourceRepId != targetRepId) targetAttrs = dataRepDAO.getRepositoryAttributeNameValue(targetRepId);
        else  targetAttrs = sourceAttrs;
        
        if  (targetAttrs.containsKey(ORACLE_HOME_ATTRIBUTE)) oracleClientHomeLocal  = targetAttrs.get(ORACLE_HOME_ATTRIBUTE);
        if  (targetAttrs.containsKey(EXPORT_TEMP_ATTRIBUTE)) exportTempDirectoryLocal = targetAttrs.get(EXPORT_TEMP_ATTRIBUTE);
        
        // Strips one trailing separator so the script lines that append File.separator and "bin"
        // or "lib" produce a single separator.
        if (oracleClientHomeLocal.endsWith(File.separator)) {
            oracleClientHomeLocal = oracleClientHomeLocal.substring(0, oracleClientHomeLocal.lastIndexOf(File.separator));
        }
        if (exportTempDirectoryLocal.endsWith(File.separator)) {
            exportTempDirectoryLocal = exportTempDirectoryLocal.substring(0, exportTempDirectoryLocal.lastIndexOf(File.separator));
        }
        
        if (oracleClientHomeLocal.equals("-1")) { // a client path of -1 disables exp and imp
            return -100;
        }
        
        // exp and imp are not used for 8i targets
        PlatformDAO platformDAO = (PlatformDAO) AMBeanFactory.get("platformDAO");
        // Compared ignoring case against the target platform's version text; a match returns -100
        // before any files are written.
        if ("8I".equalsIgnoreCase(platformDAO.getPlatformDetails(targetPlatformId).getPlatformVersion())) {
            return -100;
        }
     
        // Trace for "SELECT A.X FROM HR.EMP A WHERE A.ID = 1": after FROM, "HR.EMP" sets schema HR
        // and table EMP, "A" becomes the alias, and the WHERE token itself is appended, so
        // whereClause is " WHERE A.ID = 1". Tokens after the table and alias but before WHERE are
        // ignored.
        while (tokens.hasMoreTokens()) { // tokenize the select statement and extract the tables
            String token = tokens.nextToken();
            // A token after FROM that contains a comma, such as "T1," in "FROM T1, T2", marks a
            // multi-table query. Commas in the select list come before FROM and do not count.
            if (fromFound && !whereFound && token.contains(",")) multipleFromFound = true;
            if (token.equalsIgnoreCase("FROM")) {
                fromFound = true;
            } else if (token.equalsIgnoreCase("WHERE")) {
                whereFound = true;
            } else if (fromFound && !whereFound && !tableSchemaSet) {
                // Catches a comma written as a separate token right after FROM.
                if(",".equals(token)) multipleFromFound = true;
                if (token.contains(".")) {
                    sourceSchemaName = token.substring(0, token.indexOf("."));
                    sourceTableName = token.substring(token.indexOf(".") + 1);
                } else {
                    sourceTableName = token;
                    // An unqualified table name is taken to belong to the source connection's
                    // user; the connection is borrowed only to read that name and is closed in the
                    // finally block.
                    Connection schemaConn = sourceJdbcTemplate.getDataSource().getConnection();
                    try {
                        sourceSchemaName = schemaConn.getMetaData().getUserName();
                    } finally {
                        schemaConn.close();
                    }
                }
                tableSchemaSet = true;
            } else if (fromFound && tableSchemaSet && !aliasSet) {
                alias = token;           
                aliasSet = true;
            }
            if (whereFound) {
                whereClause += " " + token;
            }
        }
        
        if(multipleFromFound) return -100; // table is not the only source
        
        // when the VALLAZA_ROWID or VALLAZA_JOB_ID exists in the target and not on the source (or vice versa) then exp and imp will not work
        DBUtilsDAO dbUtilsDAO = (DBUtilsDAO) AMBeanFactory.get("dbUtilsDAO", sourcePlatformId);
        // Source columns are read with the DAO for the source platform so the two VALLAZA columns
        // can be compared with the target's.
        List<ColumnBean> sourceColumnList = dbUtilsDAO.getColumnDetails(sourceTableName, sourceSchemaName, sourceJdbcTemplate);
        boolean sourceVallazaRowIdExists = false;
        boolean sourceVallazaJobIdExists = false;

        for (ColumnBean columnBean : sourceColumnList) {
            if ("VALLAZA_ROWID".equalsIgnoreCase(columnBean.getColumnName())) {
                sourceVallazaRowIdExists = true;
            }
            if ("VALLAZA_JOB_ID".equalsIgnoreCase(columnBean.getColumnName())) {
                sourceVallazaJobIdExists = true;
            }
        }
        
        // Each of the four branches returns -100 when one of the two columns exists on exactly one
        // side; only matching presence on both sides lets exp and imp go ahead.
        if (targetVallazaRowIdExists && !sourceVallazaRowIdExists) {
            if (targetVallazaRowIdExists) log.debug("[exportImport] Vallaza_Row_Id exists in target and not in source");
            else log.debug("[exportImport] Vallaza_Row_Id exists in source and not in target");
            return -100;
        } else if (!targetVallazaRowIdExists && sourceVallazaRowIdExists) {
            if (targetVallazaRowIdExists) log.debug("[exportImport] Vallaza_Row_Id exists in source and not in target");
            else log.debug("[exportImport] Vallaza_Row_Id exists in target and not in source");
            return -100;
        } else if (targetVallazaJobIdExists && !sourceVallazaJobIdExists) {
            if (targetVallazaJobIdExists) log.debug("[exportImport] Vallaza_Job_Id exists in target and not in source");
            else log.debug("[exportImport] Vallaza_Job_Id exists in source and not in target");
            return -100;
        } else if (!targetVallazaJobIdExists && sourceVallazaJobIdExists) {
            if (targetVallazaJobIdExists) log.debug("[exportImport] Vallaza_Job_Id exists in source and not in target");
            else log.debug("[exportImport] Vallaza_Job_Id exists in target and not in source");
            return -100;
        }
        
        if (whereClause != null && whereClause.trim().length() > 0 && aliasSet) {
            // Removes every "alias." prefix from the WHERE text, because exp's QUERY runs against
            // the bare table: " WHERE A.ID = 1" becomes " WHERE ID = 1".
            whereClause = StringUtil.replaceAll(whereClause, (alias + "."), ""); // remove the alias if it is present
        }
        
        // create a unique directory for each table
        // if the directorys already exists delete it.
        String tableDirectory = tableName + "_" + sourceRepId;
        // One working directory per target table and source repository, for example EMP_3.
        // Leftover files from an earlier run are removed first; if the directory cannot be deleted
        // or recreated, an exception stops the copy.
        File tableDir = new File(exportTempDirectoryLocal, tableDirectory);
        if (tableDir.exists()) {
            File[] lfiles =  tableDir.listFiles();
            // Only files one level deep are removed; a subdirectory inside would make the delete
            // below fail and throw.
            for (File lfile : lfiles)
                lfile.delete();
            if (!tableDir.delete()) {
                throw new Exception("Unable to delete the " + tableDir.getAbsolutePath() + " directory.");
            }
        }
        if (!tableDir.mkdirs()) {
            throw new Exception("Unable to create the " + tableDir.getAbsolutePath() + " directory.");            
        }
        
        // Chooses between a Windows batch script and a POSIX shell script for both exp and imp.
        String osName = System.getProperty("os.name");
        
        StringBuffer expBuff = new StringBuffer();
        StringBuffer expParFile = new StringBuffer();
        
        StringBuffer impParFile = new StringBuffer();
        StringBuffer impBuff = new StringBuffer();
        
        // The connect identifier after "@" is built from HOST_PORT_SID with every dot removed:
        // host "h.x", port 1521, SID "S1" gives "hx_1521_S1".
        String sourceTnsEntry = sourceAttrs.get("HOST")+"_"+sourceAttrs.get("PORT")+"_"+sourceAttrs.get("SID");
        sourceTnsEntry = StringUtil.replaceAll(sourceTnsEntry, ".", "");
        String targetTnsEntry = targetAttrs.get("HOST")+"_"+targetAttrs.get("PORT")+"_"+targetAttrs.get("SID");
        targetTnsEntry = StringUtil.replaceAll(targetTnsEntry, ".", "");
        
        // POSIX defaults; the Windows branch below replaces both.
        String extension = ".sh";
        String command = "sh ";
        
        Encryptor encryptor = (Encryptor) AMBeanFactory.get("encryptor");
        
        // The admin account is used by default. The staging account replaces it only when both its
        // user name and password attributes are present; passwords are stored encrypted and
        // decrypted here.
        String expSchemaName = sourceAttrs.get("ADMIN_USERNAME");
        String expSchemaPwd  = encryptor.decrypt(sourceAttrs.get("ADMIN_PASSWORD"));
        if(sourceAttrs.containsKey("STAGING_USERNAME") && sourceAttrs.containsKey("STAGING_PASSWORD")){
            expSchemaName = sourceAttrs.get("STAGING_USERNAME");
            expSchemaPwd  = encryptor.decrypt(sourceAttrs.get("STAGING_PASSWORD"));
        }
        
        String impSchemaName = targetAttrs.get("ADMIN_USERNAME");
        String impSchemaPwd  = encryptor.decrypt(targetAttrs.get("ADMIN_PASSWORD"));
        if(targetAttrs.containsKey("STAGING_USERNAME") && targetAttrs.containsKey("STAGING_PASSWORD")){
            impSchemaName = targetAttrs.get("STAGING_USERNAME");
            impSchemaPwd  = encryptor.decrypt(targetAttrs.get("STAGING_PASSWORD"));
        }
        
        // Batch form: each SET is written as SET "NAME=value" with % doubled by batchLiteral, and
        // the unquoted connect string is caret-escaped by batchEscape. The script writes
        // %errorlevel% to the status file that runProcess reads afterwards.
        if (osName.indexOf("Windows") != -1) {
            extension = ".bat";
            command = "cmd /C start /min ";
            
            // The exp and imp scripts set ORACLE_HOME, ORACLE_SID, PATH and LD_LIBRARY_PATH the
            // same way, so the client in the chosen home is found first on PATH.
            expBuff.append("SET \"ORACLE_HOME=" + batchLiteral(oracleClientHomeLocal) + "\"\n");
            expBuff.append("SET \"ORACLE_SID=" + batchLiteral(sourceAttrs.get("SID")) + "\"\n");
            expBuff.append("SET \"PATH=" + batchLiteral(oracleClientHomeLocal + File.separator + "bin") + ";%PATH%\"" + "\n");
            expBuff.append("SET \"LD_LIBRARY_PATH=" + batchLiteral(oracleClientHomeLocal + File.separator + "lib") + ";%LD_LIBRARY_PATH%\"" + "\n");
            expBuff.append("exp " + batchEscape(expSchemaName + "/" + expSchemaPwd + "@" + sourceTnsEntry) + " PARFILE=\"" + batchLiteral(tableDir.getAbsolutePath() + File.separator + "exp_par.par") + "\"" + "\n");
            expBuff.append("echo %errorlevel% > \"" + batchLiteral(tableDir.getAbsolutePath() + File.separator + "error_e.log") + "\"\n");
            expBuff.append("EXIT \n");
            
            impBuff.append("SET \"ORACLE_HOME=" + batchLiteral(oracleClientHomeLocal) + "\"\n");
            impBuff.append("SET \"ORACLE_SID=" + batchLiteral(sourceAttrs.get("SID")) + "\"\n");
            impBuff.append("SET \"PATH=" + batchLiteral(oracleClientHomeLocal + File.separator + "bin") + ";%PATH%\"" + "\n");
            impBuff.append("SET \"LD_LIBRARY_PATH=" + batchLiteral(oracleClientHomeLocal + File.separator + "lib") + ";%LD_LIBRARY_PATH%\"" + "\n");
            impBuff.append("imp " + batchEscape(impSchemaName + "/" + impSchemaPwd + "@" + targetTnsEntry) + " PARFILE=\"" + batchLiteral(tableDir.getAbsolutePath() + File.separator + "imp_par.par") + "\"" + "\n");
            impBuff.append("echo %errorlevel% > \"" + batchLiteral(tableDir.getAbsolutePath() + File.separator + "error_i.log") + "\"\n");
            impBuff.append("EXIT \n");
        } else {
        	
            // Shell form: each value is single-quoted by shellQuote, so spaces or quotes in paths
            // and credentials stay one word. "$?" after the tool writes its exit status to the
            // status file.
            expBuff.append("#!/bin/sh\n");
            expBuff.append("ORACLE_HOME=" + shellQuote(oracleClientHomeLocal) + "\n");
            expBuff.append("export ORACLE_HOME\n");
            expBuff.append("ORACLE_SID=" + shellQuote(sourceAttrs.get("SID")) + "\n");
            expBuff.append("export ORACLE_SID\n");
            expBuff.append("PATH=" + shellQuote(oracleClientHomeLocal + File.separator + "bin/") + ":$PATH" + "\n");
            expBuff.append("export PATH\n");
            expBuff.append("LD_LIBRARY_PATH=" + shellQuote(oracleClientHomeLocal + File.separator + "lib/") + ":$LD_LIBRARY_PATH" + "\n");
            expBuff.append("export LD_LIBRARY_PATH\n");
            // The whole "PARFILE=path" argument is quoted as one word, so a directory with spaces
            // still reaches exp as a single argument.
            expBuff.append("exp " + shellQuote(expSchemaName + "/" + expSchemaPwd + "@" + sourceTnsEntry) + " " + shellQuote("PARFILE=" + tableDir.getAbsolutePath() + File.separator + "exp_par.par") + "\n");
            expBuff.append("echo $? > " + shellQuote(tableDir.getAbsolutePath() + File.separator + "error_e.log") + "\n");
            expBuff.append("exit \n");
            
            impBuff.append("#!/bin/sh\n");
            impBuff.append("ORACLE_HOME=" + shellQuote(oracleClientHomeLocal) + "\n");
            impBuff.append("export ORACLE_HOME\n");
            impBuff.append("ORACLE_SID=" + shellQuote(sourceAttrs.get("SID")) + "\n");
            impBuff.append("export ORACLE_SID\n");
            impBuff.append("PATH=" + shellQuote(oracleClientHomeLocal + File.separator + "bin/") + ":$PATH" + "\n");
            impBuff.append("export PATH\n");
            impBuff.append("LD_LIBRARY_PATH=" + shellQuote(oracleClientHomeLocal + File.separator + "lib/") + ":$LD_LIBRARY_PATH" + "\n");
            impBuff.append("export LD_LIBRARY_PATH\n");
            impBuff.append("imp " + shellQuote(impSchemaName + "/" + impSchemaPwd + "@" + targetTnsEntry) + " " + shellQuote("PARFILE=" + tableDir.getAbsolutePath() + File.separator + "imp_par.par") + "\n");
            impBuff.append("echo $? > " + shellQuote(tableDir.getAbsolutePath() + File.separator + "error_i.log") + "\n");
            impBuff.append("exit \n");
        }
        
        // Names the table in both parameter files; it changes to tableName when the source table
        // is temporarily renamed below.
        String useTableName  = sourceTableName;
        String reverseAlterStmt = null;
        JdbcTemplate reverseJdbcTemplate = null;
        
        try {
            // imp writes into a table with the exported name, so when the names differ one side is
            // renamed to match for the duration. With a shared repository the target takes the
            // source name; otherwise the source takes the target name. reverseAlterStmt undoes the
            // rename in the finally block.
            if (!sourceTableName.equals(tableName)) {               
                if (sourceRepId == targetRepId) {
                    targetJdbcTemplate.execute("ALTER TABLE " + schemaName + "." + tableName + " RENAME TO " + sourceTableName);
                    reverseAlterStmt = "ALTER TABLE " + schemaName + "." + sourceTableName + " RENAME TO " + tableName;
                    reverseJdbcTemplate = targetJdbcTemplate;
                } else {
                    sourceJdbcTemplate.execute("ALTER TABLE " + sourceSchemaName + "." + sourceTableName + " RENAME TO " + tableName);
                    useTableName = tableName;
                    reverseAlterStmt = "ALTER TABLE " + sourceSchemaName + "." + tableName + " RENAME TO " + sourceTableName;
                    reverseJdbcTemplate = sourceJdbcTemplate;
                }
            }
                       
            // exp is limited to rows only: no grants, triggers, indexes, constraints or
            // statistics. The dump and log files are named after the target table.
            expParFile.append("TABLES=" + sourceSchemaName + "." + useTableName + "\n");
            expParFile.append("FILE=" + tableDir.getAbsolutePath() + File.separator + tableName + ".dmp" + "\n");
            expParFile.append("LOG=" + tableDir.getAbsolutePath() + File.separator + tableName + "_exp.log" + "\n");
            
            if (whereClause != null && whereClause.trim().length() > 0) {
                // The WHERE text keeps its leading keyword and is wrapped in double quotes as
                // exp's QUERY value.
                expParFile.append("QUERY=\" " + whereClause + "\"\n");
            }
            expParFile.append("GRANTS=N \n");
            expParFile.append("TRIGGERS=N \n");
            expParFile.append("INDEXES=N \n");
            expParFile.append("CONSTRAINTS=N \n");
            expParFile.append("ROWS=Y \n");            
            expParFile.append("STATISTICS=NONE \n");
                
            // FROMUSER and TOUSER map the source schema onto the target schema. IGNORE=Y makes imp
            // go on past the error of the table already existing and load its rows into it.
            impParFile.append("FROMUSER=" + sourceSchemaName + "\n");
            impParFile.append("TOUSER=" + schemaName + "\n");
            impParFile.append("TABLES=" + useTableName + "\n");
            impParFile.append("FILE=" + tableDir.getAbsolutePath() + File.separator + tableName + ".dmp" + "\n");
            impParFile.append("LOG=" + tableDir.getAbsolutePath() + File.separator + tableName + "_imp.log" + "\n");
            impParFile.append("IGNORE=Y\n");
            impParFile.append("GRANTS=N \n");
            
            // The directory is closed to other users before the scripts are written.
            if (osName.indexOf("Windows") == -1) Runtime.getRuntime().exec(new String[] {"chmod", "700", tableDir.getAbsolutePath()}).waitFor();
            // The scripts contain the decrypted connect strings; they are written only after the
            // directory is restricted and are deleted in the finally block whether or not the copy
            // succeeds.
            writeToFile(expBuff, tableDir.getAbsolutePath(), "exp" + extension);
            writeToFile(impBuff, tableDir.getAbsolutePath(), "imp" + extension);
            writeToFile(expParFile, tableDir.getAbsolutePath(), "exp_par.par");
            writeToFile(impParFile, tableDir.getAbsolutePath(), "imp_par.par");
            
            // Applied after writing so the new files also get mode 700; the scripts are run
            // through "sh", so they need no execute bit.
            if (osName.indexOf("Windows") == -1) Runtime.getRuntime().exec(new String[] {"chmod", "-R", "700", tableDir.getAbsolutePath()}).waitFor();
            
            //exec the export process             
            String exportCommand = command + tableDir.getAbsolutePath() + File.separator + "exp" + extension;       
            // Returns true only when the platform DAO maps the exit status read from error_e.log
            // to 0.
            boolean processStatus = runProcess(exportCommand, tableDir.getAbsolutePath(), "error_e.log", sourcePlatformId);
            if (!processStatus) {
                // On failure the exp log, capped at about 32000 characters, is added to the
                // exception text.
                String logFileError = readErrorFile(tableName + "_exp.log", tableDir.getAbsolutePath());
                if (logFileError != null && logFileError.trim().length() > 0) {
                    logFileError = ". Error in log file is " + logFileError;
                } else {
                    logFileError = "";
                }
                throw new Exception("The export process for the " + useTableName + " table encountered the following error:" + logFileError);            
            }        
            // On non-Windows hosts a zero status is not enough: a log containing "terminated
            // unsuccessfull" or "with warnings", matched in lower case, also fails the copy.
            if (osName.indexOf("Windows") == -1) {
                String logFileError = readErrorFile(tableName + "_exp.log", tableDir.getAbsolutePath());
                if (logFileError == null) {
                    logFileError = "";
                }
                logFileError = logFileError.toLowerCase();
               
                if (logFileError.contains("terminated unsuccessfull") || logFileError.contains("with warnings")) {
                    throw new Exception("The export process for the " + useTableName + "table encountered the following error:" + logFileError);
                }
            }
            
            // exec the import process             
            String importCommand = command + tableDir.getAbsolutePath() + File.separator + "imp" + extension;        
            // The import runs only after the export succeeded and is checked in the same two ways,
            // using the target platform and the imp log.
            processStatus = runProcess(importCommand, tableDir.getAbsolutePath(), "error_i.log", targetPlatformId);
            if (!processStatus) {
                String logFileError = readErrorFile(tableName + "_imp.log", tableDir.getAbsolutePath());
                if (logFileError != null && logFileError.trim().length() > 0) {
                    logFileError = ". Error in log file is " + logFileError;
                } else {
                    logFileError = "";
                }
                throw new Exception("The import process for the " + useTableName + "table encountered the following error:" + logFileError);            
            }
            if (osName.indexOf("Windows") == -1) {
                String logFileError = readErrorFile(tableName + "_imp.log", tableDir.getAbsolutePath());
                if (logFileError == null) {
                    logFileError = "";
                }
                logFileError = logFileError.toLowerCase();
                
                if (logFileError.contains("terminated unsuccessfull") || logFileError.contains("with warnings")) {
                    throw new Exception("The import process for the " + useTableName + "table encountered the following error:" + logFileError);
                }
            }
        } finally {
            // Scripts are deleted before the rename is reversed, so they go even if the reversing
            // ALTER throws. On an exception the dump, logs and parameter files stay in the
            // directory.
            new File(tableDir, "exp" + extension).delete();
            new File(tableDir, "imp" + extension).delete();
            if (reverseAlterStmt != null && reverseAlterStmt.trim().length() > 0) {
                reverseJdbcTemplate.execute(reverseAlterStmt);
            }
        }
        
        // delete the temporary directory
        File[] lfiles = tableDir.listFiles();
        // After success every file in the working directory is removed. A directory that cannot be
        // removed is only logged, since the copy itself has finished.
        for (File lfile : lfiles) {
            lfile.delete();
        }
        if (!tableDir.delete()) {
            log.debug("[exportImport] Processing Completed; but unable to delete directory " + tableDir.getAbsolutePath());
        }
        // -1 marks success rather than a row count; copyTableDataUsingJDBC returns this value to
        // its caller unchanged.
        return -1;
    }
    
    /**
     * Quotes a value as a single literal word for a POSIX shell script
     */
    private static String shellQuote(final String value) {
        // Each embedded single quote becomes '\'' (close, escaped quote, reopen): ab'c gives
        // 'ab'\''c'. String.valueOf turns null into the word null rather than failing.
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    /**
     * Prepares a value for use inside double quotes in a Windows batch file
     */
    private static String batchLiteral(final String value) {
        // Doubling % keeps cmd from expanding variables inside the value: "50%x" becomes "50%%x".
        return String.valueOf(value).replace("%", "%%");
    }

    /**
     * Escapes a value for use as an unquoted argument in a Windows batch file
     */
    private static String batchEscape(final String value) {
        StringBuilder escaped = new StringBuilder();
        // Runs batchLiteral first, then puts a caret before each of ^ & | < > ( ) and the double
        // quote, so "a&b" becomes "a^&b" and is read as one literal argument.
        for (char c : batchLiteral(value).toCharArray()) {
            if ("^&|<>()\"".indexOf(c) != -1) {
                escaped.append('^');
            }
            escaped.append(c);
        }
        return escaped.toString();
    }

    /**
     * This method is used to write the import/export scripts to a file
     * 
     * @param buff: the StringBuffer containing the scripts
     * @param absolutePath: the parent directory where the file should be created
     * @param fileName: the file name
     * @throws Exception
     */
    
    private void writeToFile(final StringBuffer buff, 
                             final String absolutePath, 
                             final String fileName) throws Exception {
        // FileWriter overwrites any existing file and uses the platform default character set. If
        // the constructor throws, writer stays null and nothing is closed.
        File file = new File(absolutePath, fileName);
        FileWriter writer = null;
        try {
            writer = new FileWriter(file);
            writer.write(buff.toString());
            
        } finally {
            if (writer != null) {
                writer.flush();
                writer.close();
            }
        }
    }
        
    /**
     * The method is used to read a file and return its contents as a String
     * 
     * @param fileName the file to be read
     * @param path the parent directory where the file resides
     * @return the contents of the file as a String
     * @throws Exception
     */
    private String readErrorFile(final String fileName, 
                                 final String path) throws Exception {
        // A missing file gives an empty string rather than an error. Lines are trimmed and joined
        // with single spaces, and reading stops once the buffer passes 32000 characters, so the
        // result can run one line past that.
        File errorFile = new File(path, fileName);
        StringBuffer buff = new StringBuffer();
        FileReader fileReader = null;
        BufferedReader buffFileReader = null;
        try {
            if (errorFile.exists()) {
                fileReader = new FileReader(errorFile);
                buffFileReader = new BufferedReader(fileReader);
                String line = null;
                while ((line = buffFileReader.readLine()) != null) {
                    buff.append(line.trim()).append(" ");
                    if (buff.length() > 32000) {
                        break;
                    }
                }
            }
        } finally {
            if (buffFileReader != null) {
                buffFileReader.close();
            }
            if (fileReader != null) {
                fileReader.close();
            }
        }
        return buff.toString();
    }
    
    /**
     * This method is used to execute the oracle import/export bat files
     * 
     * @param command the import/export command
     * @param path the path where the import/export file exists
     * @param statusFile the status file that will be created when the import/export command is run
     * @param platformId the platform id used to interpret the status code
     * @return true if the processing is success
     * @throws Exception
     */
    private boolean runProcess(final String command, 
                                      final String path, 
                                      final String statusFile, int platformId) throws Exception {
        // Runtime.exec with a single string splits the command on whitespace before starting the
        // process.
        Runtime rt = Runtime.getRuntime();
        Process proc = rt.exec(command);
        log.debug("[runProcess] " + command);
        /*
         *Get the error stream for the process. If the process writes anything to
           error stream, this stream will be used to describe that stuff.
         */
        InputStream stderr = proc.getErrorStream();
        InputStream stdout = proc.getInputStream();
        
        /*
           InputStreamReader is used to read the error bytes from above stream and convert
           them into character stream.
         */
        InputStreamReader isr = new InputStreamReader (stderr);
        InputStreamReader isn = new InputStreamReader (stdout);
        
        /*
           The InputStreamReader stream is now used to generate Buffered stuff. We are
           interested in error lines thrown by the process.
         */
        BufferedReader br = new BufferedReader (isr);
        BufferedReader bro = new BufferedReader (isn);
        
        String line = null;
        /*
           Since we are interested in tracing all the data
           thrown on the standard error stream, we will run the
           loop until all data is read. readLine () will return
           NULL when the stream ends.
         */
        log.debug("<OUTPUT>");
        
        // stdout is drained on its own thread while stderr is read here, so neither pipe can fill
        // and block the script. There is no waitFor. End of stream on both pipes is what lets the
        // status file be read next.
        Thread stdoutReader = startOutputDrain(bro);
        // stderr is logged line by line here until the process closes it, while stdout is drained
        // on the separate thread.
        while ( (line = br.readLine()) != null) {
            
            log.debug(line);
        }
        // Waits for the stdout thread, so both pipes have reached end of stream before the status
        // file is read.
        stdoutReader.join();
        log.debug("</OUTPUT>");
        
        StringBuffer fileData = new StringBuffer();
        BufferedReader reader = null;             
        // read the status file created when the bat file is run
        try {
            // The status file is written by the script's last command; if it is absent, the tool
            // never reached that line and the copy fails.
            File statusF = new File(path, statusFile);            
            if (!statusF.exists()) {
                throw new Exception("The status file did not generate for the " + command + " command.");
            }
            // Read in 1024-character chunks with each chunk trimmed, so "0 " followed by a newline
            // becomes "0".
            reader = new BufferedReader (new FileReader (path + File.separator + statusFile));
            char[] buf = new char[1024];
            int numRead = 0;
            while ( (numRead = reader.read (buf)) != -1) {
                String readData = String.valueOf (buf, 0, numRead);
                fileData.append (readData.trim ());
                buf = new char[1024];
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        
        int statusCode = -10;
        if (fileData != null) {
            // parseInt throws NumberFormatException when the file is empty or holds text that is
            // not a number, and that exception escapes to the caller.
            statusCode = Integer.parseInt(fileData.toString().trim());
        }
        
        DBUtilsDAO dbUtilsDAO = (DBUtilsDAO) AMBeanFactory.get("dbUtilsDAO", platformId);
        
        // The meaning of an exit code is left to the platform's DAO; only a mapped value of 0
        // counts as success.
        if (dbUtilsDAO.getExportImportStatus(platformId, statusCode) == 0) {
            return true; 
        }
        return false;
    }
       
    /**
     * This method is used to copy data from the source target table using JDBC
     * 
     * @param tableName the table being processed
     * @param schemaName  the target schema where the table resides
     * @param columnList  the list of table columns
     * @param selectStmt  the select stmt used for extracting data from the source table
     * @param sourceJdbcTemplate  the source database connection
     * @param targetJdbcTemplate  the target database connection
     * @param sourcePlatformId the source platform id
     * @param targetPlatformId the target platform id
     * @param sourceRepId  the source repository id
     * @param targetRepId  the target repository id
     * @param commitIntervalValue  the user defined commit interval
     * @param fetchSizeValue  the user defined fetch size
     * @param insertDOP the parallelism to be used for DML operations
     * @param dbLinkName the dbLink
     * @param addVallazaLobIdColumnToTarget whether or not the table has apl lob columns
     * @return the number of rows inserted
     * @throws Exception
     */
    @Override
    public long copyTableDataUsingJDBC(final String tableName, final String schemaName, 
            final List<ColumnBean> columnList, 
            final String selectStmt, final JdbcTemplate sourceJdbcTemplate, 
            final JdbcTemplate targetJdbcTemplate, final int sourcePlatformId,
            final int targetPlatformId, final int sourceRepId, final int targetRepId, 
            final String commitIntervalValue, final String fetchSizeValue, 
            final String insertDOP, final String dbLinkName, 
            final boolean addVallazaLobIdColumnToTarget) throws Exception {
        // Delegates with commitTransaction set to true, which in turn reaches the main overload
        // with options 0.
        return copyTableDataUsingJDBC(tableName, schemaName, columnList, 
                selectStmt, sourceJdbcTemplate, targetJdbcTemplate, 
                sourcePlatformId, targetPlatformId, sourceRepId, targetRepId, 
                commitIntervalValue, fetchSizeValue, insertDOP, dbLinkName, 
                addVallazaLobIdColumnToTarget, true);
    }
    
    /**
     * This method is used to copy data from the source target table using JDBC
     * 
     * @param tableName the table being processed
     * @param schemaName  the target schema where the table resides
     * @param columnList  the list of table columns
     * @param selectStmt  the select stmt used for extracting data from the source table
     * @param sourceJdbcTemplate  the source database connection
     * @param targetJdbcTemplate  the target database connection
     * @param sourcePlatformId the source platform id
     * @param targetPlatformId the target platform id
     * @param sourceRepId  the source repository id
     * @param targetRepId  the target repository id
     * @param commitIntervalValue  the user defined commit interval
     * @param fetchSizeValue  the user defined fetch size
     * @param insertDOP the parallelism to be used for DML operations
     * @param dbLinkName the dbLink
     * @param addVallazaLobIdColumnToTarget whether or not the table has apl lob columns
     * @param commitTransaction whether or not the transaction should be committed
     * @return the number of rows inserted
     * @throws Exception
     */
    public long copyTableDataWithLOB(final String tableName, final String schemaName, 
            final List<ColumnBean> columnList, 
            final String selectStmt, final JdbcTemplate sourceJdbcTemplate, 
            final JdbcTemplate targetJdbcTemplate, final int sourcePlatformId,
            final int targetPlatformId, final int sourceRepId, final int targetRepId, 
            final String commitIntervalValue, final String fetchSizeValue, final String insertDOP,
            final String dbLinkName, final boolean addVallazaLobIdColumnToTarget,
            boolean commitTransaction) throws Exception {
        
        // Unless the old-style flag is set, the target's own column metadata is gathered once and
        // handed to the newer loops, where bindVars uses it to pick bindings for VARCHAR, CLOB and
        // OTHER source columns.
        if (!useOldStyleJdbcCopy) {
            DBUtilsDAO dbUtilsDAO = (DBUtilsDAO) AMBeanFactory.get("dbUtilsDAO", targetPlatformId);
            List<ColumnBean> targetColumnList = dbUtilsDAO.getColumnDetails(tableName, schemaName, targetJdbcTemplate);
            // Keyed by the target column name exactly as the DAO returns it; bindVars looks it up
            // by the source column name and queries ALL_TAB_COLUMNS when there is no entry.
            Map<String, ColumnBean> targetDataTypes = new LinkedHashMap<String, ColumnBean>();
            
            for (ColumnBean bean : targetColumnList) {
                targetDataTypes.put(bean.getColumnName(), bean);
            }
            
            // Decides whether VARCHAR source values may carry LOB placeholders, Base64 binary data
            // or INFA_UDT text in bindVars.
            boolean sourceIsFAS = isSourcePlatformFAS(sourcePlatformId);
            
            if(useOracleStyleJDBCBatching) {
                return copyTableDataWithLOBOracleStyle(tableName, schemaName, columnList, selectStmt, sourceJdbcTemplate, targetJdbcTemplate, sourcePlatformId,
                        targetPlatformId, sourceRepId, targetRepId, commitIntervalValue, fetchSizeValue, commitTransaction, targetDataTypes, sourceIsFAS);
            } else {
                return copyTableDataWithLOBEx(tableName, schemaName, columnList, selectStmt, sourceJdbcTemplate, targetJdbcTemplate, sourcePlatformId,
                        targetPlatformId, sourceRepId, targetRepId, commitIntervalValue, fetchSizeValue, commitTransaction, targetDataTypes, sourceIsFAS);
            }
        }
        
        StringBuffer insertStmtBuffer = new StringBuffer();
        
        // Old-style path. Blank settings keep the defaults of 5000, and a commit interval below 1
        // becomes -1, meaning batches are never executed by count, only once at the end.
        int commitInterval = 5000;
        int fetchSize = 5000;
        log.debug("[copyTableDataWithLOB] Processing " + schemaName + "." + tableName);
        log.debug("[copyTableDataWithLOB] commitTransaction = " + commitTransaction);   
        log.debug("[copyTableDataWithLOB] commitIntervalValue = " + commitIntervalValue); 
        log.debug("[copyTableDataWithLOB] fetchSizeValue = " + fetchSizeValue);
        log.debug("[copyTableDataWithLOB] addVallazaLobIdColumnToTarget = " + addVallazaLobIdColumnToTarget);
       
        if (commitIntervalValue != null && commitIntervalValue.trim().length() > 0) {
            commitInterval = Integer.parseInt(commitIntervalValue);
        }
        if (fetchSizeValue != null && fetchSizeValue.trim().length() > 0) {
            fetchSize = Integer.parseInt(fetchSizeValue);
        }
        if (commitInterval < 1) {
            commitInterval = -1;
        }
        
        insertStmtBuffer.append("INSERT INTO ");
        insertStmtBuffer.append(StringUtil.surroundWithQuotes(schemaName));
        insertStmtBuffer.append("." + StringUtil.surroundWithQuotes(tableName) + "(");
        StringBuffer valuesBuffer = new StringBuffer(" VALUES(");
        
        for (ColumnBean columnBean : columnList) {
            
            if (columnBean.isFormulaColumn() && columnBean.isAutoGenerated()) continue;
            
            insertStmtBuffer.append(StringUtil.surroundWithQuotes(columnBean.getColumnName()) + ", ");
            valuesBuffer.append("?, ");
        }
        
        // Removes the trailing comma but keeps the space: ("A", "B",  becomes ("A", "B" .
        insertStmtBuffer.deleteCharAt(insertStmtBuffer.length() - 2);
        valuesBuffer.deleteCharAt(valuesBuffer.length() - 2);        
        
        // Both connections come from the templates' data sources and are closed in the finally
        // block on every exit path.
        Connection sourceConnection = sourceJdbcTemplate.getDataSource().getConnection();
        Connection targetConnection = targetJdbcTemplate.getDataSource().getConnection();       
        
        PreparedStatement pSourceStmt = null;
        ResultSet sourceDataResultSet = null;
        OraclePreparedStatement pTargetStmt = null;
        long insertCount = 0;
        
        // Records, per column index, the timestamp used in the temp file names, so cleanup can
        // find and delete those files.
        HashMap<Integer, Long> lstTimeInMillis = new HashMap<Integer, Long>();
        String errStatement = selectStmt;
        
        try {
            int batchCount = 0;
            
            pSourceStmt = sourceConnection.prepareStatement(selectStmt);
            pSourceStmt.setFetchSize(fetchSize);
            sourceDataResultSet = pSourceStmt.executeQuery();
            
            ResultSetMetaData metaData = sourceDataResultSet.getMetaData();
            // BLOB, CLOB, LONGVARBINARY, VARBINARY and LONGVARCHAR columns count as special; any
            // one of them forces one row per statement with RETURNING ROWID.
            Map<ColumnBean, Integer> specialColumns = getColumnsThatRequireSpecialHandling(columnList, metaData);
            // The types needing cleanup are a subset of the special types, so temp files are only
            // ever written in non-batch mode and are removed after each row.
            boolean isCleanupRequired = isCleanupRequired(columnList, metaData);
            
            boolean batchMode = true;
            boolean handleSpecialColumns = false;
            
            // Special columns turn off batching and add the ROWID return; the isBatchModePossible
            // check covers the same types, so the else branch matters only if the two lists
            // diverge.
            if (specialColumns != null && specialColumns.size() > 0) { // handle LOB columns 
                batchMode = false;
                handleSpecialColumns = true;
            } else if (!isBatchModePossible(columnList, metaData)) {
                batchMode = false;
            }
            
            if(commitInterval == 1) { // we do not need to use batch mode if there is only one row in a batch
                batchMode = false;
            }
            
            int rowNum = 0;           
            int columnType;
            int columnIndex;
            String insertStmt = null;
            DBUtilsDAO dbUtilsDAO = (DBUtilsDAO) AMBeanFactory.get("dbUtilsDAO", targetPlatformId);  
                               
            insertStmtBuffer.append(")");
            valuesBuffer.append(")");           
            insertStmtBuffer.append(valuesBuffer);
            
            if(handleSpecialColumns) {
                // The ROWID of each inserted row comes back through this extra bind, so the
                // special columns can be updated in place afterwards.
                insertStmtBuffer.append(" RETURNING ROWID INTO ? ");
            }           
            insertStmt = insertStmtBuffer.toString();
            columnIndex=0;
            int columnCount = metaData.getColumnCount();
            pTargetStmt = (OraclePreparedStatement)targetConnection.prepareStatement(insertStmt);
            errStatement = insertStmt;
                     
            while (sourceDataResultSet.next()) {
                // A new map for each row holds the timestamp used for each column's temp file, so
                // this row's files can be found again by name.
                HashMap<Integer, Long> mpColumnIndexFileName = new HashMap<Integer, Long>();
                columnIndex = 1;
                // Bind variable; the timestamp names the temporary file of each column
                for (columnIndex = 1; columnIndex <= columnCount; columnIndex++) {
                    columnType = metaData.getColumnType(columnIndex);
                    // The file name also contains the column index, so two columns stamped in the
                    // same millisecond still get distinct files.
                    long epoch = Calendar.getInstance().getTimeInMillis();
                    if(isCleanupRequired) {
                        lstTimeInMillis.put(columnIndex, epoch);
                        mpColumnIndexFileName.put(columnIndex, epoch);
                    }
                    // LONG and binary types go to a temp file with a blank placeholder bound;
                    // other types are bound by the superclass.
                    handleType(tableName, schemaName, columnList, pTargetStmt, sourceDataResultSet,
                            columnIndex, columnType, targetConnection, epoch);
                }
                
                if (handleSpecialColumns) {
                    // The RETURNING bind sits after the last inserted column, found from
                    // columnIndex, which is the column count plus one after the loop.
                    pTargetStmt.registerReturnParameter(getParameterIndex(columnList, columnIndex), OracleTypes.ROWID);
                }
                // Rows are queued and sent each time batchCount reaches commitInterval; with
                // commitInterval -1 they are all sent after the loop. A commit follows only when
                // commitTransaction is true.
                if (batchMode) {                 
                    batchCount += 1;
                    pTargetStmt.addBatch();
                    if (commitInterval > -1) {
                        if(batchCount == commitInterval) {
                            pTargetStmt.executeBatch();
                            log.debug("[copyTableDataWithLOB] Commiting batch mode TWO");
                            if(commitTransaction) {
                                log.info("[copyTableDataWithLOB] COMMIT " + schemaName + "." + tableName);
                                targetConnection.commit();
                            }
                            cleanup(tableName, lstTimeInMillis);
                            lstTimeInMillis = new HashMap<Integer, Long>();
                            insertCount += batchCount;
                            batchCount = 0;
                        }
                    }
                } else {
                    // One row at a time: execute the insert, read back its ROWID, commit if
                    // requested, then write the special column values by ROWID and commit again.
                    log.debug("[copyTableDataWithLOB] non batch update ");
                    pTargetStmt.executeUpdate();
                    String strRowId=null;
                    if(handleSpecialColumns) {
                        ResultSet UpdateRSet = pTargetStmt.getReturnResultSet();
                        
                        UpdateRSet.next();
                        strRowId = UpdateRSet.getString(1);
                    }
                    if(commitTransaction) {
                        log.info("[copyTableDataWithLOB] COMMIT " + schemaName + "." + tableName);
                        targetConnection.commit();
                    }
                    
                    insertCount += 1;
                    
                    if (handleSpecialColumns) {                     
                        log.debug("[copyTableDataWithLOB] handleSpecialColumns is true"  );
                        handleDataInsertionForSpecialColumnsInsert(tableName, schemaName, strRowId, sourceDataResultSet,
                                                            metaData, specialColumns, targetConnection
                                                            , mpColumnIndexFileName, commitTransaction);
                        
                        if(commitTransaction) {
                            log.info("[copyTableDataWithLOB] COMMIT " + schemaName + "." + tableName);
                            targetConnection.commit();
                        }
                    }
                    // Deletes this row's temp files after the row is complete, then starts a fresh
                    // list for the next row.
                    cleanup(tableName, lstTimeInMillis);
                    lstTimeInMillis = new HashMap<Integer, Long>();
                }
            }
            
            // Sends and commits the last partial batch; for example, 12000 rows with an interval
            // of 5000 leave 2000 rows for this step.
            if(batchMode) {
                if(batchCount > 0) {
                    pTargetStmt.executeBatch();
                    if(commitTransaction) {
                        log.info("[copyTableDataWithLOB] COMMIT " + schemaName + "." + tableName);
                        targetConnection.commit();
                    }
                    cleanup(tableName, lstTimeInMillis);
                    lstTimeInMillis = new HashMap<Integer, Long>();
                    insertCount += batchCount;
                }
            }
            if (addVallazaLobIdColumnToTarget) {
                boolean columnAlreadyExists = false;
                // The check and drop use the target template on a separate connection, outside the
                // copy transaction. The drop happens only when commitTransaction is false.
                columnAlreadyExists = dbUtilsDAO.doesColumnExist("VALLAZA_LOB_ID", tableName, schemaName, targetJdbcTemplate);
                if (columnAlreadyExists && !commitTransaction) { // incase commitTransaction is used make sure not to drop column
                    dbUtilsDAO.dropColumnFromTable(tableName, "VALLAZA_LOB_ID", schemaName, targetJdbcTemplate);
                }
            }
        } catch (SQLException sqle) {
            // Only SQLExceptions remove this batch's temp files and are rewrapped with the failing
            // statement text: the select while preparing, the insert afterwards. Other exceptions
            // propagate unchanged.
            sqle.printStackTrace();
            cleanup(tableName, lstTimeInMillis);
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
        
    /**
     * Passes options 0, so the APPEND hint is not ruled out by the options bit.
     */
    @Override
    public long copyTableDataUsingJDBC(final String tableName, final String schemaName, 
                                       final List<ColumnBean> columnList, final String selectStmt, 
                                       final JdbcTemplate sourceJdbcTemplate, 
                                       final JdbcTemplate targetJdbcTemplate, 
                                       final int sourcePlatformId,
                                       final int targetPlatformId,
                                       final int sourceRepId, 
                                       final int targetRepId, 
                                       final String commitIntervalValue, 
                                       final String fetchSizeValue, 
                                       final String insertDOP,
                                       final String dbLinkName, 
                                       final boolean addVallazaLobIdColumnToTarget,
                                       boolean commitTransaction) throws Exception { 
       return copyTableDataUsingJDBC(tableName, schemaName, columnList, 
                                       selectStmt, sourceJdbcTemplate, 
                                       targetJdbcTemplate, sourcePlatformId, 
                                       targetPlatformId, sourceRepId, targetRepId, 
                                       commitIntervalValue, fetchSizeValue, 
                                       insertDOP, dbLinkName, 
                                       addVallazaLobIdColumnToTarget,
                                       commitTransaction, 0);
    }
    
    /**
     * This method is used to copy data from the source to the target table with an INSERT AS SELECT
     * statement when possible, otherwise with exp and imp or JDBC
     * 
     * 
     * @param tableName the table being processed
     * @param schemaName  the target schema where the table resides
     * @param columnList  the list of table columns
     * @param selectStmt  the select stmt used for extracting data from the source table
     * @param sourceJdbcTemplate  the source database connection
     * @param targetJdbcTemplate  the target database connection
     * @param sourcePlatformId the source platform id
     * @param targetPlatformId the target platform id
     * @param sourceRepId  the source repository id
     * @param targetRepId  the target repository id
     * @param commitIntervalValue  the user defined commit interval
     * @param fetchSizeValue  the user defined fetch size
     * @param insertDOP the parallelism to be used for DML operations
     * @param dbLinkName the dbLink
     * @param addVallazaLobIdColumnToTarget whether or not the table has apl lob columns
     * @param commitTransaction  whether or not the transaction has to be committed
     * @param options controls behaviour
     *          0x00001 do not use append hint regardless of platform
     * @return the number of rows inserted
     * @throws Exception
     */
    @Override
    public long copyTableDataUsingJDBC(final String tableName, final String schemaName, 
            final List<ColumnBean> columnList,
            String selectStmt, final JdbcTemplate sourceJdbcTemplate, 
            final JdbcTemplate targetJdbcTemplate, final int sourcePlatformId,
            final int targetPlatformId, final int sourceRepId, 
            final int targetRepId, final String commitIntervalValue,
            final String fetchSizeValue, final String insertDOP,
            final String dbLinkName, 
            final boolean addVallazaLobIdColumnToTarget, 
            boolean commitTransaction, final int options) throws Exception {

        log.debug("[copyTableDataUsingJDBC] Processing " + schemaName + "." + tableName);
        log.debug("[copyTableDataUsingJDBC] commitTransaction = " + commitTransaction);  
        log.debug("[copyTableDataUsingJDBC] addVallazaLobIdColumnToTarget = " + addVallazaLobIdColumnToTarget);    
        
        // Check if we can do insert as select for this table
        
        boolean canDoInsertAsSelect = canDoInsertAsSelect(columnList, (dbLinkName != null && dbLinkName.trim().length() > 0));
        log.debug("[copyTableDataUsingJDBC] " + schemaName + "." + tableName + " canDoInsertAsSelect = " + canDoInsertAsSelect);
        // The INSERT ... SELECT runs on the target connection, so when source and target templates
        // differ the select must reach the source through a database link; without one this route
        // is dropped.
        if (canDoInsertAsSelect && !JdbcTemplateFactory.areJdbcTemplateSame(sourceJdbcTemplate, targetJdbcTemplate)) {
            if (dbLinkName == null || dbLinkName.trim().length() == 0) {
                canDoInsertAsSelect = false;
            }
        }
        // Fallback paths run the select on the source connection itself, so the "@link" suffix is
        // removed: "FROM T@LNK" with link LNK becomes "FROM T".
        if (!canDoInsertAsSelect) {
            if (!JdbcTemplateFactory.areJdbcTemplateSame(sourceJdbcTemplate, targetJdbcTemplate)) {
                if (dbLinkName != null && dbLinkName.trim().length() > 0) {
                    selectStmt = StringUtil.replaceAll(selectStmt, "@" + dbLinkName, "");
                }
            }
            
            // exp and imp are tried only when both static settings were configured and no "@"
            // remains in the select; otherwise the JDBC copy runs directly.
            if (oracleClientHome != null && exportTempDirectory != null) {
                if (selectStmt.indexOf("@") == -1) {
                    long code = exportImport(tableName, schemaName, columnList, 
                            selectStmt, sourceJdbcTemplate, targetJdbcTemplate, 
                            sourcePlatformId, targetPlatformId, sourceRepId, 
                            targetRepId, commitIntervalValue, fetchSizeValue, 
                            insertDOP, dbLinkName, addVallazaLobIdColumnToTarget);
                    // Any other code, which is -1 on success, is returned to the caller as the
                    // result.
                    if (code == -100) { // there is a -100 returned from the exportImport method
                        return copyTableDataWithLOB(tableName, schemaName, columnList, 
                                selectStmt, sourceJdbcTemplate, targetJdbcTemplate, 
                                sourcePlatformId, targetPlatformId, sourceRepId, targetRepId, 
                                commitIntervalValue, fetchSizeValue, insertDOP, 
                                dbLinkName, addVallazaLobIdColumnToTarget, commitTransaction);
                    } else {
                        return code;
                    }
                } else {
                    return copyTableDataWithLOB(tableName, schemaName, columnList, 
                            selectStmt, sourceJdbcTemplate, targetJdbcTemplate, 
                            sourcePlatformId, targetPlatformId, sourceRepId, targetRepId, 
                            commitIntervalValue, fetchSizeValue, insertDOP, 
                            dbLinkName, addVallazaLobIdColumnToTarget, commitTransaction);
                }
            } else {
                return copyTableDataWithLOB(tableName, schemaName, columnList, 
                        selectStmt, sourceJdbcTemplate, targetJdbcTemplate, 
                        sourcePlatformId, targetPlatformId, sourceRepId, targetRepId, 
                        commitIntervalValue, fetchSizeValue, insertDOP, 
                        dbLinkName, addVallazaLobIdColumnToTarget, commitTransaction);
            }
        }
        
        int dopInsert = 0;
        
        if (insertDOP != null && insertDOP.trim().length() > 0) {
            // A non-numeric DOP throws NumberFormatException before any SQL is built.
            dopInsert = Integer.parseInt(insertDOP);
        }
                
        // Only bit 0 of options is tested: options 0 keeps APPEND, options 1 or 3 removes it.
        boolean useAppendHint = ( options & 0x00001 ) != 1; // check if the first bit if off
        // dont use append hint when CUSTOM data types exists
        if(!useAppendHintForCustomDataTypes && (dbLinkName != null && dbLinkName.trim().length() > 0)) {
            // Applies only to remote selects when the property is false; any column type outside
            // the supported list removes APPEND.
            if(hasCustomDataType(columnList)) {
                useAppendHint = false;
            }
        }
                
        // dont use append hint when commitTransaction is specified
        if(!commitTransaction) {
            useAppendHint = false;
        }
                
        StringBuffer insertStmtBuffer = new StringBuffer();
        
        if (dopInsert > 1) {
            selectStmt = replaceDop(selectStmt, insertDOP);
            insertStmtBuffer.append("INSERT /*+ " + (useAppendHint ? "APPEND " : "") + "PARALLEL (Z," + insertDOP + ") */ INTO ");
            insertStmtBuffer.append(StringUtil.surroundWithQuotes(schemaName) + "." + StringUtil.surroundWith(tableName, "\"") + " Z");
        } else {
            // Without parallelism each "#" in those hints becomes 1, and the insert carries at
            // most the APPEND hint.
            selectStmt = replaceDop(selectStmt, "1");
            insertStmtBuffer.append("INSERT " + (useAppendHint ? "/*+ APPEND */" : "") + "INTO ");
            insertStmtBuffer.append(StringUtil.surroundWithQuotes(schemaName) + "." + StringUtil.surroundWith(tableName, "\""));
        }
        
        insertStmtBuffer.append(" (");
        
        // Unlike the JDBC loops, every column in columnList is listed here, formula columns
        // included.
        for (ColumnBean columnBean : columnList) {
            insertStmtBuffer.append(StringUtil.surroundWith(columnBean.getColumnName(), "\""));
            insertStmtBuffer.append(", ");
        }
        insertStmtBuffer.deleteCharAt(insertStmtBuffer.length() - 2);
        insertStmtBuffer.append(") ");
        insertStmtBuffer.append(selectStmt);
        
        Connection conn = targetJdbcTemplate.getDataSource().getConnection();
        PreparedStatement stmt = null;
        // The DAO is looked up for the source platform, yet it enables and disables parallel DML
        // on the target connection.
        DBUtilsDAO dbUtilsDAO = (DBUtilsDAO) AMBeanFactory.get("dbUtilsDAO", sourcePlatformId);  
        long insertCount = 0;
        try {
            // Parallel DML is enabled on this same connection before the statement and disabled
            // only after the commit.
            if (dopInsert > 1) dbUtilsDAO.enableParallelDml(conn);                   
            log.debug("[copyTableDataUsingJDBC] " + insertStmtBuffer.toString());
            stmt = conn.prepareStatement(insertStmtBuffer.toString());
            // The update count of the single INSERT ... SELECT is the number of rows copied.
            insertCount = stmt.executeUpdate();
            if(commitTransaction) {
                log.info("[copyTableDataUsingJDBC] COMMIT " + schemaName + "." + tableName);
                conn.commit();
            }
            if (dopInsert > 1) dbUtilsDAO.disableParallelDml(conn);
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            throw new Exception("SQL exception '" + sqle.getMessage() + "' occurred while executing statement " + insertStmtBuffer.toString() + ".");
        } catch (java.lang.Error err) {
            try {
                if(conn != null) {
                    conn.rollback();
                }
            } catch(Exception e) {}
            throw err;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
        
        return insertCount;
    }
    
	/**
	 * Old-style binder for LONG and binary types: the value is written to a temp file and a
	 * one-space placeholder is bound; handleDataInsertionForSpecialColumnsInsert later overwrites
	 * the column from that file by ROWID.
	 */
	@Override
	public void handleType(String tableName, String schemaName, List<ColumnBean> columnList,
			PreparedStatement pTargetStmt, ResultSet sourceDataResultSet, int columnIndex, int columnType,
			Connection targetConnection, long epoch) throws Exception {
		int parameterIndex = getParameterIndex(columnList, columnIndex);
		File lFile;
		FileOutputStream os;
		switch (columnType) {
		// binary and long data is written to a temporary file and a placeholder is bound
		case java.sql.Types.LONGVARBINARY:
		case java.sql.Types.VARBINARY: {
			InputStream inputStream = sourceDataResultSet.getBinaryStream(columnIndex);
			// The name tableName_columnIndex_epoch must match what the caller recorded in its
			// timestamp map, since the later UPDATE and cleanup both rebuild it from those parts.
			lFile = new File(tempDirectory, tableName + "_" + columnIndex + "_" + epoch);
			os = new FileOutputStream(lFile);
			try {
				// A null stream, meaning a SQL NULL, leaves an empty file behind.
				if (inputStream != null) {
					int b = -1;
					while ((b = inputStream.read()) != -1) {
						// The cast does not alter the value: write takes the low eight bits, so
						// byte 200 is written as 200.
						os.write((char) b);
					}
				}
			} finally {
				if (os != null) {
					os.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			}

			pTargetStmt.setBytes(parameterIndex, " ".getBytes());
			break;
		}

		case java.sql.Types.LONGVARCHAR: {
			Reader reader = sourceDataResultSet.getCharacterStream(columnIndex);
			lFile = new File(tempDirectory, tableName + "_" + columnIndex + "_" + epoch);
			// Encoded as UTF-8 so the reader in handleDataInsertionForSpecialColumnsInsert can
			// decode it with the same character set.
			Writer w = new OutputStreamWriter(new FileOutputStream(lFile), "UTF-8");
			try {
				if (reader != null) {
					int b = -1;
					while ((b = reader.read()) != -1) {
						w.write((char) b);
					}
				}
			} finally {
				if (w != null) {
					w.close();
				}
				if (reader != null) {
					reader.close();
				}
			}

			pTargetStmt.setBytes(parameterIndex, " ".getBytes());
			break;
		}
		default:
			super.handleType(tableName, schemaName, columnList, pTargetStmt, sourceDataResultSet, columnIndex, columnType, targetConnection, epoch);
			break;
		}

	}

	@Override
    protected void cleanup(String tableName, HashMap<Integer, Long> lstTimeInMillis) {
        // Scans the temp directory and deletes each file whose name is exactly
        // tableName_columnIndex_timestamp for an entry in the map; other files are left alone. An
        // empty or null map does nothing.
        if(lstTimeInMillis != null && lstTimeInMillis.size() > 0) {
            File directory = new File(tempDirectory);
            File [] files = directory.listFiles();
            for(File file : files) {
                if(file.isFile()) {
                    for(Integer columnIndex : lstTimeInMillis.keySet()) {
                        Long timeInMillis = lstTimeInMillis.get(columnIndex);
                        String fileName = tableName + "_" + columnIndex + "_" + timeInMillis;
                        if(file.getName().equals(fileName)) {
                            file.delete();
                            break;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Called once per inserted row, after its ROWID is known. LONG-type columns are rewritten by
     * an UPDATE that streams the temp file; BLOB and CLOB columns are locked with SELECT ... FOR
     * UPDATE and written through their locators by handleSpecialType.
     */
    protected void handleDataInsertionForSpecialColumnsInsert(String tableName, String schemaName, String currentRowId, 
                                                          ResultSet sourceDataResultSet, ResultSetMetaData metaData, 
                                                          Map<ColumnBean, Integer> specialColumns, 
                                                          Connection targetConnection, 
                                                          HashMap<Integer, Long> mpColumnIndexFileName,
                                                          boolean commitTransaction) throws Exception {
        int columnType;
        log.debug("[handleDataInsertionForSpecialColumnsInsert] commitTransaction = " + commitTransaction);   
        Set<ColumnBean> specialColumnBeanList = specialColumns.keySet();
        for (ColumnBean specialColumnBean : specialColumnBeanList) {
            int sourceColumnIndex = specialColumns.get(specialColumnBean);                      
            columnType = metaData.getColumnType(sourceColumnIndex);                   
            PreparedStatement pStmt ;
            switch (columnType) {                    
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.LONGVARCHAR:{
                // The timestamp recorded for this column in the current row rebuilds the temp file
                // name written by handleType.
                long timeInMillis = mpColumnIndexFileName.get(sourceColumnIndex);               
                String sql = "UPDATE " + StringUtil.surroundWithQuotes(schemaName) + "." 
                    + StringUtil.surroundWithQuotes(tableName) + " SET " + StringUtil.surroundWithQuotes(specialColumnBean.getColumnName()) + " = ? WHERE ROWID = ? ";
                pStmt = targetConnection.prepareStatement(sql);
                java.io.Closeable lobInput = null;
                try{
	                pStmt.setString(2, currentRowId);
	                
	                log.debug("[handleDataInsertionForSpecialColumnsInsert] looking for ="
	                        + (tableName + "_" + sourceColumnIndex + "_" + timeInMillis));
	                
	                File lFile = new File(tempDirectory, tableName + "_" + sourceColumnIndex + "_" + timeInMillis);
	                if (columnType == Types.LONGVARCHAR) {
	                    Reader reader = new InputStreamReader(new FileInputStream(lFile), "UTF-8");
	                    lobInput = reader;
	                    // Binding the file as a stream avoids reading the whole LONG value into
	                    // memory; the driver reads the stream when the UPDATE executes.
	                    pStmt.setCharacterStream(1, reader, Integer.MAX_VALUE);
	                } else {
	                    FileInputStream inputStream = new FileInputStream(lFile);
	                    lobInput = inputStream;
	                    pStmt.setBinaryStream(1, inputStream, Integer.MAX_VALUE);
	                }
	                
	                pStmt.executeUpdate();
	                
	                if(commitTransaction) {
	                    log.info("[handleDataInsertionForSpecialColumnsInsert] COMMIT " + schemaName + "." + tableName);
	                    targetConnection.commit();
	                }
                }finally{
                	// The statement is closed before the file stream. The file itself is deleted
                	// later by cleanup in the calling loop.
                	if(pStmt != null)
                		pStmt.close();
                	if(lobInput != null)
                		lobInput.close();
                }
                
            }
            break;
            
            default:{
                // A one-entry map makes the SELECT name only this column. The reassignment of
                // specialColumnBeanList does not disturb the outer loop, whose iterator was
                // created from the original set.
                Map<ColumnBean, Integer> tmpSpecialColumns = new HashMap<ColumnBean, Integer>();
                tmpSpecialColumns.put(specialColumnBean, sourceColumnIndex);
                
                StringBuffer stmtBuffer = new StringBuffer("SELECT ");
                
                specialColumnBeanList = tmpSpecialColumns.keySet();
                
                for (ColumnBean otherSpecialColumnBean : specialColumnBeanList) {
                    stmtBuffer.append(StringUtil.surroundWithQuotes(otherSpecialColumnBean.getColumnName()));
                    stmtBuffer.append(",");
                }
                
                stmtBuffer.deleteCharAt(stmtBuffer.length() - 1);
                stmtBuffer.append(" FROM ");
                stmtBuffer.append(StringUtil.surroundWithQuotes(schemaName));
                stmtBuffer.append(".");
                stmtBuffer.append(StringUtil.surroundWithQuotes(tableName));
                stmtBuffer.append(" WHERE ROWID");
                stmtBuffer.append(" = ?");
                // FOR UPDATE locks the just-inserted row and returns LOB locators that can be
                // written to; handleSpecialType streams the source value into them.
                stmtBuffer.append(" FOR UPDATE");
                
                String stmt = stmtBuffer.toString();                        
                pStmt = targetConnection.prepareStatement(stmt);
                pStmt.setString(1, currentRowId);
                
                log.debug("[handleDataInsertionForSpecialColumnsInsert] stmt for update special type is " + stmt);                    
                ResultSet targetDataResultSet = pStmt.executeQuery();
                try {
	                int targetColumnIndex = 1;
	                
	                if (targetDataResultSet.next()) {
	                    for (ColumnBean otherSpecialColumnBean : specialColumnBeanList) {
	                        sourceColumnIndex = specialColumns.get(otherSpecialColumnBean);
	                        columnType = metaData.getColumnType(sourceColumnIndex);                            
	                        handleSpecialType(sourceDataResultSet, targetDataResultSet, 
	                                sourceColumnIndex, targetColumnIndex, columnType, 
	                                targetConnection, mpColumnIndexFileName);
	                        targetColumnIndex += 1;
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
            break;
            }
        }
    }

	@Override
	public void handleSpecialType(ResultSet sourceDataResultSet, ResultSet targetDataResultSet, int sourceColumnIndex,
			int targetColumnIndex, int columnType, Connection targetConnection,
			HashMap<Integer, Long> mpColumnIndexFileName) throws Exception {
		// Writes one source value into the locked target LOB at targetColumnIndex; the source JDBC
		// type decides how the value is read.
		switch (columnType) {
		// A VARCHAR source that holds LOB data: the target column's real type, read from the
		// locked result set, decides between Base64-decoding into a BLOB and copying characters
		// into a CLOB. A null value leaves the inserted placeholder as it is.
		case 12: { // VARCHAR source holding LOB data
			String lobData = sourceDataResultSet.getString(sourceColumnIndex);

			ResultSetMetaData rsmd = targetDataResultSet.getMetaData();
			int colTypeTrg = rsmd.getColumnType(targetColumnIndex);
			if (colTypeTrg == java.sql.Types.BLOB) { // check if
														// column
														// actually a
														// BLOB
				if (lobData != null) {
					// The MIME decoder ignores line breaks and other characters outside the Base64
					// alphabet, so wrapped text decodes cleanly.
					Base64.Decoder decoder = Base64.getMimeDecoder();
					byte[] dataBytes = decoder.decode(lobData);
					BLOB targetBlobData = (BLOB) targetDataResultSet.getObject(targetColumnIndex);
					OutputStream outputStream = null;
					BufferedOutputStream buffOutputStream = null;
					try {
						// The Oracle BLOB output stream writes from the start of the locked LOB;
						// close flushes the data to the database.
						outputStream = targetBlobData.getBinaryOutputStream();
						buffOutputStream = new BufferedOutputStream(outputStream);
						buffOutputStream.write(dataBytes, 0, dataBytes.length);
					} finally {
						if (buffOutputStream != null) {
							buffOutputStream.flush();
							buffOutputStream.close();
						}
						if (outputStream != null) {
							outputStream.close();
						}
					}
				}
			} else if (colTypeTrg == java.sql.Types.CLOB) { // check
															// if
															// column
															// actually
															// a CLOB
				if (lobData != null) {
					StringReader input = new StringReader(lobData);
					CLOB targetClobData = (CLOB) targetDataResultSet.getObject(targetColumnIndex);
					BufferedReader reader = new BufferedReader(input);
					Writer output = null;
					BufferedWriter writer = null;
					try {
						output = targetClobData.getCharacterOutputStream();
						writer = new BufferedWriter(output);
						int byteCount = 0;
						// Characters move in chunks of up to one million, and the loop stops when
						// read returns -1.
						char buf[] = new char[1024 * 1024];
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
			}
			break;
		}
		case java.sql.Types.BLOB: {
			// Checked with getObject first, so a SQL NULL source leaves the target placeholder
			// untouched.
			if (sourceDataResultSet.getObject(sourceColumnIndex) != null) {
				InputStream inputStream = sourceDataResultSet.getBlob(sourceColumnIndex).getBinaryStream();
				BLOB targetBlobData = (BLOB) targetDataResultSet.getObject(targetColumnIndex);
				BufferedInputStream buffInputStream = new BufferedInputStream(inputStream);
				OutputStream outputStream = null;
				BufferedOutputStream buffOutputStream = null;
				try {
					outputStream = targetBlobData.getBinaryOutputStream();
					buffOutputStream = new BufferedOutputStream(outputStream);
					int byteCount = 0;
					byte[] bytes = new byte[1024 * 1024];
					// Copies in one-megabyte chunks from the source BLOB stream straight into the
					// target locator, without holding the whole value in memory.
					while ((byteCount = buffInputStream.read(bytes)) > 0) {
						buffOutputStream.write(bytes, 0, byteCount);
					}
				} finally {
					if (buffOutputStream != null) {
						buffOutputStream.flush();
						buffOutputStream.close();
					}
					if (outputStream != null) {
						outputStream.close();
					}
					if (buffInputStream != null) {
						buffInputStream.close();
					}
					if (inputStream != null) {
						inputStream.close();
					}
				}
			}
			break;
		}

		case java.sql.Types.CLOB: {
			if (sourceDataResultSet.getObject(sourceColumnIndex) != null) {
				// Same chunked copy as for BLOB, on character streams.
				Reader input = sourceDataResultSet.getClob(sourceColumnIndex).getCharacterStream();
				CLOB targetClobData = (CLOB) targetDataResultSet.getObject(targetColumnIndex);
				BufferedReader reader = new BufferedReader(input);

				Writer output = null;
				BufferedWriter writer = null;
				try {
					output = targetClobData.getCharacterOutputStream();
					writer = new BufferedWriter(output);
					int byteCount = 0;
					char buf[] = new char[1024 * 1024];
					while ((byteCount = reader.read(buf)) > 0) {
						writer.write(buf, 0, byteCount);
					}
				} catch (Exception e) {
					// A "Stream closed" failure is logged. Every exception is rethrown.
					if (e.getMessage() != null && e.getMessage().contains("Stream closed")) {
						log.error(e.getMessage());
					}
					throw e;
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
		}
		}
	}
    
	@Override
    protected boolean isCleanupRequired(List<ColumnBean> columnList, ResultSetMetaData metaData) throws Exception {
        int columnType;
        int columnIndex;
        // True if any result column is LONGVARBINARY, VARBINARY or LONGVARCHAR, the types
        // handleType spills to files. The case falls through into default, which only breaks.
        boolean cleanupReqd = false;
        for (columnIndex = 1; columnIndex <= metaData.getColumnCount(); columnIndex++) {
            columnType = metaData.getColumnType(columnIndex);
                        
            switch (columnType) {
                case java.sql.Types.LONGVARBINARY:
                case java.sql.Types.VARBINARY:
                case java.sql.Types.LONGVARCHAR:
                    cleanupReqd = true;
                default:
                    break;
            }
        }
        return cleanupReqd;
    }
    
	@Override
    protected Map<ColumnBean, Integer> getColumnsThatRequireSpecialHandling(List<ColumnBean> columnList, ResultSetMetaData metaData) throws Exception {
        int columnType;
        int columnIndex;
        Map<ColumnBean, Integer> specialColumns = new HashMap<ColumnBean, Integer>();
        for (columnIndex = 1; columnIndex <= metaData.getColumnCount(); columnIndex++) {
            columnType = metaData.getColumnType(columnIndex);            
            switch (columnType) {
            case Types.BLOB:
            case Types.CLOB:                
            case java.sql.Types.LONGVARBINARY:
            case Types.VARBINARY:
            case java.sql.Types.LONGVARCHAR:
                // Pairs the bean at position index minus 1 with the result column index, so
                // columnList must follow the select's column order.
                specialColumns.put(columnList.get(columnIndex - 1), columnIndex);
                break;
            default:    
                break;
            }
        }
        return specialColumns;
    }

	@Override
    protected boolean isBatchModePossible(List<ColumnBean> columnList, ResultSetMetaData metaData) throws Exception {
        boolean batchModePossible = true;
        int columnType;
        int columnIndex;
        Map<ColumnBean, Integer> specialColumns = new HashMap<ColumnBean, Integer>();
        for (columnIndex = 1; columnIndex <= metaData.getColumnCount(); columnIndex++) {
            columnType = metaData.getColumnType(columnIndex);
            // Any BLOB, CLOB or LONG-type column disables batching for the old-style loop; the
            // local map is never filled.
            switch (columnType) {
                case java.sql.Types.LONGVARBINARY:
                case java.sql.Types.VARBINARY:
                case java.sql.Types.LONGVARCHAR:
                case Types.BLOB:
                case Types.CLOB:        
                    batchModePossible = false;
                    break;
                default:
                    break;
            }
        }
        log.debug("[isBatchModePossible] " + batchModePossible);
        return batchModePossible;
    }
    
	@Override
    public boolean doesSpecialColumnExist(List<ColumnBean> columnList) {
        boolean hasSpecialColumn = false;
        // Compares the declared type names ignoring case; a column with a null type never matches.
        String[] specialTypes = {"LONG", "LONG RAW", "LONG VARBINARY", "LONG VARCHAR", "VARBINARY"};
        
        for (ColumnBean columnBean: columnList) {
            for (String specialType: specialTypes) {
                if (specialType.equalsIgnoreCase(columnBean.getColumnType())) {
                    hasSpecialColumn = true;
                    break;
                }
            }
        }
    
        return hasSpecialColumn;
    }
    
    /**
     * Over a database link with the types flag off, every column must be on the whitelist: an
     * XMLTYPE column, or TIMESTAMP(3) since only TIMESTAMP and TIMESTAMP(6) are listed, returns
     * false. Null or blank types count as allowed. In any other case only LONG and LONG RAW
     * columns block INSERT ... SELECT.
     */
    protected boolean canDoInsertAsSelect(final List<ColumnBean> columnList, final boolean isRemoteSelect) {
        boolean canDoInsertAsSelect = true;
        
        if (!insertAsSelectUsingDBLinkSupportsTypes && isRemoteSelect) {
            String[] manageableTypes = {"VARCHAR2", "NVARCHAR2", "VARCHAR", "CHAR", "NCHAR", "NUMERIC", 
                                           "NUMBER", "DECIMAL", "PLS_INTEGER", "BINARY_INTEGER", "DATE", "TIMESTAMP", "TIMESTAMP(6)", "ROWID", "UROWID", "CLOB", "BLOB", "RAW"};
        
            for (ColumnBean columnBean: columnList) {
                boolean typeFound = false;
                for (String manageableType: manageableTypes) {
                    if ((columnBean.getColumnType() == null) || (columnBean.getColumnType() != null && columnBean.getColumnType().trim().length() == 0) || (manageableType.equalsIgnoreCase(columnBean.getColumnType()))) {
                        typeFound = true;
                        break;
                    }
                }
                if (!typeFound) {
                    canDoInsertAsSelect = false;
                    break; // no need to check any more
                }
            }
        } else {
            String[] unsupportedTypes = {"LONG", "LONG RAW"};

            for (ColumnBean columnBean: columnList) {
                boolean unsupportedTypeFound = false;
                for (String type: unsupportedTypes) {
                    String dataType = columnBean.getColumnType();
                    if (dataType != null && dataType.trim().length() > 0 && type.equalsIgnoreCase(dataType)) {
                        unsupportedTypeFound = true;
                        break;
                    }
                }
                if (unsupportedTypeFound) {
                    canDoInsertAsSelect = false;
                    break; // no need to check any more
                }
            }           
        }

        return canDoInsertAsSelect;
    }
    
    private String replaceDop(String stmt, String dop) {
        // Both patterns match, ignoring case, a hint such as parallel(t, #) or parallel_index(t,
        // #, ...) and cardinality(t, #); the trailing class absorbs spaces, commas, closing
        // parentheses and asterisks after the number.
        String[] regExs = { "parallel(_index)*\\s*\\(\\s*\\w+\\s*,\\s*[\\d#]+[\\s*\\,\\s*)\\s*]*", 
                            "cardinality*\\s*\\(\\s*\\w+\\s*,\\s*[\\d#]+[\\s*\\,\\s*)\\s*]*" };
        for (String regex : regExs) {
            stmt = replaceDop(stmt, dop, regex);
        }
        return stmt;
    }
    
    /**
     * Rewrites each match with every "#" replaced by dop: "parallel(t,#)" with dop "4" gives
     * "parallel(t,4)". Matches that hold only digits are copied back unchanged, and text outside
     * matches is kept by appendTail.
     */
    private String replaceDop(String stmt, String dop, String regex) {
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
        Matcher matcher = pattern.matcher(stmt);
        StringBuffer sb = new StringBuffer();
        String replacement = stmt;
        while (matcher.find()) {
            replacement = matcher.group().toString();
            replacement = replacement.replace("#", dop);
            matcher.appendReplacement(sb, replacement.toString());
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
    
    
    /**
     * This method is used to copy data from the source to the target table using JDBC batching
     * 
     * 
     * @param tableName the table being processed
     * @param schemaName  the target schema where the table resides
     * @param columnList  the list of table columns
     * @param selectStmt  the select stmt used for extracting data from the source table
     * @param sourceJdbcTemplate  the source database connection
     * @param targetJdbcTemplate  the target database connection
     * @param sourcePlatformId the source platform id
     * @param targetPlatformId the target platform id
     * @param sourceRepId  the source repository id
     * @param targetRepId  the target repository id
     * @param commitIntervalValue  the user defined commit interval
     * @param fetchSizeValue  the user defined fetch size
     * @param commitTransaction  whether or not the transaction has to be committed
     * @param targetDataTypes the target column details keyed by column name
     * @param sourceIsFAS whether or not the source platform is FAS
     * @return the number of rows inserted
     * @throws Exception
     */
    protected long copyTableDataWithLOBEx(
            final String tableName, final String schemaName, final List<ColumnBean> columnList, final String selectStmt, 
            final JdbcTemplate sourceJdbcTemplate, final JdbcTemplate targetJdbcTemplate, final int sourcePlatformId, final int targetPlatformId, 
            final int sourceRepId, final int targetRepId, final String commitIntervalValue, 
            final String fetchSizeValue, boolean commitTransaction, Map<String, ColumnBean> targetDataTypes, boolean sourceIsFAS) throws Exception {
        
        // Standard JDBC batching loop. It flushes on a row count, on a spilled LONG file or on
        // memory pressure, and fills BLOB and CLOB columns row by row through the returned ROWID.
        StringBuffer insertStmtBuffer = new StringBuffer();
        
        int commitInterval = 5000;
        int fetchSize = 5000;
        
        log.debug("[copyTableDataWithLOBEx] Processing " + schemaName + "." + tableName);
        log.debug("[copyTableDataWithLOBEx] commitTransaction = " + commitTransaction);
        log.debug("[copyTableDataWithLOBEx] commitIntervalValue = " + commitIntervalValue);
        log.debug("[copyTableDataWithLOBEx] fetchSizeValue = " + fetchSizeValue);
       
        if (commitIntervalValue != null && commitIntervalValue.trim().length() > 0) {
            commitInterval = Integer.parseInt(commitIntervalValue);
        }
        if (fetchSizeValue != null && fetchSizeValue.trim().length() > 0) {
            fetchSize = Integer.parseInt(fetchSizeValue);
        }
        // An interval below 1 becomes -1, meaning no count-based flushes; larger values are capped
        // at 50000.
        if (commitInterval < 1) {
            commitInterval = -1;
        }
        
        if (commitInterval > 50000) {
            commitInterval = 50000;
        }
        
        insertStmtBuffer.append("INSERT INTO " + StringUtil.surroundWithQuotes(schemaName) + "." + StringUtil.surroundWithQuotes(tableName) + "(");
        StringBuffer valuesBuffer = new StringBuffer(" VALUES(");
        
        for (ColumnBean columnBean : columnList) {
            
            if (columnBean.isFormulaColumn() && columnBean.isAutoGenerated()) continue;
            
            insertStmtBuffer.append(StringUtil.surroundWithQuotes(columnBean.getColumnName()) + ", ");
            valuesBuffer.append("?, ");
        }
        
        insertStmtBuffer.deleteCharAt(insertStmtBuffer.length() - 2);
        valuesBuffer.deleteCharAt(valuesBuffer.length() - 2);        
        
        Connection sourceConnection = sourceJdbcTemplate.getDataSource().getConnection();
        Connection targetConnection = targetJdbcTemplate.getDataSource().getConnection();       
        
        PreparedStatement pSourceStmt = null;
        ResultSet sourceResultSet = null;
        OraclePreparedStatement pTargetStmt = null;
        long insertCount = 0;
        
        String errStatement = selectStmt;
        List<File> tempFiles = null;
        try {
            int batchCount = 0;
            
            pSourceStmt = sourceConnection.prepareStatement(selectStmt);
            pSourceStmt.setFetchSize(fetchSize);
            sourceResultSet = pSourceStmt.executeQuery();
            
            ResultSetMetaData metaData = sourceResultSet.getMetaData();
            Map<ColumnBean, Integer> specialColumns = getColumnsThatRequireSpecialHandlingEx(columnList, metaData);
            
            boolean batchMode = true;
            boolean handleSpecialColumns = false;
            
            if (specialColumns != null && specialColumns.size() > 0) { // handle LOB columns 
                handleSpecialColumns = true;
                batchMode = false;
            } else if (!isBatchModePossibleEx(columnList, metaData)) {
                batchMode = false;
            }
            
            if (commitInterval == 1) { // we do not need to use batch mode if there is only one row in a batch
                batchMode = false;
            }
            
            // With LONG columns the batch is limited to 1000 rows, since every queued row keeps
            // its LONG data in memory until executeBatch.
            if (batchMode && hasLongColumn(columnList, metaData) && commitInterval > 1000) {
                commitInterval = 1000; // limit the batch size when LONG columns are present
            }
            
            String insertStmt = null;
            insertStmtBuffer.append(")");
            valuesBuffer.append(")");           
            insertStmtBuffer.append(valuesBuffer);
            
            if (handleSpecialColumns) {
                insertStmtBuffer.append(" RETURNING ROWID INTO ? ");
            }           
            insertStmt = insertStmtBuffer.toString();
            pTargetStmt = (OraclePreparedStatement) targetConnection.prepareStatement(insertStmt);
            errStatement = insertStmt;
            tempFiles = new ArrayList<File>();
            
            // Running total of LONG characters and bytes held by rows queued in the current batch;
            // bindVars starts counting from it and decides when a value must spill.
            int memoryUsed = 0; // the amount of memory used by LONG datatypes
            boolean endBatch = false;
            
            while (sourceResultSet.next()) {
                HashMap<Integer, Long> mpColumnIndexFileName = new HashMap<Integer, Long>();
                int columnIndex = 1;
                // Bind variable
                for (columnIndex = 1; columnIndex <= metaData.getColumnCount(); columnIndex++) {
                    File file = null;
                    // Trace with the default 200 MB limit: if 150 MB is already queued and a 60 MB
                    // LONG arrives, bindVars crosses the limit after 50 MB, spills to a file and
                    // returns the File. The caller then ends the batch after this row.
                    Object retVal = bindVars(tableName, schemaName, columnList, pTargetStmt, 
                            sourceResultSet, columnIndex, metaData.getColumnType(columnIndex), 
                            memoryUsed, targetConnection, targetDataTypes, sourceIsFAS);
                    if (retVal instanceof File) {
                        file = (File) retVal;
                    } else if (retVal instanceof Integer) {
                        memoryUsed += ((Integer) retVal).intValue(); // add the amount of memory used for the LONG column                        
                    }                    
                    if (file != null) {
                       tempFiles.add(file);
                       endBatch = true;
                    }
                }
                
                // Checked once per row after all its columns are bound; passing 90 percent of the
                // limit ends the batch so the next row starts from zero.
                if (memoryUsed > (longDataMaxMemorySize * 0.9)) {
                    log.debug("[copyTableDataWithLOBEx] " + tableName + ": " + " Memory used for LONG data [" + memoryUsed + "] reached 90% of threshold [" + longDataMaxMemorySize + "]");
                    endBatch = true;
                }
                
                if (handleSpecialColumns) {
                    // The RETURNING bind goes after the last inserted column.
                    pTargetStmt.registerReturnParameter(getParameterIndex(columnList, columnIndex), OracleTypes.ROWID);
                }
                
                if (batchMode) {                 
                    batchCount += 1;
                    pTargetStmt.addBatch();
                    
                    // Sends the queued rows when a file was spilled, memory is high, or the count
                    // reaches commitInterval: with 1000, rows 1 to 1000 go out together on row
                    // 1000.
                    if(endBatch || (commitInterval > -1 && batchCount == commitInterval)) {
                        pTargetStmt.executeBatch();
                        
                        if(commitTransaction) {
                            log.debug("[copyTableDataWithLOBEx] COMMIT BATCH " + schemaName + "." + tableName);
                            targetConnection.commit();
                        }
                        // Temp files are deleted only after executeBatch, because the queued rows
                        // read from the file streams when the batch executes.
                        if (tempFiles.size() > 0) {
                            cleanupEx(tempFiles);
                            tempFiles.clear();
                        }
                        insertCount += batchCount;
                        batchCount = 0;
                        endBatch = false;
                        memoryUsed = 0; // make sure we reset the memory that has been used
                    }
                } else {
                    // Non-batch rows are inserted and, if requested, committed one at a time; the
                    // LOB columns are then written into the row found by its returned ROWID and
                    // committed again.
                    pTargetStmt.executeUpdate();
                    String rowId = null;
                    
                    if (handleSpecialColumns) {
                        ResultSet resultSet = pTargetStmt.getReturnResultSet();
                        resultSet.next();
                        rowId = resultSet.getString(1);
                    }
                    if (commitTransaction) {
                        log.debug("[copyTableDataWithLOBEx] COMMIT " + schemaName + "." + tableName);
                        targetConnection.commit();
                    }
                    
                    insertCount += 1;
                    
                    if (handleSpecialColumns) { 
                        handleDataInsertionForSpecialColumnsInsertEx(tableName, schemaName, rowId, sourceResultSet,
                                                            metaData, specialColumns, targetConnection, 
                                                            mpColumnIndexFileName, commitTransaction);
                        
                        if(commitTransaction) {
                            log.debug("[copyTableDataWithLOBEx] COMMIT SPECIAL COLUMN UPDATE " + schemaName + "." + tableName);
                            targetConnection.commit();
                        }
                        
                        if (tempFiles.size() > 0) {
                            cleanupEx(tempFiles);
                            tempFiles.clear();
                        }
                        
                    }
                    
                    memoryUsed = 0; // make sure we reset the memory that has been used
                }
            }
            
            // Sends and commits whatever is still queued when the source is exhausted.
            if (batchMode && batchCount > 0) {
                pTargetStmt.executeBatch();
                
                if (commitTransaction) {
                    log.debug("[copyTableDataWithLOBEx] COMMIT " + schemaName + "." + tableName);
                    targetConnection.commit();
                }
                
                if (tempFiles.size() > 0) {
                    cleanupEx(tempFiles);
                    tempFiles.clear();
                }
                insertCount += batchCount;
            }
            
        } catch (SQLException e) {
            // A SQLException removes pending temp files and is rewrapped with the failing
            // statement; a JVM Error triggers a best-effort rollback. Other exceptions propagate
            // without removing the files.
            e.printStackTrace();
            if (tempFiles != null && tempFiles.size() > 0 ) {
                cleanupEx(tempFiles);
                tempFiles.clear();
            }
            throw new Exception("SQL exception '" + e.getMessage() + "' occurred while executing statement " + errStatement + ".");
        } catch(java.lang.Error err){
            try{
            	if(targetConnection != null)
            		targetConnection.rollback();
            }catch(Exception rollbackcatch){}
            throw err;
        }finally {
            if (sourceResultSet != null) {
                sourceResultSet.close();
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
    
    /**
     * Copies rows using Oracle update batching: after setExecuteBatch(n), executeUpdate queues
     * rows and returns 0 until the driver sends the n-th, then returns the count sent; sendBatch
     * pushes out whatever is still queued and returns its count. Each count is checked against
     * batchCount, and a mismatch rolls back (when committing) and fails the copy.
     */
    protected long copyTableDataWithLOBOracleStyle(
            final String tableName, final String schemaName, final List<ColumnBean> columnList, final String selectStmt, 
            final JdbcTemplate sourceJdbcTemplate, final JdbcTemplate targetJdbcTemplate, final int sourcePlatformId, final int targetPlatformId, 
            final int sourceRepId, final int targetRepId, final String commitIntervalValue, 
            final String fetchSizeValue, boolean commitTransaction, Map<String, ColumnBean> targetDataTypes, boolean sourceIsFAS) throws Exception {
        
        StringBuffer insertStmtBuffer = new StringBuffer();
        
        int commitInterval = 5000;
        int fetchSize = 5000;
        
        log.debug("[copyTableDataWithLOBOracleStyle] Processing " + schemaName + "." + tableName);
        log.debug("[copyTableDataWithLOBOracleStyle] commitTransaction = " + commitTransaction);
        log.debug("[copyTableDataWithLOBOracleStyle] commitIntervalValue = " + commitIntervalValue);
        log.debug("[copyTableDataWithLOBOracleStyle] fetchSizeValue = " + fetchSizeValue);
       
        if (commitIntervalValue != null && commitIntervalValue.trim().length() > 0) {
            commitInterval = Integer.parseInt(commitIntervalValue);
        }
        if (fetchSizeValue != null && fetchSizeValue.trim().length() > 0) {
            fetchSize = Integer.parseInt(fetchSizeValue);
        }
        // An interval below 1 becomes 0, meaning no count-based sends or commits; the only commit
        // then comes at the end of the copy.
        if (commitInterval < 1) {
            commitInterval = 0;
        }
        
        // Unlike the other loops, names are wrapped in double quotes with surroundWith rather than
        // surroundWithQuotes.
        insertStmtBuffer.append("INSERT INTO " + StringUtil.surroundWith(schemaName, "\"") + "." + StringUtil.surroundWith(tableName, "\"") + "(");
        StringBuffer valuesBuffer = new StringBuffer(" VALUES(");
        
        for (ColumnBean columnBean : columnList) {            
            if (columnBean.isFormulaColumn() && columnBean.isAutoGenerated()) continue;
            
            insertStmtBuffer.append(StringUtil.surroundWith(columnBean.getColumnName(), "\"") + ", ");
            valuesBuffer.append("?, ");
        }
        
        insertStmtBuffer.deleteCharAt(insertStmtBuffer.length() - 2);
        valuesBuffer.deleteCharAt(valuesBuffer.length() - 2);        
        
        Connection sourceConnection = sourceJdbcTemplate.getDataSource().getConnection();
        Connection targetConnection = targetJdbcTemplate.getDataSource().getConnection();       
        
        PreparedStatement pSourceStmt = null;
        ResultSet sourceResultSet = null;
        OraclePreparedStatement pTargetStmt = null;
        long insertCount = 0;
        
        String errStatement = selectStmt;
        List<File> tempFiles = null;
        try {
            pSourceStmt = sourceConnection.prepareStatement(selectStmt);
            pSourceStmt.setFetchSize(fetchSize);
            sourceResultSet = pSourceStmt.executeQuery();
            
            ResultSetMetaData metaData = sourceResultSet.getMetaData();
            Map<ColumnBean, Integer> specialColumns = getColumnsThatRequireSpecialHandlingEx(columnList, metaData);
            boolean batchMode = true;
            boolean handleSpecialColumns = false;
            
            if (specialColumns != null && specialColumns.size() > 0) { // handle LOB columns 
                handleSpecialColumns = true;
                batchMode = false;
            } else if (!isBatchModePossibleEx(columnList, metaData)) {
                batchMode = false;
            }
            
            if (commitInterval == 1) { // we do not need to use batch mode if there is only one row in a batch
                batchMode = false;
            }
            
            if (batchMode && hasLongColumn(columnList, metaData) && commitInterval > 1000) {
                commitInterval = 1000; // limit the batch size when LONG columns are present
            }
            
            insertStmtBuffer.append(")");
            valuesBuffer.append(")");           
            insertStmtBuffer.append(valuesBuffer);
            
            if (handleSpecialColumns) {
                insertStmtBuffer.append(" RETURNING ROWID INTO ? ");
            }
            
            String insertStmt = insertStmtBuffer.toString();
            pTargetStmt = (OraclePreparedStatement) targetConnection.prepareStatement(insertStmt);
            
            // The driver batch size follows the commit interval, capped at 50000: 80000 gives
            // 50000, while 0 or 1 gives 1.
            int batchSize = 1;
            
            if (batchMode) {
                if (commitInterval > 1) {
                    batchSize = ((commitInterval > 50000) ? 50000 : commitInterval); // cap the batch size at 50000
                }
                pTargetStmt.setExecuteBatch(batchSize);
            } else {
                pTargetStmt.setExecuteBatch(1);
            }
            
            log.debug("[copyTableDataWithLOBOracleStyle] batchSize = " + batchSize);
            errStatement = insertStmt;
            tempFiles = new ArrayList<File>();
            
            int memoryUsed = 0; // the amount of memory used by LONG datatypes
            boolean endBatch = false;
            int batchCount = 0;
            int rowCount = 0;
            
            while (sourceResultSet.next()) {
                
                HashMap<Integer, Long> mpColumnIndexFileName = new HashMap<Integer, Long>();
                int columnIndex = 1;
                // Bind variable
                for (columnIndex = 1; columnIndex <= metaData.getColumnCount(); columnIndex++) {
                    
                    Object retVal = bindVars(tableName, schemaName, columnList, pTargetStmt, 
                            sourceResultSet, columnIndex, metaData.getColumnType(columnIndex), 
                            memoryUsed, targetConnection, targetDataTypes, sourceIsFAS);
                    
                    if (retVal instanceof File) {
                       tempFiles.add((File) retVal);
                       endBatch = true;
                    } else if (retVal instanceof Integer) {
                        memoryUsed += ((Integer) retVal).intValue(); // add the amount of memory used for the LONG column   
                        
                        // Tested after each LONG column rather than once per row, so a single row
                        // can trigger the early send on its own.
                        if (memoryUsed > (longDataMaxMemorySize * 0.9)) {
                            log.debug("[copyTableDataWithLOBOracleStyle] " + tableName + ": " + " Memory used for LONG data [" + memoryUsed + "] reached 90% of threshold [" + longDataMaxMemorySize + "]");
                            endBatch = true;
                        }
                    }                                     
                }
                
                if (batchMode) {
                    // Trace with batch size 3: rows 1 and 2 return 0 and raise batchCount to 2;
                    // row 3 returns 3, matching batchCount 3, so insertCount becomes 3 and
                    // batchCount 0. The modulo test then calls sendBatch, which returns 0 with
                    // nothing queued, and the transaction commits.
                    rowCount = pTargetStmt.executeUpdate();
                    batchCount++;
                    if (rowCount > 0) {                        
                        // A positive count that differs from the rows queued since the last send
                        // means rows were lost or duplicated in flight, so the copy stops.
                        if (rowCount != batchCount) {
                            if(commitTransaction) { 
                                targetConnection.rollback();
                            }
                            throw new Exception("The number of rows in all the batches must equal the number of rows inserted. The number of rows batched (" + batchCount + ") is not equal to the number of rows inserted (" + rowCount + ").");
                        } else {
                            if (pTargetStmt.getExecuteBatch() > 1) {
                                log.debug("[copyTableDataWithLOBOracleStyle] [executeUpdate] rowCount = " + rowCount);
                            }
                        }                        
                        insertCount += rowCount;
                        batchCount = 0;                        
                        memoryUsed = 0;
                    }                    
                    // A spilled file or high memory forces sendBatch early so the queued LONG data
                    // is consumed; otherwise a send and commit happen whenever insertCount plus
                    // batchCount is a multiple of commitInterval.
                    if (commitInterval != 0 && (endBatch || ((insertCount + batchCount) % commitInterval == 0) )) {                        
                        rowCount = pTargetStmt.sendBatch();
                        insertCount += rowCount;
                        
                        if (rowCount > 0) {
                            log.debug("[copyTableDataWithLOBOracleStyle] [sendBatch] rowCount = " + rowCount);
                        }
                        
                        if (rowCount != batchCount) {
                            if(commitTransaction) {
                                targetConnection.rollback();
                            }    
                            throw new Exception("The number of rows in all the batches must equal the number of rows inserted. The number of rows batched (" + batchCount + ") is not equal to the number of rows inserted (" + rowCount + ").");
                        }
                        
                        batchCount = 0;                       
                        if(commitTransaction) {
                            log.debug("[copyTableDataWithLOBOracleStyle] COMMIT " + tableName);
                            targetConnection.commit();
                        }
                        memoryUsed = 0;
                        
                        if (endBatch) {
                             endBatch = false;
                        }                        
                    }                    
                    // Files are deleted only when nothing is queued, because queued rows still
                    // read from the open file streams when they are sent.
                    if (batchCount == 0 && tempFiles.size() > 0) {
                        cleanupEx(tempFiles);
                        tempFiles.clear();
                    }
                } else { // batch not possible
                    if (handleSpecialColumns) {
                        // For a non-batch copy the ROWID return is registered on each row, since
                        // special columns are filled by ROWID right after the insert.
                        pTargetStmt.registerReturnParameter(getParameterIndex(columnList, columnIndex), OracleTypes.ROWID);
                    }                    
                    rowCount = pTargetStmt.executeUpdate();
                    
                    insertCount += rowCount;
                    
                    if (handleSpecialColumns) {
                        ResultSet resultSet = pTargetStmt.getReturnResultSet();
                        resultSet.next();
                        String rowId = resultSet.getString(1);
                        handleDataInsertionForSpecialColumnsInsertEx(tableName, schemaName, rowId, sourceResultSet,
                                metaData, specialColumns, targetConnection, mpColumnIndexFileName, commitTransaction); 
                    }
                    // Commits by count of inserted rows: with an interval of 500, after rows 500,
                    // 1000 and so on. The final commit below covers the rest.
                    if (commitInterval != 0 && commitTransaction && (insertCount % commitInterval == 0)) {
                        log.debug("[copyTableDataWithLOBOracleStyle] COMMIT " + tableName);
                        targetConnection.commit();
                    }
                    
                    if (tempFiles.size() > 0) {
                        cleanupEx(tempFiles);
                        tempFiles.clear();
                    }                
                    memoryUsed = 0; // make sure we reset the memory that has been used
                }    
            }
            if (batchMode) {
                // Sends the rows still queued; the count returned must equal batchCount, which is
                // 0 when the last row already completed a send.
                rowCount = pTargetStmt.sendBatch();
                insertCount += rowCount;
                if (rowCount != batchCount) {
                    if(commitTransaction) {
                        targetConnection.rollback();
                    }    
                    throw new Exception("The number of rows in all the batches must equal the number of rows inserted. The number of rows batched (" + batchCount + ") is not equal to the number of rows inserted (" + rowCount + ").");
                }
                if (rowCount > 0) {
                    log.debug("[copyTableDataWithLOBOracleStyle] [sendBatch] rowCount = " + rowCount);
                }                
                if (tempFiles.size() > 0) {
                    cleanupEx(tempFiles);
                    tempFiles.clear();
                }
            } 
            
            if (commitTransaction) {
                log.debug("[copyTableDataWithLOBOracleStyle] COMMIT " + tableName);
                targetConnection.commit();
            }    
                           
        } catch (SQLException e) {
            e.printStackTrace();
            // A SQLException is logged, pending temp files are removed and the exception is
            // rewrapped with the failing statement. Other exceptions get the same cleanup and are
            // rethrown as they are; a JVM Error triggers a best-effort rollback.
            log.error(e);
            if (tempFiles != null && tempFiles.size() > 0 ) {
                cleanupEx(tempFiles);
                tempFiles.clear();
            }
            throw new Exception("SQL exception '" + e.getMessage() + "' occurred while executing statement " + errStatement + ".");
        } catch (Exception e) {
            log.error(e);
            if (tempFiles != null && tempFiles.size() > 0 ) {
                cleanupEx(tempFiles);
                tempFiles.clear();
            }
            throw e;            
        } catch(java.lang.Error err){
            try{
            	if(targetConnection != null)
            		targetConnection.rollback();
            }catch(Exception rollbackcatch){}
            throw err;
        }finally {
            if (sourceResultSet != null) {
                sourceResultSet.close();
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
    
    /**
     * Strips trailing whitespace but never removes the first character: "ab  " gives "ab", "   "
     * gives " ", and "" stays "" because substring(0, 0) is taken.
     */
    private String rtrim(String s){
        int i = s.length()-1;
        while (i > 0 && Character.isWhitespace(s.charAt(i))){
            i--;
        }
        return s.substring(0,i+1);
    }
    
    protected boolean isSourcePlatformFAS(int sourcePlatformId) {
        // Returns true for platform ids 10, 52 and -1 only; bindVars then treats VARCHAR source
        // values as possibly holding LOB placeholders, Base64 binary data or INFA_UDT text.
        if (sourcePlatformId == 10 || sourcePlatformId == 52 || sourcePlatformId == -1) {
            return true;
        }
        return false;
    }
    
    /**
     * Binds the value of a source column to the insert statement
     *
     * @param tableName
     * @param schemaName
     * @param columnList
     * @param pTargetStmt
     * @param sourceResultSet
     * @param columnIndex
     * @param columnType
     * @param memoryUsed
     * @param targetConnection
     * @param targetDataTypes
     * @param sourceIsFAS 
     * @return a File in case of a long datatype or an Integer indicating the amount of memory used
     * @throws Exception
     */
    protected Object bindVars(final String tableName, final String schemaName, 
                               final List<ColumnBean> columnList, final OraclePreparedStatement pTargetStmt, 
                               final ResultSet sourceResultSet, int columnIndex, 
                               final int columnType, int memoryUsed, final Connection targetConnection, 
                               Map<String, ColumnBean> targetDataTypes, boolean sourceIsFAS) throws Exception {
       Object retVal = null;
       File file;
       ColumnBean columnBean = columnList.get(columnIndex - 1);
       if (columnBean.isFormulaColumn() && columnBean.isAutoGenerated()) {
           return retVal; 
       }
       // Values are read at columnIndex but bound at the parameter of this column in the INSERT.
       int parameterIndex = getParameterIndex(columnList, columnIndex);
       
       switch (columnType) {
           case java.sql.Types.NCHAR:
           case java.sql.Types.CHAR:
               // Trailing padding is removed: "AB   " binds "AB". An all-blank value trims to a
               // single space by rtrim, so the space branch is reached only by an empty string.
               if (sourceResultSet.getString(columnIndex) != null) {
                   if (rtrim(sourceResultSet.getString(columnIndex)).length() > 0) {
                       pTargetStmt.setString(parameterIndex, rtrim(sourceResultSet.getString(columnIndex)));
                   } else {
                       pTargetStmt.setString(parameterIndex, " ");
                   }
               } else {
                   pTargetStmt.setNull(parameterIndex, columnType);
               }
               break;
               
           case java.sql.Types.BIGINT:
               // BIGINT goes through BigDecimal, so values beyond the range of long survive; a
               // NULL reaches setBigDecimal as null.
               pTargetStmt.setBigDecimal(parameterIndex, sourceResultSet.getBigDecimal(columnIndex));
               break;
               
           // LONG RAW data is read one byte at a time, counting from the caller's running total.
           // If the total passes longDataMaxMemorySize, the bytes read so far and the rest of the
           // stream go to a file, and the file is bound as a stream instead.
           case java.sql.Types.LONGVARBINARY: {
               file = null;
               InputStream inputStream = sourceResultSet.getBinaryStream(columnIndex);
               ByteArray bytes = new ByteArray();
               try {
                   if (inputStream != null) {
                       int x = -1;
                       while ((x = inputStream.read()) != -1) {
                           bytes.add((byte)x);
                           memoryUsed++;
                           if (memoryUsed > longDataMaxMemorySize) {
                               // saveLongRawToFile drains and closes the stream itself, so the
                               // loop breaks out at once.
                               file = saveLongRawToFile(tableName, columnIndex, pTargetStmt, sourceResultSet, columnType, inputStream, bytes);
                               break;
                           }                           
                       } 
                   }
               
               } finally {
                   if (inputStream != null) {
                       inputStream.close();
                   }
               }
               if (file == null) {
                   // getValue returns the whole backing array, which is at least 32000 bytes, but
                   // the bound length limits the read to the bytes actually collected.
                   ByteArrayInputStream byteInputStream = new ByteArrayInputStream(bytes.getValue());
                   pTargetStmt.setBinaryStream(parameterIndex, byteInputStream, bytes.length());                   
                   retVal = new Integer(bytes.length());
               } else {
                   inputStream = new FileInputStream(file);
                   // The file stream must stay open until the statement runs; recording it here
                   // lets cleanupEx close it before deleting the file.
                   tempFileReaders.put(file, inputStream);
                   pTargetStmt.setBinaryStream(parameterIndex, inputStream, Integer.MAX_VALUE); 
                   retVal = file;
               }
               
               break;
           }
               
           case java.sql.Types.VARBINARY:
               // VARBINARY is bound in full with no spilling or memory accounting.
               pTargetStmt.setBytes(parameterIndex, sourceResultSet.getBytes(columnIndex));                
               break;
               
           // LONG text follows the same pattern as LONG RAW, with the spilled file encoded as
           // UTF-8 and read back with a UTF-8 reader.
           case java.sql.Types.LONGVARCHAR: {
               file = null;
               Reader reader = sourceResultSet.getCharacterStream(columnIndex);
               StringBuffer chars = new StringBuffer();
               try {
                   
                   if (reader != null) {
                       int x = -1;
                       while ((x = reader.read()) != -1) {
                           chars.append((char)x);
                           memoryUsed++;
                           if (memoryUsed > longDataMaxMemorySize) {
                               file = saveLongToFile(tableName, columnIndex, pTargetStmt, sourceResultSet, columnType, reader, chars);
                               break;
                           }                           
                       }
                   }
               } finally {
                   if (reader != null) {
                       reader.close();
                   } 
               }
               
               if (file == null) {
                   StringReader sr = new StringReader(chars.toString());
                   pTargetStmt.setCharacterStream(parameterIndex, sr, chars.length());
                   retVal = new Integer(chars.length());
               } else {
                   reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
                   tempFileReaders.put(file, reader);
                   pTargetStmt.setCharacterStream(parameterIndex, reader, Integer.MAX_VALUE);
                   retVal = file;
               }
               
               break;
           }
               
           case java.sql.Types.NULL:
               // Type code 0 is java.sql.Types.NULL.
               pTargetStmt.setNull(parameterIndex, 0);
               break;
               
           case java.sql.Types.NUMERIC:
           case java.sql.Types.DOUBLE:
               // getObject detects a SQL NULL, so NULL is bound as a typed null and not as a zero
               // BigDecimal.
               if (sourceResultSet.getObject(columnIndex) == null) {
                   pTargetStmt.setNull(parameterIndex, columnType);
               } else {
                   pTargetStmt.setBigDecimal(parameterIndex, sourceResultSet.getBigDecimal(columnIndex));
               }
               break;
               
           case java.sql.Types.DECIMAL:
               // DECIMAL is handed to the driver unchanged, including null.
               pTargetStmt.setObject(parameterIndex, sourceResultSet.getObject(columnIndex));
               break;
               
           case java.sql.Types.INTEGER:
               if (sourceResultSet.getObject(columnIndex) == null) {
                   pTargetStmt.setNull(parameterIndex, columnType);
               } else {
                   pTargetStmt.setInt(parameterIndex, sourceResultSet.getInt(columnIndex));
               }
               break;
               
           case java.sql.Types.SMALLINT:
               if (sourceResultSet.getObject(columnIndex) == null) {
                   pTargetStmt.setNull(parameterIndex, columnType);
               } else {
                   pTargetStmt.setShort(parameterIndex, sourceResultSet.getShort(columnIndex));
               }
               break;
               
           case java.sql.Types.FLOAT:
               if (sourceResultSet.getObject(columnIndex) == null) {
                   pTargetStmt.setNull(parameterIndex, columnType);
               } else {
                   pTargetStmt.setFloat(parameterIndex, sourceResultSet.getFloat(columnIndex));
               }
               break;
               
           case java.sql.Types.VARCHAR:
               if (sourceResultSet.getString(columnIndex) != null) {
                   // Non-FAS sources bind the string directly. FAS sources consult the target
                   // column type, taken from targetDataTypes or from ALL_TAB_COLUMNS when the map
                   // has no entry.
                   if (!sourceIsFAS) {
                       pTargetStmt.setString(parameterIndex, sourceResultSet.getString(columnIndex));
                   } else {
                       String targetColType = null;
                       ColumnBean bean = targetDataTypes.get(columnBean.getColumnName());
                       if(bean!= null) targetColType = bean.getColumnType();
                       else {
                           PreparedStatement pStmt = null;
                           // The owner, table and column names are matched exactly as passed, so
                           // their case must match the data dictionary.
                           String query = "select DATA_TYPE , DATA_TYPE_OWNER from  ALL_TAB_COLUMNS where OWNER=? and TABLE_NAME=? and COLUMN_NAME=?";
                           pStmt = targetConnection.prepareStatement(query);
                           pStmt.setString(1, schemaName);
                           pStmt.setString(2, tableName);
                           pStmt.setString(3, columnBean.getColumnName());
                           
                           ResultSet rs = pStmt.executeQuery();
                           
                           targetColType = null;
                           
                           if (rs.next()) {
                               targetColType = rs.getString("DATA_TYPE");
                           }
                           rs.close();
                           pStmt.close();
                       }
                       // A CLOB or BLOB declared source gets a placeholder matching the target
                       // type; the real content is written later by handleSpecialType through the
                       // returned ROWID.
                       if ("CLOB".equals(columnBean.getColumnType()) || "BLOB".equals(columnBean.getColumnType())) {
                          if (targetColType != null && targetColType.equalsIgnoreCase("BLOB")) {
                              pTargetStmt.setBytes(parameterIndex, "-1".getBytes());
                          } else if (targetColType != null && targetColType.equalsIgnoreCase("CLOB")) {
                              pTargetStmt.setString(parameterIndex, "-1");
                          }
                       } else if("RAW".equals(columnBean.getColumnType()) || 
                           "LONG RAW".equalsIgnoreCase(columnBean.getColumnType()) || 
                           "VARBINARY".equalsIgnoreCase(columnBean.getColumnType())) {
                            // Binary source types arrive as Base64 text and are decoded with the
                            // MIME decoder before binding as bytes.
                            String lobData = sourceResultSet.getString(columnIndex);
                            Base64.Decoder decoder = Base64.getMimeDecoder();
                            byte[] dataBytes = decoder.decode(lobData);
                            pTargetStmt.setBytes(parameterIndex, dataBytes);
                       } else if ("INFA_UDT".equals(columnBean.getColumnType())) {
                           String data = sourceResultSet.getString(columnIndex);
                           Connection conn = targetConnection.getMetaData().getConnection();
                           // INFA_UDT text is turned into an object of the target column's type by
                           // CustomTypeUtil and bound as an object.
                           Object struct = CustomTypeUtil.buildStruct(conn, data, targetColType);
                           pTargetStmt.setObject(parameterIndex, struct);
                       } else {
                           pTargetStmt.setString(parameterIndex, sourceResultSet.getString(columnIndex));
                       }
                   }
               } else {
                   // A NULL VARCHAR is bound as a null string.
                   pTargetStmt.setString(parameterIndex, sourceResultSet.getString(columnIndex));
               }
               break;
               
           case java.sql.Types.BOOLEAN:
               if (sourceResultSet.getObject(columnIndex) == null) {
                   pTargetStmt.setNull(parameterIndex, columnType);
               } else {
                   pTargetStmt.setBoolean(parameterIndex, sourceResultSet.getBoolean(columnIndex));
               }
               break;
               
           case java.sql.Types.DATE:
           case java.sql.Types.TIMESTAMP:
               // DATE values are bound as timestamps so the time of day carried by an Oracle DATE
               // is kept.
               pTargetStmt.setTimestamp(parameterIndex, sourceResultSet.getTimestamp(columnIndex));
               break;
               
           case java.sql.Types.TIME:
               pTargetStmt.setTime(parameterIndex, sourceResultSet.getTime(columnIndex));
               break;
                              
           case java.sql.Types.STRUCT: {

               STRUCT struct = (STRUCT) sourceResultSet.getObject(columnIndex);               
               if (struct != null) {
                   // The descriptor is built from the declared type, qualified by owner when one
                   // is set (owner HR and type ADDR_T give HR.ADDR_T), on the target connection,
                   // and attached to the source STRUCT before binding.
                   StructDescriptor desc = StructDescriptor.createDescriptor(columnBean.getColumnTypeOwner() == null ? columnBean.getColumnType() : columnBean.getColumnTypeOwner() + "." + columnBean.getColumnType(), pTargetStmt.getConnection());
                   struct.setDescriptor(desc);
                   pTargetStmt.setSTRUCT(parameterIndex, struct);
               } else {
                   pTargetStmt.setNull(parameterIndex, columnType, columnBean.getColumnTypeOwner() == null ? columnBean.getColumnType() : columnBean.getColumnTypeOwner() + "." + columnBean.getColumnType());
               }
               
               break;
           }
          
           case java.sql.Types.ARRAY: {
               ARRAY array = (ARRAY) sourceResultSet.getObject(columnIndex);
               if (array != null) {
                   ArrayDescriptor desc = ArrayDescriptor.createDescriptor(columnBean.getColumnTypeOwner() == null ? columnBean.getColumnType() : columnBean.getColumnTypeOwner() + "." + columnBean.getColumnType(), pTargetStmt.getConnection());
                   // A new ARRAY is built on the target connection from the source elements, so
                   // the bound value belongs to the target's type.
                   ARRAY oraArray = new ARRAY(desc, pTargetStmt.getConnection(), array.getArray());
                   pTargetStmt.setARRAY(parameterIndex, oraArray);
               } else {
                   pTargetStmt.setNull(parameterIndex, columnType, columnBean.getColumnTypeOwner() == null ? columnBean.getColumnType() : columnBean.getColumnTypeOwner() + "." + columnBean.getColumnType());
               }
               
               break; 
           }
               
           // A non-null BLOB gets a small placeholder so the row has a LOB locator; the content is
           // streamed in later through SELECT ... FOR UPDATE on the returned ROWID.
           case java.sql.Types.BLOB: {
               String s = "-1";
               if (sourceResultSet.getBlob(columnIndex) == null) {
                   pTargetStmt.setBlob(parameterIndex, (Blob) null);
               } else {
                   pTargetStmt.setBytes(parameterIndex, s.getBytes());
               }
               
               break;
           }
               
           case java.sql.Types.CLOB:
               // For INFA_UDT, the CLOB text is read in 1024-character chunks and converted with
               // the target type name. A null value binds a typed null named owner.type when the
               // owner is known.
               if ("INFA_UDT".equals(columnBean.getColumnType())) {
                   String targetColType = null;
                   String targetColTypeOwner = null;
                   ColumnBean bean = targetDataTypes.get(columnBean.getColumnName());
                   if(bean != null) {
                       targetColType = bean.getColumnType();
                       targetColTypeOwner = bean.getColumnTypeOwner();
                   } else {
                       String colTypeQuery = "select DATA_TYPE , DATA_TYPE_OWNER from  ALL_TAB_COLUMNS "
                                   + "where OWNER=? and TABLE_NAME=? "
                                   + "and COLUMN_NAME=?";
                       PreparedStatement pStmt = targetConnection.prepareStatement(colTypeQuery);
                       pStmt.setString(1, schemaName);
                       pStmt.setString(2, tableName);
                       pStmt.setString(3, columnBean.getColumnName());
                       ResultSet rs = pStmt.executeQuery();
                       
                       if (rs.next()) {
                           targetColType = rs.getString("DATA_TYPE");
                           targetColTypeOwner = rs.getString("DATA_TYPE_OWNER");
                       }
                       
                       rs.close();
                       pStmt.close();
                   }
                   if (sourceResultSet.getClob(columnIndex) == null) {
                       pTargetStmt.setNull(parameterIndex, columnType, (targetColTypeOwner == null 
                                                                       ? targetColType 
                                                                       : targetColTypeOwner + "." + targetColType));
                   } else {
                       Clob clobData = sourceResultSet.getClob(columnIndex);
                       BufferedReader reader1 = new BufferedReader(clobData.getCharacterStream());
                       int count = 0;
                       char[] charBytes = new char[1024];
                       StringBuffer clobDataString = new StringBuffer();
                       while ( (count = reader1.read (charBytes)) != -1) {
                           clobDataString.append (new String(charBytes, 0, count));
                       }
                       Connection conn = targetConnection.getMetaData().getConnection();     
                       Object struct = CustomTypeUtil.buildStruct(conn, clobDataString.toString(), targetColType);
                       pTargetStmt.setObject(parameterIndex, struct);
                   }
               } else if (sourceResultSet.getClob(columnIndex) == null) {
                   pTargetStmt.setClob(parameterIndex, (Clob) null);
               } else {
                   pTargetStmt.setString(parameterIndex, "-1");
               }
               break;
               
            default:
                try {
                    // 1111 is java.sql.Types.OTHER; when the target column is UROWID, the source
                    // ROWID is bound directly and the method returns at once.
                    if (columnType == 1111) {
                        String targetColType = null;
                        ColumnBean bean = targetDataTypes.get(columnBean.getColumnName());
                        if (bean != null) {
                            targetColType = bean.getColumnType();
                            if (targetColType != null && targetColType.equals("UROWID")) {
                                pTargetStmt.setROWID(parameterIndex, ((OracleResultSet)sourceResultSet).getROWID(columnIndex));
                                return null;
                            }
                        }
                    }
                    
                    // Any other type passes through getObject and setObject; a NULL is bound with
                    // the declared type name, owner-qualified when an owner is set.
                    Object object = sourceResultSet.getObject(columnIndex);
                    if (object == null ) {
                        pTargetStmt.setNull(parameterIndex, columnType, (columnBean.getColumnTypeOwner() == null 
                                                                        ? columnBean.getColumnType() 
                                                                        : columnBean.getColumnTypeOwner() 
                                                                            + "." + columnBean.getColumnType()));
                    } else {
                        pTargetStmt.setObject(parameterIndex, object);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    throw e;
                }
                
                break;
        }
        return retVal;
    }
    
    private File saveLongToFile(final String tableName, final int columnIndex, 
                                final PreparedStatement pTargetStmt, 
                                final ResultSet sourceResultSet, 
                                final int columnType, final Reader reader, 
                                final StringBuffer buf) throws Exception {
        
    	// A fresh millisecond timestamp names the file. It is written as UTF-8 with the characters
    	// already buffered first, then the rest of the reader, and the reader is closed. Types
    	// other than LONGVARCHAR return null and write nothing.
    	long timeInMillis = Calendar.getInstance().getTimeInMillis();
        final String fileName = tableName + "_" + columnIndex + "_" + timeInMillis;
        
        File lFile = new File(tempDirectory, fileName);
        
        switch (columnType) {            
            case java.sql.Types.LONGVARCHAR:
                log.debug("[saveLongToFile] Writing long value to " + lFile.getPath());
                
                Writer os = new OutputStreamWriter(new FileOutputStream(lFile), "UTF-8");
                try {
                    
                    for (int i = 0; i < buf.length(); i++) {
                        os.write(buf.charAt(i));
                    }
                    if (reader != null) {
                        int b = -1;
                        while ((b = reader.read()) != -1) {
                            os.write((char)b);
                        }
                    }
                } finally {
                    if (os != null) {
                        os.close();
                    }
                    if (reader != null) {
                        reader.close();
                    }
                }                
                return lFile;
                
            default:
                return null;
        }
    } 
    
    /**
     * Byte counterpart of saveLongToFile: buffered bytes first, then the rest of the stream,
     * written to a new tableName_columnIndex_millis file. The input stream is closed, and types
     * other than LONGVARBINARY return null.
     */
    private File saveLongRawToFile(final String tableName, final int columnIndex, 
                                   final PreparedStatement pTargetStmt, 
                                   final ResultSet sourceDataResultSet, 
                                   final int columnType, final InputStream inputStream, 
                                   final ByteArray bytes) throws Exception {
        
        long timeInMillis = Calendar.getInstance().getTimeInMillis();
        final String fileName = tableName + "_" + columnIndex + "_" + timeInMillis;
        
        File lFile = new File(tempDirectory, fileName);
        
        switch (columnType) {
            
            case java.sql.Types.LONGVARBINARY:
              log.debug("[saveLongRawToFile] Writing long raw value to " + lFile.getPath());
              
              FileOutputStream os = new FileOutputStream(lFile);
              try {
                  
                  for (int i = 0; i < bytes.length(); i++) {
                      os.write(bytes.byteAt(i));
                  }
                  
                  if (inputStream != null) {
                      int b = -1;
                      while ((b = inputStream.read()) != -1) {
                          // The cast keeps the low eight bits that write uses, so each byte is
                          // written unchanged.
                          os.write((char)b);
                      }
                  }
              } finally {
                  if (os != null) {
                      os.close();
                  }
                  if (inputStream != null) {
                      inputStream.close();
                  }
              }                
              return lFile;
              
           default:
               return null;
        }
    }
    
    protected boolean isBatchModePossibleEx(List<ColumnBean> columnList, ResultSetMetaData metaData) throws Exception {
        // In the newer loops only BLOB and CLOB prevent batching; LONG types are batched with
        // memory accounting and file spilling instead.
        boolean batchModePossible = true;
        int columnType;
        for (int columnIndex = 1; columnIndex <= metaData.getColumnCount(); columnIndex++) {
            columnType = metaData.getColumnType(columnIndex);
            switch (columnType) {
                case Types.BLOB:
                case Types.CLOB: 
                    batchModePossible = false;
                    break;
                default:
                    break;
            }
        }
        return batchModePossible;
    } 
    
    private boolean hasLongColumn(List<ColumnBean> columnList, ResultSetMetaData metaData) throws Exception {
        // The case falls through into default, which only breaks; the result is true if any column
        // is LONGVARBINARY or LONGVARCHAR.
        boolean hasLongColumn = false;
        
        int columnType;
        for (int columnIndex = 1; columnIndex <= metaData.getColumnCount(); columnIndex++) {
            columnType = metaData.getColumnType(columnIndex);
            switch (columnType) {
                case java.sql.Types.LONGVARBINARY:                
                case java.sql.Types.LONGVARCHAR:
                    hasLongColumn = true;                    
                default:
                    break;
            }
        }
        return hasLongColumn;
    }
    
    protected Map<ColumnBean, Integer> getColumnsThatRequireSpecialHandlingEx(List<ColumnBean> columnList, ResultSetMetaData metaData) throws Exception {
        // BLOB and CLOB columns are special unless declared INFA_UDT, since those are bound whole
        // as objects by bindVars. VARCHAR columns declared CLOB or BLOB are also special, because
        // bindVars only bound a placeholder for them.
        Map<ColumnBean, Integer> specialColumns = new HashMap<ColumnBean, Integer>();
        for (int columnIndex = 1; columnIndex <= metaData.getColumnCount(); columnIndex++) {
            int columnType = metaData.getColumnType(columnIndex);
            switch (columnType) {
                case Types.BLOB:
                case Types.CLOB: 
                    if (!"INFA_UDT".equals(columnList.get(columnIndex - 1).getColumnType())) {
                        specialColumns.put(columnList.get(columnIndex - 1), columnIndex);
                    }
                    break;
                    
                case java.sql.Types.VARCHAR:
                    if(("CLOB".equals(columnList.get(columnIndex - 1).getColumnType())) || ("BLOB".equals(columnList.get(columnIndex - 1).getColumnType()))) {
                        specialColumns.put(columnList.get(columnIndex - 1), columnIndex);
                    }
                default:
                    break;
            }
        }
        
        return specialColumns;
    }
    
    /**
     * For each special column of one inserted row, runs a separate SELECT ... FOR UPDATE by ROWID
     * and lets handleSpecialType write the locator. This works because bindVars bound non-null
     * placeholders, so each LOB already has a locator. The switch has only a default branch.
     */
    protected void handleDataInsertionForSpecialColumnsInsertEx(final String tableName, final String schemaName, 
                                                                final String currentRowId, final ResultSet sourceResultSet, 
                                                                final ResultSetMetaData metaData, 
                                                                final Map<ColumnBean, Integer> specialColumns, 
                                                                final Connection targetConnection, 
                                                                final HashMap<Integer, Long> mpColumnIndexFileName, 
                                                                final boolean commitTransaction) throws Exception {
        int columnType;
        Set<ColumnBean> specialColumnBeanList = specialColumns.keySet();
        
        for (ColumnBean specialColumnBean : specialColumnBeanList) {
            int sourceColumnIndex = specialColumns.get(specialColumnBean);                         
            columnType = metaData.getColumnType(sourceColumnIndex);                               
            PreparedStatement pStmt = null;
            switch (columnType) {                
            default:{
                Map<ColumnBean, Integer> tmpSpecialColumns = new HashMap<ColumnBean, Integer>();
                tmpSpecialColumns.put(specialColumnBean, sourceColumnIndex);
                
                StringBuffer stmtBuffer = new StringBuffer("SELECT ");
                
                // Narrowing the set to one entry drives the inner loop only; the outer loop keeps
                // iterating the original key set.
                specialColumnBeanList = tmpSpecialColumns.keySet();
                
                for (ColumnBean otherSpecialColumnBean : specialColumnBeanList) {
                    stmtBuffer.append(StringUtil.surroundWithQuotes(otherSpecialColumnBean.getColumnName()) + ",");
                }
                
                stmtBuffer.deleteCharAt(stmtBuffer.length() - 1);
                stmtBuffer.append(" FROM " + StringUtil.surroundWithQuotes(schemaName) + "." + StringUtil.surroundWithQuotes(tableName) + " WHERE ROWID = ? FOR UPDATE");
                
                String stmt = stmtBuffer.toString();                        
                pStmt = targetConnection.prepareStatement(stmt);
                pStmt.setString(1, currentRowId);
                               
                ResultSet targetDataResultSet = pStmt.executeQuery();
                try {
	                int targetColumnIndex = 1;
	                
	                if (targetDataResultSet.next()) {
	                    for (ColumnBean otherSpecialColumnBean : specialColumnBeanList) {
	                        sourceColumnIndex = specialColumns.get(otherSpecialColumnBean);
	                        columnType = metaData.getColumnType(sourceColumnIndex);                            
	                        handleSpecialType(sourceResultSet, targetDataResultSet, 
	                                sourceColumnIndex, targetColumnIndex, columnType, 
	                                targetConnection, mpColumnIndexFileName);
	                        targetColumnIndex += 1;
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
                break;
            }
           
            }
        }
    }
    
    /**
     * Each recorded stream is closed before its file is deleted, since the bound stream still has
     * the file open; close failures are ignored so deletion still goes ahead.
     */
    protected void cleanupEx(List<File> files) {
        if (files != null) {
            for (File file: files) {
                java.io.Closeable openReader = tempFileReaders.remove(file);
                if (openReader != null) {
                    try {
                        openReader.close();
                    } catch (Exception e) {}
                }
                if(file.isFile()) {
                    file.delete();
                }
            }
        }
    }
    
    /**
     * This class is used to store the binary data extracted for long data types
     * 
     */
    class ByteArray {
        /**
         * Growable byte buffer for LONG RAW data, starting at 32000 bytes; count is the number of
         * bytes actually stored.
         */
        byte[] value = new byte[32000];
        int count;
        
        public synchronized void add(byte b) {
            final int newCount = count + 1;            
            if (newCount > value.length) {
                grow(newCount);
            }            
            value[count++] = b;                    
        }

        private void grow(int minimumSize) {
            // Each growth roughly doubles the buffer: 32000 becomes 64002, then 128006.
            int newSize = (value.length + 1) * 2;
            // If the doubled size overflows int and turns negative, the buffer grows to
            // Integer.MAX_VALUE instead.
            if (newSize < 0) {
                newSize = Integer.MAX_VALUE;
            } else if (minimumSize > newSize) {
                newSize = minimumSize;
            }
            byte[] newValue = new byte[newSize];
            System.arraycopy(value, 0, newValue, 0, count);
            value = newValue;            
        }
        
        public byte byteAt(int index) throws Exception {
            // Rejects indexes outside the stored bytes, even when the backing array is larger.
            if ((index < 0) || (index >= count)) {
                throw new Exception("The byte array index is out of bounds.");
            }
            return value[index];
        }
        
        public int length() {
            return count;
        }
        
        public byte[] getValue() {
            return value;
        }
    }
    
    /**
     * Check to see if the column types are any of the supported datatypes
     * Used to decide whether the append hint can be used for a select over a database link
     * @param columnList list of column beans contains table column details
     * @return true if custom data type found
     */
    protected boolean hasCustomDataType(final List<ColumnBean> columnList) {
        // Uses the same type list as canDoInsertAsSelect. It returns true at the first column
        // whose declared type is outside the list; null or blank types count as supported.
        boolean customTypeFound = false;
        
        String[] manageableTypes = { "VARCHAR2", "NVARCHAR2", "VARCHAR", "CHAR", "NCHAR", 
                "NUMERIC", "NUMBER", "DECIMAL", "PLS_INTEGER", 
                "BINARY_INTEGER", "DATE", "TIMESTAMP", "TIMESTAMP(6)", "ROWID", 
                "UROWID", "CLOB", "BLOB", "RAW" };
        
        for (ColumnBean columnBean: columnList) {
            boolean isSupportedColumn = false;
            for (String manageableType: manageableTypes) {
                if ( (columnBean.getColumnType() == null) 
                        || (columnBean.getColumnType() != null 
                                && columnBean.getColumnType().trim().length() == 0) 
                                        || (manageableType.equalsIgnoreCase(columnBean.getColumnType()))) {
                    isSupportedColumn = true;
                    break;
                }
            }
            if (!isSupportedColumn) {
                customTypeFound = true; // found things that we should not setup append
                break; // no need to check any more
            }
        }            
        return customTypeFound;
    }
    
    public static void main(String[] args) {
        // Creating an instance loads the class and runs the static initializer, so the
        // system-property checks above run and any bad path fails here.
        new CopyTableDataForOracleDAOImpl();
    }
}
