/*
 * Builds five-field crontab lines (minute, hour, day of month, month, day of week) from a map of
 * schedule settings, with one static method for each kind of schedule: every N minutes, daily,
 * weekly, monthly and yearly. Each method reads its values by fixed keys and appends them with
 * toString, so a missing key fails with a NullPointerException, and a null or empty map also ends
 * in one. The daily, weekly, monthly and yearly forms all start with "minute hour" from
 * SchedulerTime_MIN and SchedulerTimex_Hour. The monthly and yearly week-of-month forms end the
 * day-of-week field with a shell test from weekOfMonthTest, so the command must follow directly
 * after it.
 */
package com.vallaza.schedule.cron.util;

import com.vallaza.schedule.cron.CronConstants;
import com.vallaza.types.WeekDays;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * This class is to get the cron tab expression
 * based on minutes, hours, day of the month, month and week days.
 * 
 */
public class AMCronTabExpressionUtil implements CronConstants{
		
    /**
     * This method returns cron tab expresssion
     * based on minutes and number of occurrence.
     * @param triggerDetailsMap
     * @return
     */
    public static String constructMinuteWiseCronTabExpression(Map<String,Object> triggerDetailsMap){
    	
    	if(triggerDetailsMap != null && !triggerDetailsMap.isEmpty()){
    		StringBuffer triggerExp = new StringBuffer();

             triggerExp.append("*/"+triggerDetailsMap.get("TriggerMinuteOccurrenceInterval"));
             triggerExp.append(" ");
             triggerExp.append("* * * *");
                     
             return triggerExp.toString();
    	}else{
    		throw new NullPointerException("triggerDetailsMap object should not be NULL.");
    	}

    }
    
    public static String constructDailyCronTabExpression(Map<String,Object> triggerDetailsMap){
        
    	// The start date is read before the null check, so a null map or a missing date already
    	// throws a NullPointerException here.
    	Calendar startDate = Calendar.getInstance();
    	startDate.setTime((Date)triggerDetailsMap.get("SchedulerStartDate"));
    	
        if(triggerDetailsMap != null && !triggerDetailsMap.isEmpty()){
	        StringBuffer triggerExp = new StringBuffer();
	
	        	triggerExp.append(triggerDetailsMap.get("SchedulerTime_MIN").toString());
	        	triggerExp.append(" ");
	            triggerExp.append(triggerDetailsMap.get("SchedulerTimex_Hour").toString());
	            triggerExp.append(" ");
	
	             
	            // The flag picks the last three fields; if it matches none of the three values,
	            // only "minute hour " is returned.
	            if(triggerDetailsMap.get("TriggerDailyOccurrenceFlag").toString().equals("TriggerDailyOnWeekdays")){
	            	
	                triggerExp.append("* * MON-FRI");
	                AMCronLogUtil.log("TRIGGER_DAILY_ON_WEEKDAYS : "+triggerExp.toString());
	            }else if(triggerDetailsMap.get("TriggerDailyOccurrenceFlag").toString().equals("TriggerDailyOnWeekend")){
	                triggerExp.append("* * SAT,SUN");
	                AMCronLogUtil.log("TRIGGER_DAILY_ON_WEEKENDS : "+triggerExp.toString());
	            }else if(triggerDetailsMap.get("TriggerDailyOccurrenceFlag").toString().equals("TriggerDailyEveryday")){
	            	int interval = new Integer(triggerDetailsMap.get("TriggerDailyOccurrenceInteval").toString());
	                triggerExp.append("*/"+interval+" * *");
	                AMCronLogUtil.log("TRIGGER_DAILY_LIKE_EVERYDAY : "+triggerExp.toString());
	            }
	        return triggerExp.toString();

        }else{
        	throw new NullPointerException("triggerDetailsMap object should not be NULL.");
        }
    }
    
    public static String constructWeeklyCronTabExpression(Map<String,Object> triggerDetailsMap){
       
        if(triggerDetailsMap != null && !triggerDetailsMap.isEmpty()){
        	int daysCount =1;
       
	        StringBuffer triggerExp = new StringBuffer();
	                
	                triggerExp.append(triggerDetailsMap.get("SchedulerTime_MIN").toString());
	                triggerExp.append(" ");
	                triggerExp.append(triggerDetailsMap.get("SchedulerTimex_Hour").toString());
	                

	                //WEEK OF THE MONTH IS MAPPED TO A DAY-OF-MONTH RANGE IF GIVEN
	                String interval = triggerDetailsMap.get("TriggerWeeklyOccurrenceInteval").toString();
	                int week=-1;
	                String dayExpression ="";
			                if(interval != null && interval.trim().length() > 0 ) {
			                	// A non-numeric interval throws NumberFormatException, and a
			                	// number outside 1-5 reaches the default branch and throws.
			                	week = Integer.parseInt(interval);
			        	        switch(week){
			        	        	case 1 :
			        	        		dayExpression = "1-7";
			        	        		break;
			        	        	case 2 :
			        	        		dayExpression = "8-14";
			        	        		break;
			        	        	case 3 :
			        	        		dayExpression = "15-21";
			        	        		break;
			        	        	case 4 :
			        	        		dayExpression = "22-28";
			        	        		break;
			        	        	case 5 :
			        	        		dayExpression = "29-31";
			        	        		break;
			        	        	default :
			        	        		throw new RuntimeException (week + "is an Invalid week number it should be between 1 - 5");
			        	        }
			                	// Minute 0, hour 9 and week 2 give "0 9 8-14 * " at this point;
			                	// with MON and WED from getShortString the result becomes "0 9
			                	// 8-14 * MON,WED".
			                	triggerExp.append(" " + dayExpression + " * " );
			                }else{
			                	triggerExp.append( " * * ");
			                }
	        	
	        	
	                @SuppressWarnings("unchecked")
					List<WeekDays> weekDaysList = (List<WeekDays>)triggerDetailsMap.get("TriggerWeeklyWeekdays");
	                
	        	// Each day adds its getShortString() text; a null list throws a
	        	// NullPointerException here, and an empty list leaves the day-of-week field empty.
	        	for (WeekDays weekdays : weekDaysList) {
	        		
	                if (triggerDetailsMap.get("TriggerWeeklyOccurrenceInteval") != null){
	                	triggerExp.append( weekdays.getShortString() );
	                }else{
	                	triggerExp.append( weekdays.getShortString() );
	                }
	                
	                // daysCount is 1-based, so it equals the list size only on the last day, which
	                // is the one day not followed by a comma.
	                if(daysCount !=  weekDaysList.size()){
	                	triggerExp.append(",");
	                }
	                daysCount++;
		
		        }
	        	
	    	        
	        return triggerExp.toString();
        }else{
        	throw new NullPointerException("triggerDetailsMap object should not be NULL.");
        }
    }
    
    
    /**
     * This method is to construct the monthly cron tab expression,
     * Constructs the cron expression.
     * @param triggerDetailsMap
     * @return String
     */
    public static String constructMonthlyCronTabExpression(Map<String,Object> triggerDetailsMap){
    	
	    if(triggerDetailsMap != null && !triggerDetailsMap.isEmpty()){
	    	
		    StringBuffer triggerExp = new StringBuffer();
		    
		    triggerExp.append(triggerDetailsMap.get("SchedulerTime_MIN").toString());
		    triggerExp.append(" ");
		    triggerExp.append(triggerDetailsMap.get("SchedulerTimex_Hour").toString());
		    triggerExp.append(" ");
		    
		    //monthly occurrence
		    if(triggerDetailsMap.get("TriggerMonthlyOccurrenceFlag").toString().equals("TriggerMonthlyDayFlag")){
		    	// for monthly -day of month
		        triggerExp.append(triggerDetailsMap.get("TriggerMonthlyDayOfMonth").toString());
		        triggerExp.append(" ");
		        triggerExp.append("*/" + triggerDetailsMap.get("TriggerMonthlyOccurrenceMonthForMonthDay").toString());
		        triggerExp.append(" *");
		        
		    }else if(triggerDetailsMap.get("TriggerMonthlyOccurrenceFlag").toString().equals("TriggerMonthlyWeekFlag")){
		    	//monthly - week day of week.
		    	
		    	triggerExp.append("* ");
		        triggerExp.append("*/" + triggerDetailsMap.get("TriggerMonthlyOccurrenceMonthForWeekDay").toString());
		        triggerExp.append(" ");
		        triggerExp.append(triggerDetailsMap.get("TriggerMonthlyDayOfWeek").toString());
		        triggerExp.append(weekOfMonthTest(triggerDetailsMap.get("TriggerMonthlyNumberOfWeek").toString()));
		    }
		    
	        // If the flag matches neither value, only "minute hour " is returned.
	        return triggerExp.toString();
	        
	    }else{
    		throw new NullPointerException("triggerDetailsMap object should not be NULL.");
    	}
    }
    
    
    /**
     * This method is to construct the yearly cron tab expression,
     * Constructs the cron expression.
     * @param triggerDetailsMap
     * @return String
     */
    public static String constructYearlyCronTabExpression(Map<String,Object> triggerDetailsMap){
    	
	    if(triggerDetailsMap != null && !triggerDetailsMap.isEmpty()){
	    	
		    StringBuffer triggerExp = new StringBuffer();
		    
		    triggerExp.append(triggerDetailsMap.get("SchedulerTime_MIN").toString());
		    triggerExp.append(" ");
		    triggerExp.append(triggerDetailsMap.get("SchedulerTimex_Hour").toString());
		    triggerExp.append(" ");
		    
		    //yearly occurrence
		    if(triggerDetailsMap.get("TriggerYearlyOccurrenceFlag").toString().equals("TriggerYearlyMonthFlag")){
		    	// for yearly - day of month
		        triggerExp.append(triggerDetailsMap.get("TriggerYearlyDayOfMonth").toString());
		        triggerExp.append(" ");
		        // Day 25 and month 12 give "0 9 25 12 *", which runs once a year.
		        triggerExp.append(triggerDetailsMap.get("TriggerYearlyMonthForDayOfMonth").toString());
		        triggerExp.append(" *");
		        
		    }else if(triggerDetailsMap.get("TriggerYearlyOccurrenceFlag").toString().equals("TriggerYearlyWeekOfMonthlFlag")){
		    	//yearly - week day of week.
		    	
		    	triggerExp.append("* ");
		        // The same layout as the monthly week form but with a fixed month, e.g. "0 8 * 12
		        // MON" followed by the week test.
		        triggerExp.append(triggerDetailsMap.get("TriggerYearlyMonthForWeekDay").toString());
		        triggerExp.append(" ");
		        triggerExp.append(triggerDetailsMap.get("TriggerYearlyDayOfWeek").toString());
		        triggerExp.append(weekOfMonthTest(triggerDetailsMap.get("TriggerYearlyNumberOfWeek").toString()));
		    }
		    
	        // As in the monthly form, if neither flag matches, only "minute hour " is returned.
	        return triggerExp.toString();
	        
	    }else{
    		throw new NullPointerException("triggerDetailsMap object should not be NULL.");
    	}
    }

    // cron runs a line when either day-of-month or day-of-week matches if both are set, so the
    // week of the month is tested by the command instead: week n is days 7n-6 to 7n, "L" the last
    // seven days. The test ends in "&&", which the caller's " GET ..." completes.
    private static String weekOfMonthTest(String weekNumber) {
    	// Because of trim and equalsIgnoreCase, "l" or " L " also selects the last-week test.
    	// `date -d +7days +%e` prints the day of the month one week ahead, and that day is 7 or
    	// less only when it falls in the next month, that is, when today is one of the month's
    	// last seven days.
    	if ("L".equalsIgnoreCase(weekNumber.trim()))
    		return " [ $(date -d +7days +\\%e) -le 7 ] &&";
    	// Adding 6 and then dividing by 7 as integers gives the week: day 8 gives 14/7 = 2, day 14
    	// gives 20/7 = 2, and day 15 gives 21/7 = 3. Text that is not a number throws
    	// NumberFormatException. The Java "\\%" puts "\%" in the line, because crontab turns an
    	// unescaped % into a newline.
    	return " [ $(( ($(date +\\%e) + 6) / 7 )) -eq " + Integer.parseInt(weekNumber.trim()) + " ] &&";
    }

    public static void main(String[] args) {
    	
    }
}
