/*
 * Reads and writes system profile attributes through named SQL statements for the home platform.
 * Reading maps each row to a bean, decrypts password-type values and falls back to defaults.
 * Writing updates a row or inserts one when none matched, and a change to attribute 74 also shifts
 * user expiry dates. Product platform rows are counted and rewritten with queries loaded from a
 * properties file under WEB-INF, whose path is built from the servlet context.
 */
package com.vallaza.dao.impl;

import com.vallaza.constants.InformiaConstants;
import com.vallaza.dao.DataRepositoryDAO;
import com.vallaza.dao.MenuDAO;
import com.vallaza.dao.SystemProfileDAO;
import com.vallaza.domain.impl.SystemProfileBean;
import com.vallaza.encrypt.Encryptor;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.jdbc.AMJdbcTemplate;
import com.vallaza.util.DateUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.support.rowset.SqlRowSet;

public class SystemProfileDAOImpl implements SystemProfileDAO, InformiaConstants {

	private AMJdbcTemplate amJdbcTemplate;
	private int homePlatformId;
	private Log logger = LogFactory.getLog(getClass());
	List<SystemProfileBean> systemprofileList;

	/**
	 * Uses profile type 1.
	 */
	public List<SystemProfileBean> getsystemProfileList() {
		return this.getsystemProfileList(1);
	}

	/**
	 * Method to get the System Profile details based on the Profile/Section
	 * selected.
	 * 
	 * @return List
	 */
	public List<SystemProfileBean> getsystemProfileList(int profileType) {
		logger.info("Inside getUserAttributes()" + getClass().getName());
		List<SystemProfileBean> systemProfileList = new ArrayList<SystemProfileBean>();

		String strSqlLabel = "";
		// Each type from 1 to 6 selects one statement label; any other value matches no case and
		// keeps the initial label.
		switch (profileType) {
		case 1:
			strSqlLabel = "Platform#systemprofile#getsystemprofileDetails";
			break;
		case 2:
			strSqlLabel = "AM#SYSTEMPROFILE#GetIDEProfileDetails";
			break;
		case 3:
			strSqlLabel = "AM#SYSTEMPROFILE#GetDDPProfileDetails";
			break;
		case 4:
			strSqlLabel = "AM#SYSTEMPROFILE#GetDORProfileDetails";
			break;
		case 5:
			strSqlLabel = "AM#SYSTEMPROFILE#GetSecurityProfileDetails";
			break;
		case 6: // Visualization Profile
			strSqlLabel = "AM#SYSTEMPROFILE#GetVisualizationProfileDetails";
			break;

		}
		SqlRowSet rowSet = amJdbcTemplate.queryForRowSet(strSqlLabel,
				this.homePlatformId);

		while (rowSet.next()) {

			SystemProfileBean abean = new SystemProfileBean();
			abean.setAttrId(rowSet.getInt("ATTR_ID"));
			abean.setAttrName(rowSet.getString("ATTR_NAME"));
			abean.setAttrPrompt(rowSet.getString("ATTR_PROMPT"));
			abean.setAttrDataType(rowSet.getString("ATTR_DATA_TYPE"));
			String defaultVal = rowSet.getString("DEFAULT_VALUE");
			abean.setAttrDefaultValue(defaultVal);
			abean.setAttrDisplayElement(rowSet.getString("ATTR_DISPLAY_ELEMENT"));
			String attrVal = "";
			// Password-type values are decrypted with the encryptor bean; if decryption throws,
			// the stored text is used as it is.
			if ("PASSWORD".equalsIgnoreCase(abean.getAttrDisplayElement())) {
				Encryptor enc = (Encryptor) AMBeanFactory.get("encryptor");
				try {
					attrVal = enc.decrypt(rowSet.getString("ATTR_VALUE"));

				} catch (Exception e) {
					e.printStackTrace();
					attrVal = rowSet.getString("ATTR_VALUE");
				}
			} else {
				attrVal = rowSet.getString("ATTR_VALUE");
			}
			// A null value falls back to the default value, or to an empty string when the default
			// is also null.
			if (attrVal == null || attrVal.length() < 0) {
				if (defaultVal == null || defaultVal.length() < 0) {
					abean.setAttrValue("");
				} else {
					abean.setAttrValue(rowSet.getString("DEFAULT_VALUE"));
				}
			} else {
				abean.setAttrValue(attrVal);
			}
			// Names starting with USER_ mark user attributes, and names starting with USER_PWD_
			// are also password attributes, so USER_PWD_CHANGE_INTERVAL sets both flags.
			if (abean.getAttrName().startsWith("USER_")) {
				abean.setUserAttribute(true);
				if (abean.getAttrName().startsWith("USER_PWD_")) {
					abean.setPasswordAttribute(true);
				}
			}
			systemProfileList.add(abean);
		}

		return systemProfileList;
	}

	/**
	 * Method to update System profile attribute details based on attr_id and
	 * the value passed.
	 * 
	 * @param attrId
	 *            ,attrValue
	 */
	public void updateSysProfileDetails(int attrId, String attrValue) {
		// Records the change with user id 0.
		this.updateSysProfileDetails(attrId, attrValue, 0);
	}

	public void updateSysProfileDetails(int attrId, String attrValue, int userId) {
		logger.info("Attr Id " + attrId);
		logger.info("Attr Value " + attrValue);
		DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO) AMBeanFactory
				.get("dataRepositoryDAO", this.homePlatformId);
		String oldPasswordChangeInterval = null;
		try {
			// The interval is read before the update so that the old value is still there to
			// compute the shift for attribute 74.
			oldPasswordChangeInterval = dataRepositoryDAO
					.getRepositoryAttributeValue("USER_PWD_CHANGE_INTERVAL", 0)
					.getAttributeValue();
		} catch (Exception e) {
			// A failed read stops the method before any row is changed.
			throw new RuntimeException(
					"Error fetching attribute value from repository: " + e);
		}

		Timestamp currentDate = DateUtil.getCurrentDate();

		int rowsUpdated = amJdbcTemplate
				.update("Platform#systemprofile#updateSysProfileDetails",
						this.homePlatformId, new Object[] { attrValue,
								currentDate, new Integer(userId),new Integer(attrId) });

		// No row matched the attribute id, so a new row is inserted, with the timestamp and the
		// user id each passed twice.
		if (rowsUpdated == 0) {
			amJdbcTemplate.update(
					"Platform#systemprofile#InsertSysProfileDetails",
					this.homePlatformId,
					new Object[] { new Integer(attrId), attrValue, currentDate,
							new Integer(userId), currentDate, new Integer(userId) });
		}

		// password change interval changed: shift user expiry dates by the difference
		if (attrId == 74) {
			// For example, an old interval of 90 and a new value of 60 give "-30", which is bound
			// as an INTEGER. Both values must parse as integers, or a NumberFormatException is
			// thrown after the attribute has already been written.
			String diffBetweenNewValueAndOldValue = Integer
					.parseInt(attrValue)
					- Integer.parseInt(oldPasswordChangeInterval) + "";
			amJdbcTemplate.update(
					"Platform#systemprofile#updateUserExpireDate",
					this.homePlatformId,
					new Object[] { diffBetweenNewValueAndOldValue },
					new int[] { Types.INTEGER });

		}

	}

	/**
	 * Method to fetch the location of the external storage queries properties file
	 * 
	 */
	public String propertiesFilePath() {

		// The last three characters, "WEB", are cut off to reach the context root, so a real path
		// of /app/WEB gives /app/WEB-INF/ followed by the properties file name.
		String strWebPath = AMBeanFactory.getContext().getRealPath("/WEB");
		String strContextPath = strWebPath.substring(0,
				strWebPath.length() - 3);
		String configFilePath = strContextPath + "WEB-INF"
				+ File.separator + "external-storage-queries.properties";
		return configFilePath;

	}

	/**
	 * Method to delete and re-insert the product platforms when they are not
	 * already present
	 * 
	 */

	public void updateProductPlatforms() {
		logger.info("-------->updateProductPlatforms-------->");
		Properties prop = new Properties();
		String deleteQueryForProductPlatforms = "";
		String insertQueryForProductPlatforms = "";
		// If the file cannot be read, an unchecked exception is thrown and no statement is run.
		try (FileInputStream in = new FileInputStream(propertiesFilePath())) {
			prop.load(in);
			deleteQueryForProductPlatforms = prop
					.getProperty("externalstorage_deletequery");
			insertQueryForProductPlatforms = prop
					.getProperty("externalstorage_insertquery");
		} catch (IOException e) {
			throw new RuntimeException(
					"Error reading external storage queries file", e);
		}

		// Delete and insert run only when the count is not 1, for example 0 or 2; a count of
		// exactly 1 leaves the rows as they are. getProductPlatform reads the properties file
		// again.
		if (this.getProductPlatform() != 1) {
			amJdbcTemplate.execute(deleteQueryForProductPlatforms);
			amJdbcTemplate.update(insertQueryForProductPlatforms);
		}

	}

	/**
	 * Method to check the presence of existing product platforms
	 * 
	 */
	public int getProductPlatform() {
		Properties prop = new Properties();
		String selectQueryForProductPlatforms = "";
		try (FileInputStream in = new FileInputStream(propertiesFilePath())) {
			prop.load(in);
			selectQueryForProductPlatforms = prop
					.getProperty("externalstorage_selectquery");
		} catch (IOException e) {
			throw new RuntimeException(
					"Error reading external storage queries file", e);
		}
		// The select query must return a single integer count.
		int productPlatformCount = amJdbcTemplate
				.queryForInt(selectQueryForProductPlatforms);
		return productPlatformCount;

	}

	public AMJdbcTemplate getAmJdbcTemplate() {
		return amJdbcTemplate;
	}

	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}

	public int getHomePlatformId() {
		return homePlatformId;
	}

	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}

	public List<String> getSPAuthenticationModes() {
		return null;
	}

	public String getHelpRecord(String windowName) {
		String helpPage = null;
		try {
			MenuDAO menuDAO = (MenuDAO) AMBeanFactory.get("menuDAO");
			helpPage = menuDAO.getHelpRecord(windowName);
			return helpPage;
		} catch (Exception e) {
			// Any failure in looking up or calling the menu DAO is rethrown as an unchecked
			// exception.
			throw new RuntimeException(e);
		}
	}

}
