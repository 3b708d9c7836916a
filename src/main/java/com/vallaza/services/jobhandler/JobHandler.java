package com.vallaza.services.jobhandler;

import com.vallaza.dao.JobDAO;
import com.vallaza.domain.impl.DefinitionBean;
import com.vallaza.domain.impl.JobStepsBean;
import com.vallaza.jdbc.AMJdbcTemplate;

/**
 * Base for handlers that build and persist jobs from a definition. Subclasses supply creation and
 * termination.
 */
public abstract class JobHandler {
  private JobDAO jobDao;
  /**
   * Package-private instance fields, so only handlers in this package see these statement keys.
   */
  final String GETJOBID_STMT = "AM#JobId#Select";
  final String GETJOBSTEPID_STMT = "AM#JobStepId#Select";
  final String GETJOBSTEPPARAMID_STMT = "AM#JobStepParamId#Select";
  final String GETPROGRAMPROCESSINFO_STMT = "AM#GetProgramProcessInfo#Select";
private AMJdbcTemplate amJdbcTemplate;

public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
	this.amJdbcTemplate = amJdbcTemplate;
}

  /**
   * This holds the platform id for the AM repository database.
   */
  public int homePlatformId = 1;

public AMJdbcTemplate getAmJdbcTemplate() {
	return amJdbcTemplate;
}

public int getHomePlatformId() {
	return homePlatformId;
}

public void setHomePlatformId(int homePlatformId) {
	this.homePlatformId = homePlatformId;
}
  /**
   * createJob is used to build a job object model to persist at execution submission.
   * @throws Exception 
   */
  public abstract int[] createJob(int defnId, int scheduleId, int amUserId )
  throws Exception ;
  
  /**
   * Method to terminate Job
   * 
   * @param jobId
   * @return
   * @throws Exception
   */
  public abstract boolean terminateJob(int jobId) throws Exception;
   
 /**
  * Returns the definition for the given job; null by default.
  * @param jobId
  * @return
  */
  public DefinitionBean getDefinition(int jobId) 
  {
    // Subclasses that need the definition must override this.
    return null;
  }
  
  /**
   * Returns whether the job may be terminated; true by default.
   * @param jobId
   * @return
   * @throws Exception
   */
  public boolean isTerminateAllowed(int jobId) throws Exception
  {
	  // Subclasses override this to block termination.
	  return true;
  }
  
  /**
   * Returns whether the job step may be paused; false by default.
   * @param definition
   * @param jobStepBean
   * @return
   * @throws Exception
   */
  public boolean isPauseAllowed(DefinitionBean definition, JobStepsBean jobStepBean) throws Exception
  {
	  // Pausing stays disabled unless a subclass overrides this.
	  return  false;
  };
  
public void setJobDao(JobDAO jobDao) {
	this.jobDao = jobDao;
}
public JobDAO getJobDao() {
	return jobDao;
}

/**
 * returns true if definition is runnable, false otherwise
 * @param defnId
 * @return
 */
public boolean isDefnRunnable(int defnId) 
{
  // jobDao must be injected first; otherwise this throws NullPointerException.
  return jobDao.isDefnRunnable(defnId);
}
  
}
