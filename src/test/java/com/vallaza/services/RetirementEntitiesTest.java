/*
 * Checks that program 32, started through Programs.runProcess, groups the tables of a newly
 * inserted product family version into retirement entities. Each test first calls version to
 * insert a version with a negative id, two schemas each paired with a same-named application, and
 * four tables. It then runs the program with its parameters and reads back entities, interims,
 * default columns and entity steps with plain SQL. The BeforeClass method must run first, so that
 * the scheduler is up and db is set. Each test uses its own version id and entity prefix, so the
 * LIKE filters of one test never match another test's entities.
 */
package com.vallaza.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vallaza.TestHome;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** A version's tables grouped into retirement entities through the engine. */
public class RetirementEntitiesTest {

	/**
	 * Home database template, assigned once in start and read by the helpers and the tests.
	 */
	private static JdbcTemplate db;

	@BeforeClass
	public static void start() throws Exception {
		// Programs.start only loads the home and starts the scheduler on its first call, so other
		// test classes calling it too cause no second start.
		Programs.start();
		db = TestHome.db;
	}

	/** Version pfv with schemas AP (INV) and PO (HDR, LIN, DOC), application per schema; tables typed by the given codes. */
	private static void version(int pfv, String... typeCodes) {
		// The version name is always 'V', so the pfv id alone tells the versions apart.
		db.update("INSERT INTO AM_PRODUCT_FAMILY_VERSIONS (PRODUCT_FAMILY_VERSION_ID, PRODUCT_FAMILY_VERSION_NAME) VALUES (?, 'V')", pfv);
		// Schema and table pairs in a fixed order that typeCodes follows by index: typeCodes[0]
		// types INV, [1] HDR, [2] LIN and [3] DOC; for example, version(-3, null, "H", "D") leaves
		// INV and DOC untyped.
		String[][] tables = { { "AP", "INV" }, { "PO", "HDR" }, { "PO", "LIN" }, { "PO", "DOC" } };
		for (String schema : new String[] { "AP", "PO" }) {
			// Each schema gets an application of the same name, which gives one application per
			// schema.
			db.update("INSERT INTO AM_META_SCHEMAS (META_SCHEMA_ID, PRODUCT_FAMILY_VERSION_ID, META_SCHEMA_NAME) VALUES (AM_META_SCHEMAS_S.NEXTVAL, ?, ?)", pfv, schema);
			db.update("INSERT INTO AM_META_APPLICATIONS (META_APPLICATION_ID, PRODUCT_FAMILY_VERSION_ID, META_APPLICATION_NAME) VALUES (AM_META_APPLICATIONS_S.NEXTVAL, ?, ?)", pfv, schema);
		}
		// The subselect finds the table's schema by name within this version; a missing type code
		// is inserted as null.
		for (int i = 0; i < tables.length; i++)
			db.update("INSERT INTO AM_META_TABLES (META_TABLE_ID, META_SCHEMA_ID, PRODUCT_FAMILY_VERSION_ID, META_TABLE_NAME, TABLE_TYPE_CODE)"
					+ " SELECT AM_META_TABLES_S.NEXTVAL, META_SCHEMA_ID, ?, ?, ? FROM AM_META_SCHEMAS WHERE PRODUCT_FAMILY_VERSION_ID = ?"
					+ " AND META_SCHEMA_NAME = ?", pfv, tables[i][1], typeCodes.length > i ? typeCodes[i] : null, pfv, tables[i][0]);
	}

	/** Entity name: its tables, in insert order. */
	private static String entities(String prefix) {
		// Builds one string per entity, such as RET_001:DOC,LIN, with tables ordered by
		// INSERT_ORDER and rows sorted by that string; the list's toString gives the bracketed,
		// comma-separated form the tests compare.
		return db.queryForList("SELECT E.ENTITY_NAME || ':' || LISTAGG(T.META_TABLE_NAME, ',') WITHIN GROUP (ORDER BY ET.INSERT_ORDER)"
				+ " FROM XA_ENTITIES E, XA_ENTITY_TABLES ET, AM_META_TABLES T WHERE E.ENTITY_ID = ET.ENTITY_ID AND ET.META_TABLE_ID = T.META_TABLE_ID"
				+ " AND E.ENTITY_NAME LIKE ? GROUP BY E.ENTITY_NAME ORDER BY 1", String.class, prefix + "%").toString();
	}

	@Test
	public void groupsTheTablesOfEachSchemaIntoEntities() throws Exception {
		// Two tables per entity, kept within schemas, numbered from 1: PO's three tables fill
		// RET_001 with DOC,LIN and RET_002 with HDR, and AP's INV becomes RET_003.
		version(-1);
		int job = Programs.runProcess(32, "PFV_ID", "-1", "NUMBER_OF_TBLS_IN_ENTITY", "2", "ENTITY_PREFIX", "RET", "BEYOND_SCHEMAS", "N",
				"ENTITY_ID_COUNTER", "1");
		assertEquals("C", Programs.status(job));
		assertEquals("[RET_001:DOC,LIN, RET_002:HDR, RET_003:INV]", entities("RET"));
		// one interim an entity, XC_<entity id without its sign>_<application>1
		assertEquals(3, db.queryForInt("SELECT COUNT(*) FROM XA_INTERIMS I, XA_ENTITIES E, AM_META_APPLICATIONS A WHERE I.ENTITY_ID = E.ENTITY_ID"
				+ " AND E.META_APPLICATION_ID = A.META_APPLICATION_ID AND E.ENTITY_NAME LIKE 'RET%'"
				+ " AND I.INTERIM_NAME = 'XC_' || SUBSTR(CAST(E.ENTITY_ID AS VARCHAR(20)), 2) || '_' || A.META_APPLICATION_NAME || '1'"));
		// Nine default interim columns across the three entities.
		assertEquals(9, db.queryForInt("SELECT COUNT(*) FROM XA_INTERIM_DEFAULT_COLUMNS C, XA_ENTITIES E WHERE C.ENTITY_ID = E.ENTITY_ID AND E.ENTITY_NAME LIKE 'RET%'"));
		// three disabled steps an entity, steps 100 and 110 a table
		assertEquals("[10 N 3, 20 N 3, 30 N 3, 100 Y 4, 110 Y 4]", db.queryForList("SELECT S.STEP_ID || ' ' || S.ENABLED_FLAG || ' ' || COUNT(*)"
				+ " FROM XA_ENTITY_STEPS S, XA_ENTITIES E WHERE S.ENTITY_ID = E.ENTITY_ID AND E.ENTITY_NAME LIKE 'RET%'"
				+ " GROUP BY S.STEP_ID, S.ENABLED_FLAG ORDER BY S.STEP_ID", String.class).toString());
		// each entity's first step 100 comes right after its three default steps
		assertEquals("[4]", db.queryForList("SELECT DISTINCT MIN(S.STEP_ORDER) FROM XA_ENTITY_STEPS S, XA_ENTITIES E WHERE S.ENTITY_ID = E.ENTITY_ID"
				+ " AND E.ENTITY_NAME LIKE 'RET%' AND S.STEP_ID = 100 GROUP BY S.ENTITY_ID", String.class).toString());
		// The log holds this exact line for the last entity created.
		assertTrue(Programs.log(job).contains("Entity created : RET_003"));
	}

	@Test
	public void groupsAcrossSchemasFromTheCounter() throws Exception {
		// Three tables per entity across schemas, numbered from 10 with suffix X: DOC,LIN,HDR fill
		// ACR_010_X and INV goes alone to ACR_011_X.
		version(-2);
		Programs.runProcess(32, "PFV_ID", "-2", "NUMBER_OF_TBLS_IN_ENTITY", "3", "ENTITY_PREFIX", "ACR", "ENTITY_SUFFIX", "X",
				"BEYOND_SCHEMAS", "Y", "ENTITY_ID_COUNTER", "10");
		assertEquals("[ACR_010_X:DOC,LIN,HDR, ACR_011_X:INV]", entities("ACR"));
		// a later run continuing the numbering leaves the earlier entities as they are
		Programs.runProcess(32, "PFV_ID", "-2", "NUMBER_OF_TBLS_IN_ENTITY", "4", "ENTITY_PREFIX", "ACR", "ENTITY_SUFFIX", "X",
				"BEYOND_SCHEMAS", "Y", "ENTITY_ID_COUNTER", "12");
		assertEquals("[ACR_010_X:DOC,LIN,HDR, ACR_011_X:INV, ACR_012_X:DOC,LIN,HDR,INV]", entities("ACR"));
		// Three interims, one for each ACR entity, including the entity from the second run.
		assertEquals(3, TestHome.db.queryForInt("SELECT COUNT(*) FROM XA_INTERIMS I, XA_ENTITIES E WHERE I.ENTITY_ID = E.ENTITY_ID AND E.ENTITY_NAME LIKE 'ACR%'"));
	}

	@Test
	public void sapPoolTablesGetTheirOwnEntities() throws Exception {
		// HDR is typed H and LIN is typed D; INV and DOC have no type.
		version(-3, null, "H", "D");
		// No ENTITY_ID_COUNTER is given, and the names below show numbering from 000.
		int job = Programs.runProcess(32, "PFV_ID", "-3", "NUMBER_OF_TBLS_IN_ENTITY", "5", "ENTITY_PREFIX", "SAP", "BEYOND_SCHEMAS", "Y");
		assertEquals("C", Programs.status(job));
		// HDR, typed H, is placed alone in an entity with the extra suffix, while LIN, typed D,
		// stays with the untyped tables.
		assertEquals("[SAP_000:DOC,LIN,INV, SAP_000_SAP:HDR]", entities("SAP"));
		assertEquals("java://com.vallaza.archive.dao.impl.ArchiveSapLogicalTable(SAPTABNAME=HDR,ILMTABNAME=HDR,ABAP_PRG_NAME=ZINFA_CREATE_BCP_FILES_MAIN)",
				db.queryForObject("SELECT S.EXECUTABLE_NAME FROM XA_ENTITY_STEPS S, XA_ENTITIES E WHERE S.ENTITY_ID = E.ENTITY_ID"
						+ " AND E.ENTITY_NAME = 'SAP_000_SAP' AND S.STEP_ID = 100", String.class));
	}
}
