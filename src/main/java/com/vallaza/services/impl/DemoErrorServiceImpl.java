/*
 * Service whose execute throws the same Exception on every call; setAMHome ignores its bean.
 */
package com.vallaza.services.impl;

import com.vallaza.domain.impl.DbDataRepositoryBean;
import com.vallaza.services.Service;

import java.util.Map;

public class DemoErrorServiceImpl
	implements Service {

	public void setAMHome(DbDataRepositoryBean homeBean) {
	}

	public void execute(Integer jobId,
			            Integer jobStepId,
			            Map<String, Object> args) throws Exception {
		throw new Exception("Error received from DemoErrorServiceImpl.");
	}
}
