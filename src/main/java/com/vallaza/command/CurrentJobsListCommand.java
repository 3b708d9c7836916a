/*
 * Backs the current-jobs screen with form fields, bound as strings or ints, and with query methods
 * that forward to a CurrentJobsListWebDAO. The constructor reads the home platform id from the
 * platformDAO bean and asks AMBeanFactory for the currentJobsListWebDAO registered for that
 * platform, so every DAO call goes to the home platform's instance. Some setters turn request
 * strings into ints, with defaults for blank input. setSelectedNoOfLogLines picks a per-step log
 * line count out of a packed string. getHelpRecord and isTerminateAllowed catch DAO exceptions,
 * print the stack trace and return a fallback value instead of throwing.
 */
package com.vallaza.command;

import com.vallaza.dao.CurrentJobsListWebDAO;
import com.vallaza.dao.impl.PlatformDAOImpl;
import com.vallaza.domain.impl.JobBean;
import com.vallaza.domain.impl.JobStepLogBean;
import com.vallaza.domain.impl.JobStepReportsBean;
import com.vallaza.domain.impl.JobStepsBean;
import com.vallaza.domain.impl.LookupBean;
import com.vallaza.domain.impl.SearchJobsBean;
import com.vallaza.domain.impl.UserRoleBean;
import com.vallaza.factory.AMBeanFactory;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

/**
 * This class is the command class used to display the Current Jobs Info
 *
 */

public class CurrentJobsListCommand {

	/**
	 * Assigned once in the constructor and shared by every query method below.
	 */
	CurrentJobsListWebDAO currentJobsListDAOImplObj = null;
	List<JobBean> lstCurrentJobs;

	private String selectedJobIdForStatusChange = null;
	private String selectedJobIdForReport = null;
	private String selectedJobIdForSteps = null;
	private String selectedJobStepIdForReport = null;
	private String selectedNoofJobs = null;
	private String pagenationType = null;
	private String submitType;
	private String status;
	private String statusMsg;
	private String strJobIds;
	private String rowNo;
	/**
	 * Number of log lines fetched by the one-argument getCurrentJobStepLogs; it is kept as a
	 * string for form binding and parsed on each call, so it must hold an integer.
	 */
	private String noOfLines = new String("10");
	private String jobCount;
	private int intJobCount;
	private List<LookupBean> lstAMLookUpsForViewLogBean;
	private List<LookupBean> lstAMLookUpsFornoOfJobs;
	private String reportName = null;
	
	private String noOfJobsFrom;
	private String noOfJobsTo;
	private int intNoOfJobsFrom;
	private int intNoOfJobsTo;
	private int intPageNoToDisplay;
	private String strNoOfPages;
	private int intTotalNoOfPages;
	private SearchJobsBean searchjobBean;
	private List<UserRoleBean> userRoleBean;
	private String timePeriodForAutoRfrsh;
	private String jobStrForExpand;
	private String jobStepStrForExpand;
	private String jobStepLogStrToSet;
	/* To format the date */
	SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
	/**
	 * Platform id read at construction and used as the key for the DAO lookup.
	 */
	int homePlatformId;
public CurrentJobsListCommand(){
	 // The platform bean is cast to the concrete PlatformDAOImpl to reach getHomePlatformId; if
	 // the factory returns any other class, the cast throws ClassCastException.
	 PlatformDAOImpl platformDAO = (PlatformDAOImpl)AMBeanFactory.get("platformDAO");
	 homePlatformId = platformDAO.getHomePlatformId();
	 // The two-argument lookup selects the DAO instance for the home platform, so this line must
	 // run after homePlatformId is set.
	 currentJobsListDAOImplObj = (CurrentJobsListWebDAO)AMBeanFactory.get("currentJobsListWebDAO",homePlatformId);
	}
	
	public SearchJobsBean getSearchjobBean() {
		return searchjobBean;
	}

	public void setSearchjobBean(SearchJobsBean searchjobBean) {
		this.searchjobBean = searchjobBean;
	}

	/**
	 * Reads the int parsed by setNoOfJobsFrom; the getter returns an int while the setter takes a
	 * String.
	 */
	public int getNoOfJobsFrom() {
		return intNoOfJobsFrom;
	}

	public void setNoOfJobsFrom(String noOfJobsFrom) {

		// Null or empty input means start at the first job, giving 1; otherwise the string is
		// parsed, so "abc" or a padded value like " 5" throws NumberFormatException.
		if (noOfJobsFrom == null || "".equalsIgnoreCase(noOfJobsFrom)) {
			this.intNoOfJobsFrom = 1;
		} else {
			this.intNoOfJobsFrom = new Integer(noOfJobsFrom);
		}
	}

	public int getNoOfJobsTo() {
		return intNoOfJobsTo;
	}

	public void setNoOfJobsTo(String noOfJobsTo) {
		// Null or empty input gives a default upper bound of 20, so together with the
		// setNoOfJobsFrom default a blank form selects jobs 1 to 20.
		if (noOfJobsTo == null || "".equalsIgnoreCase(noOfJobsTo)) {
			this.intNoOfJobsTo = 20;
		} else {
			this.intNoOfJobsTo = new Integer(noOfJobsTo);
		}
	}

	public List<LookupBean> getLstAMLookUpsForViewLogBean() {
		return lstAMLookUpsForViewLogBean;
	}

	public void setLstAMLookUpsForViewLogBean(
			List<LookupBean> lstAMLookUpsForViewLogBean) {
		this.lstAMLookUpsForViewLogBean = lstAMLookUpsForViewLogBean;
	}
	
	public List<JobBean> getLstCurrentJobs() {
		return lstCurrentJobs;
	}

	public void setLstCurrentJobs(List<JobBean> lstCurrentJobs) {
		this.lstCurrentJobs = lstCurrentJobs;
	}

	public List<JobBean> getCurrentJobs(int from,int to) {
		return currentJobsListDAOImplObj.getCurrentJobs(from, to);
	}
	/**
	 * Same range fetch, narrowed by a search SQL string and three pairs of end and start
	 * timestamps, all passed unchanged to the DAO.
	 */
	public List<JobBean> getCurrentJobs(int from,int to,String searchSql,Timestamp startDateEndTime, 
			Timestamp startDateStartTime, Timestamp compDateEndTime, Timestamp compDateStartTime,
			Timestamp yestrdayEndTime, Timestamp yestrdayStartTime) {
		return currentJobsListDAOImplObj.getCurrentJobs(from, to,searchSql,startDateEndTime,startDateStartTime,compDateEndTime,
				compDateStartTime,yestrdayEndTime,yestrdayStartTime);
	}

	
	
	public List<JobStepsBean> getCurrentJobSteps(int jobId) {
		return currentJobsListDAOImplObj.getCurrentJobSteps(jobId);
	}
	
	public List<HashMap> getCurrentJobProgramMap(int jobId) {
		return currentJobsListDAOImplObj.getCurrentProgramParamsMap(jobId);
	}

	/**
	 * Passes the step id and the line count straight to the DAO; the one-argument form below
	 * supplies noOfLines instead.
	 */
	public List<JobStepLogBean> getCurrentJobStepLogs(int jobStepId, int lineNo) {
		return currentJobsListDAOImplObj.getCurrentJobStepLogs(jobStepId,lineNo);
	}
	
	public List<JobStepLogBean> getCurrentJobStepLogs(int jobStepId) {
		// Boxes jobStepId and parses noOfLines, then calls the two-argument DAO method; with the
		// default noOfLines of "10" this asks for 10 lines.
		return currentJobsListDAOImplObj.getCurrentJobStepLogs(new Integer(jobStepId),new Integer(noOfLines));
	}
	
	public List<LookupBean> getAMLookups(String lookUpType) {
		return currentJobsListDAOImplObj.getAMLookups(lookUpType);
	}

	public int getTotalNoOfJobs() {		
		return currentJobsListDAOImplObj.getTotalNoOfJobs();
	}
	
	/**
	 * Count counterpart of the filtered getCurrentJobs, taking the same SQL and timestamp
	 * arguments.
	 */
	public int getTotalNoOfJobs(String sql, Timestamp startDateEndTime, 
			Timestamp startDateStartTime, Timestamp compDateEndTime, Timestamp compDateStartTime,
			Timestamp yestrdayEndTime, Timestamp yestrdayStartTime) {		
		return currentJobsListDAOImplObj.getTotalNoOfJobs(sql,startDateEndTime,startDateStartTime,compDateEndTime,
				compDateStartTime,yestrdayEndTime,yestrdayStartTime);
	}

	public List<JobStepReportsBean> getJobStepReports(int jobStepId) {
		List<JobStepReportsBean> lstJobStepReports = currentJobsListDAOImplObj.getJobStepReports(jobStepId);
		
		for (JobStepReportsBean jobStepReport : lstJobStepReports) {
			if(jobStepReport.getReportName()!=null){
				jobStepReport.setReportName(jobStepReport.getReportName());
			}
		}
		return lstJobStepReports;
	}
	
	public String getSubmitType() {
		return submitType;
	}

	public void setSubmitType(String submitType) {
		this.submitType = submitType;
	}

	public String getNoOfLines() {
		return noOfLines;
	}

	public void setNoOfLines(String noOfLines) {
		this.noOfLines = noOfLines;
	}
	
	public String getSelectedJobIdForStatusChange() {
		return selectedJobIdForStatusChange;
	}

	public void setSelectedJobIdForStatusChange(
			String selectedJobIdForStatusChange) {
		this.selectedJobIdForStatusChange = selectedJobIdForStatusChange;
	}

	public String getSelectedJobIdForReport() {
		return selectedJobIdForReport;
	}
	

	public void setSelectedJobIdForReport(
			String selectedJobIdForReport) {
		this.selectedJobIdForReport = selectedJobIdForReport;
	}

	public String getSelectedJobStepIdForReport() {
		return selectedJobStepIdForReport;
	}

	public void setSelectedJobStepIdForReport(
			String selectedJobStepIdForReport) {
		this.selectedJobStepIdForReport = selectedJobStepIdForReport;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}
	
	public String getStrJobIds() {
		return strJobIds;
	}

	public void setStrJobIds(String strJobIds) {
		this.strJobIds = strJobIds;
	}
	
	public String getRowNo() {
		return rowNo;
	}

	public void setRowNo(String rowNo) {
		this.rowNo = rowNo;
	}

	public List<LookupBean> getLstAMLookUpsFornoOfJobs() {
		return lstAMLookUpsFornoOfJobs;
	}

	public void setLstAMLookUpsFornoOfJobs(
			List<LookupBean> lstAMLookUpsFornoOfJobs) {
		this.lstAMLookUpsFornoOfJobs = lstAMLookUpsFornoOfJobs;
	}

	public String getPagenationType() {		
		return pagenationType;
	}

	public void setPagenationType(String pagenationType) {
		this.pagenationType = pagenationType;
	}
	
	public String getSelectedNoofJobs() {
		return selectedNoofJobs;
	}

	public void setSelectedNoofJobs(String selectedNoofJobs) {
		this.selectedNoofJobs = selectedNoofJobs;
	}

	/**
	 * Returns the parsed int rather than the string passed to setJobCount, so it reads the same
	 * field as getIntJobCount.
	 */
	public int getJobCount() {
		return intJobCount;
	}

	public void setJobCount(String jobCount) {
		 // Null or empty input resets the count to 0; a non-numeric string throws
		 // NumberFormatException out of the setter.
		 if (jobCount == null || "".equalsIgnoreCase(jobCount)) {
			 this.intJobCount = 0;
		 } else {
			 this.intJobCount = new Integer(jobCount);
		 }
	}

	public String getHelpRecord(String windowName){
		// Starts as an empty string, which is what the caller receives when the DAO call throws;
		// the exception is only printed to standard error.
		String helpStr="";
		try{
		helpStr = currentJobsListDAOImplObj.getHelpRecord(windowName);
		}
	catch(Exception e){
	e.printStackTrace();
	}
	return helpStr;
	}
	
	public String getStatusMsg() {
		return statusMsg;
	}

	public void setStatusMsg(String statusMsg) {
		this.statusMsg = statusMsg;
	}


	/**
	 * Delegates to the DAO and returns its String-to-Object map unchanged; the four buildQueryFor
	 * methods that follow do the same for their own searches and also pass the user id.
	 */
	public HashMap<String, Object> buildQueryForButtonSearch(SearchJobsBean seacrhJobBean){		
		return currentJobsListDAOImplObj.buildQueryForButtonSearch(seacrhJobBean);
		
	}
	
	public HashMap<String, Object> buildQueryForPreviousPandEJobs(SearchJobsBean seacrhJobBean,int userId){		
		return currentJobsListDAOImplObj.buildQueryForPreviousPandEJobs(seacrhJobBean,userId);
		
	}
	
	public HashMap<String, Object> buildQueryForAllYestrDayJobs(SearchJobsBean seacrhJobBean,int userId){		
		return currentJobsListDAOImplObj.buildQueryForAllYestrDayJobs(seacrhJobBean,userId);
		
	}
	
	public HashMap<String, Object> buildQueryForAllErrored(SearchJobsBean seacrhJobBean,int userId){		
		return currentJobsListDAOImplObj.buildQueryForAllErrored(seacrhJobBean,userId);
		
	}
	
	public HashMap<String, Object> buildQueryForAllPaused(SearchJobsBean seacrhJobBean,int userId){		
		return currentJobsListDAOImplObj.buildQueryForAllPaused(seacrhJobBean,userId);
		
	}
	public List<UserRoleBean> getUserRoleBean() {
		return userRoleBean;
	}

	public void setUserRoleBean(List<UserRoleBean> userRoleBean) {
		this.userRoleBean = userRoleBean;
	}
	public String getTimePeriodForAutoRfrsh() {
		return timePeriodForAutoRfrsh;
	}

	public void setTimePeriodForAutoRfrsh(String timePeriodForAutoRfrsh) {
		this.timePeriodForAutoRfrsh = timePeriodForAutoRfrsh;
	}

	
	public int getIntJobCount() {
		return intJobCount;
	}

	public void setIntJobCount(int intJobCount) {
		this.intJobCount = intJobCount;
	}

	public int getIntNoOfJobsFrom() {
		return intNoOfJobsFrom;
	}

	public void setIntNoOfJobsFrom(int intNoOfJobsFrom) {
		this.intNoOfJobsFrom = intNoOfJobsFrom;
	}

	public int getIntNoOfJobsTo() {
		return intNoOfJobsTo;
	}

	public void setIntNoOfJobsTo(int intNoOfJobsTo) {
		this.intNoOfJobsTo = intNoOfJobsTo;
	}

	public int getIntPageNoToDisplay() {
		return intPageNoToDisplay;
	}

	public void setIntPageNoToDisplay(int intPageNoToDisplay) {
		this.intPageNoToDisplay = intPageNoToDisplay;
	}

	public int getIntTotalNoOfPages() {
		return intTotalNoOfPages;
	}

	public void setIntTotalNoOfPages(int intTotalNoOfPages) {
		this.intTotalNoOfPages = intTotalNoOfPages;
	}

	public String getSelectedJobIdForSteps() {
		return selectedJobIdForSteps;
	}

	public void setSelectedJobIdForSteps(String selectedJobIdForSteps) {
		this.selectedJobIdForSteps = selectedJobIdForSteps;
	}

	
	
	public String getJobStrForExpand() {
		return jobStrForExpand;
	}

	public void setJobStrForExpand(String jobStrForExpand) {
		this.jobStrForExpand = jobStrForExpand;
	}

	public String getJobStepStrForExpand() {
		return jobStepStrForExpand;
	}

	public void setJobStepStrForExpand(String jobStepStrForExpand) {
		this.jobStepStrForExpand = jobStepStrForExpand;
	}

	public boolean isTerminateAllowed(int jobId) {
		// Defaults to false, so a DAO failure is reported as termination not allowed after its
		// stack trace is printed.
		boolean isTerminateAllowed=false;
		try {
			isTerminateAllowed = currentJobsListDAOImplObj.isTerminateAllowed(jobId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return isTerminateAllowed;
	}
	
	public String getJobStepLogStrToSet() {
		return jobStepLogStrToSet;
	}

	public void setJobStepLogStrToSet(String jobStepLogStrToSet) {
		this.jobStepLogStrToSet = jobStepLogStrToSet;
	}

	/* Entries are separated by "_"; each entry holds the job step id and the number of log lines at ":"-separated positions 1 and 2 */
	public int setSelectedNoOfLogLines(int jobStepId, String strSelectedNoOfLogLines) {
		// Element 0 comes before the first "_" and is skipped by the loop starting at 1. For
		// "list_s:12:50_s:15:100" and jobStepId 15, entry 1 has id 12 and does not match, and
		// entry 2 has id 15, so 100 is returned.
		String[] strArrLogLines = strSelectedNoOfLogLines.split("_");		
		// Returned when no entry matches the step, so -1 means that no count has been chosen.
		int logLinesToSetForStep=-1;
		
		for(int i=1;i<strArrLogLines.length;i++){
			String[] splitedStrLogLines = strArrLogLines[i].split(":");	
			// An entry with fewer than three ":"-separated parts throws
			// ArrayIndexOutOfBoundsException at this check, and a non-numeric id or count throws
			// NumberFormatException below.
			if(splitedStrLogLines[1]!=null && splitedStrLogLines[2]!=null){
				int jobStepIdToset = Integer.parseInt(splitedStrLogLines[1]);
				if(jobStepId==jobStepIdToset){
					logLinesToSetForStep = Integer.parseInt(splitedStrLogLines[2]);					
					// The first matching entry wins; later entries for the same step are ignored.
					return logLinesToSetForStep; 
				}				
			}			
		}
		return logLinesToSetForStep;
	}
}
// CurrentJobsListCommand
