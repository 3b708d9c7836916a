package com.vallaza.services;

import com.vallaza.TestHome;
import com.vallaza.util.RunDefinition;

import java.util.List;

/** Definitions of the catalogued programs (10-programs.sql) and their runs through RunDefinition and the engine. */
class Programs {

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

	/** Runs the definition now, as the schedule screen's "run now" does, and returns the job once it stopped. */
	static int run(int defnId) throws Exception {
		RunDefinition.runImmediate(defnId, false);
		for (int i = 0; i < 100 && TestHome.db.queryForInt("SELECT COUNT(*) FROM AM_JOBS WHERE DEFN_ID = ?", defnId) == 0; i++)
			Thread.sleep(100);
		int jobId = TestHome.db.queryForInt("SELECT MAX(JOB_ID) FROM AM_JOBS WHERE DEFN_ID = ?", defnId);
		for (int i = 0; i < 300 && "NR".contains(status(jobId)); i++)
			Thread.sleep(100);
		return jobId;
	}

	static String status(int jobId) {
		return TestHome.db.queryForObject("SELECT STATUS_CODE FROM AM_JOBS WHERE JOB_ID = ?", String.class, jobId);
	}

	static String stepStatus(int jobId) {
		return TestHome.db.queryForObject("SELECT MAX(STATUS_CODE) FROM AM_JOB_STEPS WHERE JOB_ID = ?", String.class, jobId);
	}

	static String stepLog(int jobId) {
		List<String> lines = TestHome.db.queryForList("SELECT L.LOG_TEXT FROM AM_JOB_STEP_LOG L, AM_JOB_STEPS S"
				+ " WHERE L.JOB_STEP_ID = S.JOB_STEP_ID AND S.JOB_ID = ? ORDER BY L.JOB_STEP_LOG_ID", String.class, jobId);
		return String.join("", lines);
	}
}
