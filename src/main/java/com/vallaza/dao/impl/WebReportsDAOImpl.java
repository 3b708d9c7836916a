package com.vallaza.dao.impl;

import com.vallaza.dao.DataRepositoryDAO;
import com.vallaza.dao.WebReportsDAO;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.jdbc.AMJdbcTemplate;
import com.vallaza.util.StringUtil;
import com.vallaza.web.reports.ReportsManager;

import java.io.OutputStream;
import java.sql.Connection;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.springframework.dao.EmptyResultDataAccessException;

public class WebReportsDAOImpl implements WebReportsDAO {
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
	
	private int homePlatformId = 1;
	
	private ReportsManager reportsManager;
	
	private String viewLogReportFileName;
	
	public HashMap<String, String> reportParamMap = new HashMap<String, String>(); 
	/**
	 * Setting JdbcTemplate
	 */
	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}

	/**
	 * Get JdbcTemplate
	 */
	public AMJdbcTemplate getAmJdbcTemplate() {
		return amJdbcTemplate;
	}

	/**
	 * Setting Home Platform
	 */
	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}

	/**
	 * Getting Home Platform
	 */
	public int getHomePlatformId() {
		return homePlatformId;
	}
	
	/**
	 * Generate webReports. The "View Log Report" is generated here; any other
	 * report is handed to the product specific WebReportsDao bean, found from
	 * the product name of the job.
	 *
	 * @param jobId int
	 * @param jobStepId int
	 * @param reportName String
	 * @param os OutputStream
	 * @param userId int
	 * @throws Exception
	 */
	public void generateWebReport(int jobId ,int jobStepId, String reportName, OutputStream os, int userId)
			throws Exception {
		// get the Home Logo Details
		setHomeLogo();
		//  If the report is "View Log Report" Raise "View Log Report"
		if ("View Log Report".equalsIgnoreCase(reportName)) {
			String viewLogStmt1 = amJdbcTemplate.getStatement("AM#VIEW_LOG_PDF_QUERY1#SELECT", homePlatformId);
			String viewLogStmt2 = amJdbcTemplate.getStatement("AM#VIEW_LOG_PDF_QUERY2#SELECT", homePlatformId);
			String Stmt1WithJobStepId = StringUtil.replaceAll(viewLogStmt1, "?", new Integer(
					jobId).toString());
			String Stmt2WithJobStepId = StringUtil.replaceAll(viewLogStmt2, "?", new Integer(
					jobStepId).toString());
			// Creating a queryMap to send the Queries to the ReportsManager
			HashMap <String, Object> queryMap = new HashMap <String, Object> ();
			queryMap.put("ReportQuery",Stmt1WithJobStepId);
			queryMap.put("SubreportQuery",Stmt2WithJobStepId);
            queryMap.putAll(getReportParamMap());
			String fileName = getReportParamMap().get("reportPath") + viewLogReportFileName;
			try (Connection conn = amJdbcTemplate.getDataSource().getConnection()) {
				reportsManager.generateReport(fileName, queryMap, conn, os);
			}
		} else { // getting the product name from JobId
			String productName = getProductName(jobId);
			StringTokenizer strToken = new StringTokenizer(productName, " ");
			StringBuffer sbf = new StringBuffer();
			while(strToken.hasMoreTokens()){
				String token = strToken.nextToken();
				// In order to avoid the product name containing with 'Data'
				if (!(token.trim()).equalsIgnoreCase("Data")) sbf.append(token);
			}
			productName = (sbf.toString()).toLowerCase();
			// Create a WebReports bean for the corresponding product name using the
			// beanFactory
			WebReportsDAOImpl productWebReports = null;
			productWebReports = (WebReportsDAOImpl) AMBeanFactory
			.get(productName + "WebReportsDao", getHomePlatformId());
			productWebReports.setReportParamMap(reportParamMap);
			// Call generateWebReports from the created bean for the appropriate
			// product
			productWebReports.generateWebReport(jobId, jobStepId, reportName, os, userId);
		}
	}
	
	
	/**
	 * To get Product Name from Job Id
	 * @param jobIdForProductName
	 * @return the product name of the job
	 */
	public String getProductName(int jobIdForProductName)
	{
		String productName=null;
		
		try {
				 productName = (String) amJdbcTemplate.queryForObject
				 	("AM#PRODUCT_NAME#SELECT", getHomePlatformId()
				 		,new Object[]{Integer.valueOf(jobIdForProductName)}, String.class);
			} catch (EmptyResultDataAccessException e) {
				throw new NullPointerException("Unable to get the product name for the job ID "+jobIdForProductName+".");
			}
		return productName;
	}
	

	/**
	 * Before Generating the Report processing the Logo and 
	 * setting into map reportParamMap
	 * @throws Exception
	 */
	public void setHomeLogo() throws Exception{
		DataRepositoryDAO dataRepDAO = (DataRepositoryDAO)AMBeanFactory.get("dataRepositoryDAO");
		HashMap <String,String> allAttributes = dataRepDAO.getRepositoryAttributeNameValue(0);
		if(allAttributes!=null && allAttributes.containsKey("COMPANY_LOGO")){
			getReportParamMap().put("amLogo",allAttributes.get("COMPANY_LOGO"));
		}
	}
	
	public ReportsManager getReportsManager() {
		return reportsManager;
	}

	public void setReportsManager(ReportsManager reportsManager) {
		this.reportsManager = reportsManager;
	}

	public String getViewLogReportFileName() {
		return viewLogReportFileName;
	}

	public void setViewLogReportFileName(String viewLogReportFileName) {
		this.viewLogReportFileName = viewLogReportFileName;
	}


	
}
