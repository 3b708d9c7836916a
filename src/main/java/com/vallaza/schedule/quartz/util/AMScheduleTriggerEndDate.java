/*
 * Computes when a repeating schedule should stop, from a start date, a repeat type, a repeat
 * interval and an occurrence count. Both getters copy the start into a fresh Calendar in the
 * default time zone, move it forward by the span the repeat type covers, then pull it back a
 * little so the end lands before the next firing. getEndDate covers every repeat type it tests;
 * getEndDateForSimpleTrigger covers only the weekday and weekend types and returns null for the
 * rest. The fields are set once by the constructor and never changed.
 */
package com.vallaza.schedule.quartz.util;

import com.vallaza.types.SchedulerRepeatType;

import java.util.Calendar;
import java.util.Date;

/**
 * Helper class to calculate the end date of a job step schedule.
 *
 */
public class AMScheduleTriggerEndDate {

	private Date startDate = null;
	private SchedulerRepeatType schedulerRepeatType;
	/**
	 * The -1 defaults are always overwritten by the constructor, so a null passed in stays null,
	 * and unboxing it in the arithmetic below throws NullPointerException.
	 */
	private Integer occurrenceValue = -1;
	private Integer repeatValue = -1;

	/**
	 * Constructor.
	 * 
	 * @param theStartDate
	 * @param theSchedulerRepeatType
	 * @param theRepeatValue
	 * @param theOccurrenceValue
	 */
	public AMScheduleTriggerEndDate(Date theStartDate,
			SchedulerRepeatType theSchedulerRepeatType, Integer theRepeatValue,
			Integer theOccurrenceValue) {
		startDate = theStartDate;
		schedulerRepeatType = theSchedulerRepeatType;
		occurrenceValue = theOccurrenceValue;
		repeatValue = theRepeatValue;
	}

	/**
	 * Retrieve the calulated end date of the schedule.
	 * 
	 * @return the end date of the schedule
	 */
	public Date getEndDate() {

		// A null repeat type, or one matched by no branch, yields null.
		if (schedulerRepeatType != null) {
			if (schedulerRepeatType.equals(SchedulerRepeatType.MINUTE)) {

				Calendar cal = Calendar.getInstance();
				cal.setTime(startDate);
				// Example from main: repeat 3, occurrence 4 gives start plus 12 minutes, and minus
				// 10 seconds, 11m50s after start.
				cal.add(Calendar.MINUTE, repeatValue * occurrenceValue);
				// end ten seconds before the last occurrence
				cal.add(Calendar.SECOND, -10);
				return cal.getTime();

			} else if (schedulerRepeatType.equals(SchedulerRepeatType.DAY)) {

				Calendar cal = Calendar.getInstance();
				cal.setTime(startDate);
				// Example: repeat 2, occurrence 3 gives start plus 6 days, less one hour.
				cal.add(Calendar.DAY_OF_YEAR, repeatValue * (occurrenceValue));
				cal.add(Calendar.HOUR, -1);
				return cal.getTime();

			} else if (schedulerRepeatType
					.equals(SchedulerRepeatType.DAY_WEEKDAYS)) {

				Calendar cal = Calendar.getInstance();
				cal.setTime(startDate);
				// repeatValue is ignored here; each pass moves 3 days from Saturday, 2 from
				// Sunday, else 1. Example: a Thursday start with occurrence 2 goes Thu, Fri, Sat,
				// and less one hour gives Friday 23:00.
				for (int i = 1; i <= occurrenceValue; i++) {
					if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
						cal.add(Calendar.DAY_OF_YEAR, 3);
					} else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
						cal.add(Calendar.DAY_OF_YEAR, 2);
					} else {
						cal.add(Calendar.DAY_OF_YEAR, 1);
					}
				}
				cal.add(Calendar.HOUR, -1);

				return cal.getTime();

			} else if (schedulerRepeatType
					.equals(SchedulerRepeatType.DAY_WEEKEND)) {

				Calendar cal = Calendar.getInstance();
				cal.setTime(startDate);
				for (int i = 1; i <= occurrenceValue; i++) {
					// From Saturday or Sunday each pass moves one day; from any weekday it jumps
					// to that week's Sunday. Example: a Friday start with occurrence 2 goes Fri,
					// Sun, Mon, and less one hour gives Sunday 23:00.
					switch (cal.get(Calendar.DAY_OF_WEEK)) {
					case Calendar.SATURDAY:
						cal.add(Calendar.DAY_OF_YEAR, 1);
						break;
					case Calendar.SUNDAY:
						cal.add(Calendar.DAY_OF_YEAR, 1);
						break;
					case Calendar.MONDAY:
						cal.add(Calendar.DAY_OF_YEAR, 6);
						break;
					case Calendar.TUESDAY:
						cal.add(Calendar.DAY_OF_YEAR, 5);
						break;
					case Calendar.WEDNESDAY:
						cal.add(Calendar.DAY_OF_YEAR, 4);
						break;
					case Calendar.THURSDAY:
						cal.add(Calendar.DAY_OF_YEAR, 3);
						break;
					case Calendar.FRIDAY:
						cal.add(Calendar.DAY_OF_YEAR, 2);
						break;
					}
				}
				cal.add(Calendar.HOUR, -1);
				return cal.getTime();

			} else if (schedulerRepeatType.equals(SchedulerRepeatType.WEEK)) {

				Calendar cal = Calendar.getInstance();
				cal.setTime(startDate);
				cal.add(Calendar.WEEK_OF_YEAR, repeatValue * (occurrenceValue));
				cal.add(Calendar.DAY_OF_YEAR, -1);
				// DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so adding 7 minus it lands on
				// Saturday; after stepping back a day from a Sunday, 1 becomes Saturday 7 by
				// adding 6.
				cal.add(Calendar.DAY_OF_WEEK, 7 - cal.get(Calendar.DAY_OF_WEEK));
				return cal.getTime();

			} else if (schedulerRepeatType
					.equals(SchedulerRepeatType.MONTHLY_DAY_OF_MONTH)
					|| schedulerRepeatType
							.equals(SchedulerRepeatType.MONTHLY_WEEK_OF_MONTH)) {

				Calendar cal = Calendar.getInstance();
				cal.setTime(startDate);
				cal.add(Calendar.MONTH, repeatValue * occurrenceValue);
				// Monthly types end one week before the date reached by adding repeat times
				// occurrence months.
				cal.add(Calendar.WEEK_OF_YEAR, -1);
				return cal.getTime();

			} else if (schedulerRepeatType
					.equals(SchedulerRepeatType.YEARLY_DAY_OF_MONTH)
					|| schedulerRepeatType
							.equals(SchedulerRepeatType.YEARLY_WEEK_OF_MONTH)) {

				Calendar cal = Calendar.getInstance();
				cal.setTime(startDate);
				// repeatValue is ignored for yearly types; MONTH is zero based, so adding 11 minus
				// it moves to December of the target year.
				cal.add(Calendar.YEAR, occurrenceValue);
				cal.add(Calendar.MONTH, 11 - cal.get(Calendar.MONTH));
				return cal.getTime();

			}
		}

		return null;
	}

	/**
	 * Returns the end of the current weekday or weekend block rather than a count of runs; the
	 * repeat type is dereferenced directly, so null throws NullPointerException.
	 */
	public Date getEndDateForSimpleTrigger() {
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(this.startDate);
		
		if (this.schedulerRepeatType.equals(SchedulerRepeatType.DAY_WEEKDAYS)) {
			
			if( 
					(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
					|| (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
				){
				// Saturday is 7, so 7 minus (7 mod 7) adds a full week; Sunday is 1, so it adds 6.
				// Either way the result is a Saturday.
				cal.add(Calendar.DAY_OF_WEEK, 7 - (cal.get(Calendar.DAY_OF_WEEK) % 7));
			} else {					
				cal.add(Calendar.DAY_OF_WEEK, (7-cal.get(Calendar.DAY_OF_WEEK)));				
			}
			
			// Zeroing hour, minute and second, then subtracting one second, gives 23:59:59 on the
			// Friday before that Saturday.
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.add(Calendar.SECOND, -1);			
			return cal.getTime();
			
		} else if (this.schedulerRepeatType.equals(SchedulerRepeatType.DAY_WEEKEND)) {
			 
			// A weekday start falls through both tests and is returned unchanged.
			if( 
					(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
				){
				cal.add(Calendar.DAY_OF_WEEK, 1);				
			} 
			
			if( 
					(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
				){
				// From Sunday, moving to Monday midnight and back one second gives Sunday
				// 23:59:59.
				cal.add(Calendar.DAY_OF_WEEK, 1);				
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.add(Calendar.SECOND, -1);
			}
			
			return cal.getTime();
		}
		
		return null;
	}

	/**
	 * Prints the minute case: 3 times 4 minutes after now, less 10 seconds.
	 */
	public static void main(String[] args) {

		AMScheduleTriggerEndDate test = new AMScheduleTriggerEndDate(
				new Date(), SchedulerRepeatType.MINUTE, 3, 4);

		System.out.println(test.getEndDate());
	}

}
