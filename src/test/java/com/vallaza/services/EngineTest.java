/*
 * Runs probe definitions through the scheduler and the program job handler, then reads job and
 * step statuses back from the database. The shared setup starts the scheduler once and registers
 * program 900 with a numeric COUNT and a text LABEL parameter, plus process 900 with a single
 * process step that runs that program. Each test calls define to build a fresh definition whose
 * step names select the outcome the assertions expect. It then runs the definition through
 * Programs.run and compares AM_JOBS and AM_JOB_STEPS statuses. ProbeServiceImpl.PARAMS, a static
 * map keyed by job step id, shows the typed parameter values each step received.
 */
package com.vallaza.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vallaza.TestHome;
import com.vallaza.dao.SchedulerDAO;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.schedule.AMScheduler;
import com.vallaza.services.impl.ProbeServiceImpl;

import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs run through the scheduler, the schedule handler, the program job handler and the engine. */
public class EngineTest {

	/**
	 * These rows must exist before any call to define, because every definition and definition
	 * step refers to process 900 and process step 900.
	 */
	@BeforeClass
	public static void start() throws Exception {
		TestHome.load();
		((AMScheduler) AMBeanFactory.get("amScheduler")).startScheduler();
		// The data type codes matter: the first test expects COUNT, typed 'N', to reach the step
		// as Integer 42, and LABEL, typed 'S', to reach it as the String "x".
		TestHome.db.update("INSERT INTO AM_PROGRAMS VALUES (900, 'Probe', 'Probe', 'com.vallaza.services.impl.ProbeServiceImpl')");
		TestHome.db.update("INSERT INTO AM_PROGRAM_PARAMS (PROGRAM_PARAM_ID, PROGRAM_ID, PARAM_NAME, PARAM_DATA_TYPE) VALUES (901, 900, 'COUNT', 'N')");
		TestHome.db.update("INSERT INTO AM_PROGRAM_PARAMS (PROGRAM_PARAM_ID, PROGRAM_ID, PARAM_NAME, PARAM_DATA_TYPE) VALUES (902, 900, 'LABEL', 'S')");
		TestHome.db.update("INSERT INTO AM_PROCESSES (PROCESS_ID, PROCESS_NAME, JOB_HANDLER)"
				+ " VALUES (900, 'Probe', 'com.vallaza.services.jobhandler.impl.ProgramJobHandlerImpl')");
		TestHome.db.update("INSERT INTO AM_PROCESS_STEPS (PROCESS_STEP_ID, PROCESS_ID, STEP_SEQUENCE, PROGRAM_ID) VALUES (900, 900, 1, 900)");
	}

	/** A definition of the probe process whose steps are named by what they do, at the given sequences. */
	private static int define(String... stepsAndSequences) {
		// Each call takes a new id from AM_DEFN_S, so tests never share a definition. The name
		// PROBE followed by the id is what the audit test's LIKE pattern "Job Name =PROBE%"
		// matches.
		int defnId = TestHome.db.queryForInt("SELECT AM_DEFN_S.NEXTVAL FROM DUAL");
		TestHome.db.update("INSERT INTO AM_DEFN (DEFN_ID, PROCESS_ID, DEFN_NAME, STATUS, CREATED_BY) VALUES (?, 900, ?, 'C', 1)",
				defnId, "PROBE" + defnId);
		// The varargs are read in pairs: the name at an even index and the sequence at the next
		// index. For example, define("W", "1", "C", "2") inserts step W at sequence 1 and step C
		// at sequence 2. An odd count makes stepsAndSequences[i + 1] throw, and a non-numeric
		// sequence makes Integer.valueOf throw.
		for (int i = 0; i < stepsAndSequences.length; i += 2)
			TestHome.db.update("INSERT INTO AM_DEFN_STEPS (DEFN_ID, PROCESS_STEP_ID, DEFN_STEP_NAME, STEP_SEQ, CREATED_BY)"
					+ " VALUES (?, 900, ?, ?, 1)", defnId, stepsAndSequences[i], Integer.valueOf(stepsAndSequences[i + 1]));
		// Both values are stored as text for every definition; turning '42' into an Integer is
		// left to the engine, as the first test checks.
		TestHome.db.update("INSERT INTO AM_PGM_DEFN_PARAMS (DEFN_ID, PROGRAM_PARAM_ID, PGM_DEFN_PARAM_VALUE) VALUES (?, 901, '42')", defnId);
		TestHome.db.update("INSERT INTO AM_PGM_DEFN_PARAMS (DEFN_ID, PROGRAM_PARAM_ID, PGM_DEFN_PARAM_VALUE) VALUES (?, 902, 'x')", defnId);
		return defnId;
	}

	/** The status of a job once it no longer runs. */
	private static String waitForJob(int jobId) throws Exception {
		// Polls every 100 ms for up to 300 rounds, about 30 seconds. Only N and R count as still
		// running, so any other status, including an error, returns at once.
		for (int i = 0; i < 300; i++) {
			String status = TestHome.db.queryForObject("SELECT STATUS_CODE FROM AM_JOBS WHERE JOB_ID = ?", String.class, jobId);
			if (!"N".equals(status) && !"R".equals(status))
				return status;
			Thread.sleep(100);
		}
		// Running out of rounds fails the calling test instead of returning a status that is still
		// in progress.
		throw new AssertionError("job " + jobId + " still runs");
	}

	/**
	 * Ordering by JOB_STEP_ID lists the steps in the order their rows were created, which the
	 * tests compare against step sequence, e.g. "[W, C]".
	 */
	private static List<String> stepStatuses(int jobId) {
		return TestHome.db.queryForList("SELECT STATUS_CODE FROM AM_JOB_STEPS WHERE JOB_ID = ? ORDER BY JOB_STEP_ID", String.class, jobId);
	}

	private static String jobStatus(int jobId) {
		return TestHome.db.queryForObject("SELECT STATUS_CODE FROM AM_JOBS WHERE JOB_ID = ?", String.class, jobId);
	}

	@Test
	public void stepsOfOneSequenceRunTogetherWithTypedParameters() throws Exception {
		// The two TOGETHER steps share sequence 1, so three step rows are expected from only two
		// distinct sequences.
		int jobId = Programs.run(define("TOGETHER", "1", "TOGETHER", "1", "C", "2"));
		assertEquals("C", jobStatus(jobId));
		assertEquals(3, stepStatuses(jobId).size());
		assertTrue(stepStatuses(jobId).stream().allMatch("C"::equals));
		// The highest JOB_STEP_ID belongs to the last created step, the C at sequence 2, and that
		// id is the key into ProbeServiceImpl.PARAMS.
		int stepId = TestHome.db.queryForInt("SELECT MAX(JOB_STEP_ID) FROM AM_JOB_STEPS WHERE JOB_ID = ?", jobId);
		Map<String, Object> params = ProbeServiceImpl.PARAMS.get(stepId);
		assertEquals(Integer.valueOf(42), params.get("COUNT"));
		assertEquals("x", params.get("LABEL"));
	}

	@Test
	public void warningsPauseAndErrorsGiveTheirStatuses() throws Exception {
		// The expected outcomes differ by step. After a W step the following step still completes
		// and the job ends W. After a P step the next step stays N. After an E step the earlier C
		// is kept and the later step stays N.
		int warned = Programs.run(define("W", "1", "C", "2"));
		assertEquals("W", jobStatus(warned));
		assertEquals("[W, C]", stepStatuses(warned).toString());
		int paused = Programs.run(define("P", "1", "C", "2"));
		assertEquals("P", jobStatus(paused));
		assertEquals("[P, N]", stepStatuses(paused).toString());
		int failed = Programs.run(define("C", "1", "E", "2", "C", "3"));
		assertEquals("E", jobStatus(failed));
		assertEquals("[C, E, N]", stepStatuses(failed).toString());
	}

	@Test
	public void anErroredJobResumesAndAnotherIsTerminated() throws Exception {
		SchedulerDAO schedulerDAO = (SchedulerDAO) AMBeanFactory.get("schedulerDAO");
		// The E_ONCE step is expected to fail on the first run and complete when the job is
		// resumed.
		int failed = Programs.run(define("C", "1", "E_ONCE", "2"));
		assertEquals("E", jobStatus(failed));
		schedulerDAO.resumeJob(failed, 1);
		// Before the resume is picked up the job still reads E, which waitForJob would return at
		// once; the pause lets the resumed run begin first.
		Thread.sleep(500);
		assertEquals("C", waitForJob(failed));
		assertEquals("[C, C]", stepStatuses(failed).toString());

		int paused = Programs.run(define("P", "1", "C", "2"));
		// Termination is checked against a job left paused, polling for up to about 10 seconds
		// until the status reads T.
		schedulerDAO.terminateJob(paused, 1);
		for (int i = 0; i < 100 && !"T".equals(jobStatus(paused)); i++)
			Thread.sleep(100);
		assertEquals("T", jobStatus(paused));
	}

	@Test
	public void aJobWhoseStepOwnerCannotBeReadEndsInError() throws Exception {
		int paused = Programs.run(define("P", "1", "C", "2"));
		// Pointing CREATED_BY at a user id that has no row is what the test expects to drive the
		// resumed job to E.
		TestHome.db.update("UPDATE AM_JOB_STEPS SET CREATED_BY = -1 WHERE JOB_ID = ?", paused); // no such user
		// Cleared so that the wait below ends only once the resumed run writes a new completion
		// date.
		TestHome.db.update("UPDATE AM_JOBS SET COMPLETION_DATE = NULL WHERE JOB_ID = ?", paused);
		((SchedulerDAO) AMBeanFactory.get("schedulerDAO")).resumeJob(paused, 1);
		String ended = "SELECT COUNT(*) FROM AM_JOBS WHERE JOB_ID = ? AND COMPLETION_DATE IS NOT NULL";
		for (int i = 0; i < 100 && TestHome.db.queryForInt(ended, paused) == 0; i++)
			Thread.sleep(100);
		assertEquals("E", jobStatus(paused));
	}

	@Test
	public void aJobIsAuditedWhenTheAuditLevelAllows() throws Exception {
		int jobId = Programs.run(define("C", "1"));
		String audited = "SELECT COUNT(*) FROM AM_AUDIT_DETAIL D, AM_AUDIT_HEADER H WHERE D.HEADER_ID = H.HEADER_ID"
				+ " AND H.ACTION = 'Execute Job' AND H.USER_NAME = 'SYSTEM' AND D.MESSAGE LIKE ?";
		// The % wildcards let the pattern match whatever text surrounds the job number and the
		// rest of the definition name.
		String message = "%Job No=" + jobId + " - Job Name =PROBE% - Status = Success";
		// Waits up to 50 rounds of 100 ms.
		for (int i = 0; i < 50 && TestHome.db.queryForInt(audited, message) == 0; i++)
			Thread.sleep(100); // the audit entry follows the job's status
		assertEquals(1, TestHome.db.queryForInt(audited, message));
		// Setting attribute 15 of repository 0 to '0' is the case where, by this test's
		// expectation, no audit entry is written.
		TestHome.db.update("UPDATE AM_REP_ATTR_VALUES SET ATTR_VALUE = '0' WHERE REP_ID = 0 AND ATTR_ID = 15");
		int unaudited = Programs.run(define("C", "1"));
		// The absence of a row cannot be polled for, so a fixed second is allowed for any audit
		// entry to appear before counting.
		Thread.sleep(1000);
		assertEquals(0, TestHome.db.queryForInt("SELECT COUNT(*) FROM AM_AUDIT_DETAIL WHERE MESSAGE LIKE ?",
				"%Job No=" + unaudited + " %"));
		// Restores '1' so later tests on the same database are audited again.
		TestHome.db.update("UPDATE AM_REP_ATTR_VALUES SET ATTR_VALUE = '1' WHERE REP_ID = 0 AND ATTR_ID = 15");
	}
}
