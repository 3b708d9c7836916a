/*
 * Adapts the DBUtilsDAOImpl operations to a database whose catalog table is DBC.TABLES and whose
 * tables are created as MULTISET. The statement methods fetch a connection from the template's
 * DataSource, turn on auto-commit, execute one statement, commit, and in finally close the
 * statement and pass the template to JdbcTemplateFactory.closeJdbcTemplate. doesTableExist counts
 * matching DBC.TABLES rows. getCreateTableScript only builds CREATE text from ColumnBeans and does
 * not run it. The DB link methods only log a warning.
 */
package com.vallaza.dao.impl;

import com.vallaza.domain.impl.ColumnBean;
import com.vallaza.domain.impl.RepositoryAttributeBean;
import com.vallaza.jdbc.JdbcTemplateFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

public class DBUtilsForTeradataDAOImpl extends DBUtilsDAOImpl {

	/**
	 * These three names are used only by getTypesToBeIgnoredToSetLength to adjust the parent's
	 * list.
	 */
	private static String TIMESTAMP = "TIMESTAMP";
	private static String DATE = "DATE";
	private static String TIMESTAMP_6 = "TIMESTAMP(6)";
	/**
	 * UPPER on both sides, plus upper-cased arguments, makes the lookup ignore case.
	 */
	private static String FIND_TABLE_QUERY = "SELECT COUNT(*) FROM DBC.TABLES WHERE UPPER(DATABASENAME) = UPPER(?) AND UPPER(TABLENAME) = UPPER(?)";
	
	/**
	 * Runs the given text as a single prepared statement; any failure is logged and rethrown
	 * unchanged.
	 */
	@Override
	public void executeAlterTable(JdbcTemplate jdbcTemplate,
			StringBuffer alterStatement) throws Exception {
		Connection con = null;
		PreparedStatement pstmt = null;
		try {
			con = jdbcTemplate.getDataSource().getConnection();
			con.setAutoCommit(true);
			pstmt = con.prepareStatement(alterStatement.toString());
			pstmt.execute();
			con.commit();
		} catch (Exception e) {
			log.debug("Create Table Statement: " + alterStatement);
			e.printStackTrace();
			throw e;
		} finally {
			if (pstmt != null)
				pstmt.close();
			// Runs whether or not execution failed, after the statement is closed.
			JdbcTemplateFactory.closeJdbcTemplate(jdbcTemplate);
		}
	}

	/**
	 * The tablespace arguments are not used; the statement text is run exactly as given.
	 */
	@Override
	public void executeCreateIndex(JdbcTemplate jdbcTemplate,
			StringBuffer createStatement, String dataTablespace,
			String indexTablespace) throws Exception {
		Connection con = null;
		PreparedStatement pstmt = null;
		try {
			con = jdbcTemplate.getDataSource().getConnection();
			con.setAutoCommit(true);
			
			pstmt = con.prepareStatement(createStatement.toString());
			pstmt.execute();
			con.commit();
		} catch (Exception e) {
			log.debug("Create Table Statement: " + createStatement);
			e.printStackTrace();
			throw e;
		} finally {
			if (pstmt != null)
				pstmt.close();
			JdbcTemplateFactory.closeJdbcTemplate(jdbcTemplate);
		}

	}

	/**
	 * indexOrganized is dropped and the call goes to the four-argument overload.
	 */
	@Override
	protected void executeCreateTable(JdbcTemplate jdbcTemplate,
			StringBuffer createStatement, String dataTablespace,
			String indexTablespace, boolean indexOrganized) throws Exception {
		executeCreateTable(jdbcTemplate, createStatement, dataTablespace,
				indexTablespace);
	}

	/**
	 * options is dropped the same way, so every create-table path ends in the same method.
	 */
	@Override
	public void executeCreateTable(JdbcTemplate jdbcTemplate,
			StringBuffer createStatement, String dataTablespace,
			String indexTablespace, int options) throws Exception {
		executeCreateTable(jdbcTemplate, createStatement, dataTablespace,
				indexTablespace);
	}

	@Override
	public void executeCreateTable(JdbcTemplate jdbcTemplate,
			StringBuffer createStatement, String dataTablespace,
			String indexTablespace) throws Exception {
		Connection con = null;
		PreparedStatement pstmt = null;
		try {
			con = jdbcTemplate.getDataSource().getConnection();
			con.setAutoCommit(true);
			
			pstmt = con.prepareStatement(createStatement.toString());
			pstmt.execute();
			con.commit();
		} catch (Exception e) {
			log.debug("Create Table Statement: " + createStatement);
			e.printStackTrace();
			throw e;
		} finally {
			if (pstmt != null)
				pstmt.close();
			JdbcTemplateFactory.closeJdbcTemplate(jdbcTemplate);
		}

	}

	/**
	 * Changes the list returned by the parent: TIMESTAMP and TIMESTAMP(6) keep their length, and
	 * DATE loses it. Example: a parent list holding TIMESTAMP and not DATE comes back holding DATE
	 * and not TIMESTAMP; removing a missing entry changes nothing.
	 */
	@Override
	protected List<String> getTypesToBeIgnoredToSetLength() {
		List<String> typesToBeIgnoredToSetLength = super.getTypesToBeIgnoredToSetLength();
		typesToBeIgnoredToSetLength.remove(TIMESTAMP);
		typesToBeIgnoredToSetLength.add(DATE);
		typesToBeIgnoredToSetLength.remove(TIMESTAMP_6);
		return typesToBeIgnoredToSetLength;
	}
	
	/**
	 * Deletes every row of schema.table with no WHERE clause. SQL errors are wrapped in
	 * RuntimeException because the method declares no checked exceptions.
	 */
	@Override
	public void purgeTable(String tableName, String schemaName, JdbcTemplate jdbcTemplate) {
		String sqlStr = "DELETE FROM " + schemaName + "." + tableName;
		Connection con = null;
		PreparedStatement pstmt = null;
		try {

			con = jdbcTemplate.getDataSource().getConnection();
			con.setAutoCommit(true);
			pstmt = con.prepareStatement(sqlStr);
			pstmt.execute();
			con.commit();
		} catch (Exception e) {
			log.debug("Delete Statement: " + sqlStr);
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			// Cleanup failures are wrapped in RuntimeException too.
			try {
				if (pstmt != null)
					pstmt.close();
				JdbcTemplateFactory.closeJdbcTemplate(jdbcTemplate);
			} catch (Exception e1) {
				throw new RuntimeException(e1);
			}
		}
	}
	
	/**
	 * Names are trimmed and upper-cased, so " orders " in schema "s" matches ORDERS in S. Any
	 * count above zero gives true; an empty result gives false.
	 */
	@Override
	public boolean doesTableExist(String tableName, String schemaName, JdbcTemplate jdbcTemplate, boolean includeTablesOnly) {
		log.debug("Query: " + FIND_TABLE_QUERY);
		log.debug("Arguments: {" + schemaName.trim().toUpperCase() + "," + tableName.trim().toUpperCase() + "}");
		
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			con = jdbcTemplate.getDataSource().getConnection();
			
			con.setAutoCommit(false);
			pstmt = con.prepareStatement(FIND_TABLE_QUERY);
			pstmt.setString(1, schemaName.trim().toUpperCase());
			pstmt.setString(2, tableName.trim().toUpperCase());
			
			rset = pstmt.executeQuery();
			if(rset.next()) {
				int count = rset.getInt(1);
				if(count == 0) {
					return false;
				} else {
					return true;
				}
			} else {
				return false;
			}
		}catch(SQLException sqle) {
			log.error("SQLException", sqle);
			throw new RuntimeException(sqle);
		}
		finally {
			try {
				if(rset != null)
					rset.close();
				if(pstmt != null)
					pstmt.close();
			}catch(SQLException e) {
				log.error("SQLException", e);
			}
			// Runs after the statement and result set are closed, on both the success and the
			// error paths.
			JdbcTemplateFactory.closeJdbcTemplate(jdbcTemplate);
		}
	}
	
	/**
	 * Only logs a warning; no link is created and nothing is thrown.
	 */
	@Override
	public void createDbLink(JdbcTemplate dbLinkOnJdbcTemplate,
			List<RepositoryAttributeBean> attributes, String dbLinkName,
			boolean isPblicDblink) throws Exception {
		log.warn("DBLinks are not implemented for Teradata yet");
	}

	/**
	 * Dropping is likewise only a logged warning.
	 */
	@Override
	public void dropDbLink(JdbcTemplate dbLinkOnJdbcTemplate,
			String dbLinkName, boolean isPublicDblink) throws Exception {
		log.warn("DBLinks are not implemented for Teradata yet");
	}
	
	/**
	 * getIndexesForTable supplies index names mapped to qualifiers. Example: index IX1 with
	 * qualifier Q on S.T gives "DROP INDEX Q.IX1 ON S.T"; a blank qualifier gives "DROP INDEX IX1
	 * ON S.T". A null map or a null name drops nothing.
	 */
	@Override
	public void dropTableIndexes(JdbcTemplate jdbcTemplate, String schemaName, String tableName)
			throws Exception {
		Map<String,String> indexes = getIndexesForTable(jdbcTemplate, schemaName, tableName);
		if (indexes != null) {
			for(String index : indexes.keySet()) {
				String indexQualifier = indexes.get(index);
				String sql = "";
				if (index != null) {
					if(indexQualifier != null && indexQualifier.trim().length() != 0) {
						sql = "DROP INDEX " + indexQualifier + "." + index + " ON "+ schemaName + "."+ tableName;
					} else {
						sql = "DROP INDEX " + index + " ON "+ schemaName + "."+ tableName;
					}
					log.debug("Drop Index Statement: " + sql);
					// Runs through the template itself, with no explicit commit or
					// closeJdbcTemplate call.
					jdbcTemplate.execute(sql);
				}
			}
		}
	}
	
	@Override
	public void addColumnToTable(String tableName, String columnName, String columnType, String schemaName,
			JdbcTemplate jdbcTemplate) {
		Connection con = null;
		PreparedStatement pstmt = null;
		// Example: table T, column C1, type INTEGER, schema S give "ALTER TABLE S.T ADD C1
		// INTEGER".
		String stmt = "ALTER TABLE " + schemaName + "." + tableName + " ADD " + columnName + " " + columnType;
		try {
			con = jdbcTemplate.getDataSource().getConnection();
			con.setAutoCommit(true);
			log.info(stmt);
			pstmt = con.prepareStatement(stmt);
			pstmt.execute();
			con.commit();
		} catch (SQLException sqle) {
			log.error("SQLException", sqle);
			throw new RuntimeException(sqle);
		} finally {
			try {
				if (pstmt != null)
					pstmt.close();
			} catch (SQLException e) {
				log.error("SQLException", e);
			}
			JdbcTemplateFactory.closeJdbcTemplate(jdbcTemplate);
		}
	}
	
	@Override
    public String getCreateTableScript( String tableName, String schemaName , List<ColumnBean> columnList ) {
		
		// MULTISET means the created table allows duplicate rows.
		StringBuffer createStatementBuffer = new StringBuffer("CREATE MULTISET TABLE ");
		
		// A null schema leaves the table name unqualified.
		if(schemaName != null) {
			createStatementBuffer.append(schemaName);
			createStatementBuffer.append(".");
		}
		createStatementBuffer.append(tableName);
		createStatementBuffer.append("(");
		for(ColumnBean columnBean : columnList) {
			
			// Column names are always wrapped in double quotes.
			createStatementBuffer.append("\"").append(columnBean.getColumnName());
			createStatementBuffer.append("\" ");

			// A formula column takes its text from getFormulaColumnSyntax instead of a type and
			// size.
			if(columnBean.isFormulaColumn() && columnBean.getFormula() != null ){
				String type = getFormulaColumnSyntax(columnBean);
				createStatementBuffer.append(type);
			} else {
				// A non-blank type owner is prefixed to the type, as in OWNER.TYPE.
				if(columnBean.getColumnTypeOwner() != null && columnBean.getColumnTypeOwner().trim().length() > 0) {
					createStatementBuffer.append(columnBean.getColumnTypeOwner()).append(".");
				}
				
				createStatementBuffer.append(columnBean.getColumnType());
												
				//	Adding Column Size/Length
				if(!(columnBean.getColumnType().contains("INTERVAL")) && !(columnBean.getColumnType().contains("BYTEINT"))){
					long length = columnBean.getLength();
					if(length > 0) {
						createStatementBuffer.append(" (");
						createStatementBuffer.append(length);
					}
					
					int scale = columnBean.getScale();
					if(length > 0 && scale > 0) {
						createStatementBuffer.append(",");
						createStatementBuffer.append(scale);
					}
					
					if(length > 0) {
						createStatementBuffer.append(")");
					}
				}
			}
			// Each column ends with a comma; the last one is cut off below.
			createStatementBuffer.append(",");
		}
		
		// columnList must hold at least one column. With none, the buffer has no comma,
		// lastIndexOf returns -1 and substring throws. Example result: CREATE MULTISET TABLE
		// S.T("A" INTEGER,"B" DECIMAL (10,2)).
		String createStatement = createStatementBuffer.substring(0, createStatementBuffer.lastIndexOf(","));
		createStatement += ")"; 
		
		 
		return createStatement;
	}
	
}
