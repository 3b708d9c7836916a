package com.vallaza.domain.impl;

/**
 * Job search criteria. Fields are public, so code may set them directly and skip the setters;
 * nothing here checks or trims them.
 */
public class SearchJobsBean extends DomainImpl {
	public String submittedBy;
	public String program;
	/**
	 * Dates are kept as plain strings; no format is checked or parsed here.
	 */
	public String startDate;
	public String completionDate;
	public String status;
	/**
	 * Each criterion above has a ...Value counterpart below; the two are stored separately and no
	 * method keeps them in step.
	 */
	public String submittedByValue;
	public String programValue;
	public String startDateValue;
	public String completionDateValue;
	public String statusValue;
	public String searchFor;
	public String searchForValue;
	public String searchType;
	public String jobName;
	public String jobId;

	/**
	 * All fields start null, so a bean built here holds no criteria until something sets them.
	 */
	public SearchJobsBean() {
		super(); 
	}
	/**
	 * @return Returns the completionDate.
	 */
	public String getCompletionDate() {
		return completionDate;
	}

    /**
     * @param compltionDate
     *            The completionDate to set.
     */
	public void setCompletionDate(String compltionDate) {
		// The compltionDate argument goes into completionDate unchanged, null included.
		this.completionDate = compltionDate;
	}

    /**
     * @return Returns the completionDateValue.
     */
	public String getCompletionDateValue() {
		return completionDateValue;
	}

    /**
     * @param compltionDateValue
     *            The completionDateValue to set.
     */
	public void setCompletionDateValue(String compltionDateValue) {
		this.completionDateValue = compltionDateValue;
	}

    /**
     * @return Returns the program.
     */
	public String getProgram() {
		return program;
	}

    /**
     * @param program
     *            The program to set.
     */
	public void setProgram(String program) {
		this.program = program;
	}

    /**
     * @return Returns the programValue.
     */
	public String getProgramValue() {
		return programValue;
	}

    /**
     * @param programValue
     *            The programValue to set.
     */
	public void setProgramValue(String programValue) {
		this.programValue = programValue;
	}

    /**
     * @return Returns the searchFor.
     */
	public String getSearchFor() {
		return searchFor;
	}

    /**
     * @param searchFor
     *            The searchFor to set.
     */
	public void setSearchFor(String searchFor) {
		this.searchFor = searchFor;
	}

    /**
     * @return Returns the startDate.
     */
	public String getStartDate() {
		return startDate;
	}

    /**
     * @param startDate
     *            The startDate to set.
     */
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

    /**
     * @return Returns the startDateValue.
     */
	public String getStartDateValue() {
		return startDateValue;
	}

    /**
     * @param startDateValue
     *            The startDateValue to set.
     */
	public void setStartDateValue(String startDateValue) {
		this.startDateValue = startDateValue;
	}

    /**
     * @return Returns the status.
     */
	public String getStatus() {
		return status;
	}

    /**
     * @param status
     *            The status to set.
     */
	public void setStatus(String status) {
		this.status = status;
	}

    /**
     * @return Returns the statusValue.
     */
	public String getStatusValue() {
		return statusValue;
	}

    /**
     * @param statusValue
     *            The statusValue to set.
     */
	public void setStatusValue(String statusValue) {
		this.statusValue = statusValue;
	}

    /**
     * @return Returns the submittedBy.
     */
	public String getSubmittedBy() {
		return submittedBy;
	}

    /**
     * @param submittedBy
     *            The submittedBy to set.
     */
	public void setSubmittedBy(String submittedBy) {
		this.submittedBy = submittedBy;
	}

    /**
     * @return Returns the submittedByValue.
     */
	public String getSubmittedByValue() {
		return submittedByValue;
	}

    /**
     * @param submittedByValue
     *            The submittedByValue to set.
     */
	public void setSubmittedByValue(String submittedByValue) {
		this.submittedByValue = submittedByValue;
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
	 * Nothing ties jobName to jobId; either, both or neither may be set.
	 */
	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public String getSearchForValue() {
		return searchForValue;
	}

	public void setSearchForValue(String searchForValue) {
		this.searchForValue = searchForValue;
	}

	/**
	 * searchType is stored apart from searchFor and searchForValue; setting one never changes the
	 * others.
	 */
	public String getSearchType() {
			return this.searchType;
		}

    /**
     * @param searchType
     *            The searchType to set.
     */
		public void setSearchType(String searchType) {
			this.searchType = searchType;
		}
	
}
