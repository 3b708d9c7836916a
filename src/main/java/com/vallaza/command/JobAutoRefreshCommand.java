/*
 * Adds per-job lookups to CurrentJobsListCommand by passing a job id to a CurrentJobsListWebDAO,
 * either to get one JobBean or to check whether the job is a smart partitioning job.
 */
package com.vallaza.command;

import com.vallaza.dao.CurrentJobsListWebDAO;
import com.vallaza.domain.impl.JobBean;
import com.vallaza.factory.AMBeanFactory;

import java.util.List;

public class JobAutoRefreshCommand extends CurrentJobsListCommand {

	private List<JobBean> lstJobBean;
	
	/**
	 * Looked up once when each instance is created and shared by both lookup methods.
	 */
	CurrentJobsListWebDAO currentJobsListDAOImplObj = (CurrentJobsListWebDAO) AMBeanFactory.get("currentJobsListWebDAO");
	public JobBean getJobBean(int jobId) {
		return currentJobsListDAOImplObj.getJobBean(jobId);
	}

	public List<JobBean> getLstJobBean() {
		return lstJobBean;
	}

	public void setLstJobBean(List<JobBean> lstJobBean) {
		this.lstJobBean = lstJobBean;
	}
	
	public boolean isSmartPartitioningJob(int jobId){
		return currentJobsListDAOImplObj.isSmartPartitioningJob(jobId);
	}
    

}
