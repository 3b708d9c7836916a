/*
 * Creates a schedule only after emailing a notification to the schedule's notification address.
 * The mail server and port come from repository attributes, and the subject, body and sender come
 * from the engine bean.
 */
package com.vallaza.dao.impl;

import com.vallaza.dao.DataRepositoryDAO;
import com.vallaza.domain.impl.SchedulerBean;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.services.InformiaEngine;
import com.vallaza.services.impl.InformiaEngineImpl;

public class ScheduleForDB2ZOSDAOImpl extends SchedulerDAOImpl {
	
	private static final String MAILSERVER="MAIL_SERVER";
	private static final String MAILPORT = "MAIL_PORT";
	
	/**
	 * Override the createSchedule() method. Sends an email notification and then creates the schedule
	 */
	public int createSchedule(SchedulerBean schedulerBean, int amuId)throws Exception {
		InformiaEngine engine = (InformiaEngineImpl)AMBeanFactory.get("engine");
		
		DataRepositoryDAO repDAO=(DataRepositoryDAO)AMBeanFactory.get("dataRepositoryDAO");
		String mailServer=repDAO.getRepositoryAttributeValue(MAILSERVER,0).getAttributeValue();
		String mailPort=repDAO.getRepositoryAttributeValue(MAILPORT,0).getAttributeValue();
		String mailTo=schedulerBean.getScheduleNotificationEmail();
		
		// The port must be numeric text, otherwise parseInt throws and no schedule is created.
		engine.getEmailService().notify(mailServer,Integer.parseInt(mailPort),
				engine.getNotifyEmailSubject(), engine.getNotifyEmailBody(), 
				engine.getNotifyEmailFrom(),mailTo);
		
		// Reached only if sending the email threw no exception.
		return super.createSchedule(schedulerBean, amuId);
	}
}
