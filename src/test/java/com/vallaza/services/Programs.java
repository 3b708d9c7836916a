package com.vallaza.services;

import com.vallaza.TestHome;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.schedule.AMScheduler;
import com.vallaza.util.RunDefinition;

import java.util.List;

/** Definitions of catalogued programs and their runs through RunDefinition, the scheduler and the engine. */
class Programs {

	private static boolean started;

	/** Loads the bean factory and starts the scheduler, once. */
	static synchronized void start() throws Exception {
		if (started)
			return;
		TestHome.load();
		((AMScheduler) AMBeanFactory.get("amScheduler")).startScheduler();
		started = true;
	}

	/** A definition of the process whose one step is processStepId, with (program param id, value) pairs. */
	static int define(int processStepId, Object... paramsAndValues) {
		int defnId = TestHome.db.queryForInt("SELECT AM_DEFN_S.NEXTVAL FROM DUAL");
		TestHome.db.update("INSERT INTO AM_DEFN (DEFN_ID, PROCESS_ID, DEFN_NAME, STATUS, CREATED_BY)"
				+ " SELECT ?, PROCESS_ID, ?, 'C', 1 FROM AM_PROCESS_STEPS WHERE PROCESS_STEP_ID = ?", defnId, "D" + defnId, processStepId);
		TestHome.db.update("INSERT INTO AM_DEFN_STEPS (DEFN_ID, PROCESS_STEP_ID, DEFN_STEP_NAME, STEP_SEQ, NOTIFY_FLAG, CREATED_BY)"
				+ " VALUES (?, ?, 'S', 1, 'N', 1)", defnId, processStepId);
		for (int i = 0; i < paramsAndValues.length; i += 2)
			TestHome.db.update("INSERT INTO AM_PGM_DEFN_PARAMS (DEFN_ID, PROGRAM_PARAM_ID, PGM_DEFN_PARAM_VALUE) VALUES (?, ?, ?)",
					defnId, paramsAndValues[i], paramsAndValues[i + 1]);
		return defnId;
	}

	/** Runs process processId (its step and program have the same id) with "KEY", "value", ... and returns the job. */
	static int runProcess(int processId, String... params) throws Exception {
		start();
		int defnId = define(processId);
		for (int i = 0; i < params.length; i += 2)
			TestHome.db.update("INSERT INTO AM_PGM_DEFN_PARAMS (DEFN_ID, PROGRAM_PARAM_ID, PGM_DEFN_PARAM_VALUE) SELECT ?, PROGRAM_PARAM_ID, ?"
					+ " FROM AM_PROGRAM_PARAMS WHERE PROGRAM_ID = ? AND PARAM_NAME = ?", defnId, params[i + 1], processId, params[i]);
		return run(defnId);
	}

	/** Runs the definition now, as the schedule screen's "run now" does, and returns the job once it stopped. */
	static int run(int defnId) throws Exception {
		RunDefinition.runImmediate(defnId, false);
		for (int i = 0; i < 600; i++) {
			List<Integer> jobs = TestHome.db.queryForList("SELECT JOB_ID FROM AM_JOBS WHERE DEFN_ID = ? AND STATUS_CODE NOT IN ('N', 'R')",
					Integer.class, defnId);
			if (!jobs.isEmpty())
				return jobs.get(0);
			Thread.sleep(100);
		}
		throw new AssertionError("definition " + defnId + " still runs");
	}

	static String status(int jobId) {
		return TestHome.db.queryForObject("SELECT STATUS_CODE FROM AM_JOBS WHERE JOB_ID = ?", String.class, jobId);
	}

	static String stepStatus(int jobId) {
		return TestHome.db.queryForObject("SELECT MAX(STATUS_CODE) FROM AM_JOB_STEPS WHERE JOB_ID = ?", String.class, jobId);
	}

	static List<String> log(int jobId) {
		return TestHome.db.queryForList("SELECT L.LOG_TEXT FROM AM_JOB_STEP_LOG L, AM_JOB_STEPS S"
				+ " WHERE L.JOB_STEP_ID = S.JOB_STEP_ID AND S.JOB_ID = ? ORDER BY L.JOB_STEP_LOG_ID", String.class, jobId);
	}

	static String stepLog(int jobId) {
		return String.join("", log(jobId));
	}
}
