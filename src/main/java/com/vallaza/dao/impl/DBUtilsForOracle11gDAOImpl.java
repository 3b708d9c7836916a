/*
 * Oracle 11g variant that adds interval-partition detection by reading the INTERVAL column of
 * ALL_PART_TABLES for the given owner and table.
 */
package com.vallaza.dao.impl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class DBUtilsForOracle11gDAOImpl  extends DBUtilsForOracleDAOImpl{

	@Override
	public boolean isPartitionTypeInterval(JdbcTemplate jdbcTemplate,String tableName, String schemaName) {
		 String type_sql = "select INTERVAL from ALL_PART_TABLES where owner = ? and table_name = ?";
		 Object[] args=new Object[]{schemaName,tableName};
	        boolean interval = false;
	        List<String> type_list = jdbcTemplate.query(type_sql, args, new RowMapper<String>() {
		         public String mapRow(ResultSet rs, int rowNum) throws SQLException {
		        	 return rs.getString("INTERVAL");
		         }
		     });
	        // A non-null INTERVAL in the first row means the table is interval-partitioned. No
	        // row, which covers an unpartitioned or invisible table, gives false. Owner and name
	        // are bound as given, so their case must match the dictionary.
	        if(type_list.size()>0 && type_list.get(0) !=null){
	        	interval = true;
	        }
	        log.debug("Is Pattition interval ? : "+interval);
		 return interval;
	 }


}
