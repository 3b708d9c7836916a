/*
 * Declares login-time data access: a UserLoginBean by user name, UserDetailsBean details by id and
 * name, an int-returning update of login details for a user id, and a list of user attribute
 * details. Two sets of keys sit side by side: lowercase Subset#Definition keys and upper-case AM#
 * keys ending in _STMT.
 */
package com.vallaza.dao;

import com.vallaza.domain.impl.UserDetailsBean;
import com.vallaza.domain.impl.UserLoginBean;

import java.util.List;

public interface UserLoginDAO {

	

	/**
	 * Interface fields are implicitly public static final, so these lowercase names are constants
	 * just like the _STMT ones.
	 */
	static String upass="Subset#Definition#SelectUsernamePassword";
	static String udetails="Subset#Definition#SelectUserDetails";
	static String updatelogindate = "Subset#Definition#updateUserLastLoginDate";
	static String updatelogindetails = "Subset#Definition#updateUserLoginDetails";
	static String uattrvalues="Subset#Definition#SelectUserAttrValues";
	public static final String SETLASTUSERLOGIN_STMT = "AM#SetLastUserLogin#Insert";
	public static final String GETNEXTUSERLOGINID_STMT = "AM#GetUserLoginID#Select";
	public static final String SETLASTUSERLOGINDATE_STMT = "AM#SetLastUserLoginDate#Update";
	public static final String GETUSERNAMEANDPASSWORD_STMT = "AM#GetUsernameAndPassword#Select";
	public static final String GETUSERDETAILS_STMT = "AM#GetUserDetails#Select";		

	public UserLoginBean getUserLoginDetails(String userName) throws Exception;

	public UserDetailsBean getUserdetails(int userId, String userName);
	public int updateLoginDetails(int userId);

	public List<String> getUserAttributeDetails()throws Exception;
	
	
	
}
