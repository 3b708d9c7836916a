/*
 * Reads SQL Server catalog metadata, builds DDL text from the column and index beans it returns,
 * and runs DDL through one statement helper, as the SQL Server variant of DBUtilsDAOImpl. Column
 * and index readers fill ColumnBean and IndexBean lists, getCreateTableScript and
 * getCreateIndexScript turn those beans back into CREATE statements, and the execute methods pass
 * that text through convertToSqlServerCompatiblDataTypes and then executeSql. Schema names often
 * arrive as "database.dbo" and are cut at the first dot to get the database part used in
 * three-part names or as a metadata catalog. The trigger methods share getTriggers and the two
 * ALTER TABLE templates, and the list returned by disableEnabledTriggers is the input
 * enableDisabledTriggers expects later.
 */
package com.vallaza.dao.impl;

import com.vallaza.domain.impl.ColumnBean;
import com.vallaza.domain.impl.IndexBean;
import com.vallaza.domain.impl.RepositoryAttributeBean;
import com.vallaza.jdbc.AMJdbcTemplate;
import com.vallaza.util.StringUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class DBUtilsForMicrosoftSqlServerDAOImpl extends  DBUtilsDAOImpl{

/**
 * Type names compared case-insensitively against INFORMATION_SCHEMA DATA_TYPE values in
 * getColumnDetails to decide which length, precision and scale columns to read.
 */
private final String DECIMAL = "decimal";
	
	private final String NUMERIC = "numeric";
	
	private final String VARBINARY = "varbinary";
	
	private final String BINARY = "binary";
	
	private final String CHAR = "char";
	
	private final String VARCHAR = "varchar";
	
	private final String NVARCHAR = "nvarchar";
	
	private final String NCHAR = "nchar";
	
	/**
	 * Trigger state values passed to getTriggers; ENABLED selects trigger_enabled = 1, and any
	 * other non-null state selects 0.
	 */
	private final String ENABLED = "ENABLED";
	
	private final String DISABLED = "DISABLED";
	
	/**
	 * Templates whose &tableName placeholder is filled once per table and whose &triggerName
	 * placeholder is filled once per trigger before each statement runs.
	 */
	private final String DISABLE_TRIGGER_ON_TABLE = "ALTER TABLE &tableName DISABLE"+
			" TRIGGER  &triggerName ";
	
	private final String ENABLE_TRIGGER_ON_TABLE = "ALTER TABLE &tableName ENABLE"+
			" TRIGGER  &triggerName ";
	
	private final String  DOT = ".";

	/**
	 * Date and time type names checked by isDateVariant, whose DATETIME_PRECISION is read as scale
	 * in getColumnDetails.
	 */
	private static String[] DATE_AND_TIME_VARIANTS =
		{
			"DATE",
			"DATETIME",
			"DATETIME2",
			"DATETIMEOFFSET",
			"SMALLDATETIME",
			"TIME"
		};

	private static Log log = LogFactory.getLog(DBUtilsForMicrosoftSqlServerDAOImpl.class);
	
	@Override
	public void dropTable(String tableName, String schemaName, JdbcTemplate jdbcTemplate){
				
		// Only the table name is quoted; schemaName is inserted as given, so a "database.dbo"
		// value yields a three-part name.
		tableName = StringUtil.surroundWith(tableName, "\"");
		String sqlStr = "DROP TABLE "+ schemaName + "."+ tableName;				

		executeSql(sqlStr, jdbcTemplate);
	}

	/**
	 * Runs one statement on a connection taken straight from the template's data source, so this
	 * method owns the connection and statement and closes both in the finally block whether the
	 * statement succeeded or not.
	 */
	protected void executeSql(String sql, JdbcTemplate jdbcTemplate) {
		Connection conn = null;
		Statement stmt = null;
		
		try {
			conn = jdbcTemplate.getDataSource().getConnection();
			stmt = conn.createStatement();
			if (log.isDebugEnabled()) {
				log.debug("Executing: " + sql);
			}

			// ARITHABORT is switched on for the session and committed before the real statement,
			// so the statement runs with that setting on the same connection.
			stmt.execute("set ARITHABORT on");
			conn.commit();
			stmt.execute(sql);
			conn.commit();			
		} catch (SQLException e) {
			// On failure the transaction is rolled back first; if the rollback itself fails, that
			// rollback error is what the caller receives instead of the original one.
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (SQLException e1) {
				throw new SqlServerException("The following exception occurred: " + e1.getMessage(), e1);
			}
			// Error code 5074 gets a message telling the operator to change the dependent formula
			// column by hand and resume; every other error keeps the driver's message and cause.
			if (e.getErrorCode() == 5074){
				throw new SqlServerException("formula column depends on  the column you are trying to alter" +
					"please do it manually and resume the job" +
					e.getMessage());
			}
			
			throw new SqlServerException(e.getMessage(), e);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Unchecked wrapper for database failures, so callers of executeSql and
	 * getIndexDetailsForTable need not declare SQLException.
	 */
	protected class SqlServerException extends RuntimeException {

		public SqlServerException(String message) {
			super(message);
		}
		
		public SqlServerException(String message, Throwable t) {
			super(message,t);
		}

		public SqlServerException(Throwable t) {
			super(t);
		}
				
	}
	
	/**
	 * Same name building as dropTable, with TRUNCATE TABLE so the rows go but the table stays.
	 */
	@Override
	public void purgeTable(String tableName, String schemaName, JdbcTemplate jdbcTemplate){
		
		tableName = StringUtil.surroundWith(tableName, "\"");
		String sqlStr = "TRUNCATE TABLE "+ schemaName +"."+ tableName;		

		executeSql(sqlStr, jdbcTemplate);
	}

	/**
	 * columnType is appended as given and not passed through convertToSqlServerCompatiblDataTypes,
	 * unlike the text given to executeAlterTable.
	 */
	@Override
	public void addColumnToTable(String tableName, String columnName, String columnType, String schemaName,
			JdbcTemplate jdbcTemplate) {
		tableName = StringUtil.surroundWith(tableName, "\"");
		String sqlStr = "ALTER TABLE "+ schemaName + "."+ tableName + " ADD " + columnName +" "+ columnType;				
		
		executeSql(sqlStr, jdbcTemplate);
	}

	@Override
	public void dropColumnFromTable(String tableName, String columnName, String schemaName, JdbcTemplate jdbcTemplate){
		tableName = StringUtil.surroundWith(tableName, "\"");
		String sqlStr = "ALTER TABLE "+ schemaName + "."+ tableName + " DROP COLUMN " + columnName;
		
		executeSql(sqlStr, jdbcTemplate);
	}

	/**
	 * Looks up the table through JDBC metadata, using the part of schemaName before the first dot
	 * as the catalog and no schema pattern, so a match in any schema of that database counts.
	 */
	@Override
	public boolean doesTableExist(String tableName, String schemaName, JdbcTemplate jdbcTemplate, boolean includeTablesOnly){
		ResultSet rset = null;
		Connection conn = null;
		// For example "SALES.dbo" becomes the catalog "SALES"; a name with no dot is used whole.
		if(schemaName.indexOf(DOT) !=-1){
			schemaName=schemaName.substring(0,schemaName.indexOf(DOT));
		}
		try{
			conn = jdbcTemplate.getDataSource().getConnection();
			DatabaseMetaData metadata = conn.getMetaData();

			// includeTablesOnly limits the match to base tables; otherwise synonyms, views and
			// aliases with the name also return true.
			if (includeTablesOnly){
				rset = metadata.getTables(schemaName, null, tableName, new String[] {"TABLE"});
			} else {
				rset = metadata.getTables(schemaName, null, tableName, new String[] {"TABLE","SYNONYM","VIEW","ALIAS"});
			}

			// One row from the metadata query is enough; the result does not say which object type
			// matched.
			if (rset.next()) {
				return true;
			} else {
				return false;
			}

		} catch (SQLException sqle){
			throw new RuntimeException(sqle);
		} finally {
			if(rset !=null){
				try {
					rset.close();
				} catch (SQLException e) {
					throw new RuntimeException(e);
				}
			}
			if (conn !=null){
				try {
					conn.close();
				} catch (SQLException e) {
				}
			}
		}
	}
	
	/**
	 * Lists the table's columns in ORDINAL_POSITION order as ColumnBeans, with type, nullability,
	 * length, scale, date precision and any formula text.
	 */
	@Override
	public List<ColumnBean> getColumnDetails(String tableName, String schemaName, JdbcTemplate jdbcTemplate) throws Exception{
		
		log.debug("Begin getColumnDetails");
		log.debug(" schemaName "+schemaName);
		log.debug(" tableName "+tableName);
		
		// Derives two forms of the schema: the database part alone, used for INFORMATION_SCHEMA
		// and the catalog filter, and "database.dbo", used to reach the system tables; "SALES" and
		// "SALES.dbo" both give "SALES" and "SALES.dbo".
		String schemaNameNoDBO="";
		if(schemaName.contains(DOT)){
			schemaNameNoDBO = schemaName.substring(0,schemaName.indexOf(DOT));
		}else{
			schemaNameNoDBO = schemaName;
		}
		
		if(!schemaName.trim().endsWith(".dbo")){
			schemaName = schemaNameNoDBO+".dbo";
		}

		// The correlated subquery joins syscolumns, sysobjects and syscomments on object id and
		// column id to fetch the defining text of a computed column; it is null for ordinary
		// columns.
		String sqlStr = "SELECT ISC.COLUMN_NAME,ISC.IS_NULLABLE,DATA_TYPE," +
		"ISC.CHARACTER_MAXIMUM_LENGTH,ISC.NUMERIC_PRECISION,DATETIME_PRECISION," +
		"ISC.NUMERIC_SCALE, (SELECT SYSCMS.text FROM " +
		schemaName+".syscolumns SYSCOLS,"+schemaName+".sysobjects SYSOBJS, "+
		schemaName + ".syscomments SYSCMS " +
				" WHERE SYSCOLS.id = SYSOBJS.id AND SYSCOLS.id = SYSCMS.id AND SYSCMS.number = SYSCOLS.colid " +
				" AND SYSOBJS.name = ISC.TABLE_NAME AND ISC.COLUMN_NAME = SYSCOLS.name) FORMULA " +
				"FROM "+schemaNameNoDBO+".INFORMATION_SCHEMA.COLUMNS ISC " +
				" WHERE upper(ISC.TABLE_CATALOG) = upper(?) AND ISC.TABLE_NAME = ? ORDER BY ORDINAL_POSITION";
		
		log.debug("sqlStr "+sqlStr);

		String[] args = new String[] {
				schemaNameNoDBO,tableName
		};

		// The mapper fills every bean field from one row; length and scale default to 0 for types
		// outside the three branches below.
		List<ColumnBean> columns = jdbcTemplate.query(sqlStr,args,new RowMapper() {

			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {

				ColumnBean columnBean = new ColumnBean();
				columnBean.setColumnName(rs.getString("COLUMN_NAME"));
				String columnType = rs.getString("DATA_TYPE");
				convertToSqlServerCompatiblDataTypes(columnType);
				columnBean.setColumnType(columnType);

				if ("NO".equalsIgnoreCase(rs.getString("IS_NULLABLE"))) {
					columnBean.setNullable(false);
				} else {
					columnBean.setNullable(true);
				}

				int length = 0;
				int scale = 0;
				// decimal and numeric take precision as length and their scale, so decimal(10,2)
				// gives length 10 and scale 2.
				if (DECIMAL.equalsIgnoreCase(columnType) || NUMERIC.equalsIgnoreCase(columnType)) {

					length = rs.getInt("NUMERIC_PRECISION");
					scale = rs.getInt("NUMERIC_SCALE");

				} else if (VARBINARY.equalsIgnoreCase(columnType) || BINARY.equalsIgnoreCase(columnType) ||
						CHAR.equalsIgnoreCase(columnType) || NVARCHAR.equalsIgnoreCase(columnType)||
						NCHAR.equalsIgnoreCase(columnType) || VARCHAR.equalsIgnoreCase(columnType)){

					length = rs.getInt("CHARACTER_MAXIMUM_LENGTH");

				} else if (isDateVariant(columnType)) {

					// For DATETIME2 and TIME the fractional-second precision is also stored as
					// precision, which getCreateTableScript emits as "(n)" when length is 0; every
					// date variant keeps it as scale.
					if (columnType.equalsIgnoreCase("DATETIME2") ||
							columnType.equalsIgnoreCase("TIME")) {
						columnBean.setPrecision(rs.getInt("DATETIME_PRECISION"));
					}
					scale = rs.getInt("DATETIME_PRECISION");
				}

				String formulaText = rs.getString("FORMULA");
				if (formulaText != null && !"".equals(formulaText.trim())) {
					columnBean.setFormula(formulaText);
					columnBean.setFormulaColumn(true);
					columnBean.setAutoGenerated(true);
				} else {
					columnBean.setFormula(null);
				}

				columnBean.setLength(length);
				columnBean.setScale(scale);

				return columnBean;
			}

		});

		log.debug("End getColumnDetails");
		
		return columns;
	}
	
	/**
	 * For each named user type, copies its definition from the source database to the destination
	 * when the source has it and the destination does not, using sp_addtype.
	 */
	@Override
	public void compileUserDefinedDataType(HashMap<String, String> userDefinedTypes,
			String schemaName, JdbcTemplate sourceJdbcTemplate, 
			String destinationSchemaName, JdbcTemplate destinationJdbcTemplate) {

		if (userDefinedTypes != null && userDefinedTypes.size() > 0) {

			// 1) If the user defined type does not exist in destination db,
			// 2) And if it exists in source db , then create it in destination
			for (String userType : userDefinedTypes.keySet()) {
				
				String userTypeSchemaName = userDefinedTypes.get(userType);
				// When the type's schema is SYSADM or schemaName matches one of two fixed names,
				// the type schema is replaced by schemaName.
				if ("SYSADM".equalsIgnoreCase(userTypeSchemaName) || 
						"SIEBEL".equalsIgnoreCase(schemaName) ||
						"DELTEK".equalsIgnoreCase(schemaName)) {
					userTypeSchemaName = schemaName;
				}

				// Counts systypes rows with xusertype above 256 joined to their base type through
				// xtype, for the given type name; the same query runs against both templates.
				String sql = "SELECT COUNT(*) FROM dbo.systypes A, dbo.systypes B WHERE A.xusertype>256 AND B.xusertype=A.xtype AND A.name= ? ";

				boolean typeInSource = false;
				boolean typeInDestination = false;

				// check the source db first
				try {
					int count = sourceJdbcTemplate.queryForInt(sql, new Object[] { userType });
					if (count > 0) {
						typeInSource = true;
					}
					
				} catch (EmptyResultDataAccessException erdae) {}

				// check the destination db next
				try {
					int count = destinationJdbcTemplate.queryForInt(sql, new Object[] { userType });
					if (count > 0) {
						typeInDestination = true;
					}

				} catch (EmptyResultDataAccessException erdae) {}

				// Types missing from the source, or already present in the destination, are left
				// alone.
				if (typeInSource && !typeInDestination) {
					
					String typeSql = "SELECT A.name, B.name, A.allownulls, A.length " +
							"FROM dbo.systypes A, dbo.systypes B " +
							"WHERE A.xusertype>256 AND B.xusertype=A.xtype AND A.name=?";
					final StringBuffer ddlBuff = new StringBuffer();
					
					List<String[]> rows = sourceJdbcTemplate.query(typeSql,
							new Object[]{userType},new RowMapper(){
								public Object mapRow(ResultSet rs, int rowNum)
										throws SQLException {
									String[] row = new String[4];
									row[0] = rs.getString(1);
									row[1] = rs.getString(2);
									if ("1".equals(rs.getString(3))) {
										row[2] = "NOT NULL";
									} else {
										row[2] = "NULL";
									}
									row[3] = rs.getString(4);
									return row;
								}
					});
					
					// The source count above was positive, so at least one row is expected here;
					// only the first row is used.
					String[] row = rows.get(0);
					// Base types in this list get no "(length)" suffix; for any other base type
					// the stored length is appended, e.g. base "decimal" with length 9 becomes
					// "decimal(9)".
					boolean addLength = true;
					String[] baseTypes = {"varchar","char","nvarchar","nchar","varbinary",
							"DATE","DATETIME","TIME"};
					
					for (String baseType : baseTypes) {
						if (baseType.equalsIgnoreCase(row[1])) {
							addLength = false;
							break;
						}
					}
					// Builds a call of the form sp_addtype N'name', N'base(length)', N'NULL' where
					// the last value is "NOT NULL" when allownulls read "1".
					ddlBuff.append("sp_addtype N'").append(userType).append("', N'").append(row[1]);
					if (addLength) {
						ddlBuff.append("(").append(row[3]).append(")");
					}
					ddlBuff.append("', N'").append(row[2]).append("'");
					destinationJdbcTemplate.execute(ddlBuff.toString());					
				}
			}
		}
	}
	

	/**
	 * Returns null for non-formula columns; getCreateTableScript only calls it after checking that
	 * the column is a formula column with text.
	 */
	@Override
	protected String getFormulaColumnSyntax(ColumnBean columnBean) {
		String dataType = null;
		if (columnBean.isFormulaColumn()) {
			dataType = " AS "+"("+columnBean.getFormula()+")";
		} 
		return dataType;
	}

	/**
	 * Maps each index name reported by sp_helpindex to tableName; any exception from the query is
	 * swallowed, so a failure gives back an empty map.
	 */
	@Override
	protected Map<String, String> getIndexesForTable(JdbcTemplate jdbcTemplate, String schemaName,
			String tableName) throws Exception {
		String sql="EXEC sp_helpindex '"+schemaName+"."+tableName+"'";
		HashMap<String,String> indexes = new HashMap<String,String>();
		try{
			
			List<String> tableindexes = jdbcTemplate.query(sql, new Object[] {  },
					new RowMapper() {
						public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
							return rs.getString("INDEX_NAME");
						}
					});
			
			for(String index : tableindexes){
				indexes.put(index,tableName);
			}
		}catch(Exception e){
			if(e instanceof SQLException){
				//ignore
			}
		}
		
		return indexes;
	}
	
	/**
	 * Reads the table's indexes through sp_helpindex and turns each row into an IndexBean with
	 * name, unique rule, clustered or nonclustered type and key columns.
	 */
	@Override
	public List<IndexBean> getIndexDetailsForTable(JdbcTemplate jdbcTemplate,String schemaName 
			,String tableName) {
		
		List<IndexBean> tableindexes = new ArrayList<IndexBean>();
		
		// The "use" statement switches the connection's current database to the part of schemaName
		// before the first dot, because sp_helpindex is then called with the bare table name.
		String sql =null;
		if(schemaName.contains(DOT)){
			sql = "use "+schemaName.substring(0,schemaName.indexOf(DOT));
		}else{
			sql = "use "+schemaName;
		}
		
		ResultSet rs;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try{
			
			// Both statements must run on one connection so the database switch applies to
			// sp_helpindex; a JdbcTemplate call could use a different pooled connection.
			conn = jdbcTemplate.getDataSource().getConnection();
			pstmt = conn.prepareStatement(sql);
			
			// first set the current database to the schemaName
			pstmt.executeUpdate();
			pstmt.close();
			
			sql = "sp_helpindex "+tableName;
			pstmt = conn.prepareStatement(sql);
			pstmt.execute();
			rs = pstmt.getResultSet();
			// If the first result is not a result set, results are advanced for as long as the
			// next one is; rs stays null and the list empty if none is found.
			while (rs == null && pstmt.getMoreResults()) {
				rs = pstmt.getResultSet();
			}
				
			while(rs != null && rs.next()) {
				
				IndexBean index = new IndexBean();
				String indexName = rs.getString("index_name");
				String indexDesc = rs.getString("index_description");
				String indexKeys = rs.getString("index_keys");

				index.setIndexName(indexName);
				
				// The description text decides both flags: "nonclustered, unique located on
				// PRIMARY" gives UNIQUE and NONCLUSTERED, and a description without "nonclustered"
				// is treated as CLUSTERED.
				if(indexDesc.contains("unique")){
					index.setUniqueRule("UNIQUE");
				}else{
					index.setUniqueRule("NONUNIQUE");
				}
				
				if(indexDesc.contains("nonclustered")){
					index.setIndexType("NONCLUSTERED");
				}else{
					index.setIndexType("CLUSTERED");
				}
				List<String> indexColumns = new ArrayList<String>();

				// syntax is col1,col2... without ()'s
				String[] indexKeysArray = indexKeys.split(",");
				
				for(String columnName : indexKeysArray){
					indexColumns.add(columnName.trim());
				}
				
				index.setIndexColumns(indexColumns);
				tableindexes.add(index);
			}
			return tableindexes;
		}catch(Exception e){
			throw new SqlServerException(e.getMessage(), e);
		}finally{
			try{
				if(pstmt != null){
					pstmt.close();
				}
			}catch(SQLException sqle){
				
			}
			try{
				if(conn != null){
					conn.close();
				}
			}catch(SQLException sqle){
				
			}
		}
	}
	
	/**
	 * Builds CREATE INDEX text from an IndexBean; getUniqueRule must be non-null and the bean must
	 * have at least one column, because the statement is cut at the last comma.
	 */
	@Override
	public String getCreateIndexScript(IndexBean indexBean, String tableName, String schemaName) {
	
		StringBuffer createIndexBfr = new StringBuffer();
		
		createIndexBfr.append(" CREATE ");

		if(indexBean.getUniqueRule().equalsIgnoreCase("UNIQUE")){
			createIndexBfr.append(" UNIQUE ");
		}

		// A missing index type defaults to NONCLUSTERED, and any value other than CLUSTERED also
		// gives NONCLUSTERED.
		if(indexBean.getIndexType()!= null) {
			if(indexBean.getIndexType().equalsIgnoreCase("CLUSTERED")){
				createIndexBfr.append(" CLUSTERED ");
			}else{
				createIndexBfr.append(" NONCLUSTERED ");
			}
		}else{
			createIndexBfr.append(" NONCLUSTERED ");
		}
		
		createIndexBfr.append(" INDEX ");
		createIndexBfr.append(indexBean.getIndexName());
		createIndexBfr.append(" ON ");
		
		if(schemaName != null){
			createIndexBfr.append(schemaName);
			createIndexBfr.append(DOT);
		}
		createIndexBfr.append(tableName);
		createIndexBfr.append(" ( ");
		
		// Each column is quoted and followed by a comma; unique rule "UNIQUE", no type, name IX_A,
		// schema "dbo", table T and columns A and B give " CREATE  UNIQUE  NONCLUSTERED  INDEX
		// IX_A ON dbo.T ( "A","B" )".
		for(String columnName: indexBean.getIndexColumns()){
			createIndexBfr.append("\""+columnName);
			createIndexBfr.append("\",");
		}
		
		String createIndexScript = createIndexBfr.substring(0, createIndexBfr.lastIndexOf(","));
		createIndexScript += " )";
		
		return createIndexScript;
	}
	
	/**
	 * Tablespace arguments have no SQL Server meaning here and are ignored; the statement is
	 * converted for types and then run.
	 */
	@Override
	 public void executeCreateTable(JdbcTemplate jdbcTemplate,
			 StringBuffer createStatement, String dataTablespace,
			 String indexTablespace) throws Exception {
		 String sql = convertToSqlServerCompatiblDataTypes(createStatement.toString());
		 executeSql(sql, jdbcTemplate);
	 }
	
	/**
	 * Index statements go to executeSql without type conversion.
	 */
	@Override
	public void executeCreateIndex(JdbcTemplate jdbcTemplate,
			StringBuffer createStatement, String dataTablespace,
			String indexTablespace) throws Exception {
		executeSql(createStatement.toString(), jdbcTemplate);
	}

	/**
	 * Builds CREATE TABLE text from ColumnBeans, quoting table and column names; the list must
	 * hold at least one column, because the closing step cuts at the last comma.
	 */
	@Override
	public String getCreateTableScript(String tableName, String schemaName,
			List<ColumnBean> columnList){
		
		StringBuffer createStatementBuffer = new StringBuffer("CREATE TABLE ");
		
		if(schemaName != null){
			createStatementBuffer.append(schemaName);
			createStatementBuffer.append(DOT);
		}
		
		createStatementBuffer.append(StringUtil.surroundWithQuotes(tableName));
		createStatementBuffer.append("(");

		for(ColumnBean columnBean: columnList){
			
			createStatementBuffer.append("\"" + columnBean.getColumnName());
			createStatementBuffer.append("\" ");

			// add the datatype or formula to the create statement 
			if(columnBean.isFormulaColumn() && columnBean.getFormula() != null) {
				// Formula columns get "AS (formula)" and skip type, length and owner handling;
				// they can still take NOT NULL or PRIMARY KEY below.
				String type = getFormulaColumnSyntax(columnBean);
				createStatementBuffer.append(type);
			} else {
				
				// A non-blank type owner prefixes the type, as in "owner.typename".
				if (columnBean.getColumnTypeOwner() != null &&
						columnBean.getColumnTypeOwner().trim().length() > 0) {
					createStatementBuffer.append(columnBean.getColumnTypeOwner()).append(".");
				}
				
				createStatementBuffer.append(columnBean.getColumnType());

				if(!columnBean.getColumnType().contains("INTERVAL")){

					long length = columnBean.getLength();
					int scale = columnBean.getScale();
					int precision = columnBean.getPrecision();

					// Length wins over precision: decimal with length 10 and scale 2 gives "
					// (10,2)", varchar length 30 gives " (30)", and DATETIME2 with length 0 and
					// precision 7 gives " (7)".
					boolean isDateTimePrecision = false;
					if (precision > 0 && (
							columnBean.getColumnType().equalsIgnoreCase("DATETIME2") ||
							columnBean.getColumnType().equalsIgnoreCase("TIME"))) {
							isDateTimePrecision = true;
					}
					
					if ((length > 0) || (isDateTimePrecision)) {
						
						if (length > 0) {
							createStatementBuffer.append(" (");
							createStatementBuffer.append(length);
							// if scale exist then its a decimal/numeric data type
							if(scale > 0){
								createStatementBuffer.append(",");
								createStatementBuffer.append(scale);
							} 
							createStatementBuffer.append(")");
						} else {
							createStatementBuffer.append(" (");
							createStatementBuffer.append(precision);
							createStatementBuffer.append(")");
						}	
						
					} else {
						
						// A length of -1, which INFORMATION_SCHEMA reports for max-sized columns,
						// becomes " (max)" only for VARCHAR, VARBINARY and NVARCHAR.
						if(("VARCHAR".equalsIgnoreCase(columnBean.getColumnType().trim()) && length == -1) 
								|| 
								("VARBINARY".equalsIgnoreCase(columnBean.getColumnType().trim()) && length == -1)
								||
								("NVARCHAR".equalsIgnoreCase(columnBean.getColumnType().trim()) && length == -1)										
								) {										
							createStatementBuffer.append(" (max)");								
						} 
					}
				}
			}

			// A primary key column is always written NOT NULL, whatever its nullable flag.
			if(columnBean.isPrimaryKey()){
				createStatementBuffer.append(" NOT NULL PRIMARY KEY");
			} else if(!columnBean.isNullable()){
				createStatementBuffer.append(" NOT NULL");
			}
			createStatementBuffer.append(",");
		}
		// Drops the trailing comma after the last column and closes the column list.
		String createStatement = createStatementBuffer.substring(0, createStatementBuffer.lastIndexOf(","));
		createStatement += ")";
		
		return createStatement;
	}
	
	/**
	 * Builds the script from the columns and runs it through the int-options executeCreateTable,
	 * which ignores the tablespaces and options.
	 */
	@Override
	public void createTable(JdbcTemplate jdbcTemplate,String tableName, String schemaName,
			List<ColumnBean> columnList, String dataTablespace,
			String indexTablespace, int options) throws Exception {
		
		executeCreateTable(jdbcTemplate, new StringBuffer(getCreateTableScript(tableName, schemaName,
				columnList)), dataTablespace, indexTablespace,options);
	}

	@Override
	protected void executeCreateTable(JdbcTemplate jdbcTemplate,
			StringBuffer createStatement, String dataTablespace,
			String indexTablespace, boolean indexOrganized) throws Exception{
		
		String sql = convertToSqlServerCompatiblDataTypes(createStatement.toString());
		executeSql(sql, jdbcTemplate);
	}
	
	@Override
	public void executeCreateTable(JdbcTemplate jdbcTemplate,
			StringBuffer createStatement, String dataTablespace,
			String indexTablespace, int options) throws Exception {
		String sql = convertToSqlServerCompatiblDataTypes(createStatement.toString());
		executeSql(sql, jdbcTemplate);
	}
	
	/**
	 * ALTER statements get the same type conversion as CREATE TABLE before they run.
	 */
	@Override
	public void executeAlterTable(JdbcTemplate jdbcTemplate,
			StringBuffer alterStatement) throws Exception {
		String sql = convertToSqlServerCompatiblDataTypes(alterStatement.toString());
		executeSql(sql, jdbcTemplate);
	}
	
	/**
	 * Compares list1 against list2 by exact column name: "A" marks a column only in list1, and "M"
	 * marks one whose type (case-sensitive), length or scale differs; matching columns and columns
	 * only in list2 are left out of the map.
	 */
	@Override
	public Map<ColumnBean,String> getColumnDifferences(List<ColumnBean> columnList1, List<ColumnBean> columnList2){
		
		Map<ColumnBean,String> diffCols = new HashMap<ColumnBean,String>();
		
		// Nested scan, so the cost grows with the product of the two list sizes; the first
		// same-named column in list2 is the one compared.
		for(int i =0; i < columnList1.size(); i++){
			ColumnBean columnBean1 = columnList1.get(i);
			ColumnBean columnBean2 = null;
			
			for(int j=0; j < columnList2.size(); j++){
				
				if(columnBean1.getColumnName().equals(columnList2.get(j).getColumnName())){
					 columnBean2 = columnList2.get(j);
					 break;
				}
			}
			
			if(columnBean2 != null ){
				
				if(!columnBean1.getColumnType().equals(columnBean2.getColumnType())){
					diffCols.put(columnBean1, "M");
				} else if(columnBean1.getLength() != columnBean2.getLength()){
					diffCols.put(columnBean1, "M");
				}else if(columnBean1.getScale() != columnBean2.getScale()){
					diffCols.put(columnBean1, "M");
				} else {
					columnBean1.getFormula();
					columnBean2.getFormula();
				}	
			}else {
				// add column instruction
				diffCols.put(columnBean1, "A");
			}
		}
		
		return diffCols;
	}
	
	/**
	 * Rewrites Oracle-style types in DDL text: VARCHAR2 becomes VARCHAR, DTTM becomes DATETIME,
	 * and each " NUMBER" becomes DECIMAL when a positive scale follows, otherwise BIGINT; null is
	 * returned unchanged.
	 */
	public String convertToSqlServerCompatiblDataTypes(String sql){
		
		int beginIndex=-1;
		int endIndex=0;
		boolean isEndsWithClosingBracket = false;
		
		if(sql != null){
			sql = sql.replace("\t", "  ");
			sql = StringUtil.replaceAllIgnoreCase(sql," VARCHAR2", " VARCHAR");	
			sql = StringUtil.replaceAllIgnoreCase(sql, " DTTM ", " DATETIME ");
			sql = StringUtil.replaceAllIgnoreCase(sql, " DTTM,", " DATETIME,");
			
			// A statement ending in ")" is remembered, because replacing "NUMBER...)" with BIGINT
			// can swallow the closing bracket of the column list, which is put back at the end.
			if(sql.trim().endsWith(")")){
				isEndsWithClosingBracket = true;
			}
			StringBuffer copyOfSql = new StringBuffer(sql);
	
			beginIndex = copyOfSql.toString().toUpperCase().indexOf(" NUMBER");
			
			// A space is appended so the last NUMBER can always be replaced through its end; each
			// pass moves endIndex past the replaced text so the search continues after it.
			if(beginIndex >= 0 ){
				
				copyOfSql.append(" ");
				
				// handle multiple number contained in a create statement
				while(copyOfSql.toString().toUpperCase().indexOf(" NUMBER",endIndex) > -1){
					// commaIndex and leftBracketIndex are the first comma and "(" after this
					// NUMBER; a comma before the bracket means this NUMBER has no size of its own.
					int i = 0;
					int commaIndex = copyOfSql.indexOf(",",beginIndex);
					int leftBracketIndex = copyOfSql.indexOf("(",beginIndex);
					int rightBracketIndex = -1;
					
					// for number which doesnt have commas or () then it means its the column with bigint
					if(commaIndex < leftBracketIndex){
						
						// With no later comma but a later "(", the text from NUMBER through the
						// next ")" becomes BIGINT, e.g. "B NUMBER(5))" becomes "B BIGINT)".
						if(commaIndex == -1 && leftBracketIndex != -1) {
							rightBracketIndex = copyOfSql.indexOf(")",leftBracketIndex);
							copyOfSql = copyOfSql.replace(beginIndex,rightBracketIndex+1 , " BIGINT");
							
							endIndex = rightBracketIndex;
							
						} else {
							// A bare NUMBER followed by a comma becomes BIGINT in place, since
							// both words take seven characters with their leading space.
							copyOfSql = copyOfSql.replace(beginIndex, beginIndex+7, " BIGINT");
							
							endIndex = beginIndex+7;
						}
					} else{
						
						// The ")" that closes this NUMBER's size is found after its "(", or after
						// NUMBER itself when there is no bracket.
						if(leftBracketIndex != -1){

							rightBracketIndex = copyOfSql.indexOf(")",leftBracketIndex);

						} else{
							
							if(endIndex < beginIndex){
								rightBracketIndex = copyOfSql.indexOf(")", beginIndex);
								
							} else{
								rightBracketIndex = copyOfSql.indexOf(")", endIndex);
							}
						}
						
						// decimal value
						if(commaIndex < rightBracketIndex && commaIndex != -1){
							
							// The text between the comma and ")" is read as the scale and must be
							// a plain integer or parseInt throws; "NUMBER(10,2)" becomes
							// "DECIMAL(10,2)" and "NUMBER(10,0)" becomes "BIGINT".
							String decimalValue = copyOfSql.substring(commaIndex+1,rightBracketIndex);
							int value = Integer.parseInt(decimalValue);
							
							if(value > 0){
								copyOfSql = copyOfSql.replace(beginIndex, beginIndex+7, " DECIMAL");
								
								endIndex = rightBracketIndex;
							}
							else{
								copyOfSql = copyOfSql.replace(beginIndex, rightBracketIndex+1 , " BIGINT");
								
								endIndex = rightBracketIndex;
							}
						}	
						else{
							
							// No comma inside the size, e.g. "NUMBER(10)", or a bare NUMBER before
							// the closing bracket: everything through that ")" becomes BIGINT.
							copyOfSql = copyOfSql.replace(beginIndex, rightBracketIndex+1, " BIGINT");
							endIndex = rightBracketIndex;
						}
					}
					beginIndex = copyOfSql.toString().toUpperCase().indexOf(" NUMBER",endIndex);
				}
				
				sql = copyOfSql.toString();
				
				// Trace for "CREATE TABLE T (A NUMBER(10,2), B NUMBER)": A becomes DECIMAL(10,2),
				// "NUMBER)" becomes " BIGINT", and since the last ")" now sits before the end, ")"
				// is appended, giving "CREATE TABLE T (A DECIMAL(10,2), B BIGINT )".
				if((sql.trim().lastIndexOf(")")+1 < sql.trim().length())&& isEndsWithClosingBracket){
					sql = sql+")";
				}
			}
		}
		
		return sql;
		
	}

	/**
	 * Every modified column uses the same ALTER COLUMN clause, whatever the bean holds.
	 */
	@Override
	protected String getModifyScript(ColumnBean columnBean) {
		return " ALTER COLUMN ";
	}

	/**
	 * Lists every base-table name in the template's current database, across all schemas, leaving
	 * out views.
	 */
	@Override
	public List<String> getAllUserTables(JdbcTemplate jdbcTemplate) throws Exception {
	
		List<String> allTables = jdbcTemplate.query("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_TYPE <> 'VIEW'", new RowMapper() {

			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				return rs.getString("TABLE_NAME");
			}
		});
		return allTables;
	}

	/**
	 * Turns checking back on for every constraint of the table; constraintType is not used.
	 */
	@Override
	public void enableConstraints(JdbcTemplate jdbcTemplate, String schemaName, String tableName,
			String constraintType) throws Exception {
		
		String sql = "ALTER TABLE "+schemaName+"."+tableName+" CHECK CONSTRAINT ALL";
		jdbcTemplate.update(sql);
	}

	/**
	 * Turns off checking for every constraint of the table; constraintType and cascade are not
	 * used.
	 */
	@Override
	public void disableConstraints(JdbcTemplate jdbcTemplate, String schemaName, String tableName,
			String constraintType,boolean cascade) throws Exception {
		
		String sql = "ALTER TABLE "+schemaName+"."+tableName+" NOCHECK CONSTRAINT ALL";
		jdbcTemplate.update(sql);
	}

	/**
	 * Enables only the triggers currently reported as disabled, so triggers that were already
	 * enabled get no statement.
	 */
	@Override
	public void enableTriggers(JdbcTemplate jdbcTemplate, String schemaName,
			String tableName, String triggerType) throws Exception {
		
		List<String> allTriggers = getTriggers(jdbcTemplate,
				schemaName, tableName, triggerType, DISABLED);
		
		String sql = ENABLE_TRIGGER_ON_TABLE.replace("&tableName", schemaName+"."+tableName);
		for (String triggerName : allTriggers) {
			jdbcTemplate.update(sql.replace("&triggerName", triggerName));
		}
	}

	/**
	 * Disables only the enabled triggers matching triggerType; unlike disableEnabledTriggers it
	 * does not return their names.
	 */
	@Override
	public void disableTriggers(JdbcTemplate jdbcTemplate, String schemaName,String tableName, String triggerType) throws Exception {

		List<String> allTriggers = getTriggers(jdbcTemplate,
				schemaName, tableName, triggerType, ENABLED);
		String sql = DISABLE_TRIGGER_ON_TABLE.replace("&tableName", schemaName+"."+tableName);

		for (String triggerName : allTriggers) {
			jdbcTemplate.update(sql.replace("&triggerName", triggerName));
		}
	}
	
	/**
	 * Re-enables triggers by name, looking up each trigger's table in sysobjects; queryForObject
	 * expects exactly one row per trigger name and throws otherwise.
	 */
	@Override
	public void enableDisabledTriggers(JdbcTemplate jdbcTemplate,List<String> triggers,String schemaName) throws Exception{
		
		String getTableSql = "SELECT  table_name from " + 
				  "(SELECT sys1.name trigger_name, sys2.name table_name " + 
				  "  FROM sysobjects sys1 " + 
				  "  JOIN sysobjects sys2 ON sys1.parent_obj = sys2.id " + 
				  "  JOIN syscomments c ON sys1.id = c.id " + 
				  " WHERE sys1.xtype = 'TR') junk " + 
				  " where trigger_name = ?";
		
		String tableName = "";
		
		String sql = ENABLE_TRIGGER_ON_TABLE;
		for(String triggerName : triggers){
			tableName = (String) jdbcTemplate.queryForObject(getTableSql, new Object[] { triggerName }, "".getClass());
			String triggerSql = sql.replace("&triggerName", triggerName);
			triggerSql = triggerSql.replace("&tableName", schemaName+"."+tableName);
			jdbcTemplate.update(triggerSql);
		}
	}
	
	/**
	 * Disables the matching enabled triggers and returns their names, so the same set can later be
	 * passed to enableDisabledTriggers.
	 */
	@Override
	public List<String> disableEnabledTriggers(JdbcTemplate jdbcTemplate, String schemaName,String tableName, String triggerType) throws Exception {
		List<String> triggers = getTriggers(jdbcTemplate,
				schemaName, tableName, triggerType, ENABLED);
		
		String sql = DISABLE_TRIGGER_ON_TABLE.replace("&tableName", schemaName+"."+tableName);

		for (String triggerName : triggers) {
			jdbcTemplate.update(sql.replace("&triggerName", triggerName));
		}
		return triggers;

	}
	
	/**
	 * Builds the trigger query around a derived table that reports each trigger's table, enabled
	 * flag, event and AFTER or INSTEAD OF type, then filters by table name, event and state.
	 */
	private List<String> getTriggers(JdbcTemplate jdbcTemplate, String schemaName, String tableName, String triggerType, String triggerState) {
		
		// The event CASE stops at the first match in INSERT, UPDATE, DELETE order, so a trigger
		// for both insert and update is reported as INSERT.
		String sql = "SELECT trigger_name, table_name, trigger_enabled," +
				"trigger_event," +
				"trigger_type from " +
				"\t\t(SELECT sys1.name trigger_name,  sys2.name table_name, " +
				"c.encrypted is_encripted,     CASE       WHEN OBJECTPROPERTY(sys1.id, 'ExecIsTriggerDisabled') = 1" +
				"\t\t\t         THEN 0 ELSE 1" +
				"\t\t\t       END trigger_enabled," +
				"\t\t\t       CASE" +
				"\t\t\t         WHEN OBJECTPROPERTY(sys1.id, 'ExecIsInsertTrigger') = 1 THEN 'INSERT'" +
				"\t\t\t         WHEN OBJECTPROPERTY(sys1.id, 'ExecIsUpdateTrigger') = 1 THEN 'UPDATE'" +
				"\t\t\t         WHEN OBJECTPROPERTY(sys1.id, 'ExecIsDeleteTrigger') = 1 THEN 'DELETE'" +
				"   \tEND trigger_event," +
				"\t\t\t       CASE WHEN OBJECTPROPERTY(sys1.id, 'ExecIsInsteadOfTrigger') = 1" +
				"\t\t\t         THEN 'INSTEAD OF' ELSE 'AFTER'" +
				"\t\t\t       END trigger_type" +
				"\t\t\t  FROM sysobjects sys1" +
				"\t\t\t  JOIN sysobjects sys2 ON sys1.parent_obj = sys2.id" +
				"\t\t\t  JOIN syscomments c ON sys1.id = c.id" +
				"\t\t\t WHERE sys1.xtype = 'TR') junk" +
				"\t\t\twhere  table_name = ?";

		List<Object> params = new ArrayList<Object>();
		params.add(tableName);

		// The IN list takes one bound value, so triggerType must be a single event name; "insert"
		// is upper-cased to INSERT, and a blank or null triggerType means no event filter.
		if (triggerType != null && triggerType.trim().length() > 0) {
			sql += " and trigger_event in (?)";
			params.add(triggerType.toUpperCase());
		}
		// A null state means no state filter, so triggers of both states are returned.
		if(triggerState != null) {
			if(ENABLED.equalsIgnoreCase(triggerState)) {
				sql += " and trigger_enabled = 1 ";
			} else {
				sql += " and trigger_enabled = 0 ";
			}

		}
		// Any query failure is printed and rethrown unchecked, with the class name and cause text
		// in the message.
		try {
			List<String> triggers = jdbcTemplate.query(sql, params.toArray(),
					new RowMapper() {
						public Object mapRow(ResultSet rs, int rowNum)
												throws SQLException {
							return rs.getString("trigger_name");
						}
			});
			return triggers;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Class Name: " + this.getClass() + " Error occurred while retrieving the triggers.  Details: " + e);
		}
	}
	
	/**
	 * Builds a data source, a template and a one-name trigger list, then only prints the result of
	 * a case-insensitive replace on a sample string.
	 */
	public static void main(String[] args) throws Exception {
	
		DBUtilsForMicrosoftSqlServerDAOImpl sqlserverUtils = new DBUtilsForMicrosoftSqlServerDAOImpl();
		
		BasicDataSource dataSource = new BasicDataSource();
    	dataSource.setDriverClassName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
    	dataSource.setUrl("jdbc:sqlserver://203.0.113.10:1433;databaseName=PSFIN90L");
    	dataSource.setUsername("sa");
    	dataSource.setPassword("PASSWORD_PLACEHOLDER");
    	AMJdbcTemplate amJdbcTemplate = new AMJdbcTemplate(dataSource);
    	
		List<String> triggers = new ArrayList<String>();
		triggers.add("PSWPL_PR_OP_TIME");
		
		System.out.println(StringUtil.replaceAllIgnoreCase(" HELLO ARE YOU THERE ","THEY","YOU")); 
	}

	/**
	 * No database link is created on SQL Server; with warn logging on, the caller gets a warning
	 * instead.
	 */
	@Override
	public void createDbLink(JdbcTemplate dbLinkOnJdbcTemplate,
			List<RepositoryAttributeBean> attributes, String dbLinkName,
			boolean isPblicDblink) throws Exception {
		
		if(log.isWarnEnabled()){
			log.warn("Warning: Dblink Creation not supported in SQL Server implementation, Please create manually");
		}
	}

	@Override
	public void dropDbLink(JdbcTemplate dbLinkOnJdbcTemplate, String dbLinkName, boolean isPublicDblink) throws Exception {
		if(log.isWarnEnabled()){
			log.warn("Warning: Dblink Drop not supported in SQL Server implementation, Please drop manually");
		}
	}
	
	/**
	 * Despite the name, copies user types with sp_addtype: for each type missing from the target
	 * database's dbo.systypes, its definition is read from the source database's dbo.systypes and
	 * run on jdbcTemplate.
	 */
	@Override
	public void createSynonymForUserDefinedDataType(HashMap<String, String> userDefinedTypes,
			String schemaName, String targetSchemaName, JdbcTemplate jdbcTemplate) {

		// Both schema names are cut at the first dot so they can prefix the three-part names
		// "database.dbo.systypes".
		String schemaNameWodbo = null;
		if(schemaName.contains(DOT)){
			schemaNameWodbo = schemaName.substring(0,schemaName.indexOf("."));
		}else{
			schemaNameWodbo = schemaName;
		}

		String targetSchemaNameWodbo = null;
		if(targetSchemaName.contains(DOT)){
			targetSchemaNameWodbo = targetSchemaName.substring(0, targetSchemaName.indexOf("."));
		}else{
			targetSchemaNameWodbo = targetSchemaName;
		}

		for (String userDefinedDataType : userDefinedTypes.keySet()) {

			final StringBuffer ddlBuff = new StringBuffer();

			 String typeSql = "SELECT COUNT(A.name) FROM "+targetSchemaNameWodbo+
			DOT+"dbo.systypes A, "+targetSchemaNameWodbo+DOT+"dbo.systypes B "+
			"WHERE A.xusertype>256 AND B.xusertype=A.xtype AND A.name=?";

			// A type already present in the target database is skipped.
			int typeAlreadyExists = jdbcTemplate.queryForInt(typeSql, new Object[] {userDefinedDataType});
			if(typeAlreadyExists > 0){

				continue;
			}

			typeSql = "SELECT A.name, B.name, A.allownulls, A.length FROM "+schemaNameWodbo+
			DOT+"dbo.systypes A, "+schemaNameWodbo+DOT+"dbo.systypes B "+
			"WHERE A.xusertype>256 AND B.xusertype=A.xtype AND A.name=?";

			List<String[]> rows = jdbcTemplate.query(typeSql, new Object[] { userDefinedDataType }, new RowMapper() {
				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
					String[] row = new String[4];
					row[0] = rs.getString(1);
					row[1] = rs.getString(2);
					if ("1".equals(rs.getString(3))) {
						row[2] = "NOT NULL";
					} else {
						row[2] = "NULL";
					}
					row[3] = rs.getString(4);
					return row;
				}
			});

			// A type with no row in the source is skipped instead of failing.
			if (rows.size() == 0) {
				continue;
			}

			// Same sp_addtype text as compileUserDefinedDataType: no length suffix for the listed
			// base types, and "NOT NULL" when allownulls read "1".
			String[] row = rows.get(0);
			boolean addLength = true;
			String[] baseTypes = { "varchar", "char", "nvarchar", "nchar", "varbinary", "DATE", "DATETIME", "TIME" };

			for (String baseType : baseTypes) {
				if (baseType.equalsIgnoreCase(row[1])) {
					addLength = false;
					break;
				}
			}
			ddlBuff.append("sp_addtype N'").append(userDefinedDataType).append("', N'").append(row[1]);
			if (addLength) {
				ddlBuff.append("(").append(row[3]).append(")");
			}
			ddlBuff.append("', N'").append(row[2]).append("'");
			jdbcTemplate.execute(ddlBuff.toString());
		}
	}
	
	/**
	 * Counts matching rows in INFORMATION_SCHEMA.COLUMNS of the database part of schemaName; the
	 * column name is compared case-insensitively and the table name as given.
	 */
	@Override
	public boolean doesColumnExist(String columnName, String tableName, String schemaName, JdbcTemplate jdbcTemplate) {

		String schemaNameNoDBO="";

		if (schemaName.contains(DOT)) {
			schemaNameNoDBO = schemaName.substring(0, schemaName.indexOf(DOT));
		} else {
			schemaNameNoDBO = schemaName;
		}

		if (!schemaName.trim().endsWith(".dbo")) {
			schemaName = schemaNameNoDBO + ".dbo";
		}

		// For schemaName "SALES.dbo", table ORDERS and column id, the query reads
		// SALES.INFORMATION_SCHEMA.COLUMNS with catalog SALES, table ORDERS and upper-cased column
		// ID.
		String sqlStr = "SELECT COUNT(*) FROM " +schemaNameNoDBO +".INFORMATION_SCHEMA.COLUMNS ISC "
				+ "WHERE upper(ISC.TABLE_CATALOG) = upper(?) AND ISC.TABLE_NAME = ? AND upper(ISC.COLUMN_NAME) = upper(?)";

		Object[] args = new Object[] { schemaNameNoDBO, tableName, columnName };

		int rowCount = jdbcTemplate.queryForInt(sqlStr,args);

		return (rowCount > 0);
	}

	/**
	 * Case-insensitive membership test against DATE_AND_TIME_VARIANTS; "datetime2" matches and
	 * "timestamp" does not.
	 */
	private boolean isDateVariant(String colType) {
		boolean isDate = false;
		for (String type : DATE_AND_TIME_VARIANTS) {
			if (colType.equalsIgnoreCase(type)) {
				isDate = true;
				break;
			}
		}
		return isDate;
	}
}
