/*
 * Reads and writes scheduling records for definitions, programs, process steps and schedules
 * through keyed SQL statements on AMJdbcTemplate, always tagged with homePlatformId. Job and
 * schedule control is handed to an AMScheduler fetched from AMBeanFactory. A schedule is built in
 * two calls in a fixed order: createScheduleOnly inserts the header row and returns its id, then
 * startScheduleOnly adds the definition, repeat and occurrence rows and registers the schedule
 * with the scheduler. createSchedule runs both calls in that order. The scheduler field is shared
 * state that most scheduler-facing methods overwrite through getScheduler, and startScheduleOnly
 * uses whatever value it already holds.
 */
package com.vallaza.dao.impl;

import com.vallaza.dao.DataRepositoryDAO;
import com.vallaza.dao.MenuDAO;
import com.vallaza.dao.SchedulerDAO;
import com.vallaza.domain.impl.DefinitionBean;
import com.vallaza.domain.impl.JobBean;
import com.vallaza.domain.impl.ProcessBean;
import com.vallaza.domain.impl.ProcessStepBean;
import com.vallaza.domain.impl.ProgramDefinitionParamsBean;
import com.vallaza.domain.impl.ProgramDefinitionStepsBean;
import com.vallaza.domain.impl.ProgramDetailsBean;
import com.vallaza.domain.impl.ProgramParamBean;
import com.vallaza.domain.impl.RepositoryAttributeBean;
import com.vallaza.domain.impl.ScheduleJobBean;
import com.vallaza.domain.impl.SchedulerBean;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.jdbc.AMJdbcTemplate;
import com.vallaza.schedule.AMScheduler;
import com.vallaza.services.thread.AMThreadQueueManager;
import com.vallaza.types.SchedulerOccurrenceType;
import com.vallaza.types.SchedulerType;
import com.vallaza.util.DateUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.rowset.SqlRowSet;

/**
 * 
 * This class is a Scheduler DAO class.
 *
 */

public class SchedulerDAOImpl implements SchedulerDAO {

	/**
	 * Runs statements by key name together with the platform id; getMenuId and getDisplayValue
	 * also pass raw SQL text to it.
	 */
	private AMJdbcTemplate amJdbcTemplate;

	private static Log log = LogFactory.getLog(SchedulerDAOImpl.class);

	/**
	 * Passed with every keyed statement; it stays 0 until setHomePlatformId is called.
	 */
	private int homePlatformId;
	

	/**
	 * Overwritten by getScheduler each time that method runs. startScheduleOnly reads it without
	 * refreshing it, so it must already be set by createScheduleOnly, getScheduler or
	 * setScheduler.
	 */
	private AMScheduler scheduler;
	

	/**
	 * Refuses to resume a job while another unfinished job outranks it; otherwise asks the
	 * scheduler to resume it. A lower PRIORITY number ranks higher. Example: resuming job 7 with
	 * priority 2 while job 5 has priority 1 and status "R" throws; if job 5 has status "C" or "W",
	 * it is ignored.
	 */
	@Override
	public void resumeJob(int jobId,int amuId) throws Exception {
		log.debug("in resume job method of schedulerdao impl");
		// Stays at -1 when the query returns no row for jobId, so no other job can block unless
		// its priority is below -1.
		int priority = -1;
		List<JobBean> lstJobBean = amJdbcTemplate.query(
				"AM#ScheduleGetJobIdStatusAndPriority#Select", homePlatformId,
				new Object[] { jobId }, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						JobBean jobBean = new JobBean();
						jobBean.setJobId(rs.getInt("JOB_ID"));
						jobBean.setPriority(rs.getInt("PRIORITY"));
						jobBean.setStatusCode(rs.getString("STATUS_CODE"));												
						return jobBean;
					}
				});

		for(JobBean jobBean : lstJobBean){
			// If several rows carry this job id, the priority of the last one is used.
			if(jobBean.getJobId() == jobId)
					priority = jobBean.getPriority();
		}	   

		for(JobBean jobBean : lstJobBean){
			// Only other jobs are checked, and only when their status is neither "C" nor "W".
			if(jobBean.getJobId() != jobId) {
				if (!"C".equals(jobBean.getStatusCode()) &&
						!"W".equals(jobBean.getStatusCode())) {				
					if(jobBean.getPriority() < priority)  {
						log.error("throwing exception: Can't resume this job, some higher priority job(s) are not yet completed");
						throw new Exception("This job will resume after higher priority jobs are completed.");
					}
				}
			}
		}
		log.debug("resuming the job...................");
	    // Fetches a fresh scheduler bean before delegating.
	    scheduler = getScheduler();
		scheduler.scheduleResumeJob(jobId,amuId);		
	}

	
	/**
	 * this method terminates the job
	 * @param jobId
	 * @param amuId
	 * @throws Exception
	 */
	@Override
	public void terminateJob(int jobId,int amuId) throws Exception {
		// Refreshes the scheduler field, then delegates termination with the caller's amuId.
		scheduler = getScheduler();
		scheduler.scheduleTerminateJob(jobId,amuId);		
	}
	
	
	/**
	 * this method returns all the completed definitions
	 * 
	 * @return
	 * @throws Exception
	 */
	@Override
	public List<ScheduleJobBean> getCompletedDefinitions(String defnName) throws Exception {

		// Type "D" selects definitions; userId is 0 through the two-argument overload.
		return getDisplayItemsForScheduleJobs(defnName, "D");
	}
	
	/**
	 * This method returns all the completed definitions matching the given name for the given user id.
	 * @param find
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	@Override
	public List<ScheduleJobBean> getCompletedDefinitions(String find, int userId) throws Exception{
		// Type "D" with the caller's userId, which is bound into the definitions query several
		// times.
		return getDisplayItemsForScheduleJobs(find, "D", userId);
	}

	/**
	 * this method returns all the standalone programs
	 * 
	 * @return
	 * @throws Exception
	 */
	@Override
	public List<ScheduleJobBean> getStandAlonePrograms(String programName)
			throws Exception {

		// Type "P" selects standalone programs, each with its process steps attached.
		return getDisplayItemsForScheduleJobs(programName, "P");
	}

	/**
	 * @param name
	 * @return
	 * @throws Exception 
	 */
	@Override
	public List<ScheduleJobBean> getDisplayItemsForScheduleJobs(String name) throws Exception {
		// A null type makes the three-argument overload return definitions followed by programs.
		return getDisplayItemsForScheduleJobs(name,null);
	}
	
	/**
	 * @param name
	 * @param type
	 * @return
	 * @throws Exception 
	 */
	private List<ScheduleJobBean> getDisplayItemsForScheduleJobs(String name,
			final String type) throws Exception {
		// Defaults userId to 0.
		return getDisplayItemsForScheduleJobs(name,type, 0);
	}
	

	/**
	 * this method returns all the definitions or programs
	 * 
	 * @param name
	 * @param type
	 * @param userId
	 * @return
	 * @throws Exception 
	 */
	@SuppressWarnings("unchecked")
	private List<ScheduleJobBean> getDisplayItemsForScheduleJobs(String name,
			final String type, final int userId) throws Exception {


		// Stays empty and is returned as is when the query raises EmptyResultDataAccessException.
		List<ScheduleJobBean> jobdetailsBean = new ArrayList<ScheduleJobBean>();
		if(name != null) {
			// Upper-cases the name and wraps it in % wildcards for a LIKE match: "abc" becomes
			// "%ABC%" and "%ab" becomes "%AB%". A null name is bound unchanged.
			name = name.toUpperCase();
			if (!name.startsWith("%"))
				name = "%" + name;

			if (!name.endsWith("%"))
				name = name + "%";
		}
		try {
			String sql = "";
			Object[] args = new Object[0];
			if ("D".equals(type)) {
				// The enhanced-security statement needs one more userId bind than the plain one,
				// six arguments against five.
				if(isEnhancedSecurityEnforced()) {
					sql = "AM#GetAllCompletedDefinitions#Select#ESM";	
					args = new Object[]{name,name,userId,userId,userId,userId};
				}
				else {
					sql = "AM#GetAllCompletedDefinitions#Select";
					args = new Object[]{name,name,userId,userId,userId};
				}
			}
			else if ("P".equals(type)) {
				sql = "AM#GetProgramDisplayItemsForScheduleJobs#Select";			
				args = new Object[]{name};
			}else{
				List<ScheduleJobBean> allJobdetailsBean = getDisplayItemsForScheduleJobs(name, "D");
				allJobdetailsBean.addAll(getDisplayItemsForScheduleJobs(name, "P"));
				return allJobdetailsBean;
			}

			jobdetailsBean = amJdbcTemplate.query(
					sql, homePlatformId,
					args, new RowMapper() {
						public Object mapRow(ResultSet rs, int rowNum)
								throws SQLException {
							ScheduleJobBean jobDetailsBean = new ScheduleJobBean();
							jobDetailsBean.setDefId(rs.getInt("ID"));
							// Each program row triggers one more query to load its process steps,
							// keyed by the row's ID.
							if ("P".equals(type)) {
								jobDetailsBean
										.setProcessStepBean(getProcessSteps(jobDetailsBean
												.getDefId()));
							}
							jobDetailsBean.setDefName(rs.getString("NAME"));
							jobDetailsBean.setDefDescription(rs
									.getString("DESCRIPTION"));
							// The type comes from the argument, not from the row.
							jobDetailsBean.setType(type);
							jobDetailsBean.setProduct(rs.getString("PRODUCT"));
							return jobDetailsBean;
						}
					});

		} catch (EmptyResultDataAccessException erdae) {

		}
		return jobdetailsBean;
	}
	/**
	 * this method gives process steps based on processId
	 * 
	 * @param processId
	 * @return
	 */

	private List<ProcessStepBean> getProcessSteps(int processId) {

		// Loads the steps of one process. Each flag column becomes true only for an exact "Y";
		// "N", "y" or null give false.
		List<ProcessStepBean> lstProcessStepBean = amJdbcTemplate.query(
				"AM#GetProcessStepsByPassingProcessId#Select", homePlatformId,
				new Object[] { processId }, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						ProcessStepBean processStepBean = new ProcessStepBean();
						processStepBean.setProcessStepId(rs
								.getInt("PROCESS_STEP_ID"));
						processStepBean
								.setProcessId(rs.getInt("PROCESS_ID"));
						processStepBean.setStepSequence(rs
								.getString("STEP_SEQUENCE"));
						processStepBean
								.setProgramId(rs.getString("PROGRAM_ID"));
						processStepBean.setEnabledFlag("Y".equals(rs
								.getString("ENABLED_FLAG")));
						processStepBean.setPauseAllowedFlag("Y".equals(rs
								.getString("PAUSE_ALLOWED_FLAG")));
						processStepBean.setSkipAllowedFlag("Y".equals(rs
								.getString("SKIP_ALLOWED_FLAG")));
						processStepBean.setRowCountReportAllowedFlag("Y".equals(rs
								.getString("ROWCOUNT_REPORT_ALLOWED_FLAG")));
						processStepBean.setNotifyAllowedFlag("Y".equals(rs
								.getString("NOTIFY_ALLOWED_FLAG")));
						processStepBean
								.setPreProcessCMDAllowedFlag("Y".equals(rs
										.getString("PRE_PROCESS_CMD_ALLOWED_FLAG")));
						processStepBean
								.setPostprocessCMDAllowedFlag("Y".equals(rs
										.getString("POST_PROCESS_CMD_ALLOWED_FLAG")));
						return processStepBean;
					}
				});

		return lstProcessStepBean;
	}

	/**
	 * this method gives program details based on processid
	 * 
	 * @param processId
	 * @return
	 */
	@Override
	public List<ProgramDetailsBean> getProgramDetails(int processId) {

		// Maps each row to a ProgramDetailsBean, reading STEP_SEQUENCE as an int.
		List<ProgramDetailsBean> lstProgramDetailBeans = amJdbcTemplate.query(
				"AM#GetProgramDetailsByPassingProcessID#Select", homePlatformId,
				new Object[] { processId }, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						ProgramDetailsBean programDetailsBean = new ProgramDetailsBean();
						programDetailsBean.setProgramId(rs
								.getInt("PROGRAM_ID"));
						programDetailsBean.setProgramName(rs
								.getString("PROGRAM_NAME"));
						programDetailsBean.setProgramDesc(rs
								.getString("PROGRAM_DESC"));
						programDetailsBean.setProcessStepId(rs
								.getInt("PROCESS_STEP_ID"));
						programDetailsBean
								.setProcessStepSequence(rs.getInt("STEP_SEQUENCE"));
						return programDetailsBean;
					}
				});
		return lstProgramDetailBeans;
	}

	/**
	 * this method gives the program parameter details specified by programID.
	 * 
	 * @param programId
	 * @return
	 */
	@Override
	public List<ProgramParamBean> getProgramParamDetails(int programId) {
		
		// Loads a program's parameters. Each row also resolves a display value for its default
		// through getDisplayValue, which costs at least three more queries per parameter.
		List<ProgramParamBean> lstProgramParamBeans = amJdbcTemplate.query(
				"AM#GetProgramParamDetailsByPassingProgramID#Select", homePlatformId,
				new Object[] { programId }, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						ProgramParamBean programParamBean = new ProgramParamBean();
						programParamBean.setProgramParamId(rs
								.getInt("PROGRAM_PARAM_ID"));
						programParamBean.setParamDesc(rs.getString("PARAM_DESC"));
						programParamBean.setParamDataType(rs
								.getString("PARAM_DATA_TYPE"));
						programParamBean.setDefaultValue(rs.getString("DEFAULT_VALUE"));
						// getDisplayValue returns an empty string when the lookup fails, so a
						// failed resolution does not stop the row from mapping.
						programParamBean
								.setParamDisplayValue(getDisplayValue(rs.getString("DEFAULT_VALUE"), rs
										.getInt("LOV_ID")));
						programParamBean
								.setMendatoryFlag(rs.getString("MANDATORY_FLAG"));
						programParamBean.setLovId(rs.getInt("LOV_ID"));
						programParamBean.setParentParamId(rs.getInt("PARENT_PARAM_ID"));
						programParamBean.setParamDataFormat(rs
								.getString("PARAM_DATA_FORMAT"));
						programParamBean.setParamName(rs.getString("PARAM_NAME"));
						return programParamBean;
					}
				});
		
		return lstProgramParamBeans;
	}

	/**
	 * this method creates definition in the database.
	 * 
	 * @param definitionBean
	 * @return
	 */
	@Override
	public synchronized int createDefinition(DefinitionBean definitionBean, int amuId) {

        // The same Timestamp fills both the created and updated columns and is the key used to
        // find the new row.
        Timestamp currentDate = DateUtil.getCurrentDate();
        log.debug("current date is  : " + currentDate);

		int count = amJdbcTemplate.update(
				"AM#CreateDefinition#Insert",homePlatformId,
				new Object[] { definitionBean.getProcessId(),
						definitionBean.getDestinationRepositoryId(),
						definitionBean.getSourceRepositoryId(),
						definitionBean.getName(),
						definitionBean.getDescription(),currentDate,
						amuId,currentDate,
						amuId,"P" });
		log.debug(count + " number of definitions created");
		log.debug("current date  : "+ currentDate +"  userId : " + amuId);

		// The lookup matches on currentDate and amuId, so it finds the row just inserted by this
		// call.
		int defnId = amJdbcTemplate.queryForInt(
				"AM#GetDefinitionId#Select",
				homePlatformId,
				new Object[] {
						currentDate,
						amuId});
		log.debug(count + " number of definitions created Definitition id is"
				+ defnId);
		return defnId;
	}

	/**
	 * this method inserts the program definitions into database
	 * 
	 * @param pgmDefnParamsBean
	 */
	@Override
	public void createProgramDefinitionParams(
			ProgramDefinitionParamsBean pgmDefnParamsBean, int amuId) {

		// Two separate Date objects fill the created and updated columns, so the two values can
		// differ by a few milliseconds.
		int count = amJdbcTemplate.update(
				"AM#CreateProgramDefinitionParams#Insert",homePlatformId, new Object[] { pgmDefnParamsBean.getDefnId(),
						pgmDefnParamsBean.getPgmDefnParamId(),
						pgmDefnParamsBean.getPgmDefnParamValue(),
						pgmDefnParamsBean.getPgmDefnParamDisplay(),
						new java.util.Date(),
						amuId,new java.util.Date(), amuId });
		log.debug("number of records created :" + count);
	}

	/**
	 * this method inserts definition steps into database
	 * 
	 * @param pgmDefnStepsBean
	 */
	@Override
	public void createDefinitionSteps(ProgramDefinitionStepsBean pgmDefnStepsBean, int amuId) {

		// Null pre- and post-process commands are stored as empty strings.
		int count = amJdbcTemplate
				.update(
						"AM#CreateDefinitionSteps#Insert",homePlatformId,
						new Object[] {
								pgmDefnStepsBean.getDefnId(),
								pgmDefnStepsBean.getProcessStepId(),
								pgmDefnStepsBean.getDefnStepName(),
								pgmDefnStepsBean.getDefnStepSeq(),
								pgmDefnStepsBean.getPauseFlag(),
								pgmDefnStepsBean.getSkipFlag(),
								pgmDefnStepsBean.getNotifyFlag(),
								pgmDefnStepsBean.getPreProcessCmd() == null ? "" : pgmDefnStepsBean.getPreProcessCmd(),
								pgmDefnStepsBean.getPostProcessCmd() == null ? "" : pgmDefnStepsBean.getPostProcessCmd(),
								new Date(), amuId,
								new Date(), 
								amuId,
								pgmDefnStepsBean.getRowcountReportFlag() });
		log.debug("number of records created :" + count);
	}

	/**
	 * this method inserts schedule details into database and starts the schedule
	 * 
	 * @param schedulerBean
	 * @return
	 */
	@Override
	public int createSchedule(SchedulerBean schedulerBean,int amuId) throws Exception {

		// Inserts the header row first so that its id can link the definition, repeat and
		// occurrence rows added by startScheduleOnly.
		int scheduleID = createScheduleOnly(schedulerBean,amuId);
		
		startScheduleOnly(schedulerBean, amuId, scheduleID);
		
		return scheduleID;
	}

	/**
	 * Inserts the schedule header row and returns the schedule id, without registering anything
	 * with the scheduler.
	 */
	@Override
	public int createScheduleOnly(SchedulerBean schedulerBean,int amuId) throws Exception{
		// Refreshing the scheduler here also prepares the field that startScheduleOnly uses.
		scheduler = getScheduler();
		log.debug("Adding Scheduler details in to database");
		Date currentDate = DateUtil.getCurrentDate();
		String timeZone;
		int notificationType;
		String notificationEmail;
		Date schedulerDate = schedulerBean.getScheduleDate();
		Date scheduleEndDate = schedulerBean.getScheduleEndDate();
		// Moves the end date to 23:59 of the same day so that the whole last day is covered;
		// seconds and milliseconds are kept. For example, 10:15:30 becomes 23:59:30.
		if(scheduleEndDate != null){
			Calendar endDate = Calendar.getInstance();
			endDate.setTime(scheduleEndDate);
			endDate.set(Calendar.MINUTE, 59);
			endDate.set(Calendar.HOUR_OF_DAY,23);
			scheduleEndDate = endDate.getTime();
		}
		
		// An absent time zone is stored as an empty string.
		if(schedulerBean.getScheduleTimezone() != null){
		  timeZone = schedulerBean.getScheduleTimezone().toString();
		}
		else{
		  timeZone = "";  
		}
		 notificationType = schedulerBean.getScheduleNotificationFlag();
		 notificationEmail = schedulerBean.getScheduleNotificationEmail();
		 boolean repeatFlag = false;
		 int count = 0;		
		 SchedulerType schedulerType = schedulerBean.getScheduleTypeFlag();
		 // The repeat flag is honoured only for START_ON_SPECIFIED; every other schedule type
		 // stores false.
		 if(schedulerType.equals(SchedulerType.START_ON_SPECIFIED)){
         repeatFlag = schedulerBean.getScheduleRepeatFlag();
         }
		 int scheduleID = 0;
		 // Tries to get a new schedule id in advance. Any failure leaves 0, which makes the insert
		 // let the database assign the id.
		 try {
			 scheduleID = amJdbcTemplate.queryForInt("ARCHIVE#GET_SCHEDULES#SELECT", homePlatformId);
		 }catch(Exception e) {
			 //Ignore it
		 }

		 String query;
		 Object[] args;
		 // Picks one of four insert statements, depending on whether there is an end date and
		 // whether an id is known. The end-date variants bind schedulerDate twice, and the "All"
		 // variants bind the id first.
		 if (scheduleEndDate == null) {
		   if (scheduleID == 0) {	
		       query = "AM#InsertScheduleDetailsNoEndDate#Insert";
		       args = new Object[] { schedulerType.getName(),
		    		   schedulerDate,
		    		   timeZone, repeatFlag, notificationType,
				notificationEmail,  currentDate,
				amuId, currentDate, amuId};		       
		   }
		   else {
				query = "AM#InsertScheduleDetailsAllNoEndDate#Insert";
				args = new Object[] {
						scheduleID,
						schedulerType.getName(),schedulerDate,
						timeZone, repeatFlag, notificationType,
						notificationEmail,  currentDate,
						amuId, currentDate, amuId };	       
		   }			 
		 }
		 else {
		   if (scheduleID == 0) {	
		       query = "AM#InsertScheduleDetails#Insert";
		       args = new Object[] { schedulerType.getName(),
				   schedulerDate,
				   schedulerDate, scheduleEndDate,
				   timeZone, repeatFlag, notificationType,
					notificationEmail,  currentDate,
					amuId, currentDate, amuId };		       
		   }
		   else {
				query = "AM#InsertScheduleDetailsAll#Insert";
                args = new Object[] {
                    scheduleID,
			   schedulerType.getName(), 
						schedulerDate, schedulerDate, scheduleEndDate,
						timeZone, repeatFlag, notificationType,
					notificationEmail,  currentDate,
					amuId, currentDate, amuId };	       
		   }				 
		 }

			count = amJdbcTemplate.update(query, homePlatformId, args);
		   
		 // When the database assigned the id, it is read back by the same currentDate and amuId
		 // that were just inserted.
		 if (scheduleID == 0) {
			scheduleID = amJdbcTemplate.queryForInt(
					"AM#GetScheduleId#Select", homePlatformId, new Object[] { currentDate,
							amuId });  
		 }
		
		log.debug("Inserted " + count + " records in to  AM_Schedules");
		return scheduleID;
	}
	

	/**
	 * Links the definitions to an existing schedule, stores repeat and occurrence details, then
	 * hands the schedule to the scheduler. The scheduleID must come from createScheduleOnly.
	 */
	@Override
	public int startScheduleOnly(SchedulerBean schedulerBean, int amuId, int scheduleID) throws Exception {
		int count = 0;
		List<ScheduleJobBean> jobs = schedulerBean.getDefinitionIDs();
		 boolean repeatFlag = false;
		 // A fresh timestamp, independent of the one used when the header row was created.
		 Date currentDate = DateUtil.getCurrentDate();
		// Taken from the bean unchanged, without the 23:59 adjustment that createScheduleOnly
		// applies.
		Date scheduleEndDate = schedulerBean.getScheduleEndDate();
		SchedulerType schedulerType = schedulerBean.getScheduleTypeFlag();
		 // Repeat details are written only for START_ON_SPECIFIED schedules whose repeat flag is
		 // set, matching the flag stored in the header row.
		 if(schedulerType.equals(SchedulerType.START_ON_SPECIFIED)){
        repeatFlag =schedulerBean.getScheduleRepeatFlag();
    }
		// One row is written per selected definition, carrying its selected order. count reflects
		// only the last insert.
		for (ScheduleJobBean jobBean : jobs) {

			count = amJdbcTemplate.update(
					"AM#InsertScheduleDefinitionsDetails#Insert",homePlatformId,
					new Object[] { scheduleID,
							jobBean.getDefId(), currentDate,
							amuId, currentDate, amuId, jobBean.getSelectedOrder() });
			log.debug("Inserted " + count
					+ " record in to  AM_Schedule_Definitions table and schedule id is : " + scheduleID);
		}
		if (repeatFlag) {

			int repeatType = schedulerBean.getScheduleRepeatType().getValue();
			String repeatValue = schedulerBean.getScheduleRepeatValue();
			boolean scheduleOccurrenceFlag = schedulerBean.getScheduleOccurrenceFlag();
	        // Binds the occurrence flag as BOOLEAN first. If that insert throws anything, the same
	        // insert is retried with the flag bound as NUMERIC.
	        try {
	        	count = amJdbcTemplate.update(
					"AM#InsertScheduleRepeatDetails#Insert",homePlatformId,
					new Object[] { scheduleID,
				            repeatType, 
							repeatValue, scheduleOccurrenceFlag },
					new int[] { Types.INTEGER,
							Types.INTEGER, Types.VARCHAR,
							Types.BOOLEAN });
	        } catch(Exception e) {
	        	// retry with the occurrence flag bound as a numeric value
	        	count = amJdbcTemplate.update(
						"AM#InsertScheduleRepeatDetails#Insert",homePlatformId,
						new Object[] { scheduleID,
					            repeatType, 
								repeatValue, scheduleOccurrenceFlag },
						new int[] { Types.INTEGER,
								Types.INTEGER, Types.VARCHAR,
								Types.NUMERIC });
	        }
			
			log.debug("Inserted " + count + " record in to  AM_Schedule_Repeat_details");
			
			// Occurrence details are written only inside the repeat branch, and only when the
			// occurrence flag is set.
			if (scheduleOccurrenceFlag) {
				int scheduleOccurrenceType = schedulerBean.getScheduleOccurrenceType().getValue();
				String scheduleOccurrenceValue = schedulerBean.getScheduleOccurrenceValue();
				count = amJdbcTemplate.update(
						"AM#InsertScheduleOccurrenceDetails#Insert",homePlatformId,
						new Object[] { scheduleID,
								scheduleOccurrenceType, scheduleOccurrenceValue ,scheduleEndDate},
								new int[] { Types.INTEGER,
										Types.INTEGER, Types.VARCHAR,Types.TIMESTAMP });
				log.debug("Inserted "
						+ count
						+ " records in to  AM_Schedule_occurence_Details table");
			}
		}
				
        // Uses the existing scheduler field. The returned date is the end the scheduler computed
        // for the schedule.
        Date endDate = scheduler.scheduleJob(schedulerBean, scheduleID, amuId);
		
		// When the schedule ends after a number of occurrences, the end date computed by the
		// scheduler replaces the stored one. This check runs whether or not the repeat branch ran.
		if (SchedulerOccurrenceType.END_AFTER_OCCURRENCES.equals(schedulerBean.getScheduleOccurrenceType())){
			count =	amJdbcTemplate.update("AM#UpdateScheduleEndDate#Update", homePlatformId, new Object[]{endDate,scheduleID});
	        log.debug(" " + count+ " End Date updated in am_schedules for schedule Id" + scheduleID);
		}
		return scheduleID;

	}
	/**
	 * 
	 * @param scheduleId
	 * @return boolean true on successful termination of schedule
	 * @throws Exception 
	 */
	@Override
	public boolean terminateSchedule(int scheduleId) throws Exception{
		// Terminates the schedule under the id of the user who owns it, looked up from the
		// schedule, not under the caller's id.
		scheduler = getScheduler();	
		int amuId = getAmuId(scheduleId);
		log.debug("    terminating the schedule    ");	
		return scheduler.terminateSchedule(scheduleId,amuId);
	}
    
    private int getAmuId(int scheduleId) throws Exception{
        // Returns the amuId recorded for the schedule, as used by terminateSchedule and
        // getNextFireTime.
        int amuIdOfScheduledUser = amJdbcTemplate.queryForInt("AM#GetAmuIdForSchedule#Select", homePlatformId, new Object[]{scheduleId});
        return amuIdOfScheduledUser;
    }
    
	@Override
	public java.util.Date getNextFireTime(int scheduleId) throws Exception{
		// Asks the scheduler for the next fire time under the owner's amuId.
		scheduler = getScheduler();	
		int amuId = getAmuId(scheduleId);
		return scheduler.getNextFireTime(scheduleId, amuId);
	}

	public AMJdbcTemplate getAmJdbcTemplate() {
		return amJdbcTemplate;
	}

	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}

	public int getHomePlatformId() {
		return homePlatformId;
	}

	public void setHomePlatformId(int platformId) {
		this.homePlatformId = platformId;
	}
	
	/**
	 * Looks the bean up again on every call and stores it in the field, which replaces any value
	 * given to setScheduler.
	 */
	public AMScheduler getScheduler() {
		scheduler = (AMScheduler) AMBeanFactory.get("amScheduler");
		return scheduler;
	}

	public void setScheduler(AMScheduler scheduler) {
		this.scheduler = scheduler;
	}

	public int getMenuId(String menuName) throws Exception {
		// Runs raw SQL without the platform id and returns the menu_id for the window name.
		int id = amJdbcTemplate.queryForInt("select menu_id from am_help where window_name = ?",
				new Object[] { menuName });		
		return id;
	}
	
	@Override
	public String getHelpRecord(String windowName) {
		// Delegates to the menuDAO bean; any exception comes back wrapped in a RuntimeException.
		String helpPage = null;
		try {
			MenuDAO menuDAO = (MenuDAO) AMBeanFactory.get("menuDAO");
			helpPage = menuDAO.getHelpRecord(windowName);
			return helpPage;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * True only when the ENFORCE_ENHANCED_SECURITY attribute equals "Y", ignoring case. A missing
	 * attribute, or an exception from the lookup, which is logged, gives false. The bean lookup
	 * itself sits outside the try block.
	 */
	public boolean isEnhancedSecurityEnforced() {
		DataRepositoryDAO dataRepDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");		
		try {
			RepositoryAttributeBean repAttrBean = dataRepDAO.getRepositoryAttributeValue("ENFORCE_ENHANCED_SECURITY",0);
			if(repAttrBean == null) {
				return false;
			}
			boolean enforceSecurity = "Y".equalsIgnoreCase(repAttrBean.getAttributeValue());
			return enforceSecurity;
		}
		catch(Exception e) {
			log.error("Exception while determining the settings for Target Repository security enforcement", e);
		}
		
		return false;
	}

	/**
	 * This method is to get the job Id for the given definition id.
	 * 
	 * @param defnId
	 * @return jobId
	 */	
	@Override
	public Integer getJobId(final int defnId){
		// Returns JOB_ID from the first row, or 0 when the query returns no rows or null.
		List<Integer> jobId = amJdbcTemplate.query("MINING#GetJobIdForMiningByDefnId#SELECT", homePlatformId,
				new Object[]{defnId},
				new RowMapper(){
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				
				return rs.getInt("JOB_ID");
			}
			
		});
		Integer id = 0;
		if(jobId != null && jobId.size() > 0)
			id = jobId.get(0);
		return id;
	}
	
	/**
	 * This method is to get the process Details for the given process name.
	 * 
	 * @param processName
	 * @return list of processBean
	 */	
	@Override
	@SuppressWarnings("unchecked")
	public List<ProcessBean> getProcessDetails(final String processName){
		// Returns every process row matching the name, including ENABLED_FLAG as a string.
		List<ProcessBean> processLst = amJdbcTemplate.query("AM#GetProcessDetailsByName#Select", homePlatformId,
				new Object[]{processName},
				new RowMapper(){
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				ProcessBean processBean = new ProcessBean();	
				processBean.setProcessName(rs.getString("PROCESS_NAME"));
				processBean.setProcessDesc(rs.getString("PROCESS_DESC"));
				processBean.setProcessId(rs.getInt("PROCESS_ID"));
				processBean.setProductID(rs.getInt("PRODUCT_ID"));
				processBean.setEnabledFlag(rs.getString("ENABLED_FLAG"));
				return processBean;
			}			
		});		
		return processLst;
	}
	
	/**
	 * This method is to get the process Details for the given process id.
	 * 
	 * @param processId
	 * @return processBean
	 */
	@Override
	public ProcessBean getProcessDetails(final int processId){
		// Expects a single row. The process id is copied from the argument instead of being read
		// from a column.
		ProcessBean processBean = (ProcessBean) amJdbcTemplate.queryForObject("ARCHIVE#PROCESS_DETAILS#FOR_PROCESS_NAME#SELECT", homePlatformId,
				new Object[]{processId},
				new RowMapper(){
			public Object mapRow(ResultSet rs, int rownum) throws SQLException {
				ProcessBean processBean = new ProcessBean();	
				processBean.setProcessId(processId);
				processBean.setProcessName(rs.getString("PROCESS_NAME"));
				processBean.setProcessDesc(rs.getString("PROCESS_DESC"));				
				processBean.setProductID(rs.getInt("PRODUCT_ID"));
				return processBean;
			}			
		});	
		return processBean;
	}
	
	/**
	 * This method is to pause the threads of the given job step.
	 * 
	 * @param jobId
	 * @param jobStepId
	 * @param amuId
	 * @throws Exception
	 */
	@Override
	public boolean pauseJob(int jobId,int jobStepId,int amuId) throws Exception {
		// Pauses the threads of one job step through the thread queue manager and returns its
		// result; amuId is not passed on.
		return AMThreadQueueManager.pauseThreads(jobId,jobStepId);
	}

	/**
	 * this method is used to map the dropdown value with the default
	 * value corresponding to each data type.
	 * 
	 * @param defaultValue
	 * @param lovId
	 */
	public String getDisplayValue(String defaultValue, int lovId) {
		
		// Resolves a default value to its display text in three queries. It collects the LOV's
		// metatable names, fills them and the default into a statement template to get a generated
		// query, then runs that query for DISPLAYVALUE. Any failure, including a null defaultValue
		// rejected by String.replace, returns an empty string.
		String metaTables = "";
		String theQuery = "";
		String displayValue = "";
		try{
		//To get the table List
		SqlRowSet rows = amJdbcTemplate.queryForRowSet("GET#META#TABLES#STRING", homePlatformId,
				new Object[]{lovId});
		while(rows.next()){
			// Joins the table names with ", ", so tables A and B become "A, B".
			metaTables = metaTables.isEmpty() ? rows.getString("METATABLE") :
			 metaTables+ ", " + rows.getString("METATABLE");
		}
		//To get the query to get the display value
		String strSql = amJdbcTemplate.getStatement("GENERATE#QUERY#FOR#DEFAULT#LOV", homePlatformId);
		// The names and the default value are inserted as text in place of the &metaTableName and
		// &defaultValue placeholders, not bound as parameters.
		strSql = strSql.replace("&metaTableName", metaTables);
		strSql = strSql.replace("&defaultValue", defaultValue);
		SqlRowSet rows2 = amJdbcTemplate.queryForRowSet(strSql, new Object[]{lovId});
		if(rows2.next()){
			theQuery = rows2.getString("THEQUERY");
		}
		// Runs the query text returned by the previous step. When that step found no row, theQuery
		// is still an empty string.
		SqlRowSet rows3 = amJdbcTemplate.queryForRowSet(theQuery);
		if(rows3.next()){
			displayValue = rows3.getString("DISPLAYVALUE");
		}
		}catch (Exception e) { }
		
		return displayValue;
	}

}
