/*
 * Extends the repository DAO so that saving a repository definition also installs a set of helper
 * SQL functions in that repository's staging database. After the inherited insert or update, the
 * private createUserDefinedFunctions skips repositories of type 2 and those whose
 * COMPILE_ILM_FUNCTIONS attribute is "N". Otherwise it opens a staging connection, sets the
 * database compatibility level and calls the public overload. That overload runs every drop
 * script, then every install script, each fetched by getMetadataApi for the repository's platform
 * and, when none is found, for platform id 1. Drop failures are only printed, while setup and
 * install failures become RuntimeException.
 */
package com.vallaza.dao.impl;

import com.vallaza.domain.impl.DataRepositoryDefBean;
import com.vallaza.domain.impl.RepositoryAttributeBean;
import com.vallaza.jdbc.JdbcTemplateFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.springframework.jdbc.LobRetrievalFailureException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class DataRepositoryForMicrosoftSqlServerDAOImpl extends DataRepositoryDAOImpl {

	// User defined functions that are needed to install for Microsoft SQL
	// server.
	private static String INSTALL_FUNCTION_ADDMONTHS = "Platform#Install#Functions#Add_months";
	/**
	 * Each key is the API name passed to getMetadataApi; the SQL that runs is the API_TEXT stored
	 * under that name.
	 */
	private static String INSTALL_FUNCTION_CEIL = "Platform#Install#Functions#Ceil";
	private static String INSTALL_FUNCTION_CHR = "Platform#Install#Functions#Chr";
	private static String INSTALL_FUNCTION_CONCAT = "Platform#Install#Functions#Concat";
	private static String INSTALL_FUNCTION_INITCAP = "Platform#Install#Functions#Initcap";
	private static String INSTALL_FUNCTION_INSTR = "Platform#Install#Functions#Instr";
	private static String INSTALL_FUNCTION_LPAD = "Platform#Install#Functions#Lpad";
	private static String INSTALL_FUNCTION_MOD = "Platform#Install#Functions#Mod";
	private static String INSTALL_FUNCTION_NEXT_DAY = "Platform#Install#Functions#Next_day";
	private static String INSTALL_FUNCTION_RPAD = "Platform#Install#Functions#Rpad";
	private static String INSTALL_FUNCTION_SUBSTR = "Platform#Install#Functions#Substr";
	private static String INSTALL_FUNCTION_TO_CHAR_DATE = "Platform#Install#Functions#ToCharDate";
	private static String INSTALL_FUNCTION_TO_CHAR_INT = "Platform#Install#Functions#ToCharInt";
	private static String INSTALL_FUNCTION_TO_DATE_CHAR = "Platform#Install#Functions#To_Date_Char";
	private static String INSTALL_FUNCTION_TO_DATE_INT = "Platform#Install#Functions#To_Date_Int";
	private static String INSTALL_FUNCTION_TO_NUMBER = "Platform#Install#Functions#To_number";
	private static String INSTALL_FUNCTION_TO_YEAR = "Platform#Install#Functions#ToYear#SQL";
	private static String INSTALL_FUNCTION_TRUNC = "Platform#Install#Functions#Trunc";

	// User defined functions that are needed to drop custom functions
	// installed for Microsoft SQL server.
	private static String DROP_FUNCTION_ADDMONTHS = "Platform#Drop#Functions#Add_months";
	/**
	 * Each drop key matches an install key by suffix, and the whole drop loop finishes before any
	 * install runs.
	 */
	private static String DROP_FUNCTION_CEIL = "Platform#Drop#Functions#Ceil";
	private static String DROP_FUNCTION_CHR = "Platform#Drop#Functions#Chr";
	private static String DROP_FUNCTION_CONCAT = "Platform#Drop#Functions#Concat";
	private static String DROP_FUNCTION_INITCAP = "Platform#Drop#Functions#Initcap";
	private static String DROP_FUNCTION_INSTR = "Platform#Drop#Functions#Instr";
	private static String DROP_FUNCTION_LPAD = "Platform#Drop#Functions#Lpad";
	private static String DROP_FUNCTION_MOD = "Platform#Drop#Functions#Mod";
	private static String DROP_FUNCTION_NEXT_DAY = "Platform#Drop#Functions#Next_day";
	private static String DROP_FUNCTION_RPAD = "Platform#Drop#Functions#Rpad";
	private static String DROP_FUNCTION_SUBSTR = "Platform#Drop#Functions#Substr";
	private static String DROP_FUNCTION_TO_CHAR_DATE = "Platform#Drop#Functions#ToCharDate";
	private static String DROP_FUNCTION_TO_CHAR_INT = "Platform#Drop#Functions#ToCharInt";
	private static String DROP_FUNCTION_TO_DATE_CHAR = "Platform#Drop#Functions#To_Date_Char";
	private static String DROP_FUNCTION_TO_DATE_INT = "Platform#Drop#Functions#To_Date_Int";
	private static String DROP_FUNCTION_TO_NUMBER = "Platform#Drop#Functions#To_number";
	private static String DROP_FUNCTION_TO_YEAR = "Platform#Drop#Functions#ToYear#SQL";
	private static String DROP_FUNCTION_TRUNC = "Platform#Drop#Functions#Trunc";

	/**
	 * &dbName and &level are plain text placeholders filled by String.replace; for a database
	 * named sales and level 90 the statement becomes sp_dbcmptlevel N'sales' , 90.
	 */
	private static String SET_DATABASE_COMPATIBILITY_LEVEL = "sp_dbcmptlevel N'&dbName' , &level";
	private static int DATABASE_COMPATIBILITY_LEVEL = 90; // The compatibility
															// level is SQL
															// server 2005

	static final String GET_METADATA_API = "PLATFORM#METADATA_API#SELECT";
	/**
	 * Repository attribute name; a value of "N" in any letter case disables the function install,
	 * and a missing attribute counts as "Y".
	 */
	private static String COMPILE_ILM_FUNCTIONS = "COMPILE_ILM_FUNCTIONS";

	/**
	 * This order is the install order; a failed install throws and stops the loop, so later
	 * functions in the list are not created.
	 */
	public static final String[] INSTALL_USER_DEFINED_FUNCTIONS = {
			INSTALL_FUNCTION_ADDMONTHS, INSTALL_FUNCTION_CEIL,
			INSTALL_FUNCTION_CHR, INSTALL_FUNCTION_CONCAT,
			INSTALL_FUNCTION_INITCAP, INSTALL_FUNCTION_INSTR,
			INSTALL_FUNCTION_LPAD, INSTALL_FUNCTION_MOD,
			INSTALL_FUNCTION_NEXT_DAY, INSTALL_FUNCTION_RPAD,
			INSTALL_FUNCTION_SUBSTR, INSTALL_FUNCTION_TO_CHAR_DATE,
			INSTALL_FUNCTION_TO_CHAR_INT, INSTALL_FUNCTION_TO_DATE_CHAR,
			INSTALL_FUNCTION_TO_DATE_INT, INSTALL_FUNCTION_TO_NUMBER,
			INSTALL_FUNCTION_TO_YEAR, INSTALL_FUNCTION_TRUNC };

	/**
	 * Drop failures are printed and the loop moves on, so keys for functions that don't exist yet
	 * do not stop a first install.
	 */
	public static final String[] DROP_USER_DEFINED_FUNCTIONS = {
			DROP_FUNCTION_ADDMONTHS, DROP_FUNCTION_CEIL, DROP_FUNCTION_CHR,
			DROP_FUNCTION_CONCAT, DROP_FUNCTION_INITCAP, DROP_FUNCTION_INSTR,
			DROP_FUNCTION_LPAD, DROP_FUNCTION_MOD, DROP_FUNCTION_NEXT_DAY,
			DROP_FUNCTION_RPAD, DROP_FUNCTION_SUBSTR,
			DROP_FUNCTION_TO_CHAR_DATE, DROP_FUNCTION_TO_CHAR_INT,
			DROP_FUNCTION_TO_DATE_CHAR, DROP_FUNCTION_TO_DATE_INT,
			DROP_FUNCTION_TO_NUMBER, DROP_FUNCTION_TO_YEAR, DROP_FUNCTION_TRUNC };

	/**
	 * The install step runs after the inherited insert returns, and any RuntimeException it throws
	 * reaches this method's caller.
	 */
	@Override
	public void insertDataRepositoryDefAttrValues(
			DataRepositoryDefBean dataRepDefBean) {
		super.insertDataRepositoryDefAttrValues(dataRepDefBean);
		createUserDefinedFunctions(dataRepDefBean);
	}

	/**
	 * Update takes the same path; because every drop runs before the installs, existing functions
	 * are replaced rather than created twice.
	 */
	@Override
	public void updateDataRepositoryDefAttrValues(
			DataRepositoryDefBean dataRepDefBean) {
		super.updateDataRepositoryDefAttrValues(dataRepDefBean);
		createUserDefinedFunctions(dataRepDefBean);
	}

	/**
	 * Returns one string per matching row, each the full API_TEXT read line by line with a newline
	 * after every line, including the last; stored text "A\r\nB" comes back as "A\nB\n".
	 */
	@SuppressWarnings("unchecked")
	private List<String> getMetadataApi(String apiName, int dbPlatformId) {
		List<String> apiLst = (List<String>) getAmJdbcTemplate().query(
				GET_METADATA_API,
				getHomePlatformId(),
				new Object[] { Integer.valueOf(0), apiName,
						Integer.valueOf(dbPlatformId) },
				new RowMapper() {
					@Override
					public Object mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						String text = null;
						StringBuffer api = new StringBuffer();
						BufferedReader lobjBufRdr = null;
						try {
							lobjBufRdr = new BufferedReader(rs
									.getCharacterStream("API_TEXT"));
							String lstrText = null;
							while ((lstrText = lobjBufRdr.readLine()) != null) {
								api.append(lstrText).append("\n");
							}
							text = api.toString();
						} catch (IOException e) {
							// Read and close errors become Spring's unchecked
							// LobRetrievalFailureException, so mapRow can report them without
							// widening its SQLException signature.
							throw new LobRetrievalFailureException(e
									.getMessage(), e);
						} finally {
							try {
								if (lobjBufRdr != null) {
									lobjBufRdr.close();
								}
							} catch (IOException e) {
								throw new LobRetrievalFailureException(e
										.getMessage(), e);
							}
						}

						return text;
					}

				});

		return apiLst;
	}

	/**
	 * This function sets the database compatibility level to the value passed in
	 * as the compatibility level.
	 * 
	 * @param conn
	 *            - the connection to the staging database
	 * @param dbName
	 *            - the name of the database
	 * @param compatibilityLevel
	 *            - integer value of the compatibility level
	 */
	private void setDatabaseCompatibilityLevel(Connection conn,
			String dbName, int compatibilityLevel) {
		// Quotes are doubled since the name is placed inside a string literal
		String sql = SET_DATABASE_COMPATIBILITY_LEVEL
				.replace("&dbName", dbName.replace("'", "''"));
		sql = sql
				.replace("&level", compatibilityLevel + "");
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			// Errors are printed, not thrown, so the caller goes on to create functions even if
			// the level was not changed.
			stmt.executeUpdate(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return;
	}

	/**
	 * The caller owns conn and must pass it open; this method closes only the one Statement it
	 * creates and reuses for every drop and install.
	 */
	public void createUserDefinedFunctions(
			DataRepositoryDefBean dataRepDefBean, Connection conn) {
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			// For update, we first need to drop all user defined functions
			// specific to the
			// currently installed platform first, if any.
			List<String> apiText = null;
			for (int i = 0; i < DROP_USER_DEFINED_FUNCTIONS.length; i++) {
				apiText = getMetadataApi(DROP_USER_DEFINED_FUNCTIONS[i],
						dataRepDefBean.getPlatformId());
				// Falls back to platform 1 when the repository's platform has no script for this
				// key; a repository on platform 5 with no Ceil drop script runs platform 1's.
				if (apiText == null || apiText.size() == 0) {
					apiText = getMetadataApi(DROP_USER_DEFINED_FUNCTIONS[i], 1);
				}
				try {
					// Only the first row's script runs; any further rows returned for the same key
					// are ignored.
					stmt.executeUpdate(apiText.get(0));
				} catch (Exception e) {
					// Includes functions that exist and those that do not.
					e.printStackTrace();
				}
			}
			// After attempting to drop all old user defined functions, we can
			// now create the new set.
			apiText = null;
			for (int i = 0; i < INSTALL_USER_DEFINED_FUNCTIONS.length; i++) {
				apiText = getMetadataApi(INSTALL_USER_DEFINED_FUNCTIONS[i],
						dataRepDefBean.getPlatformId());
				if (apiText == null || apiText.size() == 0) {
					apiText = getMetadataApi(INSTALL_USER_DEFINED_FUNCTIONS[i],
							1);
				}
				try {
					stmt.executeUpdate(apiText.get(0));
				} catch (Exception e) {
					e.printStackTrace();
					// The message joins the key and the exception text with no separator between
					// them.
					throw new RuntimeException(
							"Error encountered while creating function "
									+ INSTALL_USER_DEFINED_FUNCTIONS[i] + e);
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
			// Reached when createStatement fails, since each executeUpdate has its own catch
			// above.
			throw new RuntimeException(
					"Error setting compatibility level.  Details: " + e);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return;
	}

	private void createUserDefinedFunctions(
			DataRepositoryDefBean dataRepDefBean) {

		// Repositories with type id 2 get no functions at all.
		if (dataRepDefBean.getRepTypeId() == 2) {
			return;
		}

		// check if CompileILMFunctions is set to "N"
		String compileILMFunctions = null;
		try {
			RepositoryAttributeBean attribute = getRepositoryAttributeValue(
					COMPILE_ILM_FUNCTIONS, dataRepDefBean.getRepositoryId());
			if (attribute != null) {
				compileILMFunctions = attribute.getAttributeValue();
			} else {
				compileILMFunctions = "Y";
			}
			if ("N".equalsIgnoreCase(compileILMFunctions)) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while reading the attribute becomes a RuntimeException, and nothing is
			// installed.
			throw new RuntimeException(
					"The following exception occurred: " + e);
		}

		JdbcTemplate jdbcTemplateForStaging = null;
		try {
			// A staging template is obtained per repository id; the finally block hands it back to
			// closeJdbcTemplate even when a later step throws.
			jdbcTemplateForStaging = JdbcTemplateFactory
					.getJdbcTemplateForStaging(dataRepDefBean
							.getRepositoryId());
			Connection conn = null;
			conn = jdbcTemplateForStaging.getDataSource().getConnection();
			// Auto-commit makes each drop, create and sp_dbcmptlevel call take effect on its own,
			// with no explicit commit.
			conn.setAutoCommit(true);

			// The STAGING_USERNAME attribute value serves as the database name for sp_dbcmptlevel;
			// if that attribute is absent, calling getAttributeValue on null throws and is wrapped
			// below.
			String stagingDatabaseName = getRepositoryAttributeValue(
					"STAGING_USERNAME", dataRepDefBean.getRepositoryId())
					.getAttributeValue();
			// The level is set before any function script runs, so every create statement executes
			// under level 90.
			setDatabaseCompatibilityLevel(conn, stagingDatabaseName,
					DATABASE_COMPATIBILITY_LEVEL);

			// Passes the open staging connection to the public overload, which does the drops and
			// installs.
			createUserDefinedFunctions(dataRepDefBean, conn);

		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(
					"The following exception occurred: " + e);

		} finally {
			// Runs on success and on every failure above, including an early exception from
			// getJdbcTemplateForStaging that leaves the template null.
			JdbcTemplateFactory.closeJdbcTemplate(jdbcTemplateForStaging);
		}
	}
}
