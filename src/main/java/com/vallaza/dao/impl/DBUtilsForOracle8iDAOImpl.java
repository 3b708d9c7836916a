/*
 * Oracle 8i variant of the Oracle DAO. It reads column details from ALL_TAB_COLUMNS, optionally
 * over a database link written as "table@link", and uses DECODE to derive a character length and a
 * character flag. It builds CREATE TABLE DDL from ColumnBean lists, drops tables by quoted names,
 * and collects the user-defined types that a type depends on. main runs the column lookup against
 * a fixed data source and prints the result.
 */
package com.vallaza.dao.impl;

import com.vallaza.domain.impl.ColumnBean;
import com.vallaza.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.dbcp.BasicDataSource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class DBUtilsForOracle8iDAOImpl extends DBUtilsForOracleDAOImpl {

	@Override
	protected List<ColumnBean> getColumnDetailsLocal(String tableName,String schemaName,
			JdbcTemplate jdbcTemplate) throws Exception {

		String actualTableName = null;
		String dbLink = null;
		// For "EMP@REMOTE", actualTableName is "EMP" and dbLink is "REMOTE", so the query reads
		// ALL_TAB_COLUMNS@REMOTE with "EMP" bound. Without "@" both stay null and tableName is
		// bound unchanged.
		int offset = tableName.indexOf("@");

		if (offset >= 0) {
			actualTableName = tableName.substring(0, offset);
			dbLink = tableName.substring(offset + 1);
		}

		// DECODE sets CHAR_LENGTH to DATA_LENGTH for CHAR, VARCHAR2, NCHAR and NVARCHAR2 and to 0
		// for other types. It sets CHAR_USED to 'B' for those four types and NULL otherwise, which
		// is how the row mapper recognises character columns.
		String sqlStr =
				"SELECT COLUMN_NAME, DATA_TYPE, DATA_LENGTH, DATA_PRECISION, DATA_SCALE, " +
						"NULLABLE," +
						"DECODE(DATA_TYPE, 'CHAR', DATA_LENGTH," +
						"'VARCHAR2', DATA_LENGTH," +
						"'NCHAR', DATA_LENGTH," +
						"'NVARCHAR2', data_length," +
						"0) CHAR_LENGTH," +
						"DECODE(DATA_TYPE, 'CHAR', 'B'," +
						"'VARCHAR2', 'B'," +
						"'NCHAR', 'B'," +
						"'NVARCHAR2', 'B'," +
						"NULL) CHAR_USED, DATA_TYPE_OWNER " +	
						"FROM ALL_TAB_COLUMNS" +
						(dbLink == null ? "" : "@" + dbLink) +
						" WHERE TABLE_NAME = ? AND OWNER = ? ORDER BY COLUMN_ID";

		Object[] args = new Object[] {
				dbLink == null ? tableName : actualTableName, schemaName };

		List<ColumnBean> columns = jdbcTemplate.query(sqlStr, args,
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum)
							throws SQLException {

						ColumnBean columnBean = new ColumnBean();

						columnBean.setColumnName(rs.getString("COLUMN_NAME"));
						columnBean.setColumnType(rs.getString("DATA_TYPE"));
						String charUsed = rs.getString("CHAR_USED");
						// RAW takes DATA_LENGTH and character types take CHAR_LENGTH. Any other
						// type takes DATA_PRECISION when it is positive, else 0, so NUMBER(10,2)
						// gets length 10 and DATE gets 0.
						if ("RAW".equals(rs.getString("DATA_TYPE"))) {
							columnBean
							.setLength(rs.getInt("DATA_LENGTH"));
						} else if (charUsed != null && !"".equals(charUsed.trim())) {
							columnBean
							.setLength(rs.getInt("CHAR_LENGTH"));
						} else {
							// here if data precision is 0 then make it zero
							int dataPrecision=rs.getInt("DATA_PRECISION");
							if(dataPrecision>0){
								columnBean.setLength(dataPrecision);
							}
							else{
								columnBean.setLength(0);
							}
						}

						// Scale is set only when positive, otherwise the bean keeps its own
						// default.
						int dataScale = rs.getInt("DATA_SCALE");
						if (dataScale > 0) {
							columnBean.setScale(dataScale);
						}

						// Any value other than "Y" marks the column as not nullable.
						if ("Y".equalsIgnoreCase(rs.getString("NULLABLE"))) {
							columnBean.setNullable(true);
						} else {
							columnBean.setNullable(false);
						}
						// DATA_TYPE_OWNER is non-empty for user-defined types.
						// getCreateTableScript puts it in front of the type name.
						columnBean.setColumnTypeOwner(rs.getString("DATA_TYPE_OWNER"));
						return columnBean;
					}
				});

		return columns;
	}
	
	@Override
	public String getCreateTableScript(String tableName, String schemaName, List<ColumnBean> columnList) {

		log.debug("************* in DBUtilsForOraleDAOImpl tableName = "+tableName);
		// Builds, for example, CREATE TABLE S.T("C1" NUMBER (10,2) NOT NULL,"C2" DATE). Column
		// names are double-quoted, while schema and table stay unquoted.
		StringBuffer createStatementBuffer = new StringBuffer("CREATE TABLE ");
		if (schemaName != null) {
			createStatementBuffer.append(schemaName).append(".");
		}
		createStatementBuffer.append(tableName);
		createStatementBuffer.append("(");
		// columnList must not be empty: the final trailing-comma trim would then find no comma and
		// substring(0, -1) would throw.
		for (ColumnBean columnBean : columnList) {
			createStatementBuffer.append("\"" + columnBean.getColumnName());
			createStatementBuffer.append("\" ");
			// Formula columns take the syntax from getFormulaColumnSyntax in place of a type and
			// size.
			if (columnBean.isFormulaColumn() && columnBean.getFormula() != null) {
				String type = getFormulaColumnSyntax(columnBean);
				createStatementBuffer.append(type);
			} else {
				if (columnBean.getColumnTypeOwner() != null && columnBean.getColumnTypeOwner().trim().length() > 0) {
					createStatementBuffer.append(columnBean.getColumnTypeOwner()).append(".");
				}
				createStatementBuffer.append(columnBean.getColumnType());
				// Any type whose name contains INTERVAL gets no size suffix.
				if (!columnBean.getColumnType().contains("INTERVAL")){
					long length = columnBean.getLength();
					// The parentheses open only when length is positive, and the scale goes only
					// inside them. Length 10 with scale 2 gives " (10,2)", while length 0 gives no
					// size even if a scale is set.
					if (length > 0) {
						createStatementBuffer.append(" (");
						createStatementBuffer.append(length);
					}
					int scale = columnBean.getScale();
					if (length > 0) {
						if (scale > 0) {
							createStatementBuffer.append(",");
							createStatementBuffer.append(scale);
						}
					}

					if (length > 0) {
						log.debug("************* in DBUtilsForOraleDAOImpl columnBean.getColumnName() = "+columnBean.getColumnName()+" :: columnBean.getCharUsed() = "+columnBean.getCharUsed());
						if (columnBean.getCharUsed() != null) {}

						createStatementBuffer.append(")");
					}
				}
			}
			// A primary key column is always written as NOT NULL, whatever its nullable flag.
			if (columnBean.isPrimaryKey()) {
				createStatementBuffer.append(" NOT NULL PRIMARY KEY");
			} else if (!columnBean.isNullable()) {
				createStatementBuffer.append(" NOT NULL");
			}
			createStatementBuffer.append(",");
		}
		// drop the trailing "," and close the column list with ")"
		String createStatement = createStatementBuffer.substring(0, createStatementBuffer.lastIndexOf(",")) + ")";

		log.debug("[getCreateTableScript] " + createStatement);

		return createStatement;
	}
	@Override
	public void dropTable(String tableName, String schemaName,
			JdbcTemplate jdbcTemplate) {
		// Both names pass through StringUtil.surroundWithQuotes before being joined. The statement
		// runs directly on the JdbcTemplate.
		String sqlStr = "DROP TABLE " + StringUtil.surroundWithQuotes(schemaName) + "." + StringUtil.surroundWithQuotes(tableName);
		jdbcTemplate.execute(sqlStr);
	}
	
	@Override
	protected void getDependentTypesForUDT(final LinkedHashMap<String, String> dependentTypes,
			JdbcTemplate sourceJdbcTemplate, String typeName, String typeOwner) {
		// Selects the distinct types that the given type references, excluding references to
		// itself, from ALL_DEPENDENCIES.
		String sql = "select distinct REFERENCED_NAME, REFERENCED_OWNER FROM (" +
				"SELECT   a.NAME,A.OWNER,A.TYPE,A.REFERENCED_OWNER,A.REFERENCED_NAME,A.REFERENCED_TYPE,"+
				"  A.REFERENCED_LINK_NAME,A.DEPENDENCY_TYPE"+
				"  FROM ALL_DEPENDENCIES A "+
				"WHERE REFERENCED_TYPE='TYPE' AND REFERENCED_NAME <>NAME AND"+
				"  NAME = ? AND OWNER = ?"+
				"  order BY (select COUNT(*) FROM ALL_DEPENDENCIES "+
				"WHERE TYPE='TYPE' AND name=A.REFERENCED_NAME AND OWNER=A.REFERENCED_OWNER))";
		List<String[]> rows = sourceJdbcTemplate.query(
				sql,
				new String[]{typeName, typeOwner},
				new RowMapper(){
					public Object mapRow(final ResultSet rs, final int rowNum) throws SQLException {
						String[] row = new String[2];
						row[0] = rs.getString("REFERENCED_NAME");
						row[1] = rs.getString("REFERENCED_OWNER");
						return row;
					}
				});

		// Each referenced type is stored by name with its owner as the value. A name that is
		// already present gets the later owner but keeps its original insertion position in the
		// LinkedHashMap.
		if (rows != null && rows.size() > 0) {
			for (String[] row : rows) {
				dependentTypes.put(row[0], row[1]);
			}
		}
	}
	

	/**
	 * Standalone run that reads one table's columns through getColumnDetailsLocal and prints each
	 * column's name and length.
	 */
	public static void main(String[] args) throws Exception {
		BasicDataSource bds = new BasicDataSource();

		bds.setUrl("jdbc:oracle:thin:@db.example:1522:ORA10203");
		bds.setUsername("SIEBEL");
		bds.setPassword("<password>");
		bds.setDriverClassName("oracle.jdbc.OracleDriver");
		
		JdbcTemplate jdbcTemplate = new JdbcTemplate(bds);
		List<ColumnBean> columns = new DBUtilsForOracle8iDAOImpl().getColumnDetailsLocal("S_ACT_SKILL","SIEBEL",jdbcTemplate);
		for(ColumnBean column : columns) {
			
			System.out.println("ColumnName: "+column.getColumnName());
			System.out.println("ColumnLength: " + column.getLength());
			
			
		}
	}
}
