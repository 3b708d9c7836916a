package com.vallaza.services;

import static com.vallaza.services.Programs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.vallaza.TestHome;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.schedule.AMScheduler;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** CallOSProcessServiceImpl as a job step (program 20, parameter PROGRAM_NAME = 1000). */
public class CallOSProcessServiceTest {

	static final List<String> CALLS = new ArrayList<String>();

	/** Called by java://com.vallaza.services.CallOSProcessServiceTest.hook(a,b). */
	public static void hook(String a, String b) {
		// Joins the arguments with +, so the test can check both values and their order.
		CALLS.add(a + "+" + b);
	}

	@BeforeClass
	public static void start() throws Exception {
		TestHome.load();
		((AMScheduler) AMBeanFactory.get("amScheduler")).startScheduler();
	}

	/**
	 * Defines program 20 with parameter 1000 set to the name, runs it and returns the job id.
	 */
	private static int run(String programName) throws Exception {
		return Programs.run(define(20, 1000, programName));
	}

	@Test
	public void osCommandRunsWithTheJobAndStepIdsReplaced() throws Exception {
		File dir = Files.createTempDirectory("p2").toFile();
		// The variables are replaced before the command runs, so the file it creates is named
		// jobId-stepId.
		int jobId = run("/usr/bin/touch " + dir + "/$VALLAZA_JOB_ID-$VALLAZA_JOB_STEP_ID");
		assertEquals("C", status(jobId));
		int stepId = TestHome.db.queryForInt("SELECT JOB_STEP_ID FROM AM_JOB_STEPS WHERE JOB_ID = ?", jobId);
		assertTrue(new File(dir, jobId + "-" + stepId).exists());
	}

	@Test
	public void exitZeroCompletesOnePausesAnyOtherFailsWithTheErrorText() throws Exception {
		// Exit 0 completes the step and exit 1 pauses it (P); any other exit value, here from ls
		// on a missing path, fails the job and puts the exit rule and the process output into the
		// step log.
		assertEquals("C", stepStatus(run("/bin/true")));
		assertEquals("P", stepStatus(run("/bin/false")));
		int failed = run("/bin/ls /no-such-dir");
		assertEquals("E", status(failed));
		String log = stepLog(failed);
		assertTrue(log, log.contains("The exit value must be either 0 or 1 for the /bin/ls /no-such-dir process."));
		assertTrue(log, log.contains("No such file or directory"));
		// a command that names a URL in its arguments is still run as a command
		assertEquals("E", stepStatus(run("/bin/ls /no-such-dir/http://x")));
	}

	@Test
	public void protocolFormsReadAUrlRunSqlOnTheHomeAndCallAStaticMethod() throws Exception {
		// Port 0 asks for any free port, read back below through getAddress.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		List<String> served = new ArrayList<String>();
		// Records each request URI so the test can see that the job id was put into the query
		// string.
		http.createContext("/page", exchange -> {
			served.add(exchange.getRequestURI().toString());
			byte[] body = "hello".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
		try {
			String url = "http://127.0.0.1:" + http.getAddress().getPort();
			assertEquals("C", stepStatus(run(url + "/page?job=$VALLAZA_JOB_ID")));
			assertEquals(1, served.size());
			assertTrue(served.get(0).matches("/page\\?job=\\d+"));
			// No context matches /missing, so the server answers 404 and the step fails.
			assertEquals("E", stepStatus(run(url + "/missing")));
		} finally {
			http.stop(0);
		}

		TestHome.db.update("CREATE TABLE P2_PROBE (JOB_ID NUMBER(10))");
		int jobId = run("sql://INSERT INTO P2_PROBE VALUES ($VALLAZA_JOB_ID)");
		assertEquals("C", stepStatus(jobId));
		assertEquals(jobId, TestHome.db.queryForInt("SELECT JOB_ID FROM P2_PROBE"));
		assertEquals("E", stepStatus(run("sql://INSERT INTO NO_SUCH_TABLE VALUES (1)")));

		// hook(x,y) matches the static two-argument method; hook(x) gives one argument, so the
		// call fails and CALLS still holds a single entry.
		assertEquals("C", stepStatus(run("java://com.vallaza.services.CallOSProcessServiceTest.hook(x,y)")));
		assertEquals("[x+y]", CALLS.toString());
		assertEquals("E", stepStatus(run("java://com.vallaza.services.CallOSProcessServiceTest.hook(x)")));
	}
}
