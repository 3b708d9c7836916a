package com.vallaza.services;

import com.vallaza.constants.InformiaConstants;

/**
 * This is the bean interface for the engine.  
 * 
 *
 */
public interface InformiaEngine extends InformiaConstants {

	/**
	 * Bean name of the engine.
	 */
	public static final String BEAN_NAME = "engine";
	/**
	 * This is the job step status to indicate that we are starting, or 
	 * resuming from paused status, to run the job.
	 */
	public static final String RUN = "RUN";

	/**
	 * This is the job step status to indicate that we are resuming to run 
	 * the job.
	 */
	public static final String RESUME = "RESUME";
	
	
	/**
	 * This is the environment paramter identifying the job id.
	 */	
	public static final String JOB_ID = "JOB_ID";
	/**
	 * This is the environment parameter identifying the job step id.
	 */
	public static final String JOB_STEP_ID = "JOB_STEP_ID";

	/**
	 * Runs the specified job.
	 * 
	 * @param jobId - the unique job id identifying the job to run.
	 * 
	 * @return the schedule id associated with the job.
	 * 
	 * @throws Exception if any error occurs.
	 * 
	 */
	public int runJob(int jobId) throws Exception;
	
	/**
	 * Resumes running the job with the specified job id.
	 * 
	 * @param jobID
	 * @return schedule ID associated with the job
	 * @throws Exception
	 */
	public int resumeJob (int jobID) throws Exception ;
	
	/**
	 * Terminates a running job.
	 * 
	 * @param jobId - the job to terminate.
	 * 
	 * @return the schedule id associated with the job.
	 * 
	 * @throws Exception if any error occurs.
	 * 
	 */
	public int terminateJob(int jobId) throws Exception;	

	
	/**
	 * Returns the job id associated to the specified job step id.
	 * 
	 * @param jobStepId - the id for the job step
	 * @return job id associated with the job step
	 * @throws Exception
	 */
	
	public int getJobId(int jobStepId)throws Exception;
	
	/**
	 * Returns the schedule id of the scheudle associated to the specified job id.
	 * 
	 * @param jobId - the job id
	 * @return schedule id associated with the job
	 * @throws Exception
	 */
	public int getScheduleId(int jobId)throws Exception;
	/**
	 * This method returns the EmailService.
	 * @return EmailService - 
	 * @throws Exception
	 */
	public EmailService getEmailService() throws Exception;
	/**
	 * @return  String notify Email Subject
	 * @throws Exception
	 */
	public String getNotifyEmailSubject() throws Exception;
	
	/**
	 * @return  String notify Email Body mail 
	 * @throws Exception
	 */
	public String getNotifyEmailBody()throws Exception;
	
	/**
	 * @return  String notify Email From mail id
	 * @throws Exception
	 */
	public String getNotifyEmailFrom()throws Exception;
	
}
