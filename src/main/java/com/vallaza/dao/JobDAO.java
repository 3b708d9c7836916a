package com.vallaza.dao;

import com.vallaza.constants.InformiaConstants;
import com.vallaza.domain.impl.JobBean;
import com.vallaza.domain.impl.JobStepParamsBean;
import com.vallaza.domain.impl.JobStepsBean;

import java.util.Date;
import java.util.List;

/**
 * This interface is the jdbc component which has all the interactions with 
 * database for Jobs
 */
public interface JobDAO extends InformiaConstants
{
   /**
    * Beanname of the object
    */
  final static String BEAN_NAME = "jobDao";
  
  /**
   * Sql Constants used in the statements
   */
  
 final static String GETJOBSTEPS_STMT = "AM#JobStepDetails#Select";
  
  final static String GETJOBSTEPPARAMS_STMT = "AM#JobStepParamDetails#Select";
  
  final static String GETJOBDETAILS_STMT = "AM#JobDetails#Select";
  
   /**
    * Finds the job id from a schedule id. GETSCHEDULEID_STMT below is the reverse lookup.
    */
   final static String GETJOBID_STMT = "AM#JobFromSchedule#Select";
   
   final static String GETNEWJOBID_STMT = "AM#JobId#Select";
   
   final static String GETNEWJOBSTEPID_STMT = "AM#JobStepId#Select";
   
   /**
    * The six update keys form pairs for step and job: status alone, status with completion date,
    * and status with start date.
    */
   final static String UPDATEJOBSTEPSTATUS_STMT =  "AM#JobStepStatus#Update";
   
   final static String UPDATEJOBSTATUS_STMT = "AM#JobStatus#Update";   
   
   final static String UPDATEJOBSTEPSTATUS_AND_COMPLETION_DATE_STMT =  "AM#JobStepStatusAndCompletion#Update";   
   
   final static String UPDATEJOBSTATUS_AND_COMPLETION_DATE_STMT = "AM#JobStatusAndCompletion#Update";   
   
   final static String UPDATEJOBSTEPSTATUS_AND_START_DATE_STMT =  "AM#JobStepStatusAndStart#Update";   
   
   final static String UPDATEJOBSTATUS_AND_START_DATE_STMT = "AM#JobStatusAndStart#Update";   
   
   final static String GETSTEPUSER_DETAIL_STMT = "AM#JobStepUser#Select";
   
   final static String GETSCHEDULEID_STMT = "AM#ScheduleFromJob#Select";
   
   final static String INSERTLOG_STMT = "AM#JobStepLog#Insert";
   
   final static String INSERTJOB_STMT = "AM#Job_for_Defn#Insert";
   
   final static String GETJOB_STMT = "AM#Job_From_Defn#Select";
   
   final static String GETJOBSTEP_STMT = "AM#JobStep_From_JobProgramId#Select";
   
   final static String INSERTJOBSTEPS_STMT = "AM#JobSteps#Insert";
   
   final static String INSERTJOBSTEPPARAMS_STMT = "AM#JobStepParams#Insert";
   
   final static String UPDATEJOBSTEPPARAMS_STMT = "AM#JobStepParams#Update";
   
   final static String GETJOBSTATUS_STMT = "AM#JobStatus#Select";
   
   final static String GETDEFNINFOFORJOBSTEPPARAMS = "AM#GetStepParamInfoForJobSteps#Select";
   
   final static String GETDEFNINFOFORJOBSTEPS = "AM#GetStepInfoForJobSteps#Select";
   
   /**
    * There is one key per level: thread, step and job. Using only some of them leaves the other
    * levels marked running.
    */
   final static String MARK_RUNNING_THREADS_TO_ERROR_STMT = "AM#SetJobStepThreadsRunningToError#Update";
   
   final static String MARK_RUNNING_STEPS_TO_ERROR_STMT = "AM#SetJobStepsRunningToError#Update";
   
   final static String MARK_RUNNING_JOBS_TO_ERROR_STMT = "AM#SetJobsRunningToError#Update";
   
   final static String GET_JOB_FOR_DEST_REPOSITORY = "AM#GetJobsForDestRep#Select";
  
   /**
    * This key separates every word with '#'. Keys are matched as exact strings, so keep the
    * separators.
    */
   final static String IS_SCHEDULE_ID_EXIST_STMT = "AM#IS#SCHEDULE#ID#EXIST#SELECT";
   
   /**
    * This key starts with AM#SELECT# instead of ending with #Select. Keys are matched as exact
    * strings.
    */
   final static String GET_JOBS_OTHER_THAN_COMPLETED_AND_TERMINATED_FOR_PROCESS_ID="AM#SELECT#JOBS_OTHER_THAN_COMPLETED_AND_TERMINATED_FOR_PROCESS_ID";  
   
   /**
    * Method to get the details of the job based on the job id
    * @param jobId
    * @return
    */
   public JobBean getJob(int jobId) ;
   
   /**
    * This method returns the details of 
    * job and log for the user for the passed in job definition id 
    * @param jobDefnId
    * @return
    */
   public JobBean getJobDetails(int jobDefnId);
   
   /**
    * Method to get the details of the job parameters for a Job step 
    * @param jobStepId
    * @return
    */
   public List getJobStepParams(int jobStepId);
   
   /**
    * Method to update the job parameters
    * @param jobStepParamId
    * @param paramValue
    */
   public void updateJobStepParamValue(int jobStepParamId, String paramValue);
   
   /**
    * Method to get the jobId from schedule
    * @param scheduleId
    * @return
    */
   public int getJobId(int scheduleId);
   
   /**
    * Method to get the scheduleId from job
    * @param jobId
    * @return
    */
   public int getScheduleId(int jobId);
   
   /**
    * Method to update the job step status
    * @param jobStepId
    * @param status
    */
   public void updateJobStepStatus(int jobStepId, String status);
   
   /**
    * Method to update the status of a job
    * @param jobId
    * @param status
    */
   public void updateJobStatus(int jobId, String status);
   
   /**
    * Method to update the status and completion date of a jobstep
    * @param jobStepId
    * @param status
    * @param completionDate
    */
   public void updateJobStepForCompletionAndStatus(int jobStepId, String status, Date completionDate);
   
   /**
    * Method to update the status and completion date of a job
    * @param jobId
    * @param status
    * @param completionDate
    */
   public void updateJobForCompletionAndStatus(int jobId, String status, Date completionDate);
   
   /**
    * Method to update the status and start of a jobstep
    * @param jobStepId
    * @param status
    * @param startDate
    */
   public void updateJobStepForStartAndStatus(int jobStepId, String status, Date startDate);
   
   /**
    * Method to update the status and start date of a job
    * @param jobId
    * @param status
    * @param startDate
    */
   public void updateJobForStartAndStatus(int jobId, String status, Date startDate);
   
   /**
    * Method to insert the job log for the jobstep
    * @param jobStepId
    * @param log
    */
   public void insertJobStepLog(int jobStepId, String log);
   
   /**
    * Method to get the user details for the jobstep
    * @param jobStepId
    * @return
    */
   public String[] getUserDetailsForStep(int jobStepId);
  
   /**
    * Method for inserting job program information into job
    * @param jobProgramList
    * @return
    */
   public  int[] insertJob(List<JobBean> jobProgramList) throws Exception;
   
   /**
    * Method for getting the job steps
    * @param jobId
    * @return
    */
   public List<JobStepsBean>  getJobSteps(int jobId);
   
   /**
    * Takes the same job id and returns the same type as getJobSteps.
    */
   public List<JobStepsBean> loadJobStepBeans(int jobId);
   
   public List<JobStepParamsBean> loadJobStepParamBeans(int jobStepId);

   /**
    * Returns a primitive boolean, unlike isJobScheduled.
    */
   boolean isDefnRunnable(int definitionId);
   
   public void markRunningJobsAsError();
   
   /**
    * Returns the Boolean wrapper. Assigning it to a boolean unboxes it and throws
    * NullPointerException if it is null.
    */
   public Boolean isJobScheduled(int definitionId);

   /**
    * Takes dfv_def_id, not a job id.
    */
   public List<JobBean> getJobsOtherThanCompletedAndTerminated(int dfv_def_id);

}
