/*
 * Collects the string constants for a scheduler's settings, grouped as general schedule fields,
 * then minute, daily, weekly, monthly and yearly repeat options, then job, task and user
 * identifiers, and finally the one-letter resume and terminate values. Each constant is a
 * compile-time String, so code that uses it gets the literal inlined and has to be recompiled when
 * a value changes. Any stored data keyed by these strings must use exactly the spellings here,
 * because several values differ from their constant names.
 */
package com.vallaza.schedule.quartz;

/**
 * Declared final so it cannot be subclassed, and it holds only static constants.
 */
public final class QuartzConstants {

    public final static String AM_Schedule_Handler_OBJECT = "AMScheduleHandler";
    public final static String SCHEDULER_ID = "SchedulerID";
    public final static String SCHEDULER_TRIGGER_ID = "SchedulerTriggerID";
    public final static String SCHEDULER_JOB_ID = "SchedulerJobID";
    public final static String SCHEDULER_JOB_GROUP_NAME = "SchedulerJobGroupName";
    public final static String SCHEDULER_JOB_PARAMS = "SchedulerJobParams";
    public final static String SCHEDULER_TIME_ZONE = "SchedulerTimeZone";
    public final static String TRIGGER_SECOND_OCCURRENCE_FLAG = "TriggerSecondOccurrenceFlag";
    public final static String TRIGGER_NUMBER_OF_OCCURRENCES = "TriggerNumberOfOccurrences";
    public final static String SCHEDULER_START_DATE = "SchedulerStartDate";
    public final static String SCHEDULER_END_DATE = "SchedulerEndDate";
    /**
     * The hour, minute and second keys use three different suffix patterns, so look them up
     * through these constants rather than rebuilding the strings by hand.
     */
    public final static String SCHEDULER_TIME_HOUR = "SchedulerTimex_Hour";
    public final static String SCHEDULER_TIME_MINUTE = "SchedulerTime_MIN";
    public final static String SCHEDULER_TIME_SECOND = "SchedulerTime_SEC";
    public final static String TRIGGER_MINUTE_OCCURRENCE_FLAG = "TriggerMinuteOccurrenceFlag";
    public final static String TRIGGER_MINUTE_OCCURRENCE_INTERVAL = "TriggerMinuteOccurrenceInterval";
    public final static String TRIGGER_DAILY_OCCURRENCE_FLAG = "TriggerDailyOccurrenceFlag";
    public final static String TRIGGER_DAILY_ON_WEEKDAYS = "TriggerDailyOnWeekdays";
    /**
     * The value is singular ("Weekend") although the constant name is plural, so a lookup by the
     * plural text finds nothing.
     */
    public final static String TRIGGER_DAILY_ON_WEEKENDS = "TriggerDailyOnWeekend";
    public final static String TRIGGER_DAILY_LIKE_EVERYDAY = "TriggerDailyEveryday";
    /**
     * The value's spelling differs from the constant name and must be matched exactly wherever the
     * key is stored or read; the weekly interval key below has the same spelling.
     */
    public final static String TRIGGER_DAILY_OCCURRENCE_INTERVAL = "TriggerDailyOccurrenceInteval";
        
    public final static String TRIGGER_WEEKLY_OCCURRENCE_FLAG = "TriggerWeeklyOccurrenceFlag";
    /**
     * The constant name does not follow the TRIGGER_WEEKLY_ pattern of its neighbours, but its
     * value does.
     */
    public final static String WEEKDAY_ENUM_LIST_FOR_CRONTRIGGER_WEEKLY = "TriggerWeeklyWeekdays";
    public final static String TRIGGER_WEEKLY_OCCURRENCE_INTERVAL = "TriggerWeeklyOccurrenceInteval";
    public final static String TRIGGER_WEEKLY_REPEAT_EXPRESSION = "TriggerWeeklyExpression";

    public final static String TRIGGER_MONTHLY_OCCURRENCE_FLAG = "TriggerMonthlyOccurrenceFlag";
    public final static String TRIGGER_MONTHLY_DAY_FLAG = "TriggerMonthlyDayFlag";
    public final static String TRIGGER_MONTHLY_WEEK_FLAG = "TriggerMonthlyWeekFlag";
    public final static String TRIGGER_MONTHLY_DAY_OF_MONTH = "TriggerMonthlyDayOfMonth";
    public final static String TRIGGER_MONTHLY_MONTH_FOR_MONTHDAY = "TriggerMonthlyOccurrenceMonthForMonthDay";
    public final static String TRIGGER_MONTHLY_NUMBER_OF_WEEK = "TriggerMonthlyNumberOfWeek";
    public final static String TRIGGER_MONTHLY_DAY_OF_WEEK = "TriggerMonthlyDayOfWeek";
    public final static String TRIGGER_MONTHLY_MONTH_FOR_WEEKDAY = "TriggerMonthlyOccurrenceMonthForWeekDay";
    public final static String TRIGGER_MONTHLY_REPEAT_EXPRESSION = "TriggerMonthlyRepeatExpression";

    public final static String TRIGGER_YEARLY_OCCURRENCE_FLAG = "TriggerYearlyOccurrenceFlag";
    public final static String TRIGGER_YEARLY_MONTH_FLAG = "TriggerYearlyMonthFlag";
    public final static String TRIGGER_YEARLY_WEEK_OF_MONTH_FLAG = "TriggerYearlyWeekOfMonthlFlag";
    public final static String TRIGGER_YEARLY_MONTH_FOR_DAY_OF_MONTH = "TriggerYearlyMonthForDayOfMonth";
    public final static String TRIGGER_YEARLY_DAY_OF_MONTH = "TriggerYearlyDayOfMonth";
    public final static String TRIGGER_YEARLY_NUMBER_OF_WEEK = "TriggerYearlyNumberOfWeek";
    public final static String TRIGGER_YEARLY_DAY_OF_WEEK = "TriggerYearlyDayOfWeek";
    public final static String TRIGGER_YEARLY_MONTH_FOR_WEEKDAY = "TriggerYearlyMonthForWeekDay";
    public final static String TRIGGER_YEARLY_REPEAT_EXPRESSION = "TriggerYearlyRepeatExpression";

    /**
     * Unlike the other keys, these values are upper-case and identical to their constant names.
     */
    public final static String JOB_ID = "JOB_ID";
    public final static String TASK_TYPE = "TASK_TYPE";
    public final static String AM_USER_ID = "AM_USER_ID";

    /**
     * Both values are a single letter and differ from each other, so a comparison against one
     * never matches the other.
     */
    public final static String RESUME_JOB_PARAM = "R";
    public final static String TERMINATE_JOB_PARAM = "T";
    

}
