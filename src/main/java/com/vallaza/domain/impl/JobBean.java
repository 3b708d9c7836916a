package com.vallaza.domain.impl;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * This class is used to hold the information related to JobSteps and Running/Completed Jobs
 * 
 */
public class JobBean extends DomainImpl {

	/**
	 * Int fields such as jobId, scheduleId, definitionId, createdBy and priority read 0 until
	 * their setters are called.
	 */
	private int jobId;
	private String name;
	private String statusCode;
	private Date startDate;
	private Date completionDate;
	private int scheduleId;
	private int definitionId;
	/**
	 * Null until set. getSteps hands out this same list, so changes through it alter this bean,
	 * and a null list prints as {null} in toString.
	 */
	private List<JobStepsBean> steps;
	private String userName;
	/**
	 * Each list entry is a raw HashMap, so keys and values get no type checks at compile time.
	 */
	private List<HashMap> programParamMapList;
	/**
	 * The string forms of the start and completion dates are set separately from the Date fields,
	 * and setting a Date does not update its string.
	 */
	private String startDateString;
	private String completionDateString;
	private int createdBy;
	private int priority;
	private String lastRefreshedDate;
	/**
	 * Both flags start false and change only through their setters.
	 */
	private boolean jobStepsAdded = false;
	private boolean isTerminateAllowed = false;
	/**
	 * The Date fields are stored by reference and the getters return the same object, so changing
	 * that object changes this bean.
	 */
	private Date creationDate;
	private String description;
	private boolean  partitionJob;
	
	/**
	 * @return the jobStepsAdded
	 */
	public boolean isJobStepsAdded() {
		return jobStepsAdded;
	}
	/**
	 * @param jobStepsAdded the jobStepsAdded to set
	 */
	public void setJobStepsAdded(boolean jobStepsAdded) {
		this.jobStepsAdded = jobStepsAdded;
	}
	/**
	 * @return the lastRefreshedDate
	 */
	public String getLastRefreshedDate() {
		return lastRefreshedDate;
	}
	/**
	 * @param lastRefreshedDate the lastRefreshedDate to set
	 */
	public void setLastRefreshedDate(String lastRefreshedDate) {
		this.lastRefreshedDate = lastRefreshedDate;
	}

	/**
	 * @return the priority
	 */
	public int getPriority() {
		return priority;
	}
	/**
	 * @param priority the priority to set
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * 
	 * @return createdBy
	 */
	public int getCreatedBy() {
		return createdBy;
	}
	/**
	 * 
	 * @param pCreatedBy
	 */
	public void setCreatedBy(int pCreatedBy) {
		this.createdBy = pCreatedBy;
	}

	/**
	 * 
	 * @return jobId
	 */
	public int getJobId() {
		return jobId;
	}
	/**
	 * 
	 * @param pJobId
	 */
	public void setJobId(int pJobId) {
		this.jobId = pJobId;
	}
	/**
	 * 
	 * @return name
	 */
	public String getName() {
		return name;
	}
	/**
	 * 
	 * @param pName
	 */
	public void setName(String pName) {
		this.name = pName;
	}
	/**
	 * 
	 * @return statusCode
	 */
	public String getStatusCode() {
		return statusCode;
	}
	/**
	 * 
	 * @param pStatusCode
	 */
	public void setStatusCode(String pStatusCode) {
		this.statusCode = pStatusCode;
	}
	/**
	 * 
	 * @return startDate
	 */
	public Date getStartDate() {
		return startDate;
	}
	/**
	 * 
	 * @param pStartDate
	 */
	public void setStartDate(Date pStartDate) {
		this.startDate = pStartDate;
	}
	/**
	 * 
	 * @return completionDate
	 */
	public Date getCompletionDate() {
		return completionDate;
	}
	/**
	 * 
	 * @param pCompletionDate
	 */
	public void setCompletionDate(Date pCompletionDate) {
		this.completionDate = pCompletionDate;
	}
	/**
	 * 
	 * @return scheduleId
	 */
	public int getScheduleId() {
		return scheduleId;
	}
	/**
	 * 
	 * @param pScheduleId
	 */
	public void setScheduleId(int pScheduleId) {
		this.scheduleId = pScheduleId;
	}
	/**
	 * 
	 * @return steps
	 */
	public List<JobStepsBean> getSteps() {
		return steps;
	}
	/**
	 * 
	 * @param pSteps
	 */
	public void setSteps(List<JobStepsBean> pSteps) {
		this.steps = pSteps;
	}
	/**
	 * 
	 * @return definitionId
	 */
	public int getDefinitionId() {
		return definitionId;
	}
	/**
	 * 
	 * @param pDefinitionId
	 */
	public void setDefinitionId(int pDefinitionId) {
		this.definitionId = pDefinitionId;
	}

	/**
	 * 
	 * @return userName
	 */
	public String getUserName() {
		return userName;
	}
	/**
	 * 
	 * @param pUserName
	 */
	public void setUserName(String pUserName) {
		this.userName = pUserName;
	}
	/**
	 * 
	 * @return programParamMapList
	 */
	public List<HashMap> getProgramParamMapList() {
		return programParamMapList;
	}
	/**
	 * 
	 * @param pProgramParamMapList
	 */
	public void setProgramParamMapList(List<HashMap> pProgramParamMapList) {
		this.programParamMapList = pProgramParamMapList;
	}
	/**
	 * 
	 * @return startDateString
	 */
	public String getStartDateString() {
		return startDateString;
	}
	/**
	 * 
	 * @param pStartDateString
	 */
	public void setStartDateString(String pStartDateString) {
		this.startDateString = pStartDateString;
	}
	/**
	 * 
	 * @return completionDateString
	 */
	public String getCompletionDateString() {
		return completionDateString;
	}
	/**
	 * 
	 * @param pCompletionDateString
	 */
	public void setCompletionDateString(String pCompletionDateString) {
		this.completionDateString = pCompletionDateString;
	}
	/**
	 * 
	 * @return isTerminateAllowed
	 */
	public boolean getIsTerminateAllowed() {
		// The get prefix puts this flag in DomainImpl.toString output, while isJobStepsAdded and
		// isPartitionJob are not picked up there.
		return isTerminateAllowed;
	}
	/**
	 * 
	 * @param pIsTerminateAllowed
	 */
	public void setIsTerminateAllowed(boolean pIsTerminateAllowed) {
		this.isTerminateAllowed = pIsTerminateAllowed;
	}
	/**
	 * 
	 * @return creationDate
	 */
	public Date getCreationDate() {
		return creationDate;
	}
	/**
	 * 
	 * @param creationDate
	 */
	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}
	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	public boolean isPartitionJob() {
		return partitionJob;
	}
	public void setPartitionJob(boolean partitionJob) {
		this.partitionJob = partitionJob;
	}
	

	
}
