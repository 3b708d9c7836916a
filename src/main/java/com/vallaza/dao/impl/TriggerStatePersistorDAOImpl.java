/*
 * Gives the job trigger enable and disable operations, all with empty bodies, so calling them
 * changes nothing. The class also holds the platform id and JDBC template. For subclasses it
 * offers a job DAO that is fetched on first use, and a helper that writes a message both to the
 * log and to the job step log through that DAO.
 */
package com.vallaza.dao.impl;

import com.vallaza.dao.JobDAO;
import com.vallaza.dao.TriggerStatePersistorDAO;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.jdbc.AMJdbcTemplate;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Default no-op implementation for disabling/enabling the triggers for jobs.
 */

public class TriggerStatePersistorDAOImpl implements TriggerStatePersistorDAO
{

	
	protected int homePlatformId;
	protected AMJdbcTemplate amJdbcTemplate;
	
	
	public void disableTriggers(int jobId, int jobStepId, int repId, String tableName, String tableSchema, String triggeringEvents) throws Exception
	{
		
	}

	public void enableTriggers(int jobId, int jobStepId, int repId, String tableName, String tableSchema) throws Exception
	{
		
	}

	public void disableTriggers(int jobId, int jobStepId,
			JdbcTemplate jdbcTemplate, String tableName, String tableSchema,
			String triggeringEvents) throws Exception
	{
		
	}

	public void enableTriggers(int jobId, int jobStepId, JdbcTemplate jdbcTemplate, String tableName, String tableSchema) throws Exception
	{

	}
	
	public int getHomePlatformId()
	{
		return homePlatformId;
	}

	public void setHomePlatformId(int homePlatformId)
	{
		this.homePlatformId = homePlatformId;
	}

	public AMJdbcTemplate getAmJdbcTemplate()
	{
		return amJdbcTemplate;
	}

	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate)
	{
		this.amJdbcTemplate = amJdbcTemplate;
	}
	
	//	logger
	protected transient Log log = LogFactory.getLog(getClass());

	private JobDAO jobDao;
	protected JobDAO getJobDao() {
		// Looked up from the bean factory on first use and reused after that.
		if (jobDao == null) {
			jobDao = (JobDAO)AMBeanFactory.get("jobDao");
		}
		return jobDao;
	}

	/**
	 * Writes the message to the class log first, then stores it for the given job step.
	 */
	protected void logToDB(int jobStepId, String message) {
		log.info(message);
		getJobDao().insertJobStepLog(jobStepId, message);
	}
	
}
