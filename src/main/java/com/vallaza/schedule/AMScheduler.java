package com.vallaza.schedule;

import com.vallaza.domain.impl.SchedulerBean;

import java.util.Date;

/**
 * Only a definition for a scheduler object. <br>
 * Manages the implementation of a scheduler.<br>
 */
public interface AMScheduler
{
    /**
     * Bean name of the scheduler implementation
     */
    String BEAN_NAME         =	"amScheduler";

    /**
     * Starts the scheduler service.<br>
     */
     void startScheduler() throws Exception;
     /**
      * Starts the scheduler using the given file instead of the default.
      */
     void startScheduler(String file) throws Exception;

    /**
     * Shuts the scheduler down.<br>
     */
     void shutDownScheduler() throws Exception;

    /**
     * Schedules the job to be scheduled.<br>
     *
     * @param schedulerBean The schedule bean object.
     * @param scheduleId The schedule id of the job to be scheduled.
     * @param jobId The job id of the job to be scheduled.
     * @return Date The date at which the job is schedled to run.
     */
     Date scheduleJob(SchedulerBean schedulerBean, int scheduleId, int jobId) throws Exception;

	void scheduleResumeJob(int scheduleId, int jobId) throws Exception;

	void scheduleTerminateJob(int scheduleId, int jobId) throws Exception;

	String getConfigFile();

	void setConfigFile(String file);

	/**
	 * Returns a boolean result for the given schedule and job pair.
	 */
	boolean terminateSchedule(int scheduleId, int jobId) throws Exception;

	Date getNextFireTime(int scheduleId, int jobId) throws Exception;

	/**
	 * Getter and setter for the config file location, kept separately from getConfigFile and
	 * setConfigFile. Interface methods are public and abstract anyway.
	 */
	public abstract void setConfigFileLocation(String loc);
	public abstract String getConfigFileLocation();
}
