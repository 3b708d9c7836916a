package com.vallaza.domain.impl;

import java.util.Date;

/**
 * This is a bean representation of the role that is to be assigned to the user.
 *
 */
public class UserRoleBean extends DomainImpl{
	/*
	 * 1. roleId holds the Id of the role.
	 * 2. roleName holds the name of the Role.
	 * 3. productId holds the Product id With which this Role associate.
	 * 4. start active date holds the starting date in which role become enabled.
	 * 5. enabeled flag holds the value of user role enabled or not.
	 * 6. end active date holds the end date of the Role (Assignment).
	 * 7. User full name holds the full name of the user.
	 * 8. role description holds the description of the Role.
	 * 9. Product user role id holds the product user role id number.
	 * 10. Role type holds the type of the role.
	 *  
	 */
	private Integer roleId;
	/**
	 * Ids are Integer wrappers, so unset ones are null; unboxing such a value into an int throws
	 * NullPointerException.
	 */
	private String roleName;
	private Date startDateActive;
	private Date endDateActive;
	private String enabeledFlag; 
	/**
	 * New beans start with productId 1 rather than null; setProductId can still replace it with
	 * null.
	 */
	private Integer productId = new Integer(1);
	private Integer userId;
	private String userFullName; 
	private String endDateActiveString;
	private String startDateActiveString;
	private String roleDescription;
	private Integer productUserRoleId;
	private String roleType;
	
	
	
	/**
	 * @return roleDescription to find the role description  of an role.
	 */
	public String getRoleDescription() {
		return roleDescription;
	}
	
	/**
	 * @param roleDescription the role Description to set
	 */
	public void setRoleDescription(String roleDescription) {
		this.roleDescription = roleDescription;
	}
	
	
	/**
	 * @return allows to get enableFlag
	 * holds the enable flag of the assign user to roles.
	 */
	public String getEnabeledFlag() {
		return enabeledFlag;
	}

    /**
     * @param enabeledFlag whether the user Role is enabled or not
     * 
     */
	public void setEnabeledFlag(String enabeledFlag) {
		this.enabeledFlag = enabeledFlag;
	}
	
	
	/**
	 * @return endDateActive holds the date on which the role Assignment ends.
	 */
	
	public Date getEndDateActive() {
		return endDateActive;
	}
	
	/**
	 * @param endDateActive to make the date to set, after this date role  Assignment ends.
	 */
	
	public void setEndDateActive(Date endDateActive) {
		// Stores the Date reference as given; later changes to that Date show through
		// getEndDateActive.
		this.endDateActive = endDateActive;
	}

	
	/**
	 * @return allows to find the id of the role which user has.
	 */
	//holds the Id of roles.
	public Integer getRoleId() {
		return roleId;
	}
	
	/*
	 * @param allow to make roles id for users. 
	 */
	public void setRoleId(Integer roleId) {
		this.roleId = roleId;
	}

	
	/*
	 * @return start date active to find active start date.
	 * role will enabled after this date.
	 */
	public Date getStartDateActive() {
		// No check keeps startDateActive before endDateActive.
		return startDateActive;
	}
	
	/*
	 * @param startDate to set ACTIVE DATE of user
	 * holds Date on which role can be enabled
	 * 
	 */
	public void setStartDateActive(Date startDateActive) {
		this.startDateActive = startDateActive;
	}

	
	/*
	 *@return User id to get  User information 
	 *of user. 
	 */
	public Integer getUserId() {
		return userId;
	}

	
	
	/*
	 * @param userId to set user information
	 * for role assignment.
	 */
	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	/*
	 * @return product id
	 * holds product id of different kind of produt.
	 */
	public Integer getProductId() {
		return productId;
	}

	
	/*
	 * sets the product id with which this role is associated.
	 */
	public void setProductId(Integer productRoleId) {
		// The productRoleId argument is stored in productId.
		this.productId = productRoleId;
	}

	
	/*
	 * @return full User name 
	 * To display the name of user on screen.
	 */
	public String getUserFullName() {
		return userFullName;
	}

    /*
     * @param full user name to display on screen.
     */
	public void setUserFullName(String userFullName) {
		this.userFullName = userFullName;
	}
	
	
	/*
	 * @return role name.
	 */

	public String getRoleName() {
		return roleName;
	}


   /*
    * @param role name
    * to display on Screen.
    * 
    */
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	
	/*
	 * @Return end active date string.
	 */
	public String getEndDateActiveString() {
		// No setter has this name, so introspection treats endDateActiveString as read-only. Its
		// value comes only from the String overload of setEndDateActive.
		return endDateActiveString;
	}

	/*
	 * @param The end date of active date string.
	 */
	public void setEndDateActive(String endDateActiveString) {
		// This String overload writes endDateActiveString, not endDateActive. With both overloads
		// present, a bare setEndDateActive(null) does not compile without a cast.
		this.endDateActiveString = endDateActiveString;
	}
	
	
    /*
     * @return product user role id.
     */
	public Integer getProductUserRoleId() {
		return productUserRoleId;
	}

    
	/*
	 * @param product user role id.
	 */
	public void setProductUserRoleId(Integer productUserRoleId) {
		this.productUserRoleId = productUserRoleId;
	}


    /*
     * @return role type
     */
	public String getRoleType() {
		return roleType;
	}


    /*
     * @param role type to set.
     */
	public void setRoleType(String roleType) {
		this.roleType = roleType;
	}
}
