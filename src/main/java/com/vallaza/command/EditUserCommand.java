/*
 * Holds the state of a user editing form: the user being edited, the full user list, several role
 * lists, the product choices, the action strings submitted by the page and display settings such
 * as the menu id and help page. Most members only store what the controller or page sets. Three
 * methods compute values instead. isSubsetMode and isLDAPAuthenticationEnabled read JVM system
 * properties on every call. getProductsFromDb loads product pairs through a UserDAO taken from
 * AMBeanFactory and renames them when subset mode is on.
 */
package com.vallaza.command;

import com.vallaza.dao.UserDAO;
import com.vallaza.domain.impl.RepositoryAttributeBean;
import com.vallaza.domain.impl.UserBean;
import com.vallaza.domain.impl.UserRoleBean;
import com.vallaza.factory.AMBeanFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.keyvalue.DefaultKeyValue;

public class EditUserCommand {
	private UserBean userBean;
	private List<UserRoleBean> userRoles;
	private List<UserRoleBean> loginUserRoles;
	private String enabledFlag;
	private String successMsg;
	
	private boolean editUsersEnabled;

	public boolean isEditUsersEnabled() {
		return editUsersEnabled;
	}

	public void setEditUsersEnabled(boolean editUsersEnabled) {
		this.editUsersEnabled = editUsersEnabled;
	}

	public String getSuccessMsg() {
		return successMsg;
	}

	public void setSuccessMsg(String successMsg) {
		this.successMsg = successMsg;
	}

	private List<UserBean> users;
	/**
	 * Unlike the other lists, this one starts empty rather than null, so a page can iterate it
	 * before any setter runs.
	 */
	private List<RepositoryAttributeBean> userAttributes=new ArrayList<RepositoryAttributeBean>();
	private List<UserRoleBean> roles;
	private List<DefaultKeyValue> products;
	private String userAction;
	private String roleAction;
	private String saveAction;
	private Integer deletedRoleIndex;
	/**
	 * Kept apart from userRoles and initialUserRoles so that roles removed on the form can be told
	 * apart from the roles the user had when editing began.
	 */
	private List<UserRoleBean> deletedUserRoles;
	private List<UserRoleBean> initialUserRoles;
	private Integer editUserId;
	private String confirmPassword;
	private boolean subsetMode;
	private Integer menuId;
	private String helpPage;
	private String cancelType;
	
	public String getCancelType() {
		return cancelType;
	}

	public void setCancelType(String cancelType) {
		this.cancelType = cancelType;
	}

	public String getHelpPage() {
		return helpPage;
	}

	public void setHelpPage(String helpPage) {
		this.helpPage = helpPage;
	}

	public Integer getMenuId() {
		return menuId;
	}

	public void setMenuId(Integer menuId) {
		this.menuId = menuId;
	}

	public List<UserRoleBean> getRoles() {
		return roles;
	}

	public void setRoles(List<UserRoleBean> roles) {
		this.roles = roles;
	}

	public List<RepositoryAttributeBean> getUserAttributes() {
		return userAttributes;
	}

	public void setUserAttributes(List<RepositoryAttributeBean> userAttributes) {
		this.userAttributes = userAttributes;
	}

	public UserBean getUserBean() {
		return userBean;
	}

	public void setUserBean(UserBean userBean) {
		this.userBean = userBean;
	}
	
	public List<UserRoleBean> getUserRoles() {
		return userRoles;
	}

	public void setUserRoles(List<UserRoleBean> userRoles) {
		this.userRoles = userRoles;
	}

	public List<UserBean> getUsers() {
		return users;
	}

	public void setUsers(List<UserBean> users) {
		this.users = users;
	}
	
	public String getRoleAction() {
		return roleAction;
	}

	public void setRoleAction(String roleAction) {
		this.roleAction = roleAction;
	}

	public String getUserAction() {
		return userAction;
	}

	public void setUserAction(String userAction) {
		this.userAction = userAction;
	}
	
	public String getEnabledFlag() {
		return enabledFlag;
	}

	public void setEnabledFlag(String enabledFlag) {
		this.enabledFlag = enabledFlag;
	}

	public List<UserRoleBean> getDeletedUserRoles() {
		return deletedUserRoles;
	}

	public void setDeletedUserRoles(List<UserRoleBean> deletedUserRoles) {
		this.deletedUserRoles = deletedUserRoles;
	}

	public Integer getDeletedRoleIndex() {
		return deletedRoleIndex;
	}

	public void setDeletedRoleIndex(Integer deletedRoleIndex) {
		this.deletedRoleIndex = deletedRoleIndex;
	}

	public Integer getEditUserId() {
		return editUserId;
	}

	public void setEditUserId(Integer editUserId) {
		this.editUserId = editUserId;
	}

	public String getSaveAction() {
		return saveAction;
	}

	public void setSaveAction(String saveAction) {
		this.saveAction = saveAction;
	}

	public List<UserRoleBean> getInitialUserRoles() {
		return initialUserRoles;
	}

	public void setInitialUserRoles(List<UserRoleBean> initialUserRoles) {
		this.initialUserRoles = initialUserRoles;
	}

	public String getConfirmPassword() {
		return confirmPassword;
	}

	public void setConfirmPassword(String confirmPassword) {
		this.confirmPassword = confirmPassword;
	}
	
	public List<DefaultKeyValue> getProducts() {
		return products;
	}

	public void setProducts(List<DefaultKeyValue> products) {
		this.products = products;
	}

	/**
	 * Checks if is subset mode.
	 *
	 * @return true, if is subset mode
	 */
	public boolean isSubsetMode() {

		// The answer comes from the informia.archiveMode system property on each call, compared
		// without regard to case, so "SUBSET" gives true. An absent property gives false, because
		// the literal is the receiver of equalsIgnoreCase.
		if ("subset".equalsIgnoreCase(System
				.getProperty("informia.archiveMode"))) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Sets the subset mode.
	 *
	 * @param subsetMode
	 *            the new subset mode
	 */
	public void setSubsetMode(boolean subsetMode) {
		this.subsetMode = subsetMode;
	}
	/**
	 * Used to get the Products which will be assigned to user with specified Role.
	 *
	 * @return the Product details
	 */
	public List<DefaultKeyValue> getProductsFromDb()
	{
		// The DAO is fetched from the factory by the name UserDAO on every call instead of being
		// kept in a field.
		UserDAO userDAO = (UserDAO)AMBeanFactory.get("UserDAO");
		List<DefaultKeyValue> products = userDAO.getProducts();
		// Renaming changes the DefaultKeyValue objects returned by the DAO in place. Only their
		// values change, and their keys stay as they were.
		if(isSubsetMode()){
			for(DefaultKeyValue product : products){
				// The match is case-sensitive and replace changes every occurrence. So "Data
				// Archive" becomes "Data Subset", while "archive" in lower case is left as it is.
				if(product.getValue().toString().contains("Archive")){
					String tempValue = product.getValue().toString();
					product.setValue(tempValue.replace("Archive","Subset"));
				}
			}
		}
		// The local list shadows the products field. It is returned but not stored, so a caller
		// that wants the form to keep it must pass it to setProducts.
		return products;
	}
	
	/**
	 * Determine whether LDAP authentication activated on Informia server
	 *
	 * @return true, if authentication method active
	 */
	public boolean isLDAPAuthenticationEnabled() {
		// Reads the authenticationMethod system property on each call. Any casing of LDAP, such as
		// "ldap", gives true, and an absent property gives false.
		String ladpmode=System.getProperty("authenticationMethod");
		if ("LDAP".equalsIgnoreCase(ladpmode)) {
			return true;
		} else {
			return false;
		}
	}
	
	public List<UserRoleBean> getLoginUserRoles() {
		return loginUserRoles;
	}

	public void setLoginUserRoles(List<UserRoleBean> loginUserRoles) {
		this.loginUserRoles = loginUserRoles;
	}

}
