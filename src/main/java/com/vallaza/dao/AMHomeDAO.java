/*
 * Declares reads of the mail server and home repository details, with a bean name and two
 * #-separated statement keys.
 */
package com.vallaza.dao;

import com.vallaza.domain.impl.DbDataRepositoryBean;

public interface AMHomeDAO {
	
	public final static String BEAN_NAME = "amhomeDao";
	public static final String GETMAILHOST_STMT = "AM#HomeMailServer#Select";
	public static final String GETHOMEDETAILS_STMT = "AM#HomeRepositoryDetails#Select";
	
	public String getMailServer() throws Exception;
	public DbDataRepositoryBean getAMHome() throws Exception;
}
