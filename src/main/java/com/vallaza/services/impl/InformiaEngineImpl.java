package com.vallaza.services.impl;

import com.vallaza.aop.AMEngineLogAdvice;
import com.vallaza.audit.bean.AuditHeaderBean;
import com.vallaza.audit.dao.AuditDAO;
import com.vallaza.dao.AMHomeDAO;
import com.vallaza.dao.JobDAO;
import com.vallaza.domain.impl.DbDataRepositoryBean;
import com.vallaza.domain.impl.JobBean;
import com.vallaza.domain.impl.JobStepParamsBean;
import com.vallaza.domain.impl.JobStepsBean;
import com.vallaza.domain.impl.ProgramBean;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.services.EmailService;
import com.vallaza.services.InformiaEngine;
import com.vallaza.services.Service;
import com.vallaza.services.exception.PauseServiceException;
import com.vallaza.services.exception.PauseWithWarningException;
import com.vallaza.services.thread.AMServiceThread;
import com.vallaza.services.thread.AMThread;
import com.vallaza.services.thread.AMThreadQueueManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.springframework.aop.framework.ProxyFactory;

/**
 * The Informia Engine looks-up a Job definition in Repository and 
 * executes it.
 */

public class InformiaEngineImpl implements InformiaEngine {
	
	private JobDAO jobDao;
	private AMHomeDAO amHomeDao;
	
	private String notifyEmailFrom;
	private String notifyEmailSubject;
	private String notifyEmailBody;
	private EmailService emailService;
		
	/**
	 * @return the emailService
	 */
	public EmailService getEmailService() {
		return emailService;
	}

	/**
	 * @param emailService the emailService to set
	 */
	public void setEmailService(EmailService emailService) {
		this.emailService = emailService;
	}

	/**
	 * @return the notifyEmailFrom
	 */
	public String getNotifyEmailFrom() {
		return notifyEmailFrom;
	}

	/**
	 * @param notifyEmailFrom the notifyEmailFrom to set
	 */
	public void setNotifyEmailFrom(String notifyEmailFrom) {
		this.notifyEmailFrom = notifyEmailFrom;
	}

	/**
	 * @return the notifyEmailSubject
	 */
	public String getNotifyEmailSubject() {
		return notifyEmailSubject;
	}

	/**
	 * @param notifyEmailSubject the notifyEmailSubject to set
	 */
	public void setNotifyEmailSubject(String notifyEmailSubject) {
		this.notifyEmailSubject = notifyEmailSubject;
	}

	/**
	 * @return the notifyEmailBody
	 */
	public String getNotifyEmailBody() {
		return notifyEmailBody;
	}

	/**
	 * @param notifyEmailBody the notifyEmailBody to set
	 */
	public void setNotifyEmailBody(String notifyEmailBody) {
		this.notifyEmailBody = notifyEmailBody;
	}

	public void setJobDao(JobDAO jobDao) {
		this.jobDao = jobDao;
	}

	public JobDAO getJobDao() {
		return jobDao;
	}

	public void setAmHomeDao(AMHomeDAO amHomeDao) {
		this.amHomeDao = amHomeDao;
	}

	public AMHomeDAO getAmHomeDao() {
		return amHomeDao;
	}

	public int resumeJob(int jobId) throws Exception {
		return runJob(jobId, "RESUME");
	}

	public int runJob(int jobId) throws Exception {
		return runJob(jobId, "RUN");
	}
	
	/**
	 * Runs the steps of the job in order. Consecutive steps with the same step
	 * sequence are queued together and run as one group. For each step the
	 * program class is loaded, wrapped in a logging advice and handed its
	 * parameters. Steps already completed (C or W) are not run again.
	 * 
	 * - A paused step pauses the job (status P).
	 * - An error stops the job with status E.
	 * - Otherwise the job ends with status C, or W if any step completed
	 *   with warnings.
	 * 
	 * An audit log entry is written when the job fails or finishes.
	 */
	
	private int runJob(int jobId, String mode) throws Exception {

		JobStepsBean jobStepBean = null;
		JobBean jobBean = jobDao.getJob(jobId);
		// RESUME accepts only Paused (P) or Error (E) jobs and RUN accepts only Not Executed (N)
		// jobs; any other status throws before anything is written.
		if("RESUME".equals(mode)){
			if( !"P".equalsIgnoreCase(jobBean.getStatusCode()) && !"E".equalsIgnoreCase(jobBean.getStatusCode())){ // paused and errored jobs can be resumed
				throw new Exception("Cannot resume a job with status " + getStatusFromCode(jobBean.getStatusCode()) + " and schedule ID "+ getScheduleId(jobId) +".");
			}
		} else {
			if( !"N".equalsIgnoreCase(jobBean.getStatusCode()) ){
				throw new Exception("Cannot run a job with status " + 
						getStatusFromCode(jobBean.getStatusCode()) + 
						" and schedule ID "+ getScheduleId(jobId) +".");
			}
		}

		// get the AMHome bean once, it is handed to every step's service
		DbDataRepositoryBean amHomeBean = amHomeDao.getAMHome();
		
		// The job is marked Running (R) with a start time before any step runs, so every failure
		// below must overwrite this with E.
		jobDao.updateJobForStartAndStatus(jobId,"R",
				Calendar.getInstance().getTime());
		
		List lstJobSteps = jobBean.getSteps();
		
		List<AMThread> serviceThreads = new ArrayList<AMThread>();
		
		String userId = "";
		int totalSteps = lstJobSteps.size();
		boolean pauseFlag = false;
		boolean stepCompletedWithWarnings = false;
		
		for (int j = 0; j<totalSteps; j++) {
			jobStepBean = (JobStepsBean)lstJobSteps.get(j);
			
			try{
				//get the job step owner user id	
				userId = jobDao.getUserDetailsForStep(jobStepBean.getJobStepId())[3];
				ProgramBean objProgramBean = jobStepBean.getProgram();
				String programName = objProgramBean.getProgramCmd();
				// The program command must name a class with a public no-argument constructor that
				// implements Service. Any failure here goes to the Exception handler and ends the
				// job with E.
				Service objService = (Service) Class.forName(programName).newInstance();

				AMEngineLogAdvice advice = new AMEngineLogAdvice();
				advice.setJobDao(jobDao);
				
				// using AOP to weave in log code in service impl objects

				ProxyFactory proxyfactory = new ProxyFactory(objService);
				proxyfactory.addAdvice(advice); 
				// A CGLIB proxy subclasses the concrete service class, so that class must not be
				// final.
				proxyfactory.setProxyTargetClass(true); // make sure this is set to true to use CGLIB generated proxies
                
				Service serviceWithAdvice = (Service)proxyfactory.getProxy();
                
				HashMap args = new HashMap();
				List jobParams = jobDao.getJobStepParams(jobStepBean.getJobStepId());
				for(int i=0;i < jobParams.size();i++) {
					JobStepParamsBean bean=  (JobStepParamsBean)jobParams.get(i);
					Object value = null;
					// Type N values become Integer. For example "42" gives 42, while a blank value
					// stores null under the parameter name. A non-numeric value throws
					// NumberFormatException and fails the job.
					if("N".equals(bean.getDataType())){
						if(bean.getValue() != null && bean.getValue().trim().length() > 0) {
							value = new Integer(bean.getValue());
						}
					} else {
						value = bean.getValue();
					}
					args.put(bean.getName(), value);
				}
				
				//hand over the Informia Home bean to the service impl
				serviceWithAdvice.setAMHome(amHomeBean);
				
				// A thread is built for every step, but below only steps not yet C or W are
				// queued.
				AMServiceThread serviceThread = 
					new AMServiceThread(serviceWithAdvice, jobId, jobStepBean, args, jobDao);

				// a step that already completed with warnings keeps the job's warning status
				if("W".equalsIgnoreCase(jobStepBean.getStatusCode())){
					stepCompletedWithWarnings = true;
				}
				
				// only steps not yet completed are run
				if ( !"C".equalsIgnoreCase(jobStepBean.getStatusCode()) &&
					 !"W".equalsIgnoreCase(jobStepBean.getStatusCode()) ){
					serviceThreads.add(serviceThread);
				}
				
				// Steps must be ordered so equal step sequences are adjacent. For sequences 1,1,2,
				// steps 0 and 1 are queued together at j=1 and step 2 runs alone at j=2. Equal
				// sequences that are not adjacent form separate groups.
				if((j + 1) < totalSteps 
						&& ((JobStepsBean)lstJobSteps.get(j+1)).getStepSeq() == jobStepBean.getStepSeq()) {
					continue;
				} else {
					// Thread results are read only after this call returns, for every thread in
					// the group.
					AMThreadQueueManager.queueThreadList(serviceThreads);
					boolean hasErrors = false;
					Exception e = null;
					// Aborted threads are not errors. When several threads fail, only the last
					// error stack read is kept and thrown.
					for(int i=0; i<serviceThreads.size(); i++){

						AMServiceThread service = (AMServiceThread)serviceThreads.get(i);
						if(service.isPaused()) {
							pauseFlag = true;
						} else {
							if ( !service.isComplete() ){ // Status E or W
								if ( service.isCompleteWithWarnings() ){
									stepCompletedWithWarnings = true;
								} else {
									if ( !service.isAborted() ){
										e = service.getErrorStack();
										hasErrors = true;
									}
								}
							}
						}
						// send notification if the notification flag is set
						// for this step
						if(service.getJobStepsBean().getNotifyFlag()){
							// Notification failures are logged only; they never change the job or
							// step status.
							try {
								notify(service.getJobStepsBean(), jobBean);
							} catch (Exception me){
								System.err.println("Exception while sending notification. Ignoring the exception.");
								me.printStackTrace();
							}
						} 
						//pause the job if the step level pause flag is set
						if (service.getJobStepsBean().getPauseFlag()){
							pauseFlag = true;
						}
						// this is for a program that pauses itself from within
						if(service.isPaused()){
							pauseFlag = true;
						}
					}
					//if any thread reported a serious error, stop the job execution
					if(hasErrors){
						throw e;
						
					//application not paused (yet) so go on to the next step
					} else { 
						//create a fresh set of threads
						serviceThreads = new ArrayList<AMThread>(); 
					}		
					
				}
			} catch (PauseServiceException e) {
				pauseFlag = true;
			}
			catch (PauseWithWarningException pwe){
				pauseFlag = true;
			}
			catch (Exception e){
				e.printStackTrace();
				jobDao.updateJobForCompletionAndStatus(jobId,
						"E", Calendar.getInstance().getTime());
				jobBean.setStatusCode("E");
				AuditDAO auditDAO = (AuditDAO)AMBeanFactory.get("auditDAO");
				String eName="Job";
				//audit
				AuditHeaderBean auditHeaderBean=new AuditHeaderBean();
				auditHeaderBean.setUserID(Integer.parseInt(userId));
				auditHeaderBean.setDestRepID(null);
				auditHeaderBean.setDestRepName("ILM");
				auditHeaderBean.setObjType("Job");
				auditHeaderBean.setObjID(null);
				auditHeaderBean.setObjName(eName);
				auditHeaderBean.setComponent("Job");
				auditHeaderBean.setSrcRepID(null);
				auditHeaderBean.setSrcRepName(null);
				auditHeaderBean.setAction("action_execute_job");
				auditHeaderBean.setAuditLevel("level_execute_job");
				List<String> messages=new ArrayList<String>();
				messages.add("Job No="+jobId+" - Job Name ="+jobBean.getName()+" - Status = Fail");
				auditDAO.addAuditLog(auditHeaderBean, messages,"Execute_Job");
				
				return -1;
			} catch (Error e){
				e.printStackTrace();
				jobDao.updateJobForCompletionAndStatus(jobId,
						"E", Calendar.getInstance().getTime());
				jobBean.setStatusCode("E");
				AuditDAO auditDAO = (AuditDAO)AMBeanFactory.get("auditDAO");
				String eName="Job";
				//audit
				AuditHeaderBean auditHeaderBean=new AuditHeaderBean();
				auditHeaderBean.setUserID(Integer.parseInt(userId));
				auditHeaderBean.setDestRepID(null);
				auditHeaderBean.setDestRepName("ILM");
				auditHeaderBean.setObjType("Job");
				auditHeaderBean.setObjID(null);
				auditHeaderBean.setObjName(eName);
				auditHeaderBean.setComponent("Job");
				auditHeaderBean.setSrcRepID(null);
				auditHeaderBean.setSrcRepName(null);
				auditHeaderBean.setAction("action_execute_job");
				auditHeaderBean.setAuditLevel("level_execute_job");
				List<String> messages=new ArrayList<String>();
				messages.add("Job No="+jobId+" - Job Name ="+jobBean.getName()+" - Status = Fail");
				auditDAO.addAuditLog(auditHeaderBean, messages,"Execute_Job");
				
				return -1;
			}
			// A pause takes effect only while steps remain. A pause on the last group lets the job
			// finish as C or W. Completed steps keep C or W, so a later RESUME skips them.
			if(pauseFlag && (j + 1 < totalSteps)) {
				jobDao.updateJobStatus(jobId, "P");
				return 0;
			}    
		}

		// W takes precedence over C when any step, from this run or an earlier one, completed with
		// warnings.
		if(stepCompletedWithWarnings) {
			jobDao.updateJobForCompletionAndStatus(jobId,
					"W", Calendar.getInstance().getTime());
		} else {
			jobDao.updateJobForCompletionAndStatus(jobId,
				"C", Calendar.getInstance().getTime());
		}
		
		AuditDAO auditDAO = (AuditDAO)AMBeanFactory.get("auditDAO");
		
		String status = "";
		// The audit status is "Success" only when the last step bean's code is C; otherwise the
		// message carries an empty status.
		if	(jobStepBean.getStatusCode().trim().equalsIgnoreCase("C"))
		{
			status = "Success";
		}
		String eName="Job";
		AuditHeaderBean auditHeaderBean=new AuditHeaderBean();
		auditHeaderBean.setUserID(Integer.parseInt(userId));
		auditHeaderBean.setDestRepID(null);
		auditHeaderBean.setDestRepName("ILM");
		auditHeaderBean.setObjType("Job");
		auditHeaderBean.setObjID(null);
		auditHeaderBean.setObjName(eName);
		auditHeaderBean.setComponent("Job");
		auditHeaderBean.setSrcRepID(null);
		auditHeaderBean.setSrcRepName(null);
		auditHeaderBean.setAction("action_execute_job");
		auditHeaderBean.setAuditLevel("level_execute_job");
		List<String> messages=new ArrayList<String>();
		messages.add("Job No="+jobId+" - Job Name ="+jobBean.getName()+" - Status = "+status);
		auditDAO.addAuditLog(auditHeaderBean, messages,"Execute_Job");
		
		return 0;
	}

	public int terminateJob(int jobId) throws Exception{
		JobBean jobBean = jobDao.getJob(jobId);
		// Only P, E or N jobs can be terminated. The job is set to T with a completion time, and
		// no step is touched.
		if( !"P".equalsIgnoreCase(jobBean.getStatusCode()) && 
			!"E".equalsIgnoreCase(jobBean.getStatusCode()) &&
			!"N".equalsIgnoreCase(jobBean.getStatusCode())){ // terminate can be done only in following three statuses
			throw new Exception("Cannot terminate a job with status " + 
					getStatusFromCode(jobBean.getStatusCode()) + 
					" and schedule ID "+ getScheduleId(jobId) +".");
		}
		
		jobDao.updateJobForCompletionAndStatus(jobId, "T", Calendar.getInstance().getTime());

		return 0;
	}
	

	private void notify (JobStepsBean jobStepBean, JobBean job)
	   throws Exception {		
		String[] userDetails = jobDao.getUserDetailsForStep(jobStepBean.getJobStepId());
		
		// Index 1 of the user details is used as the owner name in the text, and index 2 below as
		// the recipient.
		String []email = generateEmailText(jobStepBean.getStatusCode(), jobStepBean.getStepName(),
				""+job.getJobId(), job.getName() == null ? "" : job.getName(), 
		        userDetails[1]);
		
		new HashMap();
		String host  = amHomeDao.getMailServer();

		String subject = email[0];
		String body = email[1];
		String from = notifyEmailFrom;
		String to = userDetails[2];
		
		emailService.notify(host, subject, body, from, to);
	}
		
    public String[] generateEmailText(String istrNotifyEventCode, String istrStepName,
    		                          String istrScheduleJobId, String istrJobName,
    		                          String istrJobOwnerName)
    {
    	String []lobjEmailText = new String[2];//lstrSubjLine,lstrEmailBody
    	String lstrEmailBody = "";
    	String lstrEmailSubject = "";
    	String istrNotifyEvent = getStatusFromCode(istrNotifyEventCode); // for email
    	
    	// Templates are split on whitespace. Any token containing "@" is a placeholder; a token
    	// with "@" but no known name is dropped, along with any punctuation attached to it. Body
    	// "Job @istrJobName is @istrNotifyEvent" with job name "Load" and code "E" gives "Job Load
    	// is Error " with a trailing space.
    	StringTokenizer bodyToken = new StringTokenizer(notifyEmailBody);
    	String temp;
    	while(bodyToken.hasMoreElements()){
    		temp = (String)bodyToken.nextElement();	
    		if (temp.indexOf("@") != -1){
    		    if (temp.indexOf("istrNotifyEvent") != -1){
    		    	lstrEmailBody = lstrEmailBody + istrNotifyEvent + " " ;		    	
    		    }	    
    		    if (temp.indexOf("istrScheduleJobId") != -1){
    		    	lstrEmailBody = lstrEmailBody + istrScheduleJobId + " " ;		    	
    		    }    		    
    		    if (temp.indexOf("istrJobName") != -1){
    		    	lstrEmailBody = lstrEmailBody + istrJobName + " " ;		    	
    		    }  
    		    if (temp.indexOf("istrJobOwnerName") != -1){
    		    	lstrEmailBody = lstrEmailBody + istrJobOwnerName + " " ;		    	
    		    }  
    		    if (temp.indexOf("istrStepName") != -1){
    		    	lstrEmailBody = lstrEmailBody + istrStepName + " " ;		    	
    		    }  
    		}else{
    			lstrEmailBody = lstrEmailBody + temp + " " ;		    	
    		}    		
    	}
    	// The subject supports only the istrNotifyEvent and istrStepName placeholders.
    	StringTokenizer subjectToken = new StringTokenizer(notifyEmailSubject);
    	while(subjectToken.hasMoreElements()){
    		temp = (String)subjectToken.nextElement();	
    		if (temp.indexOf("@") != -1){
    		    if (temp.indexOf("istrNotifyEvent") != -1){
    		    	lstrEmailSubject = lstrEmailSubject + istrNotifyEvent + " " ;		    	
    		    }	    
    		    if (temp.indexOf("istrStepName") != -1){
    		    	lstrEmailSubject = lstrEmailSubject + istrStepName + " " ;		    	
    		    }
    		}else{
    			lstrEmailSubject = lstrEmailSubject + temp + " " ;		    	
    		}    		
    	}
    	
    	lobjEmailText[0] = lstrEmailSubject;//subjectline
    	lobjEmailText[1] = lstrEmailBody;//emailbody
    	return lobjEmailText;
    }
    
    private String getStatusFromCode(String statusCode) {
		// Matching is case-sensitive. Lower-case or unknown codes are returned as given.
		if("C".equals(statusCode)){
			return "Completed";
		} else if("T".equals(statusCode)) {
			return "Terminated";
		} else if("N".equals(statusCode)) {
			return "Not Executed";
		} else if("P".equals(statusCode)) {
			return "Paused";
		} else if("R".equals(statusCode)) {
			return "Running";
		} else if("E".equals(statusCode)) {
			return "Error";
		} else if("W".equals(statusCode)) {
			return "Warning";
		} else {
			return statusCode;
		}
	}

	/* (non-Javadoc)
	 * @see com.vallaza.services.InformiaEngine#getJobId(int)
	 */
	public int getJobId(int scheduleId) throws Exception {
		int jobId = jobDao.getJobId(scheduleId);
		// Ids below 1 are treated as not found.
		if(jobId < 1) {
			throw new Exception("Job not found for schedule ID " + scheduleId);
		}
		return jobId;
	}
	
	/* (non-Javadoc)
	 * @see com.vallaza.services.InformiaEngine#getScheduleId(int)
	 */
	public int getScheduleId(int jobId) throws Exception  {
		int scheduleId = jobDao.getScheduleId(jobId);
		// Ids below 1 are treated as not found.
		if(scheduleId < 1) {
			throw new Exception("Schedule not found for job ID" + jobId);
		}
		return scheduleId;
	}

}
