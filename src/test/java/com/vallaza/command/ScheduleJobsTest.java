/*
 * Drives SchedulerCommand against the home database with the scheduler bean running. One test
 * picks a stand-alone program, schedules it and waits until its job and step finish. Others store
 * one-off or repeating schedules and read them back through FutureJobsCommand or
 * AM_SCHEDULE_REPEAT_DETAILS. Every schedule is built by command for user 1, and
 * setSchedulerRepeatType is always given getSelectedRepeatType before createSchedule stores it.
 */
package com.vallaza.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vallaza.TestHome;
import com.vallaza.dao.SchedulerDAO;
import com.vallaza.domain.impl.FutureJobsBean;
import com.vallaza.domain.impl.JobBean;
import com.vallaza.domain.impl.JobStepsBean;
import com.vallaza.domain.impl.ScheduleJobBean;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.schedule.AMScheduler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** Pick a stand-alone program and schedule it (it runs through the engine), future schedules, repeat choices. */
public class ScheduleJobsTest {

	@BeforeClass
	public static void start() throws Exception {
		// The scheduler is started once here because the first test waits for its job to actually
		// run.
		TestHome.load();
		((AMScheduler) AMBeanFactory.get("amScheduler")).startScheduler();
	}

	static SchedulerCommand command(ScheduleJobBean job) {
		SchedulerCommand s = new SchedulerCommand();
		s.setSchedulerDAO((SchedulerDAO) AMBeanFactory.get("schedulerDAO"));
		s.setVallazaUserId(1);
		s.addScheduleBean(job);
		return s;
	}

	@Test
	public void w9PickedProgramRunsToCompletion() throws Exception {
		DefinitionSelectionCommand pick = new DefinitionSelectionCommand();
		pick.setSchedulerDAO((SchedulerDAO) AMBeanFactory.get("schedulerDAO"));
		pick.setSelectedprog(1);
		ScheduleJobBean demo = pick.getDisplayItemsForFind("demo", 1).get(0);
		assertEquals("Demo", demo.getDefName());
		SchedulerCommand s = command(demo);
		// Definition ids come back as a list; the first is the one matched against AM_JOBS.DEFN_ID
		// below.
		int defnId = s.createDefinitionForStandAloneProgram(demo).get(0);
		s.setSchedulerRepeatType(s.getSelectedRepeatType());
		int scheduleId = s.createSchedule();
		String status = null;
		// Polls at most 600 times with 100 ms sleeps, about 60 seconds, until the highest status
		// code among the definition's jobs is C; the assertion after the loop fails if it never
		// gets there.
		for (int i = 0; i < 600 && !"C".equals(status); i++) {
			Thread.sleep(100);
			status = TestHome.db.queryForObject("SELECT MAX(STATUS_CODE) FROM AM_JOBS WHERE DEFN_ID = ?", String.class, defnId);
		}
		assertEquals("C", status);
		assertTrue(s.isJobScheduled(scheduleId));

		CurrentJobsListCommand monitor = new CurrentJobsListCommand();
		// The first listed job, its first step and that step's logs are checked for status C and
		// at least one log entry.
		JobBean job = monitor.getCurrentJobs(1, 20).get(0);
		assertEquals("C", job.getStatusCode());
		JobStepsBean step = monitor.getCurrentJobSteps(job.getJobId()).get(0);
		assertEquals("C", step.getStatusCode());
		assertFalse(monitor.getCurrentJobStepLogs(step.getJobStepId()).isEmpty());
	}

	@Test
	public void w8FutureScheduleIsListedUntilTerminated() throws Exception {
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		SchedulerCommand s = command(definition(1));
		s.setScheduleType("S");
		// createSchedule parses the date in dd-MMM-yyyy form; the future list shows the same day
		// as dd MMM yyyy, two spaces, then the time.
		s.setScheduleDate(new SimpleDateFormat("dd-MMM-yyyy").format(tomorrow.getTime()));
		s.setScheduleTime("10:30");
		s.setSchedulerRepeatType(s.getSelectedRepeatType());
		int scheduleId = s.createSchedule();

		FutureJobsCommand future = new FutureJobsCommand();
		future.fetchFutureJobs();
		FutureJobsBean listed = find(future.getFutureJobs(), scheduleId);
		assertEquals("DEMO", listed.getDefinitionName());
		assertEquals("AMADMIN", listed.getUserName());
		assertEquals(new SimpleDateFormat("dd MMM yyyy").format(tomorrow.getTime()) + "  10:30", listed.getNextDate());
		assertTrue(future.getFutureJobsHelpRecord("future_schedules").contains(",FUTURE_SCHEDULES,"));
		future.setDeleteScheduleId("" + scheduleId);
		// After terminating and fetching again, the schedule is gone from the list, so find
		// returns null.
		assertTrue(future.terminateSchedule(scheduleId));
		future.fetchFutureJobs();
		assertEquals(null, find(future.getFutureJobs(), scheduleId));
	}

	@Test
	public void aRepeatingScheduleWithAnEndDateIsStoredAndListed() throws Exception {
		SchedulerCommand s = command(definition(1));
		s.setScheduleType("S");
		s.setScheduleDate("01-Jan-2099");
		s.setScheduleTime("06:00");
		s.setRepeatType("day");
		s.setDailyOption("ED");
		s.setDailyNoOfDaysToRepeat("1");
		s.setRangeOfOccurences("ED");
		s.setEndByDate("31-Jan-2099");
		s.setSchedulerRepeatType(s.getSelectedRepeatType());
		int scheduleId = s.createSchedule();
		// An end-by date is stored at 23:59:00 of that day, not at the 06:00 start time.
		assertEquals("2099-01-31 23:59:00", TestHome.db.queryForObject(
				"SELECT TO_CHAR(SCHEDULE_END_DATE, 'YYYY-MM-DD HH24:MI:SS') FROM AM_SCHEDULES WHERE SCHEDULE_ID = ?", String.class, scheduleId));
		FutureJobsCommand future = new FutureJobsCommand();
		future.fetchFutureJobs();
		assertEquals("01 Jan 2099  06:00", find(future.getFutureJobs(), scheduleId).getNextDate());

		s.setEndByDate("2099-01-31"); // an end date that does not parse is refused, as a start date is
		// fail runs only if createSchedule returns, and its message then names the stored id; its
		// AssertionError is not caught by the ParseException handler.
		try {
			fail("stored as schedule " + s.createSchedule());
		} catch (ParseException expected) {
		}
	}

	/**
	 * Linear search; null means the schedule is not listed, which the termination check relies on.
	 */
	static FutureJobsBean find(List<FutureJobsBean> list, int scheduleId) {
		for (FutureJobsBean bean : list)
			if (bean.getScheduleId() == scheduleId)
				return bean;
		return null;
	}

	/**
	 * A definition reference of type D; definition 1 is listed under the name DEMO.
	 */
	static ScheduleJobBean definition(int defnId) {
		ScheduleJobBean d = new ScheduleJobBean();
		d.setDefId(defnId);
		d.setType("D");
		return d;
	}

	@Test
	public void eachRepeatChoiceIsStoredAsItsTypeAndValue() throws Exception {
		// Each row gives repeat type, option, comma-separated field values, then the expected
		// stored REPEAT_TYPE and REPEAT_VALUE; for example month DT with 15,2 sets day 15 of every
		// 2nd month and stores type 6 with value 15#2.
		String[][] choices = { // repeat, option, field values..., stored type, stored value
				{ "minute", "", "15", "1", "15" }, { "day", "ED", "2", "2", "2" }, { "day", "WD", "", "3", null },
				{ "day", "WE", "", "4", null }, { "week", "", "", "5", "1#3" }, { "month", "DT", "15,2", "6", "15#2" },
				{ "month", "DY", "2,3,1", "7", "2#3#1" }, { "year", "E", "10,4", "8", "10#4" },
				{ "year", "O", "1,2,5", "9", "1#2#5" } };
		for (String[] c : choices) {
			SchedulerCommand s = command(definition(1));
			s.setScheduleType("S");
			s.setScheduleDate("01-Jan-2099");
			s.setScheduleTime("06:00");
			s.setRepeatType(c[0]);
			// An empty field string splits to one empty element, so v[0] always exists; every
			// setter gets a value, and the stored value shows which ones the repeat type and
			// option actually read.
			String[] v = c[2].split(",");
			s.setEveryMinute(v[0]);
			s.setDailyOption(c[1]);
			s.setDailyNoOfDaysToRepeat(v[0]);
			// Monday and Wednesday are flagged on every row; they show up only in the week row's
			// value 1#3.
			s.setOnMonday("true");
			s.setOnWednesday("true");
			s.setMonthlyOption(c[1]);
			s.setYearlyOption(c[1]);
			if (v.length > 1) {
				s.setMonthlyDayOfMonth(v[0]);
				s.setMonthsToRepeat(v[1]);
				s.setYearlyDayOfMonth(v[0]);
				s.setYearlyMonthOfYear(v[1]);
			}
			if (v.length > 2) {
				s.setMonthlyWeekOfMonth(v[0]);
				s.setMonthlyDayOfWeek(v[1]);
				s.setEveryMonth(v[2]);
				s.setYearlyWeekOfMonth(v[0]);
				s.setYearlyDayNumber(v[1]);
				s.setYearlyMonthOfYearForWeek(v[2]);
			}
			s.setSchedulerRepeatType(s.getSelectedRepeatType());
			int scheduleId = s.createSchedule();
			Map<String, Object> row = TestHome.db.queryForMap(
					"SELECT REPEAT_TYPE, REPEAT_VALUE FROM AM_SCHEDULE_REPEAT_DETAILS WHERE SCHEDULE_ID = ?", scheduleId);
			// REPEAT_TYPE is compared as text whatever type the query returns; the message names
			// the repeat and option of a failing row.
			assertEquals(c[0] + " " + c[1], c[3], row.get("REPEAT_TYPE").toString());
			assertEquals(c[0] + " " + c[1], c[4], row.get("REPEAT_VALUE"));
		}
		SchedulerCommand once = command(definition(1));
		once.setScheduleType("S");
		once.setScheduleDate("01-Jan-2099");
		once.setSchedulerRepeatType(once.getSelectedRepeatType());
		// With no repeat type and no time set, the schedule gets no repeat detail row at all.
		int scheduleId = once.createSchedule();
		assertEquals(0, TestHome.db.queryForInt("SELECT COUNT(*) FROM AM_SCHEDULE_REPEAT_DETAILS WHERE SCHEDULE_ID = ?",
				scheduleId));
	}
}
