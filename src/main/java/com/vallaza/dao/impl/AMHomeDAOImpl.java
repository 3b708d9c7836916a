/*
 * Reads the home repository's settings through AMJdbcTemplate, keyed by homePlatformId, which
 * starts at 1 and can be replaced through its setter. getAMHome folds name/value rows into a
 * DbDataRepositoryBean. getMailServer returns the configured mail server and turns an empty result
 * into an Exception carrying a user-facing message.
 */
package com.vallaza.dao.impl;

import com.vallaza.dao.AMHomeDAO;
import com.vallaza.domain.impl.DbDataRepositoryBean;
import com.vallaza.jdbc.AMJdbcTemplate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;

public class AMHomeDAOImpl implements AMHomeDAO {
	
	private AMJdbcTemplate amJdbcTemplate;
	private int homePlatformId = 1;

	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}

	public AMJdbcTemplate getAmJdbcTemplate() {
		return amJdbcTemplate;
	}

	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
		
	}

	public int getHomePlatformId() {
		return homePlatformId;
	}

	@Override
	public DbDataRepositoryBean getAMHome() throws Exception {
		
		List rows = amJdbcTemplate.query("AM#HomeRepositoryDetails#Select",homePlatformId, new RowMapper() {
			@Override
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				String[] row = new String[2];
				row[0] = rs.getString("ATTR_NAME");
				row[1] = rs.getString("ATTR_VALUE");
				return row;
			}
		});

		// A later row overwrites an earlier one with the same ATTR_NAME. An absent name makes its
		// setter below receive null.
		HashMap map = new HashMap<String, String>();

		for (int i = 0; i < rows.size(); i++) {
			String[] row = (String[]) (String[]) rows.get(i);
			map.put(row[0], row[1]);

		}

		DbDataRepositoryBean dbDataRepositoryBean = new DbDataRepositoryBean();
		dbDataRepositoryBean.setHost((String) map.get("HOST"));
		dbDataRepositoryBean.setAppsUserName((String) map.get("APPS_USERNAME"));
		dbDataRepositoryBean.setAppsPassword((String) map.get("APPS_PASSWORD"));
		dbDataRepositoryBean.setPort((String) map.get("PORT"));
		dbDataRepositoryBean.setSid((String) map.get("SID"));
		// PLATFORM_ID must be present and numeric. A row ("PLATFORM_ID", "3") yields 3, while a
		// missing or non-numeric value makes Integer.parseInt throw NumberFormatException.
		int platformId = Integer.parseInt((String)map.get("PLATFORM_ID"));
		dbDataRepositoryBean.setPlatformId(platformId);
		return dbDataRepositoryBean;
	}

	@Override
	public String getMailServer() throws Exception {
		
		String mailServer = "";
		try{
			// The empty string only supplies String.class as the required result type.
			mailServer = (String) amJdbcTemplate.queryForObject("AM#HomeMailServer#Select",homePlatformId,mailServer.getClass());
		}catch(EmptyResultDataAccessException e){
			throw new Exception("There is no mail server configured. Contact a Data Archive administrator.");
		}
		return mailServer;
	}

	}
