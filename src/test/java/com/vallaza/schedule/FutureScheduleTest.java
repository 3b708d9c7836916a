package com.vallaza.schedule;

import static org.junit.Assert.assertEquals;

import com.vallaza.TestHome;
import com.vallaza.dao.SchedulerDAO;
import com.vallaza.domain.impl.SchedulerBean;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.util.RunDefinition;

import java.util.Date;

import org.junit.Test;

/** A future schedule made from RunDefinition's options is stored as a Quartz trigger and fires in this process. */
public class FutureScheduleTest {

	/**
	 * Builds a schedule bean from command-line style options, moves its start 4 seconds ahead, and
	 * submits it through RunDefinition. The test then expects one stored trigger and no job rows,
	 * and polls until a job of definition 1 reaches status C.
	 */
	@Test
	public void aFutureScheduleIsStoredAndFires() throws Exception {
		TestHome.load();
		((AMScheduler) AMBeanFactory.get("amScheduler")).startScheduler();
		// readParams returns a map; its schedulerBean entry holds the schedule parsed from these
		// options.
		SchedulerBean schedule = (SchedulerBean) RunDefinition.readParams(new String[] { "-platformid", "1", "-webinf.Path",
				TestHome.webinfPath(), "-schedule.Type", "1", "-schedule.StartDate", "17/Dec/2026", "-schedule.EndDate", "" })
				.get("schedulerBean");
		// Replaces the parsed start date so that the trigger is due about 4 seconds after it is
		// submitted.
		schedule.setScheduleDate(new Date(System.currentTimeMillis() + 4000));
		RunDefinition.run((SchedulerDAO) AMBeanFactory.get("schedulerDAO"), 1, schedule);
		assertEquals(1, TestHome.db.queryForInt("SELECT COUNT(*) FROM AM_QRTZ_TRIGGERS WHERE TRIGGER_NAME LIKE 'InformiaScheduleID%:UserID0'"));
		// No job rows yet shows that the run waits for the trigger instead of starting at once.
		assertEquals(0, TestHome.db.queryForInt("SELECT COUNT(*) FROM AM_JOBS"));
		String status = null;
		// Polls up to 200 times at 100 ms, about 20 seconds; MAX returns null while no job exists,
		// and the loop stops as soon as it reads C.
		for (int i = 0; i < 200 && !"C".equals(status); i++) {
			Thread.sleep(100);
			status = TestHome.db.queryForObject("SELECT MAX(STATUS_CODE) FROM AM_JOBS WHERE DEFN_ID = 1", String.class);
		}
		assertEquals("C", status);
	}
}
