package com.vallaza.domain.impl;

import java.sql.Date;

/**
 * This class is used to hold the information related to JobSteps Log.
 * 
 */
public class JobStepLogBean extends DomainImpl {

	private int jobStepLogId;
	private int jobStepId;
	private String logText;
	/**
	 * logDate is a java.sql.Date, not java.util.Date, so a java.util.Date must be converted before
	 * it is passed to setLogDate.
	 */
	private Date logDate;
	/**
	 * logDateTime is separate text and is not derived from logDate, so setting one leaves the
	 * other as it was.
	 */
	private String logDateTime;
	
	/**
	 *
	 * @param jobStepId
	 */
	public void setJobStepId(int jobStepId) {
		this.jobStepId = jobStepId;
	}
	/**
	 *
	 * @param jobStepLogId
	 */
	public void setJobStepLogId(int jobStepLogId) {
		this.jobStepLogId = jobStepLogId;
	}
	/**
	 *
	 * @param logDate
	 */
	public void setLogDate(Date logDate) {
		this.logDate = logDate;
	}

	/**
	 *
	 * @param logText
	 */
	public void setLogText(String logText) {
		this.logText = logText;
	}
	/**
	 *
	 * @return jobStepId
	 */
	public int getJobStepId() {
		return jobStepId;
	}
	/**
	 *
	 * @return jobStepLogId
	 */
	public int getJobStepLogId() {
		return jobStepLogId;
	}
	
	/**
	 * 
	 * @return logDate
	 */
	public Date getLogDate() {
		return logDate;
	}

	/**
	 * 
	 * @return logText
	 */
	public String getLogText() {
		return logText;
	}
	
	/**
	 * 
	 * @return logDateTime
	 */
	public String getLogDateTime() {
		return logDateTime;
	}
	
	/**
	 * 
	 * @param logDateTime
	 */
	public void setLogDateTime(String logDateTime) {
		this.logDateTime = logDateTime;
	}
	
}
