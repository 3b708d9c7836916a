/*
 * Looks up the repository given by REP_ID, logs its JDBC URL, then holds a second connection open
 * for RETENTION_INTERVAL minutes, logging progress each minute through the engine's log advice.
 * The first connection only reads the URL and is closed in a finally block. Exceptions while
 * holding are logged with the minutes reached and are not rethrown.
 */
package com.vallaza.services.impl;

import com.vallaza.aop.AMEngineLogAdvice;
import com.vallaza.domain.impl.DbDataRepositoryBean;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.jdbc.JdbcTemplateFactory;
import com.vallaza.services.Service;

import java.sql.Connection;
import java.util.Date;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Test service that holds a JDBC connection to a repository open for a
 * given number of minutes, logging its progress.
 */


public class JdbcTestServiceImpl implements Service {

	/**
	 * Starts at 1 and is replaced by the home bean's platform id when setAMHome is called.
	 */
	private int homePlatformId = 1;
	private static final String INTERVAL = "RETENTION_INTERVAL";
	private static final String REP_ID = "REP_ID";

	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}

	public int getHomePlatformId() {
		return homePlatformId;
	}

	public void setAMHome(DbDataRepositoryBean homeBean) {
		setHomePlatformId(homeBean.getPlatformId());
	}

	/**
	 * Expects the following arguments.
	 * 1. REP_ID - Repository Id to connect to.
	 * 2. RETENTION_INTERVAL - Number of minutes to hold the connection.
	 * 
	 * The Job Step ID is used for logging.
	 */
	public void execute(Integer jobId, Integer jobStepId, Map<String, Object> args) throws Exception {

		// Both arguments are parsed from toString(), so a String or an Integer value works; a
		// missing key fails here with a NullPointerException.
		int repId = Integer.valueOf(args.get(REP_ID).toString());
		((AMEngineLogAdvice)AMBeanFactory.get("amEngineLogAdvice")).message(jobStepId, "Getting Jdbc Connection for Repository Id : " + repId);
		JdbcTemplate appsRepJdbcTemplate = JdbcTemplateFactory.getJdbcTemplateForApps(repId);
		Connection urlConn = appsRepJdbcTemplate.getDataSource().getConnection();
		String jdbcURL;
		try {
			jdbcURL = urlConn.getMetaData().getURL();
		} finally {
			urlConn.close();
		}
		// With RETENTION_INTERVAL of 3, the loop waits three times and logs 0, 1 and 2 minutes
		// held.
		int cnt = Integer.valueOf(args.get(INTERVAL).toString()); 
		((AMEngineLogAdvice)AMBeanFactory.get("amEngineLogAdvice")).message(jobStepId, "JDBC URL : " + jdbcURL);

			Connection conn = null;
			int i=0;
			try {
				conn = appsRepJdbcTemplate.getDataSource().getConnection();
				((AMEngineLogAdvice)AMBeanFactory.get("amEngineLogAdvice")).message(jobStepId, "Test for " + cnt + " Minutes \n\n");
				for(i=0; i< cnt; i ++ ){
					((AMEngineLogAdvice)AMBeanFactory.get("amEngineLogAdvice")).message(jobStepId, "Connection held for " + i + " Minutes so far");
					((AMEngineLogAdvice)AMBeanFactory.get("amEngineLogAdvice")).message(jobStepId, "Current Sys date is " + new Date().toString()); 
					((AMEngineLogAdvice)AMBeanFactory.get("amEngineLogAdvice")).message(jobStepId, "Going into Wait for 1 minute ");
					// Resolves to the static wait(int) below rather than Object.wait(long), so no
					// monitor is needed; 60*1000 ms is one minute.
					wait(60*1000);
				}
				((AMEngineLogAdvice)AMBeanFactory.get("amEngineLogAdvice")).message(jobStepId, "Close Connection");
				conn.close();
			} catch (Exception e){
				((AMEngineLogAdvice)AMBeanFactory.get("amEngineLogAdvice")).message(jobStepId, "Connection held for " + i + " Minutes"); 
				e.printStackTrace();
			}
			
	}               // execute
	
	// busy-waits for the given number of milliseconds
	public static void wait( int n)
	{
		// Spins on the system clock until n milliseconds have passed; n of zero or less returns
		// after one check.
		long t0, t1;
		t0 =  System.currentTimeMillis();
		do{
			t1 = System.currentTimeMillis();
		}while (t1 - t0 < n);
	}
}
