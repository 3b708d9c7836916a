/*
 * Overrides the parent DAO's DDL helpers for Netezza. Each method joins schema and table as
 * unquoted "schema.table", builds a DROP, TRUNCATE, ALTER or DROP INDEX string, and runs it
 * through one of two local executors. Both executors take their own connection from the
 * JdbcTemplate's DataSource instead of going through the template. executeSql commits explicitly
 * when auto-commit is off, while executeautocommitSql turns auto-commit on for the one statement.
 * Both wrap SQLException in the unchecked SqlException. doesTableExist reads JDBC metadata and
 * keeps only the last dotted part of the schema name.
 */
package com.vallaza.dao.impl;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

public class DBUtilsForNetezzaAdapterDAOImpl extends DBUtilsDAOImpl {

	@Override
	public void dropTable(String tableName, String schemaName,
			JdbcTemplate jdbcTemplate) {
		// Schema "ADMIN" and table "T1" give "DROP TABLE ADMIN.T1". It goes through executeSql, so
		// the drop is committed even when the pooled connection is not auto-committing.
		String sqlStr = "DROP TABLE " + schemaName + "." + tableName;
		System.out.println("drop table : "+sqlStr);
		executeSql(sqlStr, jdbcTemplate);
	}

	@Override
	public void purgeTable(String tableName, String schemaName,
			JdbcTemplate jdbcTemplate, boolean reuseStorage) {

		String sqlStr = null;
		if (reuseStorage) {
			sqlStr = "TRUNCATE TABLE " + schemaName + "." + tableName;
		} else {
			sqlStr = "TRUNCATE TABLE " + schemaName + "." + tableName;
		}
		System.out.println("truncate table : "+sqlStr);
		// The truncate goes through the auto-commit executor, so it takes effect as its own
		// statement rather than through an explicit commit.
		executeautocommitSql(sqlStr, jdbcTemplate);
	}

	@Override
	public void addColumnToTable(String tableName, String columnName,
			String columnType, String schemaName, JdbcTemplate jdbcTemplate) {
		// Gives, for example, "ALTER TABLE S.T ADD C INTEGER". columnType is inserted verbatim, so
		// it must already be a complete type clause.
		String stmt = "ALTER " + "TABLE " + schemaName + "." + tableName + " "
				+ "ADD " + columnName + " " + columnType;

		log.info(stmt);

		executeautocommitSql(stmt, jdbcTemplate);
	}

	// With default value Param
	@Override
	public void addColumnToTable(String tableName, String columnName,
			String columnType, String schemaName, JdbcTemplate jdbcTemplate,
			String defaultValue) {
		// defaultValue is wrapped in single quotes as a literal, so "N" gives "... DEFAULT 'N'". A
		// null defaultValue becomes the text 'null', because string concatenation turns null into
		// "null".
		String stmt = "ALTER " + "TABLE " + schemaName + "." + tableName + " "
				+ "ADD " + columnName + " " + columnType + " DEFAULT '"
				+ defaultValue + "'";

		log.info(stmt);

		executeautocommitSql(stmt, jdbcTemplate);
	}

	@Override
	public void dropColumnFromTable(String tableName, String columnName,
			String schemaName, JdbcTemplate jdbcTemplate) {
		String stmt = "ALTER " + "TABLE " + schemaName + "." + tableName + " "
				+ "DROP " + "COLUMN " + columnName;

		log.info(stmt);

		executeautocommitSql(stmt, jdbcTemplate);
	}

	/**
	 * The tablespace names and options are ignored, and the statement runs exactly as it was
	 * built.
	 */
	@Override
	public void executeCreateTable(JdbcTemplate jdbcTemplate,
			StringBuffer createStatement,
			String dataTablespace, String indexTablespace,
			int options)
			throws Exception {
		executeSql(createStatement.toString(), jdbcTemplate);
	}

	/**
	 * The tablespaces and indexOrganized are ignored here as well.
	 */
	@Override
	protected void executeCreateTable(JdbcTemplate jdbcTemplate,
			StringBuffer createStatement,
			String dataTablespace, String indexTablespace, boolean indexOrganized)
			throws Exception {
		executeSql(createStatement.toString(), jdbcTemplate);
	}

	@Override
	public void executeCreateTable(JdbcTemplate jdbcTemplate,
			StringBuffer createStatement,
			String dataTablespace, String indexTablespace) throws Exception {
		executeSql(createStatement.toString(), jdbcTemplate);
	}

	/**
	 * Alter statements take the auto-commit path, like the column add and drop methods above.
	 */
	@Override
	public void executeAlterTable(JdbcTemplate jdbcTemplate,
			StringBuffer alterStatement) throws Exception {
		executeautocommitSql(alterStatement.toString(), jdbcTemplate);
	}

	@Override
	public void executeCreateIndex(JdbcTemplate jdbcTemplate,
			StringBuffer createStatement, String dataTablespace, String indexTablespace) throws Exception {
		executeSql(createStatement.toString(), jdbcTemplate);
	}

	@Override
	public void dropTableIndexes(JdbcTemplate jdbcTemplate,
			String schemaName, String tableName) throws Exception {
		// Each key is an index name and its value is an optional qualifier to put in front of that
		// name.
		Map<String, String> indexes = getIndexesForTable(jdbcTemplate,  schemaName, tableName);
		if (indexes != null) {
			for (String index : indexes.keySet()) {

				String indexQualifier = indexes.get(index);
				String sql = "";

				// A null or whitespace-only qualifier gives "DROP INDEX IX1", otherwise "DROP
				// INDEX Q.IX1".
				if (indexQualifier == null
						|| indexQualifier.trim().length() == 0) {
					sql = "DROP INDEX " + index;
				} else {
					sql = "DROP INDEX " + indexQualifier + "." + index;
				}

				// Each drop opens and commits on its own connection. A failure throws SqlException
				// and ends the loop, and the drops that already ran stay committed.
				executeSql(sql, jdbcTemplate);
			}
		}
	}

	/**
	 * Opens a fresh connection from the DataSource and executes one statement. It commits only if
	 * auto-commit is off, rolls back on failure, and always closes the statement and then the
	 * connection.
	 */
	public void executeSql(String sql, JdbcTemplate jdbcTemplate) {
		Connection conn = null;
		Statement  stmt = null;
		try {
			conn = jdbcTemplate.getDataSource().getConnection();
			stmt = conn.createStatement();
			stmt.execute(sql);
			// The commit is explicit when auto-commit is off, so the change does not depend on the
			// pooled connection's auto-commit setting.
			if (!conn.getAutoCommit())
				conn.commit();
		} catch (SQLException e) {
			System.out.println(sql);
			e.printStackTrace();
			// Rollback is attempted only when auto-commit is off. If the rollback itself fails,
			// its SqlException is thrown instead of the one for the original error.
			try {
				if (conn != null && !conn.getAutoCommit())
					conn.rollback();
			} catch (SQLException e1) {
				throw new SqlException("The following exception occurred: "
						+ e1.getMessage(), e1);
			}
			throw new SqlException("The following exception occurred: "
					+ e.getMessage(), e);
		} finally {
			// A failure while closing throws SqlException from finally, which replaces any
			// exception already thrown from the catch block.
			try {
				if (stmt != null)
					stmt.close();
				if (conn != null)
					conn.close();
			} catch (SQLException e1) {
				throw new SqlException("The following exception occurred: "
						+ e1.getMessage(), e1);
			}

		}
	}
	/**
	 * Turns auto-commit on before executing so the statement commits by itself, then turns it off
	 * again before the connection is closed.
	 */
	public void executeautocommitSql(String sql, JdbcTemplate jdbcTemplate) {
		Connection conn = null;
		Statement  stmt = null;
		try {
			conn = jdbcTemplate.getDataSource().getConnection();
			stmt = conn.createStatement();
			conn.setAutoCommit(true);
			stmt.execute(sql);
			conn.setAutoCommit(false);
		} catch (SQLException e) {
			System.out.println(sql);
			e.printStackTrace();
			try {
				// When execute fails, auto-commit is still true at this point, so no rollback is
				// attempted.
				if (conn != null && !conn.getAutoCommit())
					conn.rollback();
			} catch (SQLException e1) {
				throw new SqlException("The following exception occurred: "
						+ e1.getMessage(), e1);
			}
			throw new SqlException("The following exception occurred: "
					+ e.getMessage(), e);
		} finally {
			try {
				if (stmt != null)
					stmt.close();
				if (conn != null)
					conn.close();
			} catch (SQLException e1) {
				throw new SqlException("The following exception occurred: "
						+ e1.getMessage(), e1);
			}

		}
	}

	/**
	 * An unchecked wrapper, so callers need no throws clause. Every message starts with the same
	 * prefix followed by the driver's message.
	 */
	public static class SqlException extends RuntimeException {

		private static final long serialVersionUID = 1L;

		public SqlException(String message, Throwable t) {
			super(message, t);
		}
	}

	@Override
	public boolean doesTableExist(String tableName, String schemaName,
								  JdbcTemplate jdbcTemplate, boolean includeTablesOnly) {
		ResultSet rset=null;
		Connection conn=null;
		String newSchema=null;
		// Only the part after the last dot is kept, so "DB.ADMIN" becomes "ADMIN". A null
		// schemaName throws NullPointerException here.
		if(schemaName.contains(".")){
			int startIndex = schemaName.lastIndexOf(".")+1;
			int endIndex = schemaName.length();
			newSchema=schemaName.substring(startIndex, endIndex);
		}
		else
		{
			newSchema=schemaName;
		}
		try {
			conn = jdbcTemplate.getDataSource().getConnection();
			DatabaseMetaData metadata = conn.getMetaData();
			// Matches tables only, or also synonyms, views and aliases.
			if(includeTablesOnly){
				rset=metadata.getTables(null, newSchema, tableName, new String[] {"TABLE"});
			}else{
				rset=metadata.getTables(null, newSchema, tableName, new String[] {"TABLE", "SYNONYM", "VIEW", "ALIAS"});
			}
			// One matching row is enough. tableName is passed as a JDBC metadata pattern, so "_"
			// and "%" in it act as wildcards.
			if(rset.next()){
				return true;
			}
			else{
				return false;
			}
		} catch (SQLException sqle) {
			// Here SQLException is rethrown as a plain RuntimeException, not as SqlException.
			throw new RuntimeException(sqle);
		}finally{
			try {
				if(rset != null){
					rset.close();
				}
				if(conn != null){
					conn.close();
				}
			}
			catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	public boolean doesTableExist(String tableName, String schemaName,
								  JdbcTemplate jdbcTemplate) {
		// This overload also counts synonyms, views and aliases as existing.
		return doesTableExist(tableName, schemaName, jdbcTemplate, false);
	}
}
