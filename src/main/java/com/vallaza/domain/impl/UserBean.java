package com.vallaza.domain.impl;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is having set and get method of user attributes 
 *   
 */
public class UserBean extends DomainImpl {
	/**
	 * Each instance gets its own logger field; it is not a static shared one.
	 */
	private final Log logger = LogFactory.getLog(UserBean.class);

	/*
	 * 1. user id holds the ID number of particular User. 
	 * 2. user name holds the name of particular User. 
	 * 3. fullName holds the full name of Particular User to display on Screen.						
	 * 4. organization name holds the name of Organization which user belongs to. 
	 * 5. email address holds the email address of particular User.
	 * 6. start active date holds the date from which user is active in the system.
	 * 7. end active date holds the End Date in which user is active. 
	 * 8. last login date holds the date of last login. 
	 * 9. password holds the password of the particular user. 
	 * 10. requirePasswordChangeFlag holds whether the password of Particular User has to change or not in the system.
	 * 11. requrePasswordChangeDate holds the date in which user has to change their password for use.
	 * 12. userSecGrpId holds the User Security Group ID.
	 */

	private int userId;

	private String userName;

	private String fullName;

	private String organizationName;

	private String emailAddress;

	private String enabledFlag;

	/**
	 * Dates are strings here; nothing checks their format or that the start date comes before the
	 * end date.
	 */
	private String startDateActive; 

	private String endDateActive; 

	private String lastLoginDate; 

	/**
	 * The encrypted and decrypted forms are stored apart. Setting one leaves the other as it was,
	 * so nothing here keeps them matching.
	 */
	private String encryptedPassword;
	private String requirePasswordChangeFlag;
	private String requrePasswordChangeDate;
	private String decryptedPassword;
	/**
	 * deleteUserId is a string while userId is an int; the two are not linked.
	 */
	private String deleteUserId; 
    
    /**
     * An int, so a group id that was never set reads as 0.
     */
    private int userSecGrpId; 
    
    /**
     * Public field. The getter returns this same list and the setter keeps the caller's list, so a
     * change made through any of these references is seen by all of them.
     */
    public List<RepositoryAttributeBean>attributebean; 
    

	/**
	 * @return Returns the list holding the repository attribute beans
	 */
	public List<RepositoryAttributeBean> getAttributebean() {
		return attributebean;
	}

	/**
	 * @param attributebean The attributebean to set.
	 */
	public void setAttributebean(List<RepositoryAttributeBean> attributebean) {
		this.attributebean = attributebean;
	}

	/**
	 * @return Returns the email address.
	 */
	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	/**
	 * Every read logs the flag at info level, so code that calls getters repeatedly writes one log
	 * line per call.
	 */
	public String getEnabledFlag() {
		logger.info("enabled Flag : " + enabledFlag);
		return enabledFlag;

	}

	public void setEnabledFlag(String _enabledFlag) {
		// Logs the incoming value, null included, before storing it.
		logger.info("setting enabled Flag : " + _enabledFlag);
		this.enabledFlag = _enabledFlag;
	}

	/**
	 * @return Returns encrypted password.
	 */
	public String getEncryptedPassword() {
		return encryptedPassword;
	}

	/**
	 * @param encryptedPassword
	 *            to set encrypted password.
	 */
	public void setEncryptedPassword(String encryptedPassword) {
		this.encryptedPassword = encryptedPassword;
	}

	/**
	 * @return decyptedPassword to get the decrypted password.
	 */
	public String getDecryptedPassword() {
		return decryptedPassword;
	}

	
	/**
	 * @param decryptedPassword
	 *            to set decrypted password .
	 */
	public void setDecryptedPassword(String decryptedPassword) {
		this.decryptedPassword = decryptedPassword;
	}

	/**
	 * @return Returns the full name.
	 */
	public String getFullName() {
		return fullName;
	}

	
	/**
	 * @param fullName
	 *            to set fullname of the user.
	 */
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	//this method returns the organization Name
	public String getOrganizationName() {
		return organizationName;
	}

	//this method sets the Organization name to Organization
	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}

	
	/** 
	 * @return Returns a string indicating whether this user needs to change password or not.
	 */
	public String getRequirePasswordChangeFlag() {
		return requirePasswordChangeFlag;
	}

	
	/**
	 * @param requirePasswordChangeFlag
	 *            whether the user must change their password.
	 */
	public void setRequirePasswordChangeFlag(String requirePasswordChangeFlag) {
		this.requirePasswordChangeFlag = requirePasswordChangeFlag;
	}

	
	/**
	 * @return Returns the date in which User has to Change their password.
	 */
	public String getRequrePasswordChangeDate() {
		// The accessor spelling sets the bean property name to requrePasswordChangeDate; anything
		// bound by name must use that spelling.
		return requrePasswordChangeDate;
	}

	
	/**
	 * @param requrePasswordChangeDate
	 *            holds the date in which user has to change their password.
	 */
	public void setRequrePasswordChangeDate(String requrePasswordChangeDate) {
		this.requrePasswordChangeDate = requrePasswordChangeDate;
	}

	//gives the user id no of USER
	public int getUserId() {
		return userId;
	}

	//sets the User no to USER
	public void setUserId(int userId) {
		this.userId = userId;
	}

	//this method returns the name of username.
	public String getUserName() {
		return userName;
	}

    // this method sets the name of username.
	public void setUserName(String userName) {
		this.userName = userName;
	}

	//return the active end date of a particular User
	
	public String getEndDateActive() {
		return endDateActive;
	}

    //sets the active  end date of a particular User
	
	public void setEndDateActive(String endDateActive) {
		this.endDateActive = endDateActive;
	}

	//return the date of the last login of the user
	
	public String getLastLoginDate() {
		return lastLoginDate;
	}

	 //sets the last login date.
	
	public void setLastLoginDate(String lastLoginDate) {
		this.lastLoginDate = lastLoginDate;
	}

	//returns the date from which user is active
	
	public String getStartDateActive() {
		return startDateActive;
	}
	
	
	//sets the date from which user is active
	public void setStartDateActive(String startDateActive) {
		this.startDateActive = startDateActive;
	}

	
	
    //return deleteUserId.
	
	public String getDeleteUserId() {
		return deleteUserId;
	}
   
	//sets value for deleteUserId
	
	public void setDeleteUserId(String deleteUserId) {
		this.deleteUserId = deleteUserId;
	}

	//gets the user security group id
	
	public int getUserSecGrpId() {
		return userSecGrpId;
	}
	
	//set the user security group id.
	
	public void setUserSecGrpId(int userSecGrpId) {
		this.userSecGrpId = userSecGrpId;
	}
	
	
}
