/*
 * Service that prints the job and step ids to standard error and then spins through an empty
 * billion-step loop to occupy the calling thread; setAMHome does nothing.
 */
package com.vallaza.services.impl;

import com.vallaza.domain.impl.DbDataRepositoryBean;
import com.vallaza.services.Service;

import java.util.Map;

public class DemoServiceImpl
	implements Service {

	public void setAMHome(DbDataRepositoryBean homeBean) {}

	public void execute(Integer jobId, Integer jobStepId, Map<String, Object> args) throws Exception {
		System.err.println("$$$$$$$$$$$$$$$$$$$$$$$ Engine Demo Service Called for job_id " + jobId + " and step " + jobStepId);
		// busy loop to simulate work
		for (int i=0; i<1000000000; i++)
			;
	}
}
