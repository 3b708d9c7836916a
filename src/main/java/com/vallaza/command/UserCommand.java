/*
 * Holds the state a user-administration view binds to: the selected user, user and role lists,
 * repository attributes, menu id, help page and action type. Each is exposed through a getter and
 * setter that store and return the same reference. The one lookup, getUserBeanValues, reads
 * through the UserDAO held in userDAO, so setUserDAO must be called before it.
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

public class UserCommand {

	private static final Log logger = LogFactory.getLog(UserCommand.class);
	private UserBean userBeanObj;
	private List<UserBean> users; 
	private RepositoryAttributeBean repositoryAttrBean;
	/**
	 * Starts as an empty list rather than null, so getAttributeBeanList returns a usable list
	 * until a setter replaces it; setAttributeBeanList can still store null.
	 */
	private List<RepositoryAttributeBean> attributeBeanList = new ArrayList<>(); 

	private UserDAO userDAO; 
	
	private boolean status = false;
	private List<UserRoleBean> userRoleList;
	private List<UserRoleBean> allUserRoleList;
	private UserRoleBean userRoleBean; 
	private int menuId;
	private String helpPage; 
	
	/**
	 * Package-private and boxed, so it reads null until set and can be assigned by classes in the
	 * same package without going through the setter.
	 */
	Integer selUserId;
	
	
    private String actionType; 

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
		return this.users;
	}

	public UserBean getUserBeanObj() {
		return this.userBeanObj;
	}

	public void setUserBeanObj(UserBean userBeanObj) {
		this.userBeanObj = userBeanObj;
	}
	
	public boolean getUserCount(String userName) {
		try {
			
			
			return status;

		} catch (Exception e) {
			logger.error("Exception", e);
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

	public void setAttributeBeanList(List<RepositoryAttributeBean> attributeBeanList) {
		this.attributeBeanList = attributeBeanList;
	} 
	

	/**
	 * Fetches the user with userDAO.getUser and logs its email before returning it. Any exception
	 * is logged with its message only and becomes a null return, so callers must check for null.
	 * This includes a NullPointerException from an unset userDAO or from a DAO that returns no
	 * user.
	 */
	public UserBean getUserBeanValues(int userId) {
		UserBean abean;
		try {
			abean = userDAO.getUser(userId);
			logger.info("in user command" + abean.getEmailAddress());
			return abean;
		} catch (Exception e) {
			logger.error("Errored with message : " + e.getMessage());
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

	public String getHelpPage() {
		return helpPage;
	}

	public void setHelpPage(String helpPage) {
		this.helpPage = helpPage;
	}

	public int getMenuId() {
		return menuId;
	}

	public void setMenuId(int menuId) {
		this.menuId = menuId;
	}

	public Integer getSelUserId() {
		return selUserId;
	}

	public void setSelUserId(Integer selUserId) {
		this.selUserId = selUserId;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

}
