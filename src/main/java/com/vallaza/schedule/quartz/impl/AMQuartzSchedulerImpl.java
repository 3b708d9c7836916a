/*
 * Turns schedule requests into Quartz jobs and triggers on one lazily built Quartz Scheduler that
 * uses a JDBC job store. scheduleJob reads a SchedulerBean and fills a string-keyed details map
 * with names, dates, time zone and repeat values. It then hands that map to the sched* method for
 * the chosen repeat and occurrence type. The day, week, month and year methods store a one-shot
 * simple trigger at the start date plus a cron trigger whose trigger, job and group names end in
 * ".1". The minute methods and the no-repeat paths store a single trigger. Every method goes
 * through the scheduler field, so getScheduler or startScheduler must have created it first.
 */
package com.vallaza.schedule.quartz.impl;

import com.vallaza.domain.impl.SchedulerBean;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.jdbc.AMBasicDataSource;
import com.vallaza.schedule.AMScheduler;
import com.vallaza.schedule.quartz.job.impl.AMQuartzJobImpl;
import com.vallaza.schedule.quartz.listener.impl.AMQuartzJobListener;
import com.vallaza.schedule.quartz.listener.impl.AMQuartzListener;
import com.vallaza.schedule.quartz.listener.impl.AMQuartzTriggerListener;
import com.vallaza.schedule.quartz.util.AMCronTriggerExpressionUtil;
import com.vallaza.schedule.quartz.util.AMQuartzLogUtil;
import com.vallaza.schedule.quartz.util.AMScheduleTriggerEndDate;
import com.vallaza.schedule.quartz.util.AMWeekIntervalCalendar;
import com.vallaza.types.SchedulerOccurrenceType;
import com.vallaza.types.SchedulerRepeatType;
import com.vallaza.types.SchedulerTriggerType;
import com.vallaza.types.SchedulerType;
import com.vallaza.types.WeekDays;
import com.vallaza.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.quartz.CronTrigger;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.SchedulerContext;
import org.quartz.SchedulerException;
import org.quartz.SchedulerMetaData;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Implements AMScheduler over Quartz. All scheduling, query and delete methods work on the single
 * Scheduler held in the scheduler field.
 */
public class AMQuartzSchedulerImpl implements AMScheduler {

	/**
	 * Returns null in every case. The config file name that is actually stored sits in configFile
	 * and is reached through getConfigFile and setConfigFile.
	 */
	@Override
	public String getConfigFileLocation() {
		return null;
	}

	@Override
	public void setConfigFileLocation(String configFileLocation) {

	}

	/**
	 * Static, so the flag is shared by every instance in the JVM. startScheduler checks it and
	 * shutDownScheduler clears it.
	 */
	private static boolean isSchedulerStarted = false;
	/**
	 * Created on first use by getScheduler and set back to null by shutDownScheduler. Any method
	 * that reaches it while it is null throws NullPointerException.
	 */
	private Scheduler scheduler;
	/**
	 * Only written and read through setConfigFile and getConfigFile. getScheduler(String) takes
	 * its file as a parameter instead of reading this field.
	 */
	private String configFile;
	/**
	 * Written by schedJobDayWiseIntervalRepeatForNumberOfOccurrences from the daily flag just
	 * before it computes an end date. A flag that matches none of the three strings leaves
	 * whatever value an earlier call on this instance stored here, and that value starts as null.
	 */
	private SchedulerRepeatType schedulerRepeatType;

	public SchedulerRepeatType getSchedulerRepeatType() {
		return schedulerRepeatType;
	}

	public void setSchedulerRepeatType(SchedulerRepeatType schedulerRepeatType) {
		this.schedulerRepeatType = schedulerRepeatType;
	}

	/**
	 * Starts the quartz scheduler.
	 * 
	 * @throws Exception
	 */
	@Override
	public void startScheduler() throws Exception {
		// Passes null, which makes no difference, because the one-argument overload builds the
		// scheduler from system properties whatever file it is given.
		startScheduler(null);
	}

	/**
	 * Starts the quartz scheduler once; the given config file is not used, the
	 * scheduler is built from the system properties.
	 */
	@Override
	public void startScheduler(String configFile) throws Exception {
		// startScheduler should start the quartz scheduler only once
		if (false == isSchedulerStarted) {

			// The no-argument getScheduler builds the instance when the field is null. This
			// exception can therefore only come from a factory that yields null.
			if (null == getScheduler()) {
				throw new Exception("Scheduler is null.");
			} else {
				// Quartz stores triggers scheduled before start but does not fire them until this
				// call.
				getScheduler().start();
			}
			// The flag is set only after start returns. If start throws, the flag stays false and
			// a later call tries again.
			isSchedulerStarted = true;

		}
	}

	/**
	 * Shuts down the quartz framework.
	 * 
	 * @throws Exception
	 */
	@Override
	public void shutDownScheduler() throws Exception {
		// False means shutdown does not wait for running jobs. isSchedulerStarted is reset and the
		// scheduler is dropped, so a later startScheduler call builds and starts a new one.
		scheduler.shutdown(false);
		isSchedulerStarted = false;
		scheduler = null;
	}

	/**
	 * Lets scheduleQuatrzJob register at most one AMQuartzListener as a scheduler listener,
	 * however many jobs are scheduled. An empty listener list gives false.
	 */
	private boolean hasAMQuartzListener() throws SchedulerException {
		// The Quartz API returns a raw list, so each element is tested with instanceof and no cast
		// is needed.
		for (Object listener : scheduler.getSchedulerListeners()) {
			if (listener instanceof AMQuartzListener) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This method will create the job detail and then the corresponding
	 * trigger and schedule them, returning the name of the job.
	 * 
	 * @param theJobParams
	 *            Set of values which when passed need to accessible by the job.
	 * @param theScheduleExpression
	 *            In case of CronTrigger Scheduler type.Not applicable in case
	 *            of SimpleTrigger
	 * @param theSchedulerJobId
	 * @param theJobGroupName
	 * @param theStartTime
	 * @param theEndTime
	 * @param repeatCount
	 * @param repeatInterval
	 * @param theTimeZone
	 *            In case of CronTrigger
	 * @param theQuartzTriggerType
	 * @throws Exception
	 */
	private String scheduleQuatrzJob(String theSchedulerTriggerId, String theSchedulerJobId, String theJobGroupName,
			HashMap<Object, Object> theJobParams, String theScheduleExpression, Date theStartTime, Date theEndTime,
			int repeatCount, long repeatInterval, TimeZone theTimeZone, SchedulerTriggerType theQuartzTriggerType)
			throws Exception {

		// Logs every argument before anything is registered, so a failing schedule can be matched
		// to its inputs in the log.
		AMQuartzLogUtil.log("[Msg ] Ur in scheduleJob Method..");
		AMQuartzLogUtil.log("[Msg ] theSchedulerTriggerId\t\t: " + theSchedulerTriggerId);
		AMQuartzLogUtil.log("[Msg ] theSchedulerJobId \t\t\t: " + theSchedulerJobId);
		AMQuartzLogUtil.log("[Msg ] theJobGroupName \t\t\t: " + theJobGroupName);
		AMQuartzLogUtil.log("[Msg ] theJobParams\t\t\t\t: " + theJobParams);
		AMQuartzLogUtil.log("[Msg ] theScheduleExpression \t\t: " + theScheduleExpression);
		AMQuartzLogUtil.log("[Msg ] theStartTime \t\t\t\t: " + theStartTime);
		AMQuartzLogUtil.log("[Msg ] theEndTime\t\t\t\t\t: " + theEndTime);
		AMQuartzLogUtil.log("[Msg ] repeatCount\t\t\t\t\t: " + repeatCount);
		AMQuartzLogUtil.log("[Msg ] repeatInterval\t\t\t\t: " + repeatInterval);
		AMQuartzLogUtil.log("[Msg ] theTimeZone \t\t\t\t: " + theTimeZone);
		AMQuartzLogUtil.log("[Msg ] theQuartzTriggerType \t\t: " + theQuartzTriggerType);

		// Listener names are built from the job id. Scheduling a second job with the same id
		// registers listeners under names that are already in use.
		scheduler.addJobListener(new AMQuartzJobListener("AMJobListener" + theSchedulerJobId));
		scheduler.addTriggerListener(new AMQuartzTriggerListener("AMTriggerListener" + theSchedulerJobId));
		// The scheduler-wide listener is added only if no AMQuartzListener is registered yet. This
		// keeps repeated calls from stacking copies.
		if (!hasAMQuartzListener()) {
			scheduler.addSchedulerListener(new AMQuartzListener());
		}

		// Quartz creates a new AMQuartzJobImpl instance for each firing and hands it this detail,
		// including the data map set next. The job name is the caller's job id.
		JobDetail jobDetail = new JobDetail(theSchedulerJobId, theJobGroupName, AMQuartzJobImpl.class);

		AMQuartzLogUtil.log("Adding job");

		// The caller's parameter map becomes the job's data map. With the JDBC store configured in
		// getQuartzPropertiesFromEnv and useProperties false, the map is persisted with the job,
		// so its values have to be serializable.
		jobDetail.setJobDataMap(new JobDataMap(theJobParams));
		Trigger mtrigger = null;
		// Only SIMPLE_TRIGGER and CRON_TRIGGER are handled. Every caller in this class passes
		// repeatCount 0 and interval 0L for simple triggers. For example, schedImmediate passes
		// now, null, 0, 0L, which gives exactly one firing at the current time with no end.
		if (theQuartzTriggerType.equals(SchedulerTriggerType.SIMPLE_TRIGGER)) {
			mtrigger = new SimpleTrigger(theSchedulerTriggerId, theJobGroupName, theSchedulerJobId, theJobGroupName,
					theStartTime, theEndTime, repeatCount, repeatInterval);
		}

		// The start and end dates bound the cron expression, and a null end lets it repeat with no
		// limit. The trigger is placed in the job's own group and points at the job by name and
		// group.
		if (theQuartzTriggerType.equals(SchedulerTriggerType.CRON_TRIGGER)) {

			mtrigger = new CronTrigger(theSchedulerTriggerId, theJobGroupName, theSchedulerJobId, theJobGroupName,
					theStartTime, theEndTime, theScheduleExpression, theTimeZone);
		}

		// Stores the job and its trigger together. Quartz rejects a job or trigger whose name
		// already exists in its group, so a schedule id can be scheduled again only after its
		// earlier job or trigger is gone.
		scheduler.scheduleJob(jobDetail, mtrigger);
		// Registers a job listener under the same name as the one added at the start of this
		// method.
		scheduler.addJobListener(new AMQuartzJobListener("AMJobListener" + theSchedulerJobId));
		// Returns the job name, which is the caller's job id. None of the callers in this class
		// use the returned value.
		return jobDetail.getName();
	}

	/**
	 * Returns true when the group holds a stored job whose name matches the id, compared ignoring
	 * case. It does not look at currently executing jobs; interruptJob does that.
	 */
	public boolean isJobRunning(String theSchedulerJobId, String theGroupName) throws SchedulerException {
		boolean flag = false;
		// retrieving the job name from the scheduler
		String[] jobIds = scheduler.getJobNames(theGroupName);
		// check with the input job if it is running or not
		if (jobIds != null && jobIds.length > 0) {
			// Stops at the first case-insensitive match. A null or empty name array gives false.
			for (String jobId : jobIds) {
				if (jobId.equalsIgnoreCase(theSchedulerJobId)) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * Only this scheduler instance's executing jobs are searched. Quartz's interrupt succeeds only
	 * for job classes that support interruption; otherwise it throws.
	 */
	public boolean interruptJob(String theSchedulerJobId, String theGroupName) throws SchedulerException {
		List<JobExecutionContext> jobExecutionContexts = scheduler.getCurrentlyExecutingJobs();
		if (jobExecutionContexts != null && !jobExecutionContexts.isEmpty()) {
			for (JobExecutionContext jec : jobExecutionContexts) {
				// Name and group are both compared ignoring case, so "Job1" in group "G" matches a
				// running "JOB1" in "g".
				if (theSchedulerJobId.equalsIgnoreCase(jec.getJobDetail().getName())
						&& theGroupName.equalsIgnoreCase(jec.getJobDetail().getGroup())) {
					// Returns the value Quartz reports for the first matching execution. Any
					// further matches are not visited.
					return jec.getScheduler().interrupt(theSchedulerJobId, theGroupName);
				}
			}
		}
		// Reached when nothing is executing or no running job matches both name and group.
		return false;
	}

	/**
	 * Stops Quartz without waiting for running jobs. Unlike shutDownScheduler, this leaves the
	 * scheduler field and the static started flag as they were.
	 */
	public void shutdownScheduler() throws SchedulerException {
		scheduler.shutdown();
	}

	/**
	 * The job id is used as the trigger name, which holds for triggers built by scheduleJob, where
	 * the two are the same. If no trigger exists, getTrigger returns null and this call throws
	 * NullPointerException.
	 */
	public Date getNextTriggerFireTime(String theSchedulerJobId, String theGroupName) throws SchedulerException {
		return scheduler.getTrigger(theSchedulerJobId, theGroupName).getNextFireTime();
	}

	/**
	 * Returns the last time the trigger would fire given its end time. Quartz yields null for a
	 * trigger that repeats with no end.
	 */
	public Date getTriggerEndTime(String theSchedulerJobId, String theGroupName) throws SchedulerException {
		return scheduler.getTrigger(theSchedulerJobId, theGroupName).getFinalFireTime();
	}

	/**
	 * Quartz's answer on whether the trigger has any firing left. A simple trigger that has
	 * already fired its one time answers false.
	 */
	public boolean isThisTriggerWillFireAgain(String theSchedulerJobId, String theGroupName)
			throws SchedulerException {
		return scheduler.getTrigger(theSchedulerJobId, theGroupName).mayFireAgain();
	}

	/**
	 * The cast needs a cron trigger. For schedules built here, pass the ".1" names; a simple
	 * trigger throws ClassCastException.
	 */
	public TimeZone getTimeZone(String theSchedulerJobId, String theGroupName) throws SchedulerException {
		return ((CronTrigger) scheduler.getTrigger(theSchedulerJobId, theGroupName)).getTimeZone();
	}

	/**
	 * Lists only the jobs executing in this scheduler instance, as Quartz reports them.
	 */
	public List<JobExecutionContext> currentlyExecutingJobs() throws SchedulerException {
		return scheduler.getCurrentlyExecutingJobs();
	}

	/**
	 * Walks every job group and every job name in it. Quartz's deleteJob also removes each job's
	 * triggers.
	 */
	public boolean deleteAllJobs() throws SchedulerException {
		String[] groups = scheduler.getJobGroupNames();
		// If a delete throws partway through, the jobs already deleted stay deleted and the
		// exception propagates.
		for (int i = 0; i < groups.length; i++) {
			String[] names = scheduler.getJobNames(groups[i]);
			for (int j = 0; j < names.length; j++) {
				scheduler.deleteJob(names[j], groups[i]);
				AMQuartzLogUtil.log("###  deleteJob -- job name :" + names[j] + " -- job groups name :" + groups[i]);
			}
		}
		// Returns true whenever the loop finishes, including when there are no groups at all.
		return true;
	}

	/**
	 * Quartz returns false when no job with that name exists in the group.
	 */
	public boolean deleteJob(String theJobName, String theGroupName) throws SchedulerException {
		return scheduler.deleteJob(theJobName, theGroupName);
	}

	// uses the unscheduleJob
	public boolean removeAllTriggersFromTheScheduler() throws SchedulerException {
		// Unscheduling removes the trigger. Quartz also deletes a non-durable job that is left
		// with no triggers.
		String[] groups = scheduler.getTriggerGroupNames();
		for (int i = 0; i < groups.length; i++) {
			String[] names = scheduler.getTriggerNames(groups[i]);
			for (int j = 0; j < names.length; j++) {
				scheduler.unscheduleJob(names[j], groups[i]);
				AMQuartzLogUtil
						.log("###  unscheduleJob -- trigger name :" + names[j] + " -- groups name :" + groups[i]);
			}
		}
		// Returns true whenever the loop completes, even if there were no triggers.
		return true;
	}

	@Override
	public boolean terminateSchedule(int scheduleId, int amuId) throws SchedulerException {
		// Rebuilds the names exactly as scheduleJob does, where trigger name and group are the
		// same string. For example, schedule 7 and user 3 give names ending in "ID7:UserID3" and,
		// for the cron trigger, "ID7:UserID3.1".
		String simpleName = "InformiaScheduleID" + scheduleId + ":UserID" + amuId;
		String cronName = simpleName + ".1";

		// Removes the one-shot start trigger if it is still stored. Once it has fired, Quartz has
		// already removed it and this returns false.
		boolean simpleTerminated = scheduler.unscheduleJob(simpleName, simpleName);
		AMQuartzLogUtil.log("Simple trigger found  and  removed ? :" + simpleTerminated);

		// Runs whatever the first call returned, so both triggers are always attempted.
		boolean cronTerminated = scheduler.unscheduleJob(cronName, cronName);
		AMQuartzLogUtil.log("Cron trigger found  and  removed  ? :" + cronTerminated);

		// True if either trigger was found, so a schedule whose simple trigger has already fired
		// still reports success through its cron trigger.
		return simpleTerminated || cronTerminated;
	}

	/**
	 * Returns the context associated with the scheduler.
	 * 
	 * @return
	 * @throws SchedulerException
	 */
	public SchedulerContext getSchedulerContext() throws SchedulerException {
		return scheduler.getContext();
	}

	/**
	 * Returns the quartz MetaData of the scheduler.
	 * 
	 * @return
	 * @throws SchedulerException
	 */
	public SchedulerMetaData getSchedulerMetaData() throws SchedulerException {
		return scheduler.getMetaData();
	}

	/**
	 * Quartz resumes every paused trigger of the named job. For a job with no paused triggers it
	 * changes nothing.
	 */
	public void resumeJob(String jobName, String groupName) throws SchedulerException {
		scheduler.resumeJob(jobName, groupName);
	}

	/**
	 * Creates a single instance of the scheduler if it has not been created
	 * yet, using the given config file if there is one.
	 * 
	 * @return
	 * @throws SchedulerException
	 */
	public Scheduler getScheduler(String quartzConfigFile) throws SchedulerException {
		// Builds a scheduler only if none exists yet. A later call with a different file returns
		// the existing instance and ignores the file.
		if (null == scheduler) {
			AMQuartzLogUtil.log("Getting SchedulerFactory");
			StdSchedulerFactory factory = null;
			// With a file, the factory reads the Quartz properties from it. Without one, Quartz
			// falls back to its default configuration lookup.
			if (quartzConfigFile != null) {
				AMQuartzLogUtil.log("Config file is not null, using configfile " + quartzConfigFile);
				factory = new StdSchedulerFactory(quartzConfigFile);
				AMQuartzLogUtil.log("SchedulerFactory Created");
			} else {
				AMQuartzLogUtil.log("Config file is null");
				factory = new StdSchedulerFactory();
				AMQuartzLogUtil.log("SchedulerFactory Created without configfile");
			}

			AMQuartzLogUtil.log("Creating scheduler");
			// StdSchedulerFactory returns a scheduler already registered in this JVM under the
			// same instance name instead of building a second one.
			scheduler = (Scheduler) factory.getScheduler();
			AMQuartzLogUtil.log("Scheduler created");
		}

		return scheduler;
	}

	public Scheduler getScheduler() throws SchedulerException {
		// The path used by startScheduler. Settings come from system properties and the data
		// source bean, not from any config file.
		if (null == scheduler) {
			AMQuartzLogUtil.log("Getting SchedulerFactory");
			StdSchedulerFactory factory = null;

			AMQuartzLogUtil.log("Config file is not null, using system properties");
			// getQuartzPropertiesFromEnv writes defaults into the system properties before the
			// factory reads them, so the two steps must run in this order.
			factory = new StdSchedulerFactory(getQuartzPropertiesFromEnv());
			AMQuartzLogUtil.log("SchedulerFactory Created");

			AMQuartzLogUtil.log("Creating scheduler");
			scheduler = (Scheduler) factory.getScheduler();
			AMQuartzLogUtil.log("Scheduler created");
		}

		return scheduler;
	}

	/**
	 * This method schedules the job with the specified parameters to be started
	 * immediately
	 * 
	 * @throws Exception
	 */
	public void schedImmediate(Map<String, Object> schedulerDetails) throws Exception {
		// The details map must hold SchedulerTriggerID, SchedulerJobID, SchedulerJobGroupName and
		// SchedulerJobParams. A missing name key fails with NullPointerException on toString and
		// is rethrown below.
		AMQuartzLogUtil.log("Start of schedImmediate method");
		// Returns the map stored under SchedulerJobParams itself; a missing entry gives null.
		HashMap<Object, Object> jobDataMap = putScheduleHandler(schedulerDetails);

		try {
			// Calendar.getInstance().getTime() is the current moment. With repeat count 0 and no
			// end, the job runs once as soon as the started scheduler picks it up.
			scheduleQuatrzJob(schedulerDetails.get("SchedulerTriggerID").toString(),
					schedulerDetails.get("SchedulerJobID").toString(), schedulerDetails.get("SchedulerJobGroupName")
							.toString(), jobDataMap, null, Calendar.getInstance().getTime(), null, 0, 0L, null,
					SchedulerTriggerType.SIMPLE_TRIGGER);
		} catch (Exception e) {
			// Every failure is logged and rethrown as a plain Exception that carries the message.
			AMQuartzLogUtil.log(e.getMessage());
			throw new Exception("Job could not be scheduled because of the following error: " + e.getMessage());
		}
	}

	/**
	 * This method schedules job with the start date specified but
	 * without any repeatition.
	 * 
	 * @throws Exception
	 */
	public void schedJobWithStartDateNoRepeat(Map<String, Object> schedulerDetails) throws Exception {
		// scheduling job with specified start date.
		AMQuartzLogUtil.log("Start of schedJobWithStartDateNoRepeat method");
		// Only the name keys, SchedulerJobParams and SchedulerStartDate are read. No repeat or
		// end-date keys are needed.
		HashMap<Object, Object> jobDataMap = putScheduleHandler(schedulerDetails);

		try {
			// One-shot simple trigger at the stored start date with no end and no repeats.
			scheduleQuatrzJob(schedulerDetails.get("SchedulerTriggerID").toString(),
					schedulerDetails.get("SchedulerJobID").toString(), schedulerDetails.get("SchedulerJobGroupName")
							.toString(), jobDataMap, null, (Date) schedulerDetails.get("SchedulerStartDate"), null, 0,
					0L, null, SchedulerTriggerType.SIMPLE_TRIGGER);
		} catch (Exception e) {
			// Prints the stack trace as well as logging the message before the wrapped exception
			// is thrown.
			e.printStackTrace();
			AMQuartzLogUtil.log(e.getMessage());
			throw new Exception("Job could not be scheduled because of the following error: " + e.getMessage());
		}
		AMQuartzLogUtil.log("End of schedJobWithStartDateNoRepeat method");
	}

	/**
	 * This method schedules job based on the minutes specified
	 * Start Date set by the user, repeat infinitely.
	 * 
	 * @throws Exception
	 */
	public void schedJobMinutesIntervalRepeatInfinitely(Map<String, Object> schedulerDetails) throws Exception {
		// Minute schedules store only a cron trigger, under the plain names with no ".1" suffix.
		AMQuartzLogUtil.log("Start schedJobMinutesIntervalRepeatInfinitely method");
		HashMap<Object, Object> jobDataMap = null;
		String expression;
		// Writes the start time's second, minute and hour into the map before the expression is
		// built from that map.
		putTimeValuestoMap(schedulerDetails, (Date) schedulerDetails.get("SchedulerStartDate"));
		// The minute expression is built from the same map, which also carries
		// TriggerMinuteOccurrenceInterval as set by scheduleJob.
		expression = AMCronTriggerExpressionUtil.constructMinuteWiseCronTriggerExpression(schedulerDetails);
		jobDataMap = putScheduleHandler(schedulerDetails);
		// scheduleJob puts no SchedulerEndDate for the no-end case, so the end read here is null
		// and the cron trigger has no end.
		scheduleQuatrzJob(schedulerDetails.get("SchedulerTriggerID").toString(), schedulerDetails.get("SchedulerJobID")
				.toString(), schedulerDetails.get("SchedulerJobGroupName").toString(), jobDataMap, expression,
				(Date) schedulerDetails.get("SchedulerStartDate"), (Date) schedulerDetails.get("SchedulerEndDate"), 0,
						0L, (TimeZone) schedulerDetails.get("SchedulerTimeZone"),
				SchedulerTriggerType.CRON_TRIGGER);

		AMQuartzLogUtil.log("End of schedJobMinutesIntervalRepeatInfinitely method");
	}

	/**
	 * This method schedules job based on the minutes specified
	 * Start Date set by the user, repeat until End Date specified.
	 * 
	 * @throws Exception
	 */
	public void schedJobMinutesIntervalRepeatUntilEndDate(Map<String, Object> schedulerDetails) throws Exception {
		AMQuartzLogUtil.log("Start of schedJobMinutesIntervalRepeatUntilEndDate method");
		String expression;
		HashMap<Object, Object> jobDataMap = null;
		// constructing the expression to be used.
		putTimeValuestoMap(schedulerDetails, (Date) schedulerDetails.get("SchedulerStartDate"));
		expression = AMCronTriggerExpressionUtil.constructMinuteWiseCronTriggerExpression(schedulerDetails);
		// scheduling job with specified start date and end date , with repeat
		// value for Minutes.
		jobDataMap = putScheduleHandler(schedulerDetails);
		// Same trigger as the no-end method. The only difference is that SchedulerEndDate is
		// present, so the cron trigger stops at that date.
		scheduleQuatrzJob(schedulerDetails.get("SchedulerTriggerID").toString(), schedulerDetails.get("SchedulerJobID")
				.toString(), schedulerDetails.get("SchedulerJobGroupName").toString(), jobDataMap, expression,
				(Date) schedulerDetails.get("SchedulerStartDate"), (Date) schedulerDetails.get("SchedulerEndDate"), 0,
						0L, (TimeZone) schedulerDetails.get("SchedulerTimeZone"),
				SchedulerTriggerType.CRON_TRIGGER);
		AMQuartzLogUtil.log("End of schedJobMinutesIntervalRepeatUntilEndDate method");

	}

	/**
	 * This method schedules job based on the minutes specified
	 * Start Date set by the user, repeat for number of occcurrences specified.
	 * 
	 * @return the computed end date
	 * @throws Exception
	 */
	public Date schedJobMinutesIntervalRepeatForNumberOfOccurrences(Map<String, Object> schedulerDetails)
			throws Exception {
		AMQuartzLogUtil.log("Start of schedJobMinutesIntervalRepeatForNumberOfOccurrences method");
		String expression;
		// creating the endDate to be utilized.
		putTimeValuestoMap(schedulerDetails, (Date) schedulerDetails.get("SchedulerStartDate"));
		// Built before the end date is computed. Both use the unshifted start date, since minute
		// schedules have no separate first run.
		expression = AMCronTriggerExpressionUtil.constructMinuteWiseCronTriggerExpression(schedulerDetails);
		// Both numbers are parsed from their toString forms, so an interval of 15 and an
		// occurrence count of 4 become 15 and 4. A non-numeric value throws NumberFormatException
		// before any trigger is stored.
		AMScheduleTriggerEndDate endDate = new AMScheduleTriggerEndDate(
				(Date) schedulerDetails.get("SchedulerStartDate"), SchedulerRepeatType.MINUTE,
						Integer.parseInt(schedulerDetails.get("TriggerMinuteOccurrenceInterval").toString()),
						Integer.parseInt(schedulerDetails.get("TriggerNumberOfOccurrences").toString()));

		HashMap<Object, Object> jobDataMap = null;
		jobDataMap = putScheduleHandler(schedulerDetails);
		// The computed end date bounds the cron trigger, so it stops after the requested number of
		// runs as AMScheduleTriggerEndDate counts them.
		scheduleQuatrzJob(schedulerDetails.get("SchedulerTriggerID").toString(), schedulerDetails.get("SchedulerJobID")
				.toString(), schedulerDetails.get("SchedulerJobGroupName").toString(), jobDataMap, expression,
				(Date) schedulerDetails.get("SchedulerStartDate"), endDate.getEndDate(), 0, 0L,
				(TimeZone) schedulerDetails.get("SchedulerTimeZone"), SchedulerTriggerType.CRON_TRIGGER);
		AMQuartzLogUtil.log("End of schedJobMinutesIntervalRepeatForNumberOfOccurrences method");

		// scheduleJob returns this end date to its caller. The other occurrence types return null
		// there.
		return endDate.getEndDate();

	}

	/**
	 * This method schedules job based on the day specified
	 * Start Date set by the user, repeat infinitely (no end date).
	 * 
	 * @throws Exception
	 */
	public void schedJobDayWiseIntervalRepeatInfinitely(Map<String, Object> schedulerDetails) throws Exception {
		AMQuartzLogUtil.log("Start of schedJobDayWiseIntervalRepeatInfinitely method");
		String expression;
		// Copy of the start date. It becomes the cron trigger's start, while the simple trigger
		// keeps the original.
		Calendar startDateForCronTrigger = Calendar.getInstance();
		startDateForCronTrigger.setTime((Date) schedulerDetails.get("SchedulerStartDate"));
		// A reference comparison between the flag and the entry under the key
		// "TriggerDailyEveryday". The map from scheduleJob has no such key, so that side is null,
		// and any non-null flag moves the cron start one day later.
		if (schedulerDetails.get("TriggerDailyOccurrenceFlag") != schedulerDetails.get("TriggerDailyEveryday")) {
			startDateForCronTrigger.add(Calendar.DAY_OF_YEAR, 1);
		}
		// The simple trigger below handles the start date itself. The cron trigger, starting a day
		// later, takes the following days.
		HashMap<Object, Object> jobDataMap = putScheduleHandler(schedulerDetails);
		// One-shot simple trigger at the original start date, under the plain names.
		scheduleQuatrzJob(schedulerDetails.get("SchedulerTriggerID").toString(), schedulerDetails.get("SchedulerJobID")
				.toString(), schedulerDetails.get("SchedulerJobGroupName").toString(), jobDataMap, null,
				(Date) schedulerDetails.get("SchedulerStartDate"), null, 0, 0L, null,
				SchedulerTriggerType.SIMPLE_TRIGGER);
		// The time fields come from the shifted date, which keeps the time of day. A start of
		// 09:30:00 gives the cron trigger second 0, minute 30 and hour 9.
		putTimeValuestoMap(schedulerDetails, startDateForCronTrigger.getTime());
		// Suffixing trigger, job and group with ".1" keeps the cron job from clashing with the
		// simple one. Both jobs receive the same parameter map.
		expression = AMCronTriggerExpressionUtil.constructDailyCronTriggerExpression(schedulerDetails);
		// Schduling the job based on a cron trigger..
		scheduleQuatrzJob(schedulerDetails.get("SchedulerTriggerID").toString() + ".1",
				schedulerDetails.get("SchedulerJobID").toString() + ".1", schedulerDetails
						.get("SchedulerJobGroupName").toString()
						+ ".1", jobDataMap, expression, startDateForCronTrigger.getTime(), null, 0, 0L,
				(TimeZone) schedulerDetails.get("SchedulerTimeZone"), SchedulerTriggerType.CRON_TRIGGER);
		// With no SchedulerEndDate in the map, the cron trigger scheduled above has no end.
		AMQuartzLogUtil.log("End of schedJobDayWiseIntervalRepeatInfinitely method");
	}

	/**
	 * This method schedules job based on the day specified
	 * Start Date set by the user, repeat until end date specifed.
	 * 
	 * @throws Exception
	 */
	public void schedJobDayWiseIntervalRepeatUntilEndDate(Map<String, Object> schedulerDetails) throws Exception {
		AMQuartzLogUtil.log("Start of schedJobDayWiseIntervalRepeatUntilEndDate method");
		String expression;
		Calendar startDateForCronTrigger = Calendar.getInstance();
		startDateForCronTrigger.setTime((Date) schedulerDetails.get("SchedulerStartDate"));
		// Same one-day shift as in the no-end method.
		if (schedulerDetails.get("TriggerDailyOccurrenceFlag") != schedulerDetails.get("TriggerDailyEveryday")) {
			startDateForCronTrigger.add(Calendar.DAY_OF_YEAR, 1);
		}
		// If a later step throws, the simple trigger stored next stays scheduled.
		HashMap<Object, Object> jobDataMap = putScheduleHandler(schedulerDetails);
		scheduleQuatrzJob(schedulerDetails.get("SchedulerTriggerID").toString(), schedulerDetails.get("SchedulerJobID")
				.toString(), schedulerDetails.get("SchedulerJobGroupName").toString(), jobDataMap, null,
				(Date) schedulerDetails.get("SchedulerStartDate"), null, 0, 0L, null,
				SchedulerTriggerType.SIMPLE_TRIGGER);
		// Time fields are taken from the shifted start before the daily expression is built.
		putTimeValuestoMap(schedulerDetails, startDateForCronTrigger.getTime());
		// The cron trigger built from this expression ends at SchedulerEndDate, while the simple
		// trigger has no end of its own.
		expression = AMCronTriggerExpressionUtil.constructDailyCronTriggerExpression(schedulerDetails);
		// Schduling the job based on a cron trigger..
		scheduleQuatrzJob(schedulerDetails.get("SchedulerTriggerID").toString() + ".1",
				schedulerDetails.get("SchedulerJobID").toString() + ".1", schedulerDetails
						.get("SchedulerJobGroupName").toString()
						+ ".1", jobDataMap, expression, startDateForCronTrigger.getTime(),
				(Date) schedulerDetails.get("SchedulerEndDate"), 0, 0L,
				(TimeZone) schedulerDetails.get("SchedulerTimeZone"), SchedulerTriggerType.CRON_TRIGGER);
		AMQuartzLogUtil.log("End of schedJobDayWiseIntervalRepeatUntilEndDate method");
	}

	/**
	 * This method schedules job based on the day specified
	 * Start Date set by the user, repeat for number of occurrences specified.
	 * 
	 * @return the computed end date
	 * @throws Exception
	 */
	public Date schedJobDayWiseIntervalRepeatForNumberOfOccurrences(Map<String, Object> schedulerDetails)
			throws Exception {
		AMQuartzLogUtil.log("Start of schedJobDayWiseIntervalRepeatForNumberOfOccurrences method");
		Calendar startDateForCronTrigger = Calendar.getInstance();
		String expression;
		startDateForCronTrigger.setTime((Date) schedulerDetails.get("SchedulerStartDate"));
		// Same one-day shift as the other daily methods. The end-date count below starts from this
		// shifted date.
		if (schedulerDetails.get("TriggerDailyOccurrenceFlag") != schedulerDetails.get("TriggerDailyEveryday")) {
			startDateForCronTrigger.add(Calendar.DAY_OF_YEAR, 1);
		}

		// Turns the daily flag string that scheduleJob stored into the repeat type that
		// AMScheduleTriggerEndDate uses for counting.
		if (schedulerDetails.get("TriggerDailyOccurrenceFlag").toString().equals("TriggerDailyEveryday")) {
			this.schedulerRepeatType = SchedulerRepeatType.DAY;
		} else if (schedulerDetails.get("TriggerDailyOccurrenceFlag").toString().equals("TriggerDailyOnWeekdays")) {
			this.schedulerRepeatType = SchedulerRepeatType.DAY_WEEKDAYS;
		} else if (schedulerDetails.get("TriggerDailyOccurrenceFlag").toString().equals("TriggerDailyOnWeekend")) {
			this.schedulerRepeatType = SchedulerRepeatType.DAY_WEEKEND;
		}

		// The one-shot start-date trigger is stored before the end date is computed, so a bad
		// occurrence count leaves it in place.
		HashMap<Object, Object> jobDataMap = putScheduleHandler(schedulerDetails);
		scheduleQuatrzJob(schedulerDetails.get("SchedulerTriggerID").toString(), schedulerDetails.get("SchedulerJobID")
				.toString(), schedulerDetails.get("SchedulerJobGroupName").toString(), jobDataMap, null,
				(Date) schedulerDetails.get("SchedulerStartDate"), null, 0, 0L, null,
				SchedulerTriggerType.SIMPLE_TRIGGER);

		// Time fields come from the shifted cron start.
		putTimeValuestoMap(schedulerDetails, startDateForCronTrigger.getTime());
		expression = AMCronTriggerExpressionUtil.constructDailyCronTriggerExpression(schedulerDetails);
		// A missing TriggerDailyOccurrenceInteval is parsed as "0". The count starts from the
		// shifted date, not the original start date.
		AMScheduleTriggerEndDate theDate = new AMScheduleTriggerEndDate(startDateForCronTrigger.getTime(),
				this.schedulerRepeatType, Integer.parseInt(schedulerDetails.get("TriggerDailyOccurrenceInteval") == null ? "0" : schedulerDetails.get("TriggerDailyOccurrenceInteval").toString()), Integer
						.parseInt(schedulerDetails.get("TriggerNumberOfOccurrences").toString()));
		// Cron trigger under the ".1" names, from the shifted start up to the computed end.
		scheduleQuatrzJob(schedulerDetails.get("SchedulerTriggerID").toString() + ".1",
				schedulerDetails.get("SchedulerJobID").toString() + ".1", schedulerDetails
						.get("SchedulerJobGroupName").toString()
						+ ".1", jobDataMap, expression, startDateForCronTrigger.getTime(), theDate.getEndDate(), 0,
				0L, (TimeZone) schedulerDetails.get("SchedulerTimeZone"), SchedulerTriggerType.CRON_TRIGGER);
		AMQuartzLogUtil.log("End of schedJobDayWiseIntervalRepeatForNumberOfOccurrences method");
		// The same end date used to bound the cron trigger is returned to scheduleJob.
		return theDate.getEndDate();
	}

	/**
	 * This method schedules job based on the week days specified
	 * Start Date set by the user, repeat infinitely.
	 * 
	 * @throws Exception
	 */
	public void schedJobWeeklyIntervalRepeatInfinitely(Map<String, Object> schedulerDetails) throws Exception {
		AMQuartzLogUtil.log("Start of schedJobWeeklyIntervalRepeatInfinitely method");
		String expression;
		Calendar startDateForCronTrigger = Calendar.getInstance();
		startDateForCronTrigger.setTime((Date) schedulerDetails.get("SchedulerStartDate"));
		// Weekly schedules shift the cron start by one day unconditionally, with no flag check as
		// in the daily methods.
		startDateForCronTrigger.add(Calendar.DAY_OF_YEAR, 1);
		HashMap<Object, Object> jobDataMap = putScheduleHandler(schedulerDetails);
		// One-shot simple trigger at the original start date, stored before the weekly expression
		// is parsed.
		scheduleQuatrzJob(schedulerDetails.get("SchedulerTriggerID").toString(), schedulerDetails.get("SchedulerJobID")
				.toString(), schedulerDetails.get("SchedulerJobGroupName").toString(), jobDataMap, null,
				(Date) schedulerDetails.get("SchedulerStartDate"), null, 0, 0L, null,
				SchedulerTriggerType.SIMPLE_TRIGGER);
		// Two forms are accepted. "2,1#3" sets interval 2 and days 1 and 3; "1#3" has no interval.
		// Only the values passed to WeekDays.getValueOf are interpreted, by that method.
		String weekInfo = schedulerDetails.get("TriggerWeeklyExpression").toString();
		List<WeekDays> weekDaysList = new ArrayList<WeekDays>();
		// The default whitespace delimiters are unused, because nextToken(",") switches the
		// delimiter to a comma for both reads.
		StringTokenizer token = new StringTokenizer(weekInfo);
		String days = "";
		// In the comma form only the first two comma-separated parts are read, and any text after
		// a second comma is ignored.
		if (weekInfo.contains(",")) {
			schedulerDetails.put("TriggerWeeklyOccurrenceInteval", token.nextToken(","));
			days = token.nextToken(",");
		} else {
			days = weekInfo;
			// A null interval is stored explicitly. addWeekIntervalCalendar then skips the
			// calendar, and the occurrence-count method treats it as 1.
			schedulerDetails.put("TriggerWeeklyOccurrenceInteval", null);
		}
		// The day list is split on '#'. Runs of '#' produce no empty tokens, so "1##3" gives days
		// 1 and 3.
		token = new StringTokenizer(days, "#");
		WeekDays weekDay = null;
		while (token.hasMoreTokens()) {
			// A non-numeric day throws NumberFormatException after the simple trigger is already
			// stored.
			weekDay = WeekDays.getValueOf(Integer.parseInt(token.nextToken()));
			weekDaysList.add(weekDay);
		}
		// The parsed WeekDays list is put into the map before the weekly expression is built from
		// it.
		schedulerDetails.put("TriggerWeeklyWeekdays", weekDaysList);
		// Time fields come from the start date shifted by one day.
		putTimeValuestoMap(schedulerDetails, startDateForCronTrigger.getTime());
		// The expression only picks weekdays. An interval greater than 1 is applied afterwards
		// through the calendar.
		expression = AMCronTriggerExpressionUtil.constructWeeklyCronTriggerExpression(schedulerDetails);
		// Cron trigger under the ".1" names with no end, starting the day after the start date.
		scheduleQuatrzJob(schedulerDetails.get("SchedulerTriggerID").toString() + ".1",
				schedulerDetails.get("SchedulerJobID").toString() + ".1", schedulerDetails
						.get("SchedulerJobGroupName").toString()
						+ ".1", jobDataMap, expression, startDateForCronTrigger.getTime(), null, 0, 0L,
				(TimeZone) schedulerDetails.get("SchedulerTimeZone"), SchedulerTriggerType.CRON_TRIGGER);
		// Must run after the cron trigger is stored, because it reads that trigger back by name to
		// attach the calendar.
		addWeekIntervalCalendar(schedulerDetails);
		AMQuartzLogUtil.log("End of schedJobWeeklyIntervalRepeatInfinitely method");
	}

	/**
	 * This method schedules job based on the week days specified
	 * Start Date set by the user, repeat until end date specified.
	 * 
	 * @throws Exception
	 */
	public void schedJobWeeklyIntervalRepeatUntilEndDate(Map<String, Object> schedulerDetails) throws Exception {
		AMQuartzLogUtil.log("Start of schedJobWeeklyIntervalRepeatUntilEndDate method");
		String expression;
		Calendar startDateForCronTrigger = Calendar.getInstance();
		startDateForCronTrigger.setTime((Date) schedulerDetails.get("SchedulerStartDate"));
		// Same one-day shift as the no-end weekly method.
		startDateForCronTrigger.add(Calendar.DAY_OF_YEAR, 1);
		HashMap<Object, Object> jobDataMap = putScheduleHandler(schedulerDetails);
		scheduleQuatrzJob(schedulerDetails.get("SchedulerTriggerID").toString(), schedulerDetails.get("SchedulerJobID")
				.toString(), schedulerDetails.get("SchedulerJobGroupName").toString(), jobDataMap, null,
				(Date) schedulerDetails.get("SchedulerStartDate"), null, 0, 0L, null,
				SchedulerTriggerType.SIMPLE_TRIGGER);
		// Same weekly expression parsing as the no-end method, with the same two accepted forms.
		String weekInfo = schedulerDetails.get("TriggerWeeklyExpression").toString();
		List<WeekDays> weekDaysList = new ArrayList<WeekDays>();
		StringTokenizer token = new StringTokenizer(weekInfo);
		String days = "";
		// The comma form gives an interval and a '#' list of days; without a comma the whole
		// string is the day list.
		if (weekInfo.contains(",")) {
			schedulerDetails.put("TriggerWeeklyOccurrenceInteval", token.nextToken(","));
			days = token.nextToken(",");
		} else {
			days = weekInfo;
			schedulerDetails.put("TriggerWeeklyOccurrenceInteval", null);
		}
		token = new StringTokenizer(days, "#");
		WeekDays weekDay = null;
		while (token.hasMoreTokens()) {
			weekDay = WeekDays.getValueOf(Integer.parseInt(token.nextToken()));
			weekDaysList.add(weekDay);
		}
		schedulerDetails.put("TriggerWeeklyWeekdays", weekDaysList);
		// Time fields come from the shifted start.
		putTimeValuestoMap(schedulerDetails, startDateForCronTrigger.getTime());
		expression = AMCronTriggerExpressionUtil.constructWeeklyCronTriggerExpression(schedulerDetails);
		// Differs from the no-end method only in the SchedulerEndDate bound.
		scheduleQuatrzJob(schedulerDetails.get("SchedulerTriggerID").toString() + ".1",
				schedulerDetails.get("SchedulerJobID").toString() + ".1", schedulerDetails
						.get("SchedulerJobGroupName").toString()
						+ ".1", jobDataMap, expression, startDateForCronTrigger.getTime(),
				(Date) schedulerDetails.get("SchedulerEndDate"), 0, 0L, (TimeZone) schedulerDetails
						.get("SchedulerTimeZone"), SchedulerTriggerType.CRON_TRIGGER);
		// Attaches the week-interval calendar when the parsed interval is above 1.
		addWeekIntervalCalendar(schedulerDetails);
		AMQuartzLogUtil.log("End  of schedJobWeeklyIntervalRepeatUntilEndDate method");
	}

	/**
	 * This method schedules job based on the week days specified
	 * Start Date set by the user, repeat for number of occurrences specified.
	 * 
	 * @return the computed end date
	 * @throws Exception
	 */

	public Date schedJobWeeklyIntervalRepeatForNumberOfOccurrences(Map<String, Object> schedulerDetails)
			throws Exception {
		AMQuartzLogUtil.log("Start of schedJobWeeklyIntervalRepeatForNumberOfOccurrences method");
		Calendar startDateForCronTrigger = Calendar.getInstance();
		startDateForCronTrigger.setTime((Date) schedulerDetails.get("SchedulerStartDate"));
		String expression;
		// The cron start and the occurrence count both begin one day after the start date.
		startDateForCronTrigger.add(Calendar.DAY_OF_YEAR, 1);

		HashMap<Object, Object> jobDataMap = putScheduleHandler(schedulerDetails);

		scheduleQuatrzJob(schedulerDetails.get("SchedulerTriggerID").toString(), schedulerDetails.get("SchedulerJobID")
				.toString(), schedulerDetails.get("SchedulerJobGroupName").toString(), jobDataMap, null,
				(Date) schedulerDetails.get("SchedulerStartDate"), null, 0, 0L, null,
				SchedulerTriggerType.SIMPLE_TRIGGER);
		// Same parsing as the other weekly methods. The interval it stores is read again for the
		// end-date count below.
		String weekInfo = schedulerDetails.get("TriggerWeeklyExpression").toString();
		List<WeekDays> weekDaysList = new ArrayList<WeekDays>();
		StringTokenizer token = new StringTokenizer(weekInfo);
		String days = "";
		if (weekInfo.contains(",")) {
			schedulerDetails.put("TriggerWeeklyOccurrenceInteval", token.nextToken(","));
			days = token.nextToken(",");
		} else {
			days = weekInfo;
			schedulerDetails.put("TriggerWeeklyOccurrenceInteval", null);
		}
		token = new StringTokenizer(days, "#");
		WeekDays weekDay = null;
		while (token.hasMoreTokens()) {
			weekDay = WeekDays.getValueOf(Integer.parseInt(token.nextToken()));
			weekDaysList.add(weekDay);
		}
		schedulerDetails.put("TriggerWeeklyWeekdays", weekDaysList);
		putTimeValuestoMap(schedulerDetails, startDateForCronTrigger.getTime());
		// The expression is built before the end date, since the end-date count does not change
		// the map.
		expression = AMCronTriggerExpressionUtil.constructWeeklyCronTriggerExpression(schedulerDetails);

		// A missing interval, as the comma-less form leaves it, means every week, so 1 is passed.
		AMScheduleTriggerEndDate theDate = new AMScheduleTriggerEndDate(startDateForCronTrigger.getTime(),
				SchedulerRepeatType.WEEK, Integer.parseInt(schedulerDetails.get("TriggerWeeklyOccurrenceInteval") == null ? "1" : schedulerDetails.get("TriggerWeeklyOccurrenceInteval")
						.toString()), Integer.parseInt(schedulerDetails.get("TriggerNumberOfOccurrences").toString()));
		// The cron trigger ends at the computed date, so the interval calendar attached afterwards
		// filters firings inside that window.
		scheduleQuatrzJob(schedulerDetails.get("SchedulerTriggerID").toString() + ".1",
				schedulerDetails.get("SchedulerJobID").toString() + ".1", schedulerDetails
						.get("SchedulerJobGroupName").toString()
						+ ".1", jobDataMap, expression, startDateForCronTrigger.getTime(), theDate.getEndDate(), 0,
				0L, (TimeZone) schedulerDetails.get("SchedulerTimeZone"), SchedulerTriggerType.CRON_TRIGGER);
		// Runs after the cron trigger exists. An interval of 1 or no interval adds no calendar.
		addWeekIntervalCalendar(schedulerDetails);
		AMQuartzLogUtil.log("End of schedJobWeeklyIntervalRepeatForNumberOfOccurrences method");
		// Returns the computed end date to scheduleJob.
		return theDate.getEndDate();
	}

	/**
	 * This method schedules job based on the Month specified
	 * Start Date set by the user, repeat infinitely.
	 * 
	 * @throws Exception
	 */
	public void schedJobMonthWiseIntervalRepeatInfinitely(Map<String, Object> schedulerDetails) throws Exception {
		AMQuartzLogUtil.log("Start of schedJobMonthWiseIntervalRepeatInfinitely method");
		Calendar startDateForCronTrigger = Calendar.getInstance();
		// Unlike the daily and weekly methods, no day is added here. The cron start is moved by
		// months below.
		startDateForCronTrigger.setTime((Date) schedulerDetails.get("SchedulerStartDate"));
		String expression;
		HashMap<Object, Object> jobDataMap = putScheduleHandler(schedulerDetails);
		// One-shot simple trigger at the original start date, under the plain names.
		scheduleQuatrzJob(schedulerDetails.get("SchedulerTriggerID").toString(), schedulerDetails.get("SchedulerJobID")
				.toString(), schedulerDetails.get("SchedulerJobGroupName").toString(), jobDataMap, null,
				(Date) schedulerDetails.get("SchedulerStartDate"), null, 0, 0L, null,
				SchedulerTriggerType.SIMPLE_TRIGGER);
		// The raw monthly expression that scheduleJob copied from the bean's repeat value.
		String repeatExpression = schedulerDetails.get("TriggerMonthlyRepeatExpression").toString();
		// Splits the expression into map entries. With a token count other than 2 or 3 nothing is
		// stored, and the month lookup below then throws NullPointerException.
		putMonthlyRepeatitionValuesToMap(schedulerDetails, repeatExpression);
		// Time fields come from the unshifted start; the month shift below keeps the time of day
		// anyway.
		putTimeValuestoMap(schedulerDetails, startDateForCronTrigger.getTime());

		// Moves the cron start forward by the month interval. A start of 10 Jan with interval 2
		// gives 10 Mar, and Calendar.add clamps 31 Jan plus 1 month to the last day of February.
		if (schedulerDetails.get("TriggerMonthlyOccurrenceFlag").toString().equals("TriggerMonthlyDayFlag")) {
			startDateForCronTrigger.add(Calendar.MONTH, Integer.parseInt(schedulerDetails.get(
					"TriggerMonthlyOccurrenceMonthForMonthDay").toString()));
		} else if (schedulerDetails.get("TriggerMonthlyOccurrenceFlag").toString().equals("TriggerMonthlyWeekFlag")) {
			// The week form takes its month interval from the third token, for example 1 in
			// "2#3#1".
			startDateForCronTrigger.add(Calendar.MONTH, Integer.parseInt(schedulerDetails.get(
					"TriggerMonthlyOccurrenceMonthForWeekDay").toString()));
		}

		// The expression is built from the map entries just split out and the time fields.
		expression = AMCronTriggerExpressionUtil.constructMonthlyCronTriggerExpression(schedulerDetails);
		// The cron trigger has no end and starts one interval after the simple trigger's date.
		scheduleQuatrzJob(schedulerDetails.get("SchedulerTriggerID").toString() + ".1",
				schedulerDetails.get("SchedulerJobID").toString() + ".1", schedulerDetails
						.get("SchedulerJobGroupName").toString()
						+ ".1", jobDataMap, expression, startDateForCronTrigger.getTime(), null, 0, 0L,
				(TimeZone) schedulerDetails.get("SchedulerTimeZone"), SchedulerTriggerType.CRON_TRIGGER);
		AMQuartzLogUtil.log("End of schedJobMonthWiseIntervalRepeatInfinitely method");
	}

	/**
	 * This method schedules job based on the Month specified
	 * Start Date set by the user, repeat until end date specified.
	 * 
	 * @throws Exception
	 */
	public void schedJobMonthWiseIntervalRepeatUntilEndDate(Map<String, Object> schedulerDetails) throws Exception {
		AMQuartzLogUtil.log("Start of schedJobMonthWiseIntervalRepeatUntilEndDate method");
		Calendar startDateForCronTrigger = Calendar.getInstance();
		startDateForCronTrigger.setTime((Date) schedulerDetails.get("SchedulerStartDate"));
		String expression;
		HashMap<Object, Object> jobDataMap = putScheduleHandler(schedulerDetails);

		scheduleQuatrzJob(schedulerDetails.get("SchedulerTriggerID").toString(), schedulerDetails.get("SchedulerJobID")
				.toString(), schedulerDetails.get("SchedulerJobGroupName").toString(), jobDataMap, null,
				(Date) schedulerDetails.get("SchedulerStartDate"), null, 0, 0L, null,
				SchedulerTriggerType.SIMPLE_TRIGGER);
		// Same splitting and month shift as the no-end monthly method.
		String repeatExpression = schedulerDetails.get("TriggerMonthlyRepeatExpression").toString();
		putMonthlyRepeatitionValuesToMap(schedulerDetails, repeatExpression);
		putTimeValuestoMap(schedulerDetails, startDateForCronTrigger.getTime());

		if (schedulerDetails.get("TriggerMonthlyOccurrenceFlag").toString().equals("TriggerMonthlyDayFlag")) {
			startDateForCronTrigger.add(Calendar.MONTH, Integer.parseInt(schedulerDetails.get(
					"TriggerMonthlyOccurrenceMonthForMonthDay").toString()));
		} else if (schedulerDetails.get("TriggerMonthlyOccurrenceFlag").toString().equals("TriggerMonthlyWeekFlag")) {
			startDateForCronTrigger.add(Calendar.MONTH, Integer.parseInt(schedulerDetails.get(
					"TriggerMonthlyOccurrenceMonthForWeekDay").toString()));
		}

		// The expression depends on the day or week entries stored by
		// putMonthlyRepeatitionValuesToMap.
		expression = AMCronTriggerExpressionUtil.constructMonthlyCronTriggerExpression(schedulerDetails);
		scheduleQuatrzJob(schedulerDetails.get("SchedulerTriggerID").toString() + ".1",
				schedulerDetails.get("SchedulerJobID").toString() + ".1", schedulerDetails
						.get("SchedulerJobGroupName").toString()
						+ ".1", jobDataMap, expression, startDateForCronTrigger.getTime(),
				(Date) schedulerDetails.get("SchedulerEndDate"), 0, 0L, (TimeZone) schedulerDetails
						.get("SchedulerTimeZone"), SchedulerTriggerType.CRON_TRIGGER);
		AMQuartzLogUtil.log("End of schedJobMonthWiseIntervalRepeatUntilEndDate method");
	}

	/**
	 * This method schedules job based on the Month specified
	 * Start Date set by the user, repeat for number of occurrences specified.
	 * 
	 * @return the computed end date
	 * @throws Exception
	 */
	public Date schedJobMonthWiseIntervalRepeatForNumberOfOccurrences(Map<String, Object> schedulerDetails)
			throws Exception {
		AMQuartzLogUtil.log("Start of schedJobMonthWiseIntervalRepeatForNumberOfOccurrences method");
		Calendar startDateForCronTrigger = Calendar.getInstance();
		startDateForCronTrigger.setTime((Date) schedulerDetails.get("SchedulerStartDate"));
		String expression;
		// Stays -1 if the flag matches neither monthly form, and that value is passed on to the
		// end-date count.
		int repeatInterval = -1;
		HashMap<Object, Object> jobDataMap = putScheduleHandler(schedulerDetails);
		scheduleQuatrzJob(schedulerDetails.get("SchedulerTriggerID").toString(), schedulerDetails.get("SchedulerJobID")
				.toString(), schedulerDetails.get("SchedulerJobGroupName").toString(), jobDataMap, null,
				(Date) schedulerDetails.get("SchedulerStartDate"), null, 0, 0L, null,
				SchedulerTriggerType.SIMPLE_TRIGGER);
		String repeatExpression = schedulerDetails.get("TriggerMonthlyRepeatExpression").toString();
		putMonthlyRepeatitionValuesToMap(schedulerDetails, repeatExpression);
		putTimeValuestoMap(schedulerDetails, startDateForCronTrigger.getTime());
		// Moves the cron start by the interval and keeps that interval for the end-date count.
		// "15#2" moves it by 2 months and counts in steps of 2.
		if (schedulerDetails.get("TriggerMonthlyOccurrenceFlag").toString().equals("TriggerMonthlyDayFlag")) {
			startDateForCronTrigger.add(Calendar.MONTH, Integer.parseInt(schedulerDetails.get(
					"TriggerMonthlyOccurrenceMonthForMonthDay").toString()));
			repeatInterval = Integer.parseInt(schedulerDetails.get("TriggerMonthlyOccurrenceMonthForMonthDay")
					.toString());
		} else if (schedulerDetails.get("TriggerMonthlyOccurrenceFlag").toString().equals("TriggerMonthlyWeekFlag")) {
			startDateForCronTrigger.add(Calendar.MONTH, Integer.parseInt(schedulerDetails.get(
					"TriggerMonthlyOccurrenceMonthForWeekDay").toString()));
			repeatInterval = Integer.parseInt(schedulerDetails.get("TriggerMonthlyOccurrenceMonthForWeekDay")
					.toString());
		}
		// Uses MONTHLY_DAY_OF_MONTH for both the day and the week form, counting from the shifted
		// start.
		AMScheduleTriggerEndDate endDate = new AMScheduleTriggerEndDate(startDateForCronTrigger.getTime(),
				SchedulerRepeatType.MONTHLY_DAY_OF_MONTH, repeatInterval, Integer.parseInt(schedulerDetails
						.get("TriggerNumberOfOccurrences").toString()));
		// Built after the end date is computed. Neither step alters the map entries the other
		// reads.
		expression = AMCronTriggerExpressionUtil.constructMonthlyCronTriggerExpression(schedulerDetails);
		// Cron trigger under the ".1" names, from the shifted start up to the computed end.
		scheduleQuatrzJob(schedulerDetails.get("SchedulerTriggerID").toString() + ".1",
				schedulerDetails.get("SchedulerJobID").toString() + ".1", schedulerDetails
						.get("SchedulerJobGroupName").toString()
						+ ".1", jobDataMap, expression, startDateForCronTrigger.getTime(), endDate.getEndDate(), 0,
				0L, (TimeZone) schedulerDetails.get("SchedulerTimeZone"), SchedulerTriggerType.CRON_TRIGGER);
		AMQuartzLogUtil.log("End of schedJobMonthWiseIntervalRepeatForNumberOfOccurrences method");
		// Returns the same end date that bounds the cron trigger.
		return endDate.getEndDate();
	}

	/**
	 * This method schedules job based on the yearly repeat expression
	 * Start Date set by the user, repeat infinitely.
	 * 
	 * @throws Exception
	 */
	public void schedJobYearlyIntervalRepeatInfinitely(Map<String, Object> schedulerDetails) throws Exception {
		AMQuartzLogUtil.log("Start of schedJobYearlyIntervalRepeatInfinitely method");
		Calendar startDateForCronTrigger = Calendar.getInstance();
		// No shift is applied. The cron trigger starts at the same moment as the one-shot trigger.
		startDateForCronTrigger.setTime((Date) schedulerDetails.get("SchedulerStartDate"));
		String expression;
		HashMap<Object, Object> jobDataMap = putScheduleHandler(schedulerDetails);
		scheduleQuatrzJob(schedulerDetails.get("SchedulerTriggerID").toString(), schedulerDetails.get("SchedulerJobID")
				.toString(), schedulerDetails.get("SchedulerJobGroupName").toString(), jobDataMap, null,
				(Date) schedulerDetails.get("SchedulerStartDate"), null, 0, 0L, null,
				SchedulerTriggerType.SIMPLE_TRIGGER);
		// The raw yearly expression copied from the bean's repeat value.
		String repeatExpression = schedulerDetails.get("TriggerYearlyRepeatExpression").toString();
		// Splits on '#' into day and month, or week, weekday and month, depending on
		// TriggerYearlyOccurrenceFlag.
		putYearlyRepeatitionValuesToMap(schedulerDetails, repeatExpression);
		putTimeValuestoMap(schedulerDetails, startDateForCronTrigger.getTime());
		// The yearly expression is built from the split values and the start time fields.
		expression = AMCronTriggerExpressionUtil.constructYearlyCronTriggerExpression(schedulerDetails);
		// Cron trigger with no end under the ".1" names.
		scheduleQuatrzJob(schedulerDetails.get("SchedulerTriggerID").toString() + ".1",
				schedulerDetails.get("SchedulerJobID").toString() + ".1", schedulerDetails
						.get("SchedulerJobGroupName").toString()
						+ ".1", jobDataMap, expression, startDateForCronTrigger.getTime(), null, 0, 0L,
				(TimeZone) schedulerDetails.get("SchedulerTimeZone"), SchedulerTriggerType.CRON_TRIGGER);
		AMQuartzLogUtil.log("End of schedJobYearlyIntervalRepeatInfinitely method");
	}

	/**
	 * This method schedules job based on the yearly repeat expression
	 * Start Date set by the user, repeat until end date specified.
	 * 
	 * @throws Exception
	 */
	public void schedJobYearlyIntervalRepeatUntilEndDate(Map<String, Object> schedulerDetails) throws Exception {
		AMQuartzLogUtil.log("Start of schedJobYearlyIntervalRepeatUntilEndDate method");
		Calendar startDateForCronTrigger = Calendar.getInstance();
		startDateForCronTrigger.setTime((Date) schedulerDetails.get("SchedulerStartDate"));
		String expression;
		HashMap<Object, Object> jobDataMap = putScheduleHandler(schedulerDetails);
		scheduleQuatrzJob(schedulerDetails.get("SchedulerTriggerID").toString(), schedulerDetails.get("SchedulerJobID")
				.toString(), schedulerDetails.get("SchedulerJobGroupName").toString(), jobDataMap, null,
				(Date) schedulerDetails.get("SchedulerStartDate"), null, 0, 0L, null,
				SchedulerTriggerType.SIMPLE_TRIGGER);

		String repeatExpression = schedulerDetails.get("TriggerYearlyRepeatExpression").toString();
		// A token count other than the one the flag expects stores nothing in the map.
		putYearlyRepeatitionValuesToMap(schedulerDetails, repeatExpression);
		putTimeValuestoMap(schedulerDetails, startDateForCronTrigger.getTime());
		expression = AMCronTriggerExpressionUtil.constructYearlyCronTriggerExpression(schedulerDetails);
		// Differs from the no-end yearly method only in the SchedulerEndDate bound.
		scheduleQuatrzJob(schedulerDetails.get("SchedulerTriggerID").toString() + ".1",
				schedulerDetails.get("SchedulerJobID").toString() + ".1", schedulerDetails
						.get("SchedulerJobGroupName").toString()
						+ ".1", jobDataMap, expression, startDateForCronTrigger.getTime(),
				(Date) schedulerDetails.get("SchedulerEndDate"), 0, 0L, (TimeZone) schedulerDetails
						.get("SchedulerTimeZone"), SchedulerTriggerType.CRON_TRIGGER);
		AMQuartzLogUtil.log("End of schedJobYearlyIntervalRepeatUntilEndDate method");
	}

	/**
	 * This method schedules job based on the yearly repeat expression
	 * Start Date set by the user, repeat for number of occurrences specified.
	 * 
	 * @return the computed end date
	 * @throws Exception
	 */
	public Date schedJobYearlyIntervalRepeatForNumberOfOccurrences(Map<String, Object> schedulerDetails)
			throws Exception {
		AMQuartzLogUtil.log("Start of schedJobYearlyIntervalRepeatForNumberOfOccurrences method");
		Calendar startDateForCronTrigger = Calendar.getInstance();
		startDateForCronTrigger.setTime((Date) schedulerDetails.get("SchedulerStartDate"));
		String expression;
		HashMap<Object, Object> jobDataMap = putScheduleHandler(schedulerDetails);
		scheduleQuatrzJob(schedulerDetails.get("SchedulerTriggerID").toString(), schedulerDetails.get("SchedulerJobID")
				.toString(), schedulerDetails.get("SchedulerJobGroupName").toString(), jobDataMap, null,
				(Date) schedulerDetails.get("SchedulerStartDate"), null, 0, 0L, null,
				SchedulerTriggerType.SIMPLE_TRIGGER);
		// Same splitting as the other yearly methods.
		String repeatExpression = schedulerDetails.get("TriggerYearlyRepeatExpression").toString();
		putYearlyRepeatitionValuesToMap(schedulerDetails, repeatExpression);
		putTimeValuestoMap(schedulerDetails, startDateForCronTrigger.getTime());
		expression = AMCronTriggerExpressionUtil.constructYearlyCronTriggerExpression(schedulerDetails);
		// Passes interval 0 and YEARLY_DAY_OF_MONTH for both yearly forms. Only the occurrence
		// count is parsed from the map.
		AMScheduleTriggerEndDate endDate = new AMScheduleTriggerEndDate(startDateForCronTrigger.getTime(),
				SchedulerRepeatType.YEARLY_DAY_OF_MONTH, 0, Integer.parseInt(schedulerDetails.get(
						"TriggerNumberOfOccurrences").toString()));
		// Cron trigger bounded by the computed end date.
		scheduleQuatrzJob(schedulerDetails.get("SchedulerTriggerID").toString() + ".1",
				schedulerDetails.get("SchedulerJobID").toString() + ".1", schedulerDetails
						.get("SchedulerJobGroupName").toString()
						+ ".1", jobDataMap, expression, startDateForCronTrigger.getTime(), endDate.getEndDate(), 0,
				0L, (TimeZone) schedulerDetails.get("SchedulerTimeZone"), SchedulerTriggerType.CRON_TRIGGER);
		AMQuartzLogUtil.log("End of schedJobYearlyIntervalRepeatForNumberOfOccurrences method");
		return endDate.getEndDate();
	}

	/**
	 * This method gets the min ,sec ,hour value from the date sent and puts
	 * them into the map.
	 * 
	 * @param m
	 * @param date
	 */
	private void putTimeValuestoMap(Map<String, Object> m, Date date) {
		// Reads the date in the JVM default time zone, not SchedulerTimeZone. 14:05:30 local time
		// gives SEC 30, MIN 5 and hour 14.
		Calendar jobStartDate = Calendar.getInstance();
		jobStartDate.setTime(date);
		// Values are stored as boxed Integers. The hour key is spelled "SchedulerTimex_Hour", and
		// readers of the map must use that exact key.
		m.put("SchedulerTime_SEC", jobStartDate.get(Calendar.SECOND));
		m.put("SchedulerTime_MIN", jobStartDate.get(Calendar.MINUTE));
		// HOUR_OF_DAY gives the 24-hour value from 0 to 23, so 2 pm is stored as 14.
		m.put("SchedulerTimex_Hour", jobStartDate.get(Calendar.HOUR_OF_DAY));
	}

	/**
	 * This method separates the monthly repeat expression sent and then sets it
	 * into a map.
	 * 
	 * @param schedulerDetails
	 * @param expression
	 */

	private void putMonthlyRepeatitionValuesToMap(Map<String, Object> schedulerDetails, String expression) {
		// StringTokenizer skips empty tokens, so "15##2" still counts as two tokens.
		StringTokenizer token = new StringTokenizer(expression, "#");
		// The day form expects two tokens: "15#2" stores day 15 and month interval 2, both kept as
		// strings.
		if (schedulerDetails.get("TriggerMonthlyOccurrenceFlag").toString().equals("TriggerMonthlyDayFlag")) {
			if (token.countTokens() == 2) {
				schedulerDetails.put("TriggerMonthlyDayOfMonth", token.nextToken());
				schedulerDetails.put("TriggerMonthlyOccurrenceMonthForMonthDay", token.nextToken());
			}
		} else if (schedulerDetails.get("TriggerMonthlyOccurrenceFlag").toString().equals("TriggerMonthlyWeekFlag")) {
			// The week form expects three tokens. "2#3#1" stores week 2, weekday 3 and month
			// interval 1.
			if (token.countTokens() == 3) {
				schedulerDetails.put("TriggerMonthlyNumberOfWeek", token.nextToken());
				schedulerDetails.put("TriggerMonthlyDayOfWeek", token.nextToken());
				schedulerDetails.put("TriggerMonthlyOccurrenceMonthForWeekDay", token.nextToken());
			}

		}
	}

	/**
	 * This method separates the yearly repeat expression sent and then sets it
	 * into a map.
	 * 
	 * @param schedulerDetails
	 * @param expression
	 */

	private void putYearlyRepeatitionValuesToMap(Map<String, Object> schedulerDetails, String expression) {
		// Same '#' splitting as the monthly version, with empty tokens skipped.
		StringTokenizer token = new StringTokenizer(expression, "#");
		// The day form "25#12" stores day 25 and month 12, both as strings.
		if (schedulerDetails.get("TriggerYearlyOccurrenceFlag").toString().equals("TriggerYearlyMonthFlag")) {
			if (token.countTokens() == 2) {
				schedulerDetails.put("TriggerYearlyDayOfMonth", token.nextToken());
				schedulerDetails.put("TriggerYearlyMonthForDayOfMonth", token.nextToken());
			}
		} else if (schedulerDetails.get("TriggerYearlyOccurrenceFlag").toString().equals(
				"TriggerYearlyWeekOfMonthlFlag")) {
			// The week form expects three tokens: week number, weekday and month, in that order.
			if (token.countTokens() == 3) {
				schedulerDetails.put("TriggerYearlyNumberOfWeek", token.nextToken());
				schedulerDetails.put("TriggerYearlyDayOfWeek", token.nextToken());
				schedulerDetails.put("TriggerYearlyMonthForWeekDay", token.nextToken());
			}

		}
	}

	/**
	 * For an interval of more than one week, this names on the ".1" cron trigger a calendar, named
	 * after that trigger, that admits only every N-th week counted from the start week. Replacing
	 * the calendar lets a schedule of the same name be scheduled again.
	 */
	private void addWeekIntervalCalendar(Map<String, Object> schedulerDetails) throws SchedulerException {
		// Uses the raw value the weekly parser stored. A null value or a parsed value of 1 or less
		// adds no calendar.
		Object interval = schedulerDetails.get("TriggerWeeklyOccurrenceInteval");
		if (interval != null && Integer.parseInt(interval.toString()) > 1) {
			// Trigger and group names carry the ".1" suffix of the cron trigger stored earlier.
			String triggerName = schedulerDetails.get("SchedulerTriggerID").toString() + ".1";
			String groupName = schedulerDetails.get("SchedulerJobGroupName").toString() + ".1";
			// The calendar is built from the unshifted start date, the interval and the time zone.
			// The two true flags replace an existing calendar of that name and update triggers
			// that use it.
			scheduler.addCalendar(triggerName, new AMWeekIntervalCalendar((Date) schedulerDetails
					.get("SchedulerStartDate"), Integer.parseInt(interval.toString()), (TimeZone) schedulerDetails
					.get("SchedulerTimeZone")), true, true);
			// Reads back the stored cron trigger so its calendar name can be set; the local copy
			// does not change the store.
			Trigger trigger = scheduler.getTrigger(triggerName, groupName);
			trigger.setCalendarName(triggerName);
			// Replaces the stored trigger with this copy under the same name, so its next fire
			// time is computed with the calendar applied.
			scheduler.rescheduleJob(triggerName, groupName, trigger);
		}
	}

	/**
	 * Returns the caller's map itself. The simple and cron jobs of one schedule therefore receive
	 * the same instance.
	 */
	private HashMap<Object, Object> putScheduleHandler(Map<String, Object> schedulerDetails) {
		// Unchecked cast. Every map this class stores is a HashMap, and generic types are erased,
		// so HashMap<String, Object> from scheduleTerminateJobOrResumeJob passes too.
		HashMap<Object, Object> jobDataMap = (HashMap<Object, Object>) schedulerDetails.get("SchedulerJobParams");
		return jobDataMap;

	}

	@Override
	public void scheduleResumeJob(int jobId, int amuId) throws Exception {
		Map<String, Object> jobDataMap = new HashMap<String, Object>();
		jobDataMap.put("JOB_ID", jobId);
		// "R" marks this run as a resume request in the job's data, next to the job id and user
		// id.
		jobDataMap.put("TASK_TYPE", "R");
		jobDataMap.put("AM_USER_ID", amuId);
		// The name is built from the job id and user id and serves as trigger name, job name and
		// group.
		String name = "InformiaResumeJobID" + jobId + ":UserID" + amuId;
		AMQuartzLogUtil.log("Resuming  the job with job id :" + jobId);
		scheduleTerminateJobOrResumeJob(jobDataMap, name);
	}

	@Override
	public void scheduleTerminateJob(int jobId, int amuId) throws Exception {
		Map<String, Object> jobDataMap = new HashMap<String, Object>();
		jobDataMap.put("JOB_ID", jobId);
		// "T" marks a terminate request, in the same map layout as scheduleResumeJob.
		jobDataMap.put("TASK_TYPE", "T");
		jobDataMap.put("AM_USER_ID", amuId);
		// A different name prefix from the resume requests, so a terminate and a resume for one
		// job do not clash.
		String name = "InformiaTerminateJobID" + jobId + ":UserID" + amuId;
		AMQuartzLogUtil.log("Terminating the job with job id :" + jobId);
		scheduleTerminateJobOrResumeJob(jobDataMap, name);
	}

	/**
	 * Builds only the keys schedImmediate reads, and the one-shot trigger fires at once. Once it
	 * has fired, Quartz removes the non-durable job, so the same name can be scheduled again.
	 */
	private void scheduleTerminateJobOrResumeJob(Map<String, Object> jobDataMap, String name) throws Exception {
		Map<String, Object> schedulerDetails = new HashMap<String, Object>();
		// This start date is not read by schedImmediate, which takes the current time itself.
		schedulerDetails.put("SchedulerStartDate", new java.util.Date());
		schedulerDetails.put("SchedulerTriggerID", name);
		schedulerDetails.put("SchedulerJobID", name);
		schedulerDetails.put("SchedulerJobGroupName", name);
		schedulerDetails.put("SchedulerJobParams", jobDataMap);
		// Stored alongside the other keys, but schedImmediate passes no time zone to its simple
		// trigger.
		schedulerDetails.put("SchedulerTimeZone", java.util.TimeZone.getDefault());
		AMQuartzLogUtil.log("Scheduling the job with schedule name:" + name);
		// Failures come back as the wrapped Exception that schedImmediate throws.
		this.schedImmediate(schedulerDetails);
	}

	@Override
	public Date scheduleJob(SchedulerBean schedulerBean, int scheduleId, int amuId) throws Exception {
		// Collects every value the chosen sched* method reads. Repeat-specific keys are added only
		// in their own branch.
		Map<String, Object> schedulerDetails = new HashMap<String, Object>();
		Map<Object, Object> jobDataMap = new HashMap<Object, Object>();
		// The job's data carries the schedule id and user id for AMQuartzJobImpl.
		jobDataMap.put("SchedulerID", scheduleId);
		jobDataMap.put("AM_USER_ID", amuId);
		// Used only for immediate schedules; the other paths take the bean's schedule date.
		Date startDate = DateUtil.getCurrentDate();
		Date endDate = null;
		// The same string names the trigger, the job and the group, which is what
		// terminateSchedule and getNextFireTime rely on when they rebuild it.
		String name = "InformiaScheduleID" + scheduleId + ":UserID" + amuId;
		schedulerDetails.put("SchedulerTriggerID", name);
		schedulerDetails.put("SchedulerJobID", name);
		schedulerDetails.put("SchedulerJobGroupName", name);
		schedulerDetails.put("SchedulerJobParams", jobDataMap);
		schedulerDetails.put("SchedulerTimeZone", java.util.TimeZone.getDefault());
		AMQuartzLogUtil.log("*********in schedule job method of schedulerDAOImpl ");
		// A schedule type matching neither branch schedules nothing and returns null.
		if (SchedulerType.START_IMMEDIATE.equals(schedulerBean.getScheduleTypeFlag())) {
			schedulerDetails.put("SchedulerStartDate", startDate);
			this.schedImmediate(schedulerDetails);
		} else if (SchedulerType.START_ON_SPECIFIED.equals(schedulerBean.getScheduleTypeFlag())) {
			schedulerDetails.put("SchedulerStartDate", schedulerBean.getScheduleDate());
			// With the repeat flag off, the else branch below schedules a single run at the bean's
			// date.
			if (schedulerBean.getScheduleRepeatFlag()) {
				AMQuartzLogUtil.log("AMQuartz scheduler impl scheduler repeat type is "
						+ schedulerBean.getScheduleRepeatType());
				// Each repeat type fills its own keys and then picks a method by occurrence type.
				// An unmatched repeat or occurrence type schedules nothing.
				if (SchedulerRepeatType.MINUTE.equals(schedulerBean.getScheduleRepeatType())) {
					schedulerDetails.put("TriggerMinuteOccurrenceInterval", schedulerBean.getScheduleRepeatValue());
					// No SchedulerEndDate is put for this case, so the cron trigger has no end.
					if (SchedulerOccurrenceType.NO_END_DATE.equals(schedulerBean.getScheduleOccurrenceType())) {
						AMQuartzLogUtil.log("AMQuartz scheduler impl occurrence type is "
								+ schedulerBean.getScheduleOccurrenceType());
						this.schedJobMinutesIntervalRepeatInfinitely(schedulerDetails);

					} else if (SchedulerOccurrenceType.END_DATE.equals(schedulerBean.getScheduleOccurrenceType())) {
						// The end date is copied only for END_DATE, which is the only case whose
						// method reads it.
						schedulerDetails.put("SchedulerEndDate", schedulerBean.getScheduleEndDate());
						this.schedJobMinutesIntervalRepeatUntilEndDate(schedulerDetails);
					} else if (SchedulerOccurrenceType.END_AFTER_OCCURRENCES.equals(schedulerBean
							.getScheduleOccurrenceType())) {
						AMQuartzLogUtil.log("AMQuartz scheduler impl occurrence type is "
								+ schedulerBean.getScheduleOccurrenceType());
						schedulerDetails.put("TriggerNumberOfOccurrences", schedulerBean.getScheduleOccurrenceValue());
						// Only the occurrence-count methods return a date. Every other path leaves
						// endDate null.
						endDate = this.schedJobMinutesIntervalRepeatForNumberOfOccurrences(schedulerDetails);
					}
				} else if (SchedulerRepeatType.DAY.equals(schedulerBean.getScheduleRepeatType())) {
					// The repeat value may be null. The occurrence-count method then parses "0" as
					// the interval.
					schedulerDetails.put("TriggerDailyOccurrenceInteval", schedulerBean.getScheduleRepeatValue());
					// These flag strings are matched by
					// schedJobDayWiseIntervalRepeatForNumberOfOccurrences to choose DAY,
					// DAY_WEEKDAYS or DAY_WEEKEND.
					schedulerDetails.put("TriggerDailyOccurrenceFlag", "TriggerDailyEveryday");
					if (SchedulerOccurrenceType.NO_END_DATE.equals(schedulerBean.getScheduleOccurrenceType())) {
						this.schedJobDayWiseIntervalRepeatInfinitely(schedulerDetails);
					} else if (SchedulerOccurrenceType.END_DATE.equals(schedulerBean.getScheduleOccurrenceType())) {
						schedulerDetails.put("SchedulerEndDate", schedulerBean.getScheduleEndDate());
						this.schedJobDayWiseIntervalRepeatUntilEndDate(schedulerDetails);
					} else if (SchedulerOccurrenceType.END_AFTER_OCCURRENCES.equals(schedulerBean
							.getScheduleOccurrenceType())) {
						schedulerDetails.put("TriggerNumberOfOccurrences", schedulerBean.getScheduleOccurrenceValue());
						endDate = this.schedJobDayWiseIntervalRepeatForNumberOfOccurrences(schedulerDetails);
					}
				} else if (SchedulerRepeatType.DAY_WEEKDAYS.equals(schedulerBean.getScheduleRepeatType())) {
					schedulerDetails.put("TriggerDailyOccurrenceInteval", schedulerBean.getScheduleRepeatValue());
					// Same daily methods as the DAY branch, told apart only by this flag string.
					schedulerDetails.put("TriggerDailyOccurrenceFlag", "TriggerDailyOnWeekdays");
					if (SchedulerOccurrenceType.NO_END_DATE.equals(schedulerBean.getScheduleOccurrenceType())) {
						this.schedJobDayWiseIntervalRepeatInfinitely(schedulerDetails);
					} else if (SchedulerOccurrenceType.END_DATE.equals(schedulerBean.getScheduleOccurrenceType())) {
						schedulerDetails.put("SchedulerEndDate", schedulerBean.getScheduleEndDate());
						this.schedJobDayWiseIntervalRepeatUntilEndDate(schedulerDetails);
					} else if (SchedulerOccurrenceType.END_AFTER_OCCURRENCES.equals(schedulerBean
							.getScheduleOccurrenceType())) {
						schedulerDetails.put("TriggerNumberOfOccurrences", schedulerBean.getScheduleOccurrenceValue());
						endDate = this.schedJobDayWiseIntervalRepeatForNumberOfOccurrences(schedulerDetails);
					}
				} else if (SchedulerRepeatType.DAY_WEEKEND.equals(schedulerBean.getScheduleRepeatType())) {
					schedulerDetails.put("TriggerDailyOccurrenceInteval", schedulerBean.getScheduleRepeatValue());
					// Weekend schedules reuse the daily methods with their own flag string.
					schedulerDetails.put("TriggerDailyOccurrenceFlag", "TriggerDailyOnWeekend");
					if (SchedulerOccurrenceType.NO_END_DATE.equals(schedulerBean.getScheduleOccurrenceType())) {
						this.schedJobDayWiseIntervalRepeatInfinitely(schedulerDetails);
					} else if (SchedulerOccurrenceType.END_DATE.equals(schedulerBean.getScheduleOccurrenceType())) {
						schedulerDetails.put("SchedulerEndDate", schedulerBean.getScheduleEndDate());
						this.schedJobDayWiseIntervalRepeatUntilEndDate(schedulerDetails);
					} else if (SchedulerOccurrenceType.END_AFTER_OCCURRENCES.equals(schedulerBean
							.getScheduleOccurrenceType())) {
						schedulerDetails.put("TriggerNumberOfOccurrences", schedulerBean.getScheduleOccurrenceValue());
						endDate = this.schedJobDayWiseIntervalRepeatForNumberOfOccurrences(schedulerDetails);
					}
				} else if (SchedulerRepeatType.WEEK.equals(schedulerBean.getScheduleRepeatType())) {
					// The raw expression, in the form "interval,d1#d2" or "d1#d2", is parsed
					// inside the weekly methods.
					schedulerDetails.put("TriggerWeeklyExpression", schedulerBean.getScheduleRepeatValue());
					if (SchedulerOccurrenceType.NO_END_DATE.equals(schedulerBean.getScheduleOccurrenceType())) {
						this.schedJobWeeklyIntervalRepeatInfinitely(schedulerDetails);
					} else if (SchedulerOccurrenceType.END_DATE.equals(schedulerBean.getScheduleOccurrenceType())) {
						schedulerDetails.put("SchedulerEndDate", schedulerBean.getScheduleEndDate());
						this.schedJobWeeklyIntervalRepeatUntilEndDate(schedulerDetails);
					} else if (SchedulerOccurrenceType.END_AFTER_OCCURRENCES.equals(schedulerBean
							.getScheduleOccurrenceType())) {
						schedulerDetails.put("TriggerNumberOfOccurrences", schedulerBean.getScheduleOccurrenceValue());
						endDate = this.schedJobWeeklyIntervalRepeatForNumberOfOccurrences(schedulerDetails);
					}
				} else if (SchedulerRepeatType.MONTHLY_DAY_OF_MONTH.equals(schedulerBean.getScheduleRepeatType())) {
					// The expression must split into two '#' tokens for the day form.
					schedulerDetails.put("TriggerMonthlyRepeatExpression", schedulerBean.getScheduleRepeatValue());
					// The flag decides how putMonthlyRepeatitionValuesToMap splits the expression.
					schedulerDetails.put("TriggerMonthlyOccurrenceFlag", "TriggerMonthlyDayFlag");
					if (SchedulerOccurrenceType.NO_END_DATE.equals(schedulerBean.getScheduleOccurrenceType())) {
						this.schedJobMonthWiseIntervalRepeatInfinitely(schedulerDetails);
					} else if (SchedulerOccurrenceType.END_DATE.equals(schedulerBean.getScheduleOccurrenceType())) {
						schedulerDetails.put("SchedulerEndDate", schedulerBean.getScheduleEndDate());
						this.schedJobMonthWiseIntervalRepeatUntilEndDate(schedulerDetails);
					} else if (SchedulerOccurrenceType.END_AFTER_OCCURRENCES.equals(schedulerBean
							.getScheduleOccurrenceType())) {
						schedulerDetails.put("TriggerNumberOfOccurrences", schedulerBean.getScheduleOccurrenceValue());
						endDate = this.schedJobMonthWiseIntervalRepeatForNumberOfOccurrences(schedulerDetails);
					}
				} else if (SchedulerRepeatType.MONTHLY_WEEK_OF_MONTH.equals(schedulerBean.getScheduleRepeatType())) {
					schedulerDetails.put("TriggerMonthlyRepeatExpression", schedulerBean.getScheduleRepeatValue());
					// The week form needs three '#' tokens: week, weekday and month interval.
					schedulerDetails.put("TriggerMonthlyOccurrenceFlag", "TriggerMonthlyWeekFlag");
					if (SchedulerOccurrenceType.NO_END_DATE.equals(schedulerBean.getScheduleOccurrenceType())) {
						this.schedJobMonthWiseIntervalRepeatInfinitely(schedulerDetails);
					} else if (SchedulerOccurrenceType.END_DATE.equals(schedulerBean.getScheduleOccurrenceType())) {
						schedulerDetails.put("SchedulerEndDate", schedulerBean.getScheduleEndDate());
						this.schedJobMonthWiseIntervalRepeatUntilEndDate(schedulerDetails);
					} else if (SchedulerOccurrenceType.END_AFTER_OCCURRENCES.equals(schedulerBean
							.getScheduleOccurrenceType())) {
						schedulerDetails.put("TriggerNumberOfOccurrences", schedulerBean.getScheduleOccurrenceValue());
						endDate = this.schedJobMonthWiseIntervalRepeatForNumberOfOccurrences(schedulerDetails);
					}
				} else if (SchedulerRepeatType.YEARLY_DAY_OF_MONTH.equals(schedulerBean.getScheduleRepeatType())) {
					// Day-of-month yearly form, split into day and month.
					schedulerDetails.put("TriggerYearlyRepeatExpression", schedulerBean.getScheduleRepeatValue());
					schedulerDetails.put("TriggerYearlyOccurrenceFlag", "TriggerYearlyMonthFlag");
					if (SchedulerOccurrenceType.NO_END_DATE.equals(schedulerBean.getScheduleOccurrenceType())) {
						this.schedJobYearlyIntervalRepeatInfinitely(schedulerDetails);
					} else if (SchedulerOccurrenceType.END_DATE.equals(schedulerBean.getScheduleOccurrenceType())) {
						schedulerDetails.put("SchedulerEndDate", schedulerBean.getScheduleEndDate());
						this.schedJobYearlyIntervalRepeatUntilEndDate(schedulerDetails);
					} else if (SchedulerOccurrenceType.END_AFTER_OCCURRENCES.equals(schedulerBean
							.getScheduleOccurrenceType())) {
						schedulerDetails.put("TriggerNumberOfOccurrences", schedulerBean.getScheduleOccurrenceValue());
						endDate = this.schedJobYearlyIntervalRepeatForNumberOfOccurrences(schedulerDetails);
					}
				} else if (SchedulerRepeatType.YEARLY_WEEK_OF_MONTH.equals(schedulerBean.getScheduleRepeatType())) {
					schedulerDetails.put("TriggerYearlyRepeatExpression", schedulerBean.getScheduleRepeatValue());
					// The flag string is compared exactly, spelling included, by
					// putYearlyRepeatitionValuesToMap.
					schedulerDetails.put("TriggerYearlyOccurrenceFlag", "TriggerYearlyWeekOfMonthlFlag");
					if (SchedulerOccurrenceType.NO_END_DATE.equals(schedulerBean.getScheduleOccurrenceType())) {
						this.schedJobYearlyIntervalRepeatInfinitely(schedulerDetails);
					} else if (SchedulerOccurrenceType.END_DATE.equals(schedulerBean.getScheduleOccurrenceType())) {
						schedulerDetails.put("SchedulerEndDate", schedulerBean.getScheduleEndDate());
						this.schedJobYearlyIntervalRepeatUntilEndDate(schedulerDetails);
					} else if (SchedulerOccurrenceType.END_AFTER_OCCURRENCES.equals(schedulerBean
							.getScheduleOccurrenceType())) {
						schedulerDetails.put("TriggerNumberOfOccurrences", schedulerBean.getScheduleOccurrenceValue());
						endDate = this.schedJobYearlyIntervalRepeatForNumberOfOccurrences(schedulerDetails);
					}
				}
			} else {
				// Only the start date is added, for a one-shot run at the bean's date.
				schedulerDetails.put("SchedulerStartDate", schedulerBean.getScheduleDate());
				this.schedJobWithStartDateNoRepeat(schedulerDetails);
			}
		}
		// Non-null only for END_AFTER_OCCURRENCES schedules.
		return endDate;
	}

	@Override
	public String getConfigFile() {
		return this.configFile;
	}

	@Override
	public void setConfigFile(String configFile) {
		this.configFile = configFile;
	}

	@Override
	public Date getNextFireTime(int scheduleId, int amuId) throws Exception {
		// Rebuilt exactly as scheduleJob builds it, with trigger name and group equal.
		String name = "InformiaScheduleID" + scheduleId + ":UserID" + amuId;
		Trigger trigger = null;
		try {
			// The one-shot start trigger is tried first. While it exists, its start date is the
			// schedule's next run.
			trigger = scheduler.getTrigger(name, name);
			if (trigger != null) {
				return trigger.getNextFireTime();
			} else {
				// After the simple trigger has fired and Quartz has dropped it, the cron trigger's
				// next time is reported.
				name = "InformiaScheduleID" + scheduleId + ":UserID" + amuId + ".1";
				trigger = scheduler.getTrigger(name, name);
				if (trigger != null) {
					return trigger.getNextFireTime();
				}
			}
			// Reached only when neither trigger was found, so this logs null.
			AMQuartzLogUtil.log("trigger is :" + trigger);
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("Exception occurred while retrieving a trigger from the schedule.");
		}
		AMQuartzLogUtil.log("this schedule will not fire again :");
		// Null means neither trigger exists any more, for example after terminateSchedule.
		return null;
	}

	/**
	 * Each Quartz setting gets its default only when the system property is unset or empty, so
	 * values passed to the JVM with -D take precedence. The defaults are written into the JVM-wide
	 * system properties and persist after this call.
	 */
	private Properties getQuartzPropertiesFromEnv() {
		String prop = null;

		/* Getting database information */
		AMBasicDataSource amDataSource = (AMBasicDataSource) AMBeanFactory.get("amhomeDataSource");

		/*
		 * Setting any unset quartz start parameters to their defaults If the
		 * property has been set in the environment, it will be pulled during
		 * getProperties()
		 */

		// Setting instancename
		prop = System.getProperty("org.quartz.scheduler.instanceName");
		// The factory keys its scheduler registry on this instance name, which the lookup in
		// getScheduler relies on.
		if (null == prop || prop.isEmpty()) {
			System.setProperty("org.quartz.scheduler.instanceName", "AM_SCHEDULER");
		}

		prop = System.getProperty("org.quartz.scheduler.instanceId");
		// A fixed instance id of "1" fits the non-clustered setup chosen below.
		if (null == prop || prop.isEmpty()) {
			System.setProperty("org.quartz.scheduler.instanceId", "1");
		}

		prop = System.getProperty("org.quartz.scheduler.rmi.export");
		// RMI export and proxy are both off, so the scheduler runs in this JVM.
		if (null == prop || prop.isEmpty()) {
			System.setProperty("org.quartz.scheduler.rmi.export", "false");
		}

		prop = System.getProperty("org.quartz.scheduler.rmi.proxy");
		if (null == prop || prop.isEmpty()) {
			System.setProperty("org.quartz.scheduler.rmi.proxy", "false");
		}

		prop = System.getProperty("org.quartz.threadPool.class");
		// Quartz's own fixed-size thread pool.
		if (null == prop || prop.isEmpty()) {
			System.setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
		}

		prop = System.getProperty("org.quartz.threadPool.threadCount");
		if (null == prop || prop.isEmpty()) {
			// At most 25 jobs can run at the same time.
			System.setProperty("org.quartz.threadPool.threadCount", "25");
		}

		prop = System.getProperty("org.quartz.threadPool.threadPriority");
		if (null == prop || prop.isEmpty()) {
			// Priority 5 equals Thread.NORM_PRIORITY.
			System.setProperty("org.quartz.threadPool.threadPriority", "5");
		}

		prop = System.getProperty("org.quartz.jobStore.class");
		if (null == prop || prop.isEmpty()) {
			// JobStoreTX keeps jobs and triggers in the database and manages its own transactions,
			// so schedules survive a restart.
			System.setProperty("org.quartz.jobStore.class", "org.quartz.impl.jdbcjobstore.JobStoreTX");
		}

		prop = System.getProperty("org.quartz.jobStore.driverDelegateClass");
		// Standard JDBC delegate, used unless a database-specific one is set through -D.
		if (null == prop || prop.isEmpty()) {
			System.setProperty("org.quartz.jobStore.driverDelegateClass",
					"org.quartz.impl.jdbcjobstore.StdJDBCDelegate");
		}

		prop = System.getProperty("org.quartz.jobStore.useProperties");
		// False lets the job data map hold any serializable objects, stored as a blob, rather than
		// only strings.
		if (null == prop || prop.isEmpty()) {
			System.setProperty("org.quartz.jobStore.useProperties", "false");
		}

		// With schema "app" this gives "AM_QRTZ_" when no schema is set, "app.dbo.AM_QRTZ_" when
		// the DB type is SQLSERVER in any case, and "app.AM_QRTZ_" otherwise.
		prop = System.getProperty("org.quartz.jobStore.tablePrefix");
		if (null == prop || prop.isEmpty()) {
			// A null or empty schema name on the data source gives the bare prefix with no schema
			// qualifier.
			if (null == amDataSource.getSchemaname() || amDataSource.getSchemaname().isEmpty()) {
				System.setProperty("org.quartz.jobStore.tablePrefix", "AM_QRTZ_");
			} else if ("SQLSERVER".equalsIgnoreCase(amDataSource.getDBType())) {
				System.setProperty("org.quartz.jobStore.tablePrefix",
						amDataSource.getSchemaname() + ".dbo.AM_QRTZ_");
			} else {
				System.setProperty("org.quartz.jobStore.tablePrefix",
						amDataSource.getSchemaname() + ".AM_QRTZ_");
			}
		}

		prop = System.getProperty("org.quartz.jobStore.isClustered");
		// Clustering is off by default; enabling it would also need distinct instance ids.
		if (null == prop || prop.isEmpty()) {
			System.setProperty("org.quartz.jobStore.isClustered", "false");
		}

		// System.getProperties returns the live system property set, so the puts below change the
		// JVM-wide properties themselves.
		Properties props = System.getProperties();

		/* Setting properties for data source */
		props.put("org.quartz.jobStore.dataSource", "informia");
		// The data source name set just above must equal the segment after
		// "org.quartz.dataSource." in this key and the three below. These four entries are
		// overwritten on every call, unlike the defaults above.
		props.put("org.quartz.dataSource.informia.driver", amDataSource.getDriverClassName());
		props.put("org.quartz.dataSource.informia.URL", amDataSource.getUrl());
		props.put("org.quartz.dataSource.informia.user", amDataSource.getUsername());
		props.put("org.quartz.dataSource.informia.password", amDataSource.getPassword());

		// The factory reads this object directly, including any unrelated system properties it
		// holds.
		return props;
	}

}
