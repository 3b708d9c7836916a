/*
 * Repeats the LDAP import and log-in with the ldap.syncRoles property on, reusing
 * LdapServiceTest's setup, directory and helpers. The archivers and auditors roles are added so
 * that role names match the directory group names. The test changes alice's isMemberOf entry
 * between steps and reads the user's roles back sorted by name. Roles are checked after the first
 * import, after a re-import and after a log-in alone.
 */
package com.vallaza.services;

import static com.vallaza.services.LdapServiceTest.*;
import static com.vallaza.services.Programs.status;
import static org.junit.Assert.assertEquals;

import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.vallaza.TestHome;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The LDAP user import and log-in with -Dldap.syncRoles=true: a user's roles are the repository roles named like his directory groups. */
public class LdapSyncRolesTest {

	@BeforeClass
	public static void start() throws Exception {
		// Set before LdapServiceTest.start loads the home, like the authentication property it
		// sets.
		System.setProperty("ldap.syncRoles", "true");
		LdapServiceTest.start();
		// The role names equal the cn values of the directory groups, which is what the sync
		// matches on.
		TestHome.db.update("INSERT INTO AM_ROLES (ROLE_ID, ROLE_NAME) VALUES (5001, 'archivers')");
		TestHome.db.update("INSERT INTO AM_ROLES (ROLE_ID, ROLE_NAME) VALUES (5002, 'auditors')");
	}

	@AfterClass
	public static void stop() {
		LdapServiceTest.stop();
	}

	private static List<String> roles(String user) {
		return TestHome.db.queryForList("SELECT R.ROLE_NAME FROM AM_USER_ROLES UR, AM_ROLES R, AM_USERS U WHERE UR.ROLE_ID = R.ROLE_ID"
				+ " AND UR.USER_ID = U.USER_ID AND U.USER_NAME = ? ORDER BY R.ROLE_NAME", String.class, user);
	}

	private static void memberOf(String group) throws Exception {
		// REPLACE leaves alice in exactly the one group given and drops any other membership.
		directory.modify("uid=alice,ou=People,dc=example,dc=com",
				new Modification(ModificationType.REPLACE, "isMemberOf", "cn=" + group + ",ou=Groups,dc=example,dc=com"));
	}

	@Test
	public void rolesFollowTheDirectoryGroupsAtImportAndAtLogIn() throws Exception {
		assertEquals("C", status(importUsers("secret")));
		assertEquals("[archivers, auditors]", roles("alice").toString()); // archivers holds the group auditors
		assertEquals("[auditors]", roles("carol").toString());
		// Bob, in neither group, ends with no roles at all.
		assertEquals("[]", roles("bob").toString());

		memberOf("auditors");
		assertEquals("C", status(importUsers("secret")));
		// Leaving archivers must take away that role at the next import, not only add new ones.
		assertEquals("[auditors]", roles("alice").toString());

		memberOf("archivers");
		// The log-in alone, with no import run, is expected to bring the roles back in line with
		// the directory.
		login("alice", "alicepw");
		assertEquals("[archivers, auditors]", roles("alice").toString());
	}
}
