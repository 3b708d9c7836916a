/*
 * Contract for writing audit logs and checking whether a level is audited, together with the
 * statement keys that implementations pass to AMJdbcTemplate in place of SQL text.
 */
package com.vallaza.audit.dao;

import com.vallaza.audit.bean.AuditHeaderBean;

import java.util.List;

public interface AuditDAO {
	
	public static final String BEAN_NAME = "auditDAO";
	public static final String GET_AUDIT_HEADER_ID = "GET#AUDIT#HEADER#ID";
	public static final String INSERT_AM_AUDIT_HEADER = "INSERT#AM#AUDIT#HEADER";
	public static final String INSERT_AM_AUDIT_DETAIL = "INSERT#AM#AUDIT#DETAIL";
	public static final String GET_USER_NAME = "GET#USER#NAME";
	public static final String GET_ENTITY_NAME_FOR_AUDIT = "GET#ENTITY#NAME#FOR#AUDIT";
	public static final String GET_TABLE_NAME_FOR_AUDIT = "GET#TABLE#NAME#FOR#AUDIT";
	
	/**
	 * AuditDAOImpl prefixes ip to every stored message, needs messages to be non-null because it
	 * reads its size, and reports every failure as a RuntimeException.
	 */
	public abstract void addAuditLog(AuditHeaderBean auditHeaderBean, List<String> messages, String ip);
	/**
	 * In AuditDAOImpl, true when the AUDIT_LEVEL system profile value is at least the number
	 * audit.properties gives for auditLevel.
	 */
	public abstract boolean isAuditEnabled(String auditLevel);

}
