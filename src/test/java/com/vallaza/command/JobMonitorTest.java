/*
 * Tests the job-monitor commands against 25 seeded jobs whose status, submitter, definition, start
 * day and creation day all follow from the job id. This lets expected results be computed instead
 * of listed. assertSearch recomputes the expected ids for a search bean from the same formulas.
 * run() executes the map returned by a buildQueryFor method through getCurrentJobs and
 * getTotalNoOfJobs and checks that both agree. Job 25 alone has a step, with a log-file parameter
 * and twelve log lines, used by the step, log and report checks.
 */
package com.vallaza.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vallaza.TestHome;
import com.vallaza.domain.impl.JobBean;
import com.vallaza.domain.impl.JobStepLogBean;
import com.vallaza.domain.impl.JobStepsBean;
import com.vallaza.domain.impl.LookupBean;
import com.vallaza.domain.impl.SearchJobsBean;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** Monitor jobs (list, page, search, steps, parameters, log, reports, auto-refresh, full-screen log). */
public class JobMonitorTest {

	/**
	 * Indexed by id % 5: job 5 gets C, job 1 E, job 2 P, job 3 W, job 4 T.
	 */
	static final String STATUS = "CEPWT";
	/**
	 * Id of the one step of job 25.
	 */
	static int step;

	// Job i (1..25): status STATUS[i % 5], user i % 2, definition 1 up to job 10 else 2, started 1..3 March 2026,
	// created yesterday when i % 4 == 0.
	@BeforeClass
	public static void jobs() throws Exception {
		TestHome.load();
		// The CAST makes the bound 0 or 1 subtract whole days from SYSDATE. Completion is 3600000
		// ms, one hour, after start. Example: job 25 gets C, user 1, definition 2, start day 2,
		// created today.
		for (int i = 1; i <= 25; i++)
			TestHome.db.update("INSERT INTO AM_JOBS (JOB_ID, JOB_NAME, DEFN_ID, STATUS_CODE, START_DATE, COMPLETION_DATE,"
					+ " CREATION_DATE, CREATED_BY_AMUID) VALUES (?, ?, ?, ?, ?, ?, SYSDATE - CAST(? AS INTEGER), ?)", i, "JOB" + i,
					i <= 10 ? 1 : 2, STATUS.substring(i % 5, i % 5 + 1), start(i), new Timestamp(start(i).getTime() + 3600000),
					i % 4 == 0 ? 1 : 0, i % 2);
		// Its PARAM_DESC, Log file, is the key under which getCurrentJobProgramMap returns the
		// value.
		TestHome.db.update("INSERT INTO AM_PROGRAM_PARAMS (PROGRAM_PARAM_ID, PROGRAM_ID, PARAM_NAME, PARAM_DESC) VALUES"
				+ " (900, 1, 'LogFileFullName', 'Log file')");
		TestHome.db.update("INSERT INTO AM_JOB_STEPS (JOB_STEP_ID, JOB_ID, PROGRAM_ID, JOB_STEP_NAME, STEP_SEQ, STATUS_CODE)"
				+ " VALUES (900, 25, 1, 'Demo', 1, 'C')");
		TestHome.db.update("INSERT INTO AM_JOB_STEP_PARAMS (JOB_STEP_ID, PROGRAM_PARAM_ID, PROGRAM_PARAM_VALUE,"
				+ " PROGRAM_PARAM_DISPLAY_VALUE) VALUES (900, 900, '/tmp/x.log', '/tmp/x.log')");
		for (int i = 1; i <= 12; i++)
			TestHome.db.update("INSERT INTO AM_JOB_STEP_LOG (JOB_STEP_ID, LOG_TEXT, LOG_DATE) VALUES (900, ?, SYSTIMESTAMP)",
					"line " + i);
		step = 900;
	}

	/**
	 * i % 3 + 1 is always 1, 2 or 3, so a single digit after the "0" is enough; job 7 starts on
	 * day 2.
	 */
	static Timestamp start(int i) {
		return Timestamp.valueOf("2026-03-0" + (i % 3 + 1) + " 10:00:00");
	}

	@Test
	public void w7ShowsJobsWithStepsParametersLogAndReports() throws Exception {
		CurrentJobsListCommand c = new CurrentJobsListCommand();
		c.setNoOfJobsFrom("");
		c.setNoOfJobsTo("");
		assertEquals("0", last(c.getAMLookups("viewLog")).getReportTypeCode());
		assertEquals("100", last(c.getAMLookups("noOfJobs")).getReportTypeCode());
		// Empty bounds fetch the first page, 20 of the 25 jobs, with the newest job, 25, first.
		List<JobBean> jobs = c.getCurrentJobs(c.getNoOfJobsFrom(), c.getNoOfJobsTo());
		assertEquals(20, jobs.size());
		assertEquals(25, c.getTotalNoOfJobs());
		JobBean job = jobs.get(0);
		assertEquals(25, job.getJobId());
		assertEquals("AMADMIN", job.getUserName());
		assertTrue(job.getIsTerminateAllowed());
		List<JobStepsBean> steps = c.getCurrentJobSteps(25);
		assertEquals(step, steps.get(0).getJobStepId());
		assertTrue(steps.get(0).isAuditReportLinkRequired());
		assertEquals("/tmp/x.log", c.getCurrentJobProgramMap(25).get(0).get("Log file"));
		// The step id and count are passed inside one colon-separated string. The returned number
		// becomes the line count, so the following fetch yields 3 lines.
		c.setNoOfLines("" + c.setSelectedNoOfLogLines(step, "x_a:" + step + ":3"));
		assertEquals(3, c.getCurrentJobStepLogs(step).size());
		assertEquals("View Log Report", c.getJobStepReports(step).get(0).getReportName());

		// The auto-refresh and full-screen commands are used without any injected DAO. The
		// full-screen log ignores the line count and returns all 12 lines.
		JobAutoRefreshCommand refresh = new JobAutoRefreshCommand();
		assertEquals("C", refresh.getJobBean(25).getStatusCode());
		assertFalse(refresh.isSmartPartitioningJob(25));
		ViewFullScreenLogCommand full = new ViewFullScreenLogCommand();
		assertEquals(12, full.getAllJobStepLogs(step).size());
	}

	@Test
	public void pagesNewestFirst() throws Exception {
		// Rows 21 to 40 of 25, newest first, leave jobs 5 down to 1.
		List<JobBean> page = new CurrentJobsListCommand().getCurrentJobs(21, 40);
		assertEquals(5, page.size());
		for (int i = 0; i < 5; i++)
			assertEquals(5 - i, page.get(i).getJobId());
	}

	@Test
	public void stepLogShowsTheLastLinesInOrder() throws Exception {
		List<JobStepLogBean> log = new CurrentJobsListCommand().getCurrentJobStepLogs(step, 3);
		assertEquals("line 10", log.get(0).getLogText());
		assertEquals("line 12", log.get(2).getLogText());
		assertEquals("line 1", new CurrentJobsListCommand().getCurrentJobStepLogs(step, 0).get(0).getLogText());
	}

	@Test
	public void searchFiltersAndOperators() throws Exception {
		String e = "E";
		// Every positive operator on E keeps only status E; NC and NE keep the other four.
		assertSearch(search("CT", e, null, null, null, null, null, null), "E", -1, 0, 0);
		assertSearch(search("NC", e, null, null, null, null, null, null), "CPWT", -1, 0, 0);
		assertSearch(search("EW", e, null, null, null, null, null, null), "E", -1, 0, 0);
		assertSearch(search("EQ", e, null, null, null, null, null, null), "E", -1, 0, 0);
		assertSearch(search("NE", e, null, null, null, null, null, null), "CPWT", -1, 0, 0);
		assertSearch(search("SW", e, null, null, null, null, null, null), "E", -1, 0, 0);
		assertSearch(search(null, null, "EQ", "1", null, null, null, null), STATUS, 1, 0, 0);
		assertSearch(search(null, null, "NE", "1", null, null, null, null), STATUS, 0, 0, 0);
		assertSearch(search(null, null, null, null, "EQ", "1", null, null), STATUS, -1, 1, 0);
		assertSearch(search(null, null, null, null, "NE", "1", null, null), STATUS, -1, 2, 0);
		// Start day 2 is day i % 3 + 1 == 2, i.e. jobs 1, 4, 7 up to 25; NE keeps those starting
		// on day 1 or 3.
		assertSearch(search(null, null, null, null, null, null, "EQ", "02-Mar-2026"), STATUS, -1, 0, 2);
		assertSearch(search(null, null, null, null, null, null, "NE", "02-Mar-2026"), STATUS, -1, 0, -2);
		SearchJobsBean done = search(null, null, null, null, null, null, null, null);
		done.setCompletionDate("EQ");
		done.setCompletionDateValue("03-Mar-2026");
		// Completion is an hour after start on the same day, so a completion-day filter on day 3
		// selects the same jobs as a start-day filter on day 3.
		assertSearch(done, STATUS, -1, 0, 3);
		// Filters combine: status P (ids 2, 7, 12, 17, 22) and user 0 (even ids) leave 22, 12, 2.
		assertSearch(search("EQ", "P", "EQ", "0", null, null, null, null), "P", 0, 0, 0);

		CurrentJobsListCommand c = new CurrentJobsListCommand();
		// DEMO is the name of definition 1, held by jobs 1 to 10.
		assertEquals(ids(10, 9, 8, 7, 6, 5, 4, 3, 2, 1), run(c, searchFor("Definition", "DEMO")));
		assertEquals(ids(7), run(c, searchFor("JobId", "7")));
		assertEquals(ids(9), run(c, searchFor("JobName", "JOB9")));
		// E and P jobs of user 1: statuses E (1, 6, 11, 16, 21) and P (2, 7, 12, 17, 22)
		// restricted to odd ids.
		assertEquals(ids(21, 17, 11, 7, 1), run(c, c.buildQueryForPreviousPandEJobs(new SearchJobsBean(), 1)));
		// Jobs created yesterday are the multiples of 4; all are even, so all belong to user 0.
		assertEquals(ids(24, 20, 16, 12, 8, 4), run(c, c.buildQueryForAllYestrDayJobs(new SearchJobsBean(), 0)));
		assertEquals(ids(21, 11, 1), run(c, c.buildQueryForAllErrored(new SearchJobsBean(), 1)));
		assertEquals(ids(17, 7), run(c, c.buildQueryForAllPaused(new SearchJobsBean(), 1)));
	}

	/** Expected: jobs whose status is in statuses, of user (or -1 any), definition (0 any), start day (0 any, -n not n). */
	static void assertSearch(SearchJobsBean b, String statuses, int user, int defn, int day) {
		List<Integer> expected = new ArrayList<Integer>();
		// Counting down makes the expected list newest first, like the query. A positive day must
		// match the start day and a negative one must not: day -2 keeps start days 1 and 3.
		for (int i = 25; i >= 1; i--)
			if (statuses.indexOf(STATUS.charAt(i % 5)) >= 0 && (user < 0 || i % 2 == user)
					&& (defn == 0 || (i <= 10 ? 1 : 2) == defn) && (day == 0 || (day > 0) == (i % 3 + 1 == Math.abs(day))))
				expected.add(i);
		assertEquals(expected, run(new CurrentJobsListCommand(), new CurrentJobsListCommand().buildQueryForButtonSearch(b)));
	}

	/** Runs a built search as the web tier does and checks its count query against the rows. */
	static List<Integer> run(CurrentJobsListCommand c, Map<String, Object> m) {
		// The page 1 to 100 covers all 25 jobs, so the list length must equal the whole count; a
		// timestamp absent from the map is passed as null.
		List<JobBean> jobs = c.getCurrentJobs(1, 100, (String) m.get("sqlMain"), t(m, "startDateEndTime"),
				t(m, "startDateStartTime"), t(m, "endDateEndTime"), t(m, "endDateStartTime"), t(m, "yesterDayEndTime"),
				t(m, "yesterDayStartTime"));
		assertEquals(jobs.size(), c.getTotalNoOfJobs((String) m.get("sqlCount"), t(m, "startDateEndTime"),
				t(m, "startDateStartTime"), t(m, "endDateEndTime"), t(m, "endDateStartTime"), t(m, "yesterDayEndTime"),
				t(m, "yesterDayStartTime")));
		List<Integer> ids = new ArrayList<Integer>();
		for (JobBean job : jobs)
			ids.add(job.getJobId());
		return ids;
	}

	static Timestamp t(Map<String, Object> m, String key) {
		return (Timestamp) m.get(key);
	}

	/**
	 * A null operator leaves that filter unset.
	 */
	static SearchJobsBean search(String status, String statusValue, String by, String byValue, String program,
			String programValue, String start, String startValue) {
		SearchJobsBean b = new SearchJobsBean();
		b.setStatus(status);
		b.setStatusValue(statusValue);
		b.setSubmittedBy(by);
		b.setSubmittedByValue(byValue);
		b.setProgram(program);
		b.setProgramValue(programValue);
		b.setStartDate(start);
		b.setStartDateValue(startValue);
		return b;
	}

	/**
	 * Builds a free-text search of one field, as the Definition, JobId and JobName searches use.
	 */
	static Map<String, Object> searchFor(String what, String value) {
		SearchJobsBean b = new SearchJobsBean();
		b.setSearchFor(what);
		b.setSearchForValue(value);
		return new CurrentJobsListCommand().buildQueryForButtonSearch(b);
	}

	static List<Integer> ids(Integer... ids) {
		return Arrays.asList(ids);
	}

	/**
	 * The last entry of a lookup list; the list must not be empty.
	 */
	static LookupBean last(List<LookupBean> list) {
		return list.get(list.size() - 1);
	}
}
