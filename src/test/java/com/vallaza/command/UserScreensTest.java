/*
 * Exercises the user screen commands and UserDAO on the home database: listing users, roles and
 * products; creating a user with attributes and roles; editing roles in one updateUser call;
 * changing one's own password with history and expiry; and saving the system profile. The DAO bean
 * is fetched once and shared by all tests and helpers. Created users persist, so each test uses
 * its own name, and createUser checks that the name is free. Stored passwords are compared with
 * the encryptor bean's output for the plain text, and logins go through
 * LoginMenuScreensTest.login.
 */
package com.vallaza.command;

import static org.junit.Assert.*;

import com.vallaza.TestHome;
import com.vallaza.dao.UserDAO;
import com.vallaza.domain.impl.RepositoryAttributeBean;
import com.vallaza.domain.impl.SystemProfileBean;
import com.vallaza.domain.impl.UserBean;
import com.vallaza.domain.impl.UserLoginBean;
import com.vallaza.domain.impl.UserRoleBean;
import com.vallaza.encrypt.Encryptor;
import com.vallaza.factory.AMBeanFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Own password, users and their roles, system profile. */
public class UserScreensTest {

	static UserDAO dao;

	@BeforeClass
	public static void load() throws Exception {
		TestHome.load();
		dao = (UserDAO) AMBeanFactory.get("UserDAO");
	}

	static int createUser(String name, String password, String changeOnNextLogin, List<UserRoleBean> roles) {
		CreateUserCommand command = new CreateUserCommand();
		command.setUserDAO(dao);
		// The attributes come from the DAO; only CHANGE_PASSWORD_ON_NEXT_LOGIN is overridden,
		// taking "Y" or "N".
		command.setAttributeBeanList(dao.getUserAttributes());
		for (RepositoryAttributeBean attribute : command.getAttributeBeanList())
			if (attribute.getAttributeName().equals("CHANGE_PASSWORD_ON_NEXT_LOGIN"))
				attribute.setAttributeValue(changeOnNextLogin);
		UserBean user = new UserBean();
		user.setUserName(name);
		user.setFullName(name + " Doe");
		user.setEmailAddress(name + "@localhost");
		user.setEnabledFlag("Y");
		user.setStartDateActive("01-Jan-2026");
		user.setEndDateActive(""); // an empty field: no end date
		// The plain password goes into this field; the stored column later equals its encryption.
		user.setEncryptedPassword(password);
		assertFalse(dao.userExists(name));
		dao.createUser(user, command.getAttributeBeanList(), roles, 1);
		// The new id is read back by user name.
		return dao.getUserId(name);
	}

	/**
	 * A role that starts now and is enabled; the end date may be null.
	 */
	static UserRoleBean role(int roleId, int productId, Date end) {
		UserRoleBean role = new UserRoleBean();
		role.setRoleId(roleId);
		role.setProductId(productId);
		role.setStartDateActive(new Date());
		role.setEndDateActive(end);
		role.setEnabeledFlag("Y");
		return role;
	}

	static int count(String sql, Object... args) {
		return TestHome.db.queryForObject(sql, Integer.class, args);
	}

	@Test
	public void listsAndShowsUsersWithRolesProductsAndHelp() throws Exception {
		UserCommand command = new UserCommand();
		command.setUserDAO(dao);
		command.setUsers(dao.getUsers());
		// Index 1 is expected to be AMADMIN, so the test depends on the order in which the DAO
		// lists users.
		UserBean admin = command.getUsers().get(1);
		assertEquals("AMADMIN", admin.getUserName());
		assertEquals("amadmin", admin.getEncryptedPassword()); // decrypted for the screen
		assertEquals("amadmin@localhost", command.getUserBeanValues(1).getEmailAddress());
		assertNull(command.getUserBeanValues(999));
		// Surrounding spaces and lower case still find AMADMIN.
		assertTrue(dao.userExists(" amadmin "));
		assertEquals(3, dao.getRoles().size());
		assertEquals(3, new EditUserCommand().getProductsFromDb().size());
		// The property is cleared in finally so that later tests see the default products even
		// when the assertion fails.
		System.setProperty("informia.archiveMode", "subset");
		try {
			assertEquals("Data Subset", new EditUserCommand().getProductsFromDb().get(0).getValue());
		} finally {
			System.clearProperty("informia.archiveMode");
		}
		assertTrue(dao.getHelpRecord("USERS").startsWith("users,USERS,"));
	}

	@Test
	public void createsAUserThenInsertsUpdatesAndDeletesItsRoles() throws Exception {
		// 30L keeps the product in long arithmetic: 30 × 86,400,000 ms is 2,592,000,000, more than
		// an int holds.
		Date end = new Date(System.currentTimeMillis() + 30L * 86400000);
		int id = createUser("JDOE", "secret1", "N", Arrays.asList(role(1, 3, null), role(2, 4, end)));
		Encryptor encryptor = (Encryptor) AMBeanFactory.get("encryptor");
		// The values can match only because encrypt gives the same output for the same input each
		// time.
		assertEquals(encryptor.encrypt("secret1"),
				TestHome.db.queryForObject("SELECT ENCRYPTED_PASSWORD FROM AM_USERS WHERE USER_ID = ?", String.class, id));
		// Creating the user writes three attribute rows and one password history row.
		assertEquals(3, count("SELECT COUNT(*) FROM AM_USER_ATTR_VALUES WHERE USER_ID = ?", id));
		assertEquals(1, count("SELECT COUNT(*) FROM AM_USER_PWD_HISTORY WHERE USER_ID = ?", id));
		assertNotNull(LoginMenuScreensTest.login("jdoe", "secret1"));

		EditUserCommand edit = new EditUserCommand();
		edit.setEditUserId(id);
		edit.setUserBean(dao.getUser(id));
		edit.setUserAttributes(dao.getUserAttributes(id));
		edit.setUserRoles(dao.getUserRoles(id));
		assertEquals(2, edit.getUserRoles().size());
		// The roles come back in creation order: product 3 first, product 4 second.
		UserRoleBean archive = edit.getUserRoles().get(0), subset = edit.getUserRoles().get(1);
		assertEquals(Integer.valueOf(4), subset.getProductId());
		subset.setEndDateActive((Date) null);
		subset.setEnabeledFlag("N");
		edit.getUserBean().setFullName("John Q Doe");
		edit.getUserBean().setEncryptedPassword(""); // left empty: the password stays
		// After the attributes come the roles to insert, to update and to delete, as the checks
		// below bear out: product 20 is added, product 4 loses its end date and is disabled, and
		// product 3 is removed.
		dao.updateUser(edit.getUserBean(), edit.getUserAttributes(), Collections.singletonList(role(2, 20, end)),
				Collections.singletonList(subset), Collections.singletonList(archive), 1);

		List<UserRoleBean> roles = dao.getUserRoles(id);
		assertEquals(2, roles.size());
		assertEquals(Integer.valueOf(4), roles.get(0).getProductId());
		assertEquals("N", roles.get(0).getEnabeledFlag());
		assertNull(roles.get(0).getEndDateActive());
		assertEquals(Integer.valueOf(20), roles.get(1).getProductId());
		assertNotNull(roles.get(1).getEndDateActive());
		assertEquals("John Q Doe", dao.getUser(id).getFullName());
		assertEquals("secret1", dao.getUser(id).getEncryptedPassword());
		// The empty password added no history row.
		assertEquals(1, count("SELECT COUNT(*) FROM AM_USER_PWD_HISTORY WHERE USER_ID = ?", id));
	}

	@Test
	public void changesOwnPasswordKeepingHistoryAndExpiry() throws Exception {
		int id = createUser("ASMITH", "old1", "Y", new ArrayList<UserRoleBean>());
		assertTrue(dao.isPasswordChangedOnNextLogin(id));
		UserLoginCommand command = new UserLoginCommand();
		UserLoginBean typed = new UserLoginBean();
		typed.setUserID(id);
		command.setUserLoginBean(typed);
		typed.setOldPassword("wrong");
		// A wrong or empty old password fails; only the current one passes.
		assertFalse(command.validateCurrentPassword());
		typed.setOldPassword("");
		assertFalse(command.validateCurrentPassword());
		typed.setOldPassword("old1");
		assertTrue(command.validateCurrentPassword());
		typed.setNewPassword("new2");
		command.updateNewPassword();

		assertNotNull(LoginMenuScreensTest.login("asmith", "new2"));
		assertNull(LoginMenuScreensTest.login("asmith", "old1"));
		assertFalse(dao.isPasswordChangedOnNextLogin(id));
		// the newest history row expires USER_PWD_CHANGE_INTERVAL days after the change
		assertEquals(2, count("SELECT COUNT(*) FROM AM_USER_PWD_HISTORY WHERE USER_ID = ?", id));
		// The interval is read from its attribute row at run time, so the check holds whatever
		// value the system profile test left there.
		assertEquals(1, count("SELECT COUNT(*) FROM AM_USER_PWD_HISTORY H, AM_REP_ATTR_VALUES V WHERE H.USER_ID = ?"
				+ " AND V.REP_ID = 0 AND V.ATTR_ID = 74 AND H.PWD_HISTORY_ID = (SELECT MAX(PWD_HISTORY_ID) FROM AM_USER_PWD_HISTORY"
				+ " WHERE USER_ID = H.USER_ID) AND TRUNC(H.PWD_EXPIRY_DATE) = TRUNC(DATEADD(DAY, CAST(V.ATTR_VALUE AS INT), H.PWD_CHANGE_DATE))", id));
		assertFalse(dao.isPasswordExpired(id));
		// Moving the expiry to yesterday makes the password count as expired.
		TestHome.db.update("UPDATE AM_USER_PWD_HISTORY SET PWD_EXPIRY_DATE = SYSDATE - 1 WHERE USER_ID = ?", id);
		assertTrue(dao.isPasswordExpired(id));
		TestHome.db.update("UPDATE AM_USER_ATTR_VALUES SET ATTR_VALUE = 'Y' WHERE USER_ID = ? AND ATTR_ID = 1", id);
		assertFalse(dao.isPasswordExpired(id)); // the password never expires
		// With no history row there is no expiry date, so the password is not expired.
		assertFalse(dao.isPasswordExpired(1)); // AMADMIN has no history yet
	}

	static SystemProfileBean attribute(List<SystemProfileBean> section, String name) {
		for (SystemProfileBean bean : section)
			if (bean.getAttrName().equals(name))
				return bean;
		// Failing with the attribute name points straight at the missing attribute, rather than
		// leaving the caller to hit a null.
		throw new AssertionError(name);
	}

	@Test
	public void showsAndChangesTheSystemProfile() throws Exception {
		// User 0 gets a history row that expires 15 days after its change; the expiry checks below
		// use it.
		TestHome.db.update("INSERT INTO AM_USER_PWD_HISTORY (USER_ID, PWD_CHANGE_DATE, PWD_EXPIRY_DATE)"
				+ " VALUES (0, TIMESTAMP '2026-12-01 00:00:00', TIMESTAMP '2026-12-16 00:00:00')");
		SystemProfileCommand command = new SystemProfileCommand();
		command.loadProfileParameters();
		assertEquals(8, command.getIdeProfileList().size());
		assertEquals("mm/dd/yyyy", attribute(command.getDataDiscoveryProfileList(), "DISCV_SEARCH_DATE_FORMAT").getAttrValue());
		assertEquals("N", attribute(command.getSecurityProfileList(), "ENFORCE_ENHANCED_SECURITY").getAttrValue());
		assertTrue(command.getDesignObjectRepoProfileList().isEmpty() && command.getVisualizationProfileList().isEmpty());
		List<SystemProfileBean> general = command.getGeneralProfileList();
		assertEquals("", attribute(general, "COMPANY_LOGO_PATH").getAttrValue());
		assertTrue(attribute(general, "USER_PWD_CHANGE_INTERVAL").isPasswordAttribute());

		attribute(general, "COMPANY_LOGO_PATH").setAttrValue("images/logo.png"); // no value row yet: inserted
		attribute(general, "MAIL_SERVER").setAttrValue("mail.example.com"); // updated
		attribute(general, "MAIL_SERVER_PASSWORD").setAttrValue("mailpw");
		attribute(general, "MAIL_SERVER_PASSWORD").setPasswordChanged(true);
		attribute(general, "USER_PWD_CHANGE_INTERVAL").setAttrValue("20");
		// A single save by user 1 inserts the logo row, updates the mail server row, encrypts the
		// flagged password and stores the new interval.
		command.updateSysProfileDetails(1);

		Encryptor encryptor = (Encryptor) AMBeanFactory.get("encryptor");
		String sql = "SELECT ATTR_VALUE FROM AM_REP_ATTR_VALUES WHERE REP_ID = 0 AND ATTR_ID = ?";
		assertEquals("images/logo.png", new UserLoginCommand().getCustomerLogoPath());
		assertEquals("mail.example.com", TestHome.db.queryForObject(sql, String.class, 11));
		assertEquals(encryptor.encrypt("mailpw"), TestHome.db.queryForObject(sql, String.class, 14));
		assertEquals("20", TestHome.db.queryForObject(sql, String.class, 74));
		// the interval grew from 15 to 20 days: expiry dates move 5 days later
		assertEquals(1, count("SELECT COUNT(*) FROM AM_USER_PWD_HISTORY WHERE USER_ID = 0 AND PWD_EXPIRY_DATE = TIMESTAMP '2026-12-21 00:00:00'"));
		// an unchanged password is not written again
		command.loadProfileParameters();
		// After the reload the password is no longer flagged, so the stored value must still be
		// the encryption of mailpw; a save that wrote back the loaded value would change it.
		command.updateSysProfileDetails(1);
		assertEquals(encryptor.encrypt("mailpw"), TestHome.db.queryForObject(sql, String.class, 14));
	}
}
