/*
 * Runs one job-step thread that passes a source and a target PFV id to a CopyEntityDAO, commits
 * the work on its own connection, and turns the list of unavailable tables the DAO returns into
 * job messages and console logs. run drives everything: threadPreProcess marks the thread row R,
 * createGlobalConn opens the connection that run commits and closes, and threadPostProcess then
 * marks the row C. A returned list longer than one makes run throw CompletedWithWarningsException,
 * which its own catch absorbs without marking the row E. Any other exception rolls back a
 * still-open connection and goes through threadErrorProcess, which writes E plus the message and
 * stack trace to the job step log. Callers read the outcome through isCompleted, isErrored and
 * getErrorStack.
 */
package com.vallaza.services.thread;

import com.vallaza.aop.AMEngineLogAdvice;
import com.vallaza.dao.CopyEntityDAO;
import com.vallaza.dao.JobDAO;
import com.vallaza.dao.JobStepThreadDAO;
import com.vallaza.dao.impl.CopyEntityDAOImpl;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.jdbc.AMJdbcTemplate;
import com.vallaza.services.exception.CompletedWithWarningsException;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CopyEntityThread implements AMThread
{ 
	// Log factory for consistent logging 
	private static final Log logger = LogFactory.getLog(CopyEntityThread.class);
	// Commit count, taken from the informia.miningCommitCount system property
	public static int commitCount       	=  -1;
	// Connection object to be associated with this thread.
	private Connection conn;

	/**
	 * Selects the platform whose DAO beans AMBeanFactory returns in the pre, post and error steps;
	 * stays 1 unless the constructor or setter changes it.
	 */
	private int amHomePlatformId        = 1;
	private int priority;
	private int threadId;
	private int jobId;
	private int jobStepId;
	private int[] parentThreadIds;
	/**
	 * Source and target PFV ids handed to copyEntity; the target id is also used to fetch the PFV
	 * name shown in the warning text.
	 */
	private long fromPfvId;
	private long toPfvId;

	private boolean completed           = false;
	private boolean aborted             = false;
	private boolean errored             = false;
	private String threadName;
	private String groupId;
	/**
	 * Set on every caught failure in run, including the warnings case, so a non-null value does
	 * not by itself mean the copy was lost.
	 */
	private Exception errorStack = null;
	private CopyEntityDAO copyEntityDAO;
	private AMEngineLogAdvice advice;
	private String prefix;

	static		  {

		// Read in the commit count from the system property
		if (System.getProperty("informia.miningCommitCount") != null)
		{
			// Surrounding whitespace is trimmed; a non-numeric value makes parseInt throw during
			// class initialisation, so the class cannot load, and -1 remains when the property is
			// unset.
			commitCount=Integer.parseInt(System.getProperty("informia.miningCommitCount").trim());
		} 
	}

	/**
	 * Thread and step ids are not taken here; setThreadId and setJobStepId must be called before
	 * run, because the status updates and messages use them.
	 */
	public CopyEntityThread(int priority, CopyEntityDAO copyEntityDAO, int amHomePlatformId, AMEngineLogAdvice advice, long fromPfvId, long toPfvId, String prefix)
	{
		this.priority       		    = priority;
		this.copyEntityDAO		  	= copyEntityDAO;
		this.amHomePlatformId		  = amHomePlatformId;
		this.advice					      = advice;
		this.toPfvId                = toPfvId;
		this.fromPfvId              = fromPfvId;
		this.prefix					= prefix;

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

	/**
	 * Only sets the flag that isAborted returns.
	 */
	public void abort() {
		aborted = true;
	}

	public int getPriority() {
		return priority;
	}

	public void notifyCompletion() {
		// Do Nothing.
	}

	/**
	 * Returns false only when something throws before status is set just ahead of the commit;
	 * after that it returns true, even if the commit fails or the warnings exception is thrown, so
	 * isErrored is what separates those cases.
	 */
	public boolean run() 
	{
		boolean status = false;
		try 
		{
			// the thread's row becomes R, then C after the commit, or E on an error
			threadPreProcess();
			advice.message(this.jobStepId,"Processing thread: "+this.threadName);
			advice.message(this.jobStepId,"Starting Copying Entities");
			conn = createGlobalConn();
			// The DAO reports through this advice, so it must be set before copyEntity runs.
			copyEntityDAO.setAdvice(advice);
			// A list of size 0 or 1 counts as a clean run; anything longer takes the warnings
			// branch below.
			List<String> tabsUnavail = copyEntityDAO.copyEntity(this.fromPfvId,this.toPfvId,this.conn,prefix);		
			String pfvName = "";
			List<String> refTableList = new ArrayList<String>();
			// The PFV name and reference tables come only from the concrete DAO; with another
			// implementation the warning shows an empty PFV name and no reference tables.
			if(this.copyEntityDAO instanceof CopyEntityDAOImpl)
			{
				pfvName = ((CopyEntityDAOImpl)this.copyEntityDAO).getPFVName(this.toPfvId, conn);
				  refTableList = ((CopyEntityDAOImpl)this.copyEntityDAO).refTables;
			}
			status = true;
			if (status)
			{
				// Commit and close happen before the warnings branch, so the copied rows stay
				// committed when run later throws, and the catch finds the connection closed and
				// skips rollback.
				conn.commit();
				conn.close();
				setCompleted(true);
				setErrored(false);
				threadPostProcess();
			}
			else
			{
				setCompleted(false);
				setErrored(true); 
			}
			if(tabsUnavail.size() > 1)
			{
				int i = 0;
				int entCount = 0;
				String ent = "";
				// Entity names come first, separated from the missing tables by "-1"
				for( i=0; i<tabsUnavail.size(); i++)
				{
					if("-1".equalsIgnoreCase(tabsUnavail.get(i)))
					{
						break;
					}
					ent += tabsUnavail.get(i);
				}
				
				// entCount is the marker's index, i.e. the number of entity names; it is raised to
				// 1 when the list starts with the marker, so the bound below still counts the
				// marker slot.
				entCount = i;
				int marker = i;
				if(entCount == 0){
					entCount = 1;
				}
				
				
				// Example: two entity names, the marker and 30 tables give size 33 and entCount 2;
				// 31 exceeds 25, so till is 27 and indexes 3 to 26 are listed, followed later by
				// "...". With 3 tables (size 6) till is 6 and every table is listed.
				int till = (tabsUnavail.size() - entCount)>25 ? (entCount+25) : tabsUnavail.size();
				String tabs = "";
				// Steps past the "-1" marker.
				i++;
				for(; i<till; i++)
				{
					tabs+=(tabsUnavail.get(i)+",");
				}
				
				String refTables = "";int count=0;
				if(refTableList.size() > 0)
				{
					// Only the first 25 reference tables are appended, each followed by a comma;
					// once count reaches 25 the loop keeps going without adding.
					for(int l=0; l<refTableList.size(); l++)
					{
						if(count < 25){
							refTables+=(refTableList.get(count)+",");
							count++;
						}
					}
				}
				if(refTableList.size() > 25){
					refTables+= " and more...";
				}
				
				advice.message(this.jobStepId, ent +" entities were not ccopied as the following tables are missing in PFV:"+pfvName);
				
				if(till < tabsUnavail.size()){
					advice.message(this.jobStepId, tabs +"...");
				}else{
					advice.message(this.jobStepId,tabs);
				}
				
				if(refTableList.size() > 0)
				{
					advice.message(this.jobStepId, " Missing reference tables:"+refTables);
				}
				logger.info(ent +" entities were not ccopied as the following tables are missing in PFV:"+pfvName);
				logger.info("missing tables");
				// All the strings, log in server console
				if(tabsUnavail.size()>(marker+1))
				{
				    // The console log gets every missing table after the marker, without the cap
				    // applied to the job messages.
				    logger.info(tabsUnavail.subList(marker+1, tabsUnavail.size()));
				}
				
				if(refTableList.size() > 0)
				{
					logger.info("Missing reference tables:"+refTableList);
				}
				
				advice.message(this.jobStepId,"Job completed with warnings");
				// Thrown so the shared catch records the error state and exception; that catch
				// skips threadErrorProcess for this type, so the row stays at C.
				throw new CompletedWithWarningsException("Completed with warnings. Check the logs for details.");
				
				
			}
			else
			{
				advice.message(this.jobStepId,"Job completed successfully");
			}

		}
		catch (Exception e )
		{
			logger.info("Exception in Mining Thread : "+e.getMessage());
			try
			{
				// The connection is still open only when the failure came before the commit
				// finished, so only then is there anything to roll back.
				if (conn != null && !conn.isClosed())
				{
					try { conn.rollback(); } finally { conn.close(); }
				}
			}
			catch (Exception ce)
			{
				logger.info("Exception closing connection : "+ce.getMessage());
			}
			setCompleted(false);
			setErrored(true);
			setErrorStack(e);
			// missing tables leave the copy done (C) with the step ending W; an error goes to the job step log
			if (!(e instanceof CompletedWithWarningsException)) threadErrorProcess(e);
		}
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

	/**
	 * This thread cannot be paused: both pause and isPaused always report false.
	 */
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

	/**
	 * Same value as getThreadId; getName and getParentIds likewise mirror the thread name and the
	 * parent ids.
	 */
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

	/**
	 * Each call opens a new connection from the data source of the AMJdbcTemplate bean, and the
	 * caller has to close it.
	 */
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

	
	/**
	 * Prints the trace to standard error, then writes one job step log row for the message and one
	 * per stack frame, so a deep trace yields many rows.
	 */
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
		for(int i=0; i<stackTrace.length; i++)
		{
			jobDAO.insertJobStepLog(this.jobStepId, 
					stackTrace[i].toString());
		}
	}
	
	/**
	 * Formats the current time as day/abbreviated month/year and 24-hour time; month names follow
	 * the default locale, and the raw Calendar is also printed to standard output.
	 */
	public String getDateTime() {
	    Calendar currentDate = Calendar.getInstance();
	    System.out.println("current date:" +currentDate);
	    SimpleDateFormat formatter= new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss");

	    String dateNow = formatter.format(currentDate.getTime());
		return dateNow;
	}
}
