/*
 * Seeds the home database with repository 5001 (FASREP) for product family version -7, its
 * attribute values with an encrypted password, and entity 5001 whose two tables belong to schema
 * ARCH_GL. It then checks what the services derive from those rows. The first test asks
 * DataVisualizationCatalogService for catalogues and reads the written file, leaving
 * PUBLISHED_REP_ID at 5002. The second builds a data source from the repository details. It also
 * sets and then clears the installed-visualization system property around its checks.
 */
package com.valmeto.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vallaza.TestHome;
import com.vallaza.dao.DataRepositoryDAO;
import com.vallaza.encrypt.Encryptor;
import com.vallaza.factory.AMBeanFactory;
import com.valmeto.domain.impl.VisualizationDataSourceBean;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The visualization catalogue of an entity archived in a file archive (rep type 2 on platform 52), written by
 * the VisualizationCatalog stand-in; the data source of such a repository; the visualization switches.
 */
public class DataVisualizationTest {

	@BeforeClass
	public static void archive() throws Exception {
		TestHome.load();
		// Only the encrypted form is stored; the data source test expects the plain arch-secret
		// back, so the details or the builder decrypt it.
		String password = ((Encryptor) AMBeanFactory.get(Encryptor.BEAN_NAME)).encrypt("arch-secret");
		TestHome.db.update("INSERT INTO AM_DATA_REPOSITORIES (REP_ID, REP_NAME, REP_DESC, PFV_ID, PLATFORM_ID, REP_TYPE_ID) VALUES (5001, 'FASREP', 'File archive', -7, 52, 2)");
		// ARCH1 and ssauser come back in the catalogue's connection URL and in the data source;
		// archhost and 7001 appear in none of the checks below.
		Object[][] values = { { 550, "archhost" }, { 551, "7001" }, { 552, "ARCH1" }, { 555, "ssauser" }, { 556, password } };
		for (Object[] value : values)
			TestHome.db.update("INSERT INTO AM_REP_ATTR_VALUES (REP_ID, ATTR_ID, ATTR_VALUE) VALUES (5001, ?, ?)", value[0], value[1]);
		TestHome.db.update("INSERT INTO AM_META_APPLICATIONS (META_APPLICATION_ID, PRODUCT_FAMILY_VERSION_ID, META_APPLICATION_NAME) VALUES (5001, -7, 'GL')");
		TestHome.db.update("INSERT INTO AM_META_SCHEMAS (META_SCHEMA_ID, PRODUCT_FAMILY_VERSION_ID, META_SCHEMA_NAME) VALUES (5001, -7, 'ARCH_GL')");
		TestHome.db.update("INSERT INTO AM_META_TABLES (META_TABLE_ID, META_SCHEMA_ID, PRODUCT_FAMILY_VERSION_ID, META_TABLE_NAME) VALUES (5001, 5001, -7, 'GL_BALANCES')");
		TestHome.db.update("INSERT INTO AM_META_TABLES (META_TABLE_ID, META_SCHEMA_ID, PRODUCT_FAMILY_VERSION_ID, META_TABLE_NAME) VALUES (5002, 5001, -7, 'GL_JE_LINES')");
		TestHome.db.update("INSERT INTO XA_ENTITIES (ENTITY_ID, ENTITY_NAME, META_APPLICATION_ID) VALUES (5001, 'JOURNALS', 5001)");
		TestHome.db.update("INSERT INTO XA_ENTITY_TABLES (ENTITY_TABLE_ID, ENTITY_ID, META_TABLE_ID, INSERT_ORDER) VALUES (5001, 5001, 5002, 2)");
		// Entity table 5001 points at GL_JE_LINES and 5002 at GL_BALANCES, while INSERT_ORDER puts
		// GL_BALANCES first. The catalogue check expects GL_BALANCES first, so the list does not
		// follow ENTITY_TABLE_ID.
		TestHome.db.update("INSERT INTO XA_ENTITY_TABLES (ENTITY_TABLE_ID, ENTITY_ID, META_TABLE_ID, INSERT_ORDER) VALUES (5002, 5001, 5001, 1)");
	}

	@Test
	public void createsTheCatalogueOfAnEntityNotPublishedYet() throws Exception {
		DataVisualizationCatalogService service = (DataVisualizationCatalogService) AMBeanFactory.get(DataVisualizationCatalogService.BEAN_NAME);
		// true means a catalogue was written; its file is named from the version and the
		// repository name, -7 and FASREP giving -7_FASREP.cat.xml.
		assertTrue(service.createCatalog(-7, 5001, "http://127.0.0.1:8888"));
		File catalogue = new File(DataVisualizationCatalogService.getTempLocation(), "-7_FASREP.cat.xml");
		String text = new String(Files.readAllBytes(catalogue.toPath()), StandardCharsets.UTF_8);
		assertTrue(text.contains("server=\"http://127.0.0.1:8888\""));
		// The connection URL carries the database and user, and no password is written to the
		// file.
		assertTrue(text.contains("url=\"jdbc:odbc:ARCH1;UID=ssauser\" user=\"ssauser\""));
		assertTrue(text.contains("<schema name=\"ARCH_GL\" mapping=\"ARCH_GL\">\n    <table name=\"GL_BALANCES\"/>\n    <table name=\"GL_JE_LINES\"/>"));

		// published for this repository (not for another): no second catalogue; no archive for the version: none
		TestHome.db.update("UPDATE XA_ENTITIES SET PUBLISHED_REP_ID = 5001 WHERE ENTITY_ID = 5001");
		// Deleting the file first lets the exists check show that the false call wrote nothing.
		catalogue.delete();
		assertFalse(service.createCatalog(-7, 5001, "http://127.0.0.1:8888"));
		assertFalse(catalogue.exists());
		TestHome.db.update("UPDATE XA_ENTITIES SET PUBLISHED_REP_ID = 5002 WHERE ENTITY_ID = 5001");
		assertTrue(service.createCatalog(-7, 5001, "http://127.0.0.1:8888"));
		assertFalse(service.createCatalog(-8, 5001, "http://127.0.0.1:8888"));
	}

	@Test
	public void buildsTheDataSourceAndTellsWhereVisualizationIsOn() throws Exception {
		DataRepositoryDAO repositories = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
		VisualizationDataSourceBean source = new DataSourceBuilder().buildDataSource(repositories.getRepositoryDetails(5001));
		// The data source URL is the catalogue's connection URL with ?Database=ARCH1 appended.
		assertEquals("jdbc:odbc:ARCH1;UID=ssauser?Database=ARCH1", source.getConnectionURL());
		assertEquals("ssauser", source.getUserName());
		assertEquals("arch-secret", source.getPassword());
		assertEquals("FASREP", source.getName());

		DataVisualizationService switches = DataVisualizationService.getInstance();
		// Without the system property visualization is off, even for this repository on platform
		// 52.
		assertFalse(switches.isVisualizationEnabledForPlatform(repositories.getRepositoryDetails(5001)));
		System.setProperty("informia.data_visualization_installed", "Y");
		// The finally clears the property even when an assertion fails, so it does not stay set
		// for other tests in the same JVM.
		try {
			assertTrue(switches.isVisualizationEnabledForPlatform(repositories.getRepositoryDetails(5001)));
			// Repository 0 gives false while the property is Y, so the answer also depends on the
			// repository's details, not the property alone.
			assertFalse(switches.isVisualizationEnabledForPlatform(repositories.getRepositoryDetails(0)));
			assertTrue(DataVisualizationCatalogService.isVisualizationInstalled());
		} finally {
			System.clearProperty("informia.data_visualization_installed");
		}
	}
}
