/*
 * Declares a user roles report. A parameter map is supplied through setReportParamMap.
 * generateUserRolesReport writes the report for a report id and parameter string to the caller's
 * OutputStream.
 */
package com.vallaza.dao;

import java.io.OutputStream;
import java.util.HashMap;

public interface UserRolesReportDAO {
	public final static String BEAN_NAME = "userRolesReportDAO"; 

	/**
	 * The JDBC positional placeholder.
	 */
	public final static String QUERY_PARAM = "?";
	public static final String GET_USER="Platform#EditUser#getUserDetails";	
	public static final String GET_USER_SYSTEM_DEFINED_ROLES = "Platform#EditUSer#getSystemDefinedRoles";
	
	public static final String GET_USER_FIlE_ARCHIVE_ACCESS_ROLES = "Platform#EditUSer#getFileArchiveAccessRoles";
	
	public void setReportParamMap(HashMap<String,String> reportParamMap);
	
	public void generateUserRolesReport(int reportId, String reportParams, OutputStream outputStream) throws Exception;
	
	
}
