/*
 * Tests logging in, role lookup, audit logging, encryption of stored secrets, menu HTML and help
 * records, and the product patch screen against the seeded test database. login() authenticates
 * through the factory's authenticator bean, which is also cast to Authorizer for roles. menu()
 * builds the menu HTML of a user id through LoginCommand. The menu-tree test removes its menu rows
 * and clears the archive-mode property in a finally block, so a failure does not change the menus
 * later tests see.
 */
package com.vallaza.command;

import static org.junit.Assert.*;

import com.vallaza.TestHome;
import com.vallaza.audit.AuditActionConstants;
import com.vallaza.audit.AuditLevelConstants;
import com.vallaza.audit.bean.AuditHeaderBean;
import com.vallaza.audit.dao.AuditDAO;
import com.vallaza.authenticate.Authenticator;
import com.vallaza.authorize.Authorizer;
import com.vallaza.dao.LoginDAO;
import com.vallaza.dao.MenuDAO;
import com.vallaza.dao.impl.EncryptorDAOImpl;
import com.vallaza.domain.impl.ProductPatchBean;
import com.vallaza.domain.impl.UserLoginBean;
import com.vallaza.domain.impl.UserRoleBean;
import com.vallaza.factory.AMBeanFactory;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Log in, menu HTML and help records, product versions and patches; encryption of stored secrets. */
public class LoginMenuScreensTest {

	/**
	 * Loads the test home once for the class; every test below uses the factory beans or
	 * TestHome.db.
	 */
	@BeforeClass
	public static void load() throws Exception {
		TestHome.load();
	}

	/**
	 * Returns the authenticated user, or null when refused, as the refusal test shows.
	 */
	static UserLoginBean login(String user, String password) throws Exception {
		UserLoginBean typed = new UserLoginBean();
		typed.setUserName(user);
		typed.setUserPassword(password);
		return ((Authenticator) AMBeanFactory.get("authenticator")).authenticate(typed);
	}

	/**
	 * LoginCommand takes the id as text, and getUserId hands it back in the form getMenuHTML
	 * expects.
	 */
	static String menu(int userId) throws Exception {
		LoginCommand command = new LoginCommand(String.valueOf(userId));
		command.setLoginDAO((LoginDAO) AMBeanFactory.get("loginDAO"));
		return command.getMenuHTML(command.getUserId());
	}

	@Test
	public void logInLoadsRolesAndRecordsTheLogin() throws Exception {
		UserLoginBean user = login("amadmin", "amadmin");
		assertEquals(1, user.getUserID());
		assertEquals("Administrator", user.getFullName());
		List<UserRoleBean> roles = ((Authorizer) AMBeanFactory.get("authenticator")).getAuthorizedRoles(user.getUserID());
		assertEquals(1, roles.size());
		assertEquals("Administrator", roles.get(0).getRoleName());
		assertEquals(Integer.valueOf(3), roles.get(0).getProductId());
		((LoginDAO) AMBeanFactory.get("loginDAO")).updateLastLoginDate(user.getUserID());
		// TRUNC on both sides compares the day only, so the time of the update does not matter.
		assertEquals(1, TestHome.db.queryForObject(
				"SELECT COUNT(*) FROM AM_USERS WHERE USER_ID = 1 AND TRUNC(LAST_LOGIN_DATE) = TRUNC(SYSDATE)", Integer.class).intValue());
		UserLoginCommand session = new UserLoginCommand();
		session.setUserLoginBean(user);
		// No logo attribute is seeded, so the path is null rather than empty.
		assertNull(session.getCustomerLogoPath()); // no COMPANY_LOGO_PATH value yet
	}

	@Test
	public void aLogInIsAuditedAndReadBack() throws Exception {
		AuditDAO audit = (AuditDAO) AMBeanFactory.get("auditDAO");
		assertTrue(audit.isAuditEnabled(AuditLevelConstants.LOGIN));
		AuditHeaderBean header = new AuditHeaderBean();
		header.setUserID(login("amadmin", "amadmin").getUserID());
		header.setDestRepName("ILM");
		header.setComponent("Login");
		header.setAction(AuditActionConstants.LOGIN);
		header.setAuditLevel(AuditLevelConstants.LOGIN);
		// The stored detail prefixes the message with the client address and a hyphen, as the
		// expected string below shows.
		audit.addAuditLog(header, Arrays.asList("User amadmin logged in"), "127.0.0.1");
		// The header records the user name in upper case even though login used lower case.
		assertEquals("AMADMIN Login Login 127.0.0.1-User amadmin logged in", TestHome.db.queryForObject("SELECT H.USER_NAME || ' '"
				+ " || H.COMPONENT || ' ' || H.ACTION || ' ' || D.MESSAGE FROM AM_AUDIT_HEADER H, AM_AUDIT_DETAIL D"
				+ " WHERE D.HEADER_ID = H.HEADER_ID AND H.ACTION = 'Login'", String.class));
	}

	@Test
	public void wrongOrEmptyPasswordOrUnknownUserIsRefused() throws Exception {
		// A wrong or empty password and an unknown user all give null, not an exception.
		assertNull(login("AMADMIN", "wrong"));
		assertNull(login("AMADMIN", ""));
		assertNull(login("NOBODY", "amadmin"));
	}

	@Test
	public void storedPasswordsAndTheHomeKeyRoundTrip() throws Exception {
		EncryptorDAOImpl encryptor = (EncryptorDAOImpl) AMBeanFactory.get("encryptor");
		String stored = TestHome.db.queryForObject("SELECT ENCRYPTED_PASSWORD FROM AM_USERS WHERE USER_ID = 1", String.class);
		// Encryption is repeatable: encrypting the password again gives exactly the stored column
		// value, and decrypt reverses it.
		assertEquals(stored, encryptor.encrypt("amadmin"));
		assertEquals("amadmin", encryptor.decrypt(stored));
		// HOME_ENC_KEY holds the key encrypted with APPS_USERNAME + HOST
		String key = encryptor.getKey();
		String homeKey = TestHome.db.queryForObject("SELECT ATTR_VALUE FROM AM_REP_ATTR_VALUES WHERE REP_ID = 0 AND ATTR_ID = 10", String.class);
		// In the two-argument forms the first argument is the passphrase and the second the text,
		// so decrypting with the same passphrase returns getKey().
		assertEquals(homeKey, encryptor.encrypt("AMHOME" + "localhost", key));
		assertEquals(key, encryptor.decrypt("AMHOMElocalhost", homeKey));
	}

	/**
	 * The timeout makes a build that runs the connection pool dry fail instead of hanging forever.
	 */
	@Test(timeout = 60000)
	public void menuHtmlShowsTheGrantedMenusAndHelpRecordsAreFound() throws Exception {
		String html = menu(1);
		// Item links are rendered with a /spring prefix, and widths come from the menu rows: 120
		// for the Jobs menu, 150 for its items.
		assertTrue(html.startsWith("<li><a style='width:120px'  title='' class='encl' href='javascript://nothing;'>Jobs</a><ul><li>"
				+ "<a style='width:150px' href='/spring/currentJobs.do' title='' class='encl' href='javascript://nothing;'>Monitor Jobs</a></li>"));
		assertTrue(html.contains(">Administration</a><ul><li><a style='width:180px' href='/spring/users.do'"));
		assertTrue(html.endsWith("Change Password</a></li></ul></li></ul>"));
		// an operator sees no Administration submenu
		TestHome.db.update("INSERT INTO AM_USERS (USER_ID, USER_NAME, ENABLED_FLAG) VALUES (50, 'OPERATOR1', 'Y')");
		// Role 2 for product 3, enabled and started a day ago, so it is in effect at once.
		TestHome.db.update("INSERT INTO AM_USER_ROLES (PRODUCT_ID, USER_ID, ROLE_ID, START_DATE, ENABLED_FLAG) VALUES (3, 50, 2, SYSDATE - 1, 'Y')");
		String operator = menu(50);
		assertTrue(operator.contains("Monitor Jobs") && operator.contains("My Profile"));
		assertFalse(operator.contains("Administration") || operator.contains("Users"));
		// each build returns its connection: more builds than the pool holds (8) still finish
		for (int i = 0; i < 10; i++)
			menu(1);
		MenuDAO menuDAO = (MenuDAO) AMBeanFactory.get("menuDAO");
		// A help record is its fields joined by commas; an unknown window gives an empty string.
		assertEquals("users,USERS,administration,Lists and edits users and their roles.,Y", menuDAO.getHelpRecord("users"));
		assertEquals("", menuDAO.getHelpRecord("no such window"));
	}

	@Test
	public void menuTreeNestsSubmenusAndSubsetModeRenamesAndHides() throws Exception {
		// Menu 40 has parent -1, so it is a top-level menu. The sixth value becomes the link width
		// (100, children 200) and the seventh the order, which puts Archive last and its children
		// in order 1 to 3.
		TestHome.db.update("INSERT INTO AM_MENUS VALUES (40, -1, 'Archive', NULL, 'Y', 100, 9, 'Y')");
		TestHome.db.update("INSERT INTO AM_MENUS VALUES (41, 40, 'Manage Archive Projects', '/amplatform/amplatform/p.do', 'N', 200, 1, 'Y')");
		TestHome.db.update("INSERT INTO AM_MENUS VALUES (42, 40, 'Dashboard', '/amplatform/d.do', 'N', 200, 2, 'Y')");
		TestHome.db.update("INSERT INTO AM_MENUS VALUES (43, 40, 'New Archive Source', '/amplatform/s.do', 'N', 200, 3, 'Y')");
		// Only the children are granted to role 1, yet their parent Archive is rendered around
		// them.
		TestHome.db.update("INSERT INTO AM_ROLE_MENUS (ROLE_ID, MENU_ID) SELECT 1, MENU_ID FROM AM_MENUS WHERE PARENT_MENU_ID = 40");
		try {
			String html = menu(1);
			// A link's leading /amplatform is replaced by /spring once:
			// /amplatform/amplatform/p.do becomes /spring/amplatform/p.do.
			assertTrue(html.endsWith("<li><a style='width:100px'  title='' class='encl' href='javascript://nothing;'>Archive</a><ul>"
					+ "<li><a style='width:200px' href='/spring/amplatform/p.do' title='' class='encl' href='javascript://nothing;'>Manage Archive Projects</a></li>"
					+ "<li><a style='width:200px' href='/spring/d.do' title='' class='encl' href='javascript://nothing;'>Dashboard</a></li>"
					+ "<li><a style='width:200px' href='/spring/s.do' title='' class='encl' href='javascript://nothing;'>New Archive Source</a></li></ul></li></ul>"));
			// In subset mode Archive is renamed Subset, Archive in item names becomes Data Subset,
			// and Dashboard is hidden.
			System.setProperty("informia.archiveMode", "subset");
			String subset = menu(1);
			assertTrue(subset.contains(">Subset</a><ul>"));
			assertTrue(subset.contains(">Manage Data Subset Projects</a>"));
			assertTrue(subset.contains(">New Data Subset Source</a>"));
			assertFalse(subset.contains("Dashboard") || subset.contains("Archive"));
		} finally {
			System.clearProperty("informia.archiveMode");
			TestHome.db.update("DELETE FROM AM_ROLE_MENUS WHERE MENU_ID BETWEEN 40 AND 43");
			TestHome.db.update("DELETE FROM AM_MENUS WHERE MENU_ID BETWEEN 40 AND 43");
		}
	}

	@Test
	public void productVersionsAndPatchesEvenWithAPatchInProgress() throws Exception {
		ProductPatchCommand command = new ProductPatchCommand();
		// The fetched list is stored on the command before getProductPatchList is read below.
		command.setproductPacthList(command.fetchProductPatchList());
		command.fetchProductDetails();
		assertEquals("1.0", command.getArchiveInstalled());
		assertEquals("1.0", command.getSubsetInstalled());
		// Privacy is reported as null, while both other products show 1.0.
		assertNull(command.getPrivacyInstalled());
		ProductPatchBean done = command.getProductPatchList().get(0);
		assertEquals(1, command.getProductPatchList().size());
		assertEquals("Data Archive", done.getDisplayedName());
		// Start dates are shown as a two-digit day, abbreviated month and four-digit year.
		assertEquals("01-Feb-2026", done.getPatchStartDate());
		assertEquals("Complete", done.getPatchStatusFlag());
		// a patch still running has no end date: it is listed too
		TestHome.db.update("INSERT INTO AM_PRODUCT_PATCHES (PRODUCT_ID, RELEASE_NUMBER, PATCH_NUMBER, PATCH_START_DATE, PATCH_STATUS_FLAG)"
				+ " VALUES (4, '1.0', '2', DATE '2026-03-01', 'R')");
		// The new patch sorts second. With flag R it shows as Incomplete and has a null end date.
		List<ProductPatchBean> patches = command.fetchProductPatchList();
		assertEquals(2, patches.size());
		assertEquals("Data Subset", patches.get(1).getDisplayedName());
		assertNull(patches.get(1).getPatchEndDate());
		assertEquals("Incomplete", patches.get(1).getPatchStatusFlag());
	}
}
