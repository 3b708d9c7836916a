/*
 * Starts a copy between two numeric ids taken from the step arguments by handing a single
 * CopyEntityThread to AMThreadQueueManager. It reads ENTITY_PREFIX, DEST_PFV_ID and CURR_PFV_ID,
 * records a thread row through JobStepThreadDAO to get the thread id, queues the one-item list,
 * and then checks each thread's flags, rethrowing a stored error. homePlatformId defaults to 1
 * until setAMHome copies the home bean's platform id, and it picks both the DAO and the platform
 * the thread runs against.
 */
package com.vallaza.services.impl;

import com.vallaza.aop.AMEngineLogAdvice;
import com.vallaza.dao.CopyEntityDAO;
import com.vallaza.dao.JobStepThreadDAO;
import com.vallaza.domain.impl.DbDataRepositoryBean;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.services.Service;
import com.vallaza.services.thread.AMThread;
import com.vallaza.services.thread.AMThreadQueueManager;
import com.vallaza.services.thread.CopyEntityThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CopyEntityServiceImpl implements Service {
	private int homePlatformId = 1;
	private static final Log logger = LogFactory.getLog(CopyEntityServiceImpl.class);

	public void execute(Integer jobId, Integer jobStepId,
			Map<String, Object> args) throws Exception {
		logger.info("Beginning of execute in CopyEntityServiceImpl");
		AMEngineLogAdvice advice = new AMEngineLogAdvice();
		advice.message(jobStepId, "Copying entity");
			
		CopyEntityDAO copyEntityDAO = (CopyEntityDAO) AMBeanFactory
        	.get("copyEntityDAO");
		
		String prefix = (String) args.get("ENTITY_PREFIX");
		String destPfv = (String) args.get("DEST_PFV_ID");
		String currPfv = (String) args.get("CURR_PFV_ID");
		// Both ids must be present and parse as longs; a missing one raises a RuntimeException and
		// a malformed one a NumberFormatException, while the prefix may be null.
		if (currPfv != null && destPfv != null){
			CopyEntityThread copyThread = new CopyEntityThread(1,
					copyEntityDAO,homePlatformId, advice,
					Long.parseLong(destPfv), Long.parseLong(currPfv),  prefix);
			
			String threadName = "COPYENTITY_THREAD";
			copyThread.setThreadName(threadName);
	
			JobStepThreadDAO amJobStepThreadDAO = (JobStepThreadDAO) AMBeanFactory
					.get("jobStepThreadDAO", homePlatformId);
			
			List<AMThread> amThreadList = new ArrayList<AMThread>();
			// The thread row is inserted before queuing with an empty parent list, and the
			// returned id is put on the thread so its status can be tied to this job step.
			int newThreadId = amJobStepThreadDAO.insertNewJobStepThreadDetails(jobStepId, threadName, new int[0]);
			copyThread.setJobId(jobId);
			copyThread.setJobStepId(jobStepId);
			copyThread.setThreadId(newThreadId);
			copyThread.setParentThreadIds(new int[0]);
			copyThread.setAmHomePlatformId(homePlatformId);
			amThreadList.add(copyThread);
	
			AMThreadQueueManager.queueThreadList(amThreadList);
	
			Exception errorStack = null;
			int errorCount = 0;
			// Each thread's flags are read as soon as queueThreadList returns.
			for (AMThread amThread : amThreadList) {
				CopyEntityThread queuedThread = (CopyEntityThread) amThread;	
				
				// A thread flagged errored and not completed has its stored error rethrown, ending
				// the loop; any other state falls through to the completion message.
				if (!queuedThread.isCompleted()){
					if (queuedThread.isErrored()){
						errorCount++;
						errorStack = queuedThread.getErrorStack();
						throw (Exception) errorStack;
					}
				}
				System.out.println("Thread manager status for thread "
						+ queuedThread.getThreadName() + " : Completed");
	
			}
		} else {
		
			throw new RuntimeException("ID's are null?");
		}
	}

	public static void main(String[] args) {
		Map<String, Object> paramsmap = new HashMap<String, Object>();
		
		paramsmap.put("INLUDE_TBLS_FORMAT", "A");
		paramsmap.put("EXCLUDE_TBLS_FORMAT", "B");
		paramsmap.put("MINE_CHILD_TBLS", "Y");
		paramsmap.put("IS_PEOPLESOFT", "N");
		paramsmap.put("ILMHOME_URL",
				"http://10.3.2.203:8080");
		paramsmap.put("MINING_URL", "jdbc:oracle:thin:@203.0.113.72:1526:VIS10");
		paramsmap.put("MINE_EXISTING_TBLS", "Y");
		paramsmap.put("SCHEMAS", "PO,AP");
		paramsmap.put("DRIVER", "oracle.jdbc.OracleDriver");
		paramsmap.put("USERNAME", "system");
		paramsmap.put("PASSWORD", "PASSWORD_PLACEHOLDER");
		try {
			// execute reads only ENTITY_PREFIX, DEST_PFV_ID and CURR_PFV_ID, none of which this
			// map holds, so this run ends in the RuntimeException, whose trace is printed.
			new CopyEntityServiceImpl().execute(0, 0, paramsmap);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setAMHome(DbDataRepositoryBean homeBean) {
		setHomePlatformId(homeBean.getPlatformId());
	}

	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}

	public int getHomePlatformId() {
		return homePlatformId;
	}

	/**
	 * Returns false only for "INTERNAL" in any letter case; a null argument throws
	 * NullPointerException.
	 */
	private boolean isExternalIdConn(String idConnection) {
		if (idConnection.equalsIgnoreCase("INTERNAL")) {
			return false;
		} else {
			return true;
		}
	}
}
