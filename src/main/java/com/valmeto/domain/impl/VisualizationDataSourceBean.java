/*
 * Holds what publishing a data source needs: its name, label, and description, plus the driver
 * class, connection URL, user, and password to connect with.
 */
package com.valmeto.domain.impl;

/**
 * A data source to publish on the visualization server.
 */
public class VisualizationDataSourceBean {

	private String name;
	private String label;
	private String description;
	private String driverClass;
	private String connectionURL;
	private String userName;
	/**
	 * Held as the plain string the caller sets; this bean neither encrypts nor copies it.
	 */
	private String password;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDriverClass() {
		return driverClass;
	}

	public void setDriverClass(String driverClass) {
		this.driverClass = driverClass;
	}

	public String getConnectionURL() {
		return connectionURL;
	}

	public void setConnectionURL(String connectionURL) {
		this.connectionURL = connectionURL;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
