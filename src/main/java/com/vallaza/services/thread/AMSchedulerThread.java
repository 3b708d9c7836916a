/*
 * Wraps one stored job as a queued task. The constructor reads the job's name through JobDAO. run
 * reads the job's status code, calls runJob when it is "N" and resumeJob otherwise, then reads the
 * status again and reports success only for "C" or "W". Exceptions and Errors are kept in
 * errorStack instead of propagating.
 */
package com.vallaza.services.thread;

import com.vallaza.dao.JobDAO;
import com.vallaza.services.InformiaEngine;

public class AMSchedulerThread implements AMThread {

	private int jobId, defnId;

	private boolean completed = false;

	private boolean paused = false;

	private boolean aborted = false;

	private Exception errorStack = null;
	private String jobName = "";
	private static final String GROUP_PREFIX = "SCHEDULEJOB$";

	private int priority;

	// Injected dependencies
	private InformiaEngine informiaEngine;
	private JobDAO jobDAO;

	public AMSchedulerThread(int jobId, int priority, InformiaEngine ie,
			JobDAO jobDAO) {
		this.priority = priority;
		this.jobId = jobId;
		this.jobDAO = jobDAO;
		informiaEngine = ie;

		// The job must be retrievable when the task is built, because its name is read here rather
		// than in getName.
		jobName = jobDAO.getJob(this.jobId).getName();

	}

	public void abort() {
		aborted = true;
	}

	public String getGroupId() {
		return GROUP_PREFIX + jobId;
	}

	public int getId() {

		return jobId;
	}

	public String getName() {

		// For example, job 7 named "Nightly" gives "SCHEDULEJOB$7$Nightly".
		return GROUP_PREFIX + jobId + "$" + jobName;
	}

	public int getPriority() {

		return priority;
	}

	public int[] getParentIds() {

		return null;
	}

	public void notifyCompletion() {
	}

	public boolean run() {
		String statusCode;

		try {

			statusCode = jobDAO.getJob(jobId).getStatusCode();

			if ("N".equals(statusCode)) {

				informiaEngine.runJob(jobId);
			} else {
				informiaEngine.resumeJob(jobId);
			}

			// The outcome is read back from storage after the engine call. Any other code returns
			// false without setting errorStack.
			statusCode = jobDAO.getJob(jobId).getStatusCode();
			if ("C".equals(statusCode) || "W".equals(statusCode)) {

				completed = true;
				return true;
			}
			return false;

		} catch (Exception e) {

			errorStack = e;
			return false;
		} catch (Error re) {

			// errorStack is typed Exception, so the Error's message and cause are copied into a
			// RuntimeException instead of storing the Error itself.
			errorStack = new RuntimeException(re.getMessage(), re.getCause());
			return false;
		}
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

	public boolean pause() {

		return false;
	}

	public boolean isPaused() {

		return paused;
	}
}
