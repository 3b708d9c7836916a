/*
 * Issues DB2 DDL and reads DB2 catalog views for tables, columns, distinct types and indexes. Most
 * DDL is built by string concatenation and run through executeSql, which takes its own connection
 * from the template's DataSource, commits on success, rolls back on SQLException and rethrows as
 * the unchecked Db2SqlException. Catalog reads query SYSCAT views through JdbcTemplate and map
 * rows into ColumnBean and IndexBean. CREATE statements are respaced by fixStatement before
 * running; CREATE TABLE also gets data and index tablespace clauses. compileUserDefinedDataType
 * copies distinct types that exist in a source schema but not in the destination.
 */
package com.vallaza.dao.impl;

import com.vallaza.constants.InformiaConstants;
import com.vallaza.domain.impl.ColumnBean;
import com.vallaza.domain.impl.IndexBean;
import com.vallaza.util.StringUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class DBUtilsForDb2DAOImpl extends DBUtilsDAOImpl implements InformiaConstants
{
	/**
	 * Types whose catalog LENGTH getColumnDetails discards, matched case-insensitively against
	 * TYPENAME so the column is described without a size.
	 */
	private static String[] DB2_DATATYPES_WITHOUT_SIZE = {"LONG VARCHAR","LONG VARGRAPHIC","BIGINT","INT","INTEGER","SMALLINT","REAL","DOUBLE","DATE","TIME","TIMESTAMP"}; 
	
	public void dropTable(String tableName, String schemaName, JdbcTemplate jdbcTemplate) 
	{
		// The schema prefix is added unconditionally here, unlike addColumnToTable and
		// dropColumnFromTable.
		String sqlStr = "DROP TABLE "+schemaName+"."+tableName;
		executeSql(sqlStr, jdbcTemplate);
	}
	
	/**
	 * Runs one statement as its own unit of work on a connection taken straight from the
	 * DataSource, so commit, rollback and close are handled here and not by JdbcTemplate.
	 */
	private void executeSql(String sql, JdbcTemplate jdbcTemplate)
	{
		    Connection conn = null;
			Statement stmt = null;
			try 
			{
				conn = jdbcTemplate.getDataSource().getConnection();
				stmt = conn.createStatement();
				stmt.execute(sql);
				conn.commit();
			}
			catch (SQLException e) 
			{
				try
				{
					// Rollback is attempted only if a connection was obtained; if the rollback
					// itself fails, that exception is thrown in place of the original one.
					if(conn != null) { conn.rollback(); }
				}
				catch (SQLException e1) 
				{
					throw new Db2SqlException("The following exception occurred: "+e1.getMessage(),e1);
				}
				throw new Db2SqlException("The following exception occurred: "+e.getMessage(),e);
			}
			finally
			{
				try
				{
					// The statement is closed before its connection; a close failure throws from
					// finally and replaces any exception already propagating from the catch block.
					if(stmt != null) { stmt.close(); }
					if(conn != null) { conn.close(); }
				}
				catch (SQLException e1) 
				{
					throw new Db2SqlException("The following exception occurred: "+e1.getMessage(),e1);
				}
			}
	}
	
	/**
	 * Unchecked, so callers of executeSql need not declare SQLException; it is a non-static inner
	 * class and is only created inside this class.
	 */
	private class Db2SqlException extends RuntimeException
	{
		public Db2SqlException(String message)
		{
			super(message);
		}
		
		public Db2SqlException(String message, Throwable t)
		{
			super(message,t);
		}
		
		public Db2SqlException(Throwable t)
		{
			super(t);
		}
	}

	public void purgeTable(String tableName, String schemaName, JdbcTemplate jdbcTemplate) 
	{
		// DB2 requires the IMMEDIATE keyword on TRUNCATE TABLE.
		String sqlStr = "TRUNCATE TABLE "+schemaName+"."+tableName+" IMMEDIATE";
		executeSql(sqlStr, jdbcTemplate);
	}	
	
	public void addColumnToTable(String tableName, String columnName, String columnType,String schemaName, JdbcTemplate jdbcTemplate) 
	{
		// A null schema omits the prefix so the name resolves against the connection's current
		// schema, e.g. ("EMP","BONUS","DECIMAL(9,2)",null) gives "ALTER TABLE EMP ADD BONUS
		// DECIMAL(9,2)".
		String sqlStr = "ALTER TABLE "+  ((schemaName!=null)?(schemaName+"."): "")   +tableName+" ADD "+columnName+" "+columnType;
		executeSql(sqlStr, jdbcTemplate);
	}

	public void dropColumnFromTable(String tableName, String columnName,String schemaName, JdbcTemplate jdbcTemplate)  
	{
		String sqlStr =  "ALTER TABLE "+  ((schemaName!=null)?(schemaName+"."): "")   +tableName+" DROP COLUMN "+columnName;
		executeSql(sqlStr, jdbcTemplate);
	}
	
	public boolean doesTableExist(String tableName, String schemaName, JdbcTemplate jdbcTemplate)
	{
		// Names are bound as parameters and compared exactly, so they must match the catalog's
		// stored case; any count above zero means the table exists.
		String sqlStr = "SELECT COUNT(*) FROM SYSCAT.TABLES T WHERE T.TABNAME = ? AND T.TABSCHEMA = ?";
		String[] args = {tableName,schemaName};
		int rowCount = jdbcTemplate.queryForInt(sqlStr, args);
		boolean tableExists = (rowCount>0);
		return tableExists;
	}
	
	public List<ColumnBean> getColumnDetails(String tableName, String schemaName, JdbcTemplate jdbcTemplate) throws Exception
	{
		// Ordering by COLNO returns columns in table definition order.
		String sqlStr = "SELECT COLNAME, TYPENAME,LENGTH,SCALE,NULLS,GENERATED,TEXT FROM SYSCAT.COLUMNS WHERE TABNAME = ? AND TABSCHEMA = ? ORDER BY COLNO";
		Object[] args = {tableName,schemaName}; 
		
		List<ColumnBean> columns = (List<ColumnBean>)jdbcTemplate.query(sqlStr,args, 
				new RowMapper(){ 
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException 
					{  	
						ColumnBean columnBean = new ColumnBean();
						columnBean.setColumnName(rs.getString("COLNAME"));
						columnBean.setColumnType(rs.getString("TYPENAME"));
						int length = rs.getInt("LENGTH");
						
						// Sized-by-nature types such as INTEGER or DATE have their catalog LENGTH
						// replaced by 0.
						for ( String dataTypeWithoutSize : DB2_DATATYPES_WITHOUT_SIZE )
						{
							if(dataTypeWithoutSize.equalsIgnoreCase(rs.getString("TYPENAME")))
							{
								length = 0;
								break;
							}
						}
						if(length >0) 
						{
							columnBean.setLength(length);
						}
						else {
							columnBean.setLength(0);
						}
						int dataScale = rs.getInt("SCALE");
						if(dataScale > 0)
						 {
							 columnBean.setScale(dataScale);
						 }
						 else
						 {
							 columnBean.setScale(0);
						 }
						// Only NULLS = 'Y' marks the column nullable; any other value, including
						// null, means NOT NULL.
						if("Y".equalsIgnoreCase(rs.getString("NULLS")))
						{
							columnBean.setNullable(true);
						}
						else
						{
							columnBean.setNullable(false);
						}
						if("A".equals(rs.getString("GENERATED")) || "D".equals(rs.getString("GENERATED"))) 
						{
							if("A".equals(rs.getString("GENERATED")))
							{
								columnBean.setAutoGenerated(true);
							}
							else
							{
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
	 * This method should be making the Distict type and comparision 
	 */
	public void compileUserDefinedDataType(HashMap<String,String> userDefinedTypes, String schemaName , JdbcTemplate sourceJdbcTemplate , String destinationSchemaName, JdbcTemplate destinationJdbcTemplate)
	{
		if((userDefinedTypes!=null)&&(userDefinedTypes.size()>0))
		{
			for(String userType:userDefinedTypes.keySet())	
			{
				String userTypeSchemaName = userDefinedTypes.get(userType);
				// When the recorded type schema is SYSADM, or the source schema matches either of
				// two fixed names, the type is looked up in the source schema itself.
				if("SYSADM".equalsIgnoreCase(userTypeSchemaName)||"SIEBEL".equalsIgnoreCase(schemaName)||"DELTEK".equalsIgnoreCase(schemaName))
				{
					userTypeSchemaName = schemaName;
				}
				String sql = "SELECT COUNT(*) FROM SYSCAT.DATATYPES WHERE TYPENAME = ? AND TYPESCHEMA = ?";
				boolean typeInSource = false;
				boolean typeInDestination = false;
				try
				{
					if(sourceJdbcTemplate.queryForInt(sql,new Object[]{userType,userTypeSchemaName})>0)
					{
						typeInSource = true;
					}
				}
				catch(EmptyResultDataAccessException erdae){}
				try
				{
					if(destinationJdbcTemplate.queryForInt(sql,new Object[]{userType,destinationSchemaName})>0)
					{
						typeInDestination = true;
					}
				}
				catch(EmptyResultDataAccessException erdae){}
				// Types already in the destination are left unchanged; only types present in the
				// source and missing from the destination are created.
				if(typeInSource && !typeInDestination)
				{
					//fetch DATATYPE details from source table 
					String typeSql = "SELECT SOURCENAME,LENGTH,SCALE FROM SYSCAT.DATATYPES WHERE TYPENAME = ? AND TYPESCHEMA = ?";
					StringBuffer ddlBuff = new StringBuffer();
					List<String[]> rows = sourceJdbcTemplate.query(typeSql,new Object[]{userType,userTypeSchemaName},new RowMapper()
					{
						public Object mapRow(ResultSet rs,int rowNum) throws SQLException
						{
							String[] row = new String[3];
							row[0] = rs.getString(1);
							row[1] = rs.getString(2);
							row[2] = rs.getString(3);
							return row;
						}
					});
					// Only the first catalog row is used; the earlier COUNT guarantees there is at
					// least one.
					String[] row = (String[])rows.get(0);
					// Example: type MONEY sourced from DECIMAL with LENGTH 9 and SCALE 2 builds
					// "CREATE DISTINCT TYPE MONEY AS DECIMAL(9,2) WITH COMPARISONS".
					ddlBuff.append("CREATE DISTINCT TYPE ").append(userType).append(" AS ").append(row[0]);
					ddlBuff.append("(").append(row[1]);
					// Scale is appended only when present and positive, so a scale of 0 yields
					// just "(length)".
					if((row[2] != null && Integer.parseInt(row[2])>0))
					{
						ddlBuff.append(",").append(row[2]);
					}
					ddlBuff.append(")");
					// DB2 does not allow WITH COMPARISONS for distinct types sourced from
					// large-object or long string types, so the clause is skipped for these.
					String[] nonComparisionTypes = {"BLOB","CLOB","DBCLOB","LONG VARCHAR","LONG VARGRAPHIC"};
					boolean isNonComparisionType = false;
					for(String nonComparisionType:nonComparisionTypes)
					{
						if(nonComparisionType.equalsIgnoreCase(row[0]))
						{
							isNonComparisionType = true;
							break;
						}
					}
					if(!isNonComparisionType)
					{
						ddlBuff.append(" WITH COMPARISONS ");
					}
					// Runs through JdbcTemplate directly, not executeSql, so no explicit commit or
					// rollback happens here.
					destinationJdbcTemplate.execute(ddlBuff.toString());
				}
			}
		}
	}

	public void executeCreateTable(JdbcTemplate jdbcTemplate, StringBuffer createStatement, String dataTablespace, String indexTablespace) throws Exception
	{
		// The caller's buffer is not modified; a new normalized buffer is built and the tablespace
		// clauses are appended, e.g. "CREATE TABLE S.T(A INT)" with DATA and IDX becomes roughly
		// "CREATE TABLE S. T ( A INT ) IN DATA INDEX IN IDX".
		createStatement = new StringBuffer(fixStatement(createStatement.toString()));
		createStatement.append(" IN ");
		createStatement.append(dataTablespace);
		createStatement.append(" INDEX IN ");
		createStatement.append(indexTablespace);
		executeSql(createStatement.toString(), jdbcTemplate);
	}	
	
	public void executeCreateIndex(JdbcTemplate jdbcTemplate, StringBuffer createStatement, String dataTablespace, String indexTablespace) throws Exception
	{
		createStatement = new StringBuffer(fixStatement(createStatement.toString()));
		executeSql(createStatement.toString(), jdbcTemplate);
	}	
	
	/**
	 * Returns the GENERATED clause for a formula column, or null for other columns.
	 */
	protected String getFormulaColumnSyntax(ColumnBean columnBean)
	{
		String dataType = null;
		
		if(columnBean.isFormulaColumn())
		{
			if(columnBean.isAutoGenerated())
			{
				dataType = " GENERATED ALWAYS " + columnBean.getFormula();
			}
			else
			{
				dataType = " GENERATED " + columnBean.getFormula();
			}
		}
		return dataType;
	}
	
	public void executeAlterTable(JdbcTemplate jdbcTemplate, StringBuffer alterStatement) throws Exception
	{
		// The whole statement, including any quoted identifiers or literals, is uppercased and
		// trimmed, and this uppercased text is what executes.
		String alterStatementStr = alterStatement.toString().toUpperCase().trim();
		String schemaTableName = null;
		if(alterStatementStr.contains(" GENERATED "))
		{
			// The table name is the text between "ALTER TABLE " and the next " A" (as in ADD or
			// ALTER), or " M" if none; e.g. "ALTER TABLE S.T ADD C INT GENERATED ..." gives "S.T".
			int start = alterStatementStr.indexOf("ALTER TABLE ")+"ALTER TABLE ".length();
			String operation = " A";
			if (alterStatementStr.indexOf(operation, start)==-1)
			{
				operation = " M";
			}
			schemaTableName = alterStatementStr.substring(start,alterStatementStr.indexOf(operation, start)).trim();
			// Adding a generated column in DB2 needs the table put into set-integrity-pending
			// state first.
			jdbcTemplate.execute("SET INTEGRITY FOR "+schemaTableName+" OFF");
		}
		executeSql(alterStatementStr, jdbcTemplate);
		if(alterStatementStr.contains(" GENERATED "))
		{
			// Takes the table out of pending state and computes values for the generated columns;
			// the ALTER between these two calls runs on a separate connection via executeSql.
			jdbcTemplate.execute("SET INTEGRITY FOR "+schemaTableName+" IMMEDIATE CHECKED FORCE GENERATED");
		}
	}	
	
	public void createSynonymForUserDefinedDataType(HashMap<String,String> userDefinedTypes, String schemaName,
			String targetSchemaName, JdbcTemplate jdbcTemplate) {
		if((userDefinedTypes!=null)&&(userDefinedTypes.size()>0))
		{
			for(String userType:userDefinedTypes.keySet())	
			{
				String userTypeSchemaName = userDefinedTypes.get(userType);
				// Each synonym in the target schema points to the type in its recorded schema;
				// each runs in its own transaction, and the first failure stops the loop.
				String sql = "CREATE SYNONYM "+targetSchemaName+"."+userType+" FOR "+userTypeSchemaName+"."+userType;
				executeSql(sql, jdbcTemplate);
			}
		}	
	}

	protected Map<String, String> getIndexesForTable(JdbcTemplate jdbcTemplate, String schemaName, String tableName)
			throws Exception 
	{
		String sql = "SELECT INDSCHEMA, INDNAME FROM SYSCAT.INDEXES WHERE TABSCHEMA = ? AND TABNAME = ?";
		HashMap<String,String> indexes = new HashMap<String,String>();
		List<String[]> tableindexes = jdbcTemplate.query(sql,
				new Object[] { schemaName,tableName },
				new RowMapper() 
				{
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException 
					{ //{indname,indschema}
						return new String[] {rs.getString("INDNAME"),rs.getString("INDSCHEMA") };
					}
				});
		for ( String[] index : tableindexes )
		{
			// Keys are index names, so an index name repeated across schemas keeps only the last
			// row's schema.
			indexes.put(index[0], index[1]);
		}
		return indexes;
	}
	
	/**
	 * Normalizes DDL text so tokens are separated by single spaces; spacing inside quoted literals
	 * is changed as well.
	 */
	private static String fixStatement(String sql)
	{
		String newString = new String(sql);
		// replace . with . plus a space to separate object names
		newString = StringUtil.replaceAll(newString, ".", ". ");
		// replace new line characters with space as line breaks are not needed
		char spcl = (char)(0x0085);
		newString = newString.replace(spcl, ' ');
		// These use regex replaceAll, where "=" and "," are literal; "." and parentheses go
		// through StringUtil because they are regex metacharacters.
		newString = newString.replaceAll("=", " = ");
		newString = newString.replaceAll("\n", " ");
		newString = newString.replaceAll("\r", " ");
		newString = newString.replaceAll("\t", " ");
		// Commas and braces can be connected with data types and  column defaults. Provide spaces to isolate them.
		newString = newString.replaceAll(",", " , ");
		newString = StringUtil.replaceAll(newString, "(", " ( ");
		newString = StringUtil.replaceAll(newString, ")", " ) ");
		// Replace all double spaces with just one.
		while (newString.indexOf("  ") != -1 )
		{
		 	newString = newString.replaceAll("  ", " ");
		}
		return newString;
	}

	public List<IndexBean> getIndexDetailsForTable(JdbcTemplate jdbcTemplate, final String schemaName, final String tableName) 
	{
		// Final copies let the nested row mapper reach the template and names.
		final JdbcTemplate tempJdbcTemplate = jdbcTemplate;
		final String tempSchemaName = schemaName;
		final String tempTableName = tableName;
		final String queryIndexes = "SELECT INDNAME, INDEXTYPE, UNIQUERULE FROM SYSCAT.INDEXES WHERE TABNAME = ? AND INDSCHEMA = ?";
		// DISTINCT with ORDER BY COLSEQ returns each key column once in key order.
		final String queryColumns = " SELECT DISTINCT COL.COLSEQ, COL.COLNAME"
				+" FROM SYSCAT.INDEXES IDX, SYSCAT.INDEXCOLUSE COL " 
				+" WHERE IDX.INDNAME = COL.INDNAME " 
				+" AND IDX.INDNAME = ? " 
				+" AND IDX.TABNAME = ? " 
				+" AND IDX.INDSCHEMA = ?"
				+" ORDER BY COL.COLSEQ ASC";
		Object[] indexArgs = {tableName,schemaName}; 
		List<IndexBean> indexes = (List<IndexBean>)jdbcTemplate.query(queryIndexes,indexArgs, new RowMapper()
			{
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException 
			{
				IndexBean index = new IndexBean();
				index.setIndexName(rs.getString("INDNAME"));
				index.setIndexType(rs.getString("INDEXTYPE"));
				index.setUniqueRule(rs.getString("UNIQUERULE"));
				Object[] columnArgs = {index.getIndexName(), tempTableName, tempSchemaName};
				// Runs one column query per index row while the outer rows are being mapped.
				List<String> indexColumns = (List<String>)tempJdbcTemplate.query(queryColumns,columnArgs,new RowMapper()
					{
					public Object mapRow(ResultSet rs, int rowCount) throws SQLException 
					{
						String columnName = rs.getString("COLNAME");
						return columnName;      
					}
				});
				index.setIndexColumns(indexColumns);
				return index;
			}
		});
		return indexes;
	}

	public String getCreateIndexScript(IndexBean indexBean, String tableName, String schemaName)
	{
		StringBuffer createIndexBfr = new StringBuffer();
		createIndexBfr.append(" CREATE ");
		// Only UNIQUERULE 'U' adds UNIQUE; other rules produce a plain index.
		if("U".equalsIgnoreCase(indexBean.getUniqueRule()))
		{
			createIndexBfr.append(" UNIQUE ");
		}
		createIndexBfr.append(" INDEX ");
		// The same schema qualifies both the index and the table; a null schema leaves both
		// unqualified.
		if(schemaName != null ) { createIndexBfr.append(schemaName); createIndexBfr.append("."); }
		createIndexBfr.append(indexBean.getIndexName());
		createIndexBfr.append(" ON ");
		if(schemaName != null ) { createIndexBfr.append(schemaName); createIndexBfr.append("."); }
		createIndexBfr.append(tableName);
		createIndexBfr.append(" ( ");
		for(String columnName:indexBean.getIndexColumns())
		{
			// Column names are double-quoted so their catalog case is kept.
			createIndexBfr.append( "\""+ columnName);
			createIndexBfr.append( "\",");
		}
		// Drops the trailing comma, e.g. unique IX1 on S.T (A,B) gives " CREATE  UNIQUE  INDEX
		// S.IX1 ON S.T ( "A","B" )"; an empty column list makes lastIndexOf return -1 and
		// substring throw.
		String createIndexScript = createIndexBfr.substring(0,createIndexBfr.lastIndexOf(","));
		createIndexScript = createIndexScript +" )";
		return createIndexScript;
	}
}
