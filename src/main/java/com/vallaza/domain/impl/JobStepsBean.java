/*
 * Holds one job step: its ids, name, sequence, status, dates and their display strings, flags for
 * pausing, notifying and the audit report link, the program it runs, and lists of parameters, log
 * entries and reports. The parameter list has two accessor pairs that read and write the same
 * field. clone returns a copy with its own cloned program and a new list of cloned parameters. The
 * dates, log list and report list stay shared with the original.
 */
package com.vallaza.domain.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class is used to hold the information related to JobSteps.
 * 
 */
public class JobStepsBean extends DomainImpl implements Cloneable {

	/**
	 * Fixed value, so that serialized forms of this Serializable bean keep the same version
	 * identifier when the class is recompiled.
	 */
	private static final long serialVersionUID = 1L;

	private int jobStepId;
	private int programId;
	private String stepName;
	private String statusCode;
	private Date startDate;
	private Date completionDate;
	private int stepSeq;
	/**
	 * clone calls clone on this, so it must be non-null before cloning.
	 */
	private ProgramBean program;
	/**
	 * Exposed through both isPauseFlag and getPauseFlag; DomainImpl.toString picks up only the get
	 * form, so the flag shows there as PauseFlag. notifyFlag works the same way.
	 */
	private boolean pauseFlag;
	private boolean notifyFlag;
	/**
	 * Shared by getJobStepParams/setJobStepParams and getJobStepParamsBean/setJobStepParamsBean;
	 * clone loops over it, so it must be non-null before cloning.
	 */
	private List<JobStepParamsBean> jobStepParamsBean;
	/**
	 * clone does not copy this list or the report list below, so the clone points at the same list
	 * objects.
	 */
	private List<JobStepLogBean> jobStepLogBean;
	private List<JobStepReportsBean> jobStepReportsBean;
	private String elapsedTimeString;
	private String startDateString;
	private String completionDateString;
	/**
	 * Kept as text, starting at "10"; nothing in this class parses it.
	 */
	private String noOfLogLines = "10";
	/**
	 * This flag and auditReportLinkRequired have only is accessors, so DomainImpl.toString leaves
	 * them out.
	 */
	private boolean pauseAllowed = false;
	private boolean auditReportLinkRequired = false;
	private int createdBy;
	

	/**
	 * 
	 * @return pause allowed
	 */
	public boolean isPauseAllowed() {
		return pauseAllowed;
	}

	/**
	 * 
	 * @param isPauseAllowed
	 */
	public void setPauseAllowed(boolean isPauseAllowed) {
		this.pauseAllowed = isPauseAllowed;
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
	 * @param createdBy
	 */
	public void setCreatedBy(int createdBy) {
		this.createdBy = createdBy;
	}

	/**
	 * 
	 * @return parameters
	 */
	public List<JobStepParamsBean> getJobStepParams() {
		// Returns the same list as getJobStepParamsBean, so a change made through one is seen
		// through the other.
		return jobStepParamsBean;
	}

	/**
	 * 
	 * @param jobParamsBean
	 */
	public void setJobStepParams(List<JobStepParamsBean> jobParamsBean) {
		// Replaces the field that setJobStepParamsBean also writes; whichever is called last wins.
		this.jobStepParamsBean = jobParamsBean;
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
	 * @param completionDate
	 */
	public void setCompletionDate(Date completionDate) {
		this.completionDate = completionDate;
	}

	/**
	 * 
	 * @return jobstepid
	 */
	public int getJobStepId() {
		return jobStepId;
	}

	/**
	 * 
	 * @param jobStepId
	 */
	public void setJobStepId(int jobStepId) {
		this.jobStepId = jobStepId;
	}

	/**
	 * 
	 * @return jobStepParamsBean
	 */
	public List<JobStepParamsBean> getJobStepParamsBean() {
		return jobStepParamsBean;
	}

	/**
	 * 
	 * @param jobStepParamsBean
	 */
	public void setJobStepParamsBean(List<JobStepParamsBean> jobStepParamsBean) {
		this.jobStepParamsBean = jobStepParamsBean;
	}

	/**
	 * 
	 * @return notifyFlag
	 */
	public boolean isNotifyFlag() {
		return notifyFlag;
	}

	/**
	 * 
	 * @return notifyFlag
	 */
	public boolean getNotifyFlag() {
		return notifyFlag;
	}

	/**
	 * 
	 * @param notifyFlag
	 */
	public void setNotifyFlag(boolean notifyFlag) {
		this.notifyFlag = notifyFlag;
	}

	/**
	 * 
	 * @return pauseFlag
	 */
	public boolean isPauseFlag() {
		return pauseFlag;
	}

	/**
	 * 
	 * @return pauseFlag
	 */
	public boolean getPauseFlag() {
		return pauseFlag;
	}

	/**
	 * 
	 * @param pauseFlag
	 */
	public void setPauseFlag(boolean pauseFlag) {
		this.pauseFlag = pauseFlag;
	}

	/**
	 * 
	 * @return program
	 */
	public ProgramBean getProgram() {
		return program;
	}

	/**
	 * 
	 * @param program
	 */
	public void setProgram(ProgramBean program) {
		this.program = program;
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
	 * @param startDate
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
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
	 * @param statusCode
	 */
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * 
	 * @return stepName
	 */
	public String getStepName() {
		return stepName;
	}

	/**
	 * 
	 * @param stepName
	 */
	public void setStepName(String stepName) {
		this.stepName = stepName;
	}

	/**
	 * 
	 * @return stepSeq
	 */
	public int getStepSeq() {
		return stepSeq;
	}

	/**
	 * 
	 * @param stepSeq
	 */
	public void setStepSeq(int stepSeq) {
		this.stepSeq = stepSeq;
	}

	/**
	 * 
	 * @return JobStepLogBeanList
	 */
	public List<JobStepLogBean> getJobStepLogBean() {
		return jobStepLogBean;
	}

	/**
	 * 
	 * @param jobStepLogBean
	 */
	public void setJobStepLogBean(List<JobStepLogBean> jobStepLogBean) {
		this.jobStepLogBean = jobStepLogBean;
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
	 * @param closeDateString
	 */
	public void setCompletionDateString(String closeDateString) {
		this.completionDateString = closeDateString;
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
	 * @param startDateString
	 */
	public void setStartDateString(String startDateString) {
		this.startDateString = startDateString;
	}

	/**
	 * 
	 * @return elapsedTimeString
	 */
	public String getElapsedTimeString() {
		return elapsedTimeString;
	}

	/**
	 * 
	 * @param elapsedTimeString
	 */
	public void setElapsedTimeString(String elapsedTimeString) {
		this.elapsedTimeString = elapsedTimeString;
	}

	/**
	 * 
	 * @return JobStepsBean
	 */
	@Override
	public JobStepsBean clone() throws CloneNotSupportedException {
		// super.clone copies every field by reference, so right after this line the dates, program
		// and lists all still point at this bean's objects.
		JobStepsBean clonedBean = (JobStepsBean) super.clone();

		// Replaces the shared program with the result of the program's own clone; a null program
		// throws NullPointerException here.
		clonedBean.setProgram(getProgram().clone());

		// A new list means that adding or removing parameters on the clone leaves the original's
		// list alone; for example, a step with three parameters yields a clone holding a new list
		// of three cloned parameter beans.
		List<JobStepParamsBean> clonedParamList = new ArrayList<JobStepParamsBean>();
		// A null parameter list throws NullPointerException here, after the program has been
		// cloned, and no clone is returned.
		for (JobStepParamsBean paramBean : this.jobStepParamsBean) {
			clonedParamList.add(paramBean.clone());
		}
		// Written through the shared field, so getJobStepParamsBean on the clone also returns this
		// new list.
		clonedBean.setJobStepParams(clonedParamList);

		return clonedBean;
	}

	/**
	 * 
	 * @return jobStepReportsBean
	 */
	public List<JobStepReportsBean> getJobStepReportsBean() {
		return jobStepReportsBean;
	}

	/**
	 * 
	 * @param jobStepReportsBean
	 */
	public void setJobStepReportsBean(
			List<JobStepReportsBean> jobStepReportsBean) {
		this.jobStepReportsBean = jobStepReportsBean;
	}

	/**
	 * 
	 * @return noOfLoglines
	 */
	public String getNoOfLogLines() {
		return noOfLogLines;
	}

	/**
	 * 
	 * @param noOfLogLines
	 */
	public void setNoOfLogLines(String noOfLogLines) {
		this.noOfLogLines = noOfLogLines;
	}

	/**
	 * 
	 * @return programId
	 */
	public int getProgramId() {
		return programId;
	}

	/**
	 * 
	 * @param programId
	 */
	public void setProgramId(int programId) {
		this.programId = programId;
	}

	/**
	 * 
	 * @return audit report link
	 */
	public boolean isAuditReportLinkRequired() {
		return auditReportLinkRequired;
	}

	/**
	 * 
	 * @param auditReportLinkRequired
	 */
	public void setAuditReportLinkRequired(boolean auditReportLinkRequired) {
		this.auditReportLinkRequired = auditReportLinkRequired;
	}
}
