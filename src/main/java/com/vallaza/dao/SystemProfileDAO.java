/*
 * Declares the data-access contract for system profile settings: reading the available
 * authentication modes, listing SystemProfileBean entries for one profile type or for all of them,
 * updating a named setting with or without an int value, looking up help text by key, and reading
 * or refreshing the product platforms value. The string constants are '#'-separated statement
 * keys, the same form of key that AMHomeDAOImpl passes to AMJdbcTemplate.
 */
package com.vallaza.dao;

import com.vallaza.domain.impl.SystemProfileBean;

import java.util.List;

public interface SystemProfileDAO {
	String BEAN_NAME = "SystemProfileDAO";
	static String SYSPROAuthenticationModes="Subset#SystemProfile#SelectAuthenticaitonModes";
	static String GETSYSTEMPROFILEDETAILS = "Platform#systemprofile#getsystemprofileDetails";
	static String GETSECURITYPROFILEDETAILS = "AM#SYSTEMPROFILE#GetSecurityProfileDetails";
	
	static String GETIDEPROFILEDETAILS = "AM#SYSTEMPROFILE#GetIDEProfileDetails";
	static String GETDDPPROFILEDETAILS = "AM#SYSTEMPROFILE#GetDDPProfileDetails";
	static String GETDORPROFILEDETAILS = "AM#SYSTEMPROFILE#GetDORProfileDetails";
	static String UPDATESYSPROFILEDETAILS = "Platform#systemprofile#updateSysProfileDetails";
	static String INSERTSYSPROFILEDETAILS = "Platform#systemprofile#InsertSysProfileDetails";
		
	static String UPDATEUSEREXPIREDATE="Platform#systemprofile#updateUserExpireDate";
	public static final String GETVISUALIZATIONPROFILEDETAILS = "AM#SYSTEMPROFILE#GetVisualizationProfileDetails";
	/**
	 * Int codes 1 through 6 named for profile kinds. They are compile-time constants, so callers
	 * inline them and must be rebuilt if the numbers change.
	 */
	int GENERAL_PROFILE=1;
	int IDE_PROFILE=2;
	int DATA_DISCOVERY_PROFILE=3;
	int DESIGN_OBJECT_REPO_PROFILE=4;
	int SECURITY_PROFILE=5;
	int VISUALIZATION_PROFILE=6;

	List<String> getSPAuthenticationModes(); 
	
	/**
	 * 
	 * @param profiletype
	 * @return List<SystemProfileBean>
	 */
	List<SystemProfileBean> getsystemProfileList(int profiletype);
	

	public void updateSysProfileDetails(int profiletype, String name, int value);
	
	public void updateSysProfileDetails(int profiletype, String name);
	
	 List<SystemProfileBean> getsystemProfileList();
	
	public String getHelpRecord(String helpKey);
	/**
	 * Method to update the Product Platforms
	 */
	public void updateProductPlatforms();

	/**
	 * Method to get the product_platforms value
	 */
	public int getProductPlatform();
}
