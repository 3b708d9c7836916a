package com.vallaza.schedule;

import static org.junit.Assert.assertEquals;

import com.vallaza.TestHome;
import com.vallaza.dao.SchedulerDAO;
import com.vallaza.domain.impl.ScheduleJobBean;
import com.vallaza.domain.impl.SchedulerBean;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.schedule.quartz.impl.AMQuartzSchedulerImpl;
import com.vallaza.types.SchedulerOccurrenceType;
import com.vallaza.types.SchedulerRepeatType;
import com.vallaza.types.SchedulerType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.TriggerUtils;

/**
 * The cron trigger each repeat type stores, for schedules starting Tuesday 10 Feb 2099 at 14:30:00 (nothing fires).
 * Expected expressions state what the schedule means.
 */
public class QuartzTriggerRulesTest {

	@BeforeClass
	public static void start() throws Exception {
		TestHome.load();
		((AMScheduler) AMBeanFactory.get("amScheduler")).startScheduler();
	}

	/** Schedules definition 1 for user 1 and returns its cron trigger as "name=expression". */
	private static String trigger(SchedulerRepeatType type, String value) throws Exception {
		SchedulerBean bean = new SchedulerBean();
		bean.setScheduleTypeFlag(SchedulerType.START_ON_SPECIFIED);
		bean.setScheduleDate(new SimpleDateFormat("dd/MMM/yyyy HH:mm").parse("10/Feb/2099 14:30"));
		bean.setScheduleTimezone(TimeZone.getDefault());
		bean.setScheduleRepeatFlag(true);
		bean.setScheduleRepeatType(type);
		bean.setScheduleRepeatValue(value);
		bean.setScheduleOccurrenceFlag(true);
		bean.setScheduleOccurrenceType(SchedulerOccurrenceType.NO_END_DATE);
		ScheduleJobBean defn = new ScheduleJobBean();
		defn.setDefId(1);
		defn.setSelectedOrder(1);
		bean.setDefinitionIDs(Collections.singletonList(defn));
		int scheduleId = ((SchedulerDAO) AMBeanFactory.get("schedulerDAO")).createSchedule(bean, 1);
		Map<String, Object> row = TestHome.db.queryForMap("SELECT TRIGGER_NAME, TRIGGER_GROUP, CRON_EXPRESSION"
				+ " FROM AM_QRTZ_CRON_TRIGGERS WHERE TRIGGER_GROUP LIKE ?", "InformiaScheduleID" + scheduleId + ":%");
		assertEquals(row.get("TRIGGER_NAME"), row.get("TRIGGER_GROUP"));
		return row.get("TRIGGER_NAME").toString().replace("InformiaScheduleID" + scheduleId + ":", "") + "="
				+ row.get("CRON_EXPRESSION");
	}

	@Test
	public void minutesRepeatFromTheStartMinuteEveryHour() throws Exception {
		// every 15 minutes from 14:30 is :00, :15, :30 and :45 of each hour; one trigger, no ".1"
		assertEquals("UserID1=0 0/15 * * * ?", trigger(SchedulerRepeatType.MINUTE, "15"));
	}

	@Test
	public void dailyTypesFireAtTheStartTime() throws Exception {
		// every 2nd day from the 10th: 10, 12, ... 28, then 2, 4 ... of March
		assertEquals("UserID1.1=0 30 14 2/2 * ?", trigger(SchedulerRepeatType.DAY, "2"));
		assertEquals("UserID1.1=0 30 14 1/1 * ?", trigger(SchedulerRepeatType.DAY, "1"));
		assertEquals("UserID1.1=0 30 14 ? * MON-FRI", trigger(SchedulerRepeatType.DAY_WEEKDAYS, null));
		assertEquals("UserID1.1=0 30 14 ? * SAT,SUN", trigger(SchedulerRepeatType.DAY_WEEKEND, null));
	}

	@Test
	public void weeklyFiresOnTheChosenDays() throws Exception {
		// days as the scheduling screen sends them (0 = Sunday): Monday and Wednesday
		assertEquals("UserID1.1=0 30 14 ? * MON,WED", trigger(SchedulerRepeatType.WEEK, "1#3"));
	}

	@Test
	public void monthlyAndYearlyFireOnTheChosenDayOfTheirMonths() throws Exception {
		// day 15 every 2nd month from February: Feb, Apr, ... Dec
		assertEquals("UserID1.1=0 30 14 15 2/2 ?", trigger(SchedulerRepeatType.MONTHLY_DAY_OF_MONTH, "15#2"));
		// second Monday every 3rd month from February: Feb, May, Aug, Nov
		assertEquals("UserID1.1=0 30 14 ? 2/3 MON#2", trigger(SchedulerRepeatType.MONTHLY_WEEK_OF_MONTH, "2#MON#3"));
		// last Friday of every month
		assertEquals("UserID1.1=0 30 14 ? 1/1 FRIL", trigger(SchedulerRepeatType.MONTHLY_WEEK_OF_MONTH, "L#FRI#1"));
		// 25 December; first Tuesday of November
		assertEquals("UserID1.1=0 30 14 25 12 ?", trigger(SchedulerRepeatType.YEARLY_DAY_OF_MONTH, "25#12"));
		assertEquals("UserID1.1=0 30 14 ? 11 TUE#1", trigger(SchedulerRepeatType.YEARLY_WEEK_OF_MONTH, "1#TUE#11"));
	}

	@Test
	public void weeklyEndingAfterOccurrencesRunsForThatManyWeeks() throws Exception {
		// Monday and Wednesday, 3 occurrences: the cron trigger (from Wed 11 Feb) ends on Saturday 7 March
		SchedulerBean bean = new SchedulerBean();
		bean.setScheduleTypeFlag(SchedulerType.START_ON_SPECIFIED);
		bean.setScheduleDate(new SimpleDateFormat("dd/MMM/yyyy HH:mm").parse("10/Feb/2099 14:30"));
		bean.setScheduleTimezone(TimeZone.getDefault());
		bean.setScheduleRepeatFlag(true);
		bean.setScheduleRepeatType(SchedulerRepeatType.WEEK);
		bean.setScheduleRepeatValue("1#3");
		bean.setScheduleOccurrenceFlag(true);
		bean.setScheduleOccurrenceType(SchedulerOccurrenceType.END_AFTER_OCCURRENCES);
		bean.setScheduleOccurrenceValue("3");
		ScheduleJobBean defn = new ScheduleJobBean();
		defn.setDefId(1);
		defn.setSelectedOrder(1);
		bean.setDefinitionIDs(Collections.singletonList(defn));
		int scheduleId = ((SchedulerDAO) AMBeanFactory.get("schedulerDAO")).createSchedule(bean, 1);
		long end = TestHome.db.queryForLong("SELECT END_TIME FROM AM_QRTZ_TRIGGERS WHERE TRIGGER_NAME = ?",
				"InformiaScheduleID" + scheduleId + ":UserID1.1");
		assertEquals("07/Mar/2099 14:30", new SimpleDateFormat("dd/MMM/yyyy HH:mm").format(new java.util.Date(end)));
	}

	@Test
	public void weeklyEveryTwoWeeksFiresInEverySecondWeekFromTheStartWeek() throws Exception {
		// Monday every 2 weeks from Tuesday 10 Feb (week of Sunday 8 Feb): 23 Feb, 9 March, 23 March
		assertEquals("UserID1.1=0 30 14 ? * MON", trigger(SchedulerRepeatType.WEEK, "2,1"));
		Scheduler scheduler = ((AMQuartzSchedulerImpl) AMBeanFactory.get("amScheduler")).getScheduler();
		String name = TestHome.db.queryForObject("SELECT TRIGGER_NAME FROM AM_QRTZ_TRIGGERS WHERE CALENDAR_NAME IS NOT NULL", String.class);
		Trigger cron = scheduler.getTrigger(name, name);
		List<String> fireTimes = new ArrayList<String>();
		for (Object fireTime : TriggerUtils.computeFireTimes(cron, scheduler.getCalendar(cron.getCalendarName()), 3)) {
			fireTimes.add(new SimpleDateFormat("EEE dd/MMM/yyyy HH:mm").format((Date) fireTime));
		}
		assertEquals("[Mon 23/Feb/2099 14:30, Mon 09/Mar/2099 14:30, Mon 23/Mar/2099 14:30]", fireTimes.toString());
	}
}
