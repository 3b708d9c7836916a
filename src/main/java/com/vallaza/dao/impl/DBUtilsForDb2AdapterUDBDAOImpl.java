/*
 * Prepares DB2 DDL and column metadata. Create statements are re-spaced by fixStatement and run
 * through the inherited executeSql, with tablespace clauses added only for tables.
 * getColumnDetails reads a table's columns from SYSIBM.SYSCOLUMNS into ColumnBeans.
 * getCreateTableScript turns such a list back into a CREATE TABLE statement, and
 * getColumnDifferences compares two lists into add or modify codes keyed by column.
 */
package com.vallaza.dao.impl;

import com.vallaza.domain.impl.ColumnBean;
import com.vallaza.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class DBUtilsForDb2AdapterUDBDAOImpl extends DBUtilsForDb2AdapterDAOImpl {

	/**
	 * Type names whose catalog LENGTH is dropped to 0 in getColumnDetails. They are matched
	 * case-insensitively against the whole TYPENAME, so for example an INTEGER of length 4 gets no
	 * size in the generated DDL.
	 */
	private static String[] DB2_DATATYPES_WITHOUT_SIZE = {
		"LONG VARCHAR",
		"LONG VARGRAPHIC",
		"BIGINT",
		"INT",
		"INTEGER",
		"SMALLINT",
		"REAL",
		"DOUBLE",
		"DATE",
		"TIME",
		"TIMESTAMP"
	};

	public void executeCreateTable(JdbcTemplate jdbcTemplate, StringBuffer createStatement, String dataTablespace, String indexTablespace) throws Exception {
		// Reassigning the parameter leaves the caller's buffer unchanged. The IN clauses are added
		// after normalization, and the trailing space from fixStatement stays, so "CREATE TABLE
		// T(A INT)" with tablespaces TS1 and IX1 becomes "CREATE TABLE T ( A INT )  IN TS1 INDEX
		// IN IX1".
		createStatement = new StringBuffer(fixStatement(createStatement.toString()));
		createStatement.append(" IN ");
		createStatement.append(dataTablespace);
		// The INDEX IN clause is added only for a non-null, non-blank index tablespace, while the
		// data tablespace is always appended.
		if (indexTablespace != null && indexTablespace.toString().trim().length() != 0) {
			createStatement.append(" INDEX IN ");
			createStatement.append(indexTablespace);
		}
		executeSql(createStatement.toString(), jdbcTemplate);

	}

	public void executeCreateTable(JdbcTemplate jdbcTemplate, StringBuffer createStatement, String dataTablespace, String indexTablespace, int options) throws Exception {
		// The options value is not passed on, so this overload behaves exactly like the
		// four-argument one.
		executeCreateTable(jdbcTemplate, createStatement, dataTablespace, indexTablespace);
	}

	public void executeCreateIndex(JdbcTemplate jdbcTemplate, StringBuffer createStatement, String dataTablespace, String indexTablespace) throws Exception {
		// Only the statement itself is normalized and executed, with no IN clause, unlike
		// executeCreateTable.
		createStatement = new StringBuffer(fixStatement(createStatement.toString())); 
		executeSql(createStatement.toString(), jdbcTemplate);
	}
	
	/**
	 * Pads dots, equals signs, commas and parentheses with spaces, turns newlines, tabs and 0x85
	 * into spaces, then collapses runs of spaces. For example "a.b=c,(d)" becomes "a. b = c , ( d
	 * ) ". Dots and parentheses go through StringUtil because they are regex metacharacters for
	 * String.replaceAll.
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
	
	@SuppressWarnings("unchecked")
	public List<ColumnBean> getColumnDetails(String tableName, String schemaName, JdbcTemplate jdbcTemplate) throws Exception {
		// The aliases give the mapper fixed labels, and ORDER BY COLNO keeps the list in the
		// table's column order.
		String sqlStr = "SELECT NAME \"COLNAME\", COLTYPE \"TYPENAME\"," +
				"LENGTH,SCALE,NULLS,' ' \"GENERATED\", ' ' \"TEXT\" " +
				" FROM SYSIBM.SYSCOLUMNS WHERE TBNAME = ? AND TBCREATOR = ? ORDER BY COLNO";
		// Double quotes are stripped so that a quoted name such as "ORDERS" matches the catalog
		// value ORDERS. The schema name is bound as given.
		tableName = tableName.replaceAll("\"", "");
		Object[] args = {tableName, schemaName};
		List<ColumnBean> columns = jdbcTemplate.query(sqlStr, args, new RowMapper(){
			public Object mapRow(ResultSet rs, int rowNum)
					throws SQLException {
				ColumnBean columnBean = new ColumnBean();
				columnBean.setColumnName(rs.getString("COLNAME"));
				columnBean.setColumnType(rs.getString("TYPENAME"));
				int length = rs.getInt("LENGTH");
				//If it is a datatype without size, make sure we unset dataLength (LENGTH) field
				for (String dataTypeWithoutSize : DB2_DATATYPES_WITHOUT_SIZE) {
					if (dataTypeWithoutSize.equalsIgnoreCase(rs.getString("TYPENAME"))) {
						length = 0;
						break;
					}
				}
				// Zero or negative lengths and scales are stored as 0, which getCreateTableScript
				// reads as "no size".
				if (length > 0) {
					columnBean.setLength(length);
				}
				else {
					columnBean.setLength(0);
				}
				int dataScale = rs.getInt("SCALE");
				if (dataScale > 0) {
					columnBean.setScale(dataScale);
				}
				else {
					columnBean.setScale(0);
				}
				// Only Y, in either case, means nullable; any other value, including SQL NULL,
				// gives false.
				if("Y".equalsIgnoreCase(rs.getString("NULLS"))) {
					columnBean.setNullable(true);
				}
				else{
					columnBean.setNullable(false);
				}
				if("A".equals(rs.getString("GENERATED")) ||
						"D".equals(rs.getString("GENERATED"))) {
					if("A".equals(rs.getString("GENERATED"))) {
						columnBean.setAutoGenerated(true);
					}
					else{
						columnBean.setAutoGenerated(false);
					}
					columnBean.setFormula(rs.getString("TEXT"));
					columnBean.setFormulaColumn(true);
				}
				return columnBean;
				}

			  });

		return columns;
	}
	
	/**
	 * Each column adds a quoted name, its type and a trailing comma; the last comma is then cut
	 * off at 254. With an empty list and no comma in the names, lastIndexOf returns -1 and
	 * substring throws StringIndexOutOfBoundsException.
	 */
	public String getCreateTableScript(String tableName, String schemaName, List<ColumnBean> columnList){
		StringBuffer createStatementBuffer = new StringBuffer( "CREATE TABLE ");
		boolean existPrimaryKey = false;
		StringBuffer primaryColumns = new StringBuffer("(");
		if (schemaName != null) {
			createStatementBuffer.append(schemaName);
			createStatementBuffer.append(".");
		}
		createStatementBuffer.append(StringUtil.surroundWithQuotes(tableName));
		createStatementBuffer.append("(");

		for (ColumnBean columnBean : columnList) {
			createStatementBuffer.append("\"").append(columnBean.getColumnName());
			createStatementBuffer.append("\" ");
			
			if(columnBean.isFormulaColumn() && columnBean.getFormula() != null) {
				String type = getFormulaColumnSyntax(columnBean);
				createStatementBuffer.append(type);
			}
			else {
				if(columnBean.getColumnTypeOwner() != null
					&& columnBean.getColumnTypeOwner().trim().length() > 0) {
					createStatementBuffer.append(columnBean.getColumnTypeOwner()).append(".");
				}
				String type = columnBean.getColumnType();
				// Older or other spellings are mapped to DB2 type names before the type is
				// written.
				if (type.equals("TIMESTMP")) {
					type = "TIMESTAMP";
				}
				if (type.equals("NUMBER")) {
					type = "NUMERIC";
				}
				if (type.equals("VARCHAR2")) {
					type = "VARCHAR";
				}
				
				if (type.trim().equals("LONGVAR")) {
					type = "LONG VARCHAR";
				}
				
				if (type.trim().equals("VARGRAPH")) {
					type = "VARGRAPHIC";
				}
				
				if (type.trim().equals("LONGVARG")) {
					type = "LONG VARGRAPHIC";
				}
				
				// FOR BIT DATA types are written later, with their length, at 215 and 218, so they
				// are left out entirely when the length is 0.
				if (!type.equals("CHAR FOR BIT DATA") 
					&& !type.equals("VARCHAR FOR BIT DATA")) {
					createStatementBuffer.append(type);
				}

				// Sizes are added only when the original type name contains none of these
				// substrings. For DECIMAL with length 10 and scale 2 the output is "DECIMAL
				// (10,2)".
				if(!columnBean.getColumnType().contains("INTERVAL")
					&& !columnBean.getColumnType().contains("TIMESTAMP") 
					&& !columnBean.getColumnType().contains("TIMESTMP")
					&& !columnBean.getColumnType().contains("INTEGER")
					&& !columnBean.getColumnType().contains("LONG VARCHAR")
					&& !columnBean.getColumnType().contains("LONGVAR")
					&& !columnBean.getColumnType().contains("LONG VARGRAPHIC")
					&& !columnBean.getColumnType().contains("LONGVARG")
					&& !columnBean.getColumnType().contains("BIGINT")
					&& !columnBean.getColumnType().contains("SMALLINT")
					&& !columnBean.getColumnType().contains("REAL")
					&& !columnBean.getColumnType().contains("DOUBLE")
					&& !columnBean.getColumnType().contains("DATE")
					&& !columnBean.getColumnType().contains("TIME")) {
					long length = columnBean.getLength();
					if(length > 0) {
						// ROWID gets " NOT NULL" in place of a size, and the check at 230 stops a
						// closing parenthesis from being added.
						if(type.toUpperCase().contains("ROWID")) {
							createStatementBuffer.append(" NOT NULL");
						}
						else if (type.toUpperCase().equals("CHAR FOR BIT DATA")) {
							createStatementBuffer.append("CHAR (" + length + ") FOR BIT DATA");
						}
						else if (type.toUpperCase().equals("VARCHAR FOR BIT DATA")) {
							createStatementBuffer.append("VARCHAR (" + length + ") FOR BIT DATA");
						}
						else {
							createStatementBuffer.append(" (");
							createStatementBuffer.append(length);
						}
					}
					int scale = columnBean.getScale();
					if(length > 0 && scale > 0) {
						createStatementBuffer.append(",");
						createStatementBuffer.append(scale);
					}
					if (length > 0 
						&& !type.equals("CHAR FOR BIT DATA")
						&& !type.equals("ROWID")
						&& !type.equals("VARCHAR FOR BIT DATA")) {
						createStatementBuffer.append(")");
					}
				}
				else if((columnBean.getColumnType().contains("TIMESTAMP")
					|| columnBean.getColumnType().contains("TIMESTMP"))
					&& (columnBean.getLength() != 10 || columnBean.getScale() != 0)){
					// TIMESTAMP uses the scale as its precision unless the length is 10 and the
					// scale is 0, so a scale of 6 gives "TIMESTAMP(6)".
					createStatementBuffer.append("(" + columnBean.getScale() + ")");
				}
			}

			// Key columns are forced NOT NULL and collected in order. With keys ID and CODE the
			// suffix is ", PRIMARY KEY(\"ID\" ,\"CODE\" )" once 257 trims the final comma.
			if(columnBean.isPrimaryKey()){
				createStatementBuffer.append(" NOT NULL");
				existPrimaryKey = true;
				primaryColumns.append("\"").append(columnBean.getColumnName());
				primaryColumns.append("\" ");
				primaryColumns.append(",");
			}
			
			createStatementBuffer.append(",");
		}
		String createStatement = createStatementBuffer.substring(0,createStatementBuffer.lastIndexOf(","));
		
		if (existPrimaryKey){
			String createPrimary = primaryColumns.substring(0,primaryColumns.lastIndexOf(","));
			createPrimary = createPrimary+ ")";
			createStatement = createStatement+ ", PRIMARY KEY" + createPrimary;
		}
		createStatement = createStatement+ ")";
		return createStatement;
	}
	
	/**
	 * Each column of the first list is looked up in the second by exact, case-sensitive name.
	 * Missing columns map to "A" and changed ones to "M", while unchanged columns and those found
	 * only in the second list are left out.
	 */
	public Map<ColumnBean, String> getColumnDifferences(List<ColumnBean> columnList1, List<ColumnBean> columnList2, int flags) {
		
		Map<ColumnBean, String> diffCols = new HashMap<ColumnBean, String>();
		
		for (int i = 0; i < columnList1.size(); i++) {
			ColumnBean columnBean1 = columnList1.get(i);
			ColumnBean columnBean2 = null;
			for(int j = 0; j < columnList2.size(); j++) {
				if(columnBean1.getColumnName().equals(columnList2.get(j).getColumnName())) {
					columnBean2 = columnList2.get(j);
					break;
				}
			}
			//columnBean2 is not found in existing table --> column to be added
			if(columnBean2 == null) {
				diffCols.put(columnBean1, "A");
			}//Column exist check for same
			else if(columnBean1.getColumnType().equals(columnBean2.getColumnType())) {
				//even if TIMESTAMP created with scale 0, it will get created as 
				//TIMESTAMP(6), then it will every time try to get modified, hence mentioned this cond to escape it
				if("TIMESTAMP".equals(columnBean2.getColumnType())  
					|| "TIMESTMP".equals(columnBean2.getColumnType())) {
					// The continue also skips the length and formula checks for this pair.
					if(columnBean1.getLength() == 10 && columnBean2.getLength() == 10) {
						if((columnBean1.getScale() == 0 && columnBean2.getScale() == 6)
							|| (columnBean1.getScale() == 6 && columnBean2.getScale() == 0)) {
							continue;
						}
					}
				}
				if(columnBean1.getLength() == columnBean2.getLength()) {
					if(columnBean1.getScale() == columnBean2.getScale()) {
						//if the formula values differ, the column is marked as modified
						String formula1 = columnBean1.getFormula(), formula2 = columnBean2.getFormula();
						// A null or blank formula counts as none. When both are set, only formula1
						// is trimmed before a case-insensitive compare, so "A+B" and "a+b" match
						// but "A+B" and "A+B " give "M".
						if(formula1 == null || "".equals(formula1.trim())) {
							if(formula2 != null && !"".equals(formula2.trim())) {
								diffCols.put(columnBean1, "M");
							}
						}
						else {
							if(formula2 != null && !"".equals(formula2.trim())) {
								if(!formula1.trim().equalsIgnoreCase(formula2)) {
									diffCols.put(columnBean1, "M");
								}
							}
							else {
								diffCols.put(columnBean1, "M");
							}
						}
					}
					else {
						diffCols.put(columnBean1, "M");
					}
				}
				else {
					diffCols.put(columnBean1, "M");
				}
			}
			else {
				diffCols.put(columnBean1, "M"); //column Datatype are different
			}
		}

		return diffCols;

	}
}
