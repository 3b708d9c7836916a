/*
 * Runs one job-step thread that builds a metadata query for table lists and hands each non-empty
 * list to RetrAutoEntDAO.processTableList, which takes the running entity number and returns the
 * next one. In beyond-schemas mode a single query covers the whole PFV; otherwise the schemas are
 * read first and the query runs once per schema, carrying the entity number from one schema to the
 * next. entityType chooses which table type codes the query admits and whether the ADK flag is
 * passed on. run marks the thread row R at the start, C when it finishes without throwing, and E
 * through threadErrorProcess on any Exception or Error, and it closes its connection in finally.
 */
package com.vallaza.services.thread;

import com.vallaza.command.bean.RetrAutoEntParamsBean;
import com.vallaza.dao.JobDAO;
import com.vallaza.dao.JobStepThreadDAO;
import com.vallaza.dao.RetrAutoEntDAO;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.jdbc.AMJdbcTemplate;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RetrAutoEntCreationThread implements AMThread
{	
	// Log factory for consistent logging 
	private static final Log logger = LogFactory.getLog(RetrAutoEntCreationThread.class);
	// Connection object to be associated with this thread.
	private Connection conn;
	/**
	 * Selects the platform whose DAO beans AMBeanFactory returns for the status updates and log
	 * rows.
	 */
	private int amHomePlatformId        = 1;
	private int pfvId;
	private int noOfTables;
	private int entityNo;
	private int priority;
	private int threadId;
	private int jobId;
	private int jobStepId;
	private int[] parentThreadIds;
	
	/**
	 * True runs one query for the whole PFV; false runs the query once per schema of the PFV.
	 */
	private boolean beyondSchemas	= false;
	
	private boolean completed           = false;
	private boolean aborted             = false;
	private boolean errored             = false;
	private String entPrefix;
	private String entSuffix;
	private String dbType;
	/**
	 * Rebuilt on each run; its single ? is bound to the PFV id or the schema id, depending on the
	 * mode.
	 */
	private String tblListSql;
	private String threadName;
	private String groupId;
	/**
	 * 2 admits codes B, E and M and sets the ADK flag; 1 admits H and M; any other value admits D,
	 * B or null codes, and only 0 makes finding no tables an error.
	 */
	private int entityType;
	private Exception errorStack = null;
	private RetrAutoEntDAO retrAutoEntDAO;
	
	/**
	 * Thread and step ids come from setters that must be called before run, because the status
	 * updates and log rows use them.
	 */
	public RetrAutoEntCreationThread(int priority,int noOfTables, int entityNo, String entPrefix,String entSuffix, boolean beyondSchemas, int pfvId, RetrAutoEntDAO retrAutoEntDAO, String dbType, int entityType)
	{
		this.priority       		    = priority;
		this.noOfTables					= noOfTables;
		// Example: an entityNo argument of 1 is stored as 0, and that 0 is what the first
		// processTableList call receives.
		entityNo = entityNo-1;
		this.entityNo		  			= entityNo;
		this.entPrefix					= entPrefix;
		this.entSuffix					= entSuffix;
		this.beyondSchemas		  	= beyondSchemas;
		this.retrAutoEntDAO		  	= retrAutoEntDAO;
		this.pfvId						= pfvId;
		this.dbType						= dbType;
		this.entityType = entityType;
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

	public void abort() {
		aborted = true;
	}

	public int getPriority() {
		return priority;
	}

	public void notifyCompletion() {
		// Do Nothing.
	}

	public boolean run() 
	{
		ArrayList<RetrAutoEntParamsBean> tableList = new ArrayList<RetrAutoEntParamsBean>();
		// Loaded once per run and passed unchanged to every processTableList call.
		HashMap<String, Integer> metaTableMap	=	new HashMap<String, Integer>();
		boolean status = false;
		// Set only for entityType 2 and passed through to processTableList.
		boolean isADKFlow = false;
		try 
		{
			threadPreProcess();
			conn = createGlobalConn();
			metaTableMap	=	retrAutoEntDAO.getMetaApplicationDetails(conn, pfvId);
			if(this.beyondSchemas)
			{
				// Beyond Schemas
				// SQL String that finds out the list of tables for an Application.
				tblListSql =  " SELECT AMT.META_TABLE_NAME, AMT.META_TABLE_ID, AMT.TABLE_TYPE_CODE, AMT.META_SCHEMA_ID, AMS.META_SCHEMA_NAME  "+
						" FROM  AM_META_TABLES AMT, AM_META_SCHEMAS AMS "+
						" WHERE AMT.META_SCHEMA_ID = AMS.META_SCHEMA_ID "+
						" AND AMT.PRODUCT_FAMILY_VERSION_ID = ? ";
				
				if(entityType == 2)
				{
					tblListSql+=	" AND AMT.TABLE_TYPE_CODE IN ('B','E','M') ";
					isADKFlow = true;
				}
				else if(entityType == 1)
				{
					tblListSql+=	" AND AMT.TABLE_TYPE_CODE IN ('H','M') ";
				}
				else
				{
					tblListSql+=	" AND (AMT.TABLE_TYPE_CODE IS NULL OR AMT.TABLE_TYPE_CODE IN ('D','B')) ";
				}

				tblListSql+=	" ORDER BY AMT.META_SCHEMA_ID, AMT.META_TABLE_ID";
				logger.info("beyond Schemas tblListSql:"+tblListSql);
				// Bound here with pfvId against the PRODUCT_FAMILY_VERSION_ID filter.
				tableList = retrAutoEntDAO.getMetaTableList(conn, this.pfvId, tblListSql);

				if(tableList.size() > 0)
				{
					// Start processing the above tableList
					entityNo = retrAutoEntDAO.processTableList(conn, tableList, noOfTables, entPrefix, entSuffix, pfvId, entityNo, beyondSchemas, dbType, jobStepId, metaTableMap, isADKFlow);
					// status becomes true as soon as any table list is non-empty.
					status = true;
				}

			}
			else
			{
				// Within Schema
				// Find out the schemas
				ArrayList schemaList = retrAutoEntDAO.getSchemas(conn, pfvId);

				tblListSql =  " SELECT AMT.META_TABLE_NAME, AMT.META_TABLE_ID, AMT.TABLE_TYPE_CODE, AMT.META_SCHEMA_ID, AMS.META_SCHEMA_NAME  "+
						" FROM  AM_META_TABLES AMT , AM_META_SCHEMAS AMS "+
						" WHERE AMT.META_SCHEMA_ID = AMS.META_SCHEMA_ID "+
						" AND AMT.META_SCHEMA_ID = ? ";
				
				if(entityType == 2)
				{
					tblListSql+=	" AND AMT.TABLE_TYPE_CODE IN ('B','E','M') ";
					isADKFlow = true;
				}
				else if(entityType == 1)
				{
					tblListSql+=	" AND AMT.TABLE_TYPE_CODE IN ('H','M') ";
				}
				else
				{
					tblListSql+=	" AND (AMT.TABLE_TYPE_CODE IS NULL OR AMT.TABLE_TYPE_CODE IN ('D','B')) ";
				}
				
				tblListSql+=	"ORDER BY AMT.META_SCHEMA_ID, AMT.META_TABLE_ID";
				logger.info("tblListSql:"+tblListSql);
				for(int i = 0; i < schemaList.size(); i++)
				{
					 Integer schemaIdObj = (Integer)schemaList.get(i);
					 int schemaId = schemaIdObj;
					// tableList is replaced for each schema, and the entityNo returned for the
					// previous schema feeds the next call.
					tableList = retrAutoEntDAO.getMetaTableList(conn, schemaId, tblListSql);
					if(tableList.size() > 0)
					{
						// Start Processing the above table List
						entityNo = retrAutoEntDAO.processTableList(conn, tableList, noOfTables, entPrefix, entSuffix, pfvId, entityNo, beyondSchemas, dbType, jobStepId, metaTableMap, isADKFlow);
						status = true;
					}
				}
			}

			// Finding no tables at all counts as failure, so the thread ends in error; an SAP pass
			// (entity type 1 or 2) with no tables of its types has nothing to do.
			if(status == false && entityType == 0)
			{
				// to mark in threads table that the thread did not complete.
				this.setCompleted(false);
				this.setErrored(true);
				// Throwing hands the marking to the catch, which records the exception and writes
				// E and the log rows.
				throw new Exception("Thread did not complete.");
			}
			else if(status == true)
			{
				// to mark in threads table that the thread has completed successfully.
				this.setCompleted(true);
				this.setErrored(false);
			}
			// Reached only on success; if it throws, the catch marks the thread errored and run
			// returns false.
			threadPostProcess();
		}
		catch (Exception e )
		{
			logger.info("Exception in RetrAutoEntCreationThread : "+e.getMessage());
			setCompleted(false);
			setErrored(true);
			setErrorStack(e);
			status = false;
			// Writes E and the message and stack trace to the job step log; if that call itself
			// throws, the finally still closes the connection.
			threadErrorProcess(e);
		}
		catch (Error error)
		{			
			// Catch JVM level errors such as running out of heap space
			status = false;
			// The wrapper carries the error's message and the error's own cause, and its stack
			// trace is captured in this catch, so the logged frames point here; threadErrorProcess
			// sets errored.
			threadErrorProcess(new RuntimeException(error.getMessage(), error.getCause()));
		}
		finally
		{
			// the connection goes back to the pool, else a few jobs use it up
			try { if (conn != null) conn.close(); } catch (Exception e) { logger.info(e.getMessage()); }
		}
		// False after any caught Exception or Error, and also when entityType is not 0 and no
		// tables were found, even though the row was then set to C.
		return status;
	}

	public void setCompleted(boolean completed) 
	{
		this.completed = completed;		
	}

	public void setErrored(boolean errored) 
	{
		this.errored = errored;
	}

	public boolean isCompleted() 
	{
		return completed;
	}

	public boolean isAborted() 
	{
		return aborted;		
	}

	public Exception getErrorStack() 
	{		
		return errorStack;
	}

	public boolean pause() {
		// Do Nothing.
		  return false;
	  }

	  public boolean isPaused() {
		  // Do Nothing.
		  return false;
	  }

	public void setGroupId(String groupId) 
	{
		this.groupId = groupId;		
	}

	public String getGroupId() 
	{
		return groupId;
	}

	public int getId() 
	{		
		return this.threadId;
	}

	public String getName() 
	{
		return this.threadName;
	}

	public int[] getParentIds() 
	{
		return this.parentThreadIds;
	}

	public int getAmHomePlatformId() {
		return amHomePlatformId;
	}
	
	public void setAmHomePlatformId(int amHomePlatformId) {
		this.amHomePlatformId = amHomePlatformId;
	}

	public Connection createGlobalConn() throws Exception
	{
		AMJdbcTemplate amJdbcTemplate = 
				(AMJdbcTemplate) AMBeanFactory.get(AMJdbcTemplate.BEAN_NAME);
		return amJdbcTemplate.getDataSource().getConnection();
	}
	
	public void threadPreProcess() throws Exception
	{
		JobStepThreadDAO amJobStepThreadDAO = (JobStepThreadDAO) AMBeanFactory.get("jobStepThreadDAO", getAmHomePlatformId());
		amJobStepThreadDAO.updateJobStepThreadStatus(this.threadId, "R");		
	}

	public void threadPostProcess() 
	{
		JobStepThreadDAO amJobStepThreadDAO = (JobStepThreadDAO) AMBeanFactory.get("jobStepThreadDAO", getAmHomePlatformId());
		amJobStepThreadDAO.updateJobStepThreadStatus(this.threadId, "C");
		this.completed=true; 
	}

	public void threadErrorProcess(Exception e)
	{
		// Dump the stack trace to the console
		e.printStackTrace();
		this.errorStack = e;
		JobStepThreadDAO amJobStepThreadDAO = (JobStepThreadDAO) AMBeanFactory.get("jobStepThreadDAO", getAmHomePlatformId());
		amJobStepThreadDAO.updateJobStepThreadStatus(this.threadId, "E");
		this.errored=true;
		// Insert the error message into the job step log
		JobDAO jobDAO = (JobDAO) AMBeanFactory.get("jobDao", getAmHomePlatformId());
		jobDAO.insertJobStepLog(this.jobStepId, e.getMessage());
		// Insert the stack trace into the job step log
		StackTraceElement[] stackTrace = e.getStackTrace(); 		
		// Writes one log row per stack frame after the message row, so a deep trace yields many
		// rows.
		for(int i=0; i<stackTrace.length; i++)
		{
			jobDAO.insertJobStepLog(this.jobStepId, 
					stackTrace[i].toString());
		}
	}
}
