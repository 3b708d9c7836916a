package com.vallaza.services;

import com.vallaza.domain.impl.DbDataRepositoryBean;

import java.util.Map;

public interface Service {
	/**
	 * Executes the service for the given job step.
     * 
	 * @param jobId
	 * @param jobStepId
	 * @param params
	 */
		public void execute(Integer jobId, Integer jobStepId, Map<String, Object> params) throws Exception;
	
		public void setAMHome(DbDataRepositoryBean amHome);
}
