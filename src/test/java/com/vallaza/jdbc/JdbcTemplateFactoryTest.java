package com.vallaza.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vallaza.TestHome;
import com.vallaza.encrypt.Encryptor;
import com.vallaza.factory.AMBeanFactory;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** Connections to a stored repository: the home (repository 0) as its apps user, with its stored password decrypted. */
public class JdbcTemplateFactoryTest {

	/**
	 * Connects to repository 0 through the factory and checks that the template reaches the home
	 * schema and is told apart from a template on a different database. It then closes the
	 * template and stores an encrypted wrong password as attribute 7 of repository 0. The test
	 * expects the next connection attempt to fail, so that row must be read again on each call.
	 */
	@Test
	public void connectsToTheHomeAndTellsDatabasesApart() throws Exception {
		TestHome.load();
		JdbcTemplate home = JdbcTemplateFactory.getJdbcTemplateForApps(0);
		// Users 0 and 1 are seeded in the home, so a count of 2 shows this template reached that
		// schema.
		assertEquals(2, home.queryForInt("SELECT COUNT(*) FROM AM_USERS WHERE USER_ID IN (0, 1)"));
		JdbcTemplate again = JdbcTemplateFactory.getJdbcTemplateForMining("jdbc:h2:mem:amhome;MODE=Oracle;IFEXISTS=TRUE", "AMHOME", "amhome", "org.h2.Driver");
		JdbcTemplate other = JdbcTemplateFactory.getJdbcTemplateForMining("jdbc:h2:mem:other", "SA", "", "org.h2.Driver");
		// A template opened on the home's URL and user counts as the same database; the separate
		// in-memory database does not.
		assertTrue(JdbcTemplateFactory.areJdbcTemplateSame(home, again));
		assertFalse(JdbcTemplateFactory.areJdbcTemplateSame(home, other));
		JdbcTemplateFactory.closeJdbcTemplate(home);
		// Closing null is expected to return without throwing.
		JdbcTemplateFactory.closeJdbcTemplate(null);

		// The wrong value is encrypted with the application's own encryptor, so it still decrypts
		// and only the login is refused.
		String wrong = ((Encryptor) AMBeanFactory.get(Encryptor.BEAN_NAME)).encrypt("wrong");
		TestHome.db.update("UPDATE AM_REP_ATTR_VALUES SET ATTR_VALUE = ? WHERE REP_ID = 0 AND ATTR_ID = 7", wrong);
		// Any Exception counts as the refusal; the AssertionError is an Error, not an Exception,
		// so it gets past the catch and fails the test.
		try {
			JdbcTemplateFactory.getJdbcTemplateForApps(0);
			throw new AssertionError("a wrong stored password connects");
		} catch (Exception refused) {
		}
	}
}
