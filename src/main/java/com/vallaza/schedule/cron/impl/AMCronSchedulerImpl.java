/*
 * Turns schedule requests into crontab lines and installs them. The command part of each line is
 * an HTTP GET to the application's CronScheduler.jsp page. scheduleJob copies a SchedulerBean into
 * a string-keyed detail map and writes a one-shot line through schedJobNoRepeat. For repeating
 * schedules started on a given date, it also fills the repeat keys, asks AMCronTabExpressionUtil
 * for a recurring expression and writes a second line. Terminate and resume requests reuse the
 * one-shot path with a job id and task type. Every write rereads the properties file named by
 * configFileLocation plus configFile, so both must be set before any scheduling call;
 * getNextFireTime instead needs amJdbcTemplate and homePlatformId.
 */
package com.vallaza.schedule.cron.impl;

import com.vallaza.domain.impl.SchedulerBean;
import com.vallaza.jdbc.AMJdbcTemplate;
import com.vallaza.schedule.AMScheduler;
import com.vallaza.schedule.cron.CronConstants;
import com.vallaza.schedule.cron.job.impl.AMCronJobImpl;
import com.vallaza.schedule.cron.util.AMCronLogUtil;
import com.vallaza.schedule.cron.util.AMCronTabExpressionUtil;
import com.vallaza.schedule.quartz.util.AMScheduleTriggerEndDate;
import com.vallaza.types.SchedulerOccurrenceType;
import com.vallaza.types.SchedulerRepeatType;
import com.vallaza.types.SchedulerType;
import com.vallaza.types.WeekDays;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.quartz.JobExecutionException;
import org.springframework.dao.EmptyResultDataAccessException;

/**
 * Keeps only configuration and the JDBC helper as state; each call builds its own detail map, so
 * calls share data only through the crontab file on disk.
 */
public class AMCronSchedulerImpl implements AMScheduler, CronConstants {

	/**
	 * Key of the future-schedule lookup, passed with homePlatformId to queryForInt; only whether
	 * the lookup finds a row matters.
	 */
	public static final String GET_FUTURE_SCHEDULE_STMT = "AM#GetFututeSchedule#Select";
	

	/**
	 * Directory prefix joined to configFile by plain string concatenation, so it needs its
	 * trailing separator, e.g. a location ending in '/' followed by 'cron.properties'.
	 */
	private String configFileLocation;
	private String configFile;
	/**
	 * Used only by getNextFireTime, along with homePlatformId.
	 */
	private AMJdbcTemplate amJdbcTemplate;
	private int homePlatformId;


	@Override
	public String getConfigFileLocation() {
		return configFileLocation;
	}

	
	@Override
	public void setConfigFileLocation(String location) {
		this.configFileLocation = location;	
	}
	
	
	@Override
	public String getConfigFile() {
		return this.configFile;
	}

	
	/**
	 * Uses the query only as an existence check: an empty result gives null, and any row gives the
	 * current moment rather than a value read from the database. Other data-access exceptions
	 * propagate to the caller.
	 */
	@Override
	public Date getNextFireTime(int scheduleId, int amuId) throws Exception{
		try {
			amJdbcTemplate.queryForInt(GET_FUTURE_SCHEDULE_STMT, homePlatformId, new Object[]{scheduleId, amuId});
		} catch (EmptyResultDataAccessException erdae) {
			return null;
		}
		return new Date();
	
	}


	/**
	 * Returns the schedule's end: 23:59:59 on the bean's end date (or today), or, for repeats
	 * ending after a number of occurrences, the date AMScheduleTriggerEndDate computes. Only
	 * START_IMMEDIATE and START_ON_SPECIFIED write crontab lines; any other type returns the end
	 * date without writing.
	 */
	@Override
	public Date scheduleJob(SchedulerBean schedulerBean, int scheduleId, int amuId) throws Exception {
		Map<String, Object> schedulerDetails = new HashMap<String, Object>();
		String cronExpression = "";
		// Both calendars default to now, so a missing schedule date starts at the current minute
		// and a missing end date ends today.
		Calendar startDate = Calendar.getInstance();
		Calendar endDate = Calendar.getInstance();
		if(schedulerBean.getScheduleDate() != null){
			startDate.setTime(schedulerBean.getScheduleDate());
		}
		
		if(schedulerBean.getScheduleEndDate() != null){
			endDate.setTime(schedulerBean.getScheduleEndDate());
		}
		// The end is pushed to the last second of its day, e.g. an end date at 09:15 becomes
		// 23:59:59 of that day, so the whole final day is included.
		endDate.set(Calendar.HOUR_OF_DAY, 23);
		endDate.set(Calendar.MINUTE, 59);
		endDate.set(Calendar.SECOND, 59);
		 
		schedulerDetails.put("SchedulerStartDate", startDate.getTime());
		schedulerDetails.put("SchedulerEndDate", endDate.getTime());
		schedulerDetails.put("SchedulerTimeZone", TimeZone.getDefault());
		schedulerDetails.put("SCHEDULE_ID", scheduleId);
		schedulerDetails.put("AM_USER_ID", amuId);

		// Minute and hour are captured before any repeat branch shifts startDate, so they keep the
		// original start time even when the MINUTE branch moves the start forward.
		putTimeValuestoMap(schedulerDetails, startDate);
		schedulerDetails.put("TriggerNumberOfOccurrences", schedulerBean.getScheduleOccurrenceValue());
		AMCronLogUtil.log("*********in schedule job method of schedulerDAOImpl ");
		// Only the immediate case marks SCHEDULE_TYPE, which makes schedJobNoRepeat add two
		// minutes; a specified start is written at its exact minute.
		if(SchedulerType.START_IMMEDIATE.equals(schedulerBean.getScheduleTypeFlag())){
			schedulerDetails.put("SCHEDULE_TYPE", SchedulerType.START_IMMEDIATE);
			schedJobNoRepeat(schedulerDetails);
		} else if(SchedulerType.START_ON_SPECIFIED.equals(schedulerBean.getScheduleTypeFlag())){
			// The one-shot line uses the unshifted start and covers the first run; each repeat
			// branch then moves SchedulerStartDate past it, so the recurring line begins with the
			// next run. This line carries the end-of-day end date, not the occurrence-based one
			// computed below.
			schedJobNoRepeat(schedulerDetails);
			if(schedulerBean.getScheduleRepeatFlag()){
				AMCronLogUtil.log("AMQuartz scheduler impl scheduler repeat type is "+schedulerBean.getScheduleRepeatType());
				if(SchedulerRepeatType.MINUTE.equals(schedulerBean.getScheduleRepeatType())){
					schedulerDetails.put("TriggerMinuteOccurrenceInterval", schedulerBean.getScheduleRepeatValue());
					// The repeat value must parse as an integer or NumberFormatException escapes;
					// e.g. start minute 0 and value '15' put the recurring start at minute 15.
					startDate.add(Calendar.MINUTE, Integer.parseInt(schedulerBean.getScheduleRepeatValue()));
					schedulerDetails.put("SchedulerStartDate", startDate.getTime());
					schedulerDetails.put("TriggerNumberOfOccurrences", schedulerBean.getScheduleOccurrenceValue());
					cronExpression = AMCronTabExpressionUtil.constructMinuteWiseCronTabExpression(schedulerDetails);
		
				} else if(SchedulerRepeatType.DAY.equals(schedulerBean.getScheduleRepeatType())){
					// Shifts the start by the repeat value in days, e.g. '3' moves it three days
					// on; every repeat type below shifts by exactly one day instead.
					startDate.add(Calendar.DAY_OF_YEAR, Integer.parseInt(schedulerBean.getScheduleRepeatValue()));
					schedulerDetails.put("SchedulerStartDate", startDate.getTime());
					schedulerDetails.put("TriggerDailyOccurrenceInteval", schedulerBean.getScheduleRepeatValue());
					schedulerDetails.put("TriggerDailyOccurrenceFlag", "TriggerDailyEveryday");
					cronExpression = AMCronTabExpressionUtil.constructDailyCronTabExpression(schedulerDetails);
			
				} else if(SchedulerRepeatType.DAY_WEEKDAYS.equals(schedulerBean.getScheduleRepeatType())){
					startDate.add(Calendar.DAY_OF_YEAR, 1);
					schedulerDetails.put("SchedulerStartDate", startDate.getTime());
					schedulerDetails.put("TriggerDailyOccurrenceInteval", schedulerBean.getScheduleRepeatValue());
					schedulerDetails.put("TriggerDailyOccurrenceFlag", "TriggerDailyOnWeekdays");
					cronExpression = AMCronTabExpressionUtil.constructDailyCronTabExpression(schedulerDetails);
				} else if(SchedulerRepeatType.DAY_WEEKEND.equals(schedulerBean.getScheduleRepeatType())){
					startDate.add(Calendar.DAY_OF_YEAR, 1);
					schedulerDetails.put("SchedulerStartDate", startDate.getTime());
					schedulerDetails.put("TriggerDailyOccurrenceInteval", schedulerBean.getScheduleRepeatValue());
					schedulerDetails.put("TriggerDailyOccurrenceFlag", "TriggerDailyOnWeekend");
					cronExpression = AMCronTabExpressionUtil.constructDailyCronTabExpression(schedulerDetails);
				} else if(SchedulerRepeatType.WEEK.equals(schedulerBean.getScheduleRepeatType())){
					startDate.add(Calendar.DAY_OF_YEAR, 1);
					schedulerDetails.put("SchedulerStartDate", startDate.getTime());
					
					// The repeat value is either interval,day#day#... or just day#day#...; e.g.
					// '2,1#3#5' stores interval '2' and looks up WeekDays for 1, 3 and 5, while
					// '1#3' stores a null interval. nextToken(",") switches the tokenizer from
					// whitespace to comma delimiters, and text after a second comma is ignored.
					schedulerDetails.put("TriggerWeeklyExpression", schedulerBean.getScheduleRepeatValue());
					String weekInfo = schedulerDetails.get("TriggerWeeklyExpression").toString();
					List<WeekDays> weekDaysList = new ArrayList<WeekDays>();
					StringTokenizer token = new StringTokenizer(weekInfo);
					String days = "";
					if(weekInfo.contains(",")){
						schedulerDetails.put("TriggerWeeklyOccurrenceInteval", token.nextToken(","));
						days = token.nextToken(",");
					} else {
						days = weekInfo;
						schedulerDetails.put("TriggerWeeklyOccurrenceInteval", null);
					}
					token = new StringTokenizer(days, "#");
					while(token.hasMoreTokens()){
						// Each day token must be an integer; a non-numeric token throws
						// NumberFormatException.
						WeekDays weekDay = WeekDays.getValueOf(Integer.parseInt(token.nextToken()));
						weekDaysList.add(weekDay);
					}
					schedulerDetails.put("TriggerWeeklyWeekdays", weekDaysList);
					cronExpression = AMCronTabExpressionUtil.constructWeeklyCronTabExpression(schedulerDetails);
					
				} else if(SchedulerRepeatType.MONTHLY_DAY_OF_MONTH.equals(schedulerBean.getScheduleRepeatType())){
					startDate.add(Calendar.DAY_OF_YEAR, 1);
					schedulerDetails.put("SchedulerStartDate", startDate.getTime());
					schedulerDetails.put("TriggerMonthlyRepeatExpression", schedulerBean.getScheduleRepeatValue());
					schedulerDetails.put("TriggerMonthlyOccurrenceFlag", "TriggerMonthlyDayFlag");
					// The helper reads TriggerMonthlyOccurrenceFlag, so the flag has to be stored
					// before this call.
					putMonthlyRepeatitionValuesToMap(schedulerDetails, schedulerBean.getScheduleRepeatValue());
					cronExpression = AMCronTabExpressionUtil.constructMonthlyCronTabExpression(schedulerDetails);
				} else if(SchedulerRepeatType.MONTHLY_WEEK_OF_MONTH.equals(schedulerBean.getScheduleRepeatType())){
					startDate.add(Calendar.DAY_OF_YEAR, 1);
					schedulerDetails.put("SchedulerStartDate", startDate.getTime());
					schedulerDetails.put("TriggerMonthlyRepeatExpression", schedulerBean.getScheduleRepeatValue());
					schedulerDetails.put("TriggerMonthlyOccurrenceFlag", "TriggerMonthlyWeekFlag");
					putMonthlyRepeatitionValuesToMap(schedulerDetails, schedulerBean.getScheduleRepeatValue());
					cronExpression = AMCronTabExpressionUtil.constructMonthlyCronTabExpression(schedulerDetails);
				} else if(SchedulerRepeatType.YEARLY_DAY_OF_MONTH.equals(schedulerBean.getScheduleRepeatType())){
					startDate.add(Calendar.DAY_OF_YEAR, 1);
					schedulerDetails.put("SchedulerStartDate", startDate.getTime());
					schedulerDetails.put("TriggerYearlyRepeatExpression", schedulerBean.getScheduleRepeatValue());
					schedulerDetails.put("TriggerYearlyOccurrenceFlag", "TriggerYearlyMonthFlag");
					// As with the monthly helper, the yearly flag must already be in the map.
					putYearlyRepeatitionValuesToMap(schedulerDetails, schedulerBean.getScheduleRepeatValue());
					cronExpression = AMCronTabExpressionUtil.constructYearlyCronTabExpression(schedulerDetails);
				} else if(SchedulerRepeatType.YEARLY_WEEK_OF_MONTH.equals(schedulerBean.getScheduleRepeatType())){
					startDate.add(Calendar.DAY_OF_YEAR, 1);
					schedulerDetails.put("SchedulerStartDate", startDate.getTime());
					schedulerDetails.put("TriggerYearlyRepeatExpression", schedulerBean.getScheduleRepeatValue());
					schedulerDetails.put("TriggerYearlyOccurrenceFlag", "TriggerYearlyWeekOfMonthlFlag");
					putYearlyRepeatitionValuesToMap(schedulerDetails, schedulerBean.getScheduleRepeatValue());
					cronExpression = AMCronTabExpressionUtil.constructYearlyCronTabExpression(schedulerDetails);
				} 
				if(SchedulerOccurrenceType.END_AFTER_OCCURRENCES.equals(schedulerBean.getScheduleOccurrenceType())){
					// The interval is the one the branch above stored for its repeat type; 1 when it stored none.
					Object interval = schedulerDetails.get("TriggerMinuteOccurrenceInterval");
					if(SchedulerRepeatType.DAY.equals(schedulerBean.getScheduleRepeatType())) interval = schedulerDetails.get("TriggerDailyOccurrenceInteval");
					if(SchedulerRepeatType.WEEK.equals(schedulerBean.getScheduleRepeatType())) interval = schedulerDetails.get("TriggerWeeklyOccurrenceInteval");
					// Monthly repeats use the month-interval key written by
					// putMonthlyRepeatitionValuesToMap. Yearly, weekday, weekend and comma-less
					// weekly repeats find none of these keys and fall back to 1.
					if(interval == null) interval = schedulerDetails.containsKey("TriggerMonthlyOccurrenceMonthForMonthDay") ? schedulerDetails.get("TriggerMonthlyOccurrenceMonthForMonthDay") : schedulerDetails.get("TriggerMonthlyOccurrenceMonthForWeekDay");
					// The end is computed from the already shifted start, so occurrences count
					// from the recurring line's first run; TriggerNumberOfOccurrences must be
					// non-null and numeric.
					Date endDateLocal = (new AMScheduleTriggerEndDate((Date)schedulerDetails.get("SchedulerStartDate"), schedulerBean.getScheduleRepeatType(), 
							Integer.parseInt(interval != null ? interval.toString() : "1"), Integer.parseInt(schedulerDetails.get("TriggerNumberOfOccurrences").toString())).getEndDate());
					endDate.setTime(endDateLocal);
				}
				// Stored again so the recurring line's URL carries the final end date, which is
				// also the value the method returns.
				schedulerDetails.put("SchedulerEndDate", endDate.getTime());
				writeIntoCrontabFile(cronExpression, schedulerDetails);
			}
		}
		return endDate.getTime();
	}

	/**
	 * Writes a single line fixed to one minute, hour, day and month; with no year field, cron
	 * matches that moment again each year. Without SchedulerStartDate in the map, as for terminate
	 * and resume, it starts from now.
	 */
	public void schedJobNoRepeat(Map<String, Object> schedulerDetails) throws Exception{
		Calendar startDate = Calendar.getInstance();
		if(schedulerDetails.containsKey("SchedulerStartDate") && schedulerDetails.get("SchedulerStartDate") != null){
			startDate.setTime((Date)schedulerDetails.get("SchedulerStartDate"));
		}
		AMCronLogUtil.log("Start of schedImmediate method");
		// immediate jobs are run two minutes from now; rolling the calendar keeps hour/day/month consistent
		if(schedulerDetails.containsKey("SCHEDULE_TYPE") && schedulerDetails.get("SCHEDULE_TYPE") != null){
			if(SchedulerType.START_IMMEDIATE.equals((SchedulerType)schedulerDetails.get("SCHEDULE_TYPE"))){
				startDate.add(Calendar.MINUTE, 2);
			}
		}
		int minute = startDate.get(Calendar.MINUTE);
		int hour = startDate.get(Calendar.HOUR_OF_DAY);
		int day = startDate.get(Calendar.DAY_OF_MONTH);
		// Calendar months are zero-based while cron months run 1 to 12, hence the +1.
		int month = startDate.get(Calendar.MONTH)+1;
		int dayOfWeek = startDate.get(Calendar.DAY_OF_WEEK)-1;
		
		// E.g. minute 5, hour 9, day 14 and Calendar month 2 give '5 9 14 3 *'; the day-of-week
		// field is a wildcard, so only the date fields select the run.
		String cronExpression = minute+" "+hour+" "+day +" "+ month +" "+ "*" ;
		writeIntoCrontabFile(cronExpression, schedulerDetails);
	}


	/**
	 * Task type 'R' and the job id travel in the URL of a one-shot line two minutes from now. The
	 * map has no SCHEDULE_ID or dates, so those parameters are written as 'null'.
	 */
	@Override
	public void scheduleResumeJob(int jobId, int amuId) throws Exception{
		Map<String, Object> jobDataMap = new HashMap<String, Object>();
		jobDataMap.put("JOB_ID", jobId);
		jobDataMap.put("TASK_TYPE", "R");
		jobDataMap.put("AM_USER_ID", amuId);
		AMCronLogUtil.log("Resuming  the job with job id :"+jobId);
		scheduleTerminateJobOrResumeJob(jobDataMap);
	}


	/**
	 * Same path as resume, with task type 'T'.
	 */
	@Override
	public void scheduleTerminateJob(int jobId, int amuId) throws Exception{
		Map<String, Object> jobDataMap = new HashMap<String, Object>();
		jobDataMap.put("JOB_ID", jobId);
		jobDataMap.put("TASK_TYPE", "T");
		jobDataMap.put("AM_USER_ID", amuId);
		AMCronLogUtil.log("Terminating the job with job id :"+jobId);
		scheduleTerminateJobOrResumeJob(jobDataMap);
	}
	
	/**
	 * Marking the map START_IMMEDIATE is what gives the two-minute delay in schedJobNoRepeat.
	 */
	private void scheduleTerminateJobOrResumeJob(Map<String, Object> schedulerDetails) throws Exception{
		schedulerDetails.put("SchedulerTimeZone", TimeZone.getDefault());
		schedulerDetails.put("SCHEDULE_TYPE", SchedulerType.START_IMMEDIATE);
		schedJobNoRepeat(schedulerDetails);
	}
	

	@Override
	public void setConfigFile(String configFile) {
		this.configFile = configFile;
	}


	/**
	 * Start and shutdown have no effect here; lines reach cron only through writeIntoCrontabFile.
	 */
	@Override
	public void shutDownScheduler() throws Exception {
	}

	
	@Override
	public void startScheduler() throws Exception {
	}
	
	
	@Override
	public void startScheduler(String configFile) throws Exception {
		
		
	}


	/**
	 * Always returns false and does not touch the crontab file.
	 */
	@Override
	public boolean terminateSchedule(int scheduleId, int amuId) throws Exception{
		return false;
	}

	
/**
 * Stores the start's minute and 24-hour hour under the keys shown, once per scheduleJob call.
 */
private void putTimeValuestoMap(Map<String, Object> m, Calendar jobStartDate){
		
		m.put("SchedulerTime_MIN", jobStartDate.get(Calendar.MINUTE));
		m.put("SchedulerTimex_Hour", jobStartDate.get(Calendar.HOUR_OF_DAY));
		
	}

/**
 * Splits the repeat value on '#'. The day flag expects two tokens, stored as day of month then
 * month interval; the week flag expects three, stored as week number, day of week and month
 * interval. Any other count stores nothing, so an occurrence-based end date then uses an interval
 * of 1.
 */
private void putMonthlyRepeatitionValuesToMap(Map<String, Object> schedulerDetails, String expression){
	StringTokenizer token = new StringTokenizer(expression, "#");
	if(schedulerDetails.get("TriggerMonthlyOccurrenceFlag").toString().equals("TriggerMonthlyDayFlag")){
		if(token.countTokens() == 2){
			schedulerDetails.put("TriggerMonthlyDayOfMonth", token.nextToken());
			schedulerDetails.put("TriggerMonthlyOccurrenceMonthForMonthDay", token.nextToken());
		}
	} else if(schedulerDetails.get("TriggerMonthlyOccurrenceFlag").toString().equals("TriggerMonthlyWeekFlag")){
		if(token.countTokens() == 3){
			schedulerDetails.put("TriggerMonthlyNumberOfWeek", token.nextToken());
			schedulerDetails.put("TriggerMonthlyDayOfWeek", token.nextToken());
			schedulerDetails.put("TriggerMonthlyOccurrenceMonthForWeekDay", token.nextToken());
		}
		
	}
}
/**
 * Same '#' split for yearly repeats: two tokens as day of month and month, or three as week
 * number, day of week and month; other counts store nothing.
 */
private void putYearlyRepeatitionValuesToMap(Map<String, Object> schedulerDetails, String expression){
	StringTokenizer token = new StringTokenizer(expression, "#");
	if(schedulerDetails.get("TriggerYearlyOccurrenceFlag").toString().equals("TriggerYearlyMonthFlag")){
		if(token.countTokens() == 2){
			schedulerDetails.put("TriggerYearlyDayOfMonth", token.nextToken());
			schedulerDetails.put("TriggerYearlyMonthForDayOfMonth", token.nextToken());
		}
	} else if(schedulerDetails.get("TriggerYearlyOccurrenceFlag").toString().equals("TriggerYearlyWeekOfMonthlFlag")){
		if(token.countTokens() == 3){
			schedulerDetails.put("TriggerYearlyNumberOfWeek", token.nextToken());
			schedulerDetails.put("TriggerYearlyDayOfWeek", token.nextToken());
			schedulerDetails.put("TriggerYearlyMonthForWeekDay", token.nextToken());
		}
		
	}
}


/**
 * Builds one crontab line from the cron fields, the word GET and a URL, then appends it to the
 * crontab file and reinstalls that file. The URL's single-quoted query carries the schedule, the
 * user, the optional task and job, and the formatted start and end dates.
 */
private void writeIntoCrontabFile(String cronExpression, Map<String, Object> schedulerDetails){
	FileWriter fileWriter = null;
	String crontabFileName = null;
	ResourceBundle rb = null;
	// Dates go into the URL at minute precision in the JVM default zone; the space in the pattern
	// stays inside the single-quoted query.
	SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
	Integer scheduleId = null;
	Integer amuId = null;
	Integer jobId = null;
	String taskType = null;
	String startDate = null;
	String endDate = null;
	if(schedulerDetails.containsKey("AM_USER_ID")){
		// Values are parsed from toString, so a present key holding a non-numeric value throws
		// NumberFormatException, and one holding null throws NullPointerException.
		amuId = new Integer(schedulerDetails.get("AM_USER_ID").toString());
	}
	if(schedulerDetails.containsKey("SCHEDULE_ID")){
		scheduleId = new Integer(schedulerDetails.get("SCHEDULE_ID").toString());
	}
	if(schedulerDetails.containsKey("JOB_ID")){
		jobId = new Integer(schedulerDetails.get("JOB_ID").toString());
	}
	if(schedulerDetails.containsKey("TASK_TYPE")){
		taskType = schedulerDetails.get("TASK_TYPE").toString();
	}
	if(schedulerDetails.containsKey("SchedulerStartDate")){
		startDate = sdf.format((Date)schedulerDetails.get("SchedulerStartDate"));
	}
	if(schedulerDetails.containsKey("SchedulerEndDate") && schedulerDetails.get("SchedulerEndDate") != null){
		endDate = sdf.format((Date)schedulerDetails.get("SchedulerEndDate"));
	}
	FileInputStream propertyStream = null;
	try{
	// Properties are loaded on every call; a missing or unreadable file becomes a RuntimeException
	// naming configFile, and the stream is closed in finally either way.
	File propertyFile = new File(this.getConfigFileLocation()+getConfigFile());
	propertyStream = new FileInputStream(propertyFile);
	rb = new PropertyResourceBundle(propertyStream);
	}catch (FileNotFoundException fnfe) {
		throw new RuntimeException("Could not find properties file "+this.getConfigFile()+fnfe);
	}catch (IOException e) {
		throw new RuntimeException("error Reading properties file "+this.getConfigFile()+e);
	}finally {
		if(propertyStream != null){
			try {
				propertyStream.close();
			} catch (IOException ioe) {
			}
		}
	}
	try{	
		// application.url is joined directly to 'jsp/CronScheduler.jsp', so it needs a trailing
		// slash; a missing key makes getString throw MissingResourceException.
		cronExpression = cronExpression+ " "+"GET"+" "+rb.getString("application.url")+"jsp/CronScheduler.jsp"+"?"+"'"+"SCHEDULE_ID"+"="+ scheduleId +"&"+"AM_USER_ID"+"="+amuId;
		// Task type and job id are added only when JOB_ID is set, which here happens only for
		// terminate and resume.
		if(jobId != null){
			cronExpression = cronExpression+"&"+"TASK_TYPE"+"="+taskType+"&"+"JOB_ID"+"="+jobId;
		}
		cronExpression = cronExpression+"&SchedulerStartDate="+startDate+"&"+"SchedulerEndDate"+"="+endDate;
		cronExpression = cronExpression+"'";
		crontabFileName = rb.getString("crontab.filename");
		File file = new File(crontabFileName);
		// Append mode keeps every earlier line. Since crontab given a file installs that file as
		// the whole table, the file holds all entries written so far, and nothing here removes
		// lines.
		fileWriter = new FileWriter(crontabFileName, file.exists());
		fileWriter.append(cronExpression);
		fileWriter.append("\n");
		fileWriter.flush();
	}
	catch (FileNotFoundException fnfe) {
		throw new RuntimeException("error writing into file"+crontabFileName+fnfe);
	} catch (IOException e) {
		throw new RuntimeException("error writing into file"+crontabFileName+e);
	} finally {
		// Close failures are rethrown, so a line already written can still end in an exception
		// before crontab runs.
		if(fileWriter != null){
			try {
				fileWriter.flush();
				fileWriter.close();
			} catch (IOException ioe) {
				throw new RuntimeException(ioe);
			}
		}
	}
	
	try {
		// The crontab process is started but not waited for, and its exit status is not read; only
		// a failure to launch it raises an exception.
		Runtime.getRuntime().exec("crontab " +crontabFileName);
	} catch (IOException e) {
		throw new RuntimeException("Error adding crontab "+e);
	}
}

private void execute(int scheduleId, int amuId){
	this.execute(scheduleId, amuId, null, null);
}

/**
 * Runs AMCronJobImpl in-process, passing as strings the same parameter names the crontab URL
 * carries. A blank task type and a null job id are left out, and JobExecutionException is rethrown
 * as a RuntimeException without the original cause.
 */
private void execute(int scheduleId, int amuId, String taskType, Integer jobId){
	AMCronJobImpl jobImpl = new AMCronJobImpl();
	Map<String, String> jobParams = new HashMap<String, String>();
	jobParams.put("SCHEDULE_ID", scheduleId+"");
	jobParams.put("AM_USER_ID", amuId+"");
	if(taskType != null && taskType.trim().length() > 0){
		jobParams.put("TASK_TYPE", taskType);
	}
	if(jobId != null){
		jobParams.put("JOB_ID", jobId+"");
	}
	try {
		jobImpl.execute(jobParams);
	} catch (JobExecutionException jec) {
		throw new RuntimeException("Exception running the job");
	}
}
	
	/**
	 * Prints the current time in the crontab date pattern and a time two days earlier. It also
	 * compares, in both orders, the current Calendar with one built by reparsing the formatted
	 * string.
	 */
	public static void main(String[] args) throws Exception{
		
		
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
		String date1 = sdf.format(new Date());
		System.out.println("date with hours and minute "+date1);
		
		Calendar cal1 = Calendar.getInstance();
		cal1.add(Calendar.DAY_OF_MONTH, -2);
		String date2 = sdf.format(cal1.getTime());
		
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(new Date(date1));
		
		System.out.println((Calendar.getInstance()).compareTo(cal2));
		System.out.println((cal2).compareTo(Calendar.getInstance()));
		
				
		System.out.println("current date is "+date1);
		System.out.println("old date id "+date2);
		
	}

	public int getHomePlatformId() {
		return homePlatformId;
	}


	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}


	public AMJdbcTemplate getAmJdbcTemplate() {
		return amJdbcTemplate;
	}


	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}
	

}
