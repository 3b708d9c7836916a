/*
 * Builds and stores a job from a program definition. createJob loads the definition through the
 * DAO for the home platform and copies its name, schedule, user and a status into a JobBean. Each
 * definition step not flagged to skip becomes a job step carrying the step's program, pause and
 * notify flags and the definition's parameters. The job is then inserted through the JobDAO.
 * terminateJob does nothing and returns false.
 */
package com.vallaza.services.jobhandler.impl;

import com.vallaza.dao.JobDAO;
import com.vallaza.dao.ProgramDefinitionDAO;
import com.vallaza.dao.impl.JobDAOImpl;
import com.vallaza.domain.impl.JobBean;
import com.vallaza.domain.impl.JobStepParamsBean;
import com.vallaza.domain.impl.JobStepsBean;
import com.vallaza.domain.impl.ProgramBean;
import com.vallaza.domain.impl.ProgramDefinitionBean;
import com.vallaza.domain.impl.ProgramDefinitionParamsBean;
import com.vallaza.domain.impl.ProgramDefinitionStepsBean;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.services.jobhandler.JobHandler;
import com.vallaza.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class ProgramJobHandlerImpl extends JobHandler {

  @Override
  public int[] createJob(int defnId, int scheduleId, int amUserId)
      throws Exception {
    // The cast only works when the injected JobDAO is a JobDAOImpl. Its home platform id selects
    // which repository the programDefinitionDAO bean reads from.
    int homePlatformId = ((JobDAOImpl) getJobDao()).getHomePlatformId();
    ProgramDefinitionDAO pgmDefinitionDAO = (ProgramDefinitionDAO) AMBeanFactory
        .get("programDefinitionDAO", homePlatformId);
    ProgramDefinitionBean pgmDefBean = new ProgramDefinitionBean();
    pgmDefBean = pgmDefinitionDAO.getProgramDefinition(defnId);
    JobBean jobBean = new JobBean();
    jobBean.setCreatedBy(0);
    jobBean.setDefinitionId(defnId);
    String jobName="";
    // The description is used only when it is non-blank; a description of "  " falls back to the
    // definition name.
    if (pgmDefBean.getDefnDesc() != null && !"".equals(pgmDefBean.getDefnDesc().trim())) {
      jobName=pgmDefBean.getDefnDesc();
    } else {
      jobName=pgmDefBean.getDefnName();
    }
    jobBean.setName(jobName);
    jobBean.setScheduleId(scheduleId);
    jobBean.setStartDate(DateUtil.getCurrentDate());
    // This overwrites the 0 set above, so the stored creator is amUserId.
    jobBean.setCreatedBy(amUserId);
    String jobStatus = "N";
	JobDAO jobDAO = this.getJobDao();
	// mark the job as errored if the definition is not runnable
	if (!jobDAO.isDefnRunnable(defnId))
	{
	   // "E" is also copied onto every job step below, so a non-runnable definition yields an
	   // errored job and errored steps.
	   jobStatus = "E";	  
	}
    jobBean.setStatusCode(jobStatus);
    List<ProgramDefinitionStepsBean> lstPgmDefStepsBean = pgmDefBean
        .getLstProgramDefnSteps();
    List<JobStepsBean> lstJobStepsBean = new ArrayList<JobStepsBean>();
    for (ProgramDefinitionStepsBean pgmDefStepsBean : lstPgmDefStepsBean) {
      JobStepsBean jobStepsBean = new JobStepsBean();
      ProgramBean progBean = new ProgramBean();
      progBean.setProgramId(pgmDefStepsBean.getProgramId());
      progBean.setProgramName(pgmDefStepsBean.getProgramName());
      progBean.setProgramCmd(pgmDefStepsBean.getProgramCmd());
      jobStepsBean.setProgram(progBean);
      jobStepsBean.setStepSeq(pgmDefStepsBean.getDefnStepSeq());
      jobStepsBean.setStepName(pgmDefStepsBean.getDefnStepName());
      jobStepsBean.setCreatedBy(amUserId);
      if ("Y".equalsIgnoreCase(pgmDefStepsBean
          .getPauseFlag())) {
        jobStepsBean.setPauseFlag(true);
      } else {
        jobStepsBean.setPauseFlag(false);
      }
      if ("Y".equalsIgnoreCase(pgmDefStepsBean
          .getNotifyFlag())) {
        jobStepsBean.setNotifyFlag(true);
      } else {
        jobStepsBean.setNotifyFlag(false);
      }
      jobStepsBean.setStatusCode(jobStatus);
      List<ProgramDefinitionParamsBean> lstPgmDefnParamsBean=pgmDefBean.getLstProgramDefnParams();
      List<JobStepParamsBean> lstJobStepParamsBean=new ArrayList<JobStepParamsBean>();
      // Parameters come from the definition-level list, not from the step, so every job step gets
      // the same parameter values.
      for (ProgramDefinitionParamsBean pgmDefnParamsBean:lstPgmDefnParamsBean) {
        JobStepParamsBean jobStepParamsBean=new JobStepParamsBean();
        jobStepParamsBean.setCreatedBy(amUserId);
        jobStepParamsBean.setProgramParamId(pgmDefnParamsBean.getPgmParamId());
        jobStepParamsBean.setValue(pgmDefnParamsBean.getPgmDefnParamValue());
        jobStepParamsBean.setDisplayValue(pgmDefnParamsBean.getPgmDefnParamDisplay());
        lstJobStepParamsBean.add(jobStepParamsBean);
      }
      jobStepsBean.setJobStepParams(lstJobStepParamsBean);
      // Skipped steps are built but not added, and stepSeq keeps the definition's numbering: steps
      // 1, 2, 3 with step 2 skipped give sequences 1 and 3.
      if (!"Y".equalsIgnoreCase(pgmDefStepsBean
          .getSkipFlag())) {
        lstJobStepsBean.add(jobStepsBean);
      }
    }
    jobBean.setSteps(lstJobStepsBean);
    List<JobBean> lstJobBean = new ArrayList<JobBean>();
    lstJobBean.add(jobBean);
    // The result is whatever insertJob returns for this one-job list.
    return jobDAO.insertJob(lstJobBean);
  }

@Override
public boolean terminateJob(int jobId) {
	return false;
}


}
