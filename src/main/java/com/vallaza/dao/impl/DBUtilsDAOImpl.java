/*
 * Base JDBC helper that inspects tables and columns and builds and runs DDL through a Spring
 * JdbcTemplate. Existence checks and index lookups read DatabaseMetaData, while column layouts
 * come from the result-set metadata of a query that returns no rows. Column and index beans are
 * turned into CREATE TABLE, ALTER TABLE and CREATE INDEX text, and each statement is run as one
 * execute call. Table creation runs in a fixed order: nested-table DDL, then a CREATE for the
 * first 200 columns, then one ALTER ... ADD for each remaining column. Many platform-specific
 * operations here are empty defaults that return null, zero, "-1" or an empty collection for
 * subclasses to replace. Methods that use raw JDBC open their own connection from the template's
 * DataSource and close it in a finally block; the logger is the only instance field.
 */
package com.vallaza.dao.impl;

import com.vallaza.constants.InformiaConstants;
import com.vallaza.dao.DBUtilsDAO;
import com.vallaza.domain.impl.ColumnBean;
import com.vallaza.domain.impl.IndexBean;
import com.vallaza.domain.impl.NestedTableBean;
import com.vallaza.domain.impl.RepositoryAttributeBean;
import com.vallaza.util.StringUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Holds no instance state except the logger. Subclasses change its behaviour through the protected
 * hooks getTypesToBeIgnoredToSetLength, getFormulaColumnSyntax, getModifyScript and
 * getIndexesForTable, and through the many empty or constant-returning methods below.
 */
public class DBUtilsDAOImpl implements DBUtilsDAO, InformiaConstants {
	
	 /**
	  * Type names whose length getColumnDetails forces to 0, so the script builders later emit
	  * them without a "(n)" suffix.
	  */
	 private static final String CLOB = "CLOB";
	 private static final String BLOB = "BLOB";
	 private static final String DATETIME = "DATETIME";
	 private static final String DATE = "DATE";
	 private static final String TIMESTAMP = "TIMESTAMP";
	 private static final String TIMESTAMP_6 = "TIMESTAMP(6)" ;
	 private static final String SMALLINT = "SMALLINT" ;
	 private static final String INTEGER =  "INTEGER" ;
	 private static final String DOUBLE =  "DOUBLE" ;
	 private static final String REAL =  "REAL" ;
	 private static final String BIGINT =  "BIGINT" ;
	 private static final String TIME =  "TIME" ;
	 private static final String INT = "INT" ;
     
	 /**
	  * Builds a new list on every call, and getColumnDetails calls it once per column. Entries are
	  * matched against the upper-cased driver type name, so each entry must be upper case;
	  * "TIMESTAMP(6)" matches only when the driver reports that exact text.
	  */
	 protected List<String> getTypesToBeIgnoredToSetLength() {
	        List<String> list = new ArrayList<String>();
	        list.add(CLOB);
	        list.add(BLOB);
	        list.add(DATETIME);
	        list.add(DATE);
	        list.add(TIMESTAMP);
	        list.add(TIMESTAMP_6);
	        list.add(SMALLINT);
	        list.add(INTEGER);
	        list.add(DOUBLE);
	        list.add(REAL);
	        list.add(BIGINT);
	        list.add(TIME);
	        list.add(INT);
	        return list;
	    }

	 /**
	  * Looks the table up with DatabaseMetaData.getTables using a null catalog. Under JDBC both
	  * names are search patterns, so "_" and "%" in them act as wildcards.
	  */
	 @Override
	 public boolean doesTableExist(String tableName, String schemaName,
			 JdbcTemplate jdbcTemplate, boolean includeTablesOnly) {
		 ResultSet rset = null;
		 Connection conn = null;
		 try {
			 conn = jdbcTemplate.getDataSource().getConnection();
			 DatabaseMetaData metadata = conn.getMetaData();
			 // When the flag is true only base tables count; otherwise a synonym, view or alias
			 // with the name also makes the result true.
			 if (includeTablesOnly) {
				 rset = metadata.getTables(null, schemaName, tableName, new String[] { "TABLE" });
			 } else {
				 rset = metadata.getTables(null, schemaName, tableName, new String[] {
						 "TABLE", "SYNONYM", "VIEW", "ALIAS" });
			 }
			 // Any single matching metadata row is enough; the row itself is not examined.
			 if (rset.next()) {
				 return true;
			 } else {
				 return false;
			 }
		 } catch (SQLException sqle) {
			 throw new RuntimeException(sqle);
		 } finally {
			 // A failure while closing is rethrown from finally, and it replaces any exception
			 // already leaving the try block.
			 if (rset != null) {
				 try {
					 rset.close();
				 } catch (SQLException e) {
					 throw new RuntimeException(e);
				 }
			 }
			 if (conn != null) {
				 try {
					 conn.close();
				 } catch (SQLException e) {
					 throw new RuntimeException(e);
				 }
			 }
		 }
	 }

	/**
	 * Defaults to the wider check, so views, synonyms and aliases also count as existing.
	 */
	@Override
	 public boolean doesTableExist(String tableName, String schemaName,
			 JdbcTemplate jdbcTemplate) {
		 return doesTableExist(tableName, schemaName, jdbcTemplate, false);
	 }
	
	 /**
	  * Both the schema and the table go through StringUtil.surroundWithQuotes before the statement
	  * is built.
	  */
	 @Override
	 public void dropTable(String tableName, String schemaName, JdbcTemplate jdbcTemplate) {
		 String sqlStr = "DROP TABLE " + StringUtil.surroundWithQuotes(schemaName) + "." +StringUtil.surroundWithQuotes(tableName);
		 jdbcTemplate.execute(sqlStr);
	 }

	 /**
	  * Counts every row with COUNT(*) and reports empty when the count is zero or less.
	  */
	 @Override
	 public boolean isTableEmpty(String tableName, String schemaName,
			 JdbcTemplate jdbcTemplate) {
		 String sqlStr = "SELECT COUNT(*) FROM " + StringUtil.surroundWithQuotes(schemaName) + "." + StringUtil.surroundWithQuotes(tableName);
		 int rowCount = jdbcTemplate.queryForInt(sqlStr);
		 return (rowCount <= 0);
	 }

	 @Override
	 public void purgeTable(String tableName, String schemaName,
			 JdbcTemplate jdbcTemplate) {
		 purgeTable(tableName, schemaName, jdbcTemplate, false);
	 }

	/**
	 * REUSE STORAGE keeps the table's allocated space after the truncate, while the default DROP
	 * STORAGE releases it; the two-argument overload always takes the DROP path.
	 */
	@Override
	 public void purgeTable(String tableName, String schemaName,
			 JdbcTemplate jdbcTemplate, boolean reuseStorage) {
		 String sqlStr = null;
		 if (reuseStorage) {
			 sqlStr = "TRUNCATE TABLE " + StringUtil.surroundWithQuotes(schemaName) + "." +StringUtil.surroundWithQuotes(tableName) + " REUSE STORAGE";
		 } else {
			 sqlStr = "TRUNCATE TABLE " + StringUtil.surroundWithQuotes(schemaName) + "." + StringUtil.surroundWithQuotes(tableName) + " DROP STORAGE";
		 }
		 jdbcTemplate.execute(sqlStr);
	 }
	
	 /**
	  * Only the schema and table are quoted; the column name and type are inserted as given, so
	  * the caller must supply valid SQL for both. The statement is logged at info level before it
	  * runs.
	  */
	 @Override
	 public void addColumnToTable(String tableName, String columnName,
			 String columnType, String schemaName, JdbcTemplate jdbcTemplate) {
		 String stmt = "ALTER TABLE " + StringUtil.surroundWithQuotes(schemaName) + "." +StringUtil.surroundWithQuotes(tableName) + " ADD "+columnName+" "+columnType;
		 log.info(stmt);
		 jdbcTemplate.execute(stmt);
	 }

	 @Override
	 public void addColumnToTable(String tableName, String columnName,
			 String columnType, String schemaName,
			 JdbcTemplate jdbcTemplate, String defaultValue) {
		 // Single quotes in the default are doubled and the whole value is wrapped in quotes, so
		 // O'Brien becomes DEFAULT 'O''Brien'. A null default goes through String.valueOf and
		 // becomes DEFAULT 'null'.
		 String stmt = "ALTER TABLE " + StringUtil.surroundWithQuotes(schemaName) + "." +StringUtil.surroundWithQuotes(tableName) + " ADD "+columnName+" "+columnType+" DEFAULT '"+String.valueOf(defaultValue).replace("'", "''")+"'";
		 log.info(stmt);
		 jdbcTemplate.execute(stmt);
	 }
	
	 @Override
	 public void dropColumnFromTable(String tableName, String columnName,
			 String schemaName, JdbcTemplate jdbcTemplate) {
		 // The column name is appended unquoted, just as in addColumnToTable.
		 String stmt = "ALTER TABLE " + StringUtil.surroundWithQuotes(schemaName) + "." +StringUtil.surroundWithQuotes(tableName) + " DROP COLUMN "+columnName;
		 log.info(stmt);
		 jdbcTemplate.execute(stmt);
	 }

	 @Override
	 public Map<ColumnBean, String> getColumnDifferences(List<ColumnBean> columnList1, List<ColumnBean> columnList2) {
		 return getColumnDifferences(columnList1, columnList2, 0);
	 }

	/**
	 * Each column of the first list is tagged "A" when no column of the second list has its name,
	 * and "M" when a same-named column differs in type, length, scale or formula. For example,
	 * list1 [ID NUMBER(10), NOTE] against list2 [ID NUMBER(12)] gives {ID: "M", NOTE: "A"}.
	 * Columns that exist only in the second list never appear in the result.
	 */
	@Override
	 public Map<ColumnBean, String> getColumnDifferences(
			 List<ColumnBean> columnList1, List<ColumnBean> columnList2, int flags) {
		 Map<ColumnBean, String> colsInList1NotMatching = new HashMap<ColumnBean, String>();
		 for (int i = 0; i < columnList1.size(); i++) {
			 ColumnBean columnBean1 = columnList1.get(i);
			 ColumnBean columnBean2 = null;
			 // try to find the same col name in the second list.
			 for (int j = 0; j < columnList2.size(); j++) {
				 // Names are compared case-sensitively, and the first same-named column in the
				 // second list is the one compared.
				 if (columnBean1.getColumnName().equals(columnList2.get(j).getColumnName())) {
					 columnBean2 = columnList2.get(j);
					 break;
				 }
			 }
			 if (columnBean2 != null) {
				 // what if the column type itself is different?
				 if (!columnBean1.getColumnType().equals(columnBean2.getColumnType())) {
					 colsInList1NotMatching.put(columnBean1, "M");
				 } else {
					 if (columnBean1.getLength() != columnBean2.getLength()) {
						 colsInList1NotMatching.put(columnBean1, "M");
					 } else {
						 if (columnBean1.getScale() != columnBean2.getScale()) {
							 colsInList1NotMatching.put(columnBean1, "M");
						 } else {
							 String formula1 = columnBean1.getFormula();
							 String formula2 = columnBean2.getFormula();
							 // A null formula and a blank formula count as the same. A difference
							 // is reported only when one side is blank and the other is not, or
							 // when both are set and their texts differ.
							 if (formula1==null || "".equals(formula1.trim())) {
								 if ((formula2==null || "".equals(formula2.trim()))) {
									 ; // no difference
								 } else {
									 colsInList1NotMatching.put(columnBean1, "M");
								 }
							 }
							 else {
								 if ((formula2==null || "".equals(formula2.trim()))) {
									 colsInList1NotMatching.put(columnBean1, "M");
								 } else {
									 // Only the first formula is trimmed, and the comparison
									 // ignores case.
									 if (!formula1.trim().equalsIgnoreCase(formula2)) {
										 colsInList1NotMatching.put(columnBean1, "M");
									 }
								 }
							 }
						 }
					 }
				 }
			 } else {
				 // "A" marks a column present in the first list but absent from the second.
				 colsInList1NotMatching.put(columnBean1, "A");
			 }
		 }
		 //returning only those columns in the first list not matching the second arraylist
		 return colsInList1NotMatching;
	 }

	/**
	 * The check runs one way only. For example, list1 [A] against list2 [A, B] with equal
	 * definitions returns true, because extra columns in the second list are not reported.
	 */
	@Override
	 public boolean areColumnsSame(List<ColumnBean> columnList1, List<ColumnBean> columnList2) {
		 Map<ColumnBean, String> colsInList1NotMatching = getColumnDifferences(columnList1, columnList2);
		 if (colsInList1NotMatching.size() > 0) return false;
		 return true;
	 }

	 /**
	  * With the flag set, the same column list is returned with every LONG column moved to the
	  * end.
	  */
	 public List<ColumnBean> getColumnDetails(String tableName, String schemaName,
			 JdbcTemplate jdbcTemplate, boolean longColumnsAtEnd)
					 throws Exception {
		 if (longColumnsAtEnd) {
			 return pushLongColumnsToEnd(getColumnDetails(tableName, schemaName, jdbcTemplate));
		 } else {
			 return getColumnDetails(tableName, schemaName, jdbcTemplate);
		 }
	 }
	
	 /**
	  * Pushes any column of type LONG to the end of the list.
	  * @param columnList
	  */
	 private List<ColumnBean> pushLongColumnsToEnd(List<ColumnBean> columnList) {
		 // A stable split: non-LONG columns keep their order and LONG columns follow in their own
		 // order, so [A LONG, B, C] becomes [B, C, A]. Only an exact "LONG" type name matches.
		 List<ColumnBean> columnList1 = new ArrayList<ColumnBean>();
		 List<ColumnBean> columnList2 = new ArrayList<ColumnBean>();
		 for (ColumnBean columnBean: columnList) {
			 if ("LONG".equals(columnBean.getColumnType())) {
				 columnList2.add(columnBean);
			 } else {
				 columnList1.add(columnBean);
			 }
		 }
		 columnList1.addAll(columnList2);
		 return columnList1;
	 }

	 /**
	  * Runs SELECT * ... WHERE 1=2, which returns no rows, and builds one ColumnBean per column
	  * from the result-set metadata in select-list order. Unlike most methods here, the schema is
	  * inserted unquoted.
	  */
	 @Override
	 public List<ColumnBean> getColumnDetails(String tableName, String schemaName,
			 JdbcTemplate jdbcTemplate) throws Exception {
	
		 String sqlStr = null;
		 log.debug("Super Class getColumn details, checking for Quotes in the tableName " + tableName);
	
		 // A table name that already contains a double quote is used as written; any other name
		 // goes through StringUtil.surroundWithQuotes.
		 if ( tableName.contains("\"")) {
			 sqlStr = "SELECT * FROM " + schemaName + "." + tableName + " WHERE 1=2";
		 }
		 else { 
			 sqlStr = "SELECT * FROM " + schemaName + "." +  StringUtil.surroundWithQuotes(tableName)+ " WHERE 1=2";
		 }	
	
		 log.info("trying query " + sqlStr);
		 List<ColumnBean> columns = new ArrayList<ColumnBean>();
		 Connection conn = jdbcTemplate.getDataSource().getConnection();
		 PreparedStatement pstmt = null;
		 ResultSet rs = null;
		 try {
			 pstmt = conn.prepareStatement(sqlStr);
			 rs = pstmt.executeQuery();
			 ResultSetMetaData rsmd = rs.getMetaData();
			 int columnCount = rsmd.getColumnCount();
			 for (int i = 1; i <= columnCount ; i++ ) {
				 ColumnBean columnBean = new ColumnBean();
				 columnBean.setColumnName(rsmd.getColumnName(i));
				 columnBean.setColumnType(rsmd.getColumnTypeName(i));
	            
				 // The display size is only a first guess for the length; the checks that follow
				 // replace it for every column.
				 int length = rsmd.getColumnDisplaySize(i);
				 if(length > 0) {
					 columnBean.setLength(length);
				 }
	
	
				 // Listed types get length 0 and no scale. For any other type, a positive
				 // precision wins, and otherwise the display size stays, even when it is 0 or
				 // less.
				 if(getTypesToBeIgnoredToSetLength().contains(rsmd.getColumnTypeName(i).toUpperCase())) {
					 columnBean.setLength(0);
				 } else {
	
					 // For example, a NUMBER(10,2) column reports precision 10 and scale 2, so it
					 // gets length 10 and scale 2. A scale of 0 or less is never set on the bean.
					 int dataPrecision = rsmd.getPrecision(i);
					 if(dataPrecision > 0) {
						 columnBean.setLength(dataPrecision);
					 } else {
						 columnBean.setLength(length);
					 }
	
					 int dataScale = rsmd.getScale(i);
					 if(dataScale > 0) {
						 columnBean.setScale(dataScale);
					 }
				 }
	            
				 // Under JDBC, 1 is ResultSetMetaData.columnNullable, so a nullability the driver
				 // reports as unknown is treated as not nullable.
				 columnBean.setNullable(rsmd.isNullable(i) == 1 ? true : false);
				 columns.add(columnBean);
			 }
		 } catch(Exception e) {
			 log.error(sqlStr);
			 throw e;
		 } finally {
			 // The result set, then the statement, then the connection are closed. The connection
			 // is opened before the try block, so it is closed on every path once it has been
			 // obtained.
			 if (rs != null) {
				 rs.close();
			 }
			 if (pstmt != null) {
				 pstmt.close();
			 }
			 conn.close();
		 }
		 return columns;
	 }
	
	/**
	 * Probes for the column with SELECT <column> ... WHERE 1=2 and treats a query that runs as
	 * proof that the column exists. The column name is inserted unquoted.
	 */
	@Override
	public boolean doesColumnExist(String columnName, String tableName, String schemaName, JdbcTemplate jdbcTemplate) {
		String sqlStr = "SELECT " + columnName + " FROM " + StringUtil.surroundWithQuotes(schemaName) + "." +StringUtil.surroundWithQuotes(tableName) + " WHERE 1=2";
        int rowCount = 0;
        // If the select does not get an exception, the column exists.
        boolean objectExists = true;
        try {
            rowCount = jdbcTemplate.queryForInt(sqlStr);
        }catch (EmptyResultDataAccessException erdae) {
        	objectExists = true;
        } catch (Exception e) {
        	objectExists = false;
        }
        return objectExists;
	}

	/**
	 * Returns a new empty list, so there are no type DDL statements to copy by default.
	 */
	@Override
	public ArrayList<String> getUserDefinedDataType(HashMap<String, String> userDefinedTypes, String schemaName,
			JdbcTemplate sourceJdbcTemplate) {
		ArrayList<String> ddls = new ArrayList<>();
		 return ddls;
	}

	@Override
	public void compileUserDefinedDataType(HashMap<String, String> userDefinedTypes, String schemaName,
			JdbcTemplate sourceJdbcTemplate, String destinationSchemaName, JdbcTemplate destinationJdbcTemplate) {}

	/**
	 * The map goes from type name to owning schema, and each entry runs its own statement. For
	 * example, {ADDR_T: SRC} with target DST runs CREATE OR REPLACE SYNONYM DST.ADDR_T FOR
	 * SRC.ADDR_T. A null or empty map does nothing.
	 */
	@Override
	public void createSynonymForUserDefinedDataType(HashMap<String, String> userDefinedTypes, String schemaName,
			String targetSchemaName, JdbcTemplate jdbcTemplate) {
		 if (userDefinedTypes!=null && userDefinedTypes.size()>0) {
			 for (String userType : userDefinedTypes.keySet()) {
				 String userTypeSchemaName = userDefinedTypes.get(userType);
				 String sql = "CREATE OR REPLACE SYNONYM " + targetSchemaName+"."+userType + " FOR " +
						 userTypeSchemaName+"."+userType;
				 jdbcTemplate.execute(sql);
			 }
		 }
	}
	
	 /**
	  * The whole buffer is run as one statement through the template.
	  */
	 @Override
	 public void executeCreateTable(JdbcTemplate jdbcTemplate, StringBuffer createStatement, String dataTablespace,
			 String indexTablespace, int options) throws Exception {
		 jdbcTemplate.execute(createStatement.toString());
	 } 
	 protected void executeCreateTable(JdbcTemplate jdbcTemplate, StringBuffer createStatement, String dataTablespace,
			 String indexTablespace, boolean indexOrganized) throws Exception {
		 jdbcTemplate.execute(createStatement.toString());
	 }
	 
 @Override
	 public void executeCreateTable(JdbcTemplate jdbcTemplate, StringBuffer createStatement, String dataTablespace,
			 String indexTablespace) throws Exception {
		 jdbcTemplate.execute(createStatement.toString());
	 }
	
 @Override
	 public void executeAlterTable(JdbcTemplate jdbcTemplate, StringBuffer alterStatement) throws Exception {
		 jdbcTemplate.execute(alterStatement.toString());
	 }
	
 @Override
	 public void  executeCreateIndex(JdbcTemplate jdbcTemplate, StringBuffer createStatement, String dataTablespace, String indexTablespace) throws Exception {
		 jdbcTemplate.execute(createStatement.toString());
	 }
	
 /**
  * Returns null, so callers must handle a missing ROWID column definition; the row-number variant
  * below does the same.
  */
 @Override
 public String[] getRowIdColumnDetails() {
	 return null;
 }

 @Override
 public String[] getRowNumberColumnDetails() {
	 return null;
 }
	
	@Override
	public void analyzeTable(JdbcTemplate jdbcTemplate,
			String schemaName, String tableName, String estimatePercent,
			String methodOpt) {
		// ignore the default implementation
	}

	@Override
	public void analyzeTable(JdbcTemplate jdbcTemplate,
			String schemaName, String tableName, String estimatePercent,
			String methodOpt, String dop) {
		// ignore the default implementation
	}

	/**
	 * Produces CREATE TABLE [schema.]<table>("COL" TYPE (len[,scale]) [NOT NULL PRIMARY KEY],...).
	 * For example, ID NUMBER with length 10 as the primary key and NAME VARCHAR2 with length 50
	 * give ("ID" NUMBER (10) NOT NULL PRIMARY KEY,"NAME" VARCHAR2 (50)).
	 */
	@Override
	public String getCreateTableScript(String tableName, String schemaName,
			List<ColumnBean> columnList) {
		StringBuffer createStatementBuffer = new StringBuffer("CREATE TABLE ");
		// The schema is appended unquoted, and is left out entirely when it is null.
		if (schemaName != null) {
			createStatementBuffer.append(schemaName);
			createStatementBuffer.append(".");
		}
		createStatementBuffer.append(StringUtil.surroundWithQuotes(tableName));
		createStatementBuffer.append("(");
		for(ColumnBean columnBean : columnList) {
			// Column names are always wrapped in double quotes, so they keep their exact case.
			createStatementBuffer.append("\"").append(columnBean.getColumnName());
			createStatementBuffer.append("\" ");
			if (columnBean.isFormulaColumn() && columnBean.getFormula() != null) {
				String type = getFormulaColumnSyntax(columnBean);
				createStatementBuffer.append(type);
			} else {
				// A non-blank type owner is prefixed to the type name, as in OWNER.TYPE.
				if (columnBean.getColumnTypeOwner() != null &&
						columnBean.getColumnTypeOwner().trim().length() > 0) {
					createStatementBuffer.append(columnBean.getColumnTypeOwner()).append(".");
				}
				createStatementBuffer.append(columnBean.getColumnType());
				// INTERVAL types carry their precision inside the type name, so no length or scale
				// is appended for them.
				if (!columnBean.getColumnType().contains("INTERVAL")) {
					long length = columnBean.getLength();
					if (length > 0) {
						createStatementBuffer.append(" (");
						createStatementBuffer.append(length);
					}
					int scale = columnBean.getScale();
					// A scale is emitted only together with a positive length, so scale 2 with
					// length 0 produces no suffix at all.
					if (length > 0 && scale > 0) {
						createStatementBuffer.append(",");
						createStatementBuffer.append(scale);
					}
					if (length > 0) {
						createStatementBuffer.append(")");
					}
				}
			}
			// Only primary-key columns get NOT NULL here; the isNullable flag is not consulted in
			// this script.
			if (columnBean.isPrimaryKey()) {
				createStatementBuffer.append(" NOT NULL PRIMARY KEY");
			}
			createStatementBuffer.append(",");
		}
		// Cuts the text at the last comma to drop the separator after the final column. With an
		// empty column list there is no comma, so lastIndexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException.
		String createStatement = createStatementBuffer.substring(0,
				createStatementBuffer.lastIndexOf(","));
		createStatement = createStatement + ")";
		return createStatement;
	}
	
 @Override
 public void createTable(JdbcTemplate jdbcTemplate, String tableName,
			String schemaName, List<ColumnBean> columnList, String dataTablespace, 
			String indexTablespace) throws Exception {
		 createTable(jdbcTemplate, tableName, schemaName, 
				 columnList, dataTablespace, indexTablespace, 0);
	 }
	
 /**
  * Passes options 0 whatever the indexOrganized argument is.
  */
 @Override
 public void createTable(JdbcTemplate jdbcTemplate, String tableName, String schemaName, 
			List<ColumnBean> columnList, String dataTablespace, String 
			indexTablespace, boolean indexOrganized) throws Exception {
		createTable(jdbcTemplate, tableName, schemaName, 
				columnList, dataTablespace, indexTablespace, 0);
	}

	/**
	 * Gets the nested-table DDL first, which is empty in this base class, and appends it directly
	 * after the closing parenthesis of the CREATE statement.
	 */
	@Override
	public void createTable(JdbcTemplate jdbcTemplate,
			String tableName, String schemaName, List<ColumnBean> columnList,
			String dataTablespace, String indexTablespace, int options)
			throws Exception {
		String nestedTableDDL="";
		nestedTableDDL=getDDLForNestedTable(jdbcTemplate, tableName, columnList);
		
		log.info("nested table ddl is "+nestedTableDDL);
		
		// the first 200 columns go into the create statement, the rest are added one by one
		String createTableSQL = "";
		// At most 200 columns go into the CREATE statement. For example, with 250 columns, indexes
		// 0 to 199 are created together and indexes 200 to 249 follow as 50 separate ALTER TABLE
		// ... ADD statements.
		if(columnList.size()<=200)
		{
			createTableSQL=getCreateTableScript(tableName,
				schemaName, columnList)+nestedTableDDL;
		executeCreateTable(jdbcTemplate,
				new StringBuffer(createTableSQL),
				dataTablespace, indexTablespace, options);
		}
		else
		{
			List<ColumnBean> columnList1 = new ArrayList<ColumnBean>();
			for (int i = 0; i < 200; i++) {
				columnList1.add(columnList.get(i));
			}
			createTableSQL = getCreateTableScript(tableName,
					schemaName, columnList1)+nestedTableDDL;
			executeCreateTable(jdbcTemplate,
					new StringBuffer(createTableSQL),
					dataTablespace, indexTablespace, options);

		// The extra columns are added one statement at a time, in list order, after the table
		// exists; if one ALTER fails, the later columns are not added.
		for (int i = 200; i < columnList.size(); i++) {
				executeAlterTable(jdbcTemplate,
					new StringBuffer(getAlterTableScript(tableName,
						schemaName, columnList.get(i), true)));
			}
			}
		}
	
 /**
  * Called by both script builders for a formula column with a non-null formula; its result is
  * appended in place of the type and length.
  */
 protected String getFormulaColumnSyntax(ColumnBean columnBean) {
		return null;
	}

 @Override
 public String getAlterTableScript(String tableName, String schemaName, ColumnBean columnBean, boolean isAddColumn) {
	 ColumnBean targetColumn = null;
	 return getAlterTableScript(tableName, schemaName, columnBean, isAddColumn, targetColumn);
 }
 
 /**
  * For a modify, the target column is the first one in the list whose name matches exactly. It
  * stays null for an add, for a null list, or when no name matches.
  */
 @Override
 public String getAlterTableScript(String tableName, String schemaName, ColumnBean columnBean,
		 boolean isAddColumn, List<ColumnBean> targetColumnList) {
	 ColumnBean targetColumn = null;
	 if (isAddColumn || targetColumnList == null) {
		 return getAlterTableScript(tableName, schemaName, columnBean, isAddColumn, targetColumn);
	 }
	 // for modify, get the matching target column
	// try to find the same col name in the second list.
	 for (int j = 0; j < targetColumnList.size(); j++) {
		 if (columnBean.getColumnName().equals(targetColumnList.get(j).getColumnName())) {
			 targetColumn = targetColumnList.get(j);
			 break;
		 }
	 }
	 return getAlterTableScript(tableName, schemaName, columnBean, isAddColumn, targetColumn);
 }
	
 /**
  * Produces ALTER TABLE [schema.]<table> ADD or MODIFY "COL" TYPE (len[,scale]) [NOT NULL]. The
  * schema is unquoted and is left out when null.
  */
 @Override
 public String getAlterTableScript(String tableName, String schemaName, ColumnBean columnBean, 
			boolean isAddColumn, ColumnBean targetColumn) {
		StringBuffer alterStatementBuffer =  new StringBuffer();
		alterStatementBuffer.append("ALTER TABLE ");
		if (schemaName != null) {
			alterStatementBuffer.append(schemaName).append(".");
		}
		 // A table name that already starts and ends with a double quote is used as written, so it
		 // is not quoted a second time.
		 if ( tableName.endsWith("\"") && tableName.startsWith("\"")) {
        	 alterStatementBuffer.append(tableName);
         } else {
        	 alterStatementBuffer.append(StringUtil.surroundWithQuotes(tableName));
         }
		if (isAddColumn) {
			alterStatementBuffer.append(" ADD ");
		} else {
			// The modify keyword comes from the getModifyScript hook, which returns " MODIFY "
			// here.
			alterStatementBuffer.append(getModifyScript(columnBean));
		}
		alterStatementBuffer.append(" \"").append(columnBean.getColumnName());
		alterStatementBuffer.append("\" ");
		if (columnBean.isFormulaColumn() && columnBean.getFormula() != null) {
			String type = getFormulaColumnSyntax(columnBean);
			alterStatementBuffer.append(type);
		} else {
			if (columnBean.getColumnTypeOwner() != null &&
					columnBean.getColumnTypeOwner().trim().length() > 0) {
				alterStatementBuffer.append(columnBean.getColumnTypeOwner()).append(".");
			}
			alterStatementBuffer.append(columnBean.getColumnType());
			if (!columnBean.getColumnType().contains("INTERVAL")) {
				long length = columnBean.getLength();
				int scale = columnBean.getScale();
				// As in the create script, the scale is written only inside a length suffix, and
				// only when it is positive.
				if (length > 0) {
					alterStatementBuffer.append(" (");
					alterStatementBuffer.append(length);
					if (scale > 0) {
						alterStatementBuffer.append(",");
						alterStatementBuffer.append(scale);
					}
					alterStatementBuffer.append(")");
				}
				// Unlike the create script, every non-nullable column gets NOT NULL here. INTERVAL
				// and formula columns skip this step.
				if (!columnBean.isNullable()) {
					alterStatementBuffer.append(" NOT NULL");
				}
			}
		}
		return alterStatementBuffer.toString();
	}
	
	/**
	 * Drops all indexes on a table.
	 */
	@Override
	public void dropTableIndexes(JdbcTemplate jdbcTemplate, String schemaName, String tableName) throws Exception {
		// Drops each index found by getIndexesForTable, qualified by its non-blank INDEX_QUALIFIER
		// when there is one.
		Map<String, String> indexes = getIndexesForTable(jdbcTemplate, schemaName, tableName);
		if (indexes != null) {
			for (String indexName : indexes.keySet()) {
				String indexQualifier =  indexes.get(indexName);
				String sql = "";
				// Metadata rows without an index name, such as table statistics rows, are skipped.
				if(indexName!=null){
				if(indexQualifier!=null&&indexQualifier.trim().length()!=0){
					sql ="DROP INDEX "+indexQualifier+"."+indexName;
				}else{
					sql ="DROP INDEX "+indexName;
				}
				jdbcTemplate.execute(sql);
				}
			}
		}
	}
	
	/**
	 * Drops the constraints named after the indexes on a table.
	 */
	@Override
	public void dropUniqueIndexesOnTable(JdbcTemplate jdbcTemplate, String schemaName, String tableName) throws Exception {
		// Passing true limits the metadata lookup to unique indexes.
		Map<String, String> indexes = getIndexesForTable(jdbcTemplate, schemaName, tableName, true);
		if (indexes != null) {
			for (String indexName : indexes.keySet()) {
				// Every unique index name on the table is dropped as a constraint, with the schema
				// unquoted and the table quoted. Statistics rows have no index name.
				if (indexName == null) continue;
				String sql = " ALTER TABLE " + schemaName+"." + StringUtil.surroundWithQuotes(tableName) + " DROP CONSTRAINT " + indexName;
				jdbcTemplate.execute(sql);
			}
		}
	}
	
	
	/**
	 * Gets the indexes of this table, mapped from index name to index qualifier.
	 * @param jdbcTemplate jdbc connection
	 * @param schemaName to which the table belongs
	 * @param tableName the table whose indexes are to be obtained.
	 * @throws Exception
	 */
	protected Map<String, String> getIndexesForTable(JdbcTemplate jdbcTemplate,
			String schemaName, String tableName) throws Exception {
		// The protected two-step form returns every index, unique or not.
		return getIndexesForTable(jdbcTemplate, schemaName, tableName, false);
	}

	/** The same, limited to the unique indexes when unique is true. */
	private Map<String, String> getIndexesForTable(JdbcTemplate jdbcTemplate,
			String schemaName, String tableName, boolean unique) throws Exception {
		// Takes a separate connection from the DataSource and closes it in finally.
		Connection conn = jdbcTemplate.getDataSource().getConnection();
		ResultSet rs = null;
		HashMap<String, String> map = new HashMap<>();
		try {
			DatabaseMetaData dbMetadata = conn.getMetaData();
			// The schema name is passed as both the catalog and the schema argument. The last
			// argument asks for exact rather than approximate results.
			rs = dbMetadata.getIndexInfo(schemaName, schemaName, tableName, unique, false);
			while (rs.next()) {
				// The driver returns one row per indexed column, so keying by name collapses a
				// multi-column index into one entry; the last qualifier read for a name wins. All
				// statistics rows share the null key.
				map.put(rs.getString("INDEX_NAME"), rs.getString("INDEX_QUALIFIER"));
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
			conn.close();
		}
		return map;
	}
	
	/**
	 * No Op allows child class to override.
	 * @param conn
	 * @throws Exception
	 */
	@Override
	public void enableParallelDml(Connection conn) throws Exception {}
	
	/**
	 * No Op allows child class to override.
	 * @param conn
	 * @throws Exception
	 */
	@Override
	public void disableParallelDml(Connection conn) throws Exception {}
	
	/**
	 * no op allows child class to override
	 * @param conn
	 * @throws Exception
	 */
	@Override
	public void enableTrace(Connection conn, 
			String traceLevel, String traceIdentifier) 
		throws Exception {}
	
	/**
	 * No Op allows child class to override.
	 * @param conn
	 * @throws Exception
	 */
	@Override
	public void disableTrace(Connection conn) throws Exception {}
	
	/**
	 * No Op allows child class to override.
	 * @param conn
	 */
	@Override
	public String getSessionId(Connection conn) {
		return "-1";
	}
	
	/**
	 * not implemented.
	 */
	@Override
	public List<String> getAllUserTables(JdbcTemplate jdbcTemplate) throws Exception {
		return new ArrayList<String>();
	}
	
	/**
	 * no op to allow override.
	 * @param jdbcTemplate
	 * @param schemaName
	 * @param tableName
	 * @throws Exception
	 */
	@Override
	public void enableConstraints(JdbcTemplate jdbcTemplate, 
			String schemaName, String tableName, 
			String constraintType) throws Exception {}
	
	/**
	 * no op to allow override.
	 * @param jdbcTemplate
	 * @param schemaName
	 * @param tableName
	 * @throws Exception
	 */
	@Override
	public void disableConstraints(JdbcTemplate jdbcTemplate, 
			String schemaName, String tableName, 
			String constraintType, boolean cascade) throws Exception {}
	
	/**
	 * no op to allow override.
	 * @param jdbcTemplate
	 * @param schemaName
	 * @param tableName
	 * @throws Exception
	 */
	public void enableIndexes(JdbcTemplate jdbcTemplate, 
			String schemaName, String tableName, 
			String indexType) throws Exception {}
	
	/**
	 * no op to allow override.
	 * @param jdbcTemplate
	 * @param schemaName
	 * @param tableName
	 * @throws Exception
	 */
	public void disableIndexes(JdbcTemplate jdbcTemplate, 
			String schemaName, String tableName, 
			String indexType) throws Exception {}
	
	/**
	 * no op to allow override.
	 */
	@Override
	public void enableTriggers(JdbcTemplate jdbcTemplate, 
			String schemaName, String tableName, 
			String triggerType) throws Exception {
		
	}
	
	/**
	 * no op to allow override.
	 */
	@Override
	public void disableTriggers(JdbcTemplate jdbcTemplate, 
			String schemaName, String tableName, 
			String triggerType) throws Exception {
		
	}
	
	/**
	 * no op to allow override.
	 */
	@Override
	public void enableDisabledTriggers(JdbcTemplate jdbcTemplate,
			 List<String> triggers, String schemaName) throws Exception {
		
	}
	
	/**
	 * no op to allow override.
	 */
	@Override
	public List<String> disableEnabledTriggers(JdbcTemplate jdbcTemplate,
			 String schemaName, String tableName, String triggeringEvent) throws Exception {
		List<String> temp = new ArrayList<>();
		return temp;
	}

	/**
	 * Reads the index metadata in two passes. The first pass keeps one IndexBean per distinct
	 * index name with its type and uniqueness; the second pass collects each index's column names.
	 * Here the catalog is null, unlike in getIndexesForTable.
	 */
	@Override
	public List<IndexBean> getIndexDetailsForTable(JdbcTemplate jdbcTemplate, String schemaName, String tableName) {
		List<IndexBean> indexes = new ArrayList<IndexBean>();
		Set<String> uniqueIndexNames = new HashSet<String>();
		ResultSet indexResultSet = null;
		ResultSet columnResultSet = null;
		Connection conn = null;
		try {
			conn = jdbcTemplate.getDataSource().getConnection();
			DatabaseMetaData databaseMetaData = conn.getMetaData();

			indexResultSet = databaseMetaData.getIndexInfo(null, schemaName, tableName, false, false);
			while (indexResultSet != null && indexResultSet.next()) {
				String rsIndexName = indexResultSet.getString("INDEX_NAME");
				// The set records names already seen, so an index that spans several columns
				// yields one bean, created from its first row.
				if (rsIndexName != null && uniqueIndexNames.add(rsIndexName)) {// can dup
					IndexBean index = new IndexBean();
					index.setIndexName(rsIndexName);
					// The TYPE short is stored as its decimal text.
					index.setIndexType(indexResultSet.getShort("TYPE") + "");
					// The uniqueness is kept as the text "true" or "false", which
					// getCreateIndexScript compares case-insensitively.
					boolean nonUnique = indexResultSet.getBoolean("NON_UNIQUE");
					if (nonUnique) {
						index.setUniqueRule(Boolean.FALSE.toString());
					} else {
						index.setUniqueRule(Boolean.TRUE.toString());
					}
					indexes.add(index);
				}
			}
			Iterator<IndexBean> indexIterator = indexes.iterator();
			while (indexIterator.hasNext()) {
				IndexBean index = indexIterator.next();
				// The metadata is queried again for each index, and only the column names of rows
				// whose index name matches, ignoring case, are kept, in the order the driver
				// returns them.
				columnResultSet = databaseMetaData.getIndexInfo(null, schemaName, tableName, false, false);
				List<String> indexColumns = new ArrayList<String>();
				while (columnResultSet != null && columnResultSet.next()) {
					String rsIndexName = columnResultSet.getString("INDEX_NAME");
					if (rsIndexName != null && rsIndexName.equalsIgnoreCase(index.getIndexName())) {
						indexColumns.add(columnResultSet.getString("COLUMN_NAME"));
					}
				}
				index.setIndexColumns(indexColumns);
			}
		} catch (SQLException sqle) {
			throw new RuntimeException(sqle);
		} finally {
			try {
				if (indexResultSet != null) {
					indexResultSet.close();
				}
				if (columnResultSet != null) {
					columnResultSet.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException sqle) {
				throw new RuntimeException(sqle);
			}
		}
		return indexes;
	}

	/**
	 * For example, a unique index IDX on columns A and B in schema S gives " CREATE  UNIQUE  INDEX
	 * S.IDX ON S.T ( "A","B" )". Column names are quoted, but the table name is used exactly as
	 * passed.
	 */
	@Override
	public String getCreateIndexScript(IndexBean indexBean, String tableName, String schemaName) {
		StringBuffer createIndexBfr = new StringBuffer();
		createIndexBfr.append(" CREATE ");
		if (indexBean.getUniqueRule().equalsIgnoreCase(Boolean.TRUE.toString())) {
			createIndexBfr.append(" UNIQUE ");
		}
		createIndexBfr.append(" INDEX ");
		if(schemaName!=null){
			createIndexBfr.append(schemaName);
			createIndexBfr.append(".");
		}
		createIndexBfr.append(indexBean.getIndexName());
		createIndexBfr.append(" ON ");
	       if(schemaName!=null){
	        	createIndexBfr.append(schemaName);
	        	createIndexBfr.append(".");
	       }
		createIndexBfr.append(tableName);
		createIndexBfr.append(" ( ");
		for (String columnName : indexBean.getIndexColumns()) {
			createIndexBfr.append("\"" + columnName);
			createIndexBfr.append("\",");
		}
		// Cuts at the last comma to drop the one after the final column. With no index columns the
		// text contains no comma, so substring(0, -1) throws.
		String createIndexScript = createIndexBfr.substring(0, createIndexBfr.lastIndexOf(","));
		createIndexScript = createIndexScript + " )";
		return createIndexScript;
	}
	
	/**
	 * dummy method for subclasses to override.
	 * @param platformId
	 * @param statusCode
	 */
	@Override
	public int getExportImportStatus(int platformId, int statusCode) {
		return 0;
	}
	
	/**
	 * ops, dblinks not implemented.
	 */
	@Override
	public void createDbLink(JdbcTemplate dbLinkOnJdbcTemplate, List<RepositoryAttributeBean> attributes, 
			String dbLinkName, boolean isPblicDblink) throws Exception {
		if (log.isWarnEnabled()) {
			log.warn("Warning: Dblink Creation is not implemented");
		}
	}
	
	/**
	 * ops, dblinks not implemented.
	 */
	@Override
	public void dropDbLink(JdbcTemplate dbLinkOnJdbcTemplate, 
			String dbLinkName, boolean isPublicDblink) throws Exception {
		if (log.isWarnEnabled()) {
			log.warn("Warning: Dblink drop is not implemented");
		}
	}
	
	/**
	 * The returned text carries its own surrounding spaces because getAlterTableScript appends it
	 * directly after the table name.
	 */
	protected String getModifyScript(ColumnBean columnBean) {
		return " MODIFY ";
	}
	
	/**
	 * Because getClass() is evaluated for the runtime instance, the log category is the concrete
	 * subclass, not this base class.
	 */
	protected transient Log log = LogFactory.getLog(getClass());
	
	@Override
	public List<ColumnBean> prefixSourceSchemaNameToCustomType(List<ColumnBean> createTableColumns,
			HashMap<String, String> userDefinedDataTypes) {
		return createTableColumns;
	}
	
    /**
     * Loops through the columns and does not return ROWID pseudo-column and auto-generated
     * formula columns.
     * @param lstColumnBean with the complete column list
     * @return List<ColumnBean> which does not contain any auto-generated formula column and ROWID
     */
	@Override
    public List<ColumnBean> removeFormulaColumn(List<ColumnBean> lstColumnBean) {
        List<ColumnBean> tempColumnBean = new ArrayList<ColumnBean>();
        for (ColumnBean columnBean:lstColumnBean) {
            if ("ROWID".equalsIgnoreCase(columnBean.getColumnType()) || 
                columnBean.isFormulaColumn() && columnBean.isAutoGenerated()) {
                // if it is formula column ignore
            } else {
                tempColumnBean.add(columnBean);
            }
        } // loop
        return tempColumnBean;
    }
    

	@Override
    public HashMap<String, String> getColumnTypeOwnersMap(List<ColumnBean> lstColumnBean,
    		JdbcTemplate sourceJdbcTemplate) {
    	// Maps each type name to its owner, so when several columns share a type, the owner of the
    	// last such column wins. Only null owners are skipped; blank owners are kept. The map is
    	// also printed to standard output.
    	HashMap<String, String> columnTypeOwnerMap = new HashMap<>();
        for(ColumnBean col : lstColumnBean){
        	if(col.getColumnTypeOwner()!=null){
        		columnTypeOwnerMap.put(col.getColumnType(), col.getColumnTypeOwner());
        	}
        }
        System.out.println("Outputting the Map" + columnTypeOwnerMap.toString() );

        return columnTypeOwnerMap;
    }

	/**
	 * Only the destination template is used, and options 0 is passed whatever value the caller
	 * gives.
	 */
	@Override
	public void createTable(JdbcTemplate sourceJdbcTemplate,
			JdbcTemplate destinationJdbcTemplate, String srcSchemaName,
			String tableName, String schemaName, List<ColumnBean> columnList,
			String dataTablespace, String indexTablespace, int options)
			throws Exception {
		
	        createTable(destinationJdbcTemplate, tableName, schemaName,
	                              columnList, dataTablespace, indexTablespace, 0);
	}

	@Override
	public String getTablePartitionCreateScript(JdbcTemplate sourceJdbcTemplate,
			String createStatement, String srcSchemaName, String tableName,
			String dataTablespace, String indexTablespace, int options)
			 {
	        return null;
	}

	@Override
	public String getIndexPartitionCreateScript(JdbcTemplate sourceJdbcTemplate,
			String createIndexScript, String index, String srcSchemaName,
			String tableName, String dataTablespace, String indexTablespace,
			int options) {
	        return null;
	}

	@Override
	public int syncPartitions(JdbcTemplate sourceJdbcTemplate,
			JdbcTemplate destinationJdbcTemplate, String srcSchemaName,
			String tableName, String destSchemaName, String dataTablespace,
			String indexTablespace, int options) {
        return 0;
    }
  
	/**
	 * Returns an empty string, so createTable appends nothing after the column list.
	 */
	public String getDDLForNestedTable(JdbcTemplate jdbcTemplate, String tableName, List<ColumnBean> columnList) {
		log.debug("null implementation of getDDLForNestedTable");
		return "";
		
	}
	
	@Override
	public boolean isTableNested(JdbcTemplate jdbcTemplate,List<ColumnBean> columnList) {
		return false;
	}

	@Override
    public List<NestedTableBean> getNestedTables(JdbcTemplate jdbcTemplate,List<ColumnBean> columnList) {
    	return new ArrayList<NestedTableBean>();
	}

	@Override
	public void compileNestedTableTypes(JdbcTemplate sourceJdbcTemplate,
			JdbcTemplate destinationJdbcTemplate,
			List<NestedTableBean> lstNestedTableBean) {
	}
}
