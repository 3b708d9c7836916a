/*
 * Drives the LDAP user import (program 22) against an in-memory directory, and checks log-in with
 * LDAP authentication. Setup sets the authenticationMethod property, loads the home, starts the
 * scheduler and starts the directory from an LDIF file. importUsers stores the bind password
 * encrypted, defines the step's parameters and runs it; login sends typed credentials to the
 * authenticator bean. The tests then check the step log, AM_USERS, AM_USER_LDAP and AM_USER_ROLES.
 * The static directory and these helpers are reused by LdapSyncRolesTest, which is why they are
 * package-visible rather than private.
 */
package com.vallaza.services;

import static com.vallaza.services.Programs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.vallaza.TestHome;
import com.vallaza.authenticate.Authenticator;
import com.vallaza.command.SchedulerCommand;
import com.vallaza.dao.SchedulerDAO;
import com.vallaza.domain.impl.ProgramParamBean;
import com.vallaza.domain.impl.ScheduleJobBean;
import com.vallaza.domain.impl.UserLoginBean;
import com.vallaza.encrypt.Encryptor;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.schedule.AMScheduler;
import com.vallaza.stubs.LdapDirectoryServer;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * LdapServiceImpl as a job step (program 22, parameters 1002-1010) against the directory stand-in, and the log-in
 * with -DauthenticationMethod=LDAP.
 */
public class LdapServiceTest {

	/**
	 * Shared static state: tests change entries in it, so each test sees the directory as earlier
	 * tests left it.
	 */
	static InMemoryDirectoryServer directory;

	@BeforeClass
	public static void start() throws Exception {
		// Set before TestHome.load, so the property is already in place when beans are first
		// fetched.
		System.setProperty("authenticationMethod", "LDAP");
		TestHome.load();
		((AMScheduler) AMBeanFactory.get("amScheduler")).startScheduler();
		// Port 0 lets the server pick a free port; tests always read it back through
		// getListenPort.
		directory = LdapDirectoryServer.start(0, "stubs/ldap-directory.ldif");
	}

	@AfterClass
	public static void stop() {
		directory.shutDown(true);
	}

	/** Imports with the bind password given, in user mode or, with a group base and filter, in group mode. */
	static int importUsers(String bindPassword, String... groupBaseAndFilter) throws Exception {
		// The step is given ciphertext, as the screen would store it. The last test checks that
		// the stored form equals this same encrypt output.
		String encrypted = ((Encryptor) AMBeanFactory.get("encryptor")).encrypt(bindPassword);
		// Arguments alternate parameter id and value: 1002 host, 1003 port, 1004 bind DN, 1005
		// password, 1006 base, 1007 filter. The '1' given to 1008 is the value later found in
		// LDAP_SYSTEM.
		int defnId = define(22, 1002, "127.0.0.1", 1003, "" + directory.getListenPort(), 1004, "cn=Directory Manager", 1005, encrypted,
				1006, "ou=People,dc=example,dc=com", 1007, "(objectClass=inetOrgPerson)", 1008, "1");
		// Group mode needs both the base and the filter; passing a single extra argument makes
		// groupBaseAndFilter[1] throw.
		if (groupBaseAndFilter.length > 0) {
			TestHome.db.update("INSERT INTO AM_PGM_DEFN_PARAMS (DEFN_ID, PROGRAM_PARAM_ID, PGM_DEFN_PARAM_VALUE) VALUES (?, 1009, ?)", defnId, groupBaseAndFilter[0]);
			TestHome.db.update("INSERT INTO AM_PGM_DEFN_PARAMS (DEFN_ID, PROGRAM_PARAM_ID, PGM_DEFN_PARAM_VALUE) VALUES (?, 1010, ?)", defnId, groupBaseAndFilter[1]);
		}
		return run(defnId);
	}

	static UserLoginBean login(String user, String password) throws Exception {
		UserLoginBean typed = new UserLoginBean();
		typed.setUserName(user);
		typed.setUserPassword(password);
		return ((Authenticator) AMBeanFactory.get("authenticator")).authenticate(typed);
	}

	@Test
	public void usersAreImportedPageByPageWithTheirEntryAndTheDefaultRoleButNotAmadmin() throws Exception {
		// A page size of 1 makes each of the three users a separate page. The finally block clears
		// the property even when the import throws, so other tests use the default size.
		System.setProperty("ldap.pageSize", "1");
		int jobId;
		try {
			jobId = importUsers("secret");
		} finally {
			System.clearProperty("ldap.pageSize");
		}
		assertEquals("C", status(jobId));
		String log = stepLog(jobId);
		assertTrue(log.contains("Connection to ldap://127.0.0.1:" + directory.getListenPort() + " successful."));
		for (String user : new String[] { "alice", "bob", "carol" }) // one a page
			assertTrue(log, log.contains("Processing user " + user + " [uid=" + user + ",ou=People,dc=example,dc=com]"));
		assertFalse(log, log.contains("amadmin"));
		Map<String, Object> alice = TestHome.db.queryForMap("SELECT U.USER_ID, U.FULL_NAME, U.EMAIL_ADDRESS, U.ORGANIZATION_NAME,"
				+ " L.LDAP_DN, L.LDAP_HOST, L.LDAP_PORT, L.LDAP_SYSTEM FROM AM_USERS U, AM_USER_LDAP L WHERE U.USER_ID = L.USER_ID AND U.USER_NAME = 'alice'");
		assertEquals("alice", alice.get("FULL_NAME")); // the Sun default maps the full name to uid
		assertEquals("alice@example.com", alice.get("EMAIL_ADDRESS"));
		assertEquals("LDAP User", alice.get("ORGANIZATION_NAME"));
		assertEquals("uid=alice,ou=People,dc=example,dc=com", alice.get("LDAP_DN"));
		assertEquals("127.0.0.1 " + directory.getListenPort() + " 1", alice.get("LDAP_HOST") + " " + alice.get("LDAP_PORT") + " " + alice.get("LDAP_SYSTEM"));
		assertEquals(3, TestHome.db.queryForInt("SELECT COUNT(*) FROM AM_USER_LDAP L, AM_USERS U WHERE L.USER_ID = U.USER_ID"
				+ " AND U.USER_NAME IN ('alice', 'bob', 'carol')"));
		// Product 3, role 5 is the default role each imported user is expected to receive.
		assertEquals(1, TestHome.db.queryForInt("SELECT COUNT(*) FROM AM_USER_ROLES WHERE USER_ID = ? AND PRODUCT_ID = 3 AND ROLE_ID = 5", alice.get("USER_ID")));
		// AMADMIN is skipped: no second user of that name, no directory entry, its own name kept
		assertEquals("Administrator", TestHome.db.queryForObject("SELECT FULL_NAME FROM AM_USERS WHERE UPPER(USER_NAME) = 'AMADMIN'", String.class));
		// USER_ID 1 is amadmin's, as the log-in test shows, so no directory link may be written
		// for it.
		assertEquals(0, TestHome.db.queryForInt("SELECT COUNT(*) FROM AM_USER_LDAP WHERE USER_ID = 1"));
	}

	@Test
	public void anImportedUserIsUpdatedNotDuplicated() throws Exception {
		importUsers("secret");
		// The second import must replace bob's mail in AM_USERS with the changed directory value.
		directory.modify("uid=bob,ou=People,dc=example,dc=com", new Modification(ModificationType.REPLACE, "mail", "robert@example.com"));
		int again = importUsers("secret");
		assertEquals("C", status(again));
		assertTrue(stepLog(again).contains("User bob already exists. Updating user attributes."));
		assertEquals("robert@example.com", TestHome.db.queryForObject("SELECT EMAIL_ADDRESS FROM AM_USERS WHERE USER_NAME = 'bob'", String.class));
		// Each count of 1 shows the re-import updated bob's existing user, LDAP and role rows
		// rather than adding new ones.
		assertEquals(1, TestHome.db.queryForInt("SELECT COUNT(*) FROM AM_USERS WHERE USER_NAME = 'bob'"));
		assertEquals(1, TestHome.db.queryForInt("SELECT COUNT(*) FROM AM_USER_LDAP L, AM_USERS U WHERE L.USER_ID = U.USER_ID AND U.USER_NAME = 'bob'"));
		assertEquals(1, TestHome.db.queryForInt("SELECT COUNT(*) FROM AM_USER_ROLES R, AM_USERS U WHERE R.USER_ID = U.USER_ID AND U.USER_NAME = 'bob'"));
	}

	@Test
	public void groupModeImportsTheMembersOfTheGroupAndOfItsNestedGroups() throws Exception {
		// The group filter selects archivers; alice and carol are expected through it and its
		// nested group, while bob, outside both, must not appear in the log.
		int jobId = importUsers("secret", "ou=Groups,dc=example,dc=com", "(cn=archivers)");
		assertEquals("C", status(jobId));
		String log = stepLog(jobId);
		assertTrue(log, log.contains("Processing user alice [uid=alice,ou=People,dc=example,dc=com]"));
		assertTrue(log, log.contains("Processing user carol [uid=carol,ou=People,dc=example,dc=com]"));
		assertFalse(log, log.contains("bob"));
	}

	@Test
	public void aWrongBindPasswordFailsTheStep() throws Exception {
		int jobId = importUsers("wrong");
		assertEquals("E", status(jobId));
		// LDAP result code 49 is the standard invalid-credentials error, reported here through the
		// NamingException text.
		assertTrue(stepLog(jobId), stepLog(jobId).contains("NamingException: [LDAP: error code 49"));
	}

	@Test
	public void anImportedUserLogsInWithTheDirectoryPasswordOnly() throws Exception {
		importUsers("secret");
		UserLoginBean carol = login("carol", "carolpw");
		assertEquals(TestHome.db.queryForInt("SELECT USER_ID FROM AM_USERS WHERE USER_NAME = 'carol'"), carol.getUserID());
		// Both a wrong password and an empty one must be refused with null rather than accepted.
		assertNull(login("carol", "wrong"));
		assertNull(login("carol", ""));
		assertEquals(1, login("amadmin", "amadmin").getUserID()); // AMADMIN keeps the repository's password
	}

	@Test
	public void theScheduleScreenStoresTheTypedPasswordEncryptedAndTheImportDecryptsIt() throws Exception {
		// Type "P" with definition 22 has the screen build a definition for the stand-alone import
		// program.
		ScheduleJobBean job = new ScheduleJobBean();
		job.setDefId(22);
		job.setType("P");
		job.setDefName("LDAP User Import");
		SchedulerCommand screen = new SchedulerCommand();
		screen.setSchedulerDAO((SchedulerDAO) AMBeanFactory.get("schedulerDAO"));
		screen.setVallazaUserId(1);
		screen.addScheduleBean(job);
		// Each value sits at parameter id minus 1002, so "secret" at index 3 fills 1005. The two
		// nulls leave 1009 and 1010 empty, which keeps user mode.
		String[] typed = { "127.0.0.1", "" + directory.getListenPort(), "cn=Directory Manager", "secret",
				"ou=People,dc=example,dc=com", "(objectClass=inetOrgPerson)", "1", null, null }; // parameters 1002-1010
		for (ProgramParamBean p : job.getParams())
			p.setParamValue(typed[p.getProgramParamId() - 1002]);
		// The screen receives the password in plain text. Comparing its stored value with a fresh
		// encrypt("secret") holds only if encryption gives the same output for the same input.
		int defnId = screen.createDefinitionForStandAloneProgram(job).get(0);
		assertEquals(((Encryptor) AMBeanFactory.get("encryptor")).encrypt("secret"), TestHome.db.queryForObject(
				"SELECT PGM_DEFN_PARAM_VALUE FROM AM_PGM_DEFN_PARAMS WHERE DEFN_ID = ? AND PROGRAM_PARAM_ID = 1005", String.class, defnId));
		int jobId = run(defnId);
		assertEquals(stepLog(jobId), "C", status(jobId));
	}
}
