/*
 * Runs as a Quartz job that reads its parameters from the job detail's data map and hands the work
 * to the AMScheduleHandler fetched from AMBeanFactory. A JOB_ID entry makes it resume or terminate
 * an existing job, depending on TASK_TYPE. Without one, it runs the schedule named by SchedulerID.
 * Any exception from the handler is logged and rethrown as a JobExecutionException, so Quartz
 * records the run as failed.
 */
package com.vallaza.schedule.quartz.job.impl;

import com.vallaza.factory.AMBeanFactory;
import com.vallaza.schedule.AMScheduleHandler;
import com.vallaza.schedule.quartz.util.AMQuartzLogUtil;

import java.util.Date;
import java.util.Map;

import org.quartz.InterruptableJob;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.UnableToInterruptJobException;

public class AMQuartzJobImpl implements Job, InterruptableJob {
	private AMScheduleHandler getScheduleHandler() {
		// The bean is looked up on every execution and cast, so an object of another type under
		// this name throws ClassCastException.
		return (AMScheduleHandler)AMBeanFactory.get("amScheduleHandler");
	}

	public void execute(JobExecutionContext context) throws JobExecutionException {
		AMQuartzLogUtil.log("In AMSchedulerQuartzJobImpl... execute method....");
		AMQuartzLogUtil.log("JobDetails FullName : [ " + context.getJobDetail()
				.getFullName() + " ] --> executing, Date & Time :  [ " + new Date() + " ]");
		if (context.getJobDetail() != null && context.getJobDetail().getJobDataMap() != null &&
			!context.getJobDetail().getJobDataMap().isEmpty()) {
			AMQuartzLogUtil.log(">>> PARAMS object :: " +context.getJobDetail().getJobDataMap());
			// Stays -1 when SchedulerID is absent, and that -1 is what runJob then receives.
			int scheduleId = -1;
			Map jobParams = context.getJobDetail().getJobDataMap();
			// Parsed before the try, so a missing or non-numeric AM_USER_ID escapes as an
			// unchecked exception rather than a JobExecutionException.
			int amUserId = Integer.parseInt(jobParams.get("AM_USER_ID").toString());
			
			
			if (jobParams.containsKey("SchedulerID")) {
				scheduleId = new Integer(jobParams.get("SchedulerID").toString());
			}
			
			AMScheduleHandler scheduleHandler = getScheduleHandler();
		    try
		    {
				//If JOB_ID is present in the Map, then it is a resume or a terminate task. If the TASK_TYPE is "R",
		    	//it implies it has to resume the job. If TASK_TYPE is "T", it implies it has to terminate (kill) the job.
		    	if (jobParams.containsKey("JOB_ID") && jobParams.get("JOB_ID") != null) {
		    		int jobId = Integer.parseInt(jobParams.get("JOB_ID").toString());
		    		
	    			// TASK_TYPE must match exactly; any other value, including null, does nothing
	    			// for that JOB_ID.
	    			if ("R".equals(jobParams.get("TASK_TYPE"))) {
	    				AMQuartzLogUtil.log("Resuming the job  with job id : " + jobId);
	    				scheduleHandler.resumeJob(jobId, amUserId);
	    			} else if ("T".equals(jobParams.get("TASK_TYPE"))) {
	    				AMQuartzLogUtil.log("Terminating the job  with job id : " + jobId);
	    				scheduleHandler.terminateJob(jobId, amUserId);
	    			}
		    	} else {
		    		scheduleHandler.runJob(scheduleId, amUserId);
		    	}
		    } catch (Exception e) {
		    	AMQuartzLogUtil.log("exception thrown by AMSchedulerQuartzJobImpl.execute");
		    	AMQuartzLogUtil.log(e.getMessage());
		    	e.printStackTrace();
		    	// Only the message text is carried over; the stack trace goes to standard error
		    	// above.
		    	throw new JobExecutionException("The following exception occurred: " + e.getMessage());
		    }
		}
		
		AMQuartzLogUtil.log(" >>> " + context.getJobDetail().getJobDataMap());
	}

	public void interrupt() throws UnableToInterruptJobException {
	}
}
