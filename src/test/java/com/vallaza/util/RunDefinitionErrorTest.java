package com.vallaza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vallaza.TestHome;

import java.util.List;

import org.junit.Test;

/** A definition named on the command line whose program fails ends E, with the error in the step log. */
public class RunDefinitionErrorTest {

	@Test
	public void runsDemoErrorDefinitionToError() throws Exception {
		TestHome.runNow("-defnName", "DEMO_ERR");
		assertEquals("E", TestHome.db.queryForObject("SELECT STATUS_CODE FROM AM_JOBS WHERE DEFN_ID = 2", String.class));
		List<String> log = TestHome.db.queryForList("SELECT L.LOG_TEXT FROM AM_JOB_STEP_LOG L, AM_JOB_STEPS S, AM_JOBS J"
				+ " WHERE L.JOB_STEP_ID = S.JOB_STEP_ID AND S.JOB_ID = J.JOB_ID AND J.DEFN_ID = 2", String.class);
		assertTrue(log.contains("Error received from DemoErrorServiceImpl."));
		assertTrue(log.contains("com.vallaza.services.impl.DemoErrorServiceImpl.execute(DemoErrorServiceImpl.java:17)"));
	}
}
