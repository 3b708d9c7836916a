/*
 * Holds the user, role and repository-attribute data for a user form, with plain getters and
 * setters for each, and loads one user's details through an injected UserDAO. The DAO must be set
 * with setUserDAO before getUserBeanValues is called, since that method reads the field directly.
 * attributeBeanList starts as an empty list, while the other object references start as null.
 */
package com.vallaza.command;

import com.vallaza.dao.UserDAO;
import com.vallaza.domain.impl.RepositoryAttributeBean;
import com.vallaza.domain.impl.UserBean;
import com.vallaza.domain.impl.UserRoleBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CreateUserCommand {
	private static final Log logger = LogFactory.getLog(CreateUserCommand.class);
	private UserBean userBeanObj;
	private List<UserBean> users;
	private RepositoryAttributeBean repositoryAttrBean;
	private List<RepositoryAttributeBean> attributeBeanList = new ArrayList<RepositoryAttributeBean>();
	/**
	 * Source of user records for getUserBeanValues; stays null until it is injected through
	 * setUserDAO.
	 */
	private UserDAO userDAO;
	private boolean status = false;
	private List<UserRoleBean> userRoleList;
	private List<UserRoleBean> allUserRoleList;
	private UserRoleBean userRoleBean;

	public UserRoleBean getUserRoleBean() {
		return userRoleBean;
	}
	public void setUserRoleBean(UserRoleBean userRoleBean) {
		this.userRoleBean = userRoleBean;
	}
	public RepositoryAttributeBean getRepositoryAttrBean() {
		return repositoryAttrBean;
	}
	public void setRepositoryAttrBean(RepositoryAttributeBean repositoryAttrBean) {
		this.repositoryAttrBean = repositoryAttrBean;
	}
	public void setUsers(List<UserBean> users) {
		this.users = users;
	}
	public List<UserBean> getUsers() {
		return users;
	}
	
	public UserBean getUserBeanObj() {
        return userBeanObj;
	}
	public void setUserBeanObj(UserBean userBeanObj) {		
		this.userBeanObj = userBeanObj;
	}
	public boolean getUserCount(String userName) {
		try {
		return status;
		} catch (Exception e) {			
			 logger.error("Exception",e);
			 return false;
		}
		
	}
	public UserDAO getUserDAO() {
		return userDAO;
	}
	public void setUserDAO(UserDAO userDAO) {
		this.userDAO = userDAO;
	}
	public List<RepositoryAttributeBean> getAttributeBeanList() {
		return attributeBeanList;
	}
	public void setAttributeBeanList(
			List<RepositoryAttributeBean> attributeBeanList) {
		this.attributeBeanList = attributeBeanList;
	}
	/**
	 * Fetches the user by id from the DAO and logs its email address. Any exception is logged by
	 * message only and the method returns null, including the case where userDAO is unset or the
	 * DAO returns null and the email lookup fails on it.
	 */
	public UserBean getUserBeanValues(int userId){
		UserBean abean;
		try {
			abean = this.userDAO.getUser(userId);        
			logger.info("in user command"+abean.getEmailAddress());
        return abean;
		} catch (Exception e) {
			logger.error("Errored with message : "+e.getMessage());
		}
		return null;
	}
	public List<UserRoleBean> getUserRoleList() {
		return userRoleList;
	}
	public void setUserRoleList(List<UserRoleBean> userRoleList) {
		this.userRoleList = userRoleList;
	}
	public List<UserRoleBean> getAllUserRoleList() {
		return allUserRoleList;
	}
	public void setAllUserRoleList(List<UserRoleBean> allUserRoleList) {
		this.allUserRoleList = allUserRoleList;
	}	
	
}
// CreateUserCommand
