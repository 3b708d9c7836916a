/*
 * Logs, through AMQuartzLogUtil, each job event Quartz reports to a JobListener: before execution,
 * on veto, and after execution. Each entry shows the job's full name and this listener's name, and
 * no callback alters the run.
 */
package com.vallaza.schedule.quartz.listener.impl;

import com.vallaza.schedule.quartz.util.AMQuartzLogUtil;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;

public class AMQuartzJobListener implements JobListener {
    /**
     * Returned by getName, which Quartz uses to register and find the listener; it is set once by
     * the constructor.
     */
    private String jobName = "";
    
    public AMQuartzJobListener(String theJobName) {
        jobName = theJobName;
    }
    
    public String getName() {
        return jobName;
    }        
    
	public void jobExecutionVetoed(JobExecutionContext context) {
        AMQuartzLogUtil.log("In AMJobListener -- jobExecutionVetoed...");
        AMQuartzLogUtil.log("   [ " + context.getJobDetail().getFullName() + " ] ");
        AMQuartzLogUtil.log("   [ " + jobName                              + " ]");
	}
    

    
	public void jobToBeExecuted(JobExecutionContext context) {
        AMQuartzLogUtil.log("In AMJobListener -- jobToBeExecuted...");
        AMQuartzLogUtil.log("   [ " + context.getJobDetail().getFullName() + " ] ");
        AMQuartzLogUtil.log("   [ " + jobName                              + " ]");
	}
    
	/**
	 * jobException is not logged, so failed and successful runs produce the same output.
	 */
	public void jobWasExecuted(JobExecutionContext context, JobExecutionException jobException) {
        AMQuartzLogUtil.log("In AMJobListener -- jobWasExecuted...");
        AMQuartzLogUtil.log("  [ " + context.getJobDetail().getFullName() + " ]");
        AMQuartzLogUtil.log("  [ " + jobName                              + " ]");
	}    
}
