package com.vallaza.command;

import com.vallaza.dao.CurrentJobsListWebDAO;
import com.vallaza.domain.impl.JobStepLogBean;
import com.vallaza.factory.AMBeanFactory;

import java.util.List;

public class ViewFullScreenLogCommand {
	
	/**
	 * Null, not empty, until a list is set.
	 */
	private List <JobStepLogBean> jobStepLogBenLst = null;
    private String lastRefreshedTime; 
    private String jobId; 
    private String jobStepId;
	
	/**
	 * @return the lastRefreshedTime
	 */
	public String getLastRefreshedTime() {
		return lastRefreshedTime;
	}


	/**
	 * @param lastRefreshedTime the lastRefreshedTime to set
	 */
	public void setLastRefreshedTime(String lastRefreshedTime) {
		this.lastRefreshedTime = lastRefreshedTime;
	}
	
	
	/**
	 * @return the jobId
	 */
	public String getJobId() {
		return jobId;
	}


	/**
	 * @param jobId the jobId to set
	 */
	public void setJobId(String jobId) {
		this.jobId = jobId;
	}
 

	 


	/**
	 * @return the jobStepId
	 */
	public String getJobStepId() {
		return jobStepId;
	}


	/**
	 * @param jobStepId the jobStepId to set
	 */
	public void setJobStepId(String jobStepId) {
		this.jobStepId = jobStepId;
	}


	public ViewFullScreenLogCommand() {

	}


	/**
	 * @return the jobStepLogBenLst
	 */
	public List<JobStepLogBean> getJobStepLogBenLst() {
		return jobStepLogBenLst;
	}


	/**
	 * @param jobStepLogBenLst the jobStepLogBenLst to set
	 */
	public void setJobStepLogBenLst(List<JobStepLogBean> jobStepLogBenLst) {
		this.jobStepLogBenLst = jobStepLogBenLst;
	}

	
 
    
	/**
	 * Fetched from AMBeanFactory as each instance is built, so the factory must be ready before
	 * this class is constructed.
	 */
	CurrentJobsListWebDAO currentJobsListDAOImplObj = (CurrentJobsListWebDAO) AMBeanFactory.get("currentJobsListWebDAO");
   
	
	/**
	 * The int parameter shadows the String jobStepId field, and only the argument is queried. The
	 * line number passed is always 0.
	 */
	public List<JobStepLogBean> getAllJobStepLogs(int jobStepId) {
		int lineNo = 0; 
		List<JobStepLogBean> lstLogSteps = currentJobsListDAOImplObj.getCurrentJobStepLogs(jobStepId, lineNo);
		return lstLogSteps;
	}

}
