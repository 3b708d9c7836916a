/*
 * Builds a role report with a sub-report of the entities tied to that role. The report method
 * loads two named SQL statements for the home platform and writes the role id into each. It puts
 * both statements and the shared report parameters into one map. It then hands the map, the report
 * file path and a new connection to the reports manager, which writes the result to the given
 * stream.
 */
package com.vallaza.dao.impl;

import com.vallaza.dao.RoleAssociatedEntitiesReportDAO;
import com.vallaza.jdbc.AMJdbcTemplate;
import com.vallaza.util.StringUtil;
import com.vallaza.web.reports.ReportsManager;

import java.io.OutputStream;
import java.sql.Connection;
import java.util.HashMap;

public class RoleAssociatedEntitiesReportDAOImpl implements RoleAssociatedEntitiesReportDAO
	{
		/**
		 * Extra report parameters that are merged into every query map; it must hold "reportPath",
		 * the prefix of the report file location.
		 */
		public HashMap<String,String> reportParamMap = new HashMap<String,String>();
		private AMJdbcTemplate amJdbcTemplate;
		private ReportsManager reportsManager;
		/**
		 * Platform id used to pick the statement text; it stays 1 unless the setter changes it.
		 */
		private int homePlatformId = 1;
		private String viewRoleAssociatedEntitiesReportFileName;
		public AMJdbcTemplate getAmJdbcTemplate() {
			return amJdbcTemplate;
		}

		public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
			this.amJdbcTemplate = amJdbcTemplate;
		}

		public ReportsManager getReportsManager() {
			return reportsManager;
		}

		public void setReportsManager(ReportsManager reportsManager) {
			this.reportsManager = reportsManager;
		}

		public int getHomePlatformId() {
		  return homePlatformId;
		}

		public void setHomePlatformId(int homePlatformId) {
		  this.homePlatformId = homePlatformId;
		}

		public String getViewRoleAssociatedEntitiesReportFileName() {
			return viewRoleAssociatedEntitiesReportFileName;
		}

		public void setViewRoleAssociatedEntitiesReportFileName(String viewRoleAssociatedEntitiesReportFileName) {
			this.viewRoleAssociatedEntitiesReportFileName = viewRoleAssociatedEntitiesReportFileName;
		}

		public HashMap<String, String> getReportParamMap()
		{
			return reportParamMap;
		}

		public void setReportParamMap(HashMap<String, String> reportParamMap)
		{
			this.reportParamMap = reportParamMap;
		}

		public void generateRoleAssociatedEntitiesReport(int roleId, String reportName, OutputStream os) throws Exception
		{
			String viewRoleStmt= amJdbcTemplate.getStatement("ARCHIVE#ROLE#SELECTROW", this.homePlatformId);

			// Every "?" is replaced by the role id text, so roleId 12 puts "12" into each
			// placeholder of the statement.
			String viewRoleStmtWithRoleId = StringUtil.replaceAll(viewRoleStmt,"?",new Integer(roleId).toString());

			// now get the Entities associated to this role
			String viewRoleAssociatedEntitiesStmt = amJdbcTemplate.getStatement("Platform#View#getRoleAssociatedEntities", this.homePlatformId);
			viewRoleAssociatedEntitiesStmt = StringUtil.replaceAll(viewRoleAssociatedEntitiesStmt,"?",new Integer(roleId).toString());

			HashMap<String, Object> queryMap = new HashMap<String,Object>();
			queryMap.put("SubreportQuery", viewRoleAssociatedEntitiesStmt);
			queryMap.put("ReportQuery", viewRoleStmtWithRoleId);
			// These entries are added after the two queries, so a parameter named ReportQuery or
			// SubreportQuery here replaces that query.
			queryMap.putAll(this.getReportParamMap());  // Append any additional parameters if any

			
			// The path is joined with no separator added, so reportPath must already end with one.
			String fileName = getReportParamMap().get("reportPath") + this.viewRoleAssociatedEntitiesReportFileName;

			// A new connection is taken from the data source on every call and given back after it.
			try (Connection conn = amJdbcTemplate.getDataSource().getConnection()) {
				getReportsManager().generateReport(fileName, queryMap, conn, os);
			}

		}

	}
