/*
 * Opens JdbcTemplates on a data repository's database, or on any URL given directly. For a
 * repository, getJdbcTemplate loads its stored attributes through the dataRepositoryDAO bean. It
 * decrypts the one password the chosen user type needs and hands the bean to
 * DataRepositoryValidateDAOImpl.createJdbcTemplate. Templates whose source is a BasicDataSource
 * can be released with closeJdbcTemplate. areJdbcTemplateSame decides whether two templates reach
 * the same database as the same user.
 */
package com.vallaza.jdbc;

import com.vallaza.dao.DataRepositoryDAO;
import com.vallaza.dao.impl.DataRepositoryValidateDAOImpl;
import com.vallaza.domain.impl.DataRepositoryDefBean;
import com.vallaza.domain.impl.RepositoryAttributeBean;
import com.vallaza.encrypt.Encryptor;
import com.vallaza.factory.AMBeanFactory;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Builds JdbcTemplates over the databases of data repositories, as the repository's apps or staging user.
 */
public class JdbcTemplateFactory {

	private static Log log = LogFactory.getLog(JdbcTemplateFactory.class);

	/**
	 * Uses the attributes whose names start with APPS, so APPS_PASSWORD is the one decrypted.
	 */
	public static JdbcTemplate getJdbcTemplateForApps(int repId) throws Exception {
		return getJdbcTemplate(repId, "APPS");
	}

	/**
	 * Uses the STAGING attributes. When a repository stores the same URL and user for both kinds,
	 * this template and the apps one compare as the same in areJdbcTemplateSame.
	 */
	public static JdbcTemplate getJdbcTemplateForStaging(int repId) throws Exception {
		return getJdbcTemplate(repId, "STAGING");
	}

	/*
	 * The repository's stored attributes with its password decrypted, connected as DataRepositoryValidateDAOImpl does
	 */
	private static JdbcTemplate getJdbcTemplate(int repId, String userType) throws Exception {
		// Both beans come from AMBeanFactory, so the bean factory must be loaded first, as
		// TestHome.load does.
		DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
		Encryptor encryptor = (Encryptor) AMBeanFactory.get(Encryptor.BEAN_NAME);
		DataRepositoryDefBean repository = dataRepositoryDAO.getRepositoryDetails(repId);
		for (RepositoryAttributeBean attribute : repository.getRepositoryBeanList()) {
			// An exact, case-sensitive match on the prefix plus "_PASSWORD": for "APPS" only
			// APPS_PASSWORD is decrypted, and the STAGING password stays as stored.
			if ((userType + "_PASSWORD").equals(attribute.getAttributeName())) {
				// The decrypted value is written into the bean the DAO returned, before that bean
				// goes to createJdbcTemplate.
				attribute.setAttributeValue(encryptor.decrypt(attribute.getAttributeValue()));
			}
		}
		return DataRepositoryValidateDAOImpl.createJdbcTemplate(repository, userType);
	}

	/**
	 * Each call builds a new BasicDataSource pool from the four values as given; closeJdbcTemplate
	 * is what closes that pool.
	 */
	public static JdbcTemplate getJdbcTemplateForMining(String url, String user, String password, String driverClass) {
		BasicDataSource source = new BasicDataSource();
		source.setDriverClassName(driverClass);
		source.setUrl(url);
		source.setUsername(user);
		source.setPassword(password);
		return new JdbcTemplate(source);
	}

	public static void closeJdbcTemplate(JdbcTemplate jdbcTemplate) {
		// A null template, or one whose data source is not a BasicDataSource, returns without
		// doing anything.
		if (jdbcTemplate == null || !(jdbcTemplate.getDataSource() instanceof BasicDataSource))
			return;
		try {
			((BasicDataSource) jdbcTemplate.getDataSource()).close();
		} catch (Exception e) {
			// A failure while closing is logged as a warning and not rethrown, so callers carry
			// on.
			log.warn("Unable to close the data source", e);
		}
	}

	/*
	 * Two templates are the same database when their data sources connect to one URL as one user
	 */
	public static boolean areJdbcTemplateSame(JdbcTemplate first, JdbcTemplate second) {
		DataSource one = first.getDataSource();
		DataSource two = second.getDataSource();
		// The same data source object on both sides counts as the same database without any
		// casting.
		if (one == two)
			return true;
		// Unless the branch above returned, both data sources must be BasicDataSource, because
		// these casts are unchecked.
		BasicDataSource a = (BasicDataSource) one;
		BasicDataSource b = (BasicDataSource) two;
		// The URL must be non-null and match exactly, while the user name ignores case. For
		// example, "SRC" and "src" on one URL match, but a null URL on both sides does not.
		return a.getUrl() != null && a.getUrl().equals(b.getUrl())
				&& a.getUsername() != null && a.getUsername().equalsIgnoreCase(b.getUsername());
	}
}
