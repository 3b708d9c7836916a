/*
 * Reads the column definitions of a schema-qualified table into ColumnBean objects, replacing the
 * parent's version for this adapter. It picks one of two sources. When
 * informia.exposePCForExecution is set and is not "N", and informia.pc.sourceDatabaseType is
 * absent or starts with "PWX_", it reads JDBC DatabaseMetaData.getColumns. Otherwise it runs a
 * "WHERE 1=2" query and reads that query's ResultSetMetaData. One connection is taken from the
 * template's DataSource and closed in the outer finally, whichever branch runs.
 */
package com.vallaza.dao.impl;

import com.vallaza.domain.impl.ColumnBean;
import com.vallaza.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;

public class DBUtilsForPowerExchangeAdapterDAOImpl extends DBUtilsDAOImpl {

	transient protected Log log = LogFactory.getLog(this.getClass());

	@Override
	public List<ColumnBean> getColumnDetails(String tableName,
			String schemaName, JdbcTemplate jdbcTemplate) throws Exception {
		String sqlStr = null;

		log.debug("Super Class getColumn details, checking for Quotes in the tableName "+tableName);
        
		// A name that already holds a double quote is appended as is, so only names without one go
		// through StringUtil.surroundWithQuotes.
		if(tableName.contains("\"")){
			// 1=2 is never true, so the query returns column metadata but no rows.
			sqlStr = "SELECT * FROM " + schemaName + "." + tableName + " WHERE 1=2";
		}
		else{
			sqlStr = "SELECT * FROM " + schemaName + "." + StringUtil.surroundWithQuotes(tableName) + " WHERE 1=2";
		}

		log.info("trying query " + sqlStr);
		List<ColumnBean> columns = new ArrayList<ColumnBean>();
		Connection conn = jdbcTemplate.getDataSource().getConnection();		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try
		{
		// Example: with exposePCForExecution "Y" and sourceDatabaseType unset, the metadata branch
		// runs; with " N " (trimmed to "N"), or with a type such as "X", the query branch runs
		// instead.
		if((System.getProperty("informia.exposePCForExecution") != null && !System.getProperty("informia.exposePCForExecution").trim().equals("N")) && 
				(System.getProperty("informia.pc.sourceDatabaseType")==null || System.getProperty("informia.pc.sourceDatabaseType").trim().startsWith("PWX_")))
		{
			try{
			    // The raw, unquoted table name is used here as a pattern, and "%" asks for every
			    // column.
			    rs = conn.getMetaData().getColumns(null, schemaName, tableName, "%");
	            while (rs.next()){
	            	// A pattern can match other tables, so rows are kept only when TABLE_NAME
	            	// equals tableName ignoring case and outer spaces.
	            	if(rs.getString("TABLE_NAME")!=null && tableName.equalsIgnoreCase(rs.getString("TABLE_NAME").trim())){
		            	ColumnBean columnBean = new ColumnBean();
		                columnBean.setColumnName(rs.getString("COLUMN_NAME").trim());
		                columnBean.setColumnType(rs.getString("TYPE_NAME").toUpperCase());
		                // COLUMN_SIZE is checked through getString so a SQL NULL becomes 0; a size
		                // of 10 sets both length and precision to 10, and 0 sets neither.
		                int length=rs.getString("COLUMN_SIZE")!=null?rs.getInt("COLUMN_SIZE"):0;
		                if (length > 0) {
	            			columnBean.setLength(length);
		                	columnBean.setPrecision(length);
	        			} 
		                log.debug("before:ColumnName:" + columnBean.getColumnName() + ":columnType:" + columnBean.getColumnType() + ":columnLength:"
		    					+ columnBean.getLength()+ ":columnPrecision:"+rs.getInt("DECIMAL_DIGITS")+":columnScale:"+0);
	            		// getInt gives 0 for a NULL DECIMAL_DIGITS, so such columns get no scale
	            		// and keep their type name.
	            		int dataPrecision=rs.getInt("DECIMAL_DIGITS");
	            		if (dataPrecision > 0) {
	            			columnBean.setScale(dataPrecision);
	            			String datatype = rs.getString("TYPE_NAME").toUpperCase();
		                	// Example: type NUM32 with DECIMAL_DIGITS 2 ends as NUMCHAR with scale
		                	// 2, while NUM32 with 0 digits stays NUM32.
		                	if(datatype != null && (datatype.startsWith("NUM8") || datatype.startsWith("NUM16") || datatype.startsWith("NUM32") || datatype.startsWith("NUM64"))) 
		                	{
		                		columnBean.setColumnType("NUMCHAR");
		                		log.debug("type change to numchar");
		                	} 
	        			}
	        			// Only the exact value "YES" marks the column nullable; "NO", an empty
	        			// string or NULL give false.
	        			if (rs.getString("IS_NULLABLE")!=null && rs.getString("IS_NULLABLE").equals("YES")){
	        				columnBean.setNullable(true);
	        			} else{
	        				columnBean.setNullable(false);
	        			}
		                columns.add(columnBean);
		                
						log.debug("after:ColumnName:" + columnBean.getColumnName() + ":columnType:" + columnBean.getColumnType() + ":columnLength:"
										+ columnBean.getLength()+ ":columnPrecision:"+columnBean.getPrecision()+":columnScale:"+columnBean.getScale());
	            	}
	            }
			}
			catch (Exception e) {
	            log.error(sqlStr);
	            throw e;
	        } finally {
	        	 // Only the result set is closed here; the connection is closed by the outer
	        	 // finally.
	        	 if (rs != null)
				     rs.close();
			}
		}else{
			try {
	            pstmt = conn.prepareStatement(sqlStr);
	            rs = pstmt.executeQuery();
	            ResultSetMetaData rsmd = rs.getMetaData();
	            int columnCount = rsmd.getColumnCount();
	            
	            for (int i = 1; i <= columnCount; i++) {
	            	ColumnBean columnBean = new ColumnBean();
	                columnBean.setColumnName(rsmd.getColumnName(i));
	                columnBean.setColumnType(rsmd.getColumnTypeName(i));
	                // The display size is the first guess for length, overwritten below unless the
	                // type is ignored.
	                int length = rsmd.getColumnDisplaySize(i);
	                
	                if (length > 0) {
	                	columnBean.setLength(length);
	                } 
	                // Types in getTypesToBeIgnoredToSetLength end with length 0 and get no
	                // precision or scale.
	                if (getTypesToBeIgnoredToSetLength().contains(rsmd.getColumnTypeName(i).toUpperCase())) {
					    columnBean.setLength(0);
					} else {
						// Example: display size 12 and precision 10 give length 10 and precision
						// 10; precision 0 keeps length 12 and leaves precision unset.
						int dataPrecision = rsmd.getPrecision(i);
						if (dataPrecision > 0) {
							columnBean.setLength(dataPrecision);
							columnBean.setPrecision(dataPrecision);
	        			} else {
	        				columnBean.setLength(length);
	        			}
						int dataScale = rsmd.getScale(i);
						if (dataScale > 0) {
	        				columnBean.setScale(dataScale);
	        			}
					}
					// columnNullableUnknown counts as not nullable.
					columnBean.setNullable(rsmd.isNullable(i) == ResultSetMetaData.columnNullable);
					columns.add(columnBean);
					log.debug("ColumnName:" + columnBean.getColumnName() + ":columnType:" + columnBean.getColumnType() + ":columnLength:"
									+ columnBean.getLength()+ ":columnPrecision:"+columnBean.getPrecision()+":columnScale:"+columnBean.getScale());
	            }
	        } catch (Exception e) {
	            log.error(sqlStr);
	            throw e;
	        } finally {
	            if (rs != null)
	                rs.close();
	            if (pstmt != null) {
	                pstmt.close();
	            }
	        }
		}
		}
		finally
		{
			// Runs after either branch, also when it threw.
			conn.close();
		}
		return columns;

	}

}
