/*
 * Describes one thread of a job step by its id, name, status, and the ids of the threads it
 * depends on.
 */
package com.vallaza.domain.impl;

/**
 * A thread of a job step, its status and the threads it waits for.
 */
public class JobStepThreadBean extends DomainImpl {

	private int jobStepThreadId;
	private String threadName;
	private String threadStatus;
	/**
	 * The setter and getter pass the same array object, so writes through either reference change
	 * this bean's parents.
	 */
	private int[] parentThreadIds;

	public int getJobStepThreadId() {
		return jobStepThreadId;
	}

	public void setJobStepThreadId(int jobStepThreadId) {
		this.jobStepThreadId = jobStepThreadId;
	}

	public String getThreadName() {
		return threadName;
	}

	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}

	public String getThreadStatus() {
		return threadStatus;
	}

	public void setThreadStatus(String threadStatus) {
		this.threadStatus = threadStatus;
	}

	public int[] getParentThreadIds() {
		return parentThreadIds;
	}

	public void setParentThreadIds(int[] parentThreadIds) {
		this.parentThreadIds = parentThreadIds;
	}
}
