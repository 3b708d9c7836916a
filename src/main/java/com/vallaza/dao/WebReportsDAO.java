/*
 * Declares web report generation on the same pattern as the user roles report, with a user id and
 * a home platform id added. A parameter map is set through setReportParamMap, and
 * generateWebReport writes the report to the given OutputStream.
 */
package com.vallaza.dao;

import java.io.OutputStream;
import java.util.HashMap;

public interface WebReportsDAO {
	public final static String BEAN_NAME = "webReportsDao";
	public final static String VIEW_LOG_REPORT_NAME = "View Log Report"; 
	public static final String QUERY_PARAM = "?";		
	
	public static final String VIEW_LOG_REPORT_QUERY1 = "AM#VIEW_LOG_PDF_QUERY1#SELECT";
	public static final String VIEW_LOG_REPORT_QUERY2 = "AM#VIEW_LOG_PDF_QUERY2#SELECT";
	public static final String GET_PRODUCT_NAME_STMT = "AM#PRODUCT_NAME#SELECT";
	public static final int HOME_REP_ID = 0;
	public static final String COMPANY_LOGO_ATTRIBUTE="COMPANY_LOGO";
	
	public void setReportParamMap(HashMap<String,String> reportParamMap);
	
	public void generateWebReport(int reportId, int userId, String reportParams, OutputStream outputStream, int homePlatformId) throws Exception;
}
