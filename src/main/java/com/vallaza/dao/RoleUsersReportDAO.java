/*
 * Declares report writers that take parameters through setReportParamMap and write the users of a
 * role to a caller-supplied OutputStream. There is one report for file-archive access roles and
 * one for system-defined roles.
 */
package com.vallaza.dao;

import java.io.OutputStream;
import java.util.HashMap;

public interface RoleUsersReportDAO {

	public static final String BEAN_NAME = "roleUsersReportDAO";
	
	public static final String QUERY_PARAM = "?";
	
	public static final String EDIT_ROLE_STMT = "ARCHIVE#ROLE#SELECTROW";
	
	public static final String GET_ROLE_USERS = "Platform#View#getRoleUsers";
	
	public void setReportParamMap(HashMap<String,String> reportParamMap);
	
	/**
	 * Both generate methods take the same role id, role name and stream, and differ only in which
	 * kind of role report they produce.
	 */
	public void generateFileArchiveAccessRoleUsersReport(final int roleId, final String roleName, final OutputStream outputStream) throws Exception;
	
	public void generateSystemDefinedRoleUsersReport(final int roleId, final String roleName, final OutputStream outputStream) throws Exception;

}
