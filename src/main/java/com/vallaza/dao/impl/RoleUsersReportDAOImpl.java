package com.vallaza.dao.impl;

import com.vallaza.dao.RoleUsersReportDAO;
import com.vallaza.jdbc.AMJdbcTemplate;
import com.vallaza.util.StringUtil;
import com.vallaza.web.reports.ReportsManager;

import java.io.OutputStream;
import java.sql.Connection;
import java.util.HashMap;

/**
 * Generates the role users reports for the View page.
 */
public class RoleUsersReportDAOImpl implements RoleUsersReportDAO
	{
		/**
		 * Public and shared by every report this instance generates; all its entries are merged
		 * into each report's parameters.
		 */
		public HashMap<String,String> reportParamMap = new HashMap<String,String>();
		private AMJdbcTemplate amJdbcTemplate;
		private ReportsManager reportsManager;
		private int homePlatformId = 1;
		private String viewFileArchiveAccessRoleUsersReportFileName;
		private String viewSystemDefinedRoleusersReportFileName;

		public HashMap<String, String> getReportParamMap()
		{
      return reportParamMap;
		}

    public void setReportParamMap(HashMap<String, String> reportParamMap)
    {
      this.reportParamMap = reportParamMap;
    }

		/**
		 * Both report methods run the same two statements with the same role id and differ only in
		 * which report file they fill.
		 */
		public void generateFileArchiveAccessRoleUsersReport(int roleId, String reportName, OutputStream os) throws Exception
		{
			// First get the Role details for the roleId
		  String viewRoleStmt= amJdbcTemplate.getStatement("ARCHIVE#ROLE#SELECTROW", this.homePlatformId);
		  // Every "?" in the role statement becomes the role id. Example: roleId 7 turns "ROLE_ID
		  // = ?" into "ROLE_ID = 7".
		  String viewRoleStmtWithRoleId = StringUtil.replaceAll(viewRoleStmt,"?",new Integer(roleId).toString());
			
			// now get the role users
			String viewFileArchiveAccessRoleUsersStmt = amJdbcTemplate.getStatement("Platform#View#getRoleUsers", this.homePlatformId);
			// The role users statement gets the same role id in place of each "?".
			String viewUserSystemDefinedRolesStmtWithRoleId = StringUtil.replaceAll(viewFileArchiveAccessRoleUsersStmt,"?",new Integer(roleId).toString());
			
			HashMap<String, Object> queryMap = new HashMap<String, Object>();
			queryMap.put("ReportQuery", viewRoleStmtWithRoleId);
			queryMap.put("SubreportQuery", viewUserSystemDefinedRolesStmtWithRoleId);
			// Merged after the two queries, so a "ReportQuery" or "SubreportQuery" entry in
			// reportParamMap replaces them.
			queryMap.putAll(this.getReportParamMap());  // Append any additional parameters if any

			// reportPath is expected to end in a path separator, because the file name is appended
			// directly. If it is absent, the path starts with "null".
			String fileName = getReportParamMap().get("reportPath") + this.viewFileArchiveAccessRoleUsersReportFileName;
			// A new connection is taken from the data source for each report and given back after it.
			try (Connection conn = amJdbcTemplate.getDataSource().getConnection()) {
				getReportsManager().generateReport(fileName, queryMap, conn, os);
			}
		}

		/**
		 * Same statements as the file archive access report; only the report file differs.
		 */
		public void generateSystemDefinedRoleUsersReport(int roleId, String reportName, 
		    OutputStream os) throws Exception
		{
			// First get the Role details for the roleId
		  String viewRoleStmt= amJdbcTemplate.getStatement("ARCHIVE#ROLE#SELECTROW", this.homePlatformId);
      String viewRoleStmtWithRoleId = StringUtil.replaceAll(viewRoleStmt,"?",new Integer(roleId).toString());

			// now get the System defined role users
			String viewSystemDefinedRoleUsersStmt = amJdbcTemplate.getStatement("Platform#View#getRoleUsers", 
			    this.homePlatformId);
			// The role id replaces every "?" in the users statement.
			String viewSystemDefinedRoleUsersStmtWithRoleId = StringUtil.replaceAll(viewSystemDefinedRoleUsersStmt,"?",
			    new Integer(roleId).toString());

			HashMap<String, Object> queryMap = new HashMap<String, Object>();
			queryMap.put("ReportQuery", viewRoleStmtWithRoleId);
			queryMap.put("SubreportQuery", viewSystemDefinedRoleUsersStmtWithRoleId);
			queryMap.putAll(this.getReportParamMap());  // Append any additional parameters if any

			// The report file is reportPath followed by viewSystemDefinedRoleusersReportFileName.
			String fileName = getReportParamMap().get("reportPath") + this.viewSystemDefinedRoleusersReportFileName;
			// A new connection is taken from the data source for each report and given back after it.
			try (Connection conn = amJdbcTemplate.getDataSource().getConnection()) {
				getReportsManager().generateReport(fileName, queryMap, conn, os);
			}
		}

		/**
		 * @return the amJdbcTemplate
		 */
		public AMJdbcTemplate getAmJdbcTemplate()
		{
			return amJdbcTemplate;
		}

		/**
		 * @param amJdbcTemplate the amJdbcTemplate to set
		 */
		public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate)
		{
			this.amJdbcTemplate = amJdbcTemplate;
		}

		/**
		 * @param reportsManager the reportsManager to set
		 */
		public void setReportsManager(ReportsManager reportsManager)
		{
			this.reportsManager = reportsManager;
		}

		/**
		 * @return the reportsManager
		 */
		public ReportsManager getReportsManager()
		{
			return reportsManager;
		}

		/**
		 * @return the homePlatformId
		 */
		public int getHomePlatformId()
		{
			return homePlatformId;
		}

		/**
		 * @param homePlatformId the homePlatformId to set
		 */
		public void setHomePlatformId(int homePlatformId)
		{
			this.homePlatformId = homePlatformId;
		}

    /**
     * @return the viewFileArchiveAccessRoleUsersReportFileName
     */
    public String getViewFileArchiveAccessRoleUsersReportFileName()
    {
      return viewFileArchiveAccessRoleUsersReportFileName;
    }

    /**
     * @param viewFileArchiveAccessRoleUsersReportFileName the viewFileArchiveAccessRoleUsersReportFileName to set
     */
    public void setViewFileArchiveAccessRoleUsersReportFileName(
        String viewFileArchiveAccessRoleUsersReportFileName)
    {
      this.viewFileArchiveAccessRoleUsersReportFileName = viewFileArchiveAccessRoleUsersReportFileName;
    }

    public String getViewSystemDefinedRoleusersReportFileName()
    {
      return viewSystemDefinedRoleusersReportFileName;
    }

    public void setViewSystemDefinedRoleusersReportFileName(
        String viewSystemDefinedRoleusersReportFileName)
    {
      this.viewSystemDefinedRoleusersReportFileName = viewSystemDefinedRoleusersReportFileName;
    }

	}
