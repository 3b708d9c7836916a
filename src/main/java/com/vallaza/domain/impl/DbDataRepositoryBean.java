package com.vallaza.domain.impl;

/**
 * @description This class is used to hold all information related to a Database Data Repository.
 */
public class DbDataRepositoryBean extends DataRepositoryBean {

	/**
	 * Connection settings are plain strings with no validation here, and each is null until its
	 * setter is called.
	 */
	private String gDriver;
	private String gHost;
	/**
	 * The port is kept as a String, so callers that need a number must parse it, and a non-numeric
	 * value is not rejected here.
	 */
	private String gPort;
	private String gSid;
	private String gAdminUserName;
	/**
	 * DomainImpl.toString calls every public no-argument get method, so both password values
	 * appear in this bean's toString output.
	 */
	private String gAdminPassword;
	private String gAppsUserName;
	private String gAppsPassword;
	private int gPlatformId;
	private String gPlatformName;
	private String gDBRelease;
	private String gDBVersion;
	private String gDBDriverType;
	/**
	 * Defaults to 0 until setProductFamilyVersionId is called.
	 */
	private int gProductFamilyVersionId;

	/**
	 * 
	 * @return gDriver
	 */
	public String getDriver() {
		return gDriver;
	}

	/**
	 * 
	 * @param pDriver
	 */
	public void setDriver(String pDriver) {
		this.gDriver = pDriver;
	}

	/**
	 * 
	 * @return gHost
	 */
	public String getHost() {
		return gHost;
	}

	/**
	 * 
	 * @param pHost
	 */
	public void setHost(String pHost) {
		this.gHost = pHost;
	}

	/**
	 * 
	 * @return gPort
	 */
	public String getPort() {
		return gPort;
	}

	/**
	 * 
	 * @param pPort
	 */
	public void setPort(String pPort) {
		this.gPort = pPort;
	}

	/**
	 * 
	 * @return gSid
	 */
	public String getSid() {
		return gSid;
	}

	/**
	 * 
	 * @param pSid
	 */
	public void setSid(String pSid) {
		this.gSid = pSid;
	}

	/**
	 * 
	 * @return gAdminUserName
	 */
	public String getAdminUserName() {
		return gAdminUserName;
	}

	/**
	 * 
	 * @param pAdminUserName
	 */
	public void setAdminUserName(String pAdminUserName) {
		this.gAdminUserName = pAdminUserName;
	}

	/**
	 * 
	 * @return gAdminPassword
	 */
	public String getAdminPassword() {
		return gAdminPassword;
	}

	/**
	 * 
	 * @param pAdminPassword
	 */
	public void setAdminPassword(String pAdminPassword) {
		this.gAdminPassword = pAdminPassword;
	}

	/**
	 * 
	 * @return gAppsUserName
	 */
	public String getAppsUserName() {
		return gAppsUserName;
	}

	/**
	 * 
	 * @param pAppsUserName
	 */
	public void setAppsUserName(String pAppsUserName) {
		this.gAppsUserName = pAppsUserName;
	}

	/**
	 * 
	 * @return gAppsPassword
	 */
	public String getAppsPassword() {
		return gAppsPassword;
	}

	/**
	 * 
	 * @param pAppsPassword
	 */
	public void setAppsPassword(String pAppsPassword) {
		this.gAppsPassword = pAppsPassword;
	}

	/**
	 * 
	 * @return gPlatformId
	 */
	@Override
	public int getPlatformId() {
		// This overrides the DataRepositoryBean accessor, so reads through any reference type come
		// from gPlatformId in this class. It is 0 until set.
		return gPlatformId;
	}

	/**
	 * 
	 * @param pPlatformId
	 */
	@Override
	public void setPlatformId(int pPlatformId) {
		this.gPlatformId = pPlatformId;
	}

	/**
	 * 
	 * @return gPlatformName
	 */
	public String getPlatformName() {
		return gPlatformName;
	}

	/**
	 * 
	 * @param pPlatformName
	 */
	public void setPlatformName(String pPlatformName) {
		this.gPlatformName = pPlatformName;
	}

	/**
	 * 
	 * @return gDBRelease
	 */
	public String getDBRelease() {
		return gDBRelease;
	}

	/**
	 * 
	 * @param pDBRelease
	 */
	public void setDBRelease(String pDBRelease) {
		this.gDBRelease = pDBRelease;
	}

	/**
	 * 
	 * @return gDBVersion
	 */
	public String getDBVersion() {
		return gDBVersion;
	}

	/**
	 * 
	 * @param pDBVersion
	 */
	public void setDBVersion(String pDBVersion) {
		this.gDBVersion = pDBVersion;
	}

	/**
	 * 
	 * @return gDBDriverType
	 */
	public String getDBDriverType() {
		return gDBDriverType;
	}

	/**
	 * 
	 * @param pDBDriverType
	 */
	public void setDBDriverType(String pDBDriverType) {
		this.gDBDriverType = pDBDriverType;
	}
	
	/**
	 * 
	 * @return gProductFamilyVersionId
	 */
	public int getProductFamilyVersionId() {
		return gProductFamilyVersionId;
	}
	
	/**
	 * 
	 * @param productFamilyVersionId
	 */
	public void setProductFamilyVersionId(int productFamilyVersionId) {
		this.gProductFamilyVersionId = productFamilyVersionId;
	}

}
