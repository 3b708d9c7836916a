package com.vallaza.domain.impl;

/**
 * Fields are package-private, so classes in this package can read and write them without the
 * accessors.
 */
public class JobStepReportsBean extends DomainImpl {
	int jobstepReportId;
	String reportName;
	/**
	 * @return the jobstepReportId
	 */
	public int getJobstepReportId() {
		return jobstepReportId;
	}
	/**
	 * @param jobstepReportId the jobstepReportId to set
	 */
	public void setJobstepReportId(int jobstepReportId) {
		this.jobstepReportId = jobstepReportId;
	}
	/**
	 * @return the reportName
	 */
	public String getReportName() {
		return reportName;
	}
	/**
	 * @param reportName the reportName to set
	 */
	public void setReportName(String reportName) {
		this.reportName = reportName;
	}
	
	
}
