/*
 * Disables SQL Server triggers on one table for a job step and later re-enables them, recording
 * each trigger it touches under that step so the enable pass knows what to restore.
 * disableTriggers switches to the database part of the schema, lists the table's triggers from the
 * catalog and filters them by event. It disables the enabled ones with ALTER TABLE and inserts a
 * record for each. enableTriggers reads the step's records back, deletes each one, and re-enables
 * a trigger only when FETCH_DISABLED_TRIGGERS, queried before the delete, returns zero.
 */
package com.vallaza.dao.impl;

import com.vallaza.dao.DataRepositoryDAO;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.jdbc.JdbcTemplateFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.StringTokenizer;

import java.util.Map;
import org.springframework.jdbc.core.JdbcTemplate;

public class TriggerStatePersistorForMicrosoftSqlServerDAOImpl extends TriggerStatePersistorDAOImpl{
	private static final String ENABLED = "ENABLED";
	
	/**
	 * &tableName and &triggerName are filled by plain text replacement, so names enter the SQL
	 * exactly as given.
	 */
	private final String DISABLE_TRIGGER_ON_TABLE = "ALTER TABLE &tableName DISABLE TRIGGER  &triggerName ";
	private final String ENABLE_TRIGGER_ON_TABLE = "ALTER TABLE &tableName ENABLE TRIGGER  &triggerName ";
	
	public static final String DOT = ".";
	
	/**
	 * Opens a template for repository repId, delegates to the template overload (reentering this
	 * instance's lock), and closes the template in finally even if disabling throws.
	 */
	public synchronized void disableTriggers(int jobId, int jobStepId, int repId, String tableName, String tableSchema, String triggeringEvents) throws Exception{
		JdbcTemplate jdbcTemplate = JdbcTemplateFactory.getJdbcTemplateForApps(repId);
		try{
			disableTriggers(jobId,jobStepId,jdbcTemplate, tableName, tableSchema, triggeringEvents);
		}finally{
			if(jdbcTemplate != null)JdbcTemplateFactory.closeJdbcTemplate(jdbcTemplate);						
		}
	}	
	
	public synchronized void enableTriggers(int jobId, int jobStepId,  int repId, String tableName, String tableSchema) throws Exception{
		JdbcTemplate jdbcTemplate = JdbcTemplateFactory.getJdbcTemplateForApps(repId);
		try{
		 enableTriggers(jobId, jobStepId, jdbcTemplate, tableName, tableSchema);
		}finally{
			if(jdbcTemplate != null)JdbcTemplateFactory.closeJdbcTemplate(jdbcTemplate);						
		}
	}
	
	
	public synchronized void disableTriggers(int jobId, int jobStepId, JdbcTemplate jdbcTemplate, String tableName, String tableSchema,  String triggeringEvents) throws Exception{
		DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
		// Keeps the text before the first dot for USE, e.g. "Sales.dbo" gives "Sales"; a schema
		// with no dot is used whole.
		String tableSchemaWOdbo = tableSchema.contains(DOT) ? tableSchema.substring(0, tableSchema.indexOf(DOT)) : tableSchema;
		jdbcTemplate.update("USE " + tableSchemaWOdbo );
		// STUFF drops the first four characters, so an insert-and-update trigger's " OR INSERT OR
		// UPDATE" becomes "INSERT OR UPDATE", the text the event filter below tests.
		String statement = "SELECT TRIGGER_NAME , TABLE_NAME, STATUS,TRIGGERING_EVENT ,TRIGGER_TYPE from \t\t" +
						"(SELECT sys1.name TRIGGER_NAME,  sys2.name TABLE_NAME, c.encrypted is_encripted, CASE       " +
						"WHEN OBJECTPROPERTY(sys1.id, 'ExecIsTriggerDisabled') = 1\t\t\t" +
						"         THEN 'DISABLED' ELSE 'ENABLED'   END STATUS,\t\t\t" +
						"         STUFF(CASE WHEN OBJECTPROPERTY(sys1.id, 'ExecIsInsertTrigger') = 1 THEN ' OR INSERT' ELSE '' END\t\t\t" +
						"         + CASE WHEN OBJECTPROPERTY(sys1.id, 'ExecIsUpdateTrigger') = 1 THEN ' OR UPDATE' ELSE '' END\t\t\t" +
						"         + CASE WHEN OBJECTPROPERTY(sys1.id, 'ExecIsDeleteTrigger') = 1 THEN ' OR DELETE' ELSE '' END, 1, 4, '')   " +
						"\t TRIGGERING_EVENT,\t\t\t" +
						"       CASE WHEN OBJECTPROPERTY(sys1.id, 'ExecIsInsteadOfTrigger') = 1\t\t\t" +
						"         THEN 'INSTEAD OF' ELSE 'AFTER'" +
						"\t       END TRIGGER_TYPE\t\t\t" +
						"  FROM sysobjects sys1 " +
						" JOIN sysobjects sys2 ON sys1.parent_obj = sys2.id\t\t\t" +
						"  JOIN syscomments c ON sys1.id = c.id" +
						"\t WHERE sys1.xtype = 'TR') junk\t\t\t" +
						"where TABLE_NAME = ?";

		List<Map<String,Object>> lstLom = jdbcTemplate.queryForList(statement,new Object[] { tableName});
		for(Map lomObj : lstLom){
			String triggerStatus = (String)lomObj.get("STATUS");
			String triggerName = (String)lomObj.get("TRIGGER_NAME");
			String triggerOwner =  tableSchema; //dbname + DOT + schema
			String triggeringEvent = (String)lomObj.get("TRIGGERING_EVENT");
			boolean triggeringEventMatches = false;
			// Only disable the trigger if the triggering event matches.
			if (triggeringEvents != null) {
				// Each comma token is a substring test: with "INSERT,DELETE", a trigger on "INSERT
				// OR UPDATE" matches on INSERT. A null filter selects every trigger.
				StringTokenizer tok = new StringTokenizer(triggeringEvents, ",");
				while (tok.hasMoreTokens()) {
					String event = (String) tok.nextToken();
					if (triggeringEvent.indexOf(event) > -1) {
						triggeringEventMatches = true;
						break;
					}
				}
			} 
			else {
				triggeringEventMatches = true;
			}
			if (triggeringEventMatches) {
				// The record is inserted only after the ALTER runs, so a failed ALTER leaves
				// nothing to re-enable.
				if (ENABLED.equalsIgnoreCase(triggerStatus)) {
					logToDB(jobStepId, "Disabling trigger " + triggerOwner + DOT + triggerName);
					String disableTriggerStmt = this.DISABLE_TRIGGER_ON_TABLE;										
					// Builds a three-part name, e.g. schema "Sales.dbo" and table "Orders" give
					// ALTER TABLE Sales.dbo.Orders.
					disableTriggerStmt = disableTriggerStmt.replace("&tableName", (tableSchema + DOT + tableName));
					disableTriggerStmt = disableTriggerStmt.replace("&triggerName", triggerName);
					execute(jdbcTemplate,disableTriggerStmt);

						amJdbcTemplate.update(
							"AM#DISABLE_TRIGGERS#INSERT_DISABLED_TRIGGERS",
							homePlatformId,
							new Object[] { jobStepId, triggerOwner, triggerName, triggeringEvent, tableSchema, tableName });
				}
				else {
					// The trigger was already off: it is recorded for this step only when this
					// count is positive, so a trigger found off with a zero count is never
					// re-enabled by this step.
					int count = amJdbcTemplate.queryForInt(
							"AM#DISABLE_TRIGGERS#FETCH_DISABLED_TRIGGERS",
							homePlatformId,
							new Object[] { jobStepId, triggerOwner, triggerName });
						if (count > 0) {
							logToDB(jobStepId, "Skipping disabling of trigger "
							+ triggerOwner + DOT + triggerName + " because the trigger was disabled by a different job");
						
							amJdbcTemplate.update(
								"AM#DISABLE_TRIGGERS#INSERT_DISABLED_TRIGGERS",
								homePlatformId,
								new Object[] { jobStepId, triggerOwner, triggerName, triggeringEvent, tableSchema, tableName });
						}
					}
				}
		}
		
	}
	
	public synchronized void enableTriggers(int jobId, int jobStepId, JdbcTemplate jdbcTemplate, String tableName, String tableSchema ) throws Exception{
		// It is possible that during the data movement, a different
		// job caused the trigger to be disabled.  We don't want to enable the
		// trigger if it was disabled by two different jobs at the same time.
		DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
		List<Map<String,Object>> lstLom = amJdbcTemplate.queryForList("AM#DISABLE_TRIGGERS#FETCH_JOB_DISABLED_TRIGGERS", homePlatformId,new Object[] { jobStepId, tableSchema, tableName });		
		for (Map lomObj : lstLom) {
			String triggerName = (String) lomObj.get("TRIGGER_NAME");
			String triggerOwner = (String) lomObj.get("OWNER");
			// The count is read before this step's record is deleted, and the delete runs in both
			// branches.
			int count = amJdbcTemplate.queryForInt("AM#DISABLE_TRIGGERS#FETCH_DISABLED_TRIGGERS", homePlatformId,
					new Object[] { jobStepId, triggerOwner, triggerName });
			amJdbcTemplate.update("AM#DISABLE_TRIGGERS#DELETE_DISABLED_TRIGGERS", homePlatformId, new Object[] {
					jobStepId, triggerOwner, triggerName });
			if (count == 0) {
				logToDB(jobStepId, "Enabling trigger " + triggerOwner + DOT + triggerName);
				String enableTriggerStmt = this.ENABLE_TRIGGER_ON_TABLE;
				enableTriggerStmt = enableTriggerStmt.replace("&triggerName", (triggerName));
				// The table is qualified with the recorded owner rather than the tableSchema
				// argument.
				enableTriggerStmt = enableTriggerStmt.replace("&tableName", triggerOwner + DOT + tableName);			
				execute(jdbcTemplate,enableTriggerStmt);
			} 
			else {
				logToDB(jobStepId, "Skipping enabling of trigger " + triggerOwner + DOT + triggerName + " because a different job needs the trigger disabled");
			}
		}		
	}
	
	/**
	 * Runs the statement on its own connection from the template's data source and commits it
	 * explicitly; SQLExceptions are wrapped in a plain Exception, and the statement then the
	 * connection are closed in finally.
	 */
	private void execute(JdbcTemplate template, String sql) throws Exception{
		Connection con = null;
		Statement stmt = null;
		try{
			con = template.getDataSource().getConnection();
			stmt = con.createStatement();
			stmt.execute(sql);
			con.commit();
		}catch(SQLException sqe){
			throw new Exception(sqe);
		}finally{
			if(stmt != null) stmt.close();
			if(con != null) con.close();
		}
	}
}
