/*
 * Builds metadata versions for one product family directly in the home database. It then runs the
 * catalogued copy-version, copy-entities, export and import programs as jobs, and checks the rows,
 * files, step statuses and logs they leave. The setup helpers version, table, entity and
 * versionToExport derive their ids from the version number, so a test picks its ids by choosing a
 * version. define maps positional values onto a program's parameter ids, run submits the
 * definition and returns its job step, and status, log, rows, snapshot and count read the results
 * back. All tests share one database, and start must load the home and start the scheduler before
 * any program is submitted.
 */
package com.vallaza.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vallaza.TestHome;
import com.vallaza.dao.CopyProductFamilyVersionDAO;
import com.vallaza.encrypt.Encryptor;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.schedule.AMScheduler;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** Copy a product family version, copy entities, export and import metadata, each as a job step of the engine. */
public class CopyExportImportTest {

	/**
	 * Template on the test home's database, assigned once in start; every helper goes through it,
	 * so it is null until start has run.
	 */
	private static JdbcTemplate db;
	/**
	 * The seven per-version metadata tables. Tests compare or clear rows in them by
	 * PRODUCT_FAMILY_VERSION_ID, and snapshot walks them in this fixed order so that two snapshots
	 * can be compared as plain strings.
	 */
	private static final String[] META = { "AM_META_APPLICATIONS", "AM_META_SCHEMAS", "AM_META_TABLES", "AM_META_COLUMNS",
			"AM_META_APPLICATION_TABLES", "AM_META_CONSTRAINTS", "AM_META_CONS_COLUMNS" };

	/**
	 * Runs once before all tests, because every helper depends on db and on a started scheduler.
	 */
	@BeforeClass
	public static void start() throws Exception {
		// Must come before the next line, which reads TestHome.db and would otherwise get it
		// unset.
		TestHome.load();
		db = TestHome.db;
		((AMScheduler) AMBeanFactory.get("amScheduler")).startScheduler();
		// Product family 5001 is the parent named by every version row the tests create, and its
		// name appears in the copy-entities log message checked below.
		db.update("INSERT INTO AM_PRODUCT_FAMILY (PRODUCT_FAMILY_ID, PRODUCT_FAMILY_NAME) VALUES (5001, 'Oracle Applications')");
	}

	/** A version whose ids start at pfv*10: application and schema GL, tables GL_BALANCES and GL_CODES with a CODE_ID
	 * column each, GL_CODES_PK and GL_BAL_FK (referencing it) with their columns. */
	private static void version(int pfv) {
		// b is the id base: for pfv 5100, b = 51000, so the application and schema get 51001, the
		// tables 51001 and 51002, and the constraints 51001 (primary key) and 51002 (foreign key).
		int b = pfv * 10;
		// The version is named "V" plus its number, for example V5970, which the overwrite test
		// reuses as the target name.
		db.update("INSERT INTO AM_PRODUCT_FAMILY_VERSIONS (PRODUCT_FAMILY_VERSION_ID, PRODUCT_FAMILY_VERSION_NAME, PRODUCT_FAMILY_ID)"
				+ " VALUES (?, ?, 5001)", pfv, "V" + pfv);
		// The application and the schema both take id b+1, because table() hard-codes pfv*10+1 for
		// both its schema and its application link.
		db.update("INSERT INTO AM_META_APPLICATIONS (META_APPLICATION_ID, PRODUCT_FAMILY_VERSION_ID, META_APPLICATION_NAME) VALUES (?, ?, 'GL')", b + 1, pfv);
		db.update("INSERT INTO AM_META_SCHEMAS (META_SCHEMA_ID, PRODUCT_FAMILY_VERSION_ID, META_SCHEMA_NAME) VALUES (?, ?, 'GL')", b + 1, pfv);
		// GL_BALANCES gets id b+1 and GL_CODES gets b+2; each column reuses its table's id, so the
		// constraint-column rows below can name columns by table id.
		table(pfv, b + 1, "GL_BALANCES");
		table(pfv, b + 2, "GL_CODES");
		// Primary key GL_CODES_PK, id b+1, on table b+2 (GL_CODES).
		db.update("INSERT INTO AM_META_CONSTRAINTS (META_CONSTRAINT_ID, META_CONSTRAINT_NAME, META_CONSTRAINT_TYPE, OWNER, META_TABLE_NAME,"
				+ " META_TABLE_ID, PRODUCT_FAMILY_VERSION_ID) VALUES (?, 'GL_CODES_PK', 'P', 'GL', 'GL_CODES', ?, ?)", b + 1, b + 2, pfv);
		// Foreign key GL_BAL_FK, id b+2, on table b+1 (GL_BALANCES). Its R_META_CONSTRAINT_ID
		// points back to b+1, so a copy has to remap this id to the copied primary key.
		db.update("INSERT INTO AM_META_CONSTRAINTS (META_CONSTRAINT_ID, META_CONSTRAINT_NAME, META_CONSTRAINT_TYPE, OWNER, META_TABLE_NAME,"
				+ " META_TABLE_ID, PRODUCT_FAMILY_VERSION_ID, R_OWNER, R_META_CONSTRAINT_NAME, R_META_CONSTRAINT_ID)"
				+ " VALUES (?, 'GL_BAL_FK', 'R', 'GL', 'GL_BALANCES', ?, ?, 'GL', 'GL_CODES_PK', ?)", b + 2, b + 1, pfv, b + 1);
		// The primary key's column row: cons column b+1 under constraint b+1, naming column b+2
		// (GL_CODES.CODE_ID); it has no R_META_CONS_COLUMN_ID.
		db.update("INSERT INTO AM_META_CONS_COLUMNS (META_CONS_COLUMN_ID, META_CONSTRAINT_ID, META_COLUMN_ID, META_COLUMN_NAME, POSITION,"
				+ " PRODUCT_FAMILY_VERSION_ID) VALUES (?, ?, ?, 'CODE_ID', 1, ?)", b + 1, b + 1, b + 2, pfv);
		// The foreign key's column row: cons column b+2 under constraint b+2, naming column b+1
		// (GL_BALANCES.CODE_ID), with R_META_CONS_COLUMN_ID b+1 pointing at the primary key's
		// column row.
		db.update("INSERT INTO AM_META_CONS_COLUMNS (META_CONS_COLUMN_ID, META_CONSTRAINT_ID, META_COLUMN_ID, META_COLUMN_NAME, POSITION,"
				+ " R_META_CONS_COLUMN_ID, PRODUCT_FAMILY_VERSION_ID) VALUES (?, ?, ?, 'CODE_ID', 1, ?, ?)", b + 2, b + 2, b + 1, b + 1, pfv);
	}

	/** A table of schema and application pfv*10+1 with one column CODE_ID (same id as the table). */
	private static void table(int pfv, int id, String name) {
		// The schema id is always pfv*10+1, so the caller must already have a schema with that id,
		// either from version() or inserted by hand as the copy-entities test does for 5500.
		db.update("INSERT INTO AM_META_TABLES (META_TABLE_ID, META_SCHEMA_ID, PRODUCT_FAMILY_VERSION_ID, META_TABLE_NAME) VALUES (?, ?, ?, ?)",
				id, pfv * 10 + 1, pfv, name);
		// The column id equals the table id, so table ids must be distinct across all versions.
		// The custom table uses a negative id, for example -52001 for version 5200.
		db.update("INSERT INTO AM_META_COLUMNS (META_COLUMN_ID, META_TABLE_ID, PRODUCT_FAMILY_VERSION_ID, META_COLUMN_NAME, META_TABLE_NAME)"
				+ " VALUES (?, ?, ?, 'CODE_ID', ?)", id, id, pfv, name);
		// Links the table to application pfv*10+1 with ORIGIN 0.
		db.update("INSERT INTO AM_META_APPLICATION_TABLES (META_APPLICATION_ID, PRODUCT_FAMILY_VERSION_ID, META_TABLE_ID, ORIGIN) VALUES (?, ?, ?, 0)",
				pfv * 10 + 1, pfv, id);
	}

	/** Runs a definition of catalogued process (50 copy version, 51 copy entities, 52 export, 53 import) with parameter
	 * values in the order of its program parameters; returns the job's step id. */
	private static int run(int process, String... values) throws Exception {
		// Defines, submits and then looks up the step. step() expects exactly one step row for the
		// job, which holds for the single-step programs used here.
		return step(Programs.run(define(process, values)));
	}

	private static int define(int process, String... values) {
		// The program's parameter ids in display order. Value i is paired with the i-th id, so if
		// there are more values than parameters, params.get throws; if there are fewer, the
		// remaining parameters get no value.
		List<Integer> params = db.queryForList("SELECT PROGRAM_PARAM_ID FROM AM_PROGRAM_PARAMS WHERE PROGRAM_ID = ? ORDER BY DISPLAY_SEQ",
				Integer.class, process);
		// Flattened as id, value, id, value and so on; this is the varargs form Programs.define
		// takes.
		List<Object> pairs = new ArrayList<Object>();
		for (int i = 0; i < values.length; i++) {
			pairs.add(params.get(i));
			pairs.add(values[i]);
		}
		return Programs.define(process, pairs.toArray());
	}

	private static int step(int jobId) {
		// queryForInt needs exactly one matching row; a job with no step or with several steps
		// makes it throw.
		return db.queryForInt("SELECT JOB_STEP_ID FROM AM_JOB_STEPS WHERE JOB_ID = ?", jobId);
	}

	private static String status(int stepId) {
		return db.queryForObject("SELECT STATUS_CODE FROM AM_JOB_STEPS WHERE JOB_STEP_ID = ?", String.class, stepId);
	}

	private static String log(int stepId) {
		// Every log line of the step, in insertion order, joined by List.toString into "[a, b,
		// ...]". The result serves both as the assertion message and as the text searched with
		// contains.
		return db.queryForList("SELECT LOG_TEXT FROM AM_JOB_STEP_LOG WHERE JOB_STEP_ID = ? ORDER BY JOB_STEP_LOG_ID", String.class, stepId).toString();
	}

	private static String rows(String table, int pfv) {
		// ORDER BY the first and third columns keeps the row order stable, so equal data gives
		// equal strings; the table name is spliced in, and only the constant names in META and
		// AM_PRODUCT_FAMILY_VERSIONS are passed.
		return db.queryForList("SELECT * FROM " + table + " WHERE PRODUCT_FAMILY_VERSION_ID = ? ORDER BY 1, 3", pfv).toString();
	}

	/** The step's thread status, when the thread has its start and end. */
	private static String thread(int stepId) {
		// Returns a row only once the thread has recorded a completion no earlier than its start;
		// if there is no such row, queryForObject throws and the test fails.
		return db.queryForObject("SELECT THREAD_STATUS FROM AM_JOB_STEP_THREADS WHERE JOB_STEP_ID = ? AND COMPLETION_DATE >= START_DATE", String.class, stepId);
	}

	private static int count(String sql, Object... args) {
		// Used for the COUNT(*) queries, which always return one row.
		return db.queryForInt(sql, args);
	}

	@Test
	public void copiesAVersionResumesAHalfDoneCopyAndDeletesOnlyCustomVersions() throws Exception {
		// Source version 5100: application and schema 51001, tables 51001 and 51002.
		version(5100);
		// Program 50 takes the source version id and the new version name.
		int step = run(50, "5100", "V5100 copy");
		assertEquals(log(step), "C", status(step));
		int copy = db.queryForInt("SELECT PRODUCT_FAMILY_VERSION_ID FROM AM_PRODUCT_FAMILY_VERSIONS WHERE PRODUCT_FAMILY_VERSION_NAME = 'V5100 copy'");
		// The copy gets a negative id, which separates it from the positive, hand-seeded standard
		// version it came from.
		assertTrue(copy < 0);
		// Each metadata table must hold as many rows for the copy as for the source, with the
		// table name as the failure message.
		for (String table : META)
			assertEquals(table, count("SELECT COUNT(*) FROM " + table + " WHERE PRODUCT_FAMILY_VERSION_ID = 5100"),
					count("SELECT COUNT(*) FROM " + table + " WHERE PRODUCT_FAMILY_VERSION_ID = ?", copy));
		// the copies point at the copies: foreign key to the new primary key, constraint columns to the new columns
		assertEquals(1, count("SELECT COUNT(*) FROM AM_META_CONSTRAINTS F, AM_META_CONSTRAINTS P, AM_META_TABLES T WHERE F.META_CONSTRAINT_NAME = 'GL_BAL_FK'"
				+ " AND F.PRODUCT_FAMILY_VERSION_ID = ? AND P.META_CONSTRAINT_ID = F.R_META_CONSTRAINT_ID AND P.PRODUCT_FAMILY_VERSION_ID = ?"
				+ " AND T.META_TABLE_ID = F.META_TABLE_ID AND T.PRODUCT_FAMILY_VERSION_ID = ?", copy, copy, copy));
		// Both constraint-column rows of the copy must name columns of the copy, so the expected
		// count is 2.
		assertEquals(2, count("SELECT COUNT(*) FROM AM_META_CONS_COLUMNS CC, AM_META_COLUMNS C WHERE CC.PRODUCT_FAMILY_VERSION_ID = ?"
				+ " AND C.META_COLUMN_ID = CC.META_COLUMN_ID AND C.PRODUCT_FAMILY_VERSION_ID = ?", copy, copy));
		// Only the foreign key's column row carries R_META_CONS_COLUMN_ID, so exactly one row must
		// resolve to a constraint column of the copy.
		assertEquals(1, count("SELECT COUNT(*) FROM AM_META_CONS_COLUMNS CC, AM_META_CONS_COLUMNS P WHERE CC.PRODUCT_FAMILY_VERSION_ID = ?"
				+ " AND P.META_CONS_COLUMN_ID = CC.R_META_CONS_COLUMN_ID AND P.PRODUCT_FAMILY_VERSION_ID = ?", copy, copy));
		// version() inserts no AM_PRODUCT_PFV rows, so these two rows for the copy were created by
		// the copy run itself.
		assertEquals(2, count("SELECT COUNT(*) FROM AM_PRODUCT_PFV WHERE PRODUCT_FAMILY_VERSION_ID = ?", copy));

		// a copy that stopped half way (columns and constraints missing) is finished by a second run under the same name
		db.update("DELETE FROM AM_META_CONS_COLUMNS WHERE PRODUCT_FAMILY_VERSION_ID = ?", copy);
		// Together with the previous delete, this leaves the copy with tables but no columns, so
		// the second run has to fill in rows beneath rows that already exist.
		db.update("DELETE FROM AM_META_COLUMNS WHERE PRODUCT_FAMILY_VERSION_ID = ?", copy);
		step = run(50, "5100", "V5100 copy");
		assertEquals("C", status(step));
		assertTrue(log(step).contains("Resuming Copy Operation"));
		assertEquals(copy, db.queryForInt("SELECT PRODUCT_FAMILY_VERSION_ID FROM AM_PRODUCT_FAMILY_VERSIONS WHERE PRODUCT_FAMILY_VERSION_NAME = 'V5100 copy'"));
		for (String table : META)
			assertEquals(table, count("SELECT COUNT(*) FROM " + table + " WHERE PRODUCT_FAMILY_VERSION_ID = 5100"),
					count("SELECT COUNT(*) FROM " + table + " WHERE PRODUCT_FAMILY_VERSION_ID = ?", copy));

		CopyProductFamilyVersionDAO dao = (CopyProductFamilyVersionDAO) AMBeanFactory.get("copyProductFamilyVersionDAO", 1);
		try {
			// Deleting the seeded version 5100 must throw with this exact message and leave its
			// two tables in place, as checked after the catch.
			dao.deletePfv(step, 5100);
			fail("a standard version was deleted");
		} catch (RuntimeException e) {
			assertEquals("Standard application versions cannot be deleted.", e.getMessage());
		}
		assertEquals(2, count("SELECT COUNT(*) FROM AM_META_TABLES WHERE PRODUCT_FAMILY_VERSION_ID = 5100"));
		// Deleting the copy must remove its version row and every row it has in the seven metadata
		// tables.
		dao.deletePfv(step, copy);
		assertEquals(0, count("SELECT COUNT(*) FROM AM_PRODUCT_FAMILY_VERSIONS WHERE PRODUCT_FAMILY_VERSION_ID = ?", copy));
		for (String table : META)
			assertEquals(table, 0, count("SELECT COUNT(*) FROM " + table + " WHERE PRODUCT_FAMILY_VERSION_ID = ?", copy));
	}

	@Test
	public void aCopyUnderTheNameOfAStandardVersionLeavesThatVersionAlone() throws Exception {
		// Both versions are seeded with positive ids, like the standard version in the first test.
		version(5960);
		version(5970);
		// Taken before the run so the assertion below can show that no row of 5970 changed.
		String before = snapshot(5970);
		// The target name V5970 is the name of the existing version 5970, so the copy would have
		// to overwrite it.
		int step = run(50, "5960", "V5970");
		assertEquals(log(step), "E", status(step));
		assertTrue(log(step), log(step).contains("Standard application versions cannot be overwritten."));
		assertEquals(before, snapshot(5970));
	}

	/** A version as version() makes it, plus a custom table and notes on both standard tables. */
	private static void versionToExport(int pfv) {
		version(pfv);
		// A custom table with id -pfv*10-1, for example -52001 for version 5200, in the same
		// schema and application as the two standard tables.
		table(pfv, -pfv * 10 - 1, "XX_CUSTOM");
		// One note per standard table (PARENT_ID pfv*10+1 and +2). Each text contains <, >, & and
		// ' so that the export's XML escaping is exercised.
		for (int i = 1; i <= 2; i++)
			db.update("INSERT INTO AM_ANNOTATIONS (ANNOTATION_ID, PARENT_TABLE_NAME, PARENT_ID, ANNOTATION_TEXT, CREATION_DATE)"
					+ " VALUES (?, 'AM_META_TABLES', ?, ?, DATE '2026-01-02')", pfv * 10 + i, pfv * 10 + i, "note <" + i + "> & 'more'");
	}

	private static String read(File dir, String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
	}

	private static int occurrences(String text, String part) {
		// Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus one
		// equals the number of literal occurrences; "x<r>y<r>" gives 3 pieces, so 2 occurrences.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void exportsTheRowsEachSubmitOptionKeeps() throws Exception {
		versionToExport(5200);
		// Each option exports into its own temporary folder so that the file counts do not mix.
		for (String option : new String[] { "standard", "custom", "all" }) {
			File dir = Files.createTempDirectory("export").toFile();
			// Program 52 takes the version, the submit option, the file prefix and the folder. The
			// folder ends with a separator because file names are appended to it.
			int step = run(52, "5200", option, "ORACLE_" + option, dir.getPath() + File.separator);
			assertEquals(log(step), "C", status(step));
			// Every option writes 15 files, even when it selects fewer rows.
			assertEquals(15, dir.list().length);
			String tables = read(dir, "ORACLE_" + option + "_Am_Meta_Tables.xml");
			assertTrue(tables.contains("<tables>\n<pfvId>5200</pfvId>\n<table>\n<tnam>AM_META_TABLES</tnam>\n<key_columns>META_TABLE_ID</key_columns>"));
			// Standard rows are present unless the option is custom, and the custom row is present
			// unless the option is standard.
			assertEquals(!"custom".equals(option), tables.contains("<c>GL_BALANCES</c>"));
			assertEquals(!"standard".equals(option), tables.contains("<c>XX_CUSTOM</c>"));
			// Row counts by option: all gives 3 (two standard tables plus XX_CUSTOM), custom gives
			// 1, and standard gives 2.
			assertEquals("all".equals(option) ? 3 : "custom".equals(option) ? 1 : 2, occurrences(tables, "<r>"));
			if ("standard".equals(option)) { // both notes, escaped, dates as day-month-year
				String notes = read(dir, "ORACLE_standard_Am_Annotations.xml");
				assertEquals(2, occurrences(notes, "<r>"));
				assertTrue(notes.contains("<c>note &lt;2&gt; &amp; &apos;more&apos;</c><c>02-Jan-2026</c>"));
				assertTrue(read(dir, "ORACLE_standard_Am_Product_Family.xml").contains("<tnam>AM_PRODUCT_FAMILY</tnam>"));
			}
		}
	}

	private static void entity(int id, String name, int app, int... tables) {
		// Each entity row gets type 'A'.
		db.update("INSERT INTO XA_ENTITIES (ENTITY_ID, ENTITY_NAME, META_APPLICATION_ID, ENTITY_TYPE) VALUES (?, ?, ?, 'A')", id, name, app);
		// Each entity-table row id is id*10 plus the table id's last digit; for example, entity
		// 5401 with table 54002 gives 54012. Every row gets INSERT_ORDER 1.
		for (int table : tables)
			db.update("INSERT INTO XA_ENTITY_TABLES (ENTITY_TABLE_ID, ENTITY_ID, META_TABLE_ID, INSERT_ORDER) VALUES (?, ?, ?, 1)",
					id * 10 + table % 10, id, table);
	}

	@Test
	public void copiesEntitiesWithThePrefixOrReportsMissingTables() throws Exception {
		version(5400); // source: BAL on both tables with GL_CODES as reference table and GL_BAL_FK as constraint, CODES on GL_CODES
		entity(5401, "BAL", 54001, 54001, 54002);
		entity(5402, "CODES", 54001, 54002);
		// GL_CODES (54002) is BAL's reference table.
		db.update("INSERT INTO XA_ENTITY_REF_TABLES (ENTITY_REF_ID, ENTITY_ID, META_TABLE_ID) VALUES (5401, 5401, 54002)");
		// GL_BAL_FK (54002) is BAL's enabled constraint.
		db.update("INSERT INTO XA_ENTITY_CONSTRAINTS (ENTITY_CONS_ID, ENTITY_ID, META_CONSTRAINT_ID, ENABLED_FLAG) VALUES (5401, 5401, 54002, 'Y')");
		// a standard target with two schemas (tables match by schema and name), both tables and no constraints
		db.update("INSERT INTO AM_PRODUCT_FAMILY_VERSIONS (PRODUCT_FAMILY_VERSION_ID, PRODUCT_FAMILY_VERSION_NAME, PRODUCT_FAMILY_ID) VALUES (5500, 'V5500', 5001)");
		// The target's application 55001 is the application the copied entities must land under.
		db.update("INSERT INTO AM_META_APPLICATIONS (META_APPLICATION_ID, PRODUCT_FAMILY_VERSION_ID, META_APPLICATION_NAME) VALUES (55001, 5500, 'GL')");
		db.update("INSERT INTO AM_META_SCHEMAS (META_SCHEMA_ID, PRODUCT_FAMILY_VERSION_ID, META_SCHEMA_NAME) VALUES (55001, 5500, 'GL')");
		// The AP schema gets no tables, because table() below puts both tables under schema 55001.
		db.update("INSERT INTO AM_META_SCHEMAS (META_SCHEMA_ID, PRODUCT_FAMILY_VERSION_ID, META_SCHEMA_NAME) VALUES (55002, 5500, 'AP')");
		table(5500, 55001, "GL_BALANCES");
		table(5500, 55002, "GL_CODES");

		// Program 51 takes the name prefix, the source version and the target version.
		int step = run(51, "T1", "5400", "5500");
		assertEquals(log(step), "C", status(step));
		assertTrue(log(step).contains("Job completed successfully"));
		assertEquals("C", thread(step));
		// Both entities are copied with the prefix T1_ and attached to the target's application.
		assertEquals("[T1_BAL, T1_CODES]", db.queryForList("SELECT ENTITY_NAME FROM XA_ENTITIES WHERE META_APPLICATION_ID = 55001"
				+ " ORDER BY 1", String.class).toString());
		// BAL's two tables and CODES's one table are remapped to the target's table ids 55001 and
		// 55002.
		assertEquals("[55001, 55002, 55002]", db.queryForList("SELECT T.META_TABLE_ID FROM XA_ENTITY_TABLES T, XA_ENTITIES E"
				+ " WHERE E.ENTITY_ID = T.ENTITY_ID AND E.META_APPLICATION_ID = 55001 ORDER BY 1", Integer.class).toString());
		assertEquals(55002, db.queryForInt("SELECT R.META_TABLE_ID FROM XA_ENTITY_REF_TABLES R, XA_ENTITIES E"
				+ " WHERE E.ENTITY_ID = R.ENTITY_ID AND E.ENTITY_NAME = 'T1_BAL'"));
		// the entity's constraint is copied into the target with its column, and the entity points at the copy
		assertEquals(1, count("SELECT COUNT(*) FROM XA_ENTITY_CONSTRAINTS X, XA_ENTITIES E, AM_META_CONSTRAINTS C, AM_META_CONS_COLUMNS CC"
				+ " WHERE E.ENTITY_ID = X.ENTITY_ID AND E.ENTITY_NAME = 'T1_BAL' AND C.META_CONSTRAINT_ID = X.META_CONSTRAINT_ID"
				+ " AND C.PRODUCT_FAMILY_VERSION_ID = 5500 AND C.META_TABLE_ID = 55001 AND C.META_CONSTRAINT_NAME = 'GL_BAL_FK'"
				+ " AND CC.META_CONSTRAINT_ID = C.META_CONSTRAINT_ID AND CC.META_COLUMN_ID = 55001"));

		// a target without GL_CODES: neither entity can be copied, the step ends W naming the missing tables
		db.update("INSERT INTO AM_PRODUCT_FAMILY_VERSIONS (PRODUCT_FAMILY_VERSION_ID, PRODUCT_FAMILY_VERSION_NAME, PRODUCT_FAMILY_ID) VALUES (5600, 'V5600', 5001)");
		db.update("INSERT INTO AM_META_APPLICATIONS (META_APPLICATION_ID, PRODUCT_FAMILY_VERSION_ID, META_APPLICATION_NAME) VALUES (56001, 5600, 'GL')");
		db.update("INSERT INTO AM_META_SCHEMAS (META_SCHEMA_ID, PRODUCT_FAMILY_VERSION_ID, META_SCHEMA_NAME) VALUES (56001, 5600, 'GL')");
		// Version 5600 gets only GL_BALANCES, so GL_CODES is missing for both BAL and CODES.
		table(5600, 56001, "GL_BALANCES");
		// A new prefix keeps the entity names apart from the T1_ copies.
		step = run(51, "T2", "5400", "5600");
		assertEquals(log(step), "W", status(step));
		assertEquals("C", thread(step)); // the copy is done; only the step warns
		assertTrue(log(step), log(step).contains("GL.BALGL.CODES entities were not ccopied as the following tables are missing in PFV:Oracle Applications(V5600)"));
		assertTrue(log(step), log(step).contains(", GL.GL_CODES,, "));
		assertTrue(log(step), log(step).contains("Missing reference tables:GL_CODES,"));
		// Neither entity reaches the target, not even BAL, whose GL_BALANCES does exist there.
		assertEquals(0, count("SELECT COUNT(*) FROM XA_ENTITIES WHERE META_APPLICATION_ID = 56001"));
	}

	/** The import's parameters after IMPORT_FOLDER_NAME, IMPORT_SINGLE_COMMIT and FILES_ON_CLIENT: the ID database is the home. */
	private static int importDefinition(String folder, String singleCommit, String filesOnClient) throws Exception {
		// The import's ID database password is passed already encrypted with the engine's
		// encryptor.
		String password = ((Encryptor) AMBeanFactory.get("encryptor")).encrypt("amhome");
		// The values follow the import program's display order: folder, single commit, a fixed
		// "No", files on client, then the JDBC driver, URL, user and password of the home's H2
		// database.
		return define(53, folder, singleCommit, "No", filesOnClient, "org.h2.Driver", TestHome.URL, "AMHOME", password);
	}

	private static File folder(String... namesAndTexts) throws Exception {
		// The arguments alternate name and text, and each file is written as UTF-8; an odd number
		// of arguments makes index i + 1 overflow.
		File dir = Files.createTempDirectory("import").toFile();
		for (int i = 0; i < namesAndTexts.length; i += 2)
			Files.write(new File(dir, namesAndTexts[i]).toPath(), namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
		return dir;
	}

	/**
	 * Captures the version's rows in the seven metadata tables, its version row and the notes on
	 * its two standard tables, as one string used for before-and-after equality.
	 */
	private static String snapshot(int pfv) {
		List<String> all = new ArrayList<String>();
		for (String table : META)
			all.add(rows(table, pfv));
		all.add(rows("AM_PRODUCT_FAMILY_VERSIONS", pfv));
		// The notes are found by PARENT_ID pfv*10+1 and +2, the ids versionToExport gives the two
		// standard tables.
		all.add(db.queryForList("SELECT * FROM AM_ANNOTATIONS WHERE PARENT_ID IN (?, ?) ORDER BY 1", pfv * 10 + 1, pfv * 10 + 2).toString());
		return all.toString();
	}

	@Test
	public void anUploadedExportImportsBackToTheSameRows() throws Exception {
		versionToExport(5300);
		File dir = Files.createTempDirectory("export").toFile();
		// Exports every row, standard and custom, so the import can restore both kinds.
		assertEquals("C", status(run(52, "5300", "all", "ORACLE_RT", dir.getPath() + File.separator)));
		String exported = snapshot(5300);
		// This and the following lines damage the version: its columns are removed, both
		// GL_BALANCES (53001) and XX_CUSTOM (-53001) are renamed, and one note is deleted.
		db.update("DELETE FROM AM_META_COLUMNS WHERE PRODUCT_FAMILY_VERSION_ID = 5300");
		db.update("UPDATE AM_META_TABLES SET META_TABLE_NAME = 'CHANGED' WHERE META_TABLE_ID IN (53001, -53001)");
		db.update("DELETE FROM AM_ANNOTATIONS WHERE ANNOTATION_ID = 53001");
		table(5300, 53009, "NOT_EXPORTED"); // a standard row the export lacks is deleted, as the file replaces the version's rows
		// With files on client set to Yes, the import reads mainPath/tmp/<defnId>.zip. The
		// definition must therefore exist before the archive is named, and the archive must be
		// written before the run.
		int defnId = importDefinition("uploaded", "No", "Yes");
		new File(AMBeanFactory.mainPath + "tmp").mkdirs();
		// The exported files go in flat, one entry per file name.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(AMBeanFactory.mainPath + "tmp/" + defnId + ".zip"))) {
			for (File file : dir.listFiles()) {
				zip.putNextEntry(new ZipEntry(file.getName()));
				zip.write(Files.readAllBytes(file.toPath()));
				zip.closeEntry();
			}
		}
		int step = step(Programs.run(defnId));
		assertEquals(log(step), "C", status(step));
		assertTrue(log(step).contains("End of Import"));
		// The import must bring back exactly the exported rows and remove NOT_EXPORTED.
		assertEquals(exported, snapshot(5300));
		// the sequences are realigned below the imported custom ids (-53001)
		assertTrue(db.queryForInt("SELECT AM_META_TABLES_S.NEXTVAL FROM DUAL") < db.queryForInt("SELECT MIN(META_TABLE_ID) FROM AM_META_TABLES"));
	}

	/**
	 * An import file of the kind marked shared: the %s is the second column's name and the %d is
	 * the key id, and its single row sets that column to 5001.
	 */
	private static final String SHARED = "<!-- shared -->\n<tables>\n<table>\n<tnam>AM_SECURITY_ELEMENT_TYPES</tnam>\n"
			+ "<key_columns>SECURITY_ELEMENT_TYPE_ID</key_columns>\n<cnam>SECURITY_ELEMENT_TYPE_ID</cnam>\n<cnam>%s</cnam>\n"
			+ "<r><c>%d</c><c>5001</c></r>\n</table>\n</tables>\n";

	@Test
	public void aBrokenFileRollsBackAllFilesOrOnlyItselfWithSingleCommit() throws Exception {
		// good.xml is valid, broken.xml names a column that does not exist, and other.xml is
		// neither a shared nor a component file.
		File dir = folder("good.xml", String.format(SHARED, "PRODUCT_FAMILY_ID", 5701), "broken.xml", String.format(SHARED, "NO_SUCH_COLUMN", 5702),
				"other.xml", "<!-- neither shared nor component -->\n<list/>\n");
		// With single commit "No", the broken file undoes the whole import: the step ends E and
		// neither id is stored.
		int step = step(Programs.run(importDefinition(dir.getPath(), "No", "No")));
		assertEquals("E", status(step));
		assertEquals(0, count("SELECT COUNT(*) FROM AM_SECURITY_ELEMENT_TYPES WHERE SECURITY_ELEMENT_TYPE_ID IN (5701, 5702)"));

		// With single commit "Yes", each file commits on its own: good.xml's 5701 stays,
		// broken.xml's 5702 is lost, the step ends W, and other.xml is logged as ignored.
		step = step(Programs.run(importDefinition(dir.getPath(), "Yes", "No")));
		assertEquals("W", status(step));
		assertEquals("[5701]", db.queryForList("SELECT SECURITY_ELEMENT_TYPE_ID FROM AM_SECURITY_ELEMENT_TYPES WHERE SECURITY_ELEMENT_TYPE_ID"
				+ " IN (5701, 5702)", Integer.class).toString());
		assertTrue(log(step).contains("Ignoring " + new File(dir, "other.xml").getAbsolutePath() + " invalid file for import"));
	}

	@Test
	public void sharedRowsAreDeletedByTheirKeysInTheOrderTheFileListsThem() throws Exception {
		// This row and the next use the same two ids with their roles swapped, so a delete that
		// ignored which key column holds which value would remove both rows.
		db.update("INSERT INTO AM_META_APPLICATION_TABLES (META_APPLICATION_ID, PRODUCT_FAMILY_VERSION_ID, META_TABLE_ID, ORIGIN) VALUES (5901, 5900, 5902, 0)");
		db.update("INSERT INTO AM_META_APPLICATION_TABLES (META_APPLICATION_ID, PRODUCT_FAMILY_VERSION_ID, META_TABLE_ID, ORIGIN) VALUES (5902, 5900, 5901, 0)");
		// The key columns are listed table id first, application id second, which is the reverse
		// of the column order.
		File dir = folder("keys.xml", "<!-- shared -->\n<tables>\n<table>\n<tnam>AM_META_APPLICATION_TABLES</tnam>\n"
				+ "<key_columns>META_TABLE_ID,META_APPLICATION_ID</key_columns>\n<cnam>META_APPLICATION_ID</cnam>\n"
				+ "<cnam>PRODUCT_FAMILY_VERSION_ID</cnam>\n<cnam>META_TABLE_ID</cnam>\n<cnam>ORIGIN</cnam>\n"
				+ "<r><c>5901</c><c>5900</c><c>5902</c><c>1</c></r>\n</table>\n</tables>\n");
		int step = step(Programs.run(importDefinition(dir.getPath(), "No", "No")));
		assertEquals(log(step), "C", status(step));
		// the row with the file's keys is replaced; the row with the two ids swapped is kept
		assertEquals("[{META_APPLICATION_ID=5901, META_TABLE_ID=5902, ORIGIN=1}, {META_APPLICATION_ID=5902, META_TABLE_ID=5901, ORIGIN=0}]",
				db.queryForList("SELECT META_APPLICATION_ID, META_TABLE_ID, ORIGIN FROM AM_META_APPLICATION_TABLES"
						+ " WHERE PRODUCT_FAMILY_VERSION_ID = 5900 ORDER BY 1").toString());
	}

	@Test
	public void componentFilesReplaceAnEntitysRows() throws Exception {
		// Entity 5801 starts with tables 51001 and 51002 (rows 58011 and 58012), an interim, a
		// reference table and a constraint, all of which the files must replace.
		entity(5801, "OLD", 51001, 51001, 51002);
		db.update("INSERT INTO XA_INTERIMS (INTERIM_ID, ENTITY_ID, INTERIM_NAME) VALUES (5801, 5801, 'XC_OLD')");
		db.update("INSERT INTO XA_ENTITY_REF_TABLES (ENTITY_REF_ID, ENTITY_ID, META_TABLE_ID) VALUES (5801, 5801, 51001)");
		db.update("INSERT INTO XA_ENTITY_CONSTRAINTS (ENTITY_CONS_ID, ENTITY_ID, META_CONSTRAINT_ID) VALUES (5801, 5801, 51002)");
		// entity.xml gives the entity new attributes and a single entity table 5811, with a
		// day-month-year creation date.
		File dir = folder("entity.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<entities db_table_name=\"xa_entities\">\n"
				+ "<entity entity_id=\"5801\" entity_name=\"NEW\" entity_desc=\"imported\" meta_application_id=\"51001\" entity_type=\"A\""
				+ " creation_date=\"02-Jan-2026\">\n<entityTables db_table_name=\"xa_entity_tables\">\n"
				+ "<entityTable entity_table_id=\"5811\" entity_id=\"5801\" meta_table_id=\"51002\" insert_order=\"2\"/>\n</entityTables>\n</entity>\n"
				+ "<metaApplications db_table_name=\"am_meta_applications\">\n<metaApplication meta_application_id=\"51001\"/>\n</metaApplications>\n"
				+ "</entities>\n",
				// an entity's reference tables and constraints only ("file archive"); the entity element is indented
				"references.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<entities db_table_name=\"xa_entities\">\n"
				+ "  <entity entity_id=\"5801\" entity_name=\"NEW\">\n<entityRefTables db_table_name=\"xa_entity_ref_tables\">\n"
				+ "  <entityRefTable entity_ref_id=\"5821\" entity_id=\"5801\" meta_table_id=\"51002\"/>\n</entityRefTables>\n  </entity>\n</entities>\n");
		// Both files in the folder are imported in one run.
		int step = step(Programs.run(importDefinition(dir.getPath(), "No", "No")));
		assertEquals(log(step), "C", status(step));
		// The day-month-year creation date is stored as a timestamp.
		assertEquals("[{ENTITY_NAME=NEW, ENTITY_DESC=imported, CREATION_DATE=2026-01-02 00:00:00.0}]", db.queryForList(
				"SELECT ENTITY_NAME, ENTITY_DESC, CREATION_DATE FROM XA_ENTITIES WHERE ENTITY_ID = 5801").toString());
		assertEquals("[5811]", db.queryForList("SELECT ENTITY_TABLE_ID FROM XA_ENTITY_TABLES WHERE ENTITY_ID = 5801", Integer.class).toString());
		// The interim and the constraint are gone, though the files list none; the reference table
		// is replaced by 5821 from references.xml.
		assertEquals(0, count("SELECT COUNT(*) FROM XA_INTERIMS WHERE ENTITY_ID = 5801"));
		assertEquals("[5821]", db.queryForList("SELECT ENTITY_REF_ID FROM XA_ENTITY_REF_TABLES WHERE ENTITY_ID = 5801", Integer.class).toString());
		assertEquals(0, count("SELECT COUNT(*) FROM XA_ENTITY_CONSTRAINTS WHERE ENTITY_ID = 5801"));
	}
}
