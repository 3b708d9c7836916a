package com.vallaza.dao;

import com.vallaza.domain.impl.JobStepThreadBean;
import com.vallaza.jdbc.AMJdbcTemplate;

import java.util.List;

/**
 * Interface which will provide the operations related to floe, thread, super parent and parent threads
 * which can be used for pause, resume or abort a job
 * @see <code>JobStepThreadBean</code>
 */
public interface JobStepThreadDAO
{
   /**
    * Sql Constants used in the statements
    */
   final String GET_JOB_STEP_THREAD_STATUS_STMT            = "AM#JOB_STEP_THREAD_STATUS#SELECT";
   final String UPDATE_JOB_STEP_THREAD_STATUS              = "AM#JOB_STEP_THREAD_STATUS#UPDATE";
   final String UPDATE_JOB_STEP_THREAD_STATUS_AND_START_DATE = "AM#JOB_STEP_THREAD_STATUS_START_DATE#UPDATE";
   final String UPDATE_JOB_STEP_THREAD_STATUS_AND_COMPLETION_DATE = "AM#JOB_STEP_THREAD_STATUS_COMPLETION_DATE#UPDATE";
   final String INSERT_JOB_STEP_THREAD_STMT                = "AM#JOB_STEP_THREAD#INSERT";
   /**
    * Returns an int[], the same form insertNewJobStepThreadDetails takes for parent ids.
    */
   final String GET_PARENT_JOB_STEP_THREAD_IDS_STMT        = "AM#PARENT_JOB_STEP_THREAD#SELECT";
   final String TERMINATE_JOB_STEP_THREADS                 = "AM#JOB_STEP_THREADS#TERMINATE";
   final String INSERT_PARENT_JOB_STEP_THREAD_STMT         = "AM#PARENT_JOB_STEP_THREAD#INSERT";
   /**
    * The constant name is spelled INCOMPETE, so refer to it as written.
    */
   final String GET_INCOMPETE_JOB_STEP_THREADS             = "AM#INCOMPLETE_JOB_STEP_THREADS#SELECT";
   final String GET_JOB_STEP_THREAD_PARENT                 = "AM#JOB_STEP_THREAD_PARENT#SELECT";
   final String GET_NEW_JOB_STEP_THREAD_ID_STMT            = "AM#NEW_JOB_STEP_THREAD_ID#SELECT";
   final String GET_HAS_ANY_COMPLETED_THREADS_STMT         = "AM#HAS_ANY_COMPLETED_THREADS#SELECT";
   
   /**
    * Constants for the job step representation
    */
   final String BEAN_NAME      = "jobStepThreadDAO";
   /**
    * These are single-letter status codes and must stay distinct. The incomplete-thread lookup
    * documents N, R, E and P, so C and A are the states it leaves out.
    */
   final String NEW_STATUS     = "N";
   final String RUNNING_STATUS = "R";
   final String ERROR_STATUS   = "E";
   final String COMPLETE_STATUS= "C";
   final String ABORTED_STATUS = "A";
   final String PAUSE_STATUS   = "P";

   /**
    * Method for inserting the job step thread details
    * @param jobStepId
    * @param status
    * @return
    */
   public int insertNewJobStepThreadDetails(int jobStepId, String status, int[] parentThreads);
   
   /**
    * Method to update the job thread status based on the thread id
    * @param jobStepThreadId
    * @param status
    */
   public void updateJobStepThreadStatus(int jobStepThreadId, String status);
   
   /**
    * Method to get status of the job. 
    * 
    * @param jobStepThreadId
    * @return status of job step thread if the job step thread id is valid else NULL
    */
   public String getJobStepThreadStatus(int jobStepThreadId);
   
   /**
    * Method to terminate the job step threads associated with the job step
    * @param jobStepId
    */
   public void terminateJobStepThreadsAssociatedWithJobStep(int jobStepId);
   
   /**
    * Method for getting the parent thread ids of the current thread id
    * @param jobStepThreadId
    * @return
    */
   public int[] getParentJobStepThreadIds(int jobStepThreadId);
   
   /**
    * Returns the job step thread for the specified job step
    * in the status 'Running', 'New','Error' or 'Paused'.
    * Returns null if there is no job step thread available for the specified job step.
    * 
    * @param jobStepId Job Step Id
    * @return List of Job Step Thread
    */
   public List<JobStepThreadBean> getExistingIncompleteJobStepThreads( int jobStepId );
   
   /**
    * Returns true if there are any threads which are completed successfully 
    * for the job step, false otherwise. 
    * 
    * @param jobStepId
    * @return true if there are any threads which are completed successfully for the jobstep
    */
   public boolean hasAnyCompletedThreads(int jobStepId);
   
   /**
    * getExistingIncompleteJobStepThreads is documented to return null when nothing matches, so
    * test for null before passing its result here.
    */
   public boolean doesJobStepThreadIdExistInList(int jobStepThreadId, List<JobStepThreadBean> listOfJobStepThreads);
   
   /**
    * Lets the template be replaced after construction.
    */
   public void setAmJdbcTemplate( AMJdbcTemplate newAmJdbcTemplate );
   
   public void setHomePlatformId( int platformId );
}
