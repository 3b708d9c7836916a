/*
 * Builds an in-memory H2 source database that holds record definition tables, their field lists
 * and the physical tables. It registers that source as data repository 5000 for version -1 of
 * product family 5, runs program 31 against it, and checks that the version's tables, columns and
 * application links in the home now follow the source. The home starts with a stale table, a stale
 * column and a wrong column order, which the run must correct. The source must exist before the
 * program runs, because the program opens its own connection to it.
 */
package com.vallaza.services;

import static org.junit.Assert.assertEquals;

import com.vallaza.TestHome;
import com.vallaza.encrypt.Encryptor;
import com.vallaza.factory.AMBeanFactory;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/** A PeopleSoft version re-synced from PSRECDEFN / PSRECFIELDDB of an H2 source repository. */
public class ValidateMetadataTest {

	@Test
	public void resyncsTablesColumnsAndApplications() throws Exception {
		Programs.start();
		JdbcTemplate db = TestHome.db;
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after this template's connections
		// close, so the program's later connection to mem:ps1 sees the same tables.
		JdbcTemplate src = new JdbcTemplate(new DriverManagerDataSource("jdbc:h2:mem:ps1;MODE=Oracle;DB_CLOSE_DELAY=-1", "SA", ""));
		// SYSADM is the user and schema owner whose password, encrypted, is stored with the
		// repository below.
		src.execute("CREATE USER SYSADM PASSWORD 'sysadm' ADMIN");
		src.execute("CREATE SCHEMA SYSADM AUTHORIZATION SYSADM");
		src.execute("CREATE TABLE SYSADM.PSRECDEFN (RECNAME VARCHAR(15), SQLTABLENAME VARCHAR(18), RECTYPE INT, OBJECTOWNERID VARCHAR(4))");
		src.execute("CREATE TABLE SYSADM.PSRECFIELDDB (RECNAME VARCHAR(15), FIELDNAME VARCHAR(18), FIELDNUM INT)");
		// JOB has a blank SQLTABLENAME, DEPT names PS_DEPT_TBL, and JOB_VW has RECTYPE 1; the
		// assertions expect only PS_JOB and PS_DEPT_TBL, so the blank name becomes PS_ plus the
		// record name and the RECTYPE 1 record yields no table.
		src.execute("INSERT INTO SYSADM.PSRECDEFN VALUES ('JOB', ' ', 0, 'HR'), ('DEPT', 'PS_DEPT_TBL', 0, ' '), ('JOB_VW', ' ', 1, 'HR')");
		src.execute("INSERT INTO SYSADM.PSRECFIELDDB VALUES ('JOB', 'EMPLID', 1), ('JOB', 'DEPTID', 2), ('JOB', 'EFFDT', 3),"
				+ " ('DEPT', 'DEPTID', 1), ('DEPT', 'DESCR', 2)");
		// The physical tables supply the data types, lengths and nullability; DESCR is NOT NULL,
		// so it is expected with flag N.
		src.execute("CREATE TABLE SYSADM.PS_JOB (EMPLID VARCHAR(11), EFFDT DATE, DEPTID VARCHAR(10))");
		src.execute("CREATE TABLE SYSADM.PS_DEPT_TBL (DEPTID VARCHAR(10), DESCR VARCHAR(30) NOT NULL)");

		// a PeopleSoft version holding PS_JOB (a stale column, wrong orders) and the stale table PS_OLD
		db.update("INSERT INTO AM_PRODUCT_FAMILY (PRODUCT_FAMILY_ID, PRODUCT_FAMILY_NAME) VALUES (5, 'PeopleSoft')");
		// A negative id keeps this version apart from rows in the shipped data.
		db.update("INSERT INTO AM_PRODUCT_FAMILY_VERSIONS (PRODUCT_FAMILY_VERSION_ID, PRODUCT_FAMILY_VERSION_NAME, PRODUCT_FAMILY_ID) VALUES (-1, 'HR9', 5)");
		db.update("INSERT INTO AM_META_SCHEMAS (META_SCHEMA_ID, PRODUCT_FAMILY_VERSION_ID, META_SCHEMA_NAME) VALUES (AM_META_SCHEMAS_S.NEXTVAL, -1, 'SYSADM')");
		for (String table : new String[] { "PS_JOB", "PS_OLD" })
			db.update("INSERT INTO AM_META_TABLES (META_TABLE_ID, META_SCHEMA_ID, PRODUCT_FAMILY_VERSION_ID, META_TABLE_NAME)"
					+ " SELECT AM_META_TABLES_S.NEXTVAL, META_SCHEMA_ID, -1, ? FROM AM_META_SCHEMAS WHERE PRODUCT_FAMILY_VERSION_ID = -1", table);
		// Each entry is "table column order": EMPLID sits at order 7 instead of 1, OLDCOL is
		// absent from the source, and PS_OLD ID belongs to a table the source lacks.
		for (String column : new String[] { "PS_JOB EMPLID 7", "PS_JOB OLDCOL 1", "PS_OLD ID 1" })
			db.update("INSERT INTO AM_META_COLUMNS (META_COLUMN_ID, META_TABLE_ID, PRODUCT_FAMILY_VERSION_ID, META_TABLE_NAME, META_COLUMN_NAME,"
					+ " META_COLUMN_ORDER) SELECT AM_META_COLUMNS_S.NEXTVAL, META_TABLE_ID, -1, ?, ?, ? FROM AM_META_TABLES WHERE META_TABLE_NAME = ?",
					column.split(" ")[0], column.split(" ")[1], column.split(" ")[2], column.split(" ")[0]);

		// the source as data repository 5000 on platform 1, reached as SYSADM
		String password = ((Encryptor) AMBeanFactory.get(Encryptor.BEAN_NAME)).encrypt("sysadm");
		// Ties repository 5000 to version -1, the version the program resyncs.
		db.update("INSERT INTO AM_DATA_REPOSITORIES (REP_ID, REP_NAME, PFV_ID, PLATFORM_ID) VALUES (5000, 'PS', -1, 1)");
		// Pairs of attribute id and value, inserted two at a time by the loop; the last value is
		// the encrypted password.
		String[] attributes = { "1", "1", "2", "localhost", "3", "0", "4", "mem:ps1;SCHEMA=SYSADM", "102", "SYSADM", "7", password };
		for (int i = 0; i < attributes.length; i += 2)
			db.update("INSERT INTO AM_REP_ATTR_VALUES (REP_ID, ATTR_ID, ATTR_VALUE) VALUES (5000, ?, ?)", Integer.valueOf(attributes[i]), attributes[i + 1]);

		// runProcess returns only once the job has left status N or R, so the checks below see the
		// finished resync.
		assertEquals("C", Programs.status(Programs.runProcess(31, "SRC_REP_ID", "5000")));
		// PS_OLD is dropped and PS_DEPT_TBL is added.
		assertEquals("[SYSADM.PS_DEPT_TBL, SYSADM.PS_JOB]", db.queryForList("SELECT S.META_SCHEMA_NAME || '.' || T.META_TABLE_NAME"
				+ " FROM AM_META_TABLES T, AM_META_SCHEMAS S WHERE T.META_SCHEMA_ID = S.META_SCHEMA_ID AND T.PRODUCT_FAMILY_VERSION_ID = -1 ORDER BY 1",
				String.class).toString());
		// OLDCOL is gone and EMPLID moves to order 1 but keeps null type, length and flag, while
		// new columns take H2's type names and DESCR gets flag N.
		assertEquals("[PS_DEPT_TBL DEPTID 1 CHARACTER VARYING 10 Y, PS_DEPT_TBL DESCR 2 CHARACTER VARYING 30 N, PS_JOB EMPLID 1 null null null,"
				+ " PS_JOB DEPTID 2 CHARACTER VARYING 10 Y, PS_JOB EFFDT 3 TIMESTAMP 19 Y]", db.queryForList("SELECT META_TABLE_NAME || ' ' ||"
				+ " META_COLUMN_NAME || ' ' || META_COLUMN_ORDER || ' ' || NVL(DATA_TYPE, 'null') || ' ' || NVL(TO_CHAR(DATA_LENGTH), 'null') || ' '"
				+ " || NVL(NULLABLE_FLAG, 'null') FROM AM_META_COLUMNS WHERE PRODUCT_FAMILY_VERSION_ID = -1 ORDER BY META_TABLE_NAME, META_COLUMN_ORDER",
				String.class).toString());
		// application links rebuilt from OBJECTOWNERID, a blank owner giving SYSADM
		assertEquals("[HR PS_JOB, SYSADM PS_DEPT_TBL]", db.queryForList("SELECT A.META_APPLICATION_NAME || ' ' || T.META_TABLE_NAME"
				+ " FROM AM_META_APPLICATION_TABLES L, AM_META_APPLICATIONS A, AM_META_TABLES T WHERE L.META_APPLICATION_ID = A.META_APPLICATION_ID"
				+ " AND L.META_TABLE_ID = T.META_TABLE_ID AND L.PRODUCT_FAMILY_VERSION_ID = -1 ORDER BY 1", String.class).toString());
		// The schema row is reused, so no second SYSADM schema is added.
		assertEquals(1, db.queryForInt("SELECT COUNT(*) FROM AM_META_SCHEMAS WHERE PRODUCT_FAMILY_VERSION_ID = -1"));
	}
}
