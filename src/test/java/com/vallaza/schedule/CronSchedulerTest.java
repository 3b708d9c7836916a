/*
 * Switches scheduling to the cron implementation by rewriting two property files before the test
 * home loads, and points the crontab file into a temp directory. The test creates a weekday
 * schedule, expects two lines in that file and in the user's installed crontab, then runs the cron
 * job directly and expects a completed job. The user's crontab is saved first and put back after
 * the class, or removed if there was none.
 */
package com.vallaza.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vallaza.TestHome;
import com.vallaza.dao.SchedulerDAO;
import com.vallaza.domain.impl.ScheduleJobBean;
import com.vallaza.domain.impl.SchedulerBean;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.schedule.cron.job.impl.AMCronJobImpl;
import com.vallaza.types.SchedulerOccurrenceType;
import com.vallaza.types.SchedulerRepeatType;
import com.vallaza.types.SchedulerType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TimeZone;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** With amhome.scheduler=amCronScheduler a schedule becomes crontab lines, and the page they call runs it. */
public class CronSchedulerTest {

	/**
	 * The file the cron scheduler writes, set through crontab.filename before load.
	 */
	private static Path crontab;
	private static File before; // the user's crontab before the test, if any

	/** The command's output, or null when it fails. */
	private static String run(String... command) throws Exception {
		// stderr is merged into stdout, so a single read drains all output and the process cannot
		// stall on a full error pipe.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// The \A delimiter makes next() return the whole stream; an empty stream has no token,
		// which gives the empty string.
		Scanner output = new Scanner(process.getInputStream(), "UTF-8").useDelimiter("\\A");
		String text = output.hasNext() ? output.next() : "";
		// Any non-zero exit, such as crontab -l when the user has no crontab, gives null.
		return process.waitFor() == 0 ? text : null;
	}

	private static void rewrite(Path file, String key, String value) throws Exception {
		String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
		// (?m) lets ^ and $ match at every line, so only the key=... line is replaced; the key is
		// used as a regex, and if it is missing the file is written back unchanged.
		Files.write(file, text.replaceAll("(?m)^" + key + "=.*$", key + "=" + value).getBytes(StandardCharsets.UTF_8));
	}

	@BeforeClass
	public static void start() throws Exception {
		String webinf = TestHome.webinfPath() + "/WEB-INF/";
		rewrite(Paths.get(webinf, "amhome.properties"), "amhome.scheduler", "amCronScheduler");
		rewrite(Paths.get(webinf, "amhome.properties"), "amhome.cron.configFileLocation", webinf);
		crontab = Files.createTempDirectory("cron").resolve("am.crontab");
		rewrite(Paths.get(webinf, "cron.properties"), "crontab.filename", crontab.toString());
		// The existing crontab is saved before anything is scheduled, so restoreCrontab can put it
		// back.
		String installed = run("crontab", "-l");
		if (installed != null) {
			before = File.createTempFile("crontab", ".before");
			Files.write(before.toPath(), installed.getBytes(StandardCharsets.UTF_8));
		}
		TestHome.load();
	}

	@AfterClass
	public static void restoreCrontab() throws Exception {
		// Puts back the saved crontab, or removes the one the test installed when the user had
		// none.
		if (before != null)
			run("crontab", before.getPath());
		else
			run("crontab", "-r");
	}

	@Test
	public void aScheduleIsWrittenToTheCrontabAndRunsWhenCalled() throws Exception {
		SchedulerBean bean = new SchedulerBean();
		bean.setScheduleTypeFlag(SchedulerType.START_ON_SPECIFIED);
		bean.setScheduleDate(new SimpleDateFormat("dd/MMM/yyyy HH:mm").parse("10/Feb/2099 14:30"));
		// The date is parsed in the default zone and that zone is set on the bean, so minute 30
		// and hour 14 appear unchanged in the cron fields.
		bean.setScheduleTimezone(TimeZone.getDefault());
		bean.setScheduleRepeatFlag(true);
		bean.setScheduleRepeatType(SchedulerRepeatType.DAY_WEEKDAYS);
		bean.setScheduleOccurrenceType(SchedulerOccurrenceType.NO_END_DATE);
		ScheduleJobBean defn = new ScheduleJobBean();
		defn.setDefId(1);
		defn.setSelectedOrder(1);
		bean.setDefinitionIDs(Collections.singletonList(defn));
		int scheduleId = ((SchedulerDAO) AMBeanFactory.get("schedulerDAO")).createSchedule(bean, 1);

		// the start itself (14:30 on 10 February), then every weekday from the next day
		String call = " GET http://localhost:8080/jsp/CronScheduler.jsp?'SCHEDULE_ID=" + scheduleId
				+ "&AM_USER_ID=1&SchedulerStartDate=";
		List<String> lines = Files.readAllLines(crontab);
		assertEquals(2, lines.size());
		assertTrue(lines.get(0), lines.get(0).startsWith("30 14 10 2 *" + call + "10-Feb-2099 14:30&SchedulerEndDate="));
		assertTrue(lines.get(1), lines.get(1).startsWith("30 14 * * MON-FRI" + call + "11-Feb-2099 14:30&SchedulerEndDate="));
		String installed = null;
		// Polls up to 50 times at 100 ms, about 5 seconds in all, until the installed crontab
		// holds the second line.
		for (int i = 0; i < 50 && (installed == null || !installed.contains(lines.get(1))); i++) {
			Thread.sleep(100); // the crontab command runs on its own
			installed = run("crontab", "-l");
		}
		// The two lines must be installed next to each other and in this order.
		assertTrue(installed, installed.contains(lines.get(0) + "\n" + lines.get(1)));

		Map<String, String> request = new HashMap<String, String>();
		request.put("SCHEDULE_ID", String.valueOf(scheduleId));
		request.put("AM_USER_ID", "1");
		// Does what the crontab's page call would do, with the same two request parameters,
		// directly in this process.
		new AMCronJobImpl().execute(request);
		// queryForObject also needs exactly one job for this schedule and definition, and its
		// status must be C.
		assertEquals("C", TestHome.db.queryForObject("SELECT STATUS_CODE FROM AM_JOBS WHERE SCHEDULE_ID = ? AND DEFN_ID = 1",
				String.class, scheduleId));
	}
}
