package com.vallaza.dao.impl;

import com.vallaza.util.StringUtil;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * DB2 for IBM i variant. Tablespace arguments are ignored, and table existence is checked through
 * QSYS2.SYSTABLES.
 */
public class DBUtilsForDb2As400AdapterDAOImpl extends DBUtilsForDb2AdapterDAOImpl {

	protected static final String DOES_TABLE_EXIST_SQL = "SELECT count(1) FROM QSYS2.SYSTABLES WHERE TABLE_NAME = ? AND TABLE_SCHEMA = ?";

	/**
	 * No IN clause is added here. Only the statement normalization runs.
	 */
	public void executeCreateTable(JdbcTemplate jdbcTemplate, StringBuffer createStatement, String dataTablespace, String indexTablespace) throws Exception {
		createStatement = new StringBuffer(fixStatement(createStatement.toString()));
		executeSql(createStatement.toString(), jdbcTemplate);
	}
	
	public void executeCreateIndex(JdbcTemplate jdbcTemplate, StringBuffer createStatement, String dataTablespace, String indexTablespace) throws Exception {
		createStatement = new StringBuffer(fixStatement(createStatement.toString())); 
		executeSql(createStatement.toString(), jdbcTemplate);
	}
	
	/**
	 * Same normalization as the UDB variant. Every dot, including those in literals, gains a
	 * following space.
	 */
	private static String fixStatement(String str) {
		  String newString = new String(str);
		  //insert space after every full stop...
		  newString = StringUtil.replaceAll(newString, ".", ". ");
		  
		  //remove any 0x85 characters in the text
		  char spcl = 0x85;
		  newString = newString.replace(spcl, ' ');
		  
		  //insert spaces around equals signs...
		  newString = newString.replaceAll("=", " = ");
		  
		  //remove any new lines...
		  newString = newString.replaceAll("\n"," ");
		  newString = newString.replaceAll("\r"," ");
		  newString = newString.replaceAll("\t"," ");
		  
		  //insert spaces just before and after any commas
		  newString = newString.replaceAll(",", " , ");
		  
		  //insert spaces just before and after any open or close parenthesis
		  newString = StringUtil.replaceAll(newString, "(", " ( ");
		  newString = StringUtil.replaceAll(newString, ")", " ) ");
		  
		  //squeeze spaces
		  while (newString.indexOf("  ") != -1) {
			  newString = newString.replaceAll("  ", " ");
		  }
		  return newString;
	}

	/**
	 * Names are bound exactly as given, with no quote stripping. A DataAccessException is passed
	 * on to the caller rather than read as "table absent".
	 */
	public boolean doesTableExist(String tableName, String schemaName,
			JdbcTemplate jdbcTemplate, boolean includeTablesOnly) {
		try {
			int count = jdbcTemplate.queryForInt(DOES_TABLE_EXIST_SQL,
					new Object[] { tableName,schemaName});
			if (count <= 0)
				return false;
		} catch (DataAccessException se) {
			throw se;
		}
		return true;
	}
}
