/*
 * Serializable holder for one audit detail row. AuditDAOImpl.addAuditLog fills only message and
 * passes the header id to the insert as a separate argument, so detailID and headerID stay 0
 * there.
 */
package com.vallaza.audit.bean;

import java.io.Serializable;

public class AuditDetailBean implements Serializable 
{
	private int detailID;
	private int headerID;
	private String message;
	
	public int getDetailID() {
		return detailID;
	}
	public void setDetailID(int detailID) {
		this.detailID = detailID;
	}
	public int getHeaderID() {
		return headerID;
	}
	public void setHeaderID(int headerID) {
		this.headerID = headerID;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
}
