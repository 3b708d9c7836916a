/*
 * Describes one database platform: its id, name, version and release, and the JDBC URL, driver
 * name, and driver type used to reach it. DataRepositoryCommand.getPlatFormDetails returns these,
 * and the tests read back platform "ANY".
 */
package com.vallaza.domain.impl;

/**
 * A database platform: its name, version and how to connect to it.
 */
public class PlatformBean extends DomainImpl {

	/**
	 * An int, so a bean never filled reads id 0.
	 */
	private int id;
	private String platformName;
	private String platformVersion;
	private String releaseNumber;
	/**
	 * Held as plain text; nothing here checks that it matches driverName.
	 */
	private String jdbcUrl;
	private String driverName;
	private String driverType;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPlatformName() {
		return platformName;
	}

	public void setPlatformName(String platformName) {
		this.platformName = platformName;
	}

	public String getPlatformVersion() {
		return platformVersion;
	}

	public void setPlatformVersion(String platformVersion) {
		this.platformVersion = platformVersion;
	}

	public String getReleaseNumber() {
		return releaseNumber;
	}

	public void setReleaseNumber(String releaseNumber) {
		this.releaseNumber = releaseNumber;
	}

	public String getJdbcUrl() {
		return jdbcUrl;
	}

	public void setJdbcUrl(String jdbcUrl) {
		this.jdbcUrl = jdbcUrl;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getDriverType() {
		return driverType;
	}

	public void setDriverType(String driverType) {
		this.driverType = driverType;
	}
}
