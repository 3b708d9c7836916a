/*
 * Backs password-change and login screens: it carries the login bean, the user's roles and the
 * client IP. Its methods fetch their DAOs by name from AMBeanFactory on every call rather than
 * holding them in fields. The password check and update read the user ID and passwords from
 * userLoginBean, so setUserLoginBean must run before either of them.
 */
package com.vallaza.command;

import com.vallaza.dao.DataRepositoryDAO;
import com.vallaza.dao.UserDAO;
import com.vallaza.domain.impl.RepositoryAttributeBean;
import com.vallaza.domain.impl.UserBean;
import com.vallaza.domain.impl.UserLoginBean;
import com.vallaza.domain.impl.UserRoleBean;
import com.vallaza.factory.AMBeanFactory;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserLoginCommand {
	private static final Log logger = LogFactory.getLog(UserLoginCommand.class);

	/**
	 * @uml.property name="userLoginBean"
	 * @uml.associationEnd 
	 */
	private UserLoginBean userLoginBean; 
	private List<UserRoleBean> userRoles;
	private String remoteIP; 
	

	 
	public String getRemoteIP() {
		return remoteIP;
	}

	public void setRemoteIP(String remoteIP) {
		this.remoteIP = remoteIP;
	}
 

	   
	public List<UserRoleBean> getUserRoles() {
		return userRoles;
	}
	
	public void setUserRoles(List<UserRoleBean> userRoles) {
		this.userRoles = userRoles;
	}
 
	/**
	 * @return
	 * @uml.property name="userLoginBean"
	 */
	public UserLoginBean getUserLoginBean() {
		return userLoginBean;
	}

	/**
	 * @param userLoginBean
	 * @uml.property name="userLoginBean"
	 */
	public void setUserLoginBean(UserLoginBean userLoginBean) {
		this.userLoginBean = userLoginBean;
	}

	//Checks the entered old password against the stored password of the user
	public boolean validateCurrentPassword() throws Exception {
		UserDAO dao = (UserDAO) AMBeanFactory.get("UserDAO");
		boolean validated =  dao.validatePassword(userLoginBean.getOldPassword() , userLoginBean.getUserID());
		logger.info("User ID: " + userLoginBean.getUserID() +  "login validated ?" + validated);
		return(validated);
	}
	
	public void updateNewPassword() throws Exception {
		UserDAO dao = (UserDAO) AMBeanFactory.get("UserDAO");
        // Loads the stored user first so that updatePassword receives the full bean with only its
        // encrypted-password field replaced, set to the new password value exactly as
        // userLoginBean holds it. If getUser returns null, the setter call throws and no update is
        // made.
        UserBean userBean = dao.getUser(userLoginBean.getUserID());
        userBean.setEncryptedPassword(userLoginBean.getNewPassword());
        dao.updatePassword(userBean, userLoginBean.getUserID());
		return;
	}
	
	public String getCustomerLogoPath() throws Exception {
		DataRepositoryDAO dao = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
		// Reads the COMPANY_LOGO_PATH repository attribute with 0 as the second argument; when the
		// DAO finds no attribute, null is returned instead of an exception being thrown.
		RepositoryAttributeBean attr = dao.getRepositoryAttributeValue("COMPANY_LOGO_PATH", 0);
		return attr != null ? attr.getAttributeValue() : null;
	}
}
