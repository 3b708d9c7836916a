/*
 * Checks the connection test of catalogued process 10 against a repository created through the
 * data repository screen helpers. Definition 5000 gets one step on process step 10, with parameter
 * 800 set to the new repository id and parameter 801 set to '0'. It is run through
 * TestHome.runNow. Status and log are queried straight afterwards with no polling, so the test
 * relies on runNow returning only once the job has finished. The single matching log line ties the
 * step's output to the H2 URL of the created database.
 */
package com.vallaza.services;

import static org.junit.Assert.assertEquals;

import com.vallaza.TestHome;
import com.vallaza.command.DataRepositoryScreensTest;

import org.junit.Test;

/** The connection test, a job step of the catalogued JDBC Test process, on a repository made by the screen. */
public class JdbcTestServiceTest {

	@Test
	public void connectsToTheRepositoryAndEndsC() throws Exception {
		TestHome.load();
		String sid = DataRepositoryScreensTest.salesDatabase(); // connected as SALESAPP, an ordinary user
		int repId = DataRepositoryScreensTest.create(DataRepositoryScreensTest.salesForm("JT1", sid));
		TestHome.db.update("INSERT INTO AM_DEFN (DEFN_ID, PROCESS_ID, DEFN_NAME, STATUS, CREATED_BY) VALUES (5000, 10, 'JDBC_TEST', 'C', 1)");
		TestHome.db.update("INSERT INTO AM_DEFN_STEPS (DEFN_ID, PROCESS_STEP_ID, DEFN_STEP_NAME, STEP_SEQ, CREATED_BY) VALUES (5000, 10, 'JDBC Test', 1, 1)");
		// The repository id is concatenated to a String because parameter values are stored as
		// text.
		TestHome.db.update("INSERT INTO AM_PGM_DEFN_PARAMS (DEFN_ID, PROGRAM_PARAM_ID, PGM_DEFN_PARAM_VALUE) VALUES (5000, 800, ?)", "" + repId);
		TestHome.db.update("INSERT INTO AM_PGM_DEFN_PARAMS (DEFN_ID, PROGRAM_PARAM_ID, PGM_DEFN_PARAM_VALUE) VALUES (5000, 801, '0')");
		TestHome.runNow("-defnId", "5000");
		assertEquals("C", TestHome.db.queryForObject("SELECT STATUS_CODE FROM AM_JOBS WHERE DEFN_ID = 5000", String.class));
		// Exactly one log line must equal the URL; a second, identical line would fail the count.
		assertEquals(1, TestHome.db.queryForInt("SELECT COUNT(*) FROM AM_JOB_STEP_LOG L, AM_JOB_STEPS S, AM_JOBS J WHERE L.JOB_STEP_ID = S.JOB_STEP_ID"
				+ " AND S.JOB_ID = J.JOB_ID AND J.DEFN_ID = 5000 AND L.LOG_TEXT = ?", "JDBC URL : jdbc:h2:" + sid));
	}
}
