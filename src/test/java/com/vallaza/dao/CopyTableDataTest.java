/*
 * Registers three H2 repositories in the home database and copies ORDERS rows between them with
 * CopyTableDataDAO. It checks the single-statement path, used when the source and target
 * repository ids share a database, and the JDBC batch path, used when they do not. A last test
 * copies into a target whose table has a generated column. The tables live in in-memory databases
 * that DB_CLOSE_DELAY=-1 keeps open between connections.
 */
package com.vallaza.dao;

import static org.junit.Assert.assertEquals;

import com.vallaza.TestHome;
import com.vallaza.domain.impl.ColumnBean;
import com.vallaza.encrypt.Encryptor;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.jdbc.JdbcTemplateFactory;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * CopyTableDataDAO on H2 repositories of platform 1: one INSERT ... SELECT when both repositories name the same
 * database (HOST, PORT, SID), the JDBC batch path otherwise; the target's columns come from dbUtilsDAO.
 */
public class CopyTableDataTest {

	/**
	 * %s takes the schema name; CODE is CHAR(4), so stored codes come back padded and are trimmed
	 * in the checks.
	 */
	private static final String TABLE = "CREATE TABLE %s.ORDERS (ORDER_ID NUMBER(10), CODE CHAR(4), ORDERED DATE)";

	@BeforeClass
	public static void repositories() throws Exception {
		// 5001 and 5002 share the database copysrc and 5003 uses copytgt; the source has five S1
		// orders, C1 to C5, and an empty S2.ORDERS, while the target has only an empty S2.ORDERS.
		TestHome.load();
		repository(5001, "mem:copysrc");
		repository(5002, "mem:copysrc");
		repository(5003, "mem:copytgt");
		JdbcTemplate source = database("copysrc");
		source.execute("CREATE SCHEMA S1");
		source.execute("CREATE SCHEMA S2");
		source.execute(String.format(TABLE, "S1"));
		source.execute(String.format(TABLE, "S2"));
		for (int i = 1; i <= 5; i++)
			source.update("INSERT INTO S1.ORDERS VALUES (?, ?, SYSDATE)", i, "C" + i);
		JdbcTemplate target = database("copytgt");
		target.execute("CREATE SCHEMA S2");
		target.execute(String.format(TABLE, "S2"));
	}

	private static JdbcTemplate database(String name) {
		// Each call builds a new template in H2's Oracle mode; the data outlives the connection
		// because the in-memory database stays open.
		return new JdbcTemplate(new DriverManagerDataSource("jdbc:h2:mem:" + name + ";MODE=Oracle;DB_CLOSE_DELAY=-1", "SA", "sa"));
	}

	/**
	 * Adds a platform 1 repository and its attribute values: localhost, "0", the given SID, user
	 * SA and the password sa in encrypted form.
	 */
	private static void repository(int repId, String sid) throws Exception {
		TestHome.db.update("INSERT INTO AM_DATA_REPOSITORIES (REP_ID, REP_NAME, PLATFORM_ID, REP_TYPE_ID) VALUES (?, ?, 1, 1)", repId, "R" + repId);
		String password = ((Encryptor) AMBeanFactory.get(Encryptor.BEAN_NAME)).encrypt("sa");
		Object[][] values = { { 2, "localhost" }, { 3, "0" }, { 4, sid }, { 102, "SA" }, { 7, password } };
		for (Object[] value : values)
			TestHome.db.update("INSERT INTO AM_REP_ATTR_VALUES (REP_ID, ATTR_ID, ATTR_VALUE) VALUES (?, ?, ?)", repId, value[0], value[1]);
	}

	/**
	 * Copies the orders with ORDER_ID up to 4 from S1 to S2, taking the column details from the
	 * target schema, with the given commit interval and the remaining options null or false.
	 */
	private long copy(int sourceRepId, int targetRepId, String commitInterval) throws Exception {
		JdbcTemplate source = JdbcTemplateFactory.getJdbcTemplateForApps(sourceRepId);
		JdbcTemplate target = JdbcTemplateFactory.getJdbcTemplateForApps(targetRepId);
		DBUtilsDAO dbUtils = (DBUtilsDAO) AMBeanFactory.get("dbUtilsDAO", 1);
		CopyTableDataDAO copier = (CopyTableDataDAO) AMBeanFactory.get("copyTableDataDAO", 1);
		return copier.copyTableDataUsingJDBC("ORDERS", "S2", dbUtils.getColumnDetails("ORDERS", "S2", target),
				"SELECT ORDER_ID, CODE, ORDERED FROM S1.ORDERS WHERE ORDER_ID <= 4", source, target, 1, 1, sourceRepId,
				targetRepId, commitInterval, null, null, null, false);
	}

	@Test
	public void sameDatabaseCopiesWithOneInsertSelect() throws Exception {
		// the statement runs in the target's database: a source template on another database does not matter
		repository(5004, "mem:copyelsewhere");
		database("copyelsewhere").execute("SELECT 1"); // the template opens only a database that exists
		JdbcTemplate target = JdbcTemplateFactory.getJdbcTemplateForApps(5002);
		DBUtilsDAO dbUtils = (DBUtilsDAO) AMBeanFactory.get("dbUtilsDAO", 1);
		CopyTableDataDAO copier = (CopyTableDataDAO) AMBeanFactory.get("copyTableDataDAO", 1);
		// Repository ids 5001 and 5002 share one database, so the four rows land in copysrc's
		// S2.ORDERS even though the source template passed points to another database.
		long rows = copier.copyTableDataUsingJDBC("ORDERS", "S2", dbUtils.getColumnDetails("ORDERS", "S2", target),
				"SELECT ORDER_ID, CODE, ORDERED FROM S1.ORDERS WHERE ORDER_ID <= 4",
				JdbcTemplateFactory.getJdbcTemplateForApps(5004), target, 1, 1, 5001, 5002);
		assertEquals(4, rows);
		assertEquals(4, database("copysrc").queryForInt("SELECT COUNT(*) FROM S2.ORDERS WHERE CODE LIKE 'C%' AND ORDERED IS NOT NULL"));
	}

	@Test
	public void otherDatabaseCopiesInBatchesOfTheCommitInterval() throws Exception {
		// 5001 and 5003 are different databases; runs with interval 3 and with 0 each copy the
		// same four rows, so the target ends up with eight.
		assertEquals(4, copy(5001, 5003, "3"));
		assertEquals(4, copy(5001, 5003, "0"));
		JdbcTemplate target = database("copytgt");
		assertEquals(8, target.queryForInt("SELECT COUNT(*) FROM S2.ORDERS"));
		// Order 5 is excluded by the query, so the highest trimmed code is C4.
		assertEquals("C4", target.queryForObject("SELECT MAX(TRIM(CODE)) FROM S2.ORDERS", String.class));
	}

	@Test
	public void generatedColumnBeforeOthersIsLeftOutAndTheRestBindInOrder() throws Exception {
		String items = "CREATE TABLE %s.ITEMS (ITEM_ID NUMBER(10), TWICE NUMBER(10) GENERATED ALWAYS AS (ITEM_ID * 2), CODE VARCHAR(4))";
		database("copysrc").execute(String.format(items, "S1"));
		database("copysrc").update("INSERT INTO S1.ITEMS (ITEM_ID, CODE) VALUES (7, 'X7')");
		JdbcTemplate target = database("copytgt");
		target.execute(String.format(items, "S2"));
		DBUtilsDAO dbUtils = (DBUtilsDAO) AMBeanFactory.get("dbUtilsDAO", 1);
		CopyTableDataDAO copier = (CopyTableDataDAO) AMBeanFactory.get("copyTableDataDAO", 1);
		List<ColumnBean> columns = dbUtils.getColumnDetails("ITEMS", "S2", JdbcTemplateFactory.getJdbcTemplateForApps(5003));
		// as the column details of a source that reports GENERATED ALWAYS columns mark it
		columns.get(1).setFormulaColumn(true);
		columns.get(1).setAutoGenerated(true);
		assertEquals(1, copier.copyTableDataUsingJDBC("ITEMS", "S2", columns, "SELECT ITEM_ID, TWICE, CODE FROM S1.ITEMS",
				JdbcTemplateFactory.getJdbcTemplateForApps(5001), JdbcTemplateFactory.getJdbcTemplateForApps(5003), 1, 1, 5001,
				5003, null, null, null, null, false));
		assertEquals("7 14 X7", target.queryForObject("SELECT ITEM_ID || ' ' || TWICE || ' ' || CODE FROM S2.ITEMS", String.class));
	}
}
