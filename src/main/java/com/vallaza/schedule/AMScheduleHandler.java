package com.vallaza.schedule;

/**
 * This is the common interface for defining all
 * the different job handers for different types of
 * broadcast jobs. It defines statement constants and
 * the job operations.<br>
 *
 *
 */
public interface AMScheduleHandler
{
    /**
     * Bean name of the schedule handler
     */
    String BEAN_NAME = "amScheduleHandler";

    /**
     * SQL to get the defination ids for a given schedule id
     */
    String  GET_DEFINATIONIDS_BYPASSING_SCHEDULEID  =   "AM#GetDefIdByPassingScheduleId#Select";

    /**
     * SQL to get all the jobs ids for a given schedule id
     */
    String  GET_JOB_IDS_FOR_SCHEDULE    =   "AM#GetJobIdsForASchedule#Select";

    /**
     * SQL to get an implementation class name for a given job id
     */
    String  GET_JOBHANDLER_IMPL_FOR_JOBID   = "AM#GetJobHandlerForJob#Select";

    /**
     * Statement to get job handler for a broacaster
     */
    String  GET_JOBHANDLER_IMPL = "AM#GetJobHandlerClassName#Select";

    /**
     * SQL to get the status of a job for a given job id
     */
    String  GET_JOB_STATUS  =   "AM#GetJobStatusByPassingJobId#Select";

    /**
     * Statement to update the last updated by user id
     */
    String  UPDATE_LAST_UPDATED_BY  = "AM#UpdateLastUpdatedAmuId#Update";

    /**
     * Statement to get notification information for a job
     */
    String     GET_SCHEDULE_NOTIFICATION_INFO_FOR_JOB = "AM#ScheduleGetNotificationInfoForJob#Select";

    /**
     * Statement to get the mail host information
     */
    String  GETMAILHOST_STMT    =   "AM#HomeMailServer#Select";

    /**
     * Statement to get the schedule job id and priority
     */
    String GET_JOBID_AND_PRIORITY = "AM#ScheduleGetJobIdAndPriority#Select";

    /**
     * This is the method which is implemented by classes
     * implementing this interface. This method runs the job
     * for a given schedule id and job id.
     *
     * @param scheduleId - The schedule id of the schedule
     * @param jobId -The job id of the schedule
     * @throws Exception If there was an issue in running the job
     */
    void runJob(int scheduleId, int jobId)  throws Exception;

	/**
	 * Resumes the job for the given schedule id and job id. Implementations receive the same id
	 * pair as runJob and may throw any exception.
	 */
	void resumeJob(int scheduleId, int jobId) throws Exception;


	/**
	 * Terminates the job for the given schedule id and job id. Implementations receive the same id
	 * pair as runJob and may throw any exception.
	 */
	void terminateJob(int scheduleId, int jobId) throws Exception;
}
