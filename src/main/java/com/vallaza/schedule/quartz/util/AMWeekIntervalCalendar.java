package com.vallaza.schedule.quartz.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.quartz.impl.calendar.BaseCalendar;

/**
 * Admits only the times in every N-th week, counted from the week (Sunday to Saturday) of the
 * start date. Cron cannot step by weeks, so a weekly cron trigger lists the plain days and names
 * this calendar to skip the weeks in between. The job store keeps it serialized.
 */
public class AMWeekIntervalCalendar extends BaseCalendar {

	private static final long serialVersionUID = 1L;
	private static final long WEEK_MILLIS = 7L * 24 * 60 * 60 * 1000;

	private long startWeek;
	private int weekInterval;

	public AMWeekIntervalCalendar(Date startDate, int weekInterval, TimeZone timeZone) {
		super(timeZone);
		this.startWeek = getStartOfWeek(startDate.getTime());
		this.weekInterval = weekInterval;
	}

	@Override
	public boolean isTimeIncluded(long timeStamp) {
		// Rounding absorbs the hour a daylight saving change adds to or takes from a week.
		return super.isTimeIncluded(timeStamp)
				&& Math.round((getStartOfWeek(timeStamp) - startWeek) / (double) WEEK_MILLIS) % weekInterval == 0;
	}

	private long getStartOfWeek(long timeStamp) {
		Calendar week = getStartOfDayJavaCalendar(timeStamp);
		week.add(Calendar.DAY_OF_YEAR, Calendar.SUNDAY - week.get(Calendar.DAY_OF_WEEK));
		return week.getTimeInMillis();
	}
}
