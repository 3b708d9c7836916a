/*
 * Reads and writes jobs, job steps, step parameters and step log lines through an AMJdbcTemplate.
 * Every statement is named by a key and passed together with homePlatformId, which the template
 * uses to pick the statement text, as getStatement shows. getJob joins getJobSteps and
 * getJobDetails. getJobSteps asks a handler class, whose name is stored in the database and loaded
 * by getJobHandler, whether each step may pause. insertJob writes a job, then its steps, then
 * their parameters, reading back each new id before writing the rows that refer to it.
 */
package com.vallaza.dao.impl;

import com.vallaza.dao.JobDAO;
import com.vallaza.domain.impl.DefinitionBean;
import com.vallaza.domain.impl.JobBean;
import com.vallaza.domain.impl.JobStepParamsBean;
import com.vallaza.domain.impl.JobStepsBean;
import com.vallaza.domain.impl.ProgramBean;
import com.vallaza.jdbc.AMJdbcTemplate;
import com.vallaza.services.jobhandler.JobHandler;
import com.vallaza.util.DateUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

public class JobDAOImpl implements JobDAO {
	
	/**
	 * Template that runs every statement in this class; it must be set before any data method is
	 * called.
	 */
	private AMJdbcTemplate amJdbcTemplate;
	/**
	 * Platform id passed with every statement key so the template can choose the matching
	 * statement text; it is 0 until the setter runs.
	 */
	private int homePlatformId;

	/**
	 * Setter method for amJdbcTemplate
	 * @param amJdbcTemplate AMJdbcTemplate
	 */
	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}

	/**
	 * Getter method for amJdbcTemplate
	 * @return amJdbcTemplate amJdbcTemplate
	 */	
	public AMJdbcTemplate getAmJdbcTemplate() {
		return amJdbcTemplate;
	}

	/**
	 * Setter method for homePlatformId 
	 * @param homePlatformId int
	 */
	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}

	/**
	 * Getter method for homePlatformId
	 * @return int homePlatformId
	 */	
	public int getHomePlatformId() {
		return this.homePlatformId;
	}

	@Override
	public JobBean getJob(int jobId) {
		List jobSteps = null;
		
		// Steps are loaded first, which also resolves the job's handler and definition once for
		// the pause-allowed check on each step.
		jobSteps = getJobSteps(jobId);
		
		JobBean gobjJobBean = getJobDetails(jobId);
		// The details mapper does not read a job id column, so the id is copied from the argument.
		gobjJobBean.setJobId(jobId);
		gobjJobBean.setSteps(jobSteps);
		
		return gobjJobBean;
	}
	
	@Override
	public JobBean getJobDetails(int jobId)
	{
		JobBean gobjJobBean = new JobBean();
		// Maps only status, name, schedule id, dates and definition id; steps and the job id are
		// filled in by getJob.
		gobjJobBean = (JobBean) amJdbcTemplate.queryForObject("AM#JobDetails#Select",
			    homePlatformId, new Object[]{new Integer(jobId)} ,new RowMapper(){

				@Override
				public Object mapRow(ResultSet rs, int rowNum)
						throws SQLException {
					JobBean jobBean = new JobBean();
					
					jobBean.setStatusCode(rs.getString("STATUS_CODE"));
					jobBean.setName(rs.getString("JOB_NAME"));
					jobBean.setScheduleId(rs.getInt("SCHEDULE_ID"));
					// getDate returns a java.sql.Date, so any time of day in these columns does
					// not reach the bean.
					jobBean.setStartDate(rs.getDate("START_DATE"));
					jobBean.setCompletionDate(rs.getDate("COMPLETION_DATE"));
					jobBean.setDefinitionId(rs.getInt("DEFN_ID"));
					jobBean.setCreationDate(rs.getDate("CREATION_DATE"));
					
					return jobBean;
				}});
		
		return gobjJobBean;
	}

	@Override
	public List getJobStepParams(int jobStepId) {
		// Maps one JobStepParamsBean per row for the given job step id, carrying both the stored
		// value and its display value.
		List lstJobParams = amJdbcTemplate.query("AM#JobStepParamDetails#Select",
			    homePlatformId, new Object[]{new Integer(jobStepId)} ,new RowMapper(){

				public Object mapRow(ResultSet rs, int rowNum)
						throws SQLException {
					
					JobStepParamsBean paramsBean = new JobStepParamsBean();
					paramsBean.setId(rs.getInt("JOB_STEP_PARAM_ID"));
					paramsBean.setName(rs.getString("PARAM_NAME"));
					paramsBean.setDataType(rs.getString("PARAM_DATA_TYPE"));
					paramsBean.setValue(rs.getString("PROGRAM_PARAM_VALUE"));
					paramsBean.setProgramParamId(rs.getInt("PROGRAM_PARAM_ID"));
					paramsBean.setDisplayValue(rs.getString("PROGRAM_PARAM_DISPLAY_VALUE"));
					return paramsBean;
				}});
		return lstJobParams;
	}

	@Override
	public List<JobStepsBean> getJobSteps(int jobId) {
		
		// getJobHandler can return null, and then no definition is fetched and no step gets a
		// pause-allowed value.
		JobHandler jobHandler = getJobHandler(jobId);
		DefinitionBean definition = jobHandler != null ? jobHandler.getDefinition(jobId) : null;
		
		// The row mapper reads jobHandler and definition, which were resolved once before the
		// query and are shared by every row.
		List lstJobSteps = amJdbcTemplate.query("AM#JobStepDetails#Select",
			    homePlatformId, new Object[]{new Integer(jobId)} ,new RowMapper(){

				public Object mapRow(ResultSet rs, int rowNum)
						throws SQLException {
					// Each step gets its own ProgramBean holding the program id, name and command
					// from the same row.
					ProgramBean progBean = new ProgramBean();
					progBean.setProgramId(rs.getInt("PROGRAM_ID"));
					progBean.setProgramName(rs.getString("PROGRAM_NAME"));
					progBean.setProgramCmd(rs.getString("PROGRAM_CMD"));					
					
					JobStepsBean jobStepBean = new JobStepsBean();
					jobStepBean.setJobStepId(rs.getInt("JOB_STEP_ID"));
					jobStepBean.setStatusCode(rs.getString("STATUS_CODE"));
					jobStepBean.setStepName(rs.getString("JOB_STEP_NAME"));
					jobStepBean.setStepSeq(rs.getInt("STEP_SEQ"));
					jobStepBean.setStartDate(rs.getDate("START_DATE"));
					jobStepBean.setCompletionDate(rs.getDate("COMPLETION_DATE"));
					
					// Only "Y" in any case sets the flag; "N", any other text and a null column
					// all give false, because equalsIgnoreCase returns false for null.
					if ("Y".equalsIgnoreCase(rs.getString("PAUSE_FLAG"))) {
						jobStepBean.setPauseFlag(true);
					} else {
						jobStepBean.setPauseFlag(false);
					}
					if ("Y".equalsIgnoreCase(rs.getString("NOTIFY_FLAG"))) {
						jobStepBean.setNotifyFlag(true);
					} else {
						jobStepBean.setNotifyFlag(false);
					}
					// The handler is asked about each step only when both handler and definition
					// exist; any exception from it is caught so that one step cannot fail the
					// whole query.
					if (jobHandler != null && definition != null) {
						try {
							jobStepBean.setPauseAllowed(jobHandler.isPauseAllowed(definition, jobStepBean));
						} catch (Exception e) {
							// pause-allowed stays unset if the handler fails
						}
					}
					
					jobStepBean.setProgram(progBean);
					
					return jobStepBean;
				}});
		return lstJobSteps;
	}
	
	/**
	 * This method gets the job handler impl for a given job id
	 * @param jobId
	 * @return the job handler, or null if it could not be instantiated
	 */
	public JobHandler getJobHandler(int jobId) {
		// The handler class name is stored per job and is read with a plain String query.
		String jobHandlerImplName = (String) amJdbcTemplate.queryForObject("AM#GetJobHandlerForJob#Select",
			    homePlatformId, new Object[]{Integer.valueOf(jobId)} , String.class);

		JobHandler jobHandler = null;
		
		try {
			// The class is created by reflection through its no-arg constructor, and it then gets
			// this DAO's template and platform id so it can run its own queries on the same
			// platform.
			jobHandler = (JobHandler) Class.forName(jobHandlerImplName).newInstance();
			jobHandler.setAmJdbcTemplate(amJdbcTemplate);
			jobHandler.setHomePlatformId(homePlatformId);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		return jobHandler;
	}

	/**
	 * This method loads the job steps defined in the defn steps for a Job
	 * @param defnId - definition Id
	 * @return
	 */
	@Override
	public List<JobStepsBean> loadJobStepBeans(int defnId) {
		
		// Builds step templates from the definition's steps, holding the program, step name,
		// sequence and the two flags; step id, status and dates stay unset.
		List lstJobSteps = amJdbcTemplate.query("AM#GetStepInfoForJobSteps#Select",
			    homePlatformId, new Object[]{new Integer(defnId)} ,new RowMapper(){

				public Object mapRow(ResultSet rs, int rowNum)
						throws SQLException {
					ProgramBean progBean = new ProgramBean();
					progBean.setProgramId(rs.getInt("PROGRAM_ID"));
					progBean.setProgramName(rs.getString("PROGRAM_NAME"));
					progBean.setProgramCmd(rs.getString("PROGRAM_CMD"));					
					
					JobStepsBean jobStepBean = new JobStepsBean();
					jobStepBean.setProgram(progBean);
					jobStepBean.setStepName(rs.getString("DEFN_STEP_NAME"));
					jobStepBean.setStepSeq(rs.getInt("STEP_SEQ"));
					
					if ("Y".equalsIgnoreCase(rs.getString("PAUSE_FLAG"))) {
						jobStepBean.setPauseFlag(true);
					} else {
						jobStepBean.setPauseFlag(false);
					}
					
					if ("Y".equalsIgnoreCase(rs.getString("NOTIFY_FLAG"))) {
						jobStepBean.setNotifyFlag(true);
					} else {
						jobStepBean.setNotifyFlag(false);
					}
					
					return jobStepBean;
				}});
		return lstJobSteps;
	}

	/**
	 * This method loads the job step params for a program
	 * @param program_id - program Id
	 * @return
	 */
	@Override
	public List<JobStepParamsBean> loadJobStepParamBeans(int program_id) {
		
		// Only the program parameter id is mapped, so value, display value and name stay at their
		// defaults in the returned beans.
		List lstJobStepParams = amJdbcTemplate.query("AM#GetStepParamInfoForJobSteps#Select",
			    homePlatformId, new Object[]{new Integer(program_id)} ,new RowMapper(){

				public Object mapRow(ResultSet rs, int rowNum)
						throws SQLException {
					JobStepParamsBean jobStepParamsBean = new JobStepParamsBean();
					jobStepParamsBean.setProgramParamId(rs.getInt("PROGRAM_PARAM_ID"));

					return jobStepParamsBean;
				}});
		return lstJobStepParams;
	}

	@Override
	public int getJobId(int scheduleId){
		// Both lookups return one int from a keyed query that takes a single id parameter.
		return amJdbcTemplate.queryForInt("AM#JobFromSchedule#Select",
			    homePlatformId, new Object[]{new Integer(scheduleId)} );
	}

	@Override
	public int getScheduleId(int jobId) {
		
		return amJdbcTemplate.queryForInt("AM#ScheduleFromJob#Select",
			    homePlatformId, new Object[]{new Integer(jobId)} );
	}

	@Override
	public void updateJobStepStatus(int jobStepId, String status){
		// The parameter order is status first, then the row id, the same in all four status
		// updates.
		amJdbcTemplate.update("AM#JobStepStatus#Update",
			    homePlatformId, new Object[]{status, new Integer(jobStepId)} );
	}
	
	@Override
	public void updateJobStatus(int jobId, String status){
		amJdbcTemplate.update("AM#JobStatus#Update",
			    homePlatformId, new Object[]{status, new Integer(jobId)} );
	}
	
	@Override
	public void updateJobStepForCompletionAndStatus(int jobStepId, String status, Date date) {
		// The date is bound as given, and the completion and start updates for jobs and steps take
		// the same three values: status, date, id.
		amJdbcTemplate.update("AM#JobStepStatusAndCompletion#Update",
			    homePlatformId, new Object[]{status, date, new Integer(jobStepId)} );
	}
	
	@Override
	public void updateJobForCompletionAndStatus(int jobId, String status, Date date) {
		amJdbcTemplate.update("AM#JobStatusAndCompletion#Update",
			    homePlatformId, new Object[]{status, date, new Integer(jobId)} );
	}
	
	@Override
	public void updateJobStepForStartAndStatus(int jobStepId, String status, Date date) {
		amJdbcTemplate.update("AM#JobStepStatusAndStart#Update",
			    homePlatformId, new Object[]{status, date, new Integer(jobStepId)} );
	}
	
	@Override
	public void updateJobForStartAndStatus(int jobId, String status, Date date) {
		amJdbcTemplate.update("AM#JobStatusAndStart#Update",
			    homePlatformId, new Object[]{status, date, new Integer(jobId)} );
	}
	
	@Override
	public void insertJobStepLog(int jobStepId, String message) {
		// A null message is treated as empty, so the loop below does not run and nothing is
		// inserted.
		if ( message == null )
			message = "";
		// All chunks of one message share this single timestamp, so they can be grouped as one log
		// entry.
		Timestamp ts = DateUtil.getCurrentDate();
		// the message is stored in chunks of at most 200 characters
		while ( message.trim().length() > 0 ) {
			String temp="";
			// A 450-character message is written as three rows of 200, 200 and 50 characters, in
			// order.
			if ( message.length() > 200 ) {
				temp = message.substring(0,200);
				message = message.substring(200);
			} else {
				temp = message.substring(0,message.length());
				message = "";
			}
			amJdbcTemplate.update("AM#JobStepLog#Insert",
				    homePlatformId, new Object[]{new Integer(jobStepId), temp, ts} );
		}
	}
	
	@Override
	public String[] getUserDetailsForStep(int jobStepId) {
		// Expects exactly one matching row; the mapper returns a four-element String array rather
		// than a bean.
		String[] nameEmail = (String[]) (String[]) amJdbcTemplate.queryForObject("AM#JobStepUser#Select",
			    homePlatformId, new Object[]{new Integer(jobStepId)} ,new RowMapper(){

				public Object mapRow(ResultSet rs, int rowNum)
						throws SQLException {
					// Callers index by position: 0 user name, 1 full name, 2 email address, 3 user
					// id.
					String[] nameEmail = new String[4];
					nameEmail[0] = rs.getString("USER_NAME");
					nameEmail[1] = rs.getString("FULL_NAME");
					nameEmail[2] = rs.getString("EMAIL_ADDRESS");
					nameEmail[3] = rs.getString("USER_ID");
					return nameEmail;
				}});
		return nameEmail;
	}

	@Override
	public int[] insertJob(List<JobBean> jobs) {
		// Returned ids follow the order of the input list; an empty list gives an empty array and
		// runs no statements.
		int[] jobIds = new int[jobs.size()];
		int i = 0;
		for (JobBean job : jobs) {
			// Insert the job
			Timestamp currentDate = DateUtil.getCurrentDate();
			
			// The insert does not return the new key, so the next statement reads it back by
			// definition id, this timestamp and creator.
			amJdbcTemplate.update("AM#Job_for_Defn#Insert",
				    homePlatformId, new Object[]{job.getName(), Integer.valueOf(job.getScheduleId()), 
				    Integer.valueOf(job.getDefinitionId()), job.getStatusCode(), currentDate, 
				    Integer.valueOf(job.getCreatedBy()), currentDate, Integer.valueOf(job.getCreatedBy())} );
			
			int jobId = amJdbcTemplate.queryForInt("AM#JobId#Select",
				    homePlatformId, new Object[]{Integer.valueOf(job.getDefinitionId()), currentDate, Integer.valueOf(job.getCreatedBy())} );
			
			jobIds[i++] = jobId;
			
			List<JobStepsBean> jobSteps = job.getSteps();
			// Both getSteps and getJobStepParams must return non-null lists, because an enhanced
			// for loop throws NullPointerException on null.
			for (JobStepsBean jobStep : jobSteps) {
				// Boolean flags are stored as "Y" or "N", the same form that getJobSteps reads
				// back.
				amJdbcTemplate.update("AM#JobSteps#Insert",
					    homePlatformId, new Object[]{Integer.valueOf(jobId),
					    Integer.valueOf(jobStep.getProgram().getProgramId()), 
					    jobStep.getStepName(), Integer.valueOf(jobStep.getStepSeq()), 
					    (jobStep.getPauseFlag() ? "Y" : "N"), (jobStep.getNotifyFlag() ? "Y" : "N"), jobStep.getStatusCode(), 
					    currentDate, Integer.valueOf(jobStep.getCreatedBy()), 
					    currentDate, Integer.valueOf(jobStep.getCreatedBy())} );
				
				// The step id is read back by job id, program id, step sequence, timestamp and
				// creator, and is then used as the parent id for the parameter rows.
				int jobStepId = amJdbcTemplate.queryForInt("AM#JobStepId#Select",
					    homePlatformId, new Object[]{Integer.valueOf(jobId),
					    Integer.valueOf(jobStep.getProgram().getProgramId()), 
					    Integer.valueOf(jobStep.getStepSeq()), currentDate, Integer.valueOf(jobStep.getCreatedBy())} );
				
				List<JobStepParamsBean> jobStepParams = jobStep.getJobStepParams();
				for (JobStepParamsBean jobStepParam : jobStepParams) {
					amJdbcTemplate.update("AM#JobStepParams#Insert",
						    homePlatformId, new Object[]{Integer.valueOf(jobStepId),
						    Integer.valueOf(jobStepParam.getProgramParamId()), jobStepParam.getValue(), 
						    jobStepParam.getDisplayValue(), currentDate, Integer.valueOf(jobStepParam.getCreatedBy()), 
						    currentDate, Integer.valueOf(jobStepParam.getCreatedBy())} );
				}
			}
		}
		
		return jobIds; 
	}
	
	@Override
	public void updateJobStepParamValue(int jobStepParamId, String value) {
		amJdbcTemplate.update("AM#JobStepParams#Update",
			    homePlatformId, new Object[]{value, Integer.valueOf(jobStepParamId)} );
	}
	
	/**
	 * This method checks if the defn is Runnable or not
	 * Checking if there is any job existing for this defn which is in N,P,R or E state. If yes then return false;
	 * @param defnId
	 * @return
	 */
	@Override
	public boolean isDefnRunnable(int defnId){
		// Collects the status of every job under the definition and maps nothing else.
		List<String> allJobStatus = amJdbcTemplate.query("AM#JobStatus#Select",
			    homePlatformId, new Object[]{new Integer(defnId)} ,new RowMapper(){

				public Object mapRow(ResultSet rs, int rowNum)
						throws SQLException {
					return rs.getString("STATUS_CODE");
				}});
		
		for (String jobStatus : allJobStatus) {
			// Any single job in N, P, R or E status makes the definition not runnable; no jobs at
			// all gives true.
			if ("N".equals(jobStatus) || "P".equals(jobStatus) || "R".equals(jobStatus) || "E".equals(jobStatus)) {
				return false;
			}
		}
		
		return true;
		
	}

	/**
	 * This method updates all the running jobs, their job steps and job step threads to error state
	 */
	@Override
	public void markRunningJobsAsError() {
		// Three updates run in this order with only the platform id: threads first, then steps,
		// then jobs.
		amJdbcTemplate.update("AM#SetJobStepThreadsRunningToError#Update",
			    homePlatformId );
		
		amJdbcTemplate.update("AM#SetJobStepsRunningToError#Update",
			    homePlatformId );

		amJdbcTemplate.update("AM#SetJobsRunningToError#Update",
			    homePlatformId );
	}
	
	/**
	 * This method fetches jobs for a specific destination repository
	 * Optionally also for a given set of jobIds
	 * @param destRepId
	 * @param jobIds
	 * @return
	 */
	public List<Integer> getJobsForDestinationRepository(int destRepId, List<Integer> jobIds) {
		List<Integer> jobs = null;
		
		// A null or empty id list means no extra filter, and the keyed statement runs as it is.
		if (jobIds != null && jobIds.size() > 0) {
			String jobInClause = null;
						
			Iterator itr = jobIds.iterator();
			// The first element is cast and printed before the loop, so the list must not contain
			// null; ids 4, 9 and 12 give "4,9,12".
			jobInClause = ((Integer) itr.next()).toString();
			
			while (itr.hasNext()) {
				jobInClause += "," + itr.next();
			}
			
			// The statement text is fetched so the IN filter can be added to it, and the query
			// then runs on raw SQL instead of a key.
			String stmt = amJdbcTemplate.getStatement("AM#GetJobsForDestRep#Select", homePlatformId);
			
			// The appended text refers to the alias AJ, so the keyed statement has to use that
			// alias and end where an AND condition can follow.
			stmt += " AND AJ.JOB_ID IN (" + jobInClause + ")";
			
			jobs = amJdbcTemplate.query(stmt, new Object[]{new Integer(destRepId)},new RowMapper(){

				public Object mapRow(ResultSet rs, int rowNum)
						throws SQLException {
					// Both branches return the JOB_ID column autoboxed as Integer.
					return rs.getInt("JOB_ID");
				}});						
		} else {
			jobs = amJdbcTemplate.query("AM#GetJobsForDestRep#Select",
				    homePlatformId, new Object[]{new Integer(destRepId)} ,new RowMapper(){

					public Object mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						return rs.getInt("JOB_ID");
					}});				
		}		
		return jobs;		
	}

	@Override
	public Boolean isJobScheduled(int scheduleId) {
		int count= amJdbcTemplate.queryForInt("AM#IS#SCHEDULE#ID#EXIST#SELECT",
			    homePlatformId, new Object[]{new Integer(scheduleId)} );
		// Any count other than zero, including a negative one, gives true.
		if(count==0){return false;}
		else return true;
		
	
	}


		@Override
		public List<JobBean> getJobsOtherThanCompletedAndTerminated(int processId) {
			// Only the job id and status code are mapped for each job of the process; all other
			// JobBean fields keep their defaults.
			List joblist = amJdbcTemplate.query("AM#SELECT#JOBS_OTHER_THAN_COMPLETED_AND_TERMINATED_FOR_PROCESS_ID",
				    homePlatformId, new Object[]{new Integer(processId)} ,new RowMapper(){

					@Override
					public Object mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						JobBean jobBean = new JobBean();
						jobBean.setJobId(rs.getInt("JOB_ID"));
						jobBean.setStatusCode(rs.getString("STATUS_CODE"));
						return jobBean;
					}});
			return joblist;
			
		}
}
