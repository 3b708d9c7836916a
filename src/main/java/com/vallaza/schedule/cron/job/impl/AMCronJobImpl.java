package com.vallaza.schedule.cron.job.impl;

import com.vallaza.factory.AMBeanFactory;
import com.vallaza.schedule.AMScheduleHandler;
import com.vallaza.schedule.cron.util.AMCronLogUtil;

import java.util.Map;

import org.quartz.JobExecutionException;

/**
 * @purpose:MAIN CLASS USED TO TRIGGER THE JOB BASED ON SCHEDULE
 */
public class AMCronJobImpl {
	

		/**
		 * The handler is fetched from the bean factory by name on every call rather than held in a
		 * field.
		 */
		private AMScheduleHandler getScheduleHandler(){
			return (AMScheduleHandler) AMBeanFactory.get("amScheduleHandler");
		}
	 /**
     * This method triggers the schedule defined by the user,
     * or resumes or terminates a job when a job id is given.
     * @param jobParams  The job parameters
     * @throws JobExecutionException
     */

    public void execute(Map<String,String> jobParams) throws JobExecutionException {
    	
    	// -1 is what runJob receives when no SCHEDULE_ID is given.
    	int scheduleId = -1;
    	// AM_USER_ID must be present and numeric; it is parsed outside the try, so a failure here
    	// escapes as a runtime exception, not a JobExecutionException.
    	int amUserId = Integer.parseInt(jobParams.get("AM_USER_ID").toString());
    	
    	if(jobParams.containsKey("SCHEDULE_ID")){
    		scheduleId = new Integer(jobParams.get("SCHEDULE_ID").toString());
    	}
    	
    	final AMScheduleHandler scheduleHandler = getScheduleHandler();
        try {
        	// A non-null JOB_ID selects resume or terminate and the schedule id is ignored; a
        	// TASK_TYPE other than R or T does nothing.
        	if(jobParams.containsKey("JOB_ID") && jobParams.get("JOB_ID") != null){
        		int jobId = Integer.parseInt(jobParams.get("JOB_ID").toString());
        		if("R".equals(jobParams.get("TASK_TYPE"))){
        			AMCronLogUtil.log("Resuming the job  with job id : "+jobId);
        			scheduleHandler.resumeJob(jobId, amUserId);
        		}else if("T".equals(jobParams.get("TASK_TYPE"))){
        			AMCronLogUtil.log("Terminating the job  with job id : "+jobId);
        			scheduleHandler.terminateJob(jobId, amUserId);
        		}
        	}else{
        		scheduleHandler.runJob(scheduleId, amUserId);
        	}
                      
          
        } catch (Exception exp) {
        	AMCronLogUtil.log("exception thrown by AMCronJobImpl.execute");
        	AMCronLogUtil.log(exp.getMessage());
        	exp.printStackTrace();
            // Only the message is carried into the JobExecutionException; the original exception
            // is not attached as its cause.
            throw new JobExecutionException(exp.getMessage());
        }
    }
}
