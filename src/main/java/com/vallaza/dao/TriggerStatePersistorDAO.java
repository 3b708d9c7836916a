/*
 * Declares how triggers are disabled for a job stage and later re-enabled, in two overload pairs.
 * One pair identifies the work by repository, job and run ids. The other pair uses repository and
 * job ids plus a Spring JdbcTemplate supplied by the caller to run against. The constants are
 * statement keys grouped under AM#DISABLE_TRIGGERS.
 */
package com.vallaza.dao;

import org.springframework.jdbc.core.JdbcTemplate;

public interface TriggerStatePersistorDAO {
	
	public static final String BEAN_NAME = "triggerStatePersistorDAO";
	
	public static final String FETCH_TABLE_TRIGGERS="AM#DISABLE_TRIGGERS#FETCH_TRIGGERS";
	public static final String INSERT_DISABLED_TRIGGERS="AM#DISABLE_TRIGGERS#INSERT_DISABLED_TRIGGERS";
	public static final String FETCH_DISABLED_TRIGGERS="AM#DISABLE_TRIGGERS#FETCH_DISABLED_TRIGGERS";
	public static final String DISABLE_A_TRIGGER="AM#DISABLE_TRIGGERS#DISABLE_A_TRIGGER";
	public static final String FETCH_JOB_DISABLED_TRIGGERS="AM#DISABLE_TRIGGERS#FETCH_JOB_DISABLED_TRIGGERS";
	public static final String DELETE_DISABLED_TRIGGERS="AM#DISABLE_TRIGGERS#DELETE_DISABLED_TRIGGERS";
	public static final String ENABLE_A_TRIGGER="AM#DISABLE_TRIGGERS#ENABLE_A_TRIGGER";
	
	public void disableTriggers(int repositoryId,int jobId,int runId,String schemaOnwerName, String tableName, String jobStage) throws Exception;
	/**
	 * Unlike disableTriggers, this takes no table name. Every method here declares throws
	 * Exception, so callers must catch it or propagate it.
	 */
	public void enableTriggers(int repositoryId,int jobId,int runId,String schemaOwnerName,String jobStage) throws Exception;
	
	public void disableTriggers(int repositoryId,int jobId, JdbcTemplate jdbcTemplate, String schemaOnwerName, String tableName, String jobStage) throws Exception;
	public void enableTriggers(int repositoryId,int jobId, JdbcTemplate jdbcTemplate, String schemaOnwerName, String jobStage) throws Exception;
	

}
