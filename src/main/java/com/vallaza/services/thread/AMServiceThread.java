/*
 * Runs one job step as a queued task and mirrors its outcome to storage and to the step bean. run
 * writes "R" with a start time, then calls execute with the job id, step id and params. It then
 * writes a completion time and code: "C" on a normal return, "W" for either warning exception, "P"
 * for a plain pause, and "E" for any other Exception or Error, whose message is also logged. The
 * completed, completeWithWarnings, paused and errorStack fields record the same outcome; all steps
 * of one job share group "JOB$" plus the job id.
 */
package com.vallaza.services.thread;

import com.vallaza.dao.JobDAO;
import com.vallaza.domain.impl.JobStepsBean;
import com.vallaza.services.Service;
import com.vallaza.services.exception.CompletedWithWarningsException;
import com.vallaza.services.exception.PauseServiceException;
import com.vallaza.services.exception.PauseWithWarningException;

import java.util.Calendar;
import java.util.HashMap;

public class AMServiceThread implements AMThread {

	private Service jobStep = null;

	private JobStepsBean jobStepsBean = null;

	private int jobId = 0;

	private boolean completed = false;

	private boolean paused = false;

	private boolean completeWithWarnings = false;

	private boolean aborted = false;

	/**
	 * Passed unchanged to execute on every run.
	 */
	private HashMap jobStepParams = null;

	private Exception errorStack = null;

	private JobDAO jobDao = null;

	private static final String GROUP_PREFIX = "JOB$";

	private static final String THREAD_NAME_PREFIX = "JOBSTEP$";

	public AMServiceThread(Service jobStep, int jobId,
			JobStepsBean jobStepsBean, HashMap params, JobDAO jobDAO) {
		this.jobStep = jobStep;
		this.jobStepsBean = jobStepsBean;
		jobStepParams = params;
		this.jobId = jobId;
		jobDao = jobDAO;
	}

	public int getId() {
		return jobStepsBean.getJobStepId();
	}

	public String getName() {
		// For example, step 12 named "Load" gives "JOBSTEP$12$Load".
		return THREAD_NAME_PREFIX + jobStepsBean.getJobStepId() + "$"
				+ jobStepsBean.getStepName();
	}

	public int getPriority() {
		return 0;
	}

	public int[] getParentIds() {
		return null;
	}

	public String getGroupId() {
		return GROUP_PREFIX + jobId;
	}

	public JobStepsBean getJobStepsBean() {
		return jobStepsBean;
	}

	public boolean run() {

		try {

			// "R" is written before execute. If this write throws, the general catch marks the
			// step "E" without execute having run.
			jobDao.updateJobStepForStartAndStatus(jobStepsBean.getJobStepId(),
					"R", Calendar.getInstance().getTime());
			jobStep.execute(new Integer(jobId),
					new Integer(jobStepsBean.getJobStepId()), jobStepParams);

			// Set only on a normal return; the warning path sets completeWithWarnings instead, so
			// callers must check both flags.
			completed = true;
			jobDao.updateJobStepForCompletionAndStatus(jobStepsBean
					.getJobStepId(), "C", Calendar.getInstance().getTime());
			getJobStepsBean().setStatusCode("C");
			return true;
		} catch (CompletedWithWarningsException e) {

			completeWithWarnings = true;
			jobDao.updateJobStepForCompletionAndStatus(jobStepsBean
					.getJobStepId(), "W", Calendar.getInstance().getTime());
			getJobStepsBean().setStatusCode("W");
			return true;
		} catch (PauseServiceException e) {

			paused = true;
			jobDao.updateJobStepForCompletionAndStatus(
					getJobStepsBean().getJobStepId(), "P", Calendar
							.getInstance().getTime());
			getJobStepsBean().setStatusCode("P");
			// A plain pause reports false, so the caller sees no success.
			return false;
		} catch (PauseWithWarningException pwe) {

			// Unlike a plain pause, this path writes "W" rather than "P" and returns true, even
			// though paused is set.
			paused = true;
			jobDao.updateJobStepForCompletionAndStatus(
					getJobStepsBean().getJobStepId(), "W", Calendar
							.getInstance().getTime());
			getJobStepsBean().setStatusCode("W");
			return true;
		} catch (Exception e) {

			errorStack = e;
			jobDao.updateJobStepForCompletionAndStatus(
					getJobStepsBean().getJobStepId(), "E", Calendar
							.getInstance().getTime());
			getJobStepsBean().setStatusCode("E");
			// The message is stored against the step only after its status has been set to "E".
			jobDao.insertJobStepLog(getJobStepsBean().getJobStepId(), e
					.getMessage());
			return false;
		} catch (Error re) {

			// The Error is wrapped in a RuntimeException with its message and cause, because
			// errorStack only holds Exception.
			errorStack = new RuntimeException(re.getMessage(), re.getCause());
			jobDao.updateJobStepForCompletionAndStatus(
					getJobStepsBean().getJobStepId(), "E", Calendar
							.getInstance().getTime());
			getJobStepsBean().setStatusCode("E");
			jobDao.insertJobStepLog(getJobStepsBean().getJobStepId(), re
					.getMessage());
			return false;
		}
	}

	public void notifyCompletion() {

		return;
	}

	public void abort() {

		aborted = true;
	}

	public boolean isComplete() {

		return completed;
	}

	public boolean isCompleteWithWarnings() {

		return completeWithWarnings;
	}

	public boolean isAborted() {

		return aborted;
	}

	public Exception getErrorStack() {

		return errorStack;
	}

	/**
	 * Always returns false and changes no state; paused is only set by run.
	 */
	public boolean pause() {

		return false;
	}

	public boolean isPaused() {

		return paused;
	}
}
