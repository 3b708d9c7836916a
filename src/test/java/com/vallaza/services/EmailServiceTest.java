/*
 * Checks mail sent by the engine against two GreenMail SMTP servers on loopback: the test-mail
 * program, step notifications and schedule notifications. Setup loads the home, starts the
 * scheduler, brings up plain on port 25, and brings up login on a free port with one account; the
 * servers are shut down after all tests. setMailAttribute rewrites the home's mail attributes
 * under REP_ID 0, and tests that change them restore port 25 and clear the login in finally blocks
 * so later tests still reach plain. Jobs are defined, run and inspected through the static helpers
 * imported from Programs.
 */
package com.vallaza.services;

import static com.vallaza.services.Programs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.vallaza.TestHome;
import com.vallaza.command.SchedulerCommand;
import com.vallaza.dao.SchedulerDAO;
import com.vallaza.domain.impl.ScheduleJobBean;
import com.vallaza.encrypt.Encryptor;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.schedule.AMScheduler;

import jakarta.mail.internet.MimeMessage;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * EmailServiceImpl's test mail as a job step (program 21, EMAIL_RECIPIENT = 1001), and the engine's step and the
 * schedule handler's schedule notifications through EmailService.notify, against GreenMail on loopback: on port 25
 * where the path without a password sends, and on the home's MAIL_SERVER_PORT for the path with a login.
 */
public class EmailServiceTest {

	/**
	 * Receives mail sent to port 25 when no other port is configured.
	 */
	static GreenMail plain;
	/**
	 * Receives mail sent to the configured port, with or without a login.
	 */
	static GreenMail login;
	static int loginPort;

	@BeforeClass
	public static void start() throws Exception {
		TestHome.load();
		((AMScheduler) AMBeanFactory.get("amScheduler")).startScheduler();
		plain = new GreenMail(new ServerSetup(25, "localhost", ServerSetup.PROTOCOL_SMTP));
		plain.start();
		// Binding port 0 lets the system choose a free port; the socket is closed at once so
		// GreenMail can bind it next.
		try (ServerSocket free = new ServerSocket(0)) {
			loginPort = free.getLocalPort();
		}
		login = new GreenMail(new ServerSetup(loginPort, "localhost", ServerSetup.PROTOCOL_SMTP));
		login.start();
		// The account whose login and password the password test stores in attributes 13 and 14.
		login.setUser("archive@localhost", "archive@localhost", "mailpw");
	}

	@AfterClass
	public static void stop() {
		plain.stop();
		login.stop();
	}

	private static List<String> recipients(GreenMail server) throws Exception {
		List<String> to = new ArrayList<String>();
		for (MimeMessage m : server.getReceivedMessages())
			to.add(m.getAllRecipients()[0].toString());
		return to;
	}

	private static void setMailAttribute(int attrId, String value) {
		// The old value is always deleted; a null value leaves the attribute absent.
		TestHome.db.update("DELETE FROM AM_REP_ATTR_VALUES WHERE REP_ID = 0 AND ATTR_ID = ?", attrId);
		if (value != null)
			TestHome.db.update("INSERT INTO AM_REP_ATTR_VALUES (REP_ID, ATTR_ID, ATTR_VALUE) VALUES (0, ?, ?)", attrId, value);
	}

	@Test
	public void testMailReachesTheRecipientThroughTheHomesMailServer() throws Exception {
		plain.reset();
		// Program 21 with recipient parameter 1001.
		int jobId = run(define(21, 1001, "ops@localhost"));
		assertEquals("C", status(jobId));
		MimeMessage[] mails = plain.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals("Testing Email Server Configuration", mails[0].getSubject());
		assertEquals("dataarchive@localhost", mails[0].getFrom()[0].toString());
		assertEquals("ops@localhost", mails[0].getAllRecipients()[0].toString());
		assertTrue(GreenMailUtil.getBody(mails[0]).startsWith("Your Email Server Configuration is correct"));
	}

	@Test
	public void withAStoredPasswordTheMailLogsInOnTheConfiguredPort() throws Exception {
		Encryptor encryptor = (Encryptor) AMBeanFactory.get("encryptor");
		// Attribute 12 holds the port, 13 the login and 14 the encrypted password.
		setMailAttribute(12, "" + loginPort);
		setMailAttribute(13, "archive@localhost");
		setMailAttribute(14, encryptor.encrypt("mailpw")); // as the system profile screen stores it
		try {
			// Two comma-separated recipients go in one message.
			assertEquals("C", status(run(define(21, 1001, "ops@localhost,boss@localhost"))));
			MimeMessage mail = login.getReceivedMessages()[0];
			assertEquals("[ops@localhost, boss@localhost]", java.util.Arrays.toString(mail.getAllRecipients()));
			assertEquals("archive@localhost", mail.getFrom()[0].toString());

			setMailAttribute(14, encryptor.encrypt("wrong"));
			int refused = run(define(21, 1001, "ops@localhost"));
			assertEquals("E", status(refused));
			// The count is still the 2 copies from the earlier two-recipient send, so the refused
			// login delivered nothing.
			assertEquals(2, login.getReceivedMessages().length);
		} finally {
			// The restore runs even if an assertion fails, so later tests send to plain on port 25
			// with no login.
			setMailAttribute(12, "25");
			setMailAttribute(13, null);
			setMailAttribute(14, null);
		}
	}

	@Test
	public void withoutAPasswordTheMailGoesToTheConfiguredPort() throws Exception {
		// Only the port is changed; no login or password is stored.
		setMailAttribute(12, "" + loginPort);
		try {
			assertEquals("C", status(run(define(21, 1001, "ops@localhost"))));
			assertEquals(1, login.getReceivedMessages().length);
		} finally {
			setMailAttribute(12, "25");
			// Clears login's mailboxes so that message counts in other tests are not affected by
			// this mail.
			login.purgeEmailFromAllMailboxes();
		}
	}

	@Test
	public void withoutARecipientTheStepFails() throws Exception {
		// No recipient value is given to program 21.
		int jobId = run(define(21));
		assertEquals("E", status(jobId));
		assertTrue(stepLog(jobId).contains("The Email Test Program must be invoked using a recipient address."));
	}

	@Test
	public void aStepWithTheNotifyFlagMailsItsOwner() throws Exception {
		plain.reset();
		// Program 20 with parameter 1000 set to a command that fails, so the step ends E.
		int defnId = define(20, 1000, "/bin/ls /no-such-dir");
		// Setting the notify flag on the definition's step is what triggers the mail.
		TestHome.db.update("UPDATE AM_DEFN_STEPS SET NOTIFY_FLAG = 'Y' WHERE DEFN_ID = ?", defnId);
		int jobId = run(defnId);
		assertEquals("E", status(jobId));
		// Waits up to 5000 ms for the mail, since it can arrive after the status is read.
		plain.waitForIncomingEmail(5000, 1);
		MimeMessage[] mails = plain.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals("system@localhost", mails[0].getAllRecipients()[0].toString()); // the owner: user 0 runs it
		assertEquals("Job step S status: Error", mails[0].getSubject().trim());
		assertTrue(GreenMailUtil.getBody(mails[0]), GreenMailUtil.getBody(mails[0]).contains("with job ID " + jobId
				+ " submitted by System : step S is Error"));
	}

	/** The schedule's address gets a mail when the job completes (flags 1, 4, 5, 7), fails (3, 5, 6, 7), is terminated (2, 4, 6, 7). */
	@Test
	public void scheduleNotificationFollowsTheFlagChosenOnTheScheduleScreen() throws Exception {
		plain.reset();
		SchedulerDAO schedulerDAO = (SchedulerDAO) AMBeanFactory.get("schedulerDAO");
		// Each job is expected to end completed, in error, or paused so it can be terminated.
		String[] programs = { "/bin/true", "/bin/ls /no-such-dir", "/bin/false" }; // C, E, and P to terminate
		String[] events = { "C", "E", "T" };
		// Flags 1 to 7 times three programs gives 21 scheduled jobs.
		for (int flag = 1; flag <= 7; flag++) {
			for (int i = 0; i < 3; i++) {
				int defnId = define(20, 1000, programs[i]);
				if (i == 2) // a second step keeps the job paused after the first
					TestHome.db.update("INSERT INTO AM_DEFN_STEPS (DEFN_ID, PROCESS_STEP_ID, STEP_SEQ) VALUES (?, 20, 2)", defnId);
				ScheduleJobBean job = new ScheduleJobBean();
				job.setDefId(defnId);
				job.setType("D");
				SchedulerCommand s = new SchedulerCommand();
				s.setSchedulerDAO(schedulerDAO);
				s.setVallazaUserId(1);
				s.addScheduleBean(job);
				s.setCompletedNotification("" + (flag == 1 || flag == 4 || flag == 5 || flag == 7));
				s.setTerminatedNotification("" + (flag == 2 || flag == 4 || flag == 6 || flag == 7));
				s.setErrorNotification("" + (flag == 3 || flag == 5 || flag == 6 || flag == 7));
				// The address encodes the flag and the expected event, for example f5E for an
				// error under flag 5.
				s.setEmail("f" + flag + events[i] + "@localhost");
				s.setSchedulerRepeatType(s.getSelectedRepeatType());
				int scheduleId = s.createSchedule();
				assertEquals(flag, TestHome.db.queryForInt("SELECT SCHEDULE_NOTIFICATION_FLAG FROM AM_SCHEDULES WHERE SCHEDULE_ID = ?", scheduleId));
				String status = null;
				// Polls up to 100 times at 100 ms while the job's highest status is still absent,
				// N or R.
				for (int w = 0; w < 100 && (status == null || "NR".contains(status)); w++) {
					Thread.sleep(100);
					status = TestHome.db.queryForObject("SELECT MAX(STATUS_CODE) FROM AM_JOBS WHERE DEFN_ID = ?", String.class, defnId);
				}
				// The paused job is terminated by user 1, which produces the terminated
				// notification.
				if (i == 2)
					schedulerDAO.terminateJob(TestHome.db.queryForInt("SELECT MAX(JOB_ID) FROM AM_JOBS WHERE DEFN_ID = ?", defnId), 1);
			}
		}
		// Gives the asynchronous notification mails time to arrive.
		Thread.sleep(1000);
		// Each event is mailed under four of the seven flags, so 12 distinct addresses are
		// expected.
		assertEquals("[f1C@localhost, f2T@localhost, f3E@localhost, f4C@localhost, f4T@localhost, f5C@localhost, f5E@localhost,"
				+ " f6E@localhost, f6T@localhost, f7C@localhost, f7E@localhost, f7T@localhost]", new TreeSet<String>(recipients(plain)).toString());
		// Exactly 12 messages arrived, so no event was mailed twice and no unchosen event was
		// mailed.
		assertEquals(12, plain.getReceivedMessages().length);
	}
}
