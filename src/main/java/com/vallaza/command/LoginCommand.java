/*
 * Carries login data for a user and builds the menu HTML by asking the LoginDAO for that user's
 * menu, always passing "-1" as the second argument.
 */
package com.vallaza.command;

import com.vallaza.dao.LoginDAO;
import com.vallaza.domain.impl.UserBean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoginCommand {
	UserBean userBeanObj;
	String userId;
	String menuHTML;
	/**
	 * Neither constructor sets this, so setLoginDAO must be called before getMenuHTML, which
	 * dereferences it.
	 */
	LoginDAO loginDAO;
	
	private static final Log logger = LogFactory.getLog(LoginCommand.class);
	
	public LoginCommand(){}
	
	public LoginCommand(String _userId){
		userId=_userId;
	}

	public UserBean getUserBeanObj() {
		return userBeanObj;
	}

	public void setUserBeanObj(UserBean userBeanObj) {
		this.userBeanObj = userBeanObj;
	}

	/**
	 * Logs the stored menuHTML field but returns a fresh value from the DAO for the given userId.
	 * The result is not saved back into menuHTML.
	 */
	public String getMenuHTML(String userId) throws Exception{
		logger.info("Menu HTML : " + menuHTML);
		return loginDAO.getMenuHtml(userId,"-1");
	}

	public void setMenuHTML(String menuHTML) {
		this.menuHTML = menuHTML;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public LoginDAO getLoginDAO() {
		return loginDAO;
	}

	public void setLoginDAO(LoginDAO loginDAO) {
		this.loginDAO = loginDAO;
	}


}
