/*
 * Stand-in for the maker's profiling client library (com.valmeto.ilm.mis.ide95), which cannot be had: a
 * source connection as the profiling server would store it.
 */
package com.valmeto.ilm.mis.ide95.bean;

public class ILMConnectInfo {

	private String connectionName;
	private String connectiontype;
	private String connectionString;
	private String jdbCUrl;
	private String userName;
	private String userPassword;
	private Boolean passThru;

	public String getConnectionName() {
		return connectionName;
	}

	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}

	public void setConnectiontype(String connectiontype) {
		this.connectiontype = connectiontype;
	}

	public void setConnectionString(String connectionString) {
		this.connectionString = connectionString;
	}

	public String getJdbCUrl() {
		return jdbCUrl;
	}

	public void setJdbCUrl(String jdbCUrl) {
		this.jdbCUrl = jdbCUrl;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public void setPassThru(Boolean passThru) {
		this.passThru = passThru;
	}
}
