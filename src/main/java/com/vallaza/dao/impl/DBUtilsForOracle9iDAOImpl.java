/*
 * Oracle 9i variant whose only change is a dropTable that quotes the schema and table names
 * through StringUtil.surroundWithQuotes and runs directly on the JdbcTemplate.
 */
package com.vallaza.dao.impl;

import com.vallaza.util.StringUtil;

import org.springframework.jdbc.core.JdbcTemplate;

public class DBUtilsForOracle9iDAOImpl extends DBUtilsForOracleDAOImpl {

	@Override
	public void dropTable(String tableName, String schemaName, JdbcTemplate jdbcTemplate) {
		String sqlStr = "DROP TABLE " + StringUtil.surroundWithQuotes(schemaName) + "." + StringUtil.surroundWithQuotes(tableName);
		jdbcTemplate.execute(sqlStr);
	}

}
