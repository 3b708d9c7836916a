/*
 * Holds one audit entry's header, the acting user, source and destination repositories, the object
 * acted on, and the action, together with the list of detail beans beneath it. Every member is a
 * plain field with a getter and setter, and none of them checks or converts a value. Because it
 * implements Serializable, Java serialization can write a header out with its details, provided
 * each AuditDetailBean in the list is serializable too.
 */
package com.vallaza.audit.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The header of an audit entry: who did what to which object; the messages are its details.
 */
public class AuditHeaderBean implements Serializable {

	/**
	 * The only numeric field; an unset header reads as 0 here, and as null in every other field.
	 */
	private int userID;
	private String userName;
	/**
	 * Repository ids are kept as strings here, unlike userID, so callers must convert them
	 * themselves.
	 */
	private String destRepID;
	private String destRepName;
	private String srcRepID;
	private String srcRepName;
	private String objID;
	private String objType;
	private String objName;
	private String component;
	private String action;
	private String auditLevel;
	/**
	 * The setter keeps the caller's list object, so later changes to that list show up in this
	 * header.
	 */
	private List<AuditDetailBean> auditDetailBeanList;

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

	public String getDestRepID() {
		return destRepID;
	}

	public void setDestRepID(String destRepID) {
		this.destRepID = destRepID;
	}

	public String getDestRepName() {
		return destRepName;
	}

	public void setDestRepName(String destRepName) {
		this.destRepName = destRepName;
	}

	public String getSrcRepID() {
		return srcRepID;
	}

	public void setSrcRepID(String srcRepID) {
		this.srcRepID = srcRepID;
	}

	public String getSrcRepName() {
		return srcRepName;
	}

	public void setSrcRepName(String srcRepName) {
		this.srcRepName = srcRepName;
	}

	public String getObjID() {
		return objID;
	}

	public void setObjID(String objID) {
		this.objID = objID;
	}

	public String getObjType() {
		return objType;
	}

	public void setObjType(String objType) {
		this.objType = objType;
	}

	public String getObjName() {
		return objName;
	}

	public void setObjName(String objName) {
		this.objName = objName;
	}

	public String getComponent() {
		return component;
	}

	public void setComponent(String component) {
		this.component = component;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getAuditLevel() {
		return auditLevel;
	}

	public void setAuditLevel(String auditLevel) {
		this.auditLevel = auditLevel;
	}

	public List<AuditDetailBean> getAuditDetailBeanList() {
		return auditDetailBeanList;
	}

	public void setAuditDetailBeanList(List<AuditDetailBean> auditDetailBeanList) {
		this.auditDetailBeanList = auditDetailBeanList;
	}
}
