/*
 * Reads jobs, job steps, step logs, step reports, lookups and program parameters through
 * AMJdbcTemplate and maps each row into a bean. It also builds the SQL text for the job search
 * screens. Most reads use a statement label that is resolved against homePlatformId. Each
 * buildQueryFor... method returns a map holding "sqlMain" and "sqlCount". "sqlMain" is a
 * ROWNUM-paged query that ends in RNUM BETWEEN ? AND ?. Both are shaped for the getCurrentJobs and
 * getTotalNoOfJobs overloads that take raw SQL plus optional timestamps. Whether a job may be
 * terminated or paused is decided by a handler class whose name is stored per job and which is
 * instantiated by reflection.
 */
package com.vallaza.dao.impl;

import com.vallaza.dao.CurrentJobsListWebDAO;
import com.vallaza.domain.impl.DefinitionBean;
import com.vallaza.domain.impl.JobBean;
import com.vallaza.domain.impl.JobStepLogBean;
import com.vallaza.domain.impl.JobStepReportsBean;
import com.vallaza.domain.impl.JobStepsBean;
import com.vallaza.domain.impl.LookupBean;
import com.vallaza.domain.impl.SearchJobsBean;
import com.vallaza.jdbc.AMJdbcTemplate;
import com.vallaza.services.jobhandler.JobHandler;
import com.vallaza.util.DateUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;

/**
 * Class which queries jobs, job steps and their logs, and builds the job search queries.
 */
public class CurrentJobsListWebDAOImpl implements CurrentJobsListWebDAO {

	/**
	 * Shared by every query in this class and handed on to each reflected job handler. It must be
	 * set through setAmJdbcTemplate before any other method is called.
	 */
	public AMJdbcTemplate amJdbcTemplate;
	/**
	 * Passed with every labelled statement and to each job handler. It stays 1 unless
	 * setHomePlatformId overrides it.
	 */
	int homePlatformId = 1;
	SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");

	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}

	public AMJdbcTemplate getAmJdbcTemplate() {
		return amJdbcTemplate;
	}

	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}

	public int getHomePlatformId() {
		return this.homePlatformId;
	}

	/**
	 * Binds from and to as the only two values of the paged list statement. For each mapped row it
	 * calls isTerminateAllowed, which runs one more query and instantiates a handler per row, so a
	 * page of N jobs costs N extra lookups.
	 */
	public List<JobBean> getCurrentJobs(final int from, final int to) {
		List<JobBean> jobBeanList = null;
		jobBeanList = (ArrayList<JobBean>) amJdbcTemplate.query(
				"AM#CURRENT_JOBS_LIST#SELECT", homePlatformId, new Object[] { from, to }, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						JobBean jobBeanObj = new JobBean();
						jobBeanObj.setJobId(rs.getInt("JOB_ID"));
						jobBeanObj.setStatusCode(rs.getString("STATUS_CODE"));
						jobBeanObj.setUserName(rs.getString("USER_NAME"));
						jobBeanObj.setStartDate(rs.getTimestamp("START_DATE"));
						jobBeanObj.setCompletionDate(rs.getTimestamp("COMPLETION_DATE"));
						jobBeanObj.setName(rs.getString("JOB_NAME"));
						// A failing handler lookup for one row is printed and leaves that bean's
						// terminate flag unset, so the rest of the page still loads.
						try {
							jobBeanObj.setIsTerminateAllowed(isTerminateAllowed(jobBeanObj.getJobId()));
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						return jobBeanObj;
					}
				});
		return jobBeanList;
	}

	/**
	 * Builds the bind array for SQL produced by the buildQueryFor... methods. Each non-null
	 * timestamp takes one slot, followed by from and to. With only the start-date pair set, args
	 * becomes [startDateStartTime, startDateEndTime, from, to].
	 */
	public List<JobBean> getCurrentJobs(final int from, final int to, String sql, Timestamp startDateEndTime,
			Timestamp startDateStartTime, Timestamp compDateEndTime, Timestamp compDateStartTime,
			Timestamp yestrdayEndTime, Timestamp yestrdayStartTime) {
		// Starts at 2 to reserve the two slots for the RNUM range that closes every paged query.
		int count = 2;
		if (startDateEndTime != null)
			count++;
		if (startDateStartTime != null)
			count++;
		if (compDateEndTime != null)
			count++;
		if (compDateStartTime != null)
			count++;
		if (yestrdayEndTime != null)
			count++;
		if (yestrdayStartTime != null)
			count++;

		Object[] args = new Object[count];
		int i = 0;
		// The fill order must follow the placeholder order in the built SQL: start date, then
		// completion date, then creation date. Within each pair the start comes first, because
		// BETWEEN ? AND ? takes the lower bound first.
		if (startDateStartTime != null) {
			args[i] = startDateStartTime;
			i++;
		}
		if (startDateEndTime != null) {
			args[i] = startDateEndTime;
			i++;
		}
		if (compDateStartTime != null) {
			args[i] = compDateStartTime;
			i++;
		}
		if (compDateEndTime != null) {
			args[i] = compDateEndTime;
			i++;
		}

		if (yestrdayStartTime != null) {
			args[i] = yestrdayStartTime;
			i++;
		}
		if (yestrdayEndTime != null) {
			args[i] = yestrdayEndTime;
			i++;
		}

		// from and to go last because RNUM BETWEEN ? AND ? is the final placeholder pair in the
		// wrapped query.
		args[i] = from;
		i++;
		args[i] = to;

		List<JobBean> jobBeanList = null;
		// Uses the raw-SQL overload, which takes no platform id, because the statement text comes
		// in from the caller.
		jobBeanList = (ArrayList<JobBean>) amJdbcTemplate.query(sql, args, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						JobBean jobBeanObj = new JobBean();
						jobBeanObj.setJobId(rs.getInt("JOB_ID"));
						jobBeanObj.setStatusCode(rs.getString("STATUS_CODE"));
						jobBeanObj.setUserName(rs.getString("USER_NAME"));
						jobBeanObj.setStartDate(rs.getTimestamp("START_DATE"));
						jobBeanObj.setCompletionDate(rs.getTimestamp("COMPLETION_DATE"));
						jobBeanObj.setName(rs.getString("JOB_NAME"));
						try {
							jobBeanObj.setIsTerminateAllowed(isTerminateAllowed(jobBeanObj.getJobId()));
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						return jobBeanObj;
					}
				});
		return jobBeanList;

	}

	/**
	 * The handler and its definition are resolved once, before the step query, so every mapped row
	 * reuses them. The step ids that carry a LogFileFullName program parameter are also fetched
	 * first, to flag which steps need an audit report link.
	 */
	public List<JobStepsBean> getCurrentJobSteps(final int jobId) {
		List<JobStepsBean> jobStepsBeanList = null;
		final JobHandler jobHandler = this.getJobHandler(jobId);
		// The definition stays null whenever getJobHandler returned null, and that turns the pause
		// check below off.
		final DefinitionBean definition = jobHandler != null ? jobHandler.getDefinition(jobId) : null;
		try {
			final List<Integer> jobStepList = this.getJobStepsForProgramParameter(jobId,"LogFileFullName");
			jobStepsBeanList = (ArrayList<JobStepsBean>) amJdbcTemplate.query(
					"AM#CURRENT_JOBSTEP_LIST#SELECT", homePlatformId, new Object[] { jobId }, new RowMapper() {
						public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
							JobStepsBean jobStepBeanObj = new JobStepsBean();
							jobStepBeanObj.setStatusCode(rs.getString("STATUS_CODE"));
							jobStepBeanObj.setStartDate(rs.getTimestamp("START_DATE"));
							jobStepBeanObj.setCompletionDate(rs.getTimestamp("COMPLETION_DATE"));
							jobStepBeanObj.setStepName(rs.getString("JOB_STEP_NAME"));
							jobStepBeanObj.setJobStepId(rs.getInt("JOB_STEP_ID"));
							jobStepBeanObj.setProgramId(rs.getInt("PROGRAM_ID"));
							// The pause flag is set only when both the handler and the definition
							// exist. Exceptions from isPauseAllowed are swallowed, so that step
							// keeps the bean's default.
							if(jobHandler!=null && definition!=null){
								try{
								jobStepBeanObj.setPauseAllowed(jobHandler.isPauseAllowed(definition, jobStepBeanObj));
								}
								catch(Exception e){}
							}
							// The int column is autoboxed, and List.contains compares it to the
							// stored Integer ids with equals.
							if(jobStepList.contains(rs.getInt("JOB_STEP_ID"))){
								jobStepBeanObj.setAuditReportLinkRequired(true);
							}
							return jobStepBeanObj;
						}
					});
		} catch (EmptyResultDataAccessException ers) {
		}

		// Holds null when the step query raised EmptyResultDataAccessException.
		return jobStepsBeanList;
	}

	/**
	 * Reads the handler class name stored for the job and creates it through its no-argument
	 * constructor. It then hands the handler this object's template and platform id. Reflection
	 * failures are printed and null is returned. An empty result from the name query is not caught
	 * here.
	 */
	public JobHandler getJobHandler(int jobId) {
		String jobHandlerImplName = (String) amJdbcTemplate.queryForObject(
				"AM#GetJobHandlerForJob#Select", homePlatformId, new Object[] { jobId }, String.class);
		try {
			JobHandler jobHandler = (JobHandler) Class.forName(jobHandlerImplName).newInstance();
			jobHandler.setAmJdbcTemplate(amJdbcTemplate);
			jobHandler.setHomePlatformId(homePlatformId);
			return jobHandler;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Maps the report id and name of each report attached to a job step. Returns null if the query
	 * raised EmptyResultDataAccessException.
	 */
	public List<JobStepReportsBean> getJobStepReports(final int jobStepId) {
		List<JobStepReportsBean> jobStepReportsBeanList = null;
		try {
			jobStepReportsBeanList = (ArrayList<JobStepReportsBean>) amJdbcTemplate.query(
					"AM#JOB_STEP_REPORTS#SELECT", homePlatformId, new Object[] { jobStepId }, new RowMapper() {
						public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
							JobStepReportsBean jobStepReportsBeanObj = new JobStepReportsBean();
							jobStepReportsBeanObj.setJobstepReportId(rs.getInt("JOB_STEP_REPORT_ID"));
							jobStepReportsBeanObj.setReportName(rs.getString("REPORT_NAME"));
							return jobStepReportsBeanObj;
						}
					});
		} catch (EmptyResultDataAccessException ers) {
		}
		return jobStepReportsBeanList;
	}

	/**
	 * Runs the same step statement as getCurrentJobSteps, but maps only status, dates, name and
	 * id. It does no handler, pause or audit lookups, so each row costs a single query.
	 */
	public List<JobStepsBean> getViewCurrentLinesForLog(final int jobId) {
		List<JobStepsBean> jobStepsBeanList = null;

		try {
			jobStepsBeanList = (ArrayList<JobStepsBean>) amJdbcTemplate.query(
					"AM#CURRENT_JOBSTEP_LIST#SELECT", homePlatformId, new Object[] { jobId }, new RowMapper() {
						public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
							JobStepsBean jobStepBeanObj = new JobStepsBean();
							jobStepBeanObj.setStatusCode(rs.getString("STATUS_CODE"));
							jobStepBeanObj.setStartDate(rs.getTimestamp("START_DATE"));
							jobStepBeanObj.setCompletionDate(rs.getTimestamp("COMPLETION_DATE"));
							jobStepBeanObj.setStepName(rs.getString("JOB_STEP_NAME"));
							jobStepBeanObj.setJobStepId(rs.getInt("JOB_STEP_ID"));
							return jobStepBeanObj;
						}
					});
		} catch (EmptyResultDataAccessException ers) {
		}

		return jobStepsBeanList;
	}

	/**
	 * "viewLog" in any letter case selects the log lookup statement. Any other value, including
	 * null, selects the number-of-jobs statement, because equalsIgnoreCase(null) on the literal
	 * returns false.
	 */
	public List<LookupBean> getAMLookups(final String lookupType) {
		List<LookupBean> aMLookUpsBeanList = null;
		String stmtLabel = null;
		if ("viewLog".equalsIgnoreCase(lookupType)) {
			stmtLabel = "AM#LOOK_UPS_FOR_LOG#SELECT";
		} else {
			stmtLabel = "AM#LOOK_UPS_FOR_NO_OF_JOBS#SELECT";

		}
		try {
			aMLookUpsBeanList = (ArrayList<LookupBean>) amJdbcTemplate.query(stmtLabel, homePlatformId,
					new Object[] {}, new RowMapper() {
						public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
							LookupBean aMLookUpsBeanBeanObj = new LookupBean();
							// The lookup code and meaning are stored in the bean's report type
							// fields.
							aMLookUpsBeanBeanObj.setReportTypeCode(rs.getString("LOOKUP_CODE"));
							aMLookUpsBeanBeanObj.setReportMeaning(rs.getString("MEANING"));
							return aMLookUpsBeanBeanObj;
						}
					});
		} catch (EmptyResultDataAccessException ers) {
		}
		return aMLookUpsBeanList;
	}

	/**
	 * Each row becomes its own single-entry map from PARAM_DESC to the display value. Repeated
	 * descriptions therefore sit in separate maps instead of overwriting one another.
	 */
	public List<HashMap> getCurrentProgramParamsMap(final int jobId) {
		List<HashMap> programParamMapList = null;
		try {
			programParamMapList = (ArrayList<HashMap>) amJdbcTemplate.query(
					"AM#CURRENT_JOB_PROGRAM_PARAM#SELECT", homePlatformId, new Object[] { jobId }, new RowMapper() {
						public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
							HashMap programParamMap = new HashMap();
							programParamMap.put(rs.getString("PARAM_DESC"), rs
									.getString("PROGRAM_PARAM_DISPLAY_VALUE"));
							return programParamMap;
						}
					});

		} catch (EmptyResultDataAccessException ers) {
		}
		return programParamMapList;
	}

	public List<JobStepLogBean> getCurrentJobStepLogs(final int jobStepId, final int lineNo) {
		List<JobStepLogBean> lstJobStepLogBean = null;
		// A new formatter is built on every call and captured by both row mappers, because
		// SimpleDateFormat keeps mutable state and cannot be shared between threads.
		final SimpleDateFormat sdfObjDateTime = new SimpleDateFormat();
		// Produces day, abbreviated month and four-digit year, then 24-hour time, with the zone
		// name appended directly after the seconds.
		sdfObjDateTime.applyPattern("dd-MMM-yyyy HH:mm:ssz");

		try {

			// A lineNo of 0 fetches the whole log for the step. Any other value uses the statement
			// that also binds lineNo, and that result is then reversed.
			if (lineNo == 0) {
				lstJobStepLogBean = (ArrayList<JobStepLogBean>) amJdbcTemplate.query(
						"AM#CURRENT_JOB_STEP_LOG#SELECT", homePlatformId, new Object[] { jobStepId }, new RowMapper() {
							public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
								JobStepLogBean objJobStepLogBean = new JobStepLogBean();
								objJobStepLogBean.setJobStepLogId(rs.getInt("JOB_STEP_LOG_ID"));
								objJobStepLogBean.setJobStepId(rs.getInt("JOB_STEP_ID"));
								objJobStepLogBean.setLogText(rs.getString("LOG_TEXT"));
								// LOG_DATE is read twice. The java.sql.Date read drops the time of
								// day, so the formatted text is taken from the timestamp read
								// instead.
								objJobStepLogBean.setLogDate(rs.getDate("LOG_DATE"));
								objJobStepLogBean.setLogDateTime(sdfObjDateTime.format(rs.getTimestamp("LOG_DATE")));
								return objJobStepLogBean;
							}
						});
			} else {
				List<JobStepLogBean> lstJobStepLogBean1 = (ArrayList<JobStepLogBean>) amJdbcTemplate.query(
						"AM#CURRENT_JOB_STEP_LOG_FOR_LINE_NO#SELECT", homePlatformId, new Object[] { jobStepId,
								lineNo }, new RowMapper() {
							public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
								JobStepLogBean objJobStepLogBean = new JobStepLogBean();
								objJobStepLogBean.setJobStepLogId(rs.getInt("JOB_STEP_LOG_ID"));
								objJobStepLogBean.setJobStepId(rs.getInt("JOB_STEP_ID"));
								objJobStepLogBean.setLogText(rs.getString("LOG_TEXT"));
								objJobStepLogBean.setLogDate(rs.getDate("LOG_DATE"));
								objJobStepLogBean.setLogDateTime(sdfObjDateTime.format(rs.getTimestamp("LOG_DATE")));
								return objJobStepLogBean;
							}
						});
				lstJobStepLogBean = new ArrayList();
				// reverse the order of the fetched lines
				for (int i = lstJobStepLogBean1.size(); i > 0; i--) {
					// Walking i down from size to 1 copies the entries in reverse. Three fetched
					// entries [c, b, a] are read through get(2), get(1) and get(0), giving [a, b,
					// c].
					lstJobStepLogBean.add(lstJobStepLogBean1.get(i - 1));

				}

			}
		} catch (EmptyResultDataAccessException ers) {
		}
		// Null when either query raised EmptyResultDataAccessException.
		return lstJobStepLogBean;
	}

	/**
	 * Loads one job by id without the terminate check that the list methods perform. Returns null
	 * when queryForObject finds no row.
	 */
	public JobBean getJobBean(final int jobId) {
		JobBean jobBean = null;
		try {
			jobBean = (JobBean) amJdbcTemplate.queryForObject("AM#JOB_BEAN#SELECT", homePlatformId,
					new Object[] { jobId }, new RowMapper() {
						public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
							JobBean jobBeanObj = new JobBean();
							jobBeanObj.setJobId(rs.getInt("JOB_ID"));
							jobBeanObj.setStatusCode(rs.getString("STATUS_CODE"));
							jobBeanObj.setUserName(rs.getString("USER_NAME"));
							jobBeanObj.setStartDate(rs.getTimestamp("START_DATE"));
							jobBeanObj.setCompletionDate(rs.getTimestamp("COMPLETION_DATE"));
							jobBeanObj.setName(rs.getString("JOB_NAME"));
							return jobBeanObj;
						}

					});
		} catch (EmptyResultDataAccessException ers) {
		}
		return jobBean;
	}

	public int getTotalNoOfJobs() {
		Integer count = new Integer(0);
		try {
			// count keeps 0 when the statement raises EmptyResultDataAccessException.
			count = (Integer) amJdbcTemplate.queryForObject("AM#JOB_COUNT#SELECT", homePlatformId, Integer.class);
		} catch (EmptyResultDataAccessException ers) {
		}
		return count;
	}

	/**
	 * Builds the bind array for a "sqlCount" query. It uses the same timestamp order as the
	 * getCurrentJobs overload, but without from and to, because count queries have no RNUM range.
	 * With only the completion pair set, args is [compDateStartTime, compDateEndTime]. With no
	 * timestamps it is empty, which fits the counts built for paused, errored and advanced
	 * searches.
	 */
	public int getTotalNoOfJobs(String sql, Timestamp startDateEndTime, Timestamp startDateStartTime,
			Timestamp compDateEndTime, Timestamp compDateStartTime, Timestamp yestrdayEndTime,
			Timestamp yestrdayStartTime) {
		int i = 0;
		if (startDateEndTime != null)
			i++;
		if (startDateStartTime != null)
			i++;
		if (compDateEndTime != null)
			i++;
		if (compDateStartTime != null)
			i++;
		if (yestrdayEndTime != null)
			i++;
		if (yestrdayStartTime != null)
			i++;
		// i is reused. It first sizes the array, then is reset to 0 to act as the write position.
		Object[] args = new Object[i];
		i = 0;
		if (startDateStartTime != null) {
			args[i] = startDateStartTime;
			i++;
		}
		if (startDateEndTime != null) {
			args[i] = startDateEndTime;
			i++;
		}
		if (compDateStartTime != null) {
			args[i] = compDateStartTime;
			i++;
		}
		if (compDateEndTime != null) {
			args[i] = compDateEndTime;
			i++;
		}

		if (yestrdayStartTime != null) {
			args[i] = yestrdayStartTime;
			i++;
		}

		if (yestrdayEndTime != null) {
			args[i] = yestrdayEndTime;
			i++;
		}

		Integer jobCount = new Integer(0);
		try {
			// Uses the raw-SQL overload because the count text comes in from the caller.
			jobCount = amJdbcTemplate.queryForObject(sql, args, Integer.class);
		} catch (EmptyResultDataAccessException ers) {
		}
		return jobCount;
	}

	public String getHelpRecord(String windowName) {

		// Delegates to MenuDAOImpl built over the same template and platform id.
		MenuDAOImpl menuDAOImpl = new MenuDAOImpl(amJdbcTemplate, homePlatformId);
		String helpStr = "";
		try {
			helpStr = menuDAOImpl.getHelpRecord(windowName);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Stays the empty string if the lookup threw, since that exception is printed and
		// swallowed.
		return helpStr;
	}

	/**
	 * Resolves and configures the handler in the same way as getJobHandler, but lets every failure
	 * propagate to the caller: an unknown class, a failed instantiation or an empty result.
	 * getCurrentJobs catches these per row.
	 */
	public boolean isTerminateAllowed(int jobId) throws Exception {
		String jobHandlerImplName = (String) amJdbcTemplate.queryForObject("AM#GetJobHandlerForJob#Select",
				homePlatformId, new Object[] { jobId }, String.class);
		JobHandler jobHandler = (JobHandler) Class.forName(jobHandlerImplName).newInstance();
		jobHandler.setAmJdbcTemplate(amJdbcTemplate);
		jobHandler.setHomePlatformId(homePlatformId);
		return (jobHandler.isTerminateAllowed(jobId));

	}

	/**
	 * Turns the search form into a paged list query and a matching count. The quick-search fields
	 * are submitted-by, program, start date, completion date and status, and each has an operator
	 * code. The quick filters are appended identically to both the list buffer and the count
	 * buffer, so the count matches what paging walks through. Date filters are written as
	 * placeholders, and their timestamps are put into the returned map. A non-empty advanced
	 * searchForValue rebuilds both the list and the count from scratch, so the quick filters are
	 * dropped from the SQL.
	 */
	public HashMap<String, Object> buildQueryForButtonSearch(SearchJobsBean seacrhJobBean) {
		HashMap<String, Object> queriesMap = new HashMap<String, Object>();
		StringBuffer sqlBuffrQuick = null;
		StringBuffer sqlMain = null;
		StringBuffer countSqlBuffr = null;
		StringBuffer sqlBuffrAdvanced = new StringBuffer();

		// True when any of the five value fields is non-null and non-empty. && binds tighter than
		// ||, so each null check stays paired with its own empty check.
		if (seacrhJobBean.getStatusValue() != null && !"".equalsIgnoreCase(seacrhJobBean.getStatusValue())
				|| (seacrhJobBean.getCompletionDateValue() != null && !""
						.equalsIgnoreCase(seacrhJobBean.getCompletionDateValue()))
				|| (seacrhJobBean.getProgramValue() != null && !""
						.equalsIgnoreCase(seacrhJobBean.getProgramValue()))
				|| (seacrhJobBean.getStartDateValue() != null && !"".equalsIgnoreCase(seacrhJobBean
						.getStartDateValue()))
				|| seacrhJobBean.getSubmittedByValue() != null
				&& !"".equalsIgnoreCase(seacrhJobBean.getSubmittedByValue())) {
			countSqlBuffr = new StringBuffer(
					"SELECT COUNT(*) FROM AM_JOBS A ,AM_USERS B  WHERE A.CREATED_BY_AMUID = B.USER_ID ");
			// The innermost ordered select is numbered by ROWNUM as RNUM in the middle layer, and
			// the outer layer keeps the RNUM range. ROWNUM is assigned after the inner ORDER BY,
			// so the numbers follow JOB_ID DESC.
			sqlMain = new StringBuffer(
					"SELECT JOB_ID, STATUS_CODE, USER_NAME, JOB_NAME, START_DATE, COMPLETION_DATE, RNUM FROM ("
							+ "SELECT JOB_ID, STATUS_CODE, USER_NAME, JOB_NAME, START_DATE, COMPLETION_DATE, ROWNUM RNUM  FROM (");
			sqlBuffrQuick = new StringBuffer(
					"SELECT  JOB_ID,STATUS_CODE,B.USER_NAME,A.JOB_NAME, A.START_DATE,A.COMPLETION_DATE FROM AM_JOBS A,AM_USERS B  WHERE A.CREATED_BY_AMUID = B.USER_ID ");
		}

		// A null value passes the empty-string test but is stopped by the null check that follows.
		// "EQ" selects =, and any other non-empty operator selects !=.
		if (!"".equalsIgnoreCase(seacrhJobBean.getSubmittedByValue())
				&& seacrhJobBean.getSubmittedByValue() != null && seacrhJobBean.getSubmittedBy() != null
				&& !"".equalsIgnoreCase(seacrhJobBean.getSubmittedBy())) {

			if ("EQ".equalsIgnoreCase(seacrhJobBean.getSubmittedBy())) {
				sqlBuffrQuick.append(" AND A.CREATED_BY_AMUID = ");
				countSqlBuffr.append(" AND A.CREATED_BY_AMUID = ");

			} else {
				sqlBuffrQuick.append(" AND A.CREATED_BY_AMUID != ");
				countSqlBuffr.append(" AND A.CREATED_BY_AMUID != ");
			}
			// quoted and escaped so the value cannot alter the statement
			String submittedByValue = "'" + seacrhJobBean.getSubmittedByValue().replace("'", "''") + "'";
			sqlBuffrQuick.append(submittedByValue);
			countSqlBuffr.append(submittedByValue);
		}

		// DEFN_ID is compared as a quoted literal. Single quotes are doubled and the value is
		// trimmed, so "ab'c " becomes 'ab''c'.
		if (!"".equalsIgnoreCase(seacrhJobBean.getProgramValue()) && seacrhJobBean.getProgramValue() != null
				&& seacrhJobBean.getProgram() != null && !"".equalsIgnoreCase(seacrhJobBean.getProgram())) {

			if ("EQ".equalsIgnoreCase(seacrhJobBean.getProgram())) {
				sqlBuffrQuick.append(" AND A.DEFN_ID  ='");
				countSqlBuffr.append(" AND A.DEFN_ID  ='");

			} else {
				sqlBuffrQuick.append(" AND A.DEFN_ID != '");
				countSqlBuffr.append(" AND A.DEFN_ID != '");
			}
			if (seacrhJobBean.getProgramValue() != null) {
				sqlBuffrQuick.append(seacrhJobBean.getProgramValue().replaceAll("'", "''").trim());
				countSqlBuffr.append(seacrhJobBean.getProgramValue().replaceAll("'", "''").trim());
			} else {
				sqlBuffrQuick.append(seacrhJobBean.getProgramValue());
				countSqlBuffr.append(seacrhJobBean.getProgramValue());
			}
			sqlBuffrQuick.append("'");
			countSqlBuffr.append("'");
		}

		// Handle startDate & endDate.
		if (!"".equalsIgnoreCase(seacrhJobBean.getStartDateValue())
				&& seacrhJobBean.getStartDateValue() != null) {
			// The value must parse as dd-MMM-yyyy. DateUtil.getFromToDate then turns that day into
			// a two-element start and end timestamp array. An unparsable value ends the whole
			// build with IllegalArgumentException.
			Timestamp[] timeStamps = null;
			Timestamp endTime = null;
			Timestamp startTime = null;
			try {
				Date startDate;
				// The month abbreviation is parsed in the default locale, and the formatter is
				// lenient by default, so an out-of-range day rolls into the next month.
				startDate = new SimpleDateFormat("dd-MMM-yyyy").parse(seacrhJobBean.getStartDateValue());
				timeStamps = DateUtil.getFromToDate(startDate);
				startTime = timeStamps[0];
				endTime = timeStamps[1];
			} catch (ParseException exception) {

				throw new IllegalArgumentException("Invalid start date value", exception);
			}
			// "EQ" keeps jobs started within the day, and any other operator keeps those outside
			// it. If the operator is empty, the timestamps are computed but nothing is appended or
			// stored.
			if (seacrhJobBean.getStartDate() != null && !"".equalsIgnoreCase(seacrhJobBean.getStartDate())) {
				if ("EQ".equalsIgnoreCase(seacrhJobBean.getStartDate())) {
					sqlBuffrQuick.append(" AND A.START_DATE BETWEEN  ?");
					countSqlBuffr.append(" AND A.START_DATE  BETWEEN  ?");
				} else {
					sqlBuffrQuick.append(" AND A.START_DATE NOT BETWEEN ?");
					countSqlBuffr.append(" AND A.START_DATE NOT BETWEEN ?");
				}
				if (startTime != null) {
					// These keys carry the bounds that the caller passes as startDateStartTime and
					// startDateEndTime to getCurrentJobs and getTotalNoOfJobs. They match the two
					// ? just appended.
					queriesMap.put("startDateStartTime", startTime);
				}
				if (endTime != null) {
					sqlBuffrQuick.append(" AND ? ");
					countSqlBuffr.append(" AND ? ");
					queriesMap.put("startDateEndTime", endTime);

				}
			}
		}

		// Handle CompletionDate
		if (!"".equalsIgnoreCase(seacrhJobBean.getCompletionDateValue())
				&& seacrhJobBean.getCompletionDateValue() != null) {
			// Same shape as the start-date block, but the bounds go under endDateStartTime and
			// endDateEndTime. They belong in the completion-date arguments, which bind after the
			// start-date pair.
			Timestamp[] timeStamps = null;
			Timestamp endTime = null;
			Timestamp startTime = null;
			try {
				Date startDate;
				startDate = new SimpleDateFormat("dd-MMM-yyyy").parse(seacrhJobBean.getCompletionDateValue());
				timeStamps = DateUtil.getFromToDate(startDate);
				startTime = timeStamps[0];
				endTime = timeStamps[1];
			} catch (ParseException exception) {

				throw new IllegalArgumentException("Invalid completion date value", exception);
			}
			if (seacrhJobBean.getCompletionDate() != null
					&& !"".equalsIgnoreCase(seacrhJobBean.getCompletionDate())) {
				if ("EQ".equalsIgnoreCase(seacrhJobBean.getCompletionDate())) {
					sqlBuffrQuick.append(" AND A.COMPLETION_DATE  BETWEEN ?");
					countSqlBuffr.append(" AND A.COMPLETION_DATE  BETWEEN ?");
				} else {
					sqlBuffrQuick.append(" AND A.COMPLETION_DATE NOT BETWEEN ?");
					countSqlBuffr.append(" AND A.COMPLETION_DATE NOT BETWEEN  ?");
				}
				if (startTime != null) {
					queriesMap.put("endDateStartTime", startTime);
				}
				if (endTime != null) {
					sqlBuffrQuick.append(" AND ?");
					countSqlBuffr.append(" AND ?");
					queriesMap.put("endDateEndTime", endTime);
				}
			}
		}

		// Single quotes are doubled before any branch runs. CT and NC wrap the value as %v% for
		// contains and does-not-contain, EW uses %v for ends-with, SW uses v% for starts-with, and
		// EQ and NE compare exactly. SW with R gives LIKE 'R%'. An unrecognised operator adds no
		// status filter.
		String status = seacrhJobBean.getStatus();
		String statusValue = seacrhJobBean.getStatusValue();
		if (!"".equalsIgnoreCase(statusValue) && statusValue != null && status != null
				&& !"".equalsIgnoreCase(status)) {
			statusValue = statusValue.replace("'", "''");
			if ("CT".equalsIgnoreCase(status)) {
				sqlBuffrQuick.append(" AND A.STATUS_CODE LIKE '%");
				sqlBuffrQuick.append(statusValue);
				sqlBuffrQuick.append("%'");
				countSqlBuffr.append(" AND A.STATUS_CODE LIKE '%");
				countSqlBuffr.append(statusValue);
				countSqlBuffr.append("%'");

			} else if ("NC".equalsIgnoreCase(status)) {
				sqlBuffrQuick.append(" AND A.STATUS_CODE NOT LIKE '%");
				sqlBuffrQuick.append(statusValue);
				sqlBuffrQuick.append("%'");
				countSqlBuffr.append(" AND A.STATUS_CODE NOT LIKE '%");
				countSqlBuffr.append(statusValue);
				countSqlBuffr.append("%'");

			} else if ("EW".equalsIgnoreCase(status)) {
				sqlBuffrQuick.append(" AND A.STATUS_CODE LIKE '%");
				sqlBuffrQuick.append(statusValue);
				sqlBuffrQuick.append("'");
				countSqlBuffr.append(" AND A.STATUS_CODE LIKE '%");
				countSqlBuffr.append(statusValue);
				countSqlBuffr.append("'");

			} // condition for equals.
			else if ("EQ".equalsIgnoreCase(status)) {
				sqlBuffrQuick.append(" AND A.STATUS_CODE = '");
				sqlBuffrQuick.append(statusValue);
				sqlBuffrQuick.append("'");
				countSqlBuffr.append(" AND A.STATUS_CODE = '");
				countSqlBuffr.append(statusValue);
				countSqlBuffr.append("'");

			} else if ("NE".equalsIgnoreCase(status)) {
				sqlBuffrQuick.append(" AND A.STATUS_CODE != '");
				sqlBuffrQuick.append(statusValue);
				sqlBuffrQuick.append("'");
				countSqlBuffr.append(" AND A.STATUS_CODE != '");
				countSqlBuffr.append(statusValue);
				countSqlBuffr.append("'");

			} else if ("SW".equalsIgnoreCase(status)) {
				sqlBuffrQuick.append(" AND A.STATUS_CODE LIKE '");
				sqlBuffrQuick.append(statusValue);
				sqlBuffrQuick.append("%'");
				countSqlBuffr.append(" AND A.STATUS_CODE LIKE '");
				countSqlBuffr.append(statusValue);
				countSqlBuffr.append("%'");

			}

		}

		// This must stay the same test as the one that created the buffers, because sqlMain only
		// exists when that test passed. The inner query is closed with its ordering and then
		// wrapped in the paging layers.
		if (seacrhJobBean.getStatusValue() != null && !"".equalsIgnoreCase(seacrhJobBean.getStatusValue())
				|| (seacrhJobBean.getCompletionDateValue() != null && !""
						.equalsIgnoreCase(seacrhJobBean.getCompletionDateValue()))
				|| (seacrhJobBean.getProgramValue() != null && !""
						.equalsIgnoreCase(seacrhJobBean.getProgramValue()))
				|| (seacrhJobBean.getStartDateValue() != null && !"".equalsIgnoreCase(seacrhJobBean
						.getStartDateValue()))
				|| seacrhJobBean.getSubmittedByValue() != null
				&& !"".equalsIgnoreCase(seacrhJobBean.getSubmittedByValue())) {
			sqlBuffrQuick.append(" ORDER BY JOB_ID DESC");
			sqlMain.append(sqlBuffrQuick.toString());
			sqlMain.append(" )) WHERE RNUM BETWEEN ? AND ?");
		}

		// The advanced search replaces sqlMain and the count with fresh buffers, so only its own
		// filter and the user join remain.
		if (seacrhJobBean.getSearchForValue() != null
				&& !"".equalsIgnoreCase(seacrhJobBean.searchForValue)) {
			sqlMain = new StringBuffer(
					"SELECT JOB_ID, STATUS_CODE, USER_NAME, JOB_NAME, START_DATE, COMPLETION_DATE, RNUM FROM ("
							+ "SELECT JOB_ID, STATUS_CODE, USER_NAME, JOB_NAME, START_DATE, COMPLETION_DATE, ROWNUM RNUM  FROM (");
			countSqlBuffr = new StringBuffer(
					"SELECT COUNT(*) FROM AM_JOBS A,AM_USERS B  WHERE A.CREATED_BY_AMUID = B.USER_ID ");
			// The columns are qualified with A. so the inner select reads the job table's copies.
			sqlBuffrAdvanced
					.append("SELECT  A.JOB_ID,A.STATUS_CODE,B.USER_NAME,A.JOB_NAME, A.START_DATE,A.COMPLETION_DATE FROM AM_JOBS A,AM_USERS B  WHERE A.CREATED_BY_AMUID = B.USER_ID ");
			if (seacrhJobBean.getSearchFor() != null && !"".equalsIgnoreCase(seacrhJobBean.getSearchFor())) {
				// The three checks are separate ifs, but each compares searchFor to a different
				// literal, so at most one filter is added. Definition matches jobs whose
				// definition has that exact name through a subquery on AM_DEFN.
				if ("Definition".equalsIgnoreCase(seacrhJobBean.getSearchFor())) {
					sqlBuffrAdvanced
							.append(" AND DEFN_ID IN (SELECT DEFN_ID FROM AM_DEFN WHERE DEFN_NAME ='");
					sqlBuffrAdvanced.append(seacrhJobBean.getSearchForValue().replace("'", "''").trim());
					sqlBuffrAdvanced.append("')");
					countSqlBuffr.append(" AND DEFN_ID IN (SELECT DEFN_ID FROM AM_DEFN WHERE DEFN_NAME ='");
					countSqlBuffr.append(seacrhJobBean.getSearchForValue().replace("'", "''").trim());
					countSqlBuffr.append("')");

				}
				if ("JobId".equalsIgnoreCase(seacrhJobBean.getSearchFor())) {
					// quoted and escaped so the value cannot alter the statement
					String jobIdValue = "'" + seacrhJobBean.getSearchForValue().replace("'", "''") + "'";
					sqlBuffrAdvanced.append(" AND A.JOB_ID = ");
					sqlBuffrAdvanced.append(jobIdValue);
					countSqlBuffr.append("  AND A.JOB_ID = ");
					countSqlBuffr.append(jobIdValue);
				}

				if ("JobName".equalsIgnoreCase(seacrhJobBean.getSearchFor())) {
					sqlBuffrAdvanced.append(" AND A.JOB_NAME = '");
					sqlBuffrAdvanced.append(seacrhJobBean.getSearchForValue().replace("'", "''").trim());
					sqlBuffrAdvanced.append("'");
					countSqlBuffr.append("  AND A.JOB_NAME = '");
					countSqlBuffr.append(seacrhJobBean.getSearchForValue().replace("'", "''").trim());
					countSqlBuffr.append("'");

				}

			}
		}

		// This runs after the filter is appended, so ORDER BY lands after it and the closing RNUM
		// range wraps the finished inner query.
		if (seacrhJobBean.getSearchForValue() != null
				&& !"".equalsIgnoreCase(seacrhJobBean.searchForValue)) {
			sqlBuffrAdvanced.append(" ORDER BY JOB_ID DESC");
			sqlMain.append(sqlBuffrAdvanced.toString());
			sqlMain.append(" )) WHERE RNUM BETWEEN ? AND ?");
		}

		// With no quick or advanced value set, both map entries hold null instead of SQL text.
		if (sqlMain != null) {
			String ss = sqlMain.toString();
			queriesMap.put("sqlMain", ss);
		} else {
			queriesMap.put("sqlMain", sqlMain);
		}

		if (countSqlBuffr != null) {
			queriesMap.put("sqlCount", countSqlBuffr.toString());
		} else {
			queriesMap.put("sqlCount", countSqlBuffr);
		}

		return queriesMap;
	}

	/**
	 * Builds the queries for the user's paused and errored jobs.
	 */
	public HashMap<String, Object> buildQueryForPreviousPandEJobs(SearchJobsBean seacrhJobBean, int userId) {
		// Only the RNUM pair is left as placeholders, so the caller binds no timestamps, and the
		// count runs with an empty argument array. userId is appended from an int, so it adds only
		// an optional minus sign and digits.
		HashMap<String, Object> queriesMap = new HashMap<String, Object>();
		StringBuffer sqlBuffr = new StringBuffer(
				"SELECT  JOB_ID,STATUS_CODE,B.USER_NAME,A.JOB_NAME, A.START_DATE,A.COMPLETION_DATE "
						+ " FROM AM_JOBS A,AM_USERS B  WHERE A.CREATED_BY_AMUID = B.USER_ID " + " AND"
						+ " A.STATUS_CODE IN ('P','E')" + " AND A.CREATED_BY_AMUID = ");
		sqlBuffr.append(new Integer(userId).toString());
		sqlBuffr.append(" ORDER BY JOB_ID DESC ");
		StringBuffer sqlMainBuffr = new StringBuffer(
				"SELECT JOB_ID, STATUS_CODE, USER_NAME, JOB_NAME, START_DATE, COMPLETION_DATE, RNUM FROM ("
						+ "SELECT JOB_ID, STATUS_CODE, USER_NAME, JOB_NAME, START_DATE, COMPLETION_DATE, ROWNUM RNUM  FROM (");
		StringBuffer countSqlBuffr = new StringBuffer(
				"SELECT  COUNT(*)  FROM AM_JOBS A,AM_USERS B  WHERE A.CREATED_BY_AMUID = B.USER_ID " + " AND"
						+ " A.STATUS_CODE IN ('P','E')" + " AND A.CREATED_BY_AMUID =  ");
		countSqlBuffr.append(new Integer(userId).toString());
		sqlMainBuffr.append(sqlBuffr.toString());
		sqlMainBuffr.append(" )) WHERE RNUM BETWEEN ? AND ?");

		// sqlMainBuffr was assigned just above and cannot be null here, so the toString branch
		// always runs.
		if (sqlMainBuffr != null) {
			queriesMap.put("sqlMain", sqlMainBuffr.toString());
		} else {
			queriesMap.put("sqlMain", sqlMainBuffr);
		}

		if (countSqlBuffr != null) {
			queriesMap.put("sqlCount", countSqlBuffr.toString());
		} else {
			queriesMap.put("sqlCount", countSqlBuffr);
		}
		return queriesMap;
	}

	/**
	 * Builds the queries for the user's jobs created yesterday, together with
	 * the start and end of yesterday.
	 */
	public HashMap<String, Object> buildQueryForAllYestrDayJobs(SearchJobsBean seacrhJobBean, int userId) {
		// Both the list query and the count carry CREATION_DATE BETWEEN ? AND ?. The caller must
		// bind yesterDayStartTime and then yesterDayEndTime before the RNUM pair, giving list args
		// of [start, end, from, to].
		HashMap<String, Object> queriesMap = new HashMap<String, Object>();
		StringBuffer sqlBuffr = new StringBuffer(
				"SELECT  JOB_ID,STATUS_CODE,B.USER_NAME,A.JOB_NAME, A.START_DATE,A.COMPLETION_DATE "
						+ " FROM AM_JOBS A,AM_USERS B  WHERE A.CREATED_BY_AMUID = B.USER_ID " + " AND"
						+ " A.CREATION_DATE BETWEEN ? AND ?" + " AND A.CREATED_BY_AMUID = ");
		sqlBuffr.append(new Integer(userId).toString());
		sqlBuffr.append(" ORDER BY JOB_ID DESC ");
		StringBuffer sqlMainBuffr = new StringBuffer(
				"SELECT JOB_ID, STATUS_CODE, USER_NAME, JOB_NAME, START_DATE, COMPLETION_DATE, RNUM FROM ("
						+ "SELECT JOB_ID, STATUS_CODE, USER_NAME, JOB_NAME, START_DATE, COMPLETION_DATE, ROWNUM RNUM  FROM (");
		StringBuffer countSqlBuffr = new StringBuffer(
				"SELECT  COUNT(*)  FROM AM_JOBS A,AM_USERS B  WHERE A.CREATED_BY_AMUID = B.USER_ID " + " AND"
						+ " A.CREATION_DATE  BETWEEN ? AND ?  " + " AND A.CREATED_BY_AMUID = ");
		countSqlBuffr.append(new Integer(userId).toString());
		Timestamp[] timeStamps = null;
		Timestamp yesterDayEndTime = null;
		Timestamp yesterDayStartTime = null;
		// Calendar.add moves back one day from the current moment and rolls over month and year
		// boundaries. DateUtil.getFromToDate then turns that day into its start and end bounds.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -1);
		Date today = cal.getTime();
		timeStamps = DateUtil.getFromToDate(today);
		yesterDayStartTime = timeStamps[0];
		yesterDayEndTime = timeStamps[1];

		sqlMainBuffr.append(sqlBuffr.toString());
		sqlMainBuffr.append(" )) WHERE RNUM BETWEEN ? AND ?");

		if (sqlMainBuffr != null) {
			queriesMap.put("sqlMain", sqlMainBuffr.toString());
		} else {
			queriesMap.put("sqlMain", sqlMainBuffr);
		}

		if (countSqlBuffr != null) {
			queriesMap.put("sqlCount", countSqlBuffr.toString());
		} else {
			queriesMap.put("sqlCount", countSqlBuffr);
		}
		queriesMap.put("yesterDayStartTime", yesterDayStartTime);
		queriesMap.put("yesterDayEndTime", yesterDayEndTime);
		return queriesMap;
	}

	public HashMap<String, Object> buildQueryForAllErrored(SearchJobsBean seacrhJobBean, int userId) {
		HashMap<String, Object> queriesMap = new HashMap<String, Object>();
		// Restricted to status 'E' for the given user. The only placeholders are the RNUM pair in
		// the wrapper, and the count has none.
		StringBuffer sqlBuffr = new StringBuffer(
				"SELECT  JOB_ID,STATUS_CODE,B.USER_NAME,A.JOB_NAME, A.START_DATE,A.COMPLETION_DATE "
						+ " FROM AM_JOBS A,AM_USERS B  WHERE A.CREATED_BY_AMUID = B.USER_ID " + " AND " + " A.STATUS_CODE = 'E'"
						+ " AND A.CREATED_BY_AMUID = ");
		sqlBuffr.append(new Integer(userId).toString());
		sqlBuffr.append(" ORDER BY JOB_ID DESC ");
		StringBuffer sqlMainBuffr = new StringBuffer(
				"SELECT JOB_ID, STATUS_CODE, USER_NAME, JOB_NAME, START_DATE, COMPLETION_DATE, RNUM FROM ("
						+ "SELECT JOB_ID, STATUS_CODE, USER_NAME, JOB_NAME, START_DATE, COMPLETION_DATE, ROWNUM RNUM  FROM (");
		StringBuffer countSqlBuffr = new StringBuffer(
				"SELECT  COUNT(*)  FROM AM_JOBS A,AM_USERS B  WHERE A.CREATED_BY_AMUID = B.USER_ID " + " AND " + " A.STATUS_CODE = 'E'"
						+ " AND A.CREATED_BY_AMUID = ");
		countSqlBuffr.append(new Integer(userId).toString());
		sqlMainBuffr.append(sqlBuffr.toString());
		sqlMainBuffr.append(" )) WHERE RNUM BETWEEN ? AND ?");

		if (sqlMainBuffr != null) {
			queriesMap.put("sqlMain", sqlMainBuffr.toString());
		} else {
			queriesMap.put("sqlMain", sqlMainBuffr);
		}

		if (countSqlBuffr != null) {
			queriesMap.put("sqlCount", countSqlBuffr.toString());
		} else {
			queriesMap.put("sqlCount", countSqlBuffr);
		}
		return queriesMap;
	}

	public HashMap<String, Object> buildQueryForAllPaused(SearchJobsBean seacrhJobBean, int userId) {
		HashMap<String, Object> queriesMap = new HashMap<String, Object>();

		// Same layout as the errored query but restricted to status 'P', so the bind needs are
		// also the same: only from and to for the list.
		StringBuffer sqlBuffr = new StringBuffer(
				"SELECT  JOB_ID,STATUS_CODE,B.USER_NAME,A.JOB_NAME, A.START_DATE,A.COMPLETION_DATE "
						+ " FROM AM_JOBS A,AM_USERS B  WHERE A.CREATED_BY_AMUID = B.USER_ID " + " AND " + " A.STATUS_CODE = 'P'"
						+ " AND A.CREATED_BY_AMUID = ");
		sqlBuffr.append(new Integer(userId).toString());
		sqlBuffr.append(" ORDER BY JOB_ID DESC ");
		StringBuffer sqlMainBuffr = new StringBuffer(
				"SELECT JOB_ID, STATUS_CODE, USER_NAME, JOB_NAME, START_DATE, COMPLETION_DATE, RNUM FROM ("
						+ "SELECT JOB_ID, STATUS_CODE, USER_NAME, JOB_NAME, START_DATE, COMPLETION_DATE, ROWNUM RNUM  FROM (");
		StringBuffer countSqlBuffr = new StringBuffer(
				"SELECT  COUNT(*)  FROM AM_JOBS A,AM_USERS B  WHERE A.CREATED_BY_AMUID = B.USER_ID " + " AND " + " A.STATUS_CODE = 'P'"
						+ " AND A.CREATED_BY_AMUID = ");
		countSqlBuffr.append(new Integer(userId).toString());
		sqlMainBuffr.append(sqlBuffr.toString());
		sqlMainBuffr.append(" )) WHERE RNUM BETWEEN ? AND ?");

		if (sqlMainBuffr != null) {
			queriesMap.put("sqlMain", sqlMainBuffr.toString());
		} else {
			queriesMap.put("sqlMain", sqlMainBuffr);
		}

		if (countSqlBuffr != null) {
			queriesMap.put("sqlCount", countSqlBuffr.toString());
		} else {
			queriesMap.put("sqlCount", countSqlBuffr);
		}
		return queriesMap;
	}

	public static void main(String s[]) {
		// "tests" contains no single quote, so replace returns it unchanged and "tests" is
		// printed.
		System.out.println("tests".replace("\'", "\""));
	}

	public boolean isSmartPartitioningJob(int jobId) {

		// True only when the partition statement counts at least one matching row for the job.
		Integer jobCount = amJdbcTemplate.queryForInt("AM#PARTITION#GET#IS_SMAPRT_PARTITION_JOB",homePlatformId, new Object []{jobId});
		if(jobCount > 0){
			return true;
		}else{
		return false;
		}
	}

	@Override
	public List<Integer> getJobStepsForProgramParameter(final int jobId,
			String parameterName) {
		// Collects the ids of the job's steps that have a program parameter named parameterName.
		// getCurrentJobSteps uses it with LogFileFullName to flag audit report links. Returns null
		// if the query raised EmptyResultDataAccessException.
		List<Integer> jobStepsList = null;
		try {
			jobStepsList = (ArrayList<Integer>) amJdbcTemplate.query(
					"AM#PARTITION#GET#JOB_STEPS_FOR_PARAM_NAME",
					homePlatformId, new Object[] { jobId, parameterName },
					new RowMapper() {
						public Object mapRow(ResultSet rs, int rowNum)
								throws SQLException {

							// getInt yields 0 for a SQL NULL, and that 0 is boxed into the list
							// like any other id.
							Integer jobStepId = rs.getInt("JOB_STEP_ID");
							return jobStepId;
						}
					});
		} catch (EmptyResultDataAccessException ers) {
		}
		return jobStepsList;
	}
}
