package com.vallaza.services.impl;

import com.vallaza.TestHome;
import com.vallaza.domain.impl.DbDataRepositoryBean;
import com.vallaza.services.Service;
import com.vallaza.services.exception.CompletedWithWarningsException;
import com.vallaza.services.exception.PauseServiceException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A program for the engine tests. It does what its step's name says: C completes, W warns, P pauses, E fails,
 * E_ONCE fails on its first run only, TOGETHER waits until two TOGETHER steps run at once. It keeps the
 * parameters each step received.
 */
public class ProbeServiceImpl implements Service {

	public static final Map<Integer, Map<String, Object>> PARAMS = new ConcurrentHashMap<Integer, Map<String, Object>>();
	public static final CountDownLatch TOGETHER = new CountDownLatch(2);
	private static volatile boolean failedOnce;

	public void setAMHome(DbDataRepositoryBean homeBean) {
	}

	public void execute(Integer jobId, Integer jobStepId, Map<String, Object> args) throws Exception {
		PARAMS.put(jobStepId, args);
		String name = TestHome.db.queryForObject("SELECT JOB_STEP_NAME FROM AM_JOB_STEPS WHERE JOB_STEP_ID = ?",
				String.class, jobStepId);
		if ("W".equals(name))
			throw new CompletedWithWarningsException("warned");
		if ("P".equals(name))
			throw new PauseServiceException("paused");
		if ("E".equals(name) || ("E_ONCE".equals(name) && !failedOnce)) {
			failedOnce = true;
			throw new Exception("failed");
		}
		if ("TOGETHER".equals(name)) {
			TOGETHER.countDown();
			if (!TOGETHER.await(20, TimeUnit.SECONDS))
				throw new Exception("the other step did not run at the same time");
		}
	}
}
