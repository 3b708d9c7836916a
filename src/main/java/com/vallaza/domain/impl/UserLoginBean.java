/*
 * Carries a login in both directions. In WebTierExample the caller fills userName and userPassword
 * with what was typed, passes the bean to Authenticator.authenticate, and receives back a bean
 * holding the user's id and full name, or null when the login is refused. The old and new password
 * fields serve a password change, and the remaining fields hold the account's stored state.
 */
package com.vallaza.domain.impl;

import java.util.Date;

/**
 * The user who logs in, and the passwords given to change his own.
 */
public class UserLoginBean extends DomainImpl {

	private int userID;
	private String userName;
	private String fullName;
	/**
	 * The password as typed; encryptedPassword is a separate field, so filling one never fills the
	 * other.
	 */
	private String userPassword;
	private String encryptedPassword;
	private String oldPassword;
	private String newPassword;
	/**
	 * A string flag rather than a boolean, compared as text by whoever reads it.
	 */
	private String enabledFlag;
	/**
	 * Date objects are mutable and stored by reference, so a caller that changes the Date it
	 * passed in also changes this bean.
	 */
	private Date endDateActive;
	private String requiredPasswordChangeFlag;
	private Date requiredPasswordChangeDate;

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getEncryptedPassword() {
		return encryptedPassword;
	}

	public void setEncryptedPassword(String encryptedPassword) {
		this.encryptedPassword = encryptedPassword;
	}

	public String getOldPassword() {
		return oldPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public String getEnabledFlag() {
		return enabledFlag;
	}

	public void setEnabledFlag(String enabledFlag) {
		this.enabledFlag = enabledFlag;
	}

	public Date getEndDateActive() {
		return endDateActive;
	}

	public void setEndDateActive(Date endDateActive) {
		this.endDateActive = endDateActive;
	}

	public String getRequiredPasswordChangeFlag() {
		return requiredPasswordChangeFlag;
	}

	public void setRequiredPasswordChangeFlag(String requiredPasswordChangeFlag) {
		this.requiredPasswordChangeFlag = requiredPasswordChangeFlag;
	}

	public Date getRequiredPasswordChangeDate() {
		return requiredPasswordChangeDate;
	}

	public void setRequiredPasswordChangeDate(Date requiredPasswordChangeDate) {
		this.requiredPasswordChangeDate = requiredPasswordChangeDate;
	}
}
