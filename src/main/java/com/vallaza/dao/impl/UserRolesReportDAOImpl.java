/*
 * Builds a user-roles report: three statement texts for homePlatformId get their "?" marks
 * replaced with the user ID as text and are passed, with the entries of reportParamMap, to
 * ReportsManager together with a connection from the template's data source. amJdbcTemplate,
 * reportsManager and viewUserRolesReportFileName must be set before a report is generated.
 */
package com.vallaza.dao.impl;

import com.vallaza.dao.UserRolesReportDAO;
import com.vallaza.jdbc.AMJdbcTemplate;
import com.vallaza.util.StringUtil;
import com.vallaza.web.reports.ReportsManager;

import java.io.OutputStream;
import java.sql.Connection;
import java.util.HashMap;

public class UserRolesReportDAOImpl implements UserRolesReportDAO {


	/**
	 * Public and replaced by reference through its setter; its entries are copied into each
	 * report's parameters.
	 */
	public HashMap<String, String> reportParamMap = new HashMap<String, String>(); 
		
	/**
	 * The report file is reportParamMap's "reportPath" value followed by
	 * viewUserRolesReportFileName, e.g. "r/" and "roles" give "r/roles"; a missing reportPath adds
	 * a "null" prefix.
	 */
	public void generateUserRolesReport(int userId, String reportName, OutputStream os) throws Exception{
		String viewUserStmt = amJdbcTemplate.getStatement("Platform#EditUser#getUserDetails", homePlatformId);

		// The ID is inserted as text, e.g. "USER_ID = ?" with 42 becomes "USER_ID = 42"; a
		// statement with several "?" gets the same ID in each.
		String viewUserStmtWithUserId = StringUtil.replaceAll(viewUserStmt,
				"?", new Integer(userId).toString());
		
		String viewUserSystemDefinedRolesStmt = amJdbcTemplate.getStatement("Platform#EditUSer#getSystemDefinedRoles", homePlatformId);

		String viewUserSystemDefinedRolesStmtWithUserId = StringUtil.replaceAll(viewUserSystemDefinedRolesStmt,
				"?", new Integer(userId).toString());

		String viewUserFileArchiveAccessRolesStmt = amJdbcTemplate.getStatement("Platform#EditUSer#getFileArchiveAccessRoles", homePlatformId);

		String viewUserFileArchiveAccessRolesStmtWithUserId = StringUtil.replaceAll(viewUserFileArchiveAccessRolesStmt,
				"?", new Integer(userId).toString());
		
		HashMap<String, Object> queryMap = new HashMap<String, Object>();
		queryMap.put("ReportQuery", viewUserStmtWithUserId);
		queryMap.put("SubreportQuery1", viewUserSystemDefinedRolesStmtWithUserId);
		queryMap.put("SubreportQuery2", viewUserFileArchiveAccessRolesStmtWithUserId);
        // Added after the three queries, so a parameter named ReportQuery or SubreportQuery1/2
        // would replace that query.
        queryMap.putAll(getReportParamMap());
     	String fileName = getReportParamMap().get("reportPath") + viewUserRolesReportFileName;
    			
		// try-with-resources closes the connection once the report is written, even when
		// generation throws.
		try (Connection conn = amJdbcTemplate.getDataSource().getConnection()) {
			getReportsManager().generateReport(fileName, queryMap, conn, os);
		}
	
		}
	public AMJdbcTemplate getAmJdbcTemplate() {
		return amJdbcTemplate;
	}

	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}

	public void setReportsManager(ReportsManager reportsManager) {
		this.reportsManager = reportsManager;
	}

	public ReportsManager getReportsManager() {
		return reportsManager;
	}

	public int getHomePlatformId() {
		return homePlatformId;
	}

	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}

	public String getViewUserRolesReportFileName() {
		return viewUserRolesReportFileName;
	}

	public void setViewUserRolesReportFileName(String viewUserRolesReportFileName) {
		this.viewUserRolesReportFileName = viewUserRolesReportFileName;
	}
	
	public HashMap<String, String> getReportParamMap() {
		return reportParamMap;
	}

	public void setReportParamMap(HashMap<String, String> reportParamMap) {
		this.reportParamMap = reportParamMap;
	}
	
	/**
	 * The AMJdbcTemplate object to access methods of this class
	 */
	private AMJdbcTemplate amJdbcTemplate;
	
	private ReportsManager reportsManager;
	
	/**
	 * Platform used to resolve statement keys; it is 1 unless set.
	 */
	private int homePlatformId = 1;
	
	private String viewUserRolesReportFileName;

}
