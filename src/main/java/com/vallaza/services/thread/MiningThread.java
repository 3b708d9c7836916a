/*
 * Imports database metadata (schemas, applications, tables, columns and constraints) for one job
 * step thread into the metadata tables, and records the thread's status as R, C or E through the
 * job step thread DAO. run() marks the thread R, opens a pooled global connection and shares it
 * with the mining bean, then takes one of two paths: runTurbo stages everything in temporary
 * tables and moves it in bulk, while runNormal loads table names per schema, filters them and
 * hands them to startMining table by table. Constraints gathered by startMining are kept in a
 * field across schemas and linked to their referenced keys after the last schema. On success run()
 * commits and marks the thread C; any exception marks it E and writes the message and stack trace
 * to the job step log.
 */
package com.vallaza.services.thread;

import com.vallaza.aop.AMEngineLogAdvice;
import com.vallaza.command.bean.MiningBean;
import com.vallaza.command.bean.MiningParamsBean;
import com.vallaza.dao.JobDAO;
import com.vallaza.dao.JobStepThreadDAO;
import com.vallaza.dao.MiningDAO;
import com.vallaza.dao.impl.TurboMiningDAOImpl;
import com.vallaza.domain.impl.MiningConstraintBean;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.jdbc.AMJdbcTemplate;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;

public class MiningThread implements AMThread {

	private static final Log logger = LogFactory.getLog(MiningThread.class);
	/**
	 * Static, so one value is shared by every instance. The counter it is compared with restarts
	 * at 0 in each startMining call, so with 50 a schema of 120 tables commits after tables 50 and
	 * 100, and the last 20 wait for the commit in run().
	 */
	public static int commitCount = -1;

	// commit interval (in tables) can be overridden by a system property; -1 disables intermediate commits
	static {
		if (System.getProperty("informia.miningCommitCount") != null) {
			// Surrounding blanks are trimmed, but a value that is not an integer makes parseInt
			// throw during class initialization, and the class then fails to load.
			commitCount = Integer.parseInt(System.getProperty("informia.miningCommitCount").trim());
		}
	}

	/**
	 * The global connection of this run: opened in run(), replaced once by runTurbo, handed to the
	 * mining bean and closed in run()'s finally block.
	 */
	private Connection conn;
	/**
	 * Defaults to 1 until set, and selects which platform's DAO beans AMBeanFactory returns for
	 * the status and log updates.
	 */
	private int amHomePlatformId=1;
	private int priority;
	private int threadId;
	private int jobId;
	private int jobStepId;
	private int[] parentThreadIds;

	/**
	 * run() sets completed and errored as a pair: success leaves completed true and errored false,
	 * failure the reverse. aborted is set only by abort().
	 */
	private boolean completed = false;
	private boolean aborted = false;
	private boolean errored = false;
	private String threadName;
	private String groupId;

	/**
	 * Holds the exception caught by run(), so callers can read it with getErrorStack after run()
	 * returns false.
	 */
	private Exception errorStack=null;
	private MiningDAO miningDAO;
	/**
	 * Supplies connection settings, schema list, patterns and Y/N flags; run() also writes the
	 * global connection, and unless it is external the ID connection, back into it.
	 */
	private MiningParamsBean miningBean;
	private AMEngineLogAdvice advice;
	// the constraints of every schema mined, linked to their referenced keys once all schemas' tables are in
	private ArrayList<MiningConstraintBean> constraints = new ArrayList<MiningConstraintBean>();
	// the tables mined in this run, as SCHEMA:TABLE
	private ArrayList<String> minedTables = new ArrayList<String>();

	/**
	 * The advice is read from the bean once here, so the bean must be non-null and should already
	 * carry its advice.
	 */
	public MiningThread(int priority,
			MiningDAO miningDAO, int amHomePlatformId ,
			MiningParamsBean miningBean
			) {
		this.priority = priority;
		this.miningDAO = miningDAO;
		this.amHomePlatformId = amHomePlatformId;
		this.miningBean = miningBean;
		this.advice = miningBean.getAdvice();
	}
	
	public int getJobId() {
		return jobId;
	}

	public void setJobId(int jobId) {
		this.jobId = jobId;
	}

	public int getJobStepId() {
		return jobStepId;
	}

	public void setJobStepId(int jobStepId) {
		this.jobStepId = jobStepId;
	}

	public int getThreadId() {
		return threadId;
	}

	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}

	public String getThreadName() {
		return threadName;
	}

	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}

	public int[] getParentThreadIds() {
		return parentThreadIds;
	}

	public void setParentThreadIds(int[] parentThreadIds) {
		this.parentThreadIds = parentThreadIds;
	}
	
	public boolean isErrored() {
		return errored;
	}

	public void setErrorStack(Exception errorStack) {
		this.errorStack = errorStack;
	}
	
	@Override
	public void abort() {
		aborted = true;
	}

	@Override
	public int getPriority() {
		return priority;
	}

	@Override
	public void notifyCompletion() {
	}

	/**
	 * Returns true only when the chosen path reports success. Exceptions are not rethrown; they
	 * are turned into the E status and logged instead.
	 */
	@Override
	public boolean run() {
		boolean status=false;
		// dbType must be non-null, since equals is called on it below; a null value ends in the
		// error path.
		String dbType = miningBean.getDbType();
		try {
			threadPreProcess();
			this.conn = createGlobalConn();
			miningBean.setGlobalConn(this.conn);
			 // With an external ID connection the bean keeps its own, and the condition below then
			 // sends the run to runNormal whatever the dbType.
			 if(!miningBean.isExternalIdConn()){
				 miningBean.setIdConn(this.conn);
			 }
			// Always true, so the choice depends only on dbType being one of the four listed
			// values and on the ID connection not being external.
			boolean useTurbo = true;

			// Gives the DAO the same advice object, so its messages reach the same job step as
			// this thread's.
			this.miningDAO.setAdvice(advice);
			if (useTurbo
					&& (dbType.equals("DB2_ADAPTER")
							|| dbType.equals("ORACLE")
							|| dbType.equals("SQLSERVER") || dbType
								.equals("MICROSOFT_SQL_SERVER"))&& !miningBean.isExternalIdConn()) {
				status = runTurbo();
			} else {
				status = runNormal();
			}
			// The commit comes before threadPostProcess, so the thread row is set to C only after
			// the mined data has been committed.
			if (status) {
				this.conn.commit();
				setCompleted(true);
				setErrored(false);
				threadPostProcess();
			} else {
				setCompleted(false);
				setErrored(true);
			}
			return status;
		} catch (Exception e) {
			logger.info("Exception in Mining Thread : "+e.getMessage());
			setCompleted(false);
			setErrored(true);
			setErrorStack(e);
			// the thread row becomes E and the error goes to the job step log
			threadErrorProcess(e);
			return status;
		} finally {
			// the connection goes back to the pool, else a few jobs use it up
			try { if (this.conn != null) this.conn.close(); } catch (SQLException e) { logger.info(e.getMessage()); }
		}
	}
	
	/**
	 * Stages metadata with set-based copies into temporary tables, then moves schemas,
	 * applications, tables, columns and constraints into the metadata tables in that order. On any
	 * exception it rolls back and rethrows, so run() records the error; if the rollback itself
	 * fails, that SQLException is thrown in place of the original one.
	 */
	private boolean runTurbo() throws Exception {
		TurboMiningDAOImpl turboDao = new TurboMiningDAOImpl(this.miningDAO,this.jobId);
		boolean status = false;
		boolean sapMining=false;
		// Only "y" in any case turns SAP mining on; null or any other value leaves it off, since
		// equalsIgnoreCase is called on the literal.
		if("y".equalsIgnoreCase(miningBean.getSapMining())){
			logger.info("sapmining is on...");
			sapMining=true;
		}else{
			logger.info("sap mining is off...");
		}
		
		try {
			// runTurbo replaces this.conn (closing the first) and points the bean at the new
			// connection. The commit in run() after return applies to that connection.
			this.conn.close();
			this.conn = this.createGlobalConn();
			miningBean.setGlobalConn(this.conn);
			 if(!miningBean.isExternalIdConn()){
				 miningBean.setIdConn(this.conn);
			 }
			
			advice.message(this.jobStepId, "Processing thread: " + this.threadName);
			advice.message(this.jobStepId, "Starting metadata import.");

			advice.message(this.jobStepId, "Creating the temporary tables.");
			// Dropping first clears temporary tables left by an earlier run before they are
			// created again; the commit makes the empty staging tables visible before copying.
			turboDao.dropTempTables(this.conn);
			turboDao.createTempTables(this.conn);
			this.conn.commit();			
			
			ArrayList<String> schemaNames=miningBean.getSchemas();
			long pfvId=miningBean.getPfvId();
			String homePlatform=miningBean.getHomePlatform();
			boolean isExternalIdConn=miningBean.isExternalIdConn();
			Connection idConn=miningBean.getIdConn();
			String idConndbtype=miningBean.getIdConndbType();
			List<MiningBean> tempAllApplicationsInDb=new ArrayList<MiningBean>(); 
			List<MiningBean> allApplicationsInDb=null ;

			//filter existing applications by the schema names being imported
			allApplicationsInDb = miningDAO.getAllApplications(pfvId, conn);
			logger.info("No of Applications existing in db---"+allApplicationsInDb.size());
			// Keeps the existing application rows whose name equals a schema being imported,
			// ignoring case, so insertAllApplications can tell which ones are already present; a
			// schema that matches several rows adds each of them.
			if(null!=allApplicationsInDb && allApplicationsInDb.size()>0){
				for(String schName: schemaNames){
					for(MiningBean miningBean: allApplicationsInDb){
						if(schName.equalsIgnoreCase(miningBean.getApplicationName())){
							tempAllApplicationsInDb.add(miningBean);
						}
					}
				}
			}
		
			//inserts applications
			boolean isPS=miningBean.isPSPFV();
			String dbLink=null;
			String mineApps=miningBean.getMineApps();
			// For a PS pfv, applications are inserted only when mineApps is Y, so mineApps must
			// then be non-null; other pfvs always get their applications inserted.
			if(isPS){
				List<String> userNames = new ArrayList<String>();
				if(mineApps.equalsIgnoreCase("Y")){
					miningDAO.insertAllApplications(schemaNames, pfvId, conn,homePlatform,jobStepId,isExternalIdConn,idConn,idConndbtype,tempAllApplicationsInDb,dbLink);
				}
			}else{
				miningDAO.insertAllApplications(schemaNames, pfvId, conn,homePlatform,jobStepId,isExternalIdConn,idConn,idConndbtype,tempAllApplicationsInDb,dbLink);
			}
			
			advice.message(this.jobStepId, "Copying schemas to the temporary tables.");
			turboDao.copySchemasToTemp(this.miningBean.getPfvId(), 
					this.miningBean.getSchemas(), this.conn);
			advice.message(this.jobStepId, "Copying tables from the imported schemas to the temporary tables.");
			turboDao.copyTablesToTemp(this.conn, this.miningBean, 1);
			
			// These steps run only when sapMining is on, between the table copy and the column
			// copy, in the order the messages give: transparent table types, pool and cluster
			// names and types, archived tables, pool and cluster columns, then pool and cluster
			// constraints.
			if(sapMining){
			advice.message(this.jobStepId, "Updating table types for transparent SAP tables.");
			logger.info("here is the sapmining brought from edm to serviceimpl...");

			turboDao.updateTableType(this.conn, "D");
			advice.message(this.jobStepId, "Copying pool and cluster table names to the temporary tables.");
			turboDao.copyTablesToTemp(this.conn, this.miningBean, 2);

			advice.message(this.jobStepId, "Updating table types for the pool and cluster tables.");
			turboDao.updateTableType(this.conn, "H");

			advice.message(this.jobStepId, "Copying the archived table list from the imported SAP metadata to the temporary tables.");
			turboDao.copyTablesToTemp(this.conn, this.miningBean, 4);

			advice.message(this.jobStepId, "Copying column details for pool and cluster tables to the temporary tables.");
			turboDao.copyTablesToTemp(this.conn, this.miningBean, 3);

			advice.message(this.jobStepId, "Copying Constraint details for pool and cluster tables to the temporary tables.");
			turboDao.mineSAPPoolClusterCons(this.conn, this.miningBean);
			}

			advice.message(this.jobStepId, "Copying columns from the imported schemas to the temporary tables.");
			turboDao.copyColumnsToTemp(this.conn, this.miningBean);
			advice.message(this.jobStepId, "Copying constraint and constraint columns from the imported schemas to the temporary tables.");
			turboDao.copyConstraintsToTemp(this.conn, this.miningBean);
			this.conn.commit();
			// Staged data is committed first; with autocommit off, the moves below form one
			// transaction that the next commit applies and that the catch block rolls back
			// together.
			this.conn.setAutoCommit(false);

			advice.message(this.jobStepId, "Moving imported metadata from the temporary tables to the metadata tables.");
			advice.message(this.jobStepId, "Moving schemas.");
			int records=turboDao.moveSchemasFromTempToMain(this.conn);
			
			// Applications are moved right after schemas and before tables, and populateAppTable
			// runs only after tables are in.
			turboDao.moveApspFromTempToMain(this.conn);
			
			advice.message(this.jobStepId, "Moving tables.");
			records=turboDao.moveTablesFromTempToMain(this.conn);
			// Set table type for the archive tables
			if(sapMining){
			advice.message(this.jobStepId, "Updating meta tables for SAP archived tables.");
			turboDao.updatetabletypeforArchiveTables(this.conn);
			}
			//populate app tables
			turboDao.populateAppTable(this.conn,pfvId);
			
			advice.message(this.jobStepId, "Moving columns.");
			records=turboDao.moveNewColumnsFromTempToMain(this.conn);
			// columns whose type or size changed since the last import are updated
			turboDao.updateModColumnsFromTempToMain(this.conn);
			advice.message(this.jobStepId, "Moving constraints and constraint columns.");
			records=turboDao.moveConstraintsFromTempToMain(this.conn, this.miningBean.getPfvId(),this.miningBean);
			advice.message(this.jobStepId, "Metadata import completed.");
			// Any failure after this commit still rolls back and rethrows, but the moved metadata
			// is already committed by then.
			this.conn.commit();
			// Counts come back keyed TABS, COLS and CONS, plus TTABS, PCTABS and ATABS when
			// sapMining is on; a missing key prints as null in the message.
			Map<String, String> numbers=turboDao.printMinedNumbers(this.conn,sapMining);
			advice.message(this.jobStepId, "Total number of tables imported: "+numbers.get("TABS"));
		    advice.message(this.jobStepId, "Total number of Columns imported: "+numbers.get("COLS"));

			
			advice.message(this.jobStepId, "Total number of constraints imported: "+numbers.get("CONS"));
			if(sapMining){
				advice.message(this.jobStepId, "Total number of transparent tables imported: "+numbers.get("TTABS"));
				advice.message(this.jobStepId, "Total number of pool and cluster tables imported: "+numbers.get("PCTABS"));
				advice.message(this.jobStepId, "Total number of SAP archived tables imported: "+numbers.get("ATABS"));
			}
			advice.message(this.jobStepId, "Dropping the temporary tables.");
			// The drop is not committed here; run() commits this connection after runTurbo
			// returns.
			turboDao.dropTempTables(this.conn);
			

		} catch (Exception e) {
			try {
				this.conn.rollback();
				
			} catch (SQLException e1) {
				e1.printStackTrace();
				status = false;
				throw e1;
			}
			e.printStackTrace();
			status = false;
			throw e;
		}
		// Reached only when no exception was thrown, so true here means every step above
		// completed.
		status = true;
		return status;
	}

	/**
	 * Mines table by table: reads what the pfv already holds, inserts the missing schemas and
	 * applications, re-reads them to get their ids, then for each schema loads table names,
	 * applies the include and exclude patterns, optionally adds child tables and passes the list
	 * to startMining. Returns true when the loop completes or when there is nothing to mine;
	 * exceptions propagate to run().
	 */
	private boolean runNormal() throws Exception{
		boolean status = false;
		boolean isPS=miningBean.isPSPFV();
		 String mineApps=miningBean.getMineApps();
		 String sqlServerServiceName = this.miningBean.getSqlServerServiceName();
		 miningBean.getIncludeViews();
		 String username=this.miningBean.getUsername();
		 advice = miningBean.getAdvice();
		 String includeTblsPattern = this.miningBean.getIncludeTblsPattern();
		 String excludeTblsPattern = this.miningBean.getExcludeTblsPattern();
		 long pfvId = miningBean.getPfvId();
		 String mineChildren = this.miningBean.getMineChildren();
		 String password=this.miningBean.getPassword();
		 String miningConnection=this.miningBean.getMiningConnection();
		 ArrayList<String> schemaNames=miningBean.getSchemas();
		 String mineExistingTbls=this.miningBean.getMineExistingTbls();
		 String release=this.miningBean.getRelease();
		 String dbType=this.miningBean.getDbType();
		 JdbcTemplate miningJDBCTemplate=this.miningBean.getMiningJdbcTemplate();
		 String homePlatform=miningBean.getHomePlatform();
		 boolean isExternalIdConn=miningBean.isExternalIdConn();
		 Connection idConn=miningBean.getIdConn();
		 String idConndbtype=miningBean.getIdConndbType();
		  
		 advice.message(this.jobStepId, "Thread being processed " + this.threadName);

		 //collect the existing schema, application, table and column details of the pfv once
			List<MiningBean> allSchemasInDb=null ;
		    List<MiningBean> tempAllSchemasInDb=new ArrayList<MiningBean>(); 
		    List<MiningBean> tempAllApplicationsInDb=new ArrayList<MiningBean>(); 
			List<MiningBean> allApplicationsInDb=null ;
			List<MiningBean> allTablesOfPfvInDb=null ;
			List<MiningBean> allAppTablesOfPfvInDb=null ;
			List<MiningBean> allColumnsOfPfvInDb=null ;
			
			// Existing rows are read only when the pfv already has schemas. With none, the
			// application, table and column lists stay null and are passed as null to the inserts
			// and to startMining; columns are read only when tables exist.
			allSchemasInDb = miningDAO.getAllSchemas(pfvId, conn);
			if(null!=allSchemasInDb && allSchemasInDb.size()>0){
				//filter existing schemas by the schema names being mined
				for(String schName: schemaNames){
					for(MiningBean miningBean: allSchemasInDb){
						if(schName.equalsIgnoreCase(miningBean.getSchemaName())){
							tempAllSchemasInDb.add(miningBean);
						}
					}
				}
				
				allApplicationsInDb = miningDAO.getAllApplications(pfvId, conn);
				logger.info("No of Applications existing in db---"+allApplicationsInDb.size());
				if(null!=allApplicationsInDb && allApplicationsInDb.size()>0){
					for(String schName: schemaNames){
						for(MiningBean miningBean: allApplicationsInDb){
							if(schName.equalsIgnoreCase(miningBean.getApplicationName())){
								tempAllApplicationsInDb.add(miningBean);
							}
						}
					}
				}

				allTablesOfPfvInDb=miningDAO.getAllTablesInPfv(pfvId, conn);
				allAppTablesOfPfvInDb=miningDAO.getAllAppTablesInPfv(pfvId, conn);
				
				if(null!=allTablesOfPfvInDb && allTablesOfPfvInDb.size()>0){
					allColumnsOfPfvInDb= miningDAO.getAllColumnsInPfv(pfvId, conn);
				}
			}
			
			//inserts schemas and applications
			String dbLink=null;
			// PS pfv with mineApps Y inserts one schema named after the username plus one
			// application per schema name; with any other mineApps it inserts schemas only and
			// startMining creates applications per table. Other pfvs insert both schemas and
			// applications.
			if(isPS){
				List<String> userNames = new ArrayList<String>();
				if(mineApps.equalsIgnoreCase("Y")){
					userNames.add(username);
					miningDAO.insertAllSchemas(pfvId, userNames, conn,homePlatform,jobStepId,isExternalIdConn,idConn,idConndbtype,tempAllSchemasInDb,dbLink);
					miningDAO.insertAllApplications(schemaNames, pfvId, conn,homePlatform,jobStepId,isExternalIdConn,idConn,idConndbtype,tempAllApplicationsInDb,dbLink);
				}else{
					miningDAO.insertAllSchemas(pfvId, schemaNames, conn,homePlatform,jobStepId,isExternalIdConn,idConn,idConndbtype,tempAllSchemasInDb,"dblink");
				}
			}else{
				miningDAO.insertAllSchemas(pfvId, schemaNames, conn,homePlatform,jobStepId,isExternalIdConn,idConn,idConndbtype,tempAllSchemasInDb,"dblink");
				miningDAO.insertAllApplications(schemaNames, pfvId, conn,homePlatform,jobStepId,isExternalIdConn,idConn,idConndbtype,tempAllApplicationsInDb,dbLink);
			}
			
			List<MiningBean> schemasDetailsFromDb = null ;
			// Re-read after the inserts, so schemas and applications created just now come back
			// with their meta ids.
			schemasDetailsFromDb = miningDAO.getAllSchemas(pfvId, conn);
			List<MiningBean> applicationDetailsFromDb = miningDAO.getAllApplications(pfvId, conn);

		 
			List<String> tables=null;
			List<String> matchedTables=null;
			List<String> tempTables=null;
			ArrayList<String> inputTblsList=null;
			
			// Both lists must hold rows; otherwise nothing is mined, a message is written and true
			// is returned.
			if (null != schemasDetailsFromDb && schemasDetailsFromDb.size() > 0
					&& null != applicationDetailsFromDb && applicationDetailsFromDb.size() > 0) {
				for (String schemaName : schemaNames) {
					logger.info("Mining started for schema---"+schemaName);

					//get the metaids of schemas and applications
					long metaSchemaId = 0;
					long metaApplicationId = 0;
					
					for(MiningBean schemaBean : schemasDetailsFromDb){
						if(schemaBean.getSchemaName().equalsIgnoreCase(schemaName)){
							metaSchemaId=schemaBean.getMetaSchemaId();
							break;
						}
					}
					
					for(MiningBean appBean : applicationDetailsFromDb){
						if(appBean.getApplicationName().equalsIgnoreCase(schemaName)){
							metaApplicationId=appBean.getMetaApplicationId();
							break;
						}
					}
					logger.info("metaSchemaId from db:"+metaSchemaId);
					logger.info("metaApplicationId from db:"+metaApplicationId);
	
					tables = miningDAO.loadTables(schemaName,miningBean);
					
					if (tables != null && (tables == null || tables.size() > 0)) {
						advice.message(this.jobStepId, 
								"Number of tables loaded for " + schemaName + " = " + tables.size());
						logger.info("Number of tables loaded for " + schemaName + " = " + tables.size());
					} else {
						advice.message(this.jobStepId, "NO tables loaded for " + schemaName);
						logger.info("NO tables loaded for " + schemaName);
					}
					
					
			        matchedTables = new ArrayList<String>();
					// find() accepts a match anywhere in the name, so a pattern ORD keeps ORDERS
					// and CUSTORD, while ^ORD keeps only ORDERS. A pattern that does not compile
					// throws PatternSyntaxException, which ends the run in the error path.
					if (includeTblsPattern != null && includeTblsPattern.trim().length() > 0) {
						Pattern includePattern = Pattern.compile(includeTblsPattern);
						for (String tableName : tables) {
							Matcher m = includePattern.matcher(tableName);
							if (m.find()) {
								matchedTables.add(tableName);
							}
						}
						
					}else{
						// matchedTables then is the same list object as tables, so the exclusion
						// below removes from the loaded list itself.
						matchedTables=tables;
						logger.info("Since includeTblsPattern is null,we will mine all loaded tables--"+tables.size() );
					}
					
					advice.message(this.jobStepId, 
							"After applying include pattern table size=" + matchedTables.size());
					
					
					// The loop walks this copy so that removing from matchedTables during it does
					// not throw ConcurrentModificationException.
					tempTables = new ArrayList<String>();
					tempTables.addAll(matchedTables);
					
					if (excludeTblsPattern != null && excludeTblsPattern.trim().length() > 0) {
						Pattern excludePattern = Pattern.compile(excludeTblsPattern);
						for (String tableName : tempTables) {
							Matcher m = excludePattern.matcher(tableName);
							if (m.find()) {
								matchedTables.remove(tableName);
							}
						}
						
					}
					advice.message(this.jobStepId, "After applying exclude pattern table size=" + matchedTables.size());
					
					if (matchedTables.size() > 0) {

						// For a PS pfv, the username replaces the schema name for loading children
						// and for mining, for the rest of this iteration only; the meta ids were
						// already looked up with the original name.
						if(isPS){
							schemaName = username;
						}
						logger.info("Mine children--"+mineChildren);
						// mineChildren must be non-null. The list loadChildTables returns replaces
						// the matched list as the tables passed to startMining.
						if (mineChildren.equalsIgnoreCase("Y")) {
							 inputTblsList  = new ArrayList<String>();
							 inputTblsList.addAll(matchedTables);
							List childTablesList = miningDAO.loadChildTables(matchedTables,
									schemaName,  username, password ,miningConnection,dbType ,miningJDBCTemplate,inputTblsList);
							 inputTblsList = null;
							
							logger.info("After querying children table size="
											+ childTablesList.size());
							advice.message(this.jobStepId, 
									"After querying children table size="
											+ childTablesList.size());
							startMining( schemaName,  childTablesList,
									 isPS, metaSchemaId,
									sqlServerServiceName, metaApplicationId,
									mineApps,  pfvId,mineExistingTbls,release,
									username ,password,miningConnection,miningJDBCTemplate,
									homePlatform,isExternalIdConn,idConn,idConndbtype,dbType,
									allApplicationsInDb,allTablesOfPfvInDb,allAppTablesOfPfvInDb,allColumnsOfPfvInDb);
							// Set for each schema reached, so a later schema without tables still
							// leaves it true; failures come as exceptions, not as false.
							status = true;
						} else {
							startMining( schemaName,  matchedTables,
									 isPS, metaSchemaId,
									sqlServerServiceName, metaApplicationId,
									mineApps,  pfvId,mineExistingTbls,release,
									username ,password,miningConnection,miningJDBCTemplate,
									homePlatform,isExternalIdConn,idConn,idConndbtype,dbType,
									allApplicationsInDb,allTablesOfPfvInDb,allAppTablesOfPfvInDb,allColumnsOfPfvInDb);
							status = true;
						}
					} else {
						logger.info("No tables to mine for schema---"+schemaName);
						status = true;
					}
						
				}
				//resolve referential ids once all tables of all schemas have been inserted, so that a key to a
				//schema mined later is linked too
				logger.info( "updateReferentialIds method is called at :" + getDateTime());		
				miningDAO.updateReferentialIds(constraints,null,conn); // its schema name is not read
				logger.info("updateReferentialIds method is completed at :" + getDateTime());
			}else{
				advice.message(this.jobStepId, "No schemas/applications inserted to start mining process");
				status = true;
			}
			return status;
	}
	
	
	
	
	/**
	 * Records each table of one schema in the metadata: resolves the schema and application ids it
	 * belongs to, creates or finds the table row, checks the application link for conflicts, then
	 * loads and stores columns and, when the schema has any, constraints. Constraints are added to
	 * the shared list for the referential id pass in runNormal, and commits are made every
	 * commitCount tables when that is set.
	 */
	private void startMining(String schemaName, List matchedTables,
		  boolean isPS,
			long metaSchemaId, String sqlServerServiceName,
			long metaApplicationId, String mineApps,long pfvId,String mineExistingTbls,
			String release,String username ,String password,String miningConnection
			,JdbcTemplate miningJDBCTemplate , String homePlatform,
			 boolean isExternalIdConn,Connection idConn,
			 String idConndbtype,String dbType,List<MiningBean> allApplicationsInDb,
			 List<MiningBean> allTablesOfPfvInDb, List<MiningBean> allAppTablesOfPfvInDb,
			 List<MiningBean> allColumnsOfPfvInDb
			) throws Exception {
		
		try{
			Map<String, String> tableAppMap =null;
			// The table to application map is read only for a PS pfv mined by schemas, that is
			// with mineApps N.
			if(isPS){
				if(mineApps.equalsIgnoreCase("N")){
					logger.info("For peoplesoft--it is mine by schemas,so obtaining table association map");
					tableAppMap=miningDAO.getTableAppAssoc(matchedTables,miningJDBCTemplate);
					advice.message(this.jobStepId, 
							"Obtained table application association map for PS tables");
				}
			}
			
			String mineTable;
			int counter=0;
			int totalCounter=0;
			// Starts as the schema's application id; when that is 0, the schema-name application
			// is created at the first unmapped table and reused for the rest.
			long schemaApplicationId = metaApplicationId;
			for (Iterator iter = matchedTables.iterator(); iter.hasNext();) {
				counter++;
				totalCounter++;
				mineTable = iter.next().toString();	
				String schName=null;
				// entries of the form "schema:table" carry their own schema
				if(mineTable.contains(":")){
					StringTokenizer stok = new StringTokenizer(mineTable,":");
					String[] names = new String[stok.countTokens()];
					int n=0;
					while(stok.hasMoreElements()) {
						names[n]=(String)stok.nextElement();
						n++;
					}
					if(names.length == 2) {
						schName=names[0];
						mineTable=names[1];
					}
				
				}
				long metaTableId=0;
				
				if(isPS){
					if(mineApps.equalsIgnoreCase("N")){
						// metaApplicationId is a parameter and is overwritten here for each
						// table. Unmapped tables use the schema-name application, which is
						// initialized once when its id is still 0.
						if(tableAppMap!=null && tableAppMap.get(mineTable)!=null){
							logger.info("table is associated with application in peopletools=="+tableAppMap.get(mineTable));
							metaApplicationId = miningDAO.initializeApplication(tableAppMap.get(mineTable),pfvId,conn,homePlatform,jobStepId,isExternalIdConn,idConn,idConndbtype);
						}else{
							logger.info("table is not associated with any application in peopletools--"+metaApplicationId);
							if(schemaApplicationId==0){
								schemaApplicationId = miningDAO.initializeApplication(schemaName,pfvId,conn,homePlatform,jobStepId,isExternalIdConn,idConn,idConndbtype);
							}
							metaApplicationId = schemaApplicationId;
						}
					}
				}
				
				// a child table of another schema is filed under its own schema and application, made when missing
				boolean otherSchema = null!=schName && !schName.equalsIgnoreCase(schemaName);
				// and is mined once when its schema is mined in the same run too
				String tableKey = (otherSchema ? schName : schemaName).toUpperCase() + ":" + mineTable;
				if (minedTables.contains(tableKey)) continue;
				minedTables.add(tableKey);
				// A child of another schema gets ids from initializeSchema and
				// initializeApplication under its own name; otherwise the ids looked up in
				// runNormal, or set for a PS pfv above, are used.
				long tableSchemaId = otherSchema ? miningDAO.initializeSchema(pfvId,schName,conn,homePlatform,jobStepId,isExternalIdConn,idConn,idConndbtype) : metaSchemaId;
				long tableAppId = otherSchema ? miningDAO.initializeApplication(schName,pfvId,conn,homePlatform,jobStepId,isExternalIdConn,idConn,idConndbtype) : metaApplicationId;
				metaTableId = miningDAO.initializeTable(pfvId,tableSchemaId ,mineTable,conn,homePlatform,jobStepId,isExternalIdConn,idConn,idConndbtype,allTablesOfPfvInDb);
				// mineExistingTbls must be non-null. A false result means a conflicting
				// application link, and the exception then ends mining of all remaining tables and
				// schemas.
				boolean continueMining=miningDAO.initializeApplicationTable(pfvId,tableAppId,metaTableId,mineExistingTbls.equalsIgnoreCase("Y"),conn,jobStepId,allAppTablesOfPfvInDb);
				 //Conflict detection
				if(!continueMining)throw new Exception("An application conflict was detected for "+mineTable + ".  Check the log for details.");
				// Columns and constraints are read from the entry's own schema whenever it differs
				// from schemaName by exact case, while the ids above use the case-insensitive
				// otherSchema test.
				if(null!=schName && !schName.equals(schemaName)){
					 List<Map<String, String>> columns = miningDAO.loadColumns(schName, mineTable,sqlServerServiceName,miningJDBCTemplate,dbType);
					 miningDAO.initializeColumns(columns, metaTableId, pfvId,mineTable,conn,homePlatform,isExternalIdConn,idConn,allColumnsOfPfvInDb);
				}else{
						List<Map<String, String>> columns = miningDAO.loadColumns(schemaName, mineTable,sqlServerServiceName,miningJDBCTemplate,dbType);
						 miningDAO.initializeColumns(columns, metaTableId, pfvId,mineTable,conn,homePlatform,isExternalIdConn,idConn,allColumnsOfPfvInDb);
					}
					advice.message(this.jobStepId, "Colums have been created/updated for table " + mineTable);
					 
					 if(null!=schName && !schName.equals(schemaName)){
						// areThereConstraints caches its answer per schema for the life of this
						// object, including an entry's own schema from a "schema:table" entry.
						if (areThereConstraints(schName, release, sqlServerServiceName,username,password,miningConnection,dbType,miningJDBCTemplate)) {
						 List<Map<String, String>> loadedConstraints = miningDAO.loadConstraints(schName, mineTable,release, sqlServerServiceName,username,password,miningConnection,dbType,miningJDBCTemplate);
						 constraints.addAll(miningDAO.initializeConstraints(metaTableId, pfvId, loadedConstraints,schName,mineTable,conn,homePlatform,isExternalIdConn,idConn,idConndbtype));
						}
						}else{
							if (areThereConstraints(schemaName, release, sqlServerServiceName,username,password,miningConnection,dbType,miningJDBCTemplate)) {
						 List<Map<String, String>> loadedConstraints = miningDAO.loadConstraints(schemaName, mineTable,release, sqlServerServiceName,username,password,miningConnection,dbType,miningJDBCTemplate);
						 constraints.addAll(miningDAO.initializeConstraints(metaTableId, pfvId, loadedConstraints,schemaName,mineTable,conn,homePlatform,isExternalIdConn,idConn,idConndbtype));
							}
						}
					// The size is cumulative over every schema mined so far by this object, not
					// only this table.
					advice.message(this.jobStepId, "Combined Constraints List size="+constraints.size());
					// Commits only when the counter equals commitCount exactly, then restarts it;
					// totalCounter keeps counting for the message.
					if (commitCount != -1 && commitCount == counter) {
						miningDAO.commitGlobalConnection(conn);
						counter = 0;
						advice.message(this.jobStepId, "Records committed to db so far " + totalCounter);
					}
				}
		}catch(Exception e){
			throw e;
		}
		
	}
	
	
	
	
	/**
	 * Holds the answer of the most recent lookup as Y or N; the map below keeps the answers
	 * between calls.
	 */
	String areThereConstraintsV=null;
	private Map<String, String> areThereConstraintsBySchema = new HashMap<String, String>();
	/**
	 * Asks the DAO once per schema name and caches Y or N. The map is keyed by the exact string,
	 * so HR and hr are looked up separately; a DAO exception is not cached and propagates.
	 */
	public boolean areThereConstraints(String schName,String release ,String sqlServerServiceName ,
			 String username ,String password,String miningConnection,String dbType,JdbcTemplate miningJDBCTemplate
			 ) throws Exception {
		// the answer of each schema's first lookup is cached for this thread
		areThereConstraintsV = areThereConstraintsBySchema.get(schName);
		if(areThereConstraintsV==null){
			 boolean temp=miningDAO.areThereConstraints(schName, release, sqlServerServiceName, username, password, miningConnection,dbType,miningJDBCTemplate);
			if (temp) {
				areThereConstraintsV="Y";
			}else{
				areThereConstraintsV="N";
			}
			areThereConstraintsBySchema.put(schName, areThereConstraintsV);
		}if("Y".equals(areThereConstraintsV)){
			return true;
		}else{
			return false;
		}
		
				
	}
	


	public void setCompleted(boolean completed) {
		this.completed = completed;
	}
	
	public void setErrored(boolean errored) {
		this.errored = errored;
	}

	
	public boolean isCompleted() {
		return completed;
	}

	
	public boolean isAborted() {
		return aborted;
	}
	
	public Exception getErrorStack() {
		return errorStack;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	@Override
	public String getGroupId() {
		return groupId;
	}

	/**
	 * @return Returns the id.
	 */
	@Override
	public int getId() {
		return threadId;
	}
	
	@Override
	public String getName() {
		return threadName;
	}

	@Override
	public int[] getParentIds() {
		return parentThreadIds;
	}

	@Override
	public boolean pause() {		
		return false;
	}
	
	@Override
	public boolean isPaused() {
		return false;
	}

	public int getAmHomePlatformId() {
		return amHomePlatformId;
	}

	public void setAmHomePlatformId(int amHomePlatformId) {
		this.amHomePlatformId = amHomePlatformId;
	}

	/**
	 * Takes a new connection from the data source of the AMJdbcTemplate bean on every call; the
	 * caller must close it, as run() does in its finally block and runTurbo does before replacing
	 * it.
	 */
	public Connection createGlobalConn () throws Exception {
		AMJdbcTemplate amJdbcTemplate  = (AMJdbcTemplate)AMBeanFactory.get(AMJdbcTemplate.BEAN_NAME);
		return amJdbcTemplate.getDataSource().getConnection();
	}
	

	/**
	 * Runs before any connection is opened here, so a failure to set R still reaches run()'s catch
	 * and the E status.
	 */
	public void threadPreProcess () throws Exception{
		JobStepThreadDAO amJobStepThreadDAO = (JobStepThreadDAO) AMBeanFactory.get("jobStepThreadDAO",
				getAmHomePlatformId());
		amJobStepThreadDAO.updateJobStepThreadStatus(this.threadId, "R");
	}
	
	/**
	 * Sets completed directly as well as marking the thread row C.
	 */
	public void threadPostProcess () {
		JobStepThreadDAO amJobStepThreadDAO = (JobStepThreadDAO) AMBeanFactory.get("jobStepThreadDAO",
				getAmHomePlatformId());
		amJobStepThreadDAO.updateJobStepThreadStatus(this.threadId, "C");
		this.completed = true;
	}
	
	/**
	 * Writes the message, then one log row per stack frame of e itself; frames of a cause are not
	 * written, and a null message is passed through as null.
	 */
	public void threadErrorProcess (Exception e) {
		e.printStackTrace();
		this.errorStack = e;
		JobStepThreadDAO amJobStepThreadDAO = (JobStepThreadDAO) AMBeanFactory.get("jobStepThreadDAO",
				getAmHomePlatformId());
		amJobStepThreadDAO.updateJobStepThreadStatus(this.threadId, "E");
		this.errored = true;
		
		JobDAO jobDAO = (JobDAO) AMBeanFactory.get("jobDao",
				getAmHomePlatformId());
		
		jobDAO.insertJobStepLog (this.jobStepId, e.getMessage());
		
		StackTraceElement[] stackTrace  = e.getStackTrace();
		for (int i = 0; i < stackTrace.length; i++) {
			jobDAO.insertJobStepLog (this.jobStepId, stackTrace[i].toString());
		}
		
	}
	
	/**
	 * Formats the current time as a two-digit day, short month name in the default locale,
	 * four-digit year and 24-hour time; each call also prints the Calendar to standard output.
	 */
	public String getDateTime() {
    	Calendar currentDate = Calendar.getInstance();
    	System.out.println("current date:"+currentDate);
    	SimpleDateFormat formatter= new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss");
    	String dateNow = formatter.format(currentDate.getTime());
    	return dateNow;
    }
}
