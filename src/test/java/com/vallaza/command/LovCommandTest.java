/*
 * Checks that LovCommand builds a list of values from LOV definition rows in the home database and
 * runs it either on the home (repository 0) or on a registered data repository. Tests add
 * definitions through define and read them back through fetch. The rows they insert stay in
 * TestHome.db, so each LOV id is used only once. The checks cover positional parameters, the
 * global user and date, a security filter written as an ARGS element, and the case of literals.
 */
package com.vallaza.command;

import static org.junit.Assert.*;

import com.vallaza.TestHome;
import com.vallaza.domain.impl.LovBean;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** Lists of values through LovCommand, on the home and on a data repository. */
public class LovCommandTest {

	@BeforeClass
	public static void load() throws Exception {
		TestHome.load();
	}

	/** LOV id on one table (alias A) with display and return columns, sorted by the display column. */
	static void define(int lovId, int pfvId, String table, String display, String returned, String where) {
		// Writes the header row with product 3, then the one table under alias A, then three
		// column rows typed D, R and S; the where clause may use A. and the :PARAMS and :GLOBAL
		// placeholders.
		TestHome.db.update("INSERT INTO AM_LOVS (LOV_ID, LOV_TITLE, PRODUCT_ID, WHERE_CLAUSE, PRODUCT_FAMILY_VERSION_ID)"
				+ " VALUES (?, 'Test', 3, ?, ?)", lovId, where, pfvId);
		TestHome.db.update("INSERT INTO AM_LOV_TABLES (LOV_ID, META_TABLE_NAME, TABLE_ALIAS) VALUES (?, ?, 'A')", lovId, table);
		TestHome.db.update("INSERT INTO AM_LOV_COLUMNS (LOV_ID, COLUMN_NAME, COLUMN_TITLE, COLUMN_TYPE) VALUES (?, ?, 'Name', 'D')", lovId, display);
		TestHome.db.update("INSERT INTO AM_LOV_COLUMNS (LOV_ID, COLUMN_NAME, COLUMN_TITLE, COLUMN_TYPE) VALUES (?, ?, 'Id', 'R')", lovId, returned);
		TestHome.db.update("INSERT INTO AM_LOV_COLUMNS (LOV_ID, COLUMN_NAME, COLUMN_TITLE, COLUMN_TYPE) VALUES (?, ?, 'Name', 'S')", lovId, display);
	}

	/** The LOV as the screen shows it for user 1 in the given repository. */
	static LovBean fetch(int lovId, int repId, Object... params) {
		// fetchLovDetails runs first and fills the title and columns; fetchLov then loads the rows
		// for repId. Parameters bind by position, so the first value becomes :PARAMS.PARAM1 and
		// the second :PARAMS.PARAM2.
		LovCommand command = new LovCommand();
		LovBean bean = new LovBean();
		bean.setLovId(lovId);
		bean.setLoginUserId(1);
		bean.setLovParams(Arrays.asList(params));
		command.setLovBean(bean);
		command.fetchLovDetails(bean);
		command.fetchLov(bean, repId);
		return bean;
	}

	@Test
	public void repositoryLovOfTheHomeListsEveryRepository() {
		LovBean bean = fetch(10, 0);
		assertEquals("Data Repositories", bean.getLovTitle());
		// The count is read at run time, so repositories added by other tests do not break it.
		assertEquals(TestHome.db.queryForInt("SELECT COUNT(*) FROM AM_DATA_REPOSITORIES"), bean.getRows().size());
		// Display and return values are parallel lists, so the index of AM_HOME among the display
		// values finds its return value, repository id 0.
		int home = bean.getDisplayColumns().get(0).getValues().indexOf("AM_HOME");
		assertEquals(0, ((Number) bean.getReturnColumns().get(0).getValues().get(home)).intValue());
	}

	@Test
	public void lovOfADataRepositoryReturnsTheRowsOfItsTable() throws Exception {
		DataRepositoryScreensTest.database("mem:lov1", "alpha", "beta", "gamma");
		int repId = DataRepositoryScreensTest.create("LOV1", "mem:lov1");
		define(5001, 10, "T", "NAME", "ID", "A.ID > :PARAMS.PARAM1 AND A.NAME <> ':PARAMS.PARAM2'");
		// With 1 and "gamma", A.ID > 1 AND A.NAME <> 'gamma' leaves one row, beta, which the bean
		// also reports as the selected value.
		LovBean bean = fetch(5001, repId, 1, "gamma");
		assertEquals(1, bean.getRows().size());
		assertEquals("beta", bean.getSelectedDisplayValue());
		// With 0 and "none" no row is excluded: all three come back in name order, and with three
		// rows no return value is selected.
		bean = fetch(5001, repId, 0, "none");
		assertEquals(Arrays.asList("alpha", "beta", "gamma"), bean.getDisplayColumns().get(0).getValues());
		assertNull(bean.getSelectedReturnValue());
		define(5005, 10, "T", "NAME", "ID", "A.NAME = :PARAMS.PARAM1"); // text outside quotes goes in as a literal
		assertEquals("beta", fetch(5005, repId, "beta").getSelectedDisplayValue());
	}

	@Test
	public void homeLovSubstitutesUserAndDateAndAppliesTheSecurityFilter() {
		// :GLOBAL.AMUID takes login user 1, set in fetch, whose name is AMADMIN; the "unused"
		// value appears nowhere in the clause.
		define(5002, 0, "AM_USERS", "USER_NAME", "USER_ID", "A.USER_ID = :GLOBAL.AMUID AND A.START_DATE_ACTIVE < :GLOBAL.SYSDATE");
		assertEquals("AMADMIN", fetch(5002, 0, "unused").getSelectedDisplayValue());

		String filter = "<ARGS CLASS=\"java://com.vallaza.dao.impl.LovDAOImpl.getSecurityFilterStatement\" COL=\"A.REP_NAME\">"
				+ "<PARAM TYPE=\"INTEGER\">:PARAMS.TARGET_ID</PARAM><PARAM TYPE=\"INTEGER\">7</PARAM>"
				+ "<PARAM TYPE=\"STRING\">x</PARAM><PARAM TYPE=\"INTEGER\">:GLOBAL.AMUID</PARAM></ARGS> = 'Y'";
		define(5003, 0, "AM_DATA_REPOSITORIES", "REP_NAME", "REP_ID", filter);
		assertTrue(fetch(5003, 0).getRows().isEmpty()); // nothing granted
		// granted to role 1 (AMADMIN's) on the home
		TestHome.db.update("INSERT INTO AM_SECURITY_PERMISSIONS (SECURITY_ELEMENT_TYPE_ID, REP_ID, ROLE_ID, SECURITY_ELEMENT_VALUE)"
				+ " VALUES (7, 0, 1, 'AM_HOME')");
		// OTHER has no grant, so the single row below shows that the filter drops ungranted rows.
		TestHome.db.update("INSERT INTO AM_DATA_REPOSITORIES (REP_ID, REP_NAME, PLATFORM_ID, REP_TYPE_ID) VALUES (5000, 'OTHER', 1, 1)");
		LovBean bean = fetch(5003, 0);
		assertEquals(1, bean.getRows().size());
		assertEquals("AM_HOME", bean.getSelectedDisplayValue());
	}

	@Test
	public void filteredLovKeepsTheCaseOfItsLiterals() {
		TestHome.db.update("INSERT INTO AM_SECURITY_PERMISSIONS (SECURITY_ELEMENT_TYPE_ID, REP_ID, ROLE_ID, SECURITY_ELEMENT_VALUE)"
				+ " VALUES (8, 0, 1, 'AM_HOME')");
		String filter = "<ARGS CLASS=\"java://com.vallaza.dao.impl.LovDAOImpl.getSecurityFilterStatement\" COL=\"A.REP_NAME\">"
				+ "<PARAM TYPE=\"INTEGER\">:PARAMS.TARGET_ID</PARAM><PARAM TYPE=\"INTEGER\">8</PARAM>"
				+ "<PARAM TYPE=\"STRING\">x</PARAM><PARAM TYPE=\"INTEGER\">:GLOBAL.AMUID</PARAM></ARGS> = 'Y'"
				+ " AND LOWER(A.REP_NAME) = 'am_home'";
		// The lower-case literal 'am_home' matches only if the clause reaches the database with
		// its case unchanged.
		define(5004, 0, "AM_DATA_REPOSITORIES", "REP_NAME", "REP_ID", filter);
		assertEquals("AM_HOME", fetch(5004, 0).getSelectedDisplayValue());
	}
}
