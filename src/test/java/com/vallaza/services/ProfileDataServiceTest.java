/*
 * Runs the profiling program (program 40) through the engine with the ERWIN, CSV, INFORMATICA and
 * IDE_IMPORT adapters. Setup starts the scheduler, creates an in-memory source with PO.HDR and
 * PO.LIN, and builds the connection parameter text once. Each test makes a fresh product family
 * version with version, runs program 40 with parameters 1200 to 1203, and reads AM_PROFILED_KEYS
 * and AM_PROFILED_RELATIONSHIPS back as sorted strings. Unsupported connection types or adapters
 * are expected to end the step with E and a log line.
 */
package com.vallaza.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.vallaza.services.Programs.status;

import com.vallaza.TestHome;
import com.vallaza.dao.ProfilingDAO;
import com.vallaza.encrypt.Encryptor;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.schedule.AMScheduler;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/** The profiling program (ProfileDataServiceImpl) run by the engine with each adapter of the library stand-in. */
public class ProfileDataServiceTest {

	private static final String SRC_URL = "jdbc:h2:mem:src1;MODE=Oracle;DB_CLOSE_DELAY=-1";
	/**
	 * Each version takes the current value and moves it down by 10, so -5000, then -5010 and so
	 * on. Because table ids are pfv minus the table index, a version with up to 10 tables never
	 * reaches the ids of the next one.
	 */
	private static int nextPfv = -5000;
	private static String source;

	@BeforeClass
	public static void start() throws Exception {
		TestHome.load();
		((AMScheduler) AMBeanFactory.get("amScheduler")).startScheduler();
		// HDR has a primary key on ID and a unique CODE, and LIN has a two-column key and a
		// foreign key to HDR. These are the keys and relationships the profiler tests expect to
		// find.
		new JdbcTemplate(new DriverManagerDataSource(SRC_URL, "SRC", "src")).execute("CREATE SCHEMA PO;"
				+ "CREATE TABLE PO.HDR(ID INT PRIMARY KEY, CODE VARCHAR(10) UNIQUE, NOTE VARCHAR(100));"
				+ "CREATE TABLE PO.LIN(HDR_ID INT, LINE_NO INT, PRIMARY KEY(HDR_ID, LINE_NO),"
				+ " CONSTRAINT LIN_HDR_FK FOREIGN KEY(HDR_ID) REFERENCES PO.HDR(ID))");
		// The source is a comma-separated list of NAME=value settings. The connection name
		// src-1@local is expected back as src_1_local in AM_PROFILING_STATUS.
		source = "IDE_SOURCE_DB_TYPE=ORACLE,IDE_SOURCE_URL=" + SRC_URL + ",IDE_SOURCE_USER=SRC,IDE_SOURCE_PWD="
				+ ((Encryptor) AMBeanFactory.get("encryptor")).encrypt("src") + ", IDE_PC_CON_NAME=src-1@local";
	}

	/** A mined version: one schema and its tables, each with one column. */
	private static int version(String schema, String... tables) {
		int pfv = nextPfv;
		nextPfv -= 10;
		TestHome.db.update("INSERT INTO AM_PRODUCT_FAMILY_VERSIONS (PRODUCT_FAMILY_VERSION_ID, PRODUCT_FAMILY_VERSION_NAME)"
				+ " VALUES (?, ?)", pfv, "V" + pfv);
		TestHome.db.update("INSERT INTO AM_META_SCHEMAS (META_SCHEMA_ID, PRODUCT_FAMILY_VERSION_ID, META_SCHEMA_NAME)"
				+ " VALUES (?, ?, ?)", pfv, pfv, schema);
		for (int i = 0; i < tables.length; i++) {
			TestHome.db.update("INSERT INTO AM_META_TABLES (META_TABLE_ID, META_SCHEMA_ID, PRODUCT_FAMILY_VERSION_ID,"
					+ " META_TABLE_NAME) VALUES (?, ?, ?, ?)", pfv - i, pfv, pfv, tables[i]);
			TestHome.db.update("INSERT INTO AM_META_COLUMNS (META_COLUMN_ID, META_TABLE_ID, PRODUCT_FAMILY_VERSION_ID,"
					+ " META_COLUMN_NAME, META_COLUMN_ORDER, DATA_TYPE, DATA_LENGTH) VALUES (?, ?, ?, 'ID', 1, 'NUMBER', 22)",
					pfv - i, pfv - i, pfv);
		}
		return pfv;
	}

	/** Runs a definition of the profiling process with these parameter values; returns the job id. */
	private static int run(int pfv, String adapter, String adapterParams, String includeTables) throws Exception {
		// Values map to parameters 1200 to 1203 in this order: version, adapter, adapter
		// parameters, included tables. A null is skipped and the parameter left unset; run(pfv,
		// "ERWIN", "{...}", null) sets only 1200 to 1202.
		Object[] values = { pfv, adapter, adapterParams, includeTables };
		java.util.List<Object> params = new java.util.ArrayList<Object>();
		for (int i = 0; i < values.length; i++)
			if (values[i] != null)
				params.addAll(java.util.Arrays.asList(1200 + i, values[i].toString()));
		return Programs.run(Programs.define(40, params.toArray()));
	}

	private static boolean logged(int jobId, String text) {
		// LOG_TEXT must match the whole text exactly, not just contain it.
		return TestHome.db.queryForInt("SELECT COUNT(*) FROM AM_JOB_STEP_LOG L, AM_JOB_STEPS S"
				+ " WHERE L.JOB_STEP_ID = S.JOB_STEP_ID AND S.JOB_ID = ? AND L.LOG_TEXT = ?", jobId, text) > 0;
	}

	private static String keys(int pfv) {
		// Ordering by KEY_TYPE after the table puts a table's P key before its U key.
		return TestHome.db.queryForList("SELECT SCHEMA_NAME || '.' || TABLE_NAME || ' ' || KEY_TYPE || ' ' || COLUMN_NAMES"
				+ " FROM AM_PROFILED_KEYS WHERE PRODUCT_FAMILY_VERSION_ID = ? ORDER BY TABLE_NAME, KEY_TYPE", String.class, pfv)
				.toString();
	}

	private static String relationships(int pfv) {
		return TestHome.db.queryForList("SELECT PARENT_SCHEMA_NAME || '.' || PARENT_TABLE_NAME || '(' || PARENT_COLUMN_NAMES"
				+ " || ')>' || CHILD_SCHEMA_NAME || '.' || CHILD_TABLE_NAME || '(' || CHILD_COLUMN_NAMES || ')'"
				+ " FROM AM_PROFILED_RELATIONSHIPS WHERE PRODUCT_FAMILY_VERSION_ID = ? ORDER BY RELATIONSHIP_NAME", String.class, pfv)
				.toString();
	}

	private static String file(String name) {
		// Resolved against the working directory, so tests must run from the project root.
		return new File("src/test/resources/profiling/" + name).getAbsolutePath();
	}

	@Test
	public void erwinRecordsTheModelsKeysAndRelationshipsOfTheVersionsTables() throws Exception {
		// SHIP belongs to the version but not to the source database; only model and version
		// tables matter here.
		int pfv = version("PO", "HDR", "LIN", "SHIP");
		int jobId = run(pfv, "ERWIN", "{ERWIN_FILE=" + file("model.xml") + "}", null);
		assertEquals("C", status(jobId));
		// AUDIT is not in the version; an inversion entry (IE1) is no key
		assertEquals("[PO.HDR P ID#1, PO.HDR U CODE#1, PO.LIN P HDR_ID#1#LINE_NO#2]", keys(pfv));
		assertEquals("[PO.HDR(ID#1)>PO.LIN(HDR_ID#1)]", relationships(pfv));
		// The completed primary key profile id is read as text and handed to the DAO, which
		// returns the key columns comma-joined in key order.
		String keysProfile = TestHome.db.queryForObject("SELECT PROFILE_ID FROM AM_PROFILING_STATUS WHERE"
				+ " PRODUCT_FAMILY_VERSION_ID = ? AND PROFILING_TYPE = 'PRIMARYKEY_DISCOVERY' AND STATUS = 'COMPLETED'", String.class, pfv);
		ProfilingDAO dao = (ProfilingDAO) AMBeanFactory.get("profilingDAO");
		assertEquals("HDR_ID,LINE_NO", dao.getProfiledUniqueColumnsString("LIN", keysProfile, pfv));
	}

	@Test
	public void csvRecordsTheRelationshipsBetweenTheVersionsTablesUnderPfvId() throws Exception {
		int pfv = version("PO", "HDR", "LIN", "SHIP");
		// keys are trimmed, and PFV_ID overrides a CLIENT_COMPONENT_ID of the adapter parameters
		int jobId = run(pfv, "CSV", "{CSV_FILE=" + file("relationships.csv") + ", CLIENT_COMPONENT_ID=999}", null);
		assertEquals("C", status(jobId));
		assertEquals("[PO.HDR(ID#1)>PO.LIN(HDR_ID#1), PO.LIN(HDR_ID#1#LINE_NO#2)>PO.SHIP(HDR_ID#1#LINE_NO#2)]",
				relationships(pfv));
		// Nothing may be recorded under 999, the id given as CLIENT_COMPONENT_ID.
		assertEquals(0, TestHome.db.queryForInt("SELECT COUNT(*) FROM AM_PROFILED_RELATIONSHIPS WHERE PRODUCT_FAMILY_VERSION_ID = 999"));
	}

	@Test
	public void theProfilerFindsTheDeclaredKeysAndRelationshipsOfTheIncludedTables() throws Exception {
		int pfv = version("PO", "HDR", "LIN", "SHIP");
		// Two profile types are joined by a colon inside nested braces. The include list uses the
		// same bracketed form as List.toString, and leaves SHIP out.
		int jobId = run(pfv, "INFORMATICA", "{" + source + ",IDE_PROFILE_TYPE={PRIMARYKEY_DISCOVERY:RELATIONSHIP_DISCOVERY}}",
				"[PO.HDR, PO.LIN]");
		assertEquals("C", status(jobId));
		assertTrue(logged(jobId, "Profiling for Primary Keys") && logged(jobId, "Profiling for Relationships"));
		assertEquals("[PO.HDR P ID#1, PO.HDR U CODE#1, PO.LIN P HDR_ID#1#LINE_NO#2]", keys(pfv));
		assertEquals("[PO.HDR(ID#1)>PO.LIN(HDR_ID#1)]", relationships(pfv));
		// One completed status row per profile type, each carrying the normalized connection name.
		assertEquals("[src_1_local, src_1_local]", TestHome.db.queryForList("SELECT CONNECTION_NAME FROM AM_PROFILING_STATUS"
				+ " WHERE PRODUCT_FAMILY_VERSION_ID = ? AND STATUS = 'COMPLETED'", String.class, pfv).toString());
	}

	@Test
	public void anOwnerProfilesTheIncludedTablesThereAndResultsTakeTheirListedSchema() throws Exception {
		int pfv = version("SALES", "HDR");
		// IDE_SOURCE_OWNER points the profiler at PO in the source, while the results are recorded
		// under the version's schema SALES.
		int jobId = run(pfv, "INFORMATICA", "{" + source + ",IDE_SOURCE_OWNER=PO,IDE_PROFILE_TYPE={PRIMARYKEY_DISCOVERY}}",
				"[SALES.HDR]");
		assertEquals("C", status(jobId));
		assertEquals("[SALES.HDR P ID#1, SALES.HDR U CODE#1]", keys(pfv));
		// Only primary key discovery was asked for, so no relationships are written.
		assertEquals("[]", relationships(pfv));
	}

	@Test
	public void anImportCopiesTheLatestProfilerResultsOfTheVersion() throws Exception {
		int pfv = version("PO", "HDR", "LIN");
		assertEquals("C", status(run(pfv, "INFORMATICA", "{" + source + ",IDE_PROFILE_TYPE={PRIMARYKEY_DISCOVERY}}",
				"[PO.HDR, PO.LIN]")));
		// a later profile of another version is not taken
		int other = version("PO", "HDR", "LIN");
		// This second version's later profile, of LIN only, must not be copied into pfv.
		assertEquals("C", status(run(other, "INFORMATICA", "{" + source + ",IDE_PROFILE_TYPE={PRIMARYKEY_DISCOVERY}}", "[PO.LIN]")));
		// The import for pfv copies its own latest key profile, which is why each key appears
		// twice in the assertion below.
		int jobId = run(pfv, "IDE_IMPORT", "{ILM_PROFILING_TYPE=PRIMARYKEY_DISCOVERY}", null);
		assertEquals("C", status(jobId));
		// the profile's keys and their copy
		assertEquals("[PO.HDR P ID#1, PO.HDR P ID#1, PO.HDR U CODE#1, PO.HDR U CODE#1, PO.LIN P HDR_ID#1#LINE_NO#2,"
				+ " PO.LIN P HDR_ID#1#LINE_NO#2]", keys(pfv));
	}

	@Test
	public void anUnknownConnectionTypeOrAdapterFailsTheStep() throws Exception {
		int pfv = version("PO", "HDR");
		// Only IDE_SOURCE_DB_TYPE changes, because the URL reads "MODE=Oracle" in mixed case and
		// does not match "=ORACLE".
		int jobId = run(pfv, "INFORMATICA", "{" + source.replace("=ORACLE", "=MYSQL") + "}", "[PO.HDR]");
		assertEquals("E", status(jobId));
		assertTrue(logged(jobId, "The MYSQL connection type is not supported."));
		// An adapter name with no implementation fails the step rather than the whole run.
		jobId = run(pfv, "DB", "{}", null);
		assertEquals("E", status(jobId));
		assertTrue(logged(jobId, "The DB adapter is not supported."));
	}
}
