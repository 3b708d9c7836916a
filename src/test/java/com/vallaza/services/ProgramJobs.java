package com.vallaza.services;

import com.vallaza.TestHome;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.schedule.AMScheduler;
import com.vallaza.util.RunDefinition;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;

/** Runs a catalogued one-step process through the scheduler and the engine, with the given parameter values. */
public class ProgramJobs {

	private static boolean started;

	public static synchronized void start() throws Exception {
		if (started)
			return;
		TestHome.load();
		((AMScheduler) AMBeanFactory.get("amScheduler")).startScheduler();
		started = true;
	}

	/** Runs process processId (its step has the same id) with "KEY", "value", ... and returns the job id once it stops. */
	public static int run(int processId, String... params) throws Exception {
		start();
		JdbcTemplate db = TestHome.db;
		int defnId = db.queryForInt("SELECT AM_DEFN_S.NEXTVAL FROM DUAL");
		db.update("INSERT INTO AM_DEFN (DEFN_ID, PROCESS_ID, DEFN_NAME, STATUS, CREATED_BY) VALUES (?, ?, ?, 'C', 1)", defnId, processId, "D" + defnId);
		db.update("INSERT INTO AM_DEFN_STEPS (DEFN_ID, PROCESS_STEP_ID, DEFN_STEP_NAME, STEP_SEQ, CREATED_BY) VALUES (?, ?, 'S', 1, 1)", defnId, processId);
		for (int i = 0; i < params.length; i += 2)
			db.update("INSERT INTO AM_PGM_DEFN_PARAMS (DEFN_ID, PROGRAM_PARAM_ID, PGM_DEFN_PARAM_VALUE) SELECT ?, PROGRAM_PARAM_ID, ?"
					+ " FROM AM_PROGRAM_PARAMS WHERE PROGRAM_ID = ? AND PARAM_NAME = ?", defnId, params[i + 1], processId, params[i]);
		RunDefinition.runImmediate(defnId, false);
		for (int i = 0; i < 600; i++) {
			List<String> status = db.queryForList("SELECT STATUS_CODE FROM AM_JOBS WHERE DEFN_ID = ?", String.class, defnId);
			if (!status.isEmpty() && !"N".equals(status.get(0)) && !"R".equals(status.get(0)))
				return db.queryForInt("SELECT JOB_ID FROM AM_JOBS WHERE DEFN_ID = ?", defnId);
			Thread.sleep(100);
		}
		throw new AssertionError("definition " + defnId + " still runs");
	}

	public static String status(int jobId) {
		return TestHome.db.queryForObject("SELECT STATUS_CODE FROM AM_JOBS WHERE JOB_ID = ?", String.class, jobId);
	}

	public static List<String> log(int jobId) {
		return TestHome.db.queryForList("SELECT L.LOG_TEXT FROM AM_JOB_STEP_LOG L, AM_JOB_STEPS S WHERE L.JOB_STEP_ID = S.JOB_STEP_ID"
				+ " AND S.JOB_ID = ? ORDER BY L.JOB_STEP_LOG_ID", String.class, jobId);
	}
}
