/*
 * Reads column metadata and truncates or checks tables over a generic JDBC connection, inheriting
 * the rest from DBUtilsDAOImpl. Two system properties, read once when the class loads, pick the
 * behavior. One makes getColumnDetails use DatabaseMetaData.getColumns; otherwise the metadata of
 * an empty SELECT is used. The other lowercases table names before the existence checks delegate
 * to the parent. Truncation runs on its own connection with explicit commit and rollback.
 */
package com.vallaza.dao.impl;

import com.vallaza.domain.impl.ColumnBean;
import com.vallaza.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;

public class DBUtilsForLegacyAdapterDAOImpl extends DBUtilsDAOImpl
{
	
	/**
	 * Set only in the static block, so changing the system property after class load has no
	 * effect.
	 */
	private static boolean useCatalogMetadata = false;
	private static boolean searchTableInLowercase = false;
	static
	{
		String useDriverProvidedMetadata = System.getProperty("informia.useDriverProvidedMetadata");
		if("Y".equalsIgnoreCase(useDriverProvidedMetadata))
		{
			useCatalogMetadata = true;
		}
		searchTableInLowercase = false;
		// This property must be exactly "Y", while the one above also accepts "y".
		if("Y".equals(System.getProperty("informia.legacyAppTableNameInLowercase")))
		{
			searchTableInLowercase = true;
		}
	}
	
	/**
	 * The Approach would be, the query executed will be SELECT * FROM SCHEMA.TABLE WHERE 1=2
	 * Further the metadata information contained in the ResultSet will be used to access the column names and their types.
	 */
	@SuppressWarnings("unchecked")
	public List<ColumnBean> getColumnDetails(String tableName, String schemaName, JdbcTemplate jdbcTemplate) throws Exception
	{
		if(useCatalogMetadata)
		{
			return getColumnDetailsFromCatalog(tableName,schemaName,jdbcTemplate);
		}
		// WHERE 1=2 returns no rows but still yields column metadata; only the table name is
		// quoted, not the schema.
		String sqlStr = "SELECT * FROM "+schemaName+"."+ StringUtil.surroundWithQuotes(tableName)+" WHERE 1=2";
		log.debug("Getting column details for "+schemaName+"."+tableName);
		List<ColumnBean> columns = new ArrayList<ColumnBean>();
		Connection conn = jdbcTemplate.getDataSource().getConnection();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			pstmt = conn.prepareStatement(sqlStr);
			rs = pstmt.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();
			int columnCount = rsmd.getColumnCount();
			for( int i=1 ; i<=columnCount ; i++)
			{
				ColumnBean columnBean = new ColumnBean();
				String colName = rsmd.getColumnName(i);
				// A name starting with a quote loses its first and last characters, e.g. 'ID'
				// becomes ID.
				if(colName.startsWith("'")) 
				{
					colName = colName.substring(1, colName.length()-1);
				}
				columnBean.setColumnName(colName);
				columnBean.setColumnType(rsmd.getColumnTypeName(i));
				int length = rsmd.getColumnDisplaySize(i);
				if(length > 0) 
				{
					columnBean.setLength(length);
				}
				// Types listed by getTypesToBeIgnoredToSetLength get length 0 and no scale; for
				// others precision wins over display size, e.g. DECIMAL precision 10, scale 2,
				// display 12 gives length 10, scale 2.
				if ( getTypesToBeIgnoredToSetLength().contains(rsmd.getColumnTypeName(i).toUpperCase()) )
				{
					columnBean.setLength(0);
				}
				else
				{
					int dataPrecision = rsmd.getPrecision(i);
					if(dataPrecision > 0) 
					 {
						 columnBean.setLength(dataPrecision);
					 }
					 else
					 {
						 columnBean.setLength(length);
					 }
					 int dataScale = rsmd.getScale(i);
					 if(dataScale > 0)
					 {
						 columnBean.setScale(dataScale);
					 }
				}
				// 1 is ResultSetMetaData.columnNullable; columnNullableUnknown counts as not
				// nullable here.
				columnBean.setNullable((rsmd.isNullable(i)==1));
				columns.add(columnBean);
			}
		}
		catch(Exception e)
		{
			// The failing SQL is logged before the original exception is rethrown.
			log.error(sqlStr);
			throw e;
		}
		finally
		{
			if(rs != null) 
			{
				rs.close();
			}
			if(pstmt != null) 
			{
				pstmt.close();
			}
			conn.close();
		}
		return columns;
	}	
	
	/**
	 * The Approach would be, the data collected through the dabase vendor specific catalog information 
	 * 
	 */
	private List<ColumnBean> getColumnDetailsFromCatalog(String tableName,String schemaName,JdbcTemplate jdbcTemplate) throws Exception
	{
		log.info("Invoking the variant to query from driver catalog");
		List<ColumnBean> columns = new ArrayList<ColumnBean>();
		Connection conn = jdbcTemplate.getDataSource().getConnection();
		ResultSet rs = null;
		try
		{
		// Schema and table names are passed as patterns, so "_" or "%" in them match as wildcards;
		// this path never sets scale.
		rs = conn.getMetaData().getColumns("%", schemaName, tableName, "%");
		while(rs.next())
		{
			ColumnBean columnBean = new ColumnBean();
			
			String colName = rs.getString("COLUMN_NAME");
			if(colName.startsWith("'")) 
			{
				colName = colName.substring(1, colName.length()-1);
			}
			columnBean.setColumnName(colName);
			
			String typeName = rs.getString("TYPE_NAME");
			columnBean.setColumnType(typeName);
			int length = rs.getInt("COLUMN_SIZE");
			if(length > 0) 
			{
				columnBean.setLength(length);
			}
			
			if ( getTypesToBeIgnoredToSetLength().contains(typeName.toUpperCase()) )
			{
				columnBean.setLength(0);
			}
			
			String isNull = rs.getString("IS_NULLABLE");
			// Only "NO" means not nullable; an empty (unknown) value counts as nullable, unlike
			// the ResultSetMetaData path.
			if ( "NO".equals(isNull))
				{
					columnBean.setNullable(false);
				}
				else
				{
					columnBean.setNullable(true);
				}
			columns.add(columnBean);
		}
		}
		finally
		{
			if(rs != null) { rs.close(); }
			conn.close();
		}
		return columns;
	}	

	public void purgeTable(String tableName, String schemaName, JdbcTemplate jdbcTemplate,boolean reuseStorage) 
	{
		Connection conn = null;
		Statement stmt = null;
		try {
			// Plain TRUNCATE TABLE with no extra clause; the statement is committed explicitly and
			// SQL failures are wrapped in RuntimeException after rollback.
			String sqlStr = "TRUNCATE TABLE "+schemaName+"."+tableName;
			conn = jdbcTemplate.getDataSource().getConnection();
			stmt = conn.createStatement();
			stmt.execute(sqlStr);
			conn.commit();
		} catch (SQLException e) {
			try {
				if(conn != null) { conn.rollback(); }
			} catch (SQLException e1) {
				throw new RuntimeException(e1);
			}
			throw new RuntimeException(e);
		}
		finally
		{
			try
			{
				if(stmt != null) { stmt.close(); }
				if(conn != null) { conn.close(); }
			}
			catch (SQLException e1) 
			{
				throw new RuntimeException(e1);
			}
		}
	}
	
	public void dropTable(String tableName, String schemaName, JdbcTemplate jdbcTemplate) {}

	public boolean doesTableExist(String tableName, String schemaName, JdbcTemplate jdbcTemplate, boolean includeTablesOnly)
	{
		if(searchTableInLowercase)
		{
		// Only the table name is lowercased; the schema is passed unchanged.
		return super.doesTableExist(tableName.toLowerCase(), schemaName, jdbcTemplate, includeTablesOnly);
		}
		return super.doesTableExist(tableName, schemaName, jdbcTemplate, includeTablesOnly);
	}

	@Override
	public boolean doesTableExist(String tableName, String schemaName, JdbcTemplate jdbcTemplate) {
		if(searchTableInLowercase)
		{
		return super.doesTableExist(tableName.toLowerCase(), schemaName, jdbcTemplate);
		}
		return super.doesTableExist(tableName, schemaName, jdbcTemplate);
	}
}
