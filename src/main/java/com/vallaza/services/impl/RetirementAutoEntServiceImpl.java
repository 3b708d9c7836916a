package com.vallaza.services.impl;

import com.vallaza.dao.JobStepThreadDAO;
import com.vallaza.dao.RetrAutoEntDAO;
import com.vallaza.domain.impl.DbDataRepositoryBean;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.jdbc.AMJdbcTemplate;
import com.vallaza.services.Service;
import com.vallaza.services.thread.AMThread;
import com.vallaza.services.thread.AMThreadQueueManager;
import com.vallaza.services.thread.RetrAutoEntCreationThread;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * RetirementAutoEntServiceImpl creates retirement entities through RetrAutoEntCreationThread threads.
 */

public class RetirementAutoEntServiceImpl implements Service {
	 /**
	  * Shared by all instances; messages from every run go to this one log.
	  */
	 private static final Log logger = LogFactory
     .getLog(RetirementAutoEntServiceImpl.class);

	 /**
	  * Defaults to 1 until setAMHome supplies the repository's platform id.
	  */
	 private int homePlatformId = 1;

       public int getHomePlatformId() {
		return homePlatformId;
	}

	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}

    /**
     * Must run before execute, because execute fetches jobStepThreadDAO for whatever platform id
     * is set at that moment.
     */
    @Override public void setAMHome(DbDataRepositoryBean homeBean)
    {
    	logger.info("home platform ID="+homeBean.getPlatformId());
        setHomePlatformId(homeBean.getPlatformId());
    }

      /**
       * Always throws, and the message does not say which thread failed.
       */
      protected void throwErrorForThread() throws Exception {
		throw new Exception("One or more threads failed.");
	    }


      private JobStepThreadDAO amJobStepThreadDAO;

	/**
	 * Runs one entity-creation thread. If the selected node has SAP meta table types, it then runs
	 * an SAP pass and then an ADK pass. A failed pass throws and stops the passes after it.
	 */
	@Override
	public void execute(Integer jobId, Integer jobStepId, Map<String, Object> args)
			throws Exception {
		
		logger.info("Beginning of execute in RetirementAutoEntServiceImpl");
		
		// Fetched per call for the current home platform, so a later setAMHome affects the next
		// execute.
		amJobStepThreadDAO = (JobStepThreadDAO) AMBeanFactory
		.get("jobStepThreadDAO", getHomePlatformId());
		
		// Create list of threads.
		List<AMThread> amThreadList = new ArrayList<AMThread>();
		int homeDb = getHomePlatformId();

		
		// The same dbType string goes to every pass.
		String dbType = getDbTypeFromId(homeDb );
		String entPrefix = null, entSuffix = null, tblCount = null ;
		String selectedNode = null;
		String entCounter = null;
		int entityNo = 0;
		boolean beyondSchemas = false;
		RetrAutoEntDAO retrAutoEntDAO = null;



		//use this to populate values
		tblCount = args.get("NUMBER_OF_TBLS_IN_ENTITY").toString();
		
		// NUMBER_OF_TBLS_IN_ENTITY, ENTITY_PREFIX, BEYOND_SCHEMAS and PFV_ID are required. If any
		// is missing, toString throws NullPointerException.
		entPrefix = args.get("ENTITY_PREFIX").toString();
		
		if (null != args.get("ENTITY_SUFFIX"))
		entSuffix = args.get("ENTITY_SUFFIX").toString();
		
		// Only "Y" in any case enables it; any other value means false.
		beyondSchemas = args.get("BEYOND_SCHEMAS").toString().equalsIgnoreCase("Y");
		
		selectedNode = args.get("PFV_ID").toString();
		
		// Optional; without it entityNo stays 0.
		if (null != args.get("ENTITY_ID_COUNTER")) {
		entCounter = args.get("ENTITY_ID_COUNTER").toString();
		entityNo = Integer.parseInt(entCounter);
		}
		// A non-integer value throws NumberFormatException before any thread is registered.
		int noOfTables = Integer.parseInt(tblCount);
		int pfvId = Integer.parseInt(selectedNode);
		
	               retrAutoEntDAO = (RetrAutoEntDAO) AMBeanFactory.get("retrAutoEntDAO");
	   // Create an instance of the RetrAutoEntCreationThread class.
			System.out.println("homeDb"+homeDb+"dbType"+dbType);	   					
		// Apart from the suffix, only the last argument differs between the three passes: 0, 1 and
		// 2.
		RetrAutoEntCreationThread retrThread= new RetrAutoEntCreationThread (1, noOfTables, entityNo, entPrefix, entSuffix, beyondSchemas, pfvId, retrAutoEntDAO,dbType,0);

	// Assign a new thread ID and add it to the list.
		String threadName = "RETR_AUTO_ENTITY_THREAD";
		retrThread.setThreadName(threadName);
	//thread entry into database
	int newThreadId = amJobStepThreadDAO.insertNewJobStepThreadDetails(jobStepId, threadName, new int[] {});

	   
		// The thread id comes from the job-step-thread row inserted just above, so that row exists
		// before the thread is queued.
		retrThread.setJobId(jobId);
		retrThread.setJobStepId(jobStepId);
		retrThread.setThreadId(newThreadId);
		retrThread.setParentThreadIds(new int[] {});
		retrThread.setAmHomePlatformId(homePlatformId);

		amThreadList.add(retrThread);
	
	    AMThreadQueueManager.queueThreadList(amThreadList);
	
	    
	       Exception errorStack = null;
		int errorCount = 0;
		
		// A thread that is both completed and errored falls to the else branch and is reported as
		// completed.
		for (AMThread amThread : amThreadList) {
	
			RetrAutoEntCreationThread retrEntThread = (RetrAutoEntCreationThread) amThread;
			// Check the earlier determined result, and compile the details for
			// reporting.
			if (!retrEntThread.isCompleted() && retrEntThread.isErrored()) {
				errorCount++;
				// If getErrorStack returns null, the throw below raises NullPointerException
				// instead.
				errorStack = retrEntThread.getErrorStack();
				// Terminate the program if there was a failure.
				throw errorStack;
			} else {
	
				System.out
						.println("Thread manager status for thread " + retrEntThread.getThreadName() + " : Completed");
	
			}
	
		}

	boolean isADK = false;
		// The SAP count is read through the global repository connection, not through the home
		// platform.
		Connection conn = createGlobalConn();
	int sapTableTypeCount;
	try {
	sapTableTypeCount = retrAutoEntDAO.getSAPMetaTableTypeCount(conn, Integer.parseInt(selectedNode));
	} finally {
	conn.close();
	}
	
	// Any positive count enables both the SAP and ADK passes.
	if(sapTableTypeCount >0)
		isADK = true;
	
	
if(isADK) {
		// Example: suffix "ARC" becomes "ARC_SAP"; no suffix becomes "SAP".
		if (entSuffix == null )
		entSuffix = "SAP";
		else
		entSuffix = entSuffix+"_SAP";
	
		
		// Create list of threads.
		List<AMThread> amThreadList2 = new ArrayList<AMThread>();
	
			// Create an instance of the RetrAutoEntCreationThread class.
		RetrAutoEntCreationThread retrThread2= new RetrAutoEntCreationThread (1, noOfTables, entityNo, entPrefix, entSuffix, beyondSchemas, pfvId, retrAutoEntDAO,dbType,1);
		
	
		// Assign a new thread ID and add it to the list.
		
		String threadName2 = "RETR_AUTO_ENTITY_THREAD2";
		retrThread2.setThreadName(threadName2);
		//thread entry into database
		int newThreadId2 = amJobStepThreadDAO.insertNewJobStepThreadDetails(jobStepId, threadName2, new int[] {});
		
		retrThread2.setJobId(jobId);
		retrThread2.setJobStepId(jobStepId);
		retrThread2.setThreadId(newThreadId2);
		retrThread2.setParentThreadIds(new int[] {});
		retrThread2.setAmHomePlatformId(homePlatformId);
	
		amThreadList2.add(retrThread2);
		
	    AMThreadQueueManager.queueThreadList(amThreadList2);
	
	    
	       Exception errorStack2 = null;
		int errorCount2 = 0;
		
		for (AMThread amThread : amThreadList2) {
	
			RetrAutoEntCreationThread retrEntThread = (RetrAutoEntCreationThread) amThread;
			// Check the earlier determined result, and compile the details for
			// reporting.
			if (!retrEntThread.isCompleted() && retrEntThread.isErrored()) {
				errorCount2++;
				errorStack2 = retrEntThread.getErrorStack();
				// Terminate the program if there was a failure.
				throw errorStack2;
			} else {
	
				System.out
						.println("Thread manager status for thread " + retrEntThread.getThreadName() + " : Completed");
	
			}
	
		} 
	
} 
		
		// Appends to the suffix the SAP pass already changed. Example: "ARC" becomes "ARC_SAP",
		// then "ARC_SAP_ADK".
		if(isADK){
if( entSuffix == null )
entSuffix = "ADK";
else
entSuffix = entSuffix + "_ADK";

// Create list of threads.
List<AMThread> amThreadList3 = new ArrayList<AMThread>();

// Create an instance of the RetrAutoEntCreationThread class.
RetrAutoEntCreationThread retrThread3= new RetrAutoEntCreationThread (1, noOfTables, entityNo, entPrefix, entSuffix, beyondSchemas, pfvId, retrAutoEntDAO,dbType,2);
// Assign a new thread ID and add it to the list.
String threadName3 = "RETR_AUTO_ENTITY_THREAD3";
retrThread3.setThreadName(threadName3);
//thread entry into database
int newThreadId2 = amJobStepThreadDAO.insertNewJobStepThreadDetails(jobStepId, threadName3, new int[] {});
retrThread3.setJobId(jobId);
retrThread3.setJobStepId(jobStepId);
retrThread3.setThreadId(newThreadId2);
retrThread3.setParentThreadIds(new int[] {});
retrThread3.setAmHomePlatformId(homePlatformId);

amThreadList3.add(retrThread3);

AMThreadQueueManager.queueThreadList(amThreadList3);


Exception errorStack3 = null;
int errorCount3 = 0;

for (AMThread amThread : amThreadList3) {

RetrAutoEntCreationThread retrEntThread = (RetrAutoEntCreationThread) amThread;
// Check the earlier determined result, and compile the details for
// reporting.
if (!retrEntThread.isCompleted() && retrEntThread.isErrored()) {
errorCount3++;
errorStack3 = retrEntThread.getErrorStack();
// Terminate the program if there was a failure.
throw errorStack3;
} else {

System.out
.println("Thread manager status for thread " + retrEntThread.getThreadName() + " : Completed");

}

}
	
		}

	}
	
	/**
	 * This method gets the name of db type from db id.
	 * @param homeDb
	 * @return
	 */
	private String getDbTypeFromId(int homeDb) throws Exception
	{
		String dbType = "";
		RetrAutoEntDAO retAutoEntityDaoImpl = (RetrAutoEntDAO)AMBeanFactory.get("retrAutoEntDAO");
		
		dbType = retAutoEntityDaoImpl.getHomePlatformNameGivenId();
		
		
		
		return dbType;
	}
	
	
	/**
	 * This method return a reference to the connection object to the AM global database.
	 * @return createGlobalConn
	 * @throws Exception
	 */
	  public Connection createGlobalConn() throws Exception {
	    //get the connection for the global database
	    AMJdbcTemplate amJdbcTemplate =
	      (AMJdbcTemplate)AMBeanFactory.get(AMJdbcTemplate.BEAN_NAME);
	    // The caller owns the returned connection and must close it.
	    return amJdbcTemplate.getDataSource().getConnection();
	  }

}
