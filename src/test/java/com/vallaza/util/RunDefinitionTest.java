/*
 * Runs definition 1 through TestHome.runNow and checks that its job and step both end with status
 * C.
 */
package com.vallaza.util;

import static org.junit.Assert.assertEquals;

import com.vallaza.TestHome;

import org.junit.Test;

/** RunDefinition runs a definition now and waits for its job, which ends C. */
public class RunDefinitionTest {

	@Test
	public void runsDemoDefinitionToCompletion() throws Exception {
		TestHome.runNow("-defnId", "1");
		assertEquals("C", TestHome.db.queryForObject("SELECT STATUS_CODE FROM AM_JOBS WHERE DEFN_ID = 1", String.class));
		assertEquals("C", TestHome.db.queryForObject("SELECT S.STATUS_CODE FROM AM_JOB_STEPS S, AM_JOBS J"
				+ " WHERE S.JOB_ID = J.JOB_ID AND J.DEFN_ID = 1", String.class));
		// The immediate run leaves no rows in the trigger table.
		assertEquals(0, TestHome.db.queryForInt("SELECT COUNT(*) FROM AM_QRTZ_TRIGGERS"));
	}
}
