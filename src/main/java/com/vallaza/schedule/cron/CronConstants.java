/*
 * Holds the string keys, single-letter markers, resource names and a date pattern used by the cron
 * scheduling code. Because CronConstants is an interface that extends InformiaConstants, any class
 * implementing it sees both sets of constants unqualified. Each value is plain text, so a key
 * matches only where the exact same string is used. Renaming a constant changes nothing at run
 * time, but changing its value changes the key itself.
 */
package com.vallaza.schedule.cron;

import com.vallaza.constants.InformiaConstants;

/**
 * 
 * 
 * This interface contains all the constants for the Cron
 * Implementation.
 * 
 * 
 */
public interface CronConstants extends InformiaConstants {

	/**
	 * Name of the schedule handler object.
	 */
	public static final String AM_Schedule_Handler_OBJECT = "AMScheduleHandler";

	/**
	 * Schedule and trigger parameter names.
	 */

	public static final String SCHEDULE_ID = "SCHEDULE_ID";
	/**
	 * Keys from here on are camel-case text, unlike the upper-case SCHEDULE_ID above, so any
	 * lookup must use the exact value, case included.
	 */
	public static final String SCHEDULER_TRIGGER_ID = "SchedulerTriggerID";
	public static final String SCHEDULER_JOB_ID = "SchedulerJobID";
	public static final String SCHEDULER_JOB_GROUP_NAME = "SchedulerJobGroupName";
	public static final String SCHEDULER_JOB_PARAMS = "SchedulerJobParams";

	public static final String SCHEDULER_TIME_ZONE = "SchedulerTimeZone";

	public static final String TRIGGER_SECOND_OCCURRENCE_FLAG = "TriggerSecondOccurrenceFlag";
	public static final String TRIGGER_NUMBER_OF_OCCURRENCES = "TriggerNumberOfOccurrences";
	public static final String SCHEDULER_START_DATE = "SchedulerStartDate";
	public static final String SCHEDULER_END_DATE = "SchedulerEndDate";

	/**
	 * The three time keys use different suffix styles (Hour, MIN, SEC), so one key cannot be
	 * derived from another by a pattern; refer to each constant directly.
	 */
	public static final String SCHEDULER_TIME_HOUR = "SchedulerTimex_Hour";
	public static final String SCHEDULER_TIME_MINUTE = "SchedulerTime_MIN";
	public static final String SCHEDULER_TIME_SECOND = "SchedulerTime_SEC";

	/**
	 * Each frequency group below starts with its OccurrenceFlag key, followed by the keys that
	 * hold that frequency's settings.
	 */
	public static final String TRIGGER_MINUTE_OCCURRENCE_FLAG = "TriggerMinuteOccurrenceFlag";
	public static final String TRIGGER_MINUTE_OCCURRENCE_INTERVAL = "TriggerMinuteOccurrenceInterval";

	public static final String TRIGGER_DAILY_OCCURRENCE_FLAG = "TriggerDailyOccurrenceFlag";
	public static final String TRIGGER_DAILY_ON_WEEKDAYS = "TriggerDailyOnWeekdays";
	public static final String TRIGGER_DAILY_ON_WEEKENDS = "TriggerDailyOnWeekend";
	public static final String TRIGGER_DAILY_LIKE_EVERYDAY = "TriggerDailyEveryday";
	public static final String TRIGGER_DAILY_OCCURRENCE_INTERVAL = "TriggerDailyOccurrenceInteval";

	public static final String TRIGGER_WEEKLY_OCCURRENCE_FLAG = "TriggerWeeklyOccurrenceFlag";
	public static final String WEEKDAY_ENUM_LIST_FOR_CRONTRIGGER_WEEKLY = "TriggerWeeklyWeekdays";
	public static final String TRIGGER_WEEKLY_OCCURRENCE_INTERVAL = "TriggerWeeklyOccurrenceInteval";
	public static final String TRIGGER_WEEKLY_REPEAT_EXPRESSION = "TriggerWeeklyExpression";

	public static final String TRIGGER_MONTHLY_OCCURRENCE_FLAG = "TriggerMonthlyOccurrenceFlag";
	public static final String TRIGGER_MONTHLY_DAY_FLAG = "TriggerMonthlyDayFlag";
	public static final String TRIGGER_MONTHLY_WEEK_FLAG = "TriggerMonthlyWeekFlag";
	public static final String TRIGGER_MONTHLY_DAY_OF_MONTH = "TriggerMonthlyDayOfMonth";
	public static final String TRIGGER_MONTHLY_MONTH_FOR_MONTHDAY = "TriggerMonthlyOccurrenceMonthForMonthDay";
	public static final String TRIGGER_MONTHLY_NUMBER_OF_WEEK = "TriggerMonthlyNumberOfWeek";
	public static final String TRIGGER_MONTHLY_DAY_OF_WEEK = "TriggerMonthlyDayOfWeek";
	public static final String TRIGGER_MONTHLY_MONTH_FOR_WEEKDAY = "TriggerMonthlyOccurrenceMonthForWeekDay";
	public static final String TRIGGER_MONTHLY_REPEAT_EXPRESSION = "TriggerMonthlyRepeatExpression";

	public static final String TRIGGER_YEARLY_OCCURRENCE_FLAG = "TriggerYearlyOccurrenceFlag";
	public static final String TRIGGER_YEARLY_MONTH_FLAG = "TriggerYearlyMonthFlag";
	public static final String TRIGGER_YEARLY_WEEK_OF_MONTH_FLAG = "TriggerYearlyWeekOfMonthlFlag";
	public static final String TRIGGER_YEARLY_MONTH_FOR_DAY_OF_MONTH = "TriggerYearlyMonthForDayOfMonth";
	public static final String TRIGGER_YEARLY_DAY_OF_MONTH = "TriggerYearlyDayOfMonth";
	public static final String TRIGGER_YEARLY_NUMBER_OF_WEEK = "TriggerYearlyNumberOfWeek";
	public static final String TRIGGER_YEARLY_DAY_OF_WEEK = "TriggerYearlyDayOfWeek";
	public static final String TRIGGER_YEARLY_MONTH_FOR_WEEKDAY = "TriggerYearlyMonthForWeekDay";
	public static final String TRIGGER_YEARLY_REPEAT_EXPRESSION = "TriggerYearlyRepeatExpression";

	/**
	 * JOB_ID and the keys after it use upper-case values equal to their constant names, the same
	 * style as SCHEDULE_ID.
	 */
	public static final String JOB_ID = "JOB_ID";
	public static final String TASK_TYPE = "TASK_TYPE";
	public static final String AM_USER_ID = "AM_USER_ID";
	/**
	 * The resume and terminate markers are distinct single letters, so one character is enough to
	 * tell the two requests apart.
	 */
	public static final String RESUME_JOB_PARAM = "R";
	public static final String TERMINATE_JOB_PARAM = "T";

	public static final String AMPERSAND = "&";
	public static final String SINGLE_QUOTE = "'";
	public static final String EQUALTO = "=";
	public static final String SPACE = " ";

	/**
	 * APPLICATION_URL and CRONTAB_FILE hold dotted property names, not the values those names
	 * refer to; SCHEDULE_CRON_JSP is a relative path with no leading slash.
	 */
	public static final String 	APPLICATION_URL= "application.url";
	public static final String  CRONTAB_FILE = "crontab.filename";
	public static final String 	SCHEDULE_CRON_JSP = "jsp/CronScheduler.jsp";

	
	public static final String SCHEDULE_TYPE = "SCHEDULE_TYPE";
	/**
	 * Read as a java.text.SimpleDateFormat pattern, this gives a two-digit day, a short month name
	 * in the formatter's locale and a four-digit year, joined by hyphens, then one space and a
	 * 24-hour hour and minute.
	 */
	public static final String DDMMMYYYYHHMM_HYPHEN = "dd-MMM-yyyy HH:mm";

}
