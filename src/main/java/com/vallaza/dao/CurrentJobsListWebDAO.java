package com.vallaza.dao;

import com.vallaza.domain.impl.JobBean;
import com.vallaza.domain.impl.JobStepLogBean;
import com.vallaza.domain.impl.JobStepReportsBean;
import com.vallaza.domain.impl.JobStepsBean;
import com.vallaza.domain.impl.LookupBean;
import com.vallaza.domain.impl.SearchJobsBean;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;

/**
* Interface for methods related to the current jobs list
*/
public interface CurrentJobsListWebDAO {

	/**
	 * Statement keys follow the AM#NAME#SELECT form. Field names do not always match the key text,
	 * for example LIN_NO against LINE_NO and LISTOF_JOBS against NO_OF_JOBS.
	 */
	public static final String GET_CURRENT_JOBS_LIST_STMT = "AM#CURRENT_JOBS_LIST#SELECT";
	public static final String GET_CURRENT_JOBSTEP_LIST_STMT="AM#CURRENT_JOBSTEP_LIST#SELECT";
	public static final String GET_CURRENT_JOB_PROGRAM_PARAM_STMT="AM#CURRENT_JOB_PROGRAM_PARAM#SELECT";
	public static final String GET_CURRENT_JOB_STEP_LOG_STMT="AM#CURRENT_JOB_STEP_LOG#SELECT";
	public static final String GET_CURRENT_JOB_STEP_LOG_FOR_LIN_NO_STMT="AM#CURRENT_JOB_STEP_LOG_FOR_LINE_NO#SELECT";
	public static final String GET_LOOK_UPS_FOR_LOG_STMT = "AM#LOOK_UPS_FOR_LOG#SELECT";
	public static final String GET_LOOK_UPS_FOR_LISTOF_JOBS_STMT = "AM#LOOK_UPS_FOR_NO_OF_JOBS#SELECT";
	public static final String GET_JOB_STEP_REPORTS_STMT = "AM#JOB_STEP_REPORTS#SELECT";
	public static final String GET_JOB_BEAN_STMT = "AM#JOB_BEAN#SELECT";
	public static final String GET_JOB_COUNT_STMT = "AM#JOB_COUNT#SELECT";
	
	// Queries for Smart Partitioning
	public static final String IS_SMART_PARTITION_JOB = "AM#PARTITION#GET#IS_SMAPRT_PARTITION_JOB";
	public static final String GET_JOB_STEPS_FOR_PARAM_NAME = "AM#PARTITION#GET#JOB_STEPS_FOR_PARAM_NAME";
	
	public final static String BEAN_NAME="currentJobsListWebDAO";
	
	/**
	 * The parameter order here is (repId, jobCount), but the filtered overload takes (jobCount,
	 * repId). Both are int, so a swapped call still compiles.
	 */
	public List<JobBean> getCurrentJobs(int repId, int jobCount);
	
	/*
	* Get Current Job details
	* 
	* @return JobBean
	*/
	public List<JobBean> getCurrentJobs(int jobCount,int repId,String jobName,Timestamp submittedFrom,Timestamp submittedTo,Timestamp startedFrom,Timestamp startedTo,Timestamp endedFrom,Timestamp endedTo);
	
	/*
	* Get Current Jobsteps details
	* @param jobId
	* 
	* @return JobStepBean
	*/
	public List<JobStepsBean> getCurrentJobSteps(int jobId);

	/*
	* Get Current Job Program parameter details
	* @param jobId
	* 
	* @return HashMap
	*/
public List<HashMap> getCurrentProgramParamsMap(int jobId);
	

/*
* Get Current Job Log details
* @param jobId,from
* 
* @return JobStepLogBean
*/
public List<JobStepLogBean> getCurrentJobStepLogs(int jobId, int from);

/*
* Get LookUp Details
* @param lkpType
* 
* @return LookupBean
*/
public List<LookupBean> getAMLookups(String lkpType);

/*
* Get Job Step Report Details
* @param jobId
* 
* @return JobStepReportBean
*/
public List<JobStepReportsBean> getJobStepReports(int jobId);
/*
* Get Job details
* @param jobId
* 
* @return JobBean
*/
public JobBean getJobBean(int jobId);
public int getTotalNoOfJobs();
public String getHelpRecord(String appName) throws Exception;

/**
 * This method for to validate a Terminate Request
 * @param jobId
 * @return boolean
 * @throws Exception
 */
public boolean isTerminateAllowed(int jobId) throws Exception;

/**
 * Takes the same filters as the filtered getCurrentJobs, without jobCount and repId.
 */
public int getTotalNoOfJobs(String jobName,Timestamp submittedFrom,Timestamp submittedTo,Timestamp startedFrom,Timestamp startedTo,Timestamp endedFrom,Timestamp endedTo);

public HashMap<String,Object> buildQueryForButtonSearch(SearchJobsBean searchJobsBean);

public HashMap<String,Object> buildQueryForPreviousPandEJobs(SearchJobsBean searchJobsBean, int repId);


public HashMap<String,Object> buildQueryForAllYestrDayJobs(SearchJobsBean searchJobsBean, int repId);
public HashMap<String,Object> buildQueryForAllErrored(SearchJobsBean searchJobsBean, int repId);

public HashMap<String,Object> buildQueryForAllPaused(SearchJobsBean searchJobsBean, int repId);

//Smart Partitioning queries
public boolean isSmartPartitioningJob(int jobNo);
public List<Integer> getJobStepsForProgramParameter(int jobNo, String programTypeName);
	
}
