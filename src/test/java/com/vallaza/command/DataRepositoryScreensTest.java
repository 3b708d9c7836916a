/*
 * Drives DataRepositoryCommand the way the repository screens do, against TestHome's in-memory
 * home database. Small H2 databases serve as the source databases the repositories point at.
 * Helpers build those databases, fill a create form from the attribute definitions, and store
 * repositories through the screen's own validate, name check and insert calls. Tests then read
 * repositories back, search them, edit them, and open them with JdbcTemplateFactory. Every test
 * shares one home for the whole JVM, so each one uses its own repository names and database names.
 */
package com.vallaza.command;

import static org.junit.Assert.*;

import com.vallaza.TestHome;
import com.vallaza.command.bean.RepositorySearchBean;
import com.vallaza.domain.impl.DataRepositoryDefBean;
import com.vallaza.domain.impl.PlatformBean;
import com.vallaza.domain.impl.ProductFamilyDetailsBean;
import com.vallaza.domain.impl.RepositoryAttributeBean;
import com.vallaza.encrypt.Encryptor;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.jdbc.JdbcTemplateFactory;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/** Data repositories through DataRepositoryCommand, and JdbcTemplateFactory for a repository made there. */
public class DataRepositoryScreensTest {

	/**
	 * Runs once before the tests, so AMBeanFactory and the home database are ready for
	 * DataRepositoryCommand.
	 */
	@BeforeClass
	public static void load() throws Exception {
		TestHome.load();
	}

	/** An H2 database on this machine whose user SRC (password src) owns table T with the given rows. */
	public static JdbcTemplate database(String sid, String... names) {
		// Connecting as SRC/src to a new in-memory name creates that database with SRC as its
		// first user. Each sid can be used only once per JVM, or CREATE TABLE fails.
		JdbcTemplate db = new JdbcTemplate(new DriverManagerDataSource("jdbc:h2:" + sid + ";MODE=Oracle;DB_CLOSE_DELAY=-1", "SRC", "src"));
		db.execute("CREATE TABLE T (ID INTEGER, NAME VARCHAR(50))");
		// IDs start at 1, so database("mem:src1", "alpha", "beta") yields rows (1, alpha) and (2,
		// beta).
		for (int i = 0; i < names.length; i++)
			db.update("INSERT INTO T VALUES (?, ?)", i + 1, names[i]);
		return db;
	}

	/** The create form of a source repository of Data Archive on platform 1 for that database, as SRC. */
	public static DataRepositoryDefBean form(String name, String sid, String stagingPassword) {
		DataRepositoryDefBean bean = new DataRepositoryDefBean();
		// Starts from the attribute definitions the create screen loads; attributes not named
		// below keep whatever values this call returned.
		List<RepositoryAttributeBean> attributes = new DataRepositoryCommand().getDataRepositoryDefAttr(1, 1, 3);
		for (RepositoryAttributeBean attribute : attributes) {
			String attributeName = attribute.getAttributeName();
			// Every username attribute becomes SRC. Only passwords whose names start with STAGING
			// take stagingPassword, so a wrong value there breaks just the staging connection.
			if (attributeName.equals("SID"))
				attribute.setAttributeValue(sid);
			else if (attributeName.endsWith("_USERNAME"))
				attribute.setAttributeValue("SRC");
			else if (attributeName.endsWith("_PASSWORD"))
				attribute.setAttributeValue(attributeName.startsWith("STAGING") ? stagingPassword : "src");
		}
		bean.setRepositoryBeanList(attributes);
		bean.setRepositoryName(name);
		bean.setDescription(name + " database");
		bean.setPlatformId(1);
		bean.setPfvId(10);
		bean.setRepTypeId(1);
		bean.setProductId(3);
		bean.setUserId(1);
		return bean;
	}

	/** An H2 file database in a new folder: admin SALESADM, and SALESAPP, an ordinary user owning schema SALESAPP and its table T. */
	public static String salesDatabase() throws Exception {
		// A new temporary folder on each call, so the file database is always new. An example sid
		// is file:<tmp>/sales.
		String sid = "file:" + Files.createTempDirectory("sales").resolve("sales");
		// The first connection creates the database with SALESADM as its administrator, which then
		// makes SALESAPP an ordinary user owning its own schema.
		new JdbcTemplate(new DriverManagerDataSource("jdbc:h2:" + sid, "SALESADM", "src"))
				.execute("CREATE USER SALESAPP PASSWORD 'src'; CREATE SCHEMA SALESAPP AUTHORIZATION SALESAPP");
		// The table is created as SALESAPP inside its schema, so the application user can read it
		// without administrator rights.
		new JdbcTemplate(new DriverManagerDataSource("jdbc:h2:" + sid, "SALESAPP", "src"))
				.execute("CREATE TABLE SALESAPP.T (ID INTEGER, NAME VARCHAR(50)); INSERT INTO SALESAPP.T VALUES (1, 'alpha')");
		return sid;
	}

	/** The form for that database: SALESADM the admin, SALESAPP the application and staging user. */
	public static DataRepositoryDefBean salesForm(String name, String sid) {
		DataRepositoryDefBean bean = form(name, sid, "src");
		// Usernames starting with ADMIN become SALESADM and every other one becomes SALESAPP; the
		// passwords stay "src" from form.
		for (RepositoryAttributeBean attribute : bean.getRepositoryBeanList())
			if (attribute.getAttributeName().endsWith("_USERNAME"))
				attribute.setAttributeValue(attribute.getAttributeName().startsWith("ADMIN") ? "SALESADM" : "SALESAPP");
		return bean;
	}

	/**
	 * Shorthand for form with the staging password "src", so validation is expected to pass.
	 */
	public static int create(String name, String sid) throws Exception {
		return create(form(name, sid, "src"));
	}

	/** Validates, checks the name and stores a repository as the create screen does; returns its id. */
	public static int create(DataRepositoryDefBean bean) throws Exception {
		DataRepositoryCommand command = new DataRepositoryCommand();
		// On failure, the bean's messages become the assertion text, showing which connection was
		// refused.
		assertTrue(bean.getMessages().toString(), command.validateRepParams(bean));
		// "false" runs the check as a create, so any existing repository with the same name fails
		// it.
		assertTrue(command.validateDuplicateRepName(bean, "false"));
		// The repository row is inserted before its attribute values; the bean's id is read only
		// after both inserts, and that id is returned.
		command.insertDataRepositoryDefAttr(bean);
		command.insertDataRepositoryDefAttrValues(bean);
		return bean.getRepositoryId();
	}

	/**
	 * Reads the raw stored value with no decryption, which is how the tests see encrypted
	 * passwords. queryForObject throws when no row exists.
	 */
	static String stored(int repId, int attrId) {
		return TestHome.db.queryForObject("SELECT ATTR_VALUE FROM AM_REP_ATTR_VALUES WHERE REP_ID = ? AND ATTR_ID = ?",
				String.class, repId, attrId);
	}

	/**
	 * Returns the first exact name match, or null when the name is absent.
	 */
	static RepositoryAttributeBean named(List<RepositoryAttributeBean> attributes, String name) {
		for (RepositoryAttributeBean attribute : attributes)
			if (attribute.getAttributeName().equals(name))
				return attribute;
		return null;
	}

	@Test
	public void createFormListsPlatformsVersionsAttributesStoresAndTablespaces() throws Exception {
		DataRepositoryCommand command = new DataRepositoryCommand();
		List<PlatformBean> platforms = command.getPlatFormDetails(3, 2);
		assertEquals(1, platforms.size());
		assertEquals("ANY", platforms.get(0).getPlatformName());
		assertEquals("Custom Applications 1.0", ((ProductFamilyDetailsBean) command.getProductFamilyDetails(3, 2).get(0)).getProductFamilyName());
		// The same definitions as form uses, but with different arguments; the first attribute is
		// HOST, with default localhost.
		List<RepositoryAttributeBean> attributes = command.getDataRepositoryDefAttr(1, 2, 3);
		assertEquals("HOST", attributes.get(0).getAttributeName());
		assertEquals("localhost", attributes.get(0).getAttributeValue());
		RepositoryAttributeBean store = named(attributes, "ARCHIVE_STORE_TYPE");
		assertEquals("File system", store.getDropdownNameValues().get("FILE"));
		// The storage attributes for the FILE store are looked up through the store attribute's
		// map id.
		List<RepositoryAttributeBean> storage = command.getStorageAttr("FILE", store.getRepMapId());
		assertEquals("STORAGE_PATH", storage.get(0).getAttributeName());
		RepositoryAttributeBean tablespace = named(attributes, "STAGING_TABLESPACE");
		assertTrue(command.getListForLabel(tablespace.getStatementLable(), 1).contains("PUBLIC"));

		// Inserted directly, without validateRepParams, so no database connection is tried for
		// this target.
		DataRepositoryDefBean target = new DataRepositoryDefBean();
		target.setRepositoryName("TGT1");
		target.setPlatformId(1);
		target.setRepTypeId(2);
		target.setProductId(3);
		target.setUserId(1);
		target.setRepositoryBeanList(attributes);
		storage.get(0).setAttributeValue("./data/tgt1");
		target.setStorageRepositoryList(storage);
		command.insertDataRepositoryDefAttr(target);
		command.insertDataRepositoryDefAttrValues(target);
		// The storage path set before the insert comes back through the same store type and map
		// id.
		assertEquals("./data/tgt1", command.getStorageAttrDetails("FILE", store.getRepMapId(), target.getRepositoryId()).get(0).getAttributeValue());
		assertEquals("FILE", stored(target.getRepositoryId(), 302));
	}

	@Test
	public void createdRepositoryIsListedSearchedAndConnected() throws Exception {
		database("mem:src1", "alpha", "beta");
		int repId = create("SRC1", "mem:src1");
		DataRepositoryCommand command = new DataRepositoryCommand();
		DataRepositoryDefBean listed = null;
		List<DataRepositoryDefBean> list = command.getRepositoryList();
		for (DataRepositoryDefBean bean : list) {
			assertNotEquals(0, bean.getRepositoryId()); // the home is not listed
			if (bean.getRepositoryId() == repId)
				listed = bean;
		}
		// listed stays null if the new repository is missing from the list, and this line then
		// fails.
		assertEquals("SRC1", listed.getRepositoryName());
		assertEquals("Custom Applications 1.0", listed.getPfvName());
		assertEquals("Data Archive", listed.getProductName());
		// Equal counts show that every listed repository is either type 1 or type 2.
		assertEquals(list.size(), command.getSourceOrTargetRepositoryList(1).size() + command.getSourceOrTargetRepositoryList(2).size());
		RepositorySearchBean search = new RepositorySearchBean();
		search.setRepTypeId(1);
		// "rc1" matches SRC1 only if the name search is partial and ignores case; the blank
		// platform name must not narrow the result.
		search.setRepositoryName("rc1");
		search.setPlatformName(" ");
		assertEquals(1, command.getFilteredRepositoryList(search).size());
		// SRC1 belongs to Data Archive, so adding a product filter it does not match must empty
		// the result.
		search.setProductName("subset");
		assertTrue(command.getFilteredRepositoryList(search).isEmpty());

		JdbcTemplate apps = JdbcTemplateFactory.getJdbcTemplateForApps(repId);
		// Two rows, as database() inserted them, show the apps template reached mem:src1 as SRC.
		assertEquals(2, apps.queryForInt("SELECT COUNT(*) FROM T"));
		// form gave both apps and staging the same URL and user, SRC, so the two templates compare
		// as the same.
		assertTrue(JdbcTemplateFactory.areJdbcTemplateSame(apps, JdbcTemplateFactory.getJdbcTemplateForStaging(repId)));
		assertFalse(JdbcTemplateFactory.areJdbcTemplateSame(apps, JdbcTemplateFactory.getJdbcTemplateForApps(0)));
	}

	@Test
	public void ordinaryApplicationUserIsValidatedStoredAndQueriedAndAMistypedDatabaseFails() throws Exception {
		String sid = salesDatabase();
		int repId = create(salesForm("SALES", sid));
		LovCommandTest.define(5001, 10, "AM.T", "NAME", "ID", "A.ID > 0"); // AM. becomes SALESAPP.
		// Only row 1 exists in SALESAPP.T, so its name alpha is the display value fetched for this
		// repository.
		assertEquals("alpha", LovCommandTest.fetch(5001, repId).getSelectedDisplayValue());

		// Replacing the trailing s with z points the form at a salez database file that does not
		// exist.
		DataRepositoryDefBean mistyped = salesForm("SALEZ", sid.replaceAll("s$", "z"));
		assertFalse(new DataRepositoryCommand().validateRepParams(mistyped));
		assertEquals(3, mistyped.getMessages().size());
		// The second of three messages is the apps connection failure, and its text must name the
		// missing database.
		assertTrue(mistyped.getMessages().get(1), mistyped.getMessages().get(1).startsWith("Error Creating Apps Connection: "));
		assertTrue(mistyped.getMessages().get(1), mistyped.getMessages().get(1).contains("salez\" not found"));
	}

	@Test
	public void passwordsAreStoredEncryptedEditedAndReadBackDecrypted() throws Exception {
		database("mem:src2");
		int repId = create("SRC2", "mem:src2");
		Encryptor encryptor = (Encryptor) AMBeanFactory.get(Encryptor.BEAN_NAME);
		// Equality with a fresh encrypt("src") shows that encrypting the same text twice gives the
		// same stored string.
		assertEquals(encryptor.encrypt("src"), stored(repId, 7));
		assertNotEquals("src", stored(repId, 7));

		DataRepositoryCommand command = new DataRepositoryCommand();
		DataRepositoryDefBean bean = command.getRepositoryDetails(repId);
		assertEquals("SRC2", bean.getRepositoryName());
		// Until a definition uses the repository, getUseStagingFlag is false; the AM_DEFN row
		// naming it as source turns it true.
		assertFalse(command.getUseStagingFlag(repId));
		assertFalse(command.getUseSupportSourceStructureFlag(repId));
		TestHome.db.update("INSERT INTO AM_DEFN (PROCESS_ID, SRC_REP_ID, DEFN_NAME) VALUES (10, ?, 'USES SRC2')", repId);
		assertTrue(command.getUseStagingFlag(repId));
		// Removing the JDBC_URL row (attribute 300) lets the edit below insert it rather than
		// update it.
		TestHome.db.update("DELETE FROM AM_REP_ATTR_VALUES WHERE REP_ID = ? AND ATTR_ID = 300", repId);
		List<RepositoryAttributeBean> attributes = command.getDateRespostoryDetails(1, 1, 3, repId);
		// Reading details for edit returns the password decrypted, as "src".
		assertEquals("src", named(attributes, "APPS_PASSWORD").getAttributeValue());
		assertNull(named(attributes, "JDBC_URL").getAttributeValue()); // no stored value: the default

		// Edit: a new description, a JDBC URL (no row yet: inserted), the same name (allowed in edit mode)
		bean.setDescription("edited");
		bean.setUserId(1);
		named(attributes, "JDBC_URL").setAttributeValue("jdbc:h2:mem:src2;MODE=Oracle;DB_CLOSE_DELAY=-1");
		// A new list is set on the bean, so the bean being updated does not share the list object
		// named() searched.
		bean.setRepositoryBeanList(new ArrayList<RepositoryAttributeBean>(attributes));
		assertTrue(command.validateRepParams(bean));
		// "true" runs the check as an edit, so the repository's own name does not count as a
		// duplicate.
		assertTrue(command.validateDuplicateRepName(bean, "true"));
		command.updateDataRepositoryDefAttr(bean);
		command.updateDataRepositoryDefAttrValues(bean);
		assertEquals("edited", TestHome.db.queryForObject("SELECT REP_DESC FROM AM_DATA_REPOSITORIES WHERE REP_ID = ?", String.class, repId));
		assertEquals("jdbc:h2:mem:src2;MODE=Oracle;DB_CLOSE_DELAY=-1", stored(repId, 300));
		// The decrypted password goes back encrypted exactly once: it is stored neither plain nor
		// encrypted twice.
		assertEquals(encryptor.encrypt("src"), stored(repId, 5));
		// Exactly one row shows that the update did not insert a second row for an attribute that
		// already existed.
		assertEquals(1, TestHome.db.queryForInt("SELECT COUNT(*) FROM AM_REP_ATTR_VALUES WHERE REP_ID = ? AND ATTR_ID = 5", repId));
		// The template still connects after the edit; DUAL answers because the H2 URLs use Oracle
		// mode.
		assertEquals(1, JdbcTemplateFactory.getJdbcTemplateForApps(repId).queryForInt("SELECT COUNT(*) FROM DUAL"));
	}

	@Test
	public void validationReportsTheFailingConnectionAndDuplicateNamesAreRefused() throws Exception {
		database("mem:src3");
		DataRepositoryCommand command = new DataRepositoryCommand();
		// Only the staging password is wrong, so only the staging connection fails validation.
		DataRepositoryDefBean bean = form("SRC3", "mem:src3", "wrong");
		assertFalse(command.validateRepParams(bean));
		assertEquals(1, bean.getMessages().size());
		assertTrue(bean.getMessages().get(0), bean.getMessages().get(0).startsWith("Error Creating Staging Connection: "));
		// The map key is "Staging user", and its value is the message prefix without the trailing
		// space.
		assertEquals("Error Creating Staging Connection:", bean.getMessagesMap().get("Staging user"));

		create("SRC3", "mem:src3");
		// Spaces around the name still count as SRC3, so the comparison ignores them.
		DataRepositoryDefBean again = form(" SRC3 ", "mem:src3", "src");
		assertFalse(command.validateDuplicateRepName(again, "false"));
		assertEquals("Repository already exists, please give another name", again.getMessagesMap().get("Repository_name"));
		// editing another repository into that name is refused too
		DataRepositoryDefBean other = command.getRepositoryDetails(create("SRC4", "mem:src3"));
		other.setRepositoryName("SRC3");
		assertFalse(command.validateDuplicateRepName(other, "true"));
	}
}
