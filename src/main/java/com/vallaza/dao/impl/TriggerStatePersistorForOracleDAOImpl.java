/*
 * Disables Oracle triggers on one table for a job step and restores them afterwards, recording
 * each trigger it touches under that step. The disable pass reads ALL_TRIGGERS for the table and
 * owner, filters by event, issues ALTER TRIGGER DISABLE for enabled triggers and inserts a record
 * for each. The enable pass reads the step's records, deletes each, and re-enables a trigger only
 * when FETCH_DISABLED_TRIGGERS, queried before the delete, returns zero. The repId overloads wrap
 * the template overloads, opening a template and closing it in finally.
 */
package com.vallaza.dao.impl;

import com.vallaza.dao.DataRepositoryDAO;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.jdbc.JdbcTemplateFactory;

import java.util.List;
import java.util.StringTokenizer;

import java.util.Map;
import org.springframework.jdbc.core.JdbcTemplate;

public class TriggerStatePersistorForOracleDAOImpl extends TriggerStatePersistorDAOImpl {
	private static final String ENABLED = "ENABLED";

	/**
	 * The template is closed in finally, so it is released even when disabling throws.
	 */
	public synchronized void disableTriggers(int jobId, int jobStepId, int repId, String tableName, String tableSchema, String triggeringEvents) throws Exception{
		JdbcTemplate jdbcTemplate = JdbcTemplateFactory.getJdbcTemplateForApps(repId);
		try{
			this.disableTriggers(jobId,jobStepId,jdbcTemplate, tableName, tableSchema, triggeringEvents);
		}finally{
			if(jdbcTemplate != null)JdbcTemplateFactory.closeJdbcTemplate(jdbcTemplate);						
		}
	}

	public synchronized void enableTriggers(int jobId, int jobStepId,  int repId, String tableName, String tableSchema) throws Exception{
		JdbcTemplate jdbcTemplate = JdbcTemplateFactory.getJdbcTemplateForApps(repId);
		try{
			this.enableTriggers(jobId, jobStepId, jdbcTemplate, tableName, tableSchema);
		}finally{
			if(jdbcTemplate != null)JdbcTemplateFactory.closeJdbcTemplate(jdbcTemplate);						
		}
	}

	public synchronized void disableTriggers(int jobId, int jobStepId, JdbcTemplate jdbcTemplate, String tableName, String tableSchema,  String triggeringEvents) throws Exception{
		DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
		// TABLE_OWNER filters on the table's schema, while OWNER is the trigger's own schema,
		// which can differ; OWNER is what the ALTER and the records use.
		String statement = "SELECT OWNER, TRIGGER_NAME, TRIGGERING_EVENT, STATUS FROM ALL_TRIGGERS WHERE TABLE_NAME = ? AND TABLE_OWNER = ?";

		List<Map<String,Object>> lstLom = jdbcTemplate
		.queryForList(statement,new Object[] { tableName, tableSchema});
		for(Map lomObj : lstLom){
			String triggerStatus = (String)lomObj.get("STATUS");
			String triggerName = (String)lomObj.get("TRIGGER_NAME");
			String triggerOwner = (String)lomObj.get("OWNER");
			String triggeringEvent = (String)lomObj.get("TRIGGERING_EVENT");
			boolean triggeringEventMatches = false;

			// Only disable the trigger if the triggering event matches.
			if (triggeringEvents != null) {
				// Substring test per comma token: "UPDATE" matches a TRIGGERING_EVENT of "INSERT
				// OR UPDATE". A null filter selects every trigger.
				StringTokenizer tok = new StringTokenizer(triggeringEvents, ",");
				while (tok.hasMoreTokens()) {
					String event = (String) tok.nextToken();
					if (triggeringEvent.indexOf(event) > -1) {
						triggeringEventMatches = true;
						break;
					}
				}
			} else {
				triggeringEventMatches = true;
			}

			if (triggeringEventMatches) {
				if (ENABLED.equalsIgnoreCase(triggerStatus)) {
					logToDB(jobStepId, "Disabling trigger " + triggerOwner + "." + triggerName);
					// Quoting keeps the exact case returned by the catalog, e.g. ALTER TRIGGER
					// "HR"."TRG_AUDIT" DISABLE.
					String disableTriggerStmt = "ALTER TRIGGER \"" + triggerOwner + "\".\""+ triggerName + "\" DISABLE";
					jdbcTemplate.execute(disableTriggerStmt);

					amJdbcTemplate.update(
						"AM#DISABLE_TRIGGERS#INSERT_DISABLED_TRIGGERS",
						homePlatformId,
						new Object[] { jobStepId, triggerOwner, triggerName,
								triggeringEvent, tableSchema, tableName });
				} else {
					// The trigger was already off: it is recorded for this step only when this
					// count is positive, so a trigger found off with a zero count is never
					// re-enabled by this step.
					int count = amJdbcTemplate.queryForInt(
							"AM#DISABLE_TRIGGERS#FETCH_DISABLED_TRIGGERS", homePlatformId,
							new Object[] { jobStepId, triggerOwner, triggerName });
					if (count > 0) {
						logToDB(jobStepId, "Skipping disabling of trigger "
								+ triggerOwner + "." + triggerName
								+ " because the trigger was disabled by a different job");
						amJdbcTemplate
						.update(
								"AM#DISABLE_TRIGGERS#INSERT_DISABLED_TRIGGERS",
								homePlatformId,
								new Object[] { jobStepId, triggerOwner,
										triggerName, triggeringEvent,
										tableSchema, tableName });
					}
				}
			}
		}
	}

	public synchronized void enableTriggers(int jobId, int jobStepId, JdbcTemplate jdbcTemplate, String tableName, String tableSchema ) throws Exception{

		// It is possible that during the data movement, a different
		// job caused the trigger to be disabled.  We don't want to enable the
		// trigger
		// if it was disabled by two different jobs at the same time.
		DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");

		// Only triggers recorded under this job step for this schema and table are considered.
		List<Map<String,Object>> lstLom = amJdbcTemplate
		.queryForList(
				"AM#DISABLE_TRIGGERS#FETCH_JOB_DISABLED_TRIGGERS",
				homePlatformId,
				new Object[] { jobStepId, tableSchema, tableName });

		for (Map lomObj : lstLom) {
			String triggerName = (String) lomObj.get("TRIGGER_NAME");
			String triggerOwner = (String) lomObj.get("OWNER");

			// The count is read before this step's record is deleted, and the delete runs in both
			// branches.
			int count = amJdbcTemplate
			.queryForInt("AM#DISABLE_TRIGGERS#FETCH_DISABLED_TRIGGERS", homePlatformId,
					new Object[] { jobStepId, triggerOwner, triggerName });
			amJdbcTemplate
			.update(
					"AM#DISABLE_TRIGGERS#DELETE_DISABLED_TRIGGERS",
					homePlatformId,
					new Object[] { jobStepId, triggerOwner, triggerName });
			if (count == 0) {
				logToDB(jobStepId, "Enabling trigger " + triggerOwner + "."
						+ triggerName);
				// Uses the recorded owner, quoted like the disable statement so the identifiers
				// match exactly.
				String enableTriggerStmt = "ALTER TRIGGER \"" + triggerOwner + "\".\""
				+ triggerName + "\" ENABLE";
				jdbcTemplate.execute(enableTriggerStmt);
			} else {
				logToDB(
						jobStepId,
						"Skipping enabling of trigger "
						+ triggerOwner
						+ "."
						+ triggerName
						+ " because a different job needs the trigger disabled");
			}
		}
	}
}
