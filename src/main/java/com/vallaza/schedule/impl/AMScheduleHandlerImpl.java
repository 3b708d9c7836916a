/*
 * Runs, resumes and terminates the jobs of a schedule, and emails people about how they ended.
 * runJob reads a schedule's definitions and sorts them by priority. For each one it loads a
 * JobHandler class named in the database and creates a job. It then reads the schedule's jobs back
 * and queues them in batches of equal priority on AMThreadQueueManager, stopping when a batch's
 * checked thread has not completed. resumeJob queues the jobs found for a given job in the same
 * way. Each outcome goes through notify, which matches the job's status code against the
 * schedule's notification flag and fills the subject and body templates into an email.
 */
package com.vallaza.schedule.impl;

import com.vallaza.constants.InformiaConstants;
import com.vallaza.dao.JobDAO;
import com.vallaza.domain.impl.JobBean;
import com.vallaza.domain.impl.ScheduleDefinitionBean;
import com.vallaza.domain.impl.SchedulerBean;
import com.vallaza.jdbc.AMJdbcTemplate;
import com.vallaza.schedule.AMScheduleHandler;
import com.vallaza.services.EmailService;
import com.vallaza.services.InformiaEngine;
import com.vallaza.services.jobhandler.JobHandler;
import com.vallaza.services.thread.AMSchedulerThread;
import com.vallaza.services.thread.AMThread;
import com.vallaza.services.thread.AMThreadQueueManager;
import com.vallaza.util.DateUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;

public class AMScheduleHandlerImpl implements AMScheduleHandler, InformiaConstants {

    private AMJdbcTemplate amJdbcTemplate;
    private int homePlatformId;
    private InformiaEngine informiaEngine;
    private JobDAO jobDAO;
    /**
     * The subject and body templates are split on whitespace by generateEmailText, and any word
     * containing "@" is treated as a placeholder.
     */
    private String notifyEmailFrom;
    private String notifyEmailSubject;
    private String notifyEmailBody;
    private EmailService emailService;
    /**
     * Reassigned from a class name read from the database each time runJob or terminateJob loads a
     * handler, so it holds the handler loaded last.
     */
    private JobHandler jobHandler;

    @Override
    public void runJob(int scheduleId, int amUserId) throws Exception {

        log("in AMScheduleHandlerImpl runJob method");
        int defId;
        String jobHandlerImplName;
        List<JobBean> lstJobBean = new ArrayList<JobBean>();
        List<AMThread> schedulerThreads = new ArrayList<AMThread>();

        // Each row becomes one ScheduleDefinitionBean for a definition in the schedule.
        List<ScheduleDefinitionBean> lstSchedDefBeans = amJdbcTemplate.query("AM#GetDefIdByPassingScheduleId#Select", homePlatformId, new Object[]{new Integer(scheduleId)}, new RowMapper() {
            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                ScheduleDefinitionBean schedDefBean = new ScheduleDefinitionBean();
                schedDefBean.setScheduleId(rs.getInt("SCHEDULE_ID"));
                schedDefBean.setDefintionId(rs.getInt("DEFINITION_ID"));
                schedDefBean.setProcessId(rs.getInt("PROCESS_ID"));
                schedDefBean.setDestinationRepositoryId(rs.getInt("DEST_REP_ID"));
                schedDefBean.setSourceRepositoryId(rs.getInt("SRC_REP_ID"));
                schedDefBean.setDefinitionName(rs.getString("DEFN_NAME"));
                schedDefBean.setDefinitionDesc(rs.getString("DEFN_DESC"));
                schedDefBean.setStatus(rs.getString("STATUS"));
                schedDefBean.setDefinitionPriority(rs.getInt("PRIORITY"));
                return schedDefBean;
            }
        });
        // An empty schedule fails before any job is created or queued.
        if (lstSchedDefBeans.isEmpty()) {
            throw new Exception("There are no definitions in this schedule.");
        } else {
            // order the Definitions by priority
            ScheduleDefinitionBean db = null;
            // Exchange sort, ascending by priority, so the lowest number runs first. For
            // priorities 3,1,2: when i=0, 3 and 1 swap to give 1,3,2; when i=1, 3 and 2 swap to
            // give 1,2,3.
            for (int i = 0; i < (lstSchedDefBeans.size() - 1); i++) {
                for (int j = i + 1; j < lstSchedDefBeans.size(); j++) {
                    if (lstSchedDefBeans.get(i).getDefinitionPriority() > lstSchedDefBeans.get(j)
                            .getDefinitionPriority()) {
                        db = lstSchedDefBeans.get(i);
                        lstSchedDefBeans.set(i, lstSchedDefBeans.get(j));
                        lstSchedDefBeans.set(j, db);
                    }
                }
            }
            for (ScheduleDefinitionBean schedDefBean : lstSchedDefBeans) {
                defId = schedDefBean.getDefintionId();
                // Class.forName(...).newInstance() needs a public no-argument constructor. If the
                // class is missing, the method throws, and jobs already created for earlier
                // definitions stay in place.
                jobHandlerImplName = (String) amJdbcTemplate.queryForObject("AM#GetJobHandlerClassName#Select", homePlatformId, new Object[]{new Integer(defId)}, String.class);
                jobHandler = (JobHandler) Class.forName(jobHandlerImplName).newInstance();
                jobHandler.setAmJdbcTemplate(amJdbcTemplate);
                jobHandler.setHomePlatformId(homePlatformId);
                jobHandler.setJobDao(jobDAO);
                // Every definition has its job created before any thread is built or queued below.
                jobHandler.createJob(defId, schedDefBean.getScheduleId(), amUserId);
            }
            // The grouping below only joins neighbouring rows with the same priority, so rows are
            // expected to arrive grouped by priority.
            lstJobBean = amJdbcTemplate.query("AM#ScheduleGetJobIdAndPriority#Select", homePlatformId, new Object[] {new Integer(scheduleId)}, new RowMapper() {

                public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                    JobBean jobBean = new JobBean();
                    jobBean.setJobId(rs.getInt("JOB_ID"));
                    jobBean.setPriority(rs.getInt("PRIORITY"));
                    return jobBean;
                }
            });
            log("Number of jobs in list :" + lstJobBean.size());
            int jobId;
            int priority;
            // Builds one batch per run of equal priorities. For priorities 1,1,2: i=0 continues,
            // i=1 queues the first two jobs together, and i=2 queues the third alone.
            for (int i = 0; i < lstJobBean.size(); i++) {
                jobId = lstJobBean.get(i).getJobId();
                priority = lstJobBean.get(i).getPriority();
                AMSchedulerThread schedulerThread = new AMSchedulerThread(jobId, priority, informiaEngine, jobDAO);
                schedulerThreads.add(schedulerThread);
                // Stamps the user and the current time on each job when it joins a batch, before
                // the batch is queued.
                updateLastUpdatedBy(jobId, amUserId);
                /** Checking whether the next job has same priorityId. If yes, then continue the for loop to
                 *  create the next job thread instance. If no, then submit the job thread list to the queue and
                 *  generate notification.
                 */
                if((i+1<lstJobBean.size()) && (lstJobBean.get(i+1).getPriority()==priority))continue;
                log("Submitting job thread/s to thread queue manager");
                // Status and completion are read right after this call returns.
                AMThreadQueueManager.queueThreadList(schedulerThreads);
                // Only the last thread of the batch is checked and notified here, so the other
                // jobs in the same batch send no email from this method.
                schedulerThread = (AMSchedulerThread) schedulerThreads.get(schedulerThreads.size()-1);
                notify(schedulerThread.getId(),jobDAO.getJob(schedulerThread.getId()).getStatusCode());
                log("Status of Job "+schedulerThread.getId()+ " is : "+jobDAO.getJob(schedulerThread.getId()).getStatusCode());
                // A finished batch clears the list for the next priority. An unfinished one ends
                // the method and leaves later batches unqueued.
                if(schedulerThread.isCompleted()){
                    log("all job/s got executed");
                    schedulerThreads = new ArrayList<AMThread>();
                } else {
                    return;                    
                }
            }

        }

    }

    @Override
    public void resumeJob(int jobId, int amUserId) throws Exception {

        List<JobBean> lstJobBean = new ArrayList<JobBean>();
        List<AMThread> schedulerThreads = new ArrayList<AMThread>();
        // The resumed job's id is the query parameter, and each row gives a job id with its
        // priority.
        lstJobBean = amJdbcTemplate.query("AM#GetJobIdsForASchedule#Select", homePlatformId, new Object[] {new Integer(jobId)}, new RowMapper() {

            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                JobBean jobBean = new JobBean();
                jobBean.setJobId(rs.getInt("JOB_ID"));
                jobBean.setPriority(rs.getInt("PRIORITY"));
                return jobBean;
            }
        });
        int tempJobId;
        int priority;
        for (int i = 0; i < lstJobBean.size(); i++) {
            tempJobId = lstJobBean.get(i).getJobId();
            priority = lstJobBean.get(i).getPriority();            
            AMSchedulerThread schedulerThread = new AMSchedulerThread(tempJobId, priority, informiaEngine, jobDAO);
            // The resumed job goes to the front of its batch; the other jobs are appended in row
            // order.
            if(tempJobId==jobId){
                schedulerThreads.add(0, schedulerThread);
            }else{
                schedulerThreads.add(schedulerThread);
            }
            updateLastUpdatedBy(tempJobId, amUserId);
            /** Checking whether the next job has same priorityId. If yes, then continue the for loop to
             *  create the next job thread instance. If no, then submit the job thread list to the queue and
             *  generate notification.
             */
            if((i+1<lstJobBean.size()) && (lstJobBean.get(i+1).getPriority()==priority))continue;
                log("Submitting job thread/s to thread queue manager");
                AMThreadQueueManager.queueThreadList(schedulerThreads);
                // Unlike runJob, every thread in the batch is notified in order. The first one not
                // completed ends the method, so the threads after it in that batch get no email.
                for(int j=0;j<schedulerThreads.size();j++){
                    schedulerThread = (AMSchedulerThread) schedulerThreads.get(j);
                    notify(schedulerThread.getId(),jobDAO.getJob(schedulerThread.getId()).getStatusCode());
                    log("Status of Job "+schedulerThread.getId()+ " is : "+jobDAO.getJob(schedulerThread.getId()).getStatusCode());
                    if(!schedulerThread.isCompleted()) return;
                }
                log("all job/s got executed");
                schedulerThreads = new ArrayList<AMThread>();
        }
    }

    @Override
    public void terminateJob(int jobId, int amUserId) throws Exception {

        // Read before anything is terminated. If the job has no notification row, get(0) throws
        // and the job is not terminated.
        SchedulerBean scheduleBean = getNotificationInfo(jobId);
        int notificationType = scheduleBean.getScheduleNotificationFlag();
        // This handler is given the template and platform id but not jobDAO, unlike the handlers
        // loaded in runJob.
        String jobHandlerImplName = (String) amJdbcTemplate.queryForObject("AM#GetJobHandlerForJob#Select", homePlatformId, new Object[]{jobId}, String.class);
        jobHandler = (JobHandler) Class.forName(jobHandlerImplName).newInstance();
        jobHandler.setAmJdbcTemplate(amJdbcTemplate);
        jobHandler.setHomePlatformId(homePlatformId);
        log("job handler is :"+jobHandler.getClass());
        updateLastUpdatedBy(jobId,amUserId);
        // The handler terminates the job first, then the engine does.
        jobHandler.terminateJob(jobId);
        informiaEngine.terminateJob(jobId);        
        log("Job "+jobId+" is terminated.");
        // Flags 2, 4, 6 and 7 send a termination email from here. In notify, a "T" status sends
        // one only for flags 3, 5, 6 and 7.
        if (scheduleBean.getScheduleNotificationEmail() != null &&
                   (notificationType == 2 || notificationType == 4
                     || notificationType == 6 || notificationType == 7)) {
            // A failed email is logged and swallowed, so the job still counts as terminated.
            try {
                notify(scheduleBean.getScheduleNotificationEmail(), jobId, jobDAO.getJob(jobId).getName(), "Terminated");
            } catch (Exception me) {
                // whether notification works or not, let the scheduling happen
                log("Exception while sending notification. Ignoring the exception.");
                me.printStackTrace();
            }
        }
    }

    /**
     * Maps a status to an email. P and N send nothing. C and W use flags 1, 4, 5 and 7, and any
     * other status uses flags 3, 5, 6 and 7, labelled Terminated for T and Error otherwise. It has
     * no email address of its own, so nothing is sent when the schedule's email is null. Status
     * letters are compared ignoring case.
     */
    private void notify(int jobId,String status) throws Exception{
        SchedulerBean scheduleBean = getNotificationInfo(jobId);
        int notificationType = scheduleBean.getScheduleNotificationFlag();

        if("P".equalsIgnoreCase(status) || "N".equalsIgnoreCase(status)){
            // no notification for these statuses
        }else if("C".equalsIgnoreCase(status) || "W".equalsIgnoreCase(status)){
            if (scheduleBean.getScheduleNotificationEmail() != null &&
                    (notificationType == 1 || notificationType == 4
                   || notificationType == 5 || notificationType == 7)) {
            try {
                if("W".equalsIgnoreCase(status)){
                    notify(scheduleBean.getScheduleNotificationEmail(), jobId, jobDAO.getJob(jobId).getName(), "Warning");
                }else{
                    notify(scheduleBean.getScheduleNotificationEmail(), jobId, jobDAO.getJob(jobId).getName(), "Completed");
                }
                } catch (Exception me) {
                    // whether notification works or not, let the scheduling happen
                    log("Exception while sending notification. Ignoring the exception.");
                    me.printStackTrace();
                }
            }
        }else {
            if (scheduleBean.getScheduleNotificationEmail() != null &&
                   (notificationType == 3 || notificationType == 6
                    || notificationType == 5 || notificationType == 7)) {
            try {
                if("T".equalsIgnoreCase(status)){
                    notify(scheduleBean.getScheduleNotificationEmail(), jobId, jobDAO.getJob(jobId).getName(), "Terminated");
                }else{
                    notify(scheduleBean.getScheduleNotificationEmail(), jobId, jobDAO.getJob(jobId).getName(), "Error");
                }

                } catch (Exception me) {
                    // whether notification works or not, let the scheduling happen
                    log("Exception while sending notification. Ignoring the exception.");
                    me.printStackTrace();
                }
            }
        }
    }

    // Getters and Setters
    public AMJdbcTemplate getAmJdbcTemplate() {
        return amJdbcTemplate;
    }

    public void setAmJdbcTemplate(AMJdbcTemplate theAmJdbcTemplate) {
        this.amJdbcTemplate = theAmJdbcTemplate;
    }

    public int getHomePlatformId() {
        return homePlatformId;
    }

    public void setHomePlatformId(int homePlatformId) {
        this.homePlatformId = homePlatformId;
    }

    public InformiaEngine getInformiaEngine() {
        return informiaEngine;
    }

    public void setInformiaEngine(InformiaEngine informiaEngine) {
        this.informiaEngine = informiaEngine;
    }

    public JobDAO getJobDAO() {
        return jobDAO;
    }

    public void setJobDAO(JobDAO jobDAO) {
        this.jobDAO = jobDAO;
    }      
    
    /**
     * The parameters go in the order user, timestamp, job id, which must match the placeholders of
     * the named update statement.
     */
    private void updateLastUpdatedBy(int jobId, int amUserId){

    	Timestamp tStamp;
    	tStamp = DateUtil.getCurrentDate();
         amJdbcTemplate.update("AM#UpdateLastUpdatedAmuId#Update", homePlatformId, new Object[] {amUserId,tStamp,jobId});
    }

    /**
     * Returns the first row only. Extra rows are ignored, and having no row throws
     * IndexOutOfBoundsException.
     */
    private SchedulerBean getNotificationInfo(int jobId) throws Exception {
        List<SchedulerBean> lstSchedBeans = amJdbcTemplate.query("AM#ScheduleGetNotificationInfoForJob#Select", homePlatformId, new Object[] {new Integer(jobId)}, new RowMapper() {

            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                SchedulerBean schedBean = new SchedulerBean();
                schedBean.setScheduleNotificationEmail(rs.getString("SCHEDULE_NOTIFICATION_EMAIL"));
                schedBean.setScheduleNotificationFlag(rs.getInt("SCHEDULE_NOTIFICATION_FLAG"));
                return schedBean;
            }
        });
        return lstSchedBeans.get(0);
    }
    
    
    /**
     * Looked up again for every email sent. No row becomes a checked Exception with a message for
     * the administrator.
     */
    public String getMailServer() throws Exception {
		String mailServer = "";
		try {
			mailServer = (String) amJdbcTemplate.queryForObject(
					"AM#HomeMailServer#Select", homePlatformId, mailServer
							.getClass());
		} catch (EmptyResultDataAccessException e) {
			throw new Exception(
					"There is no mail server configured. Contact a " +
					"Data Archive Administrator.");
		}
		return mailServer;
	}

    
    /**
     * A null job name becomes an empty string. Index 0 of the generated text is the subject and
     * index 1 is the body. The mail server is looked up after the text is built, so a missing
     * server fails after templating.
     */
    private void notify(String to, int jobId, String jobName, String jobStatus) throws Exception {
		String []email = generateEmailText(jobStatus, ""+jobId, (jobName==null)?"":jobName);
		String host = getMailServer();

		String from = notifyEmailFrom;
		emailService.notify(host, email[0], email[1], from, to);
	}

    public String[] generateEmailText(String istrNotifyEvent,
			String istrScheduleJobId, String istrJobName) {
		String lstrEmailBody = "";
		String lstrEmailSubject = "";
		String lobjEmailText[] = new String[2];
		StringTokenizer bodyToken = new StringTokenizer(notifyEmailBody);
		while (bodyToken.hasMoreElements()) {
			String temp = (String) bodyToken.nextElement();

			if (temp.indexOf("@") != -1) {
				// Unlike the subject, the body also takes the job id, and it matches placeholder
				// names without needing the "@" right before them.
				if (temp.indexOf("istrNotifyEvent") != -1)
					lstrEmailBody +=istrNotifyEvent+" ";
                if (temp.indexOf("istrScheduleJobId") != -1)
					lstrEmailBody +=istrScheduleJobId+" ";

				if (temp.indexOf("istrJobName") != -1)
					lstrEmailBody +=istrJobName+" ";
			} else {
				lstrEmailBody += temp+ " ";
			}
		}

		StringTokenizer subjectToken = new StringTokenizer(notifyEmailSubject);

		while (subjectToken.hasMoreElements()) {
			String temp = (String) subjectToken.nextElement();

			if (temp.indexOf("@") != -1) {
				if (temp.indexOf("istrNotifyEvent") != -1)
					lstrEmailSubject +=istrNotifyEvent+" ";
				// Here the job name is only matched when "@" comes right before it. The subject
				// has no job-id placeholder.
				if (temp.indexOf("@istrJobName") != -1)
					lstrEmailSubject +=istrJobName+" ";
			} else {
				lstrEmailSubject+= temp+" ";
			}
		}

		// Both strings end with a space whenever their template has any words.
		lobjEmailText[0] = lstrEmailSubject;
		lobjEmailText[1] = lstrEmailBody;
        log(lobjEmailText[0]);
        log(lobjEmailText[1]);
		return lobjEmailText;
	}
    /**
     * Every message goes to standard error rather than to a logging framework.
     */
    public static void log(String msg) {
           System.err.println(msg);
    }

    public String getNotifyEmailFrom() {
		return notifyEmailFrom;
	}

	public void setNotifyEmailFrom(String notifyEmailFrom) {
		this.notifyEmailFrom = notifyEmailFrom;
	}

	public String getNotifyEmailSubject() {
		return notifyEmailSubject;
	}

	public void setNotifyEmailSubject(String notifyEmailSubject) {
		this.notifyEmailSubject = notifyEmailSubject;
	}

	public String getNotifyEmailBody() {
		return notifyEmailBody;
	}

	public void setNotifyEmailBody(String notifyEmailBody) {
		this.notifyEmailBody = notifyEmailBody;
	}
    public EmailService getEmailService() {
		return emailService;
	}
	public void setEmailService(EmailService emailService) {
		this.emailService = emailService;
	}
}
