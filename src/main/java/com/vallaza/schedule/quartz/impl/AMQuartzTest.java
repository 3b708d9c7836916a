/*
 * Starts the scheduler from a main method that builds a Spring XmlBeanFactory from fixed file
 * paths, resolves its placeholders from a properties file and registers it with AMBeanFactory. The
 * factory must be registered before any bean is looked up. The static helpers take DAOs obtained
 * from that factory and call them to create a one-off definition and schedule, resume or terminate
 * jobs, terminate schedules, read a next fire time and log future jobs. main does not call these
 * helpers.
 */
package com.vallaza.schedule.quartz.impl;

import com.vallaza.dao.FutureJobsDAO;
import com.vallaza.dao.SchedulerDAO;
import com.vallaza.domain.impl.DefinitionBean;
import com.vallaza.domain.impl.FutureJobsBean;
import com.vallaza.domain.impl.ProgramDefinitionStepsBean;
import com.vallaza.domain.impl.ScheduleJobBean;
import com.vallaza.domain.impl.SchedulerBean;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.schedule.AMScheduler;
import com.vallaza.schedule.quartz.util.AMQuartzLogUtil;
import com.vallaza.types.SchedulerNotificationType;
import com.vallaza.types.SchedulerOccurrenceType;
import com.vallaza.types.SchedulerRepeatType;
import com.vallaza.types.SchedulerType;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.util.Log4jConfigurer;

/**
 * The static flag is shared by every call to main within one JVM.
 */
public class AMQuartzTest {


    // boolean to mark scheduler already initialized or not
    private static boolean isSchedulerRunning = false;


	/**
     * Main method for testing purpose only
     * @param args
     * @throws Exception
     */
	public static void main(String[] args) throws Exception {
        /**
         * Static inital string parameters
         */

		//init here paramters args[0] -:  path of "log4j.properties"
		args = new String[5];
		// args is replaced with a new array, so command-line arguments are ignored: index 0 is the
		// log4j config, 1 the bean XML, 2 the placeholder properties and 3 the Quartz properties,
		// while index 4 stays null.
		args[0]="D:/Informia53/InformiaPlatform/src/web/resources/log4j.properties";
		args[1]="D:/Informia53/InformiaPlatform/src/web/resources/platformweb-servlet.xml";
		args[2]="D:/Informia53/InformiaPlatform/src/web/resources/amhome.properties";
		args[3]="D:/Informia53/InformiaPlatform/src/web/resources/quartz.properties";
		//init log4j properties
		Log4jConfigurer.initLogging(args[0]);
		// init bean factory
		Resource resource = new FileSystemResource(new File(args[1]));
		XmlBeanFactory factory = new XmlBeanFactory(resource);
		// resolve properties placeholders
		PropertyPlaceholderConfigurer cfg = new PropertyPlaceholderConfigurer();
		// Placeholders in the bean definitions are rewritten only when the configurer
		// post-processes the factory, so this has to run before any bean is fetched, or beans
		// would be built with unresolved values.
		cfg.setLocation(new FileSystemResource(new File(args[2])));
		cfg.postProcessBeanFactory(factory);
		// AMBeanFactory.get below reads from this factory, so it must be set first.
		AMBeanFactory.setBeanFactory(factory);
		//get schedulerdao from factory
		SchedulerDAO schedulerDAO =
			(SchedulerDAO)AMBeanFactory.get("schedulerDAO");
		// get scheduler from bean factory 
		AMScheduler scheduler =
			(AMScheduler)AMBeanFactory.get("amScheduler");
		FutureJobsDAO futureJobsDAO =
			(FutureJobsDAO)AMBeanFactory.get("futureJobsDAO");
		// In a fresh JVM the flag starts false, so a single run of main always takes the start
		// branch; the else branch applies only if main runs again in the same JVM.
		if(!isSchedulerRunning) {
			AMQuartzLogUtil.log("Starting Scheduler");
			scheduler.startScheduler(args[3]);
			AMQuartzLogUtil.log("Started Scheduler");
			// The flag is set only after startScheduler returns; if it throws, the flag stays
			// false and the exception leaves main.
			isSchedulerRunning = true;
		}
		else {
			AMQuartzLogUtil.log("Scheduler is already running");
		}
	} 
	
	/**
	 * Passes 0 as the second argument, which the overloads below take as amuId.
	 */
	public static void resumeJob(SchedulerDAO schedulerDAO, int jobId)throws Exception {
	      
         schedulerDAO.resumeJob(jobId, 0);
	}
	
	public static void terminateJob(SchedulerDAO schedulerDAO, int jobId)
		throws Exception {
		schedulerDAO.terminateJob(jobId, 0);
	}
	
	public static void runJob(SchedulerDAO schedulerDAO)
		throws Exception {
		DefinitionBean definitionBean = new DefinitionBean();
		definitionBean.setProcessId(17);
		definitionBean.setDestinationRepositoryId(0);
		definitionBean.setSourceRepositoryId(0);
		definitionBean.setName("DEMO_SERVICE");
		definitionBean.setDescription("Demo Service");
 
		// The returned id ties both the schedule job entry and the definition step to the new
		// definition.
		int defnid=schedulerDAO.createDefinition(definitionBean, 0);
		// create definitionStep
		ScheduleJobBean defn=new ScheduleJobBean();
		defn.setDefId(defnid);
		defn.setSelectedOrder(1);
 
		AMQuartzLogUtil.log("definition id is  "+defnid);
 
			// A single step with sequence 1, notify set to Y and the pause, skip and row-count
			// flags set to N.
			ProgramDefinitionStepsBean pgmDefnStepsBean = new ProgramDefinitionStepsBean();
			pgmDefnStepsBean.setDefnId(defnid);
			pgmDefnStepsBean.setProcessStepId(42);
			pgmDefnStepsBean.setDefnStepName("DEMO_SERVICE");
			pgmDefnStepsBean.setDefnStepSeq(1);
			pgmDefnStepsBean.setPauseFlag("N");
			pgmDefnStepsBean.setSkipFlag("N");
			pgmDefnStepsBean.setNotifyFlag("Y");
			pgmDefnStepsBean.setPreProcessCmd(null);
			pgmDefnStepsBean.setPostProcessCmd(null);
			pgmDefnStepsBean.setRowcountReportFlag("N");
			schedulerDAO.createDefinitionSteps(pgmDefnStepsBean,0);      
		 
		// create  defineSchedule
		Calendar currentDate = Calendar.getInstance();
		Calendar dueDate = Calendar.getInstance();
		// Moves currentDate 23 days ahead, and that moved value becomes the schedule date: a run
		// on day D schedules for D+23 at the same time of day.
		currentDate.add(Calendar.DAY_OF_YEAR, 23);

		List<ScheduleJobBean> defnIdList=new ArrayList<ScheduleJobBean>();
		defnIdList.add(defn);
		SchedulerBean schedulerBean=new SchedulerBean();
		schedulerBean.setDefinitionIDs(defnIdList);
		schedulerBean.setScheduleDate(currentDate.getTime());
		schedulerBean.setScheduleNotificationEmail("notify.user@mail.example");
		schedulerBean.setScheduleNotificationFlag(SchedulerNotificationType.COMPLETE_TERMINATE_ERROR.getValue());
		// The occurrence and repeat flags are false and the repeat type is NONE, so this describes
		// a one-off run on the specified date, even though an occurrence type is still set.
		schedulerBean.setScheduleOccurrenceFlag(false);
		schedulerBean.setScheduleRepeatFlag(false);
		schedulerBean.setScheduleRepeatType(SchedulerRepeatType.NONE);
		schedulerBean.setScheduleOccurrenceType(SchedulerOccurrenceType.END_AFTER_OCCURRENCES);
		schedulerBean.setPriority(1);
		schedulerBean.setScheduleTimezone(TimeZone.getDefault());
		schedulerBean.setScheduleTypeFlag(SchedulerType.START_ON_SPECIFIED);
		// Passes 0 as the second argument here as well, and the returned schedule id is only
		// logged.
		int schedulerId = schedulerDAO.createSchedule(schedulerBean, 0);
		AMQuartzLogUtil.log("ScheduleID is "+schedulerId);
	}
	
	public static void unScheduleJob(
		SchedulerDAO schedulerDAO, int scheduleId)
			throws Exception {
                        
        // For scheduleId 5 this builds "InformiaScheduleID5:UserID0"; the string is only logged,
        // and the DAO receives the int id.
        String scheduleId1 = "InformiaScheduleID"+scheduleId+":UserID0";
		AMQuartzLogUtil.log("schedule id string is :"+scheduleId1);
		schedulerDAO.terminateSchedule(scheduleId);
        AMQuartzLogUtil.log("Schedule Terminated ");
	}
	
	public static void terminateJob(SchedulerDAO schedulerDAO, 
			int jobId, int amuId)
			throws Exception {
		schedulerDAO.terminateJob(jobId, amuId);
	}

	public static void resumeJob(SchedulerDAO schedulerDAO, 
			int jobId, int amuId)
			throws Exception {
		schedulerDAO.resumeJob(jobId, amuId);
	}
	
	/**
	 * Returns the DAO's result unchanged.
	 */
	public static Date getNextFireTime(SchedulerDAO schedulerDAO, int scheduleId)
		throws Exception{
		AMQuartzLogUtil.log("getting next fire time.....");
		return schedulerDAO.getNextFireTime(scheduleId);
	}
	
	public static void getfutureJobs(FutureJobsDAO futureJobsDAO)
    	throws Exception{
		AMQuartzLogUtil.log("future job dao is "+futureJobsDAO);
		// An empty list logs only the two header lines; a null list makes the for loop throw
		// NullPointerException.
		List<FutureJobsBean> lstfutureJobsBean=futureJobsDAO.getFutureJobs();
		AMQuartzLogUtil.log("future job bean list is  "+lstfutureJobsBean);
		for(FutureJobsBean futureJobsBean:lstfutureJobsBean){
			AMQuartzLogUtil.log("schedule id is "+futureJobsBean.getScheduleId());
			AMQuartzLogUtil.log("Definition name is  "+futureJobsBean.getDefinitionName());
			AMQuartzLogUtil.log(" User name is "+futureJobsBean.getUserName());
			AMQuartzLogUtil.log("Next Fire time is  "+futureJobsBean.getNextDate());
		 }
	}
}
