package com.vallaza.services.impl;

import com.vallaza.aop.AMEngineLogAdvice;
import com.vallaza.dao.ImportComponentDAO;
import com.vallaza.dao.ImportSharedDAO;
import com.vallaza.dao.JobDAO;
import com.vallaza.domain.impl.DbDataRepositoryBean;
import com.vallaza.domain.impl.JobBean;
import com.vallaza.encrypt.Encryptor;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.jdbc.AMJdbcTemplate;
import com.vallaza.services.Service;
import com.vallaza.services.exception.CompletedWithWarningsException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Job step that imports component and shared-data XML files into the repository. If at least one
 * commit happened, it then realigns the table sequences on the ID database.
 */
public class ImportServiceImpl implements Service{

	
	/**
	 * Platform used to look up jobDao. It stays 1 until setAMHome supplies the repository's
	 * platform id.
	 */
	private int homePlatformId = 1; 
	private AMEngineLogAdvice advice;
	protected static final String DBTYPE_ORACLE = "ORACLE";
	protected static final String DBTYPE_DB2 = "DB2";
	protected static final String DBTYPE_SQLSERVER = "SQLSERVER";
	private static final Log logger = LogFactory.getLog(ImportServiceImpl.class);
	private String dbType;
	/**
	 * Comma-separated entries of TABLE#PK_COLUMN#SEQUENCE, one for each component table whose
	 * sequence is realigned after a committed import.
	 */
	private final String component_data =	"XA_DEFN_ENTITY#DEFN_ENTITY_ID#XA_DEFN_ENTITY_S," + 
											"XA_DEFN_ENTITY_PARAM_VALUES#DEFN_ENTITY_PARAM_ID#XA_DEFN_ENTITY_PARAM_VALUES_S," +
											"XA_DEFN_RESTORE_JOB#DEFN_RESTORE_JOB_ID#XA_DEFN_RESTORE_JOB_S," +
											"XA_DEFN_RESTORE_TXN#DEFN_RESTORE_TXN_ID#XA_DEFN_RESTORE_TXN_S," +
											"XA_DEFN_RESTORE_TXN_PARAMS#DEFN_RESTORE_TXN_PARAM_ID#XA_DEFN_RESTORE_TXN_PARAMS_S," +
											"XA_DEFN_RETIRE_ATTR#DEFN_RETIRE_ATTR_ID#XA_DEFN_RETIRE_ATTR_S," +
											"XA_ENTITIES#ENTITY_ID#XA_ENTITIES_S," +
											"XA_ENTITY_CONSTRAINTS#ENTITY_CONS_ID#XA_ENTITY_CONSTRAINTS_S," +
											"XA_ENTITY_DRIVING_TABLES_EXT#DRIVING_TABLE_EXT_ID#XA_ENTITY_DRIVING_TABLES_EXT_S," +
											"XA_ENTITY_PARAMS#ENTITY_PARAM_ID#XA_ENTITY_PARAMS_S," +
											"XA_ENTITY_POLICY#ENTITY_POLICY_ID#XA_ENTITY_POLICY_S," +
											"XA_ENTITY_REF_TABLES#ENTITY_REF_ID#XA_ENTITY_REF_TABLES_S," +
											"XA_ENTITY_STEPS#ENTITY_STEP_ID#XA_ENTITY_STEPS_S," +
											"XA_ENTITY_STEP_API_PARAMS#ENTITY_STEP_API_ID#XA_ENTITY_STEP_API_PARAMS_S," +
											"XA_ENTITY_TABLES#ENTITY_TABLE_ID#XA_ENTITY_TABLES_S," +
											"XA_ENTITY_TABLE_EXT_COLS#EXT_COL_ID#XA_ENTITY_TABLE_EXT_COLS_S," +
											"XA_ENTITY_TABLE_EXT_COL_PAR#EXT_COL_PAR_ID#XA_ENTITY_TABLE_EXT_COL_PAR_S," +
											"XA_GC_DETAIL_REPORT#GC_DETAIL_REPORT_ID#XA_GC_DETAIL_REPORT_S," +
											"XA_GC_ORG_REPORT#GC_ORG_REPORT_ID#XA_GC_ORG_REPORT_S," +
											"XA_GC_ORG_RULE_REPORT#GC_ORG_RULE_REPORT_ID#XA_GC_ORG_RULE_REPORT_S," +
											"XA_GC_REPORT#GC_REPORT_ID#XA_GC_REPORT_S," +
											"XA_GC_ROWCOUNT_REPORT#GC_ROWCOUNT_REPORT_ID#XA_GC_ROWCOUNT_REPORT_S," +
											"XA_INTERIMS#INTERIM_ID#XA_INTERIMS_S," +
											"XA_INTERIM_COLUMNS#INTERIM_COLUMN_ID#XA_INTERIM_COLUMNS_S," +
											"XA_INTERIM_DEFAULT_COLUMNS#DEFAULT_COLUMN_ID#XA_INTERIM_DEFAULT_COLUMNS_S," +
											"XA_INTERIM_INDEXES#INTERIM_INDEX_ID#XA_INTERIM_INDEXES_S," +
											"XA_JOB_ENTITY_PARAM_VALUES#JOB_ENTITY_PARAM_ID#XA_JOB_ENTITY_PARAM_VALUES_S," +
											"XA_POLICY#POLICY_ID#XA_POLICY_S," +
											"XA_REF_COLUMNS#REF_COLUMN_ID#XA_REF_COLUMNS_S," +
											"XA_REF_DISPLAY_COLUMNS#REF_DISPLAY_COLUMN_ID#XA_REF_DISPLAY_COLUMNS_S," +
											"XA_SECURITY_PARAMETER_XREF#XREF_ID#XA_SECURITY_PARAMETER_XREF_S," +
											"XA_SQL_PARAM_MAPPING#SQL_PARAM_MAPPING_ID#XA_SQL_PARAM_MAPPING_S," +
											"XA_SQL_XREF_MAPPINGS#SQL_XREF_MAPPING_ID#XA_SQL_XREF_MAPPINGS_S," +
											"XA_STEP_ROWCOUNT_REPORT#STEP_ROWCOUNT_REPORT_ID#XA_STEP_ROWCOUNT_REPORT_S";
	
	/**
	 * Same format for the shared metadata tables. These are realigned before the component tables.
	 */
	private final String shared_data = 		"AM_META_SCHEMAS#META_SCHEMA_ID#AM_META_SCHEMAS_S," +
											"AM_META_APPLICATIONS#META_APPLICATION_ID#AM_META_APPLICATIONS_S," +
											"AM_META_TABLES#META_TABLE_ID#AM_META_TABLES_S," +
											"AM_META_COLUMNS#META_COLUMN_ID#AM_META_COLUMNS_S," +
											"AM_META_CONSTRAINTS#META_CONSTRAINT_ID#AM_META_CONSTRAINTS_S," +
											"AM_META_CONS_COLUMNS#META_CONS_COLUMN_ID#AM_META_CONS_COLUMNS_S," +
											"AM_META_SQL_STATEMENTS#META_SQL_STATEMENT_ID#AM_META_SQL_STATEMENTS_S," +
											"AM_META_API#META_API_ID#AM_META_API_S," +
											"AM_META_API_TEXT#META_API_TEXT_ID#AM_META_API_TEXT_S," +
											"AM_META_CONSTRAINT_PRODUCTS#META_CONSTRAINT_PRODUCT_ID#AM_META_CONSTRAINT_PRODUCTS_S," +
											"AM_META_DISABLE_TRIGGERS#META_TRIGGER_PRODUCT_ID#AM_META_DISABLE_TRIGGERS_S," +
											"AM_META_TABLE_TAGS#TABLE_TAG_ID#AM_META_TABLE_TAGS_S," +
											"AM_META_TRIGGERS#META_TRIGGER_ID#AM_META_TRIGGERS_S";
		
	/**
	 * This method retrieves the input parameters,processes the xmls present in the given directory and calls the import methods in DAO
	 */
	@Override
	public void execute(Integer jobId, Integer stepId, Map<String, Object> dynamicParams) throws Exception{
		logger.info("Beginning of execute in ImportServiceImpl");
		JobDAO jobDAO = (JobDAO)AMBeanFactory.get("jobDao", this.getHomePlatformId());
		JobBean jbean = jobDAO.getJobDetails(jobId);
		int defnId = jbean.getDefinitionId();
		String directoryName = null;
		boolean singleCommit = false;
		boolean continueOnError = false;
		boolean filesOnClient = false;
		ImportComponentDAO importDAO = null;
		ImportSharedDAO importSharedDAO = null;
			//fetch input parameters 
		directoryName = dynamicParams.get("IMPORT_FOLDER_NAME").toString();
		singleCommit = dynamicParams.get("IMPORT_SINGLE_COMMIT").toString().equalsIgnoreCase("Yes");
		continueOnError = dynamicParams.get("IMPORT_PROCEED_ON_ERROR").toString().equalsIgnoreCase("Yes");
		filesOnClient = dynamicParams.get("FILES_ON_CLIENT").toString().equalsIgnoreCase("Yes");	
		String idDbDriver=dynamicParams.get("ID_DB_DRIVER").toString();
		String idDbUrl=dynamicParams.get("ID_DB_URL").toString();
		String idDbUserName=dynamicParams.get("ID_DB_USERNAME").toString();
		String idDbPassword=dynamicParams.get("ID_DB_PWD").toString();
		boolean updateSequences = false;
		importDAO = (ImportComponentDAO)AMBeanFactory.get("importComponentDAO");
		importSharedDAO = (ImportSharedDAO)AMBeanFactory.get("importSharedDAO");
		System.out.println("SIN CHECK"+importDAO.getDbType());
		// With autocommit off, every import write is held until an explicit commit or rollback
		// below.
		Connection conn = createGlobalConn();			
		conn.setAutoCommit(false);
		advice = new AMEngineLogAdvice();/** New object of AMEngineLogAdvice to record messages to the events view */
		// Must run before the DAOs receive dbType below. On failure, dbType keeps its previous
		// value, which is null on first use.
		getDBType(conn);
		importDAO.setDbType(dbType);
		importSharedDAO.setDbType(dbType);
		importDAO.setAdvice(advice, stepId);
		importSharedDAO.setAdvice(advice, stepId);
		// Needs advice, which is created above.
		cleanUpTmpDirectory(conn,defnId,stepId);					//delete temporary files of previous terminated and completed import jobs from tmp folder
		// Uploaded files are expected as tmp/<defnId>.zip under the main path, and the folder name
		// the user gave is replaced.
		if (filesOnClient) directoryName = (String)((AMBeanFactory.mainPath)+"tmp"+File.separator+defnId+".zip");
		advice.message(stepId, "directory name is"+directoryName);								/** Adding messages to the job events table */
		logger.info("Check if directory exists and is readable: "+directoryName);
		File file = new File(directoryName);
		if(!file.exists())
		{
			logger.error("The user entered directory-" + directoryName + " does not exist on the server");
			advice.message(stepId, "The user entered directory-" + directoryName + " does not exist on the server");			/** Adding messages to the job events table */
			// The finally below is not yet in effect, so each early return closes the connection
			// itself.
			conn.close();
			return;
		}
		if(!file.canRead())
		{
			logger.error(directoryName + " does not have read permissions");
			advice.message(stepId, directoryName + " does not have read permissions");			/** Adding messages to the job events table */
			conn.close();
			return;
		}		
		
		File[] filesToImport = null;
		if(filesOnClient)
		{
			filesToImport = unzipFiles(file);
		} else {
			// listFiles returns null when the path is not a directory or cannot be read. Only
			// names ending in lowercase ".xml" are taken.
			filesToImport = getFilesToImport(file);	//gets the xml file names to be imported from the given directory
		}
		advice.message(stepId, "Fetched all xml files from the folder");				/** Adding messages to the job events table */
		logger.info("Fetched all xml files from the folder");
		boolean success = false;
		boolean allFilesPassed = true;
		boolean completeWithWarnings = false;
		try {
			if (filesToImport == null)
				throw new Exception("No files could be read from " + directoryName + ". Go to Jobs > Job Log and check the log.");
			for(File currentFile:filesToImport)
			{
				if (currentFile == null)
					continue;
				advice.message(stepId, "Processing file "+ currentFile.getAbsolutePath());				/** Adding messages to the job events table */
				FileReader fo = null;
				BufferedReader bfo = null;
				String line;
				boolean isComponent = false;
				boolean isShared = false;
				try{
					fo = new FileReader(currentFile);
					bfo = new BufferedReader(fo);
					int lineCount = 0;
					while((line = bfo.readLine()) != null)
					{	
						System.out.println(line);
						// Only the first 11 lines are inspected, and the twelfth is read and
						// discarded. A line holding both markers counts as shared, because
						// "<tables>" is checked first.
						if(lineCount > 10)
							break;
						if(line.contains("<tables>"))
						{
							isShared = true;
							isComponent = false;
							break;
						}
						else
						{
							if(line.contains("xa_entities"))
							{
								isComponent = true;
								isShared = false;
								break;
							}
						}
						++lineCount;
					}
				}
				finally
				{
					if (bfo != null) bfo.close();
					if (fo != null) fo.close();
				}
				if(isComponent && !isShared)
				{
					logger.info("Component file");
					importDAO.importComponent(currentFile.getAbsolutePath(),conn);	//calls importComponent for that particular xml file
					success = importDAO.runInsertParsing(currentFile.getAbsolutePath());	
				}
				else if(isShared && !isComponent)
				{
					logger.info("Shared data file");
					importSharedDAO.importShared(currentFile.getAbsolutePath(),5000, conn);
					success = importSharedDAO.runInsertParsing(currentFile.getAbsolutePath());
				}
				else
				{
					logger.info("Invalid xml,neither a component nor a shared data file");
					advice.message(stepId, "Ignoring "+ currentFile.getAbsolutePath()+ " invalid file for import");
					success = false;
				}
				//success is returned by import component or import shared according to the type of the filebeing imported
				if(singleCommit)
				{
					// In single-commit mode each file is committed or rolled back on its own and
					// the loop goes on. A failure only marks the job as completed with warnings.
					if(success)
					{
						conn.commit();
						// One successful commit is enough to trigger the sequence update after the
						// loop.
						updateSequences =true;
					}
					else
					{
						completeWithWarnings = true;
						conn.rollback();
						allFilesPassed = false;
						advice.message(stepId, "Exception occured during Import of "+ currentFile.getAbsolutePath()+ ". Check error log for details");
					}
				}
				else if((!singleCommit&& continueOnError)||!singleCommit )
				{
					// This branch runs whenever singleCommit is false, whatever continueOnError
					// holds.
					if(!success)  //without single commit a failed file rolls back all imported files and stops the import
					{
						allFilesPassed = false;
						logger.error("Exception occured during Import of "+ currentFile.getAbsolutePath()+ ". Check error log for details");
						advice.message(stepId, "Exception occured during Import of "+ currentFile.getAbsolutePath()+ ". Check error log for details");
						conn.rollback();
						throw new Exception("An exception occurred while importing the "+  currentFile.getAbsolutePath() + " file. Go to Jobs > Job Log and check the log.");
					}
				}
				//continue with next xml file
			}
			// Without single commit all files share one transaction, which is committed only here,
			// after every file has succeeded.
			if(!singleCommit )
			{
				
					if(!allFilesPassed)
					{
						logger.info("All files were not successfully imported.No changes were saved.Please correct errors and run import again");
						advice.message(stepId, "All files were not successfully imported.No changes were saved.Please correct errors and run import again");
						throw new Exception("All files were not imported. Changes were not saved. Correct the errors and import the files.");
					}
					else
					{
						conn.commit();
						updateSequences = true; //update the sequences, this has to done only once for all the files being imported
					}
			}
			//update sequences in the database here						
			if(updateSequences)
			{
				advice.message(stepId,"before updating sequences");				/** Adding messages to the job events table */
			//retrieve name of the sequence and table for each type of import
				String[] sharedData = getDetails(shared_data, ",");
				String[] componentData = getDetails(component_data, ",");
				// Sequences are realigned on the separate ID database connection, using the dbType
				// detected from the main connection.
				Connection idConn = getIDConnection(idDbDriver,idDbUrl,idDbUserName, idDbPassword);
				if (idConn == null)
					throw new Exception("Could not connect to the ID database. Sequences were not updated. Go to Jobs > Job Log and check the log.");
				
				updateSequences(sharedData, idConn);							//update sharedData sequences
				updateSequences(componentData, idConn);							//update componentData sequences
				conn.commit();
				idConn.commit();
				idConn.close();
				advice.message(stepId,"after updating sequences");				/** Adding messages to the job events table */
			}
			if(singleCommit && completeWithWarnings)
			{
				logger.info("one of the files did not pass");
				advice.message(stepId, "Import completed with warnings,please refer log for details");		/** Adding messages to the job events table */
				// Thrown only after the sequences have been updated and committed, so the files
				// that did import keep their sequence changes.
				throw new CompletedWithWarningsException("Completed with warnings. Go to Jobs > Job Log and check the log.");
			}
			advice.message(stepId, "End of Import");									/** Adding messages to the job events table */
		} catch (OutOfMemoryError e) {
			logger.error("Cannot complete this import operation \nbecause there is not enough memory available. \nEither increase the memory available (by changing Java's Xmx setting), or import fewer files.");
			throw e;
		} catch (Exception e) {
			logger.error("Exception occured during import" + e.getMessage());
			throw e;
		} finally {
			if(conn != null){
				conn.close();
			}
		}
	}

	/**
	 * Overrides method in interface Service
	 */
	@Override
	public void setAMHome(DbDataRepositoryBean amRepository) {
		setHomePlatformId(amRepository.getPlatformId());	
	}
	public void setHomePlatformId(int homePlatformId)
	{
		this.homePlatformId = homePlatformId;
	}

	public int getHomePlatformId()
	{
		return homePlatformId;
	}
	
	/**
	 * 
	 * @param dir:directory returns the files to be imported, ending with extension .xml from the given directory
	 * @return
	 */
	private File[] getFilesToImport(File dir)
	{
		FilenameFilter filter = new FilenameFilter() 
		{
			public boolean accept(File dir, String name)
			{
				return name.endsWith(".xml");
			}
		};
		File[] children = dir.listFiles(filter);	
		return children;
	}
	
	/**
	 * 
	 * @param conn
	 * @param defnId
	 * @param jobStepId
	 * 
	 * This function removes the zip files and folders from the tmp directory from previous terminated and completed jobs
	 */
	private void cleanUpTmpDirectory(Connection conn,int defnId,int jobStepId)
	{
		advice.message(jobStepId, "Cleaning up previous terminated and completed job files");				/** Adding messages to the job events table */
		String folderToClean = (String)((AMBeanFactory.mainPath)+"tmp"+File.separator);
		// Finds other IMPORT definitions with terminated or completed jobs. The current definition
		// is excluded so that its own upload is not deleted.
		String sql = "SELECT DEFN.DEFN_ID  FROM AM_JOBS JOBS,AM_DEFN DEFN WHERE JOBS.STATUS_CODE in ('T','C') " + 
					" AND DEFN.DEFN_ID = JOBS.DEFN_ID " +
					" AND DEFN.DEFN_NAME = 'IMPORT' AND DEFN.DEFN_ID <> "+defnId;
		try{
			Statement s = conn.createStatement();
			ResultSet rs = s.executeQuery(sql);
			File deleteFile = null;
			File deleteFolder = null;
			while(rs.next())
			{
			System.out.println("zip file to be deleted"+folderToClean+rs.getString(1));
			deleteFile = new File(folderToClean+rs.getString(1)+".zip");
			if(deleteFile.exists())
				deleteFile.delete();
			deleteFolder = new File(folderToClean+rs.getString(1));
			if(deleteFolder.exists())
			{
				// File.delete removes a directory only when it is empty.
				deleteFolder.delete();
			}
			}
		}catch(Exception e)
		{
			// Failures are printed and ignored, so cleanup never stops the import.
			System.out.println("Error fetching definition ids in cleanUpTmpDirectory"+e.getMessage());
		}
	}

	/**
	 * 	This method creates and returns a new database connection
	 * @return
	 * @throws Exception
	 */
	public Connection createGlobalConn() throws Exception {
		AMJdbcTemplate amJdbcTemplate = (AMJdbcTemplate)AMBeanFactory.get(AMJdbcTemplate.BEAN_NAME);
		return amJdbcTemplate.getDataSource().getConnection();
	}

	/**
	 * 
	 * @param zipFile
	 * @return
	 * get files present in the zip file on the client and extract them to a new folder and
	 * get the file names from that new location i,e. create a temporary directory in the server's location 
	 */
	private File[] unzipFiles(File zipFile)
	{	
		File[] returnFiles = null;
		ZipInputStream zipinputstream = null;
		FileOutputStream fileoutputstream = null;
		try {
			// Sized by the entry count, which includes directory entries. Slots that are never
			// filled stay null, and the whole result is null if this line fails.
			ZipFile countFile = new ZipFile(zipFile);
			returnFiles = new File[countFile.size()];//number of files being unzipped
			countFile.close();
			// The folder name is the zip name up to ".zip", so 12.zip extracts to tmp/12/.
			String directory = zipFile.getName().substring(0,zipFile.getName().indexOf(".zip"));
			String destinationname = zipFile.getParent()+File.separator+directory+File.separator;
			new File(destinationname).mkdir();
			String destinationPath = new File(destinationname).getCanonicalPath() + File.separator;
			System.out.println("Directory into which files are being zipped"+destinationname);
			byte[] buf = new byte[1024];
			zipinputstream = new ZipInputStream(new FileInputStream(zipFile.getAbsolutePath()));
			ZipEntry zipentry = zipinputstream.getNextEntry();
			int n;
			int i = 0;
			while (zipentry != null) 
			{ 
				String entryName = zipentry.getName();
				System.out.println("entryname "+entryName);
				File outputFile = new File(destinationname + entryName);
				// An entry whose canonical path leaves the extraction folder aborts the
				// extraction. The trailing separator on destinationPath stops a sibling folder
				// such as tmp/123 from matching tmp/12.
				if (!outputFile.getCanonicalPath().startsWith(destinationPath))
					throw new IOException("Zip entry is outside of the target directory: " + entryName);
				if (zipentry.isDirectory())
				{
					outputFile.mkdirs();
					zipinputstream.closeEntry();
					zipentry = zipinputstream.getNextEntry();
					continue;
				}
				outputFile.getParentFile().mkdirs();
				fileoutputstream = new FileOutputStream(outputFile);             
				returnFiles[i] = outputFile;
				while ((n = zipinputstream.read(buf, 0, 1024)) > -1)
					fileoutputstream.write(buf, 0, n);
				fileoutputstream.close(); 
				zipinputstream.closeEntry();
				zipentry = zipinputstream.getNextEntry();
				i++;
			}//while
			zipinputstream.close();
		}//try
		catch(Exception e)
		{
			e.printStackTrace();
			logger.error("Error extracting " + zipFile.getAbsolutePath() + ": " + e.getMessage());
			returnFiles = null;
		}
		finally
		{
			try {
				if (fileoutputstream != null) fileoutputstream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (zipinputstream != null) zipinputstream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return returnFiles;
	}

	/**
	 * 
	 * @param shared
	 * @param splitChar
	 * @return
	 * returns the given data in shared(which is TABLENAME#ID#SEQUENCENAME) as an array of string
	 */
	
	public String[] getDetails(String shared,String splitChar) 
	{
		// StringTokenizer drops empty tokens, so doubled or trailing separators add no empty
		// entries.
		StringTokenizer tok = new StringTokenizer(shared,splitChar);
		String[] data = new String[tok.countTokens()];
		int n=0;
		while(tok.hasMoreElements()) 
		{
			data[n]=(String) tok.nextElement();
			n++;
		}
		return data;
	}

	/**
	 * 
	 * @param sData (TABLENAME#ID#SEQUENCENAME)
	 * @param conn
	 * 
	 * call checkSeqForOracle and checkSeqForDb2 according to the dbType
	 */
	public void updateSequences(String[] sData,Connection conn)
	{
		for(int i=0; i<sData.length; i++)
		{
			String str =sData[i];
			// Each entry must split into at least three parts, TABLE#PK#SEQUENCE, and extra parts
			// are ignored. Fewer parts throw outside the try below and abort the whole update.
			String[] metaData = getDetails(str,"#");		//get the tablenmame,id and sequence name for a particular table
			String tableName = metaData[0];
			String pkColumn = metaData[1];
			String seqName = metaData[2];
			System.out.println("TABLE:" + tableName);
			System.out.println("PKCOLUMN:" + pkColumn);
			System.out.println("SEQUENCE:" + seqName);
			
			String idSql = "SELECT MIN(" + pkColumn + ") FROM " + tableName;   
			try
			{
				System.out.println("dbtype"+dbType);
				// Only ORACLE and DB2 are handled, so SQL Server or any other type leaves the
				// sequences untouched. A null dbType throws here, and the error is logged for each
				// entry.
				if (dbType.equals(DBTYPE_ORACLE))
					checkSeqForOracle(conn, idSql, seqName);
				else
					if (dbType.equals(DBTYPE_DB2))
						checkSeqForDb2(conn, idSql, seqName);
			}
			catch (Exception e) {
				e.printStackTrace();
				logger.error("Exception occurred while updating the sequences: \n" + e.getMessage());
			}
		}
	}

	/**
	 * 
	 * @param conn
	 * @param idSql
	 * @param seqName
	 * 
	 * Gets min id from the TABLENAME and updates the sequence if necessary.
	 */
	public void checkSeqForOracle(Connection conn, String idSql, String seqName) {
		String alterSeqSql = null;
		String alterSeqSql2 = null;
		String seqNextValSql = null;
		long colId = getId(conn, idSql);
			// Only a negative MIN id moves the sequence. An empty table or a failed query gives 0
			// from getId and leaves the sequence as it is. For example, a MIN of -250 sets the
			// increment to -250, draws one NEXTVAL so the sequence steps down by 250, and then
			// resets the increment.
			if (colId < 0)	//if min id is less than 0
			{
				// A MIN of exactly -1 skips both ALTER statements and only draws one NEXTVAL with
				// the current increment.
				if (colId != -1) //if min id is not -1, only then increase sequence with min id
				{
					alterSeqSql = "ALTER SEQUENCE "+ seqName + " INCREMENT BY "+ new Long(colId).toString();

					seqNextValSql = "SELECT " + seqName + ".NEXTVAL FROM DUAL";
					//sequences in this list are set back to increment by +1, all others to -1
					if (seqName.equals("XA_DEFN_ENTITY_S") || 
						seqName.equals("XA_DEFN_ENTITY_PARAM_VALUES_S") || 
						seqName.equals("XA_DEFN_RESTORE_JOB_S") || 
						seqName.equals("XA_DEFN_RESTORE_TXN_S") || 
						seqName.equals("XA_DEFN_RESTORE_TXN_PARAMS_S") || 
						seqName.equals("XA_DEFN_RETIRE_ATTR_S") || 
						seqName.equals("XA_ENTITY_POLICY_S") || 
						seqName.equals("XA_GC_DETAIL_REPORT_S") || 
						seqName.equals("XA_GC_ORG_REPORT_S") || 
						seqName.equals("XA_GC_ORG_RULE_REPORT_S") || 
						seqName.equals("XA_GC_REPORT_S") || 
						seqName.equals("XA_GC_ROWCOUNT_REPORT_S") || 
						seqName.equals("XA_JOB_ENTITY_PARAM_VALUES_S") || 
						seqName.equals("XA_POLICY_S") || 
						seqName.equals("XA_STEP_ROWCOUNT_REPORT_S") || 
						seqName.equals("AM_META_CONSTRAINT_PRODUCTS_S") || 
						seqName.equals("AM_META_DISABLE_TRIGGERS_S") || 
						seqName.equals("AM_META_TABLE_TAGS_S") || 
						seqName.equals("AM_META_TRIGGERS_S")
						)
					{
						alterSeqSql2 = "ALTER SEQUENCE " + seqName + " INCREMENT BY +1";
					}
					else 
					{
						alterSeqSql2 = "ALTER SEQUENCE "
								+ seqName + " INCREMENT BY -1";
					}
				}
				else 
				{
					seqNextValSql = "SELECT " + seqName + ".NEXTVAL FROM DUAL";
				}
				commitSeq(conn, alterSeqSql,seqNextValSql, alterSeqSql2,DBTYPE_ORACLE);
			}

		}
	
	/**
	 * 
	 * @param conn
	 * @param idSql
	 * @param seqName
	 * 
	 * Gets min id from TABLENAME and updates the sequence if necessary.
	 */
	public void checkSeqForDb2(Connection conn, String idSql, String seqName) {
		logger.debug("in checkSeqForDb2");
		String alterSeqSql = null;
		String alterSeqSql2 = null;
		String seqNextValSql = null;
		long colId = getId(conn, idSql);

		if (colId < 0)//IF MIN ID IS LESS THAN 0 
		{
			if (colId != -1)//ONLY IF MINID IS NOT EQUAL TO -1,CHANGE THE SEQUENCE
			{
				/*STRING ALTERSEQSQL2 WILL BE MADE NULL IF COLID IS -1*/
				alterSeqSql = "ALTER SEQUENCE " 
						+ seqName
						+ " INCREMENT BY "
						+ new Long(colId).toString();
				seqNextValSql = "SELECT NEXTVAL FOR " + seqName + " FROM SYSIBM.SYSDUMMY1";				
				// This list must stay identical to the one in checkSeqForOracle so that both
				// databases reset the same sequences to +1. Every other sequence is reset to -1.
				if (seqName.equals("XA_DEFN_ENTITY_S") || 
					seqName.equals("XA_DEFN_ENTITY_PARAM_VALUES_S") || 
					seqName.equals("XA_DEFN_RESTORE_JOB_S") || 
					seqName.equals("XA_DEFN_RESTORE_TXN_S") || 
					seqName.equals("XA_DEFN_RESTORE_TXN_PARAMS_S") || 
					seqName.equals("XA_DEFN_RETIRE_ATTR_S") || 
					seqName.equals("XA_ENTITY_POLICY_S") || 
					seqName.equals("XA_GC_DETAIL_REPORT_S") || 
					seqName.equals("XA_GC_ORG_REPORT_S") || 
					seqName.equals("XA_GC_ORG_RULE_REPORT_S") || 
					seqName.equals("XA_GC_REPORT_S") || 
					seqName.equals("XA_GC_ROWCOUNT_REPORT_S") || 
					seqName.equals("XA_JOB_ENTITY_PARAM_VALUES_S") || 
					seqName.equals("XA_POLICY_S") || 
					seqName.equals("XA_STEP_ROWCOUNT_REPORT_S") || 
					seqName.equals("AM_META_CONSTRAINT_PRODUCTS_S") || 
					seqName.equals("AM_META_DISABLE_TRIGGERS_S") || 
					seqName.equals("AM_META_TABLE_TAGS_S") || 
					seqName.equals("AM_META_TRIGGERS_S"))
				{
					alterSeqSql2 = "ALTER SEQUENCE " + seqName + " INCREMENT BY +1";
				}
				else 
				{
					alterSeqSql2 = "ALTER SEQUENCE "
							+ seqName + " INCREMENT BY -1";
				}
			}
			else
			{
				seqNextValSql = "SELECT NEXTVAL FOR " + seqName + " FROM SYSIBM.SYSDUMMY1";
			}
			commitSeq(conn, alterSeqSql, seqNextValSql, alterSeqSql2, DBTYPE_DB2);
		}
	}
	
	/**
	 * 
	 * @param conn
	 * @param idSql
	 * @return
	 * This function returns the minimum id of the TABLENAME
	 */
	public long getId(Connection conn,String idSql)
	{	
		PreparedStatement pstId = null;
		ResultSet  rs = null;
		// 0 is returned on any failure, and callers treat 0 as no change needed.
		long id = 0;
		try{
			pstId =conn.prepareStatement(idSql);//get min id
			rs = pstId.executeQuery();
			while(rs.next())
			{
			// MIN returns a single row, and if there were more the last one would win. A NULL MIN
			// from an empty table reads as 0.
			id = rs.getLong(1);
			System.out.println("idsql="+idSql+" id: "+id);
			}
		}catch(Exception e)
		{
			logger.error("Exception occurred while getting the min(id) for updating the sequence: \n" + e.getMessage());
		}
		finally{
			try{
				if(rs != null)
						rs.close();
				if(pstId != null)
						pstId.close();
			}catch(Exception e) {e.printStackTrace();}
		}
		return id;
	}
	
	/**
	 *  
	 * @param conn
	 * @param alterSeqSql
	 * @param seqNextValSql
	 * @param alterSeqSql2
	 * @param dbType
	 * 
	 *  This function executes the sequence scripts
	 */
	public void commitSeq (Connection conn, String alterSeqSql,
			   String seqNextValSql, String alterSeqSql2, String dbType)
	{	
		PreparedStatement pstSeq1 = null;
		PreparedStatement pstSeq2 = null;
		PreparedStatement pstSeq3 = null;
		
		try{
			// Each statement runs only when its SQL is non-null, so callers pass null to skip a
			// step. The order is fixed: change the increment, draw NEXTVAL, then restore the
			// increment. Drawing before the first ALTER would step by the old increment.
			if (null != alterSeqSql)
			{
				pstSeq1 = conn.prepareStatement(alterSeqSql);
				pstSeq1.executeUpdate();
				// Only DB2 commits here. On Oracle, ALTER SEQUENCE is DDL and commits on its own.
				if (dbType.equalsIgnoreCase("DB2"))
					conn.commit();
			}
			if (null != seqNextValSql)
			{
				pstSeq2 = conn.prepareStatement(seqNextValSql);//NEXT VAL
				pstSeq2.executeQuery();
			}
			if (null != alterSeqSql2)
			{
				pstSeq3 = conn.prepareStatement(alterSeqSql2);//ALTER SEQUENCE BACK TO INCREMENT BY -1 OR +1
				pstSeq3.executeUpdate();
				if (dbType.equalsIgnoreCase("DB2"))
					conn.commit();
			}
		}catch(Exception e)
		{
			// Any failure is logged and not rethrown. The steps after the failing one are skipped,
			// so a sequence can be left with the changed increment.
			logger.error("Exception occurred while executing sequence scripts : " + e.getMessage());
		}
		finally{
			try{
				if(pstSeq1 != null)
					pstSeq1.close();
				if(pstSeq2 != null)	
					pstSeq2.close();
				if(pstSeq3 != null)	
					pstSeq3.close();
			}catch(Exception e) {e.printStackTrace();}
		}
	}
	
	protected void getDBType(Connection conn)
	{
	    DatabaseMetaData dbmd; 
	    try
	    {
	    	dbmd = conn.getMetaData(); 
		    // Matching is done on the uppercased driver name. updateSequences treats a driver as
		    // DB2 only when that whole uppercased name is exactly "DB2".
		    // the repository's H2, in Oracle mode, stands for Oracle here: its sequences are realigned the same way
		    if (dbmd.getDriverName().toUpperCase().indexOf("ORACLE") != -1 || dbmd.getDriverName().startsWith("H2"))
		    	dbType = DBTYPE_ORACLE;
		    else
		    	if (dbmd.getDriverName().toUpperCase().indexOf("SQL SERVER") != -1)
		    		dbType = DBTYPE_SQLSERVER;
		    	else
		    		dbType = dbmd.getDriverName().toUpperCase(); 
	    } catch (Exception e) {
			logger.error("Error in " + this.getClass().getName()
						 + "getDBType() "
						 + "failed to get DB Type: "
						 + e.getMessage(), e);
	    }
	}
	
	protected Connection getIDConnection(String driver, String url, String username, String password) {
		Connection idConn = null;
		Statement stmt = null;
		ResultSet rs = null;
		new HashMap<String, Object>();

		try {
			JdbcTemplate template = new JdbcTemplate();
			BasicDataSource source = new BasicDataSource();
			source.setDriverClassName(driver);
			source.setUrl(url);
			source.setUsername(username);
			Encryptor encryptor = (Encryptor) AMBeanFactory.get("encryptor");
			// ID_DB_PWD is expected in the form the encryptor decrypts.
			String decryptedPwd = encryptor.decrypt(password);
			source.setPassword(decryptedPwd);
			// Autocommit is off, so the sequence changes hold until idConn.commit() in execute,
			// apart from statements the database commits itself.
			source.setDefaultAutoCommit(false);
			// Waits at most 20000 ms, that is 20 seconds, for a pooled connection.
			source.setMaxWait(20000L);
			// Keeps no idle connection, so closing idConn also closes the physical connection.
			source.setMaxIdle(0);
			template.setDataSource(source);
			idConn = template.getDataSource().getConnection();
		} catch (Exception e) {
			logger.error("Error in " + this.getClass().getName()
					+ "getIDConnection() "
					+ "failed to get ID database connection: "
					+ e.getMessage(), e);
		}
		// Null when the connection cannot be opened; the error is only logged.
		return idConn;
	}



}
