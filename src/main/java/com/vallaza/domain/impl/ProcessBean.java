/*
 * Describes one process: its id, name, description, owning product, and enabled flag.
 */
package com.vallaza.domain.impl;

/**
 * A process of the catalogue.
 */
public class ProcessBean extends DomainImpl {

	private int processId;
	private String processName;
	private String processDesc;
	/**
	 * A numeric product reference; 0 when never set.
	 */
	private int productID;
	/**
	 * A string flag, not a boolean, so callers compare its text.
	 */
	private String enabledFlag;

	public int getProcessId() {
		return processId;
	}

	public void setProcessId(int processId) {
		this.processId = processId;
	}

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public String getProcessDesc() {
		return processDesc;
	}

	public void setProcessDesc(String processDesc) {
		this.processDesc = processDesc;
	}

	public int getProductID() {
		return productID;
	}

	public void setProductID(int productID) {
		this.productID = productID;
	}

	public String getEnabledFlag() {
		return enabledFlag;
	}

	public void setEnabledFlag(String enabledFlag) {
		this.enabledFlag = enabledFlag;
	}
}
