package com.vallaza.schedule.quartz.util;

import com.vallaza.types.WeekDays;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * This class provides the methods useful to construct the 
 * Cron Trigger Expression to execute 
 * <code>AMCronTrigger</code> for minute, daily, weekly, monthly and yearly.
 */
public class AMCronTriggerExpressionUtil {

	/**
	 * This method generates Minute wise Cron Trigger expression.
	 * 
	 * @param triggerDetailsMap - Cron Trigger details in Key - Value pair
	 * @return String
	 */
	public static String constructMinuteWiseCronTriggerExpression(Map<String, Object> triggerDetailsMap) {
		// Builds "sec (min mod interval)/interval * * * ?". For example, SEC 0, MIN 35 and interval 15
		// give "0 5/15 * * * ?", which fires at minutes 5, 20, 35 and 50 of every hour.
		StringBuffer triggerExp = null;
		
		if ((triggerDetailsMap != null) && (!triggerDetailsMap.isEmpty())) {
			triggerExp = new StringBuffer();
			triggerExp.append(triggerDetailsMap.get("SchedulerTime_SEC").toString());
			triggerExp.append(" ");
			
			triggerExp.append(Integer.parseInt(triggerDetailsMap.get("SchedulerTime_MIN").toString()) % Integer.parseInt(
				triggerDetailsMap.get("TriggerMinuteOccurrenceInterval").toString()) + "/" + triggerDetailsMap.get("TriggerMinuteOccurrenceInterval"));
			triggerExp.append(" ");
			triggerExp.append("* * * ?");
		} else {
			// A null or empty map is reported as NullPointerException.
			throw new NullPointerException("triggerDetailsMap object should not be NULL.");
		}
		
		return triggerExp.toString();
	}

	/**
	 * This method provides daily Cron Trigger expression.
	 * 
	 * @param triggerDetailsMap - Cron Trigger details in Key - Value pair
	 * @return String
	 */
	public static String constructDailyCronTriggerExpression(Map<String, Object> triggerDetailsMap) {
		StringBuffer triggerExp = null;
		
		Calendar startDate = Calendar.getInstance();
		// SchedulerStartDate must be present as a Date. It is read before the map check below.
		startDate.setTime((Date)triggerDetailsMap.get("SchedulerStartDate"));
		
		if ((triggerDetailsMap != null) && ! (triggerDetailsMap.isEmpty())) {
			triggerExp = new StringBuffer();
			triggerExp.append(triggerDetailsMap.get("SchedulerTime_SEC").toString());
			triggerExp.append(" ");
			
			triggerExp.append(triggerDetailsMap.get("SchedulerTime_MIN").toString());
			triggerExp.append(" ");
			
			// The hour key is read as "SchedulerTimex_Hour", here and in the other builders;
			// callers must use that exact spelling.
			triggerExp.append(triggerDetailsMap.get("SchedulerTimex_Hour").toString());
			triggerExp.append(" ");
			
			// Day-of-month is "?" because day-of-week is given. For example, 0, 30 and 9 give "0
			// 30 9 ? * MON-FRI".
			if (triggerDetailsMap.get("TriggerDailyOccurrenceFlag").toString().equals("TriggerDailyOnWeekdays")) {
				triggerExp.append("? * MON-FRI");
				
				AMQuartzLogUtil.log("TRIGGER_DAILY_ON_WEEKDAYS : " + triggerExp.toString());
			} else if (triggerDetailsMap.get("TriggerDailyOccurrenceFlag").toString().equals("TriggerDailyOnWeekend")) {				
				triggerExp.append("? * SAT,SUN");				
				AMQuartzLogUtil.log("TRIGGER_DAILY_ON_WEEKENDS : " + triggerExp.toString());
			} else if (triggerDetailsMap.get("TriggerDailyOccurrenceFlag").toString().equals("TriggerDailyEveryday")) {				
				// The key is spelled "TriggerDailyOccurrenceInteval".
				int interval = new Integer(triggerDetailsMap.get("TriggerDailyOccurrenceInteval").toString());
				// Steps from the first day of the month in step with the start date's day. For example,
				// a start on the 10th with interval 2 gives "2/2", which fires on the 10th, 12th and so
				// on, and from the 2nd in the next month.
				triggerExp.append(((startDate.get(Calendar.DAY_OF_MONTH) - 1) % interval + 1) + "/" + interval + " * ?");				
				AMQuartzLogUtil.log("TRIGGER_DAILY_LIKE_EVERYDAY : " + triggerExp.toString());
			}
		} else {
			throw new NullPointerException("triggerDetailsMap object should not be NULL.");
		}
		
		return triggerExp.toString();
	}

	/**
	 * This method provides weekly Cron Trigger expression.
	 * 
	 * @param triggerDetailsMap - Cron Trigger details in Key - Value pair
	 * @return String
	 */
	public static String constructWeeklyCronTriggerExpression(Map<String, Object> triggerDetailsMap) {
		StringBuffer triggerExp = null;
		
		if ((triggerDetailsMap != null) && (!triggerDetailsMap.isEmpty())) {
			int daysCount = 1;
			triggerExp = new StringBuffer();
			triggerExp.append(triggerDetailsMap.get("SchedulerTime_SEC").toString());
			triggerExp.append(" ");
			
			triggerExp.append(triggerDetailsMap.get("SchedulerTime_MIN").toString());
			triggerExp.append(" ");
			
			triggerExp.append(triggerDetailsMap.get("SchedulerTimex_Hour").toString());
			triggerExp.append(" ");
			triggerExp.append("? * ");
			
			List<WeekDays> weekDaysList = (List<WeekDays>)triggerDetailsMap.get("TriggerWeeklyWeekdays");
			
			// A null list throws NullPointerException. An empty list leaves the day-of-week field
			// blank after "? * ".
			for (WeekDays weekdays : weekDaysList) {
				// Only the plain days are listed, since cron cannot step by weeks. An interval of
				// N weeks is kept by the AMWeekIntervalCalendar the scheduler names on the trigger,
				// so MON and WED with interval 2 give "MON,WED".
				triggerExp.append(weekdays.getShortString());
				
				// daysCount is 1-based, so a comma goes between entries and never after the last
				// one.
				if (daysCount != weekDaysList.size()) {
					triggerExp.append(",");
				}
				
				++daysCount;
			}
		} else {
			throw new NullPointerException("triggerDetailsMap object should not be NULL.");
		}
		
		return triggerExp.toString();
	}

	/**
	 * This method provides monthly Cron Trigger expression.
	 * 
	 * @param triggerDetailsMap - Cron Trigger details in Key - Value pair
	 * @return String
	 */
	public static String constructMonthlyCronTriggerExpression(Map<String, Object> triggerDetailsMap) {
		StringBuffer triggerExp = null;
		
		if ((triggerDetailsMap != null) && (!triggerDetailsMap.isEmpty())) {
			triggerExp = new StringBuffer();
			triggerExp.append(triggerDetailsMap.get("SchedulerTime_SEC").toString());
			triggerExp.append(" ");
			
			triggerExp.append(triggerDetailsMap.get("SchedulerTime_MIN").toString());
			triggerExp.append(" ");
			
			triggerExp.append(triggerDetailsMap.get("SchedulerTimex_Hour").toString());
			triggerExp.append(" ");
			
			// Months step from the first month in step with the start month: a February start every 2
			// months gives "2/2" (Feb, Apr, ...).
			int startMonth = ((Date) triggerDetailsMap.get("SchedulerStartDate")).getMonth();
			if (triggerDetailsMap.get("TriggerMonthlyOccurrenceFlag").toString().equals("TriggerMonthlyDayFlag")) {
				triggerExp.append(triggerDetailsMap.get("TriggerMonthlyDayOfMonth").toString());
				triggerExp.append(" ");
				
				String months = triggerDetailsMap.get("TriggerMonthlyOccurrenceMonthForMonthDay").toString();
				triggerExp.append((startMonth % Integer.parseInt(months) + 1) + "/" + months);
				triggerExp.append(" ?");
			} else if (triggerDetailsMap.get("TriggerMonthlyOccurrenceFlag").toString().equals("TriggerMonthlyWeekFlag")) {
				// Day-of-month is "?" because day-of-week is set.
				triggerExp.append("? ");
				String months = triggerDetailsMap.get("TriggerMonthlyOccurrenceMonthForWeekDay").toString();
				triggerExp.append((startMonth % Integer.parseInt(months) + 1) + "/" + months);
				triggerExp.append(" ");
				triggerExp.append(triggerDetailsMap.get("TriggerMonthlyDayOfWeek").toString());
				
				// "L" is appended without "#", giving the last such weekday of the month, e.g.
				// "MONL". Any other value n gives "MON#n", the nth such weekday.
				if (triggerDetailsMap.get("TriggerMonthlyNumberOfWeek").toString().equals("L")) {
					triggerExp.append(triggerDetailsMap.get("TriggerMonthlyNumberOfWeek").toString());
				} else {
					triggerExp.append("#" + triggerDetailsMap.get("TriggerMonthlyNumberOfWeek").toString());
				}
			}
		} else {
			throw new NullPointerException("triggerDetailsMap object should not be NULL.");
		}
		
		return triggerExp.toString();
	
	}

	/**
	 * This method provides yearly Cron Trigger expression.
	 * 
	 * @param triggerDetailsMap - Cron Trigger details in Key - Value pair
	 * @return String
	 */
	public static String constructYearlyCronTriggerExpression(Map<String, Object> triggerDetailsMap) {
		StringBuffer triggerExp = null;
		
		if ((triggerDetailsMap != null) && (!triggerDetailsMap.isEmpty())) {
			triggerExp = new StringBuffer();
			triggerExp.append(triggerDetailsMap.get("SchedulerTime_SEC").toString());
			triggerExp.append(" ");
			
			triggerExp.append(triggerDetailsMap.get("SchedulerTime_MIN").toString());
			triggerExp.append(" ");
			
			triggerExp.append(triggerDetailsMap.get("SchedulerTimex_Hour").toString());
			triggerExp.append(" ");
			
			if (triggerDetailsMap.get("TriggerYearlyOccurrenceFlag").toString().equals("TriggerYearlyMonthFlag")) {
				triggerExp.append(triggerDetailsMap.get("TriggerYearlyDayOfMonth").toString());
				triggerExp.append(" ");
				
				// The month is fixed, so this fires once a year. For example, 25 and 12 give "0 0
				// 8 25 12 ?".
				triggerExp.append(triggerDetailsMap.get("TriggerYearlyMonthForDayOfMonth").toString());
				triggerExp.append(" ?");
			} else if (triggerDetailsMap.get("TriggerYearlyOccurrenceFlag").toString().
				equals("TriggerYearlyWeekOfMonthlFlag")) {
				
				triggerExp.append("? ");
				triggerExp.append(triggerDetailsMap.get("TriggerYearlyMonthForWeekDay").toString());				
				triggerExp.append(" ");
				
				triggerExp.append(triggerDetailsMap.get("TriggerYearlyDayOfWeek").toString());
				
				// The same "L" versus "#n" rule as in the monthly builder applies.
				if (triggerDetailsMap.get("TriggerYearlyNumberOfWeek").toString().equals("L")) {
					triggerExp.append(triggerDetailsMap.get("TriggerYearlyNumberOfWeek").toString());
				} else {
					triggerExp.append("#" + triggerDetailsMap.get("TriggerYearlyNumberOfWeek").toString());
				}
			}
		} else {
			throw new NullPointerException("triggerDetailsMap object should not be NULL.");
		}
		
		return triggerExp.toString();
	}
	
	public static void main(String[] args) {
		
	}
}
