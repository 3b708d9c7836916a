/*
 * Serves menu HTML and help records from the home repository. getMenuHtml hands rendering to a
 * MakeMenu built from the stored template and platform id, and getHelpRecord reads one help row by
 * window name. Both depend on amJdbcTemplate and homePlatformId, which the constructor or setters
 * supply.
 */
package com.vallaza.dao.impl;

import com.vallaza.dao.MenuDAO;
import com.vallaza.jdbc.AMJdbcTemplate;
import com.vallaza.util.MakeMenu;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.RowMapper;

public class MenuDAOImpl implements MenuDAO {

	public AMJdbcTemplate amJdbcTemplate;

	public int homePlatformId;
	
	private final Log logger = LogFactory.getLog(MenuDAOImpl.class);
	
	/**
	 * The Integer platform id is unboxed into an int, so a null value throws a
	 * NullPointerException.
	 */
	public MenuDAOImpl(AMJdbcTemplate _amJdbcTemplate, Integer _homePlatformId) {
		amJdbcTemplate = _amJdbcTemplate;
		homePlatformId = _homePlatformId;
	}
	
	/**
	 * Defaults the locale to English; a null id throws when it is unboxed.
	 */
	@Override
	public String getMenuHtml(Integer userId,Integer menuId) throws Exception {
		return getMenuHtml(userId.intValue(),menuId.intValue(), Locale.ENGLISH);
	}


	@Override
	public String getMenuHtml(int userId,int menuId, Locale userLocale) throws Exception {
		logger.info("Start Constructing Menu");
		StringBuffer menuHtml=new StringBuffer();
		
				
		// A new MakeMenu is built on every call, so nothing is kept between requests.
		MakeMenu menu=new MakeMenu(amJdbcTemplate,homePlatformId);
		
		menuHtml=new StringBuffer(menu.getMenuHTML(Integer.valueOf(userId),Integer.valueOf(menuId),userLocale));
		
		logger.info("End of Constructing Menu...");
		
		return menuHtml.toString();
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

	/**
	 * The window name is uppercased before the lookup. The result joins FORM_NAME, WINDOW_NAME,
	 * CONTEXT, HELP_TEXT and ENABLED_FLAG with commas, and null columns appear as "null". Any
	 * exception from the lookup returns an empty string.
	 */
	@Override
	public String getHelpRecord(String windowName) throws Exception {
		String list = "";
		windowName = windowName != null ? windowName.toUpperCase() : windowName;
		try {
			list = (String) amJdbcTemplate.queryForObject("AM#GET_HELP_RECORD#SELECT",homePlatformId, new Object[]{windowName}, 
							new RowMapper(){
								public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
									String totalStr = "";
									String formName = rs.getString("FORM_NAME");
									String windowName = rs.getString("WINDOW_NAME");
									String context = rs.getString("CONTEXT");
									String helpText = rs.getString("HELP_TEXT");
									String enabledFlag = rs.getString("ENABLED_FLAG");
									totalStr = formName+","+windowName+","+context+","+helpText+","+enabledFlag;
									return totalStr;
								}
							}
				);
		} catch (Exception e) {
			list = "";
			logger.info("Exception ignored. Let empty help link to be returned");
		}
		return list;
	}


}
