/*
 * Runs metadata mining (process 30) against in-memory H2 sources and checks the rows written to
 * the AM_META tables. Setup adds product family 5000 and versions -1 to -9, and each test mines
 * into its own version so results never mix. source builds the schemas and tables of one named
 * database. mine turns the arguments into name and value pairs, sets defaults and runs the
 * process. Assertions compare sorted lists rendered as strings, so their order and format must
 * stay exactly as written.
 */
package com.vallaza.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vallaza.TestHome;
import com.vallaza.encrypt.Encryptor;
import com.vallaza.factory.AMBeanFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/** Metadata mining of an H2 source through the engine, per table (CUSTOM_JDBC) and in bulk (ORACLE, turbo). */
public class MiningTest {

	/**
	 * The same template as TestHome.db, which holds the repository tables.
	 */
	private static JdbcTemplate db;

	@BeforeClass
	public static void start() throws Exception {
		Programs.start();
		db = TestHome.db;
		db.update("INSERT INTO AM_PRODUCT_FAMILY (PRODUCT_FAMILY_ID, PRODUCT_FAMILY_NAME) VALUES (5000, 'Custom')");
		// Negative version ids from -1 down to -9 keep these rows apart from any others in the
		// repository.
		for (int pfv = -1; pfv >= -9; pfv--)
			db.update("INSERT INTO AM_PRODUCT_FAMILY_VERSIONS (PRODUCT_FAMILY_VERSION_ID, PRODUCT_FAMILY_VERSION_NAME, PRODUCT_FAMILY_ID) VALUES (?, ?, 5000)", pfv, "V" + pfv);
	}

	/** An H2 source: PO.HDR, its children LIN and ATT (ATT also a child of DOC), and AP.INV. */
	private static JdbcTemplate source(String name) {
		// SA with password sa is the same account that mine passes, encrypted, to the job.
		JdbcTemplate src = new JdbcTemplate(new DriverManagerDataSource(url(name), "SA", "sa"));
		src.execute("CREATE SCHEMA PO");
		src.execute("CREATE SCHEMA AP");
		src.execute("CREATE TABLE PO.HDR (ID INT PRIMARY KEY, NAME VARCHAR(30) NOT NULL)");
		src.execute("CREATE TABLE PO.LIN (HDR_ID INT, LINE_NO INT, AMT DECIMAL(10,2), PRIMARY KEY (HDR_ID, LINE_NO),"
				+ " CONSTRAINT LIN_HDR_FK FOREIGN KEY (HDR_ID) REFERENCES PO.HDR (ID))");
		src.execute("CREATE TABLE PO.DOC (ID INT PRIMARY KEY)");
		// ATT has two parent tables, HDR and DOC, which the child-table and exclusion tests rely
		// on.
		src.execute("CREATE TABLE PO.ATT (ID INT PRIMARY KEY, HDR_ID INT REFERENCES PO.HDR (ID), DOC_ID INT REFERENCES PO.DOC (ID))");
		src.execute("CREATE TABLE AP.INV (ID INT PRIMARY KEY)");
		return src;
	}

	private static String url(String name) {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after this template's connection
		// closes, so the job connecting later by URL finds the same tables. Each test uses its own
		// name to get a separate database.
		return "jdbc:h2:mem:" + name + ";MODE=Oracle;DB_CLOSE_DELAY=-1";
	}

	/** Runs the mining program on a source with the given pfv, schemas and further parameters. */
	static int mine(String source, int pfv, String schemas, String dbType, String... more) throws Exception {
		// The job receives the password encrypted, the same way as ID_PASSWORD.
		String password = ((Encryptor) AMBeanFactory.get(Encryptor.BEAN_NAME)).encrypt("sa");
		List<String> params = new ArrayList<String>(Arrays.asList("SCHEMAS", schemas, "MINING_URL", url(source), "DRIVER",
				"org.h2.Driver", "USERNAME", "SA", "PASSWORD", password, "DBTYPE", dbType, "PFVID", "" + pfv, "RELEASE", "1",
				"INCLUDE_VIEWS", "N", "PHYSICAL", "false", "LOGICAL", "false", "MINE_APPS", "N", "MINE_EXISTING_TBLS", "Y",
				"ID_URL", "INTERNAL", "ID_DRIVER", "org.h2.Driver", "ID_USER", "SA", "ID_PASSWORD", password, "ID_DBTYPE", "ORACLE"));
		// MINE_CHILD_TBLS defaults to N only when the caller does not name it, so the parameter is
		// never passed twice.
		if (!Arrays.asList(more).contains("MINE_CHILD_TBLS"))
			params.addAll(Arrays.asList("MINE_CHILD_TBLS", "N"));
		params.addAll(Arrays.asList(more));
		return Programs.runProcess(30, params.toArray(new String[0]));
	}

	private static List<String> tables(int pfv) {
		// ORDER BY 1 sorts the SCHEMA.TABLE text, e.g. AP.INV before PO.ATT.
		return db.queryForList("SELECT S.META_SCHEMA_NAME || '.' || T.META_TABLE_NAME FROM AM_META_TABLES T, AM_META_SCHEMAS S"
				+ " WHERE T.META_SCHEMA_ID = S.META_SCHEMA_ID AND T.PRODUCT_FAMILY_VERSION_ID = ? ORDER BY 1", String.class, pfv);
	}

	@Test
	public void minesSchemasTablesColumnsAndKeys() throws Exception {
		// Gives AP.INV a key to PO.HDR in the other schema before mining.
		source("src1").execute("ALTER TABLE AP.INV ADD COLUMN HDR_ID INT REFERENCES PO.HDR (ID)");
		int job = mine("src1", -1, "AP,PO", "CUSTOM_JDBC");
		assertEquals("C", Programs.status(job));
		assertEquals("[AP.INV, PO.ATT, PO.DOC, PO.HDR, PO.LIN]", tables(-1).toString());
		// Only applications with negative ids are counted: one each for AP and PO.
		assertEquals(2, db.queryForInt("SELECT COUNT(*) FROM AM_META_APPLICATIONS WHERE PRODUCT_FAMILY_VERSION_ID = -1 AND META_APPLICATION_ID < 0"));
		assertEquals(5, db.queryForInt("SELECT COUNT(*) FROM AM_META_APPLICATION_TABLES A, AM_META_APPLICATIONS P, AM_META_TABLES T"
				+ " WHERE A.META_APPLICATION_ID = P.META_APPLICATION_ID AND A.META_TABLE_ID = T.META_TABLE_ID"
				+ " AND A.PRODUCT_FAMILY_VERSION_ID = -1 AND A.ORIGIN = 0"));
		assertEquals("[HDR_ID Y INTEGER, LINE_NO Y INTEGER, AMT N DECIMAL]", db.queryForList("SELECT META_COLUMN_NAME || ' ' ||"
				+ " PRIMARY_KEY_FLAG || ' ' || DATA_TYPE FROM AM_META_COLUMNS WHERE META_TABLE_NAME = 'LIN' AND PRODUCT_FAMILY_VERSION_ID = -1"
				+ " ORDER BY META_COLUMN_ORDER", String.class).toString());
		// the foreign key is linked to HDR's primary key, its column to the parent's column of the same position
		assertEquals("HDR_ID#1 ID#1 P HDR", db.queryForObject("SELECT R.CONCAT_CONS_COLS || ' ' || R.R_CONCAT_CONS_COLS || ' '"
				+ " || P.META_CONSTRAINT_TYPE || ' ' || P.META_TABLE_NAME FROM AM_META_CONSTRAINTS R, AM_META_CONSTRAINTS P"
				+ " WHERE R.R_META_CONSTRAINT_ID = P.META_CONSTRAINT_ID AND R.META_CONSTRAINT_NAME = 'LIN_HDR_FK' AND R.PRODUCT_FAMILY_VERSION_ID = -1", String.class));
		assertEquals("ID", db.queryForObject("SELECT P.META_COLUMN_NAME FROM AM_META_CONS_COLUMNS C, AM_META_CONS_COLUMNS P,"
				+ " AM_META_COLUMNS M WHERE C.R_META_CONS_COLUMN_ID = P.META_CONS_COLUMN_ID AND C.META_COLUMN_ID = M.META_COLUMN_ID"
				+ " AND M.META_COLUMN_NAME = 'HDR_ID' AND C.META_TABLE_NAME = 'LIN' AND C.PRODUCT_FAMILY_VERSION_ID = -1", String.class));
		// One primary key for each of the five tables.
		assertEquals(5, db.queryForInt("SELECT COUNT(*) FROM AM_META_CONSTRAINTS WHERE PRODUCT_FAMILY_VERSION_ID = -1 AND META_CONSTRAINT_TYPE = 'P'"));
		// AP.INV's key to PO.HDR, mined after it, is linked too, its column to the parent's
		assertEquals("PO.HDR ID#1 ID", db.queryForObject("SELECT P.OWNER || '.' || P.META_TABLE_NAME || ' ' || R.R_CONCAT_CONS_COLS || ' '"
				+ " || PC.META_COLUMN_NAME FROM AM_META_CONSTRAINTS R, AM_META_CONSTRAINTS P, AM_META_CONS_COLUMNS RC, AM_META_CONS_COLUMNS PC"
				+ " WHERE R.R_META_CONSTRAINT_ID = P.META_CONSTRAINT_ID AND RC.META_CONSTRAINT_ID = R.META_CONSTRAINT_ID"
				+ " AND RC.R_META_CONS_COLUMN_ID = PC.META_CONS_COLUMN_ID AND R.OWNER = 'AP' AND R.PRODUCT_FAMILY_VERSION_ID = -1", String.class));
		// PO holds four tables: HDR, LIN, DOC and ATT.
		assertTrue(Programs.log(job).contains("Number of tables loaded for PO = 4"));
		assertEquals("C", threadStatus(job));
	}

	private static String threadStatus(int job) {
		// queryForObject expects exactly one thread row for the job's steps.
		return db.queryForObject("SELECT T.THREAD_STATUS FROM AM_JOB_STEP_THREADS T, AM_JOB_STEPS S WHERE T.JOB_STEP_ID = S.JOB_STEP_ID"
				+ " AND S.JOB_ID = ?", String.class, job);
	}

	@Test
	public void aSourceThatCannotBeReachedFailsTheJobWithItsError() throws Exception {
		// The name carries IFEXISTS=TRUE into the URL, so H2 refuses to create the missing
		// database and the connection fails.
		int job = mine("nosuchdb;IFEXISTS=TRUE", -6, "PO", "CUSTOM_JDBC");
		assertEquals("E", Programs.status(job));
		assertEquals("E", threadStatus(job));
		assertTrue(Programs.log(job).toString(), Programs.log(job).toString().contains("nosuchdb"));
		assertEquals(0, db.queryForInt("SELECT COUNT(*) FROM AM_META_TABLES WHERE PRODUCT_FAMILY_VERSION_ID = -6"));
	}

	@Test
	public void includeExcludePatternsAndChildTablesReachedOnce() throws Exception {
		source("src2").execute("CREATE TABLE AP.PAY (ID INT PRIMARY KEY, HDR_ID INT REFERENCES PO.HDR (ID))");
		// Only HDR and DOC match the include pattern. With child tables on, LIN, ATT and AP.PAY
		// are reached through their keys, giving five tables.
		mine("src2", -2, "PO", "CUSTOM_JDBC", "INLUDE_TBLS_FORMAT", "^(HDR|DOC)$", "MINE_CHILD_TBLS", "Y");
		// ATT is a child of both HDR and DOC, and is mined once; PAY under its own schema and application
		assertEquals("[AP.PAY, PO.ATT, PO.DOC, PO.HDR, PO.LIN]", tables(-2).toString());
		assertEquals("AP", db.queryForObject("SELECT A.META_APPLICATION_NAME FROM AM_META_APPLICATION_TABLES X, AM_META_APPLICATIONS A,"
				+ " AM_META_TABLES T WHERE X.META_APPLICATION_ID = A.META_APPLICATION_ID AND X.META_TABLE_ID = T.META_TABLE_ID"
				+ " AND T.META_TABLE_NAME = 'PAY' AND T.PRODUCT_FAMILY_VERSION_ID = -2", String.class));
		// with AP mined too, PAY is mined once
		mine("src2", -7, "PO,AP", "CUSTOM_JDBC", "INLUDE_TBLS_FORMAT", "^(HDR|DOC|PAY)$", "MINE_CHILD_TBLS", "Y");
		// Mining AP as well, with PAY included directly, must give the same list as reaching PAY
		// only as a child.
		assertEquals(tables(-2), tables(-7));
		// The include pattern keeps HDR, LIN and INV, and the exclusion "N$" then drops LIN
		// because its name ends in N. That leaves AP.INV and PO.HDR.
		mine("src2", -3, "PO,AP", "CUSTOM_JDBC", "INLUDE_TBLS_FORMAT", "^(HDR|LIN|INV)$", "EXCLUDE_TBLS_FORMAT", "N$");
		assertEquals("[AP.INV, PO.HDR]", tables(-3).toString());
	}

	@Test
	public void reMiningAddsNewColumnsAndSchemasAndUpdatesChangedOnes() throws Exception {
		// src3 is mined twice into the same version -4, with changes to the source in between.
		JdbcTemplate src = source("src3");
		mine("src3", -4, "PO", "CUSTOM_JDBC");
		src.execute("ALTER TABLE PO.LIN ADD COLUMN NOTE VARCHAR(20)");
		// Widening AMT to 12 must update the stored length on the second run.
		src.execute("ALTER TABLE PO.LIN ALTER COLUMN AMT DECIMAL(12,2)");
		// AP.HDR shares its name with PO.HDR but keys on NAME, and its ID refers to PO.HDR.
		src.execute("CREATE TABLE AP.HDR (ID INT REFERENCES PO.HDR (ID), NAME VARCHAR(9) PRIMARY KEY)");
		assertEquals("C", Programs.status(mine("src3", -4, "PO,AP", "CUSTOM_JDBC")));
		assertEquals("[AP.HDR, AP.INV, PO.ATT, PO.DOC, PO.HDR, PO.LIN]", tables(-4).toString());
		// a same-named table of another schema keeps its own primary key
		assertEquals("[ID N, NAME Y]", db.queryForList("SELECT C.META_COLUMN_NAME || ' ' || C.PRIMARY_KEY_FLAG FROM AM_META_COLUMNS C,"
				+ " AM_META_TABLES T, AM_META_SCHEMAS S WHERE C.META_TABLE_ID = T.META_TABLE_ID AND T.META_SCHEMA_ID = S.META_SCHEMA_ID"
				+ " AND S.META_SCHEMA_NAME = 'AP' AND T.META_TABLE_NAME = 'HDR' AND C.PRODUCT_FAMILY_VERSION_ID = -4 ORDER BY C.META_COLUMN_ORDER", String.class).toString());
		// INT columns report length 32, AMT its new 12 and the added NOTE 20.
		assertEquals("[HDR_ID 32, LINE_NO 32, AMT 12, NOTE 20]", db.queryForList("SELECT META_COLUMN_NAME || ' ' || DATA_LENGTH"
				+ " FROM AM_META_COLUMNS WHERE META_TABLE_NAME = 'LIN' AND PRODUCT_FAMILY_VERSION_ID = -4 ORDER BY META_COLUMN_ORDER", String.class).toString());
		assertEquals(2, db.queryForInt("SELECT COUNT(*) FROM AM_META_SCHEMAS WHERE PRODUCT_FAMILY_VERSION_ID = -4"));
		// its key to PO.HDR, mined before in the same job, is linked across the schemas
		assertEquals("PO.HDR ID#1", db.queryForObject("SELECT P.OWNER || '.' || P.META_TABLE_NAME || ' ' || R.R_CONCAT_CONS_COLS"
				+ " FROM AM_META_CONSTRAINTS R, AM_META_CONSTRAINTS P WHERE R.R_META_CONSTRAINT_ID = P.META_CONSTRAINT_ID"
				+ " AND R.OWNER = 'AP' AND R.META_CONSTRAINT_TYPE = 'R' AND R.PRODUCT_FAMILY_VERSION_ID = -4", String.class));
		// Re-mining must leave a single row for the existing foreign key.
		assertEquals(1, db.queryForInt("SELECT COUNT(*) FROM AM_META_CONSTRAINTS WHERE PRODUCT_FAMILY_VERSION_ID = -4 AND META_CONSTRAINT_NAME = 'LIN_HDR_FK'"));
	}

	@Test
	public void turboMinesThroughStagingTablesAndReMines() throws Exception {
		// The ORACLE database type used below is the bulk path of this class's comment.
		JdbcTemplate src = source("src4");
		// AMT starts at length 8 so the re-mine can be seen changing it to 10.
		src.execute("ALTER TABLE PO.LIN ALTER COLUMN AMT DECIMAL(8,2)");
		// Excluding DOC leaves ATT with a key to a table that is not mined.
		mine("src4", -5, "PO", "ORACLE", "EXCLUDE_TBLS_FORMAT", "^DOC$");
		src.execute("ALTER TABLE PO.LIN ALTER COLUMN AMT DECIMAL(10,2)");
		src.execute("ALTER TABLE PO.LIN ADD COLUMN NOTE VARCHAR(20)");
		// mined again with a new schema, a changed and a new column
		int job = mine("src4", -5, "PO,AP", "ORACLE", "EXCLUDE_TBLS_FORMAT", "^DOC$");
		assertEquals("C", Programs.status(job));
		assertEquals("[AP.INV, PO.ATT, PO.HDR, PO.LIN]", tables(-5).toString());
		assertEquals(4, db.queryForInt("SELECT COUNT(*) FROM AM_META_APPLICATION_TABLES WHERE PRODUCT_FAMILY_VERSION_ID = -5"));
		assertEquals("[HDR_ID Y INTEGER 32, LINE_NO Y INTEGER 32, AMT N DECIMAL 10, NOTE N CHARACTER VARYING 20]", db.queryForList("SELECT META_COLUMN_NAME || ' ' ||"
				+ " PRIMARY_KEY_FLAG || ' ' || DATA_TYPE || ' ' || DATA_LENGTH FROM AM_META_COLUMNS WHERE META_TABLE_NAME = 'LIN'"
				+ " AND PRODUCT_FAMILY_VERSION_ID = -5 ORDER BY META_COLUMN_ORDER", String.class).toString());
		assertEquals("HDR_ID#1 ID#1 P HDR", db.queryForObject("SELECT R.CONCAT_CONS_COLS || ' ' || R.R_CONCAT_CONS_COLS || ' '"
				+ " || P.META_CONSTRAINT_TYPE || ' ' || P.META_TABLE_NAME FROM AM_META_CONSTRAINTS R, AM_META_CONSTRAINTS P"
				+ " WHERE R.R_META_CONSTRAINT_ID = P.META_CONSTRAINT_ID AND R.META_CONSTRAINT_NAME = 'LIN_HDR_FK' AND R.PRODUCT_FAMILY_VERSION_ID = -5", String.class));
		// ATT's key to the excluded DOC is kept, unlinked
		assertEquals("[P 4 0, R 3 2]", db.queryForList("SELECT META_CONSTRAINT_TYPE || ' ' || COUNT(*) || ' ' || COUNT(R_META_CONSTRAINT_ID)"
				+ " FROM AM_META_CONSTRAINTS WHERE PRODUCT_FAMILY_VERSION_ID = -5 GROUP BY META_CONSTRAINT_TYPE ORDER BY 1", String.class).toString());
		assertTrue(Programs.log(job).contains("Total number of tables imported: 4"));
		// INFORMATION_SCHEMA here is the repository's, so no staging table named TMP_ILM_ may be
		// left there after the job.
		assertEquals(0, db.queryForInt("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME LIKE 'TMP_ILM_%'"));
	}
}
