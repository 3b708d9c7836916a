/*
 * Holds one user's password and account-state values in plain mutable fields, filled either one by
 * one through setters or, for the password triple, through the three-argument constructor.
 * toString prints every field except ulogin_attempts and masks the password.
 */
package com.vallaza.domain.impl;

import java.util.Date;

public class UserDetailsBean extends DomainImpl {
	private int uid;
	private String uPass;
	private String passChangeFlag;
	private Date passChangeDate;
	private Date userEndDate;
	private Date sysDate;
	private Date udisabled_of_inactive;
	private int ulogin_attempts; 
	
	public UserDetailsBean() {		
		super();
	}
	
	/**
	 * Sets only the password, change flag and change date; uid and ulogin_attempts stay 0 and the
	 * other dates stay null until their setters run.
	 */
	public UserDetailsBean(String pass, String passChangeFlag, Date passChangeDate) {		
		super();
		this.uPass=pass;
		this.passChangeFlag=passChangeFlag;
		this.passChangeDate=passChangeDate;
	}

	public Date getPassChangeDate() {
		return passChangeDate;
	}

	public void setPassChangeDate(Date passChangeDate) {
		this.passChangeDate = passChangeDate;
	}

	public String getPassChangeFlag() {
		return passChangeFlag;
	}

	public void setPassChangeFlag(String passChangeFlag) {
		this.passChangeFlag = passChangeFlag;
	}

	public Date getSysDate() {
		return sysDate;
	}

	public void setSysDate(Date sysDate) {
		this.sysDate = sysDate;
	}

	public Date getUdisabled_of_inactive() {
		return udisabled_of_inactive;
	}

	public void setUdisabled_of_inactive(Date udisabled_of_inactive) {
		this.udisabled_of_inactive = udisabled_of_inactive;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getUlogin_attempts() {
		return ulogin_attempts;
	}

	public void setUlogin_attempts(int ulogin_attempts) {
		this.ulogin_attempts = ulogin_attempts;
	}

	public String getUPass() {
		return uPass;
	}

	public void setUPass(String pass) {
		this.uPass = pass;
	}

	public Date getUserEndDate() {
		return userEndDate;
	}

	public void setUserEndDate(Date userEndDate) {
		this.userEndDate = userEndDate;
	}

	@Override
	public String toString() {
		
		// A null password prints as "null", while any non-null one, even an empty string, prints
		// as eight asterisks, so the stored value does not appear in this output.
		return "user id\t"+uid +
				"\npassword :\t"+ (uPass == null ? null : "********") +
				"\nchange flage:\t" +passChangeFlag +
				"\nchange date:\t" + passChangeDate +
				"\nUser End date:"+userEndDate +
				"\nsydate\t"+sysDate +
				"\nuser inactive disable date\t"+ udisabled_of_inactive;
	}	
}
