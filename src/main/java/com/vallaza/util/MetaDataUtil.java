/*
 * Classifies result-set columns by name and SQL type name, using three lists filled in the static
 * initializer: large or binary types, numeric types, and internal column names hidden from
 * display. Callers pass JDBC ResultSetMetaData, whose columns are indexed from 1, or a column list
 * together with the name-to-type map built by getColumnDataTypeMap. All name and type comparisons
 * are case-sensitive.
 */
package com.vallaza.util;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetaDataUtil {
	/**
	 * Type names are compared exactly against getColumnTypeName values, so a driver reporting
	 * "clob" in lower case would not match.
	 */
	public static List<String> exoticColumnTypeList = new ArrayList<String>();
	private static List<String> numberFormatColumnTypeList = new ArrayList<String>();
	public static List<String> filteredColumnColumnList ;
	
	static {
		exoticColumnTypeList.add( "CLOB" );
		exoticColumnTypeList.add( "BLOB" );
		exoticColumnTypeList.add( "LONG RAW" );
		exoticColumnTypeList.add( "BFILE" );
		exoticColumnTypeList.add( "RAW" );
		exoticColumnTypeList.add( "IMAGE" );
		// SQL Server
		exoticColumnTypeList.add( "TEXT" );
		filteredColumnColumnList = new ArrayList<String>();
		numberFormatColumnTypeList.add( "TINYINT" );
		numberFormatColumnTypeList.add( "SMALLINT" );
		numberFormatColumnTypeList.add( "INTEGER" );
		numberFormatColumnTypeList.add( "BIGINT" );
		numberFormatColumnTypeList.add( "TINYINT" );
		numberFormatColumnTypeList.add( "FLOAT" );
		numberFormatColumnTypeList.add( "REAL" );
		numberFormatColumnTypeList.add( "DOUBLE" );
		numberFormatColumnTypeList.add( "NUMERIC" );
		numberFormatColumnTypeList.add( "DECIMAL" );
		numberFormatColumnTypeList.add( "NUMBER" );
		numberFormatColumnTypeList.add( "MONEY" );
		numberFormatColumnTypeList.add( "SMALLMONEY" );
		numberFormatColumnTypeList.add( "INT" );
		filteredColumnColumnList.add( "VALLAZA_JOB_ID" );
		filteredColumnColumnList.add( "VALLAZA_SCHEMA_ID" );
		filteredColumnColumnList.add( "npa_unique_record_index" );
		filteredColumnColumnList.add( "npa_partition_id" );
		filteredColumnColumnList.add( "npa_source_record_index" );
		filteredColumnColumnList.add( "npa_expiry_date" );
		filteredColumnColumnList.add( "npa_legal_hold" );
		filteredColumnColumnList.add( "npa_record_tag" );
		filteredColumnColumnList.add( "npa_metafield" );
		
	}
	
	/**
	 * Matches by substring, so "X_VALLAZA_JOB_ID" is filtered too, while "NPA_EXPIRY_DATE" is not,
	 * because the case differs.
	 */
	public static  boolean isColumnNameFiltered(String columnName){
		for(String filteredColumn: filteredColumnColumnList){
			if(columnName.contains(filteredColumn)){
				return true;
			}
		}
		return false;
	}
	
	public static List<String> getColumnNameList(ResultSetMetaData rsMetaData,boolean isRetentionAdmin) throws Exception{
		List<String> columnNameList=new ArrayList<String>();
		for(int i = 1; i <= rsMetaData.getColumnCount();i++){
			// For a retention admin, the empty branch lets npa_expiry_date columns fall through to
			// the add below without the filter check; every other filtered name is still dropped.
			if(isRetentionAdmin&&rsMetaData.getColumnName(i).contains("npa_expiry_date")){
				
			}else if(isColumnNameFiltered(rsMetaData.getColumnName(i))){
				continue;
			}
			columnNameList.add(rsMetaData.getColumnName(i));
			
		}
		return columnNameList;
	}
	
	public static Map<String,String> getColumnDataTypeMap(ResultSetMetaData metaData) throws SQLException{
		Map<String,String> columnDataTypeMap = new HashMap<String, String>();
		for ( int i = 1; i <= metaData.getColumnCount(); i++ ){
			// Duplicate column names, as a join can produce, keep the type of the last such
			// column.
			columnDataTypeMap.put(metaData.getColumnName(i), metaData.getColumnTypeName(i));
		}
		
		return columnDataTypeMap;
	}
	
	public static List<String> getExoticColumnList(List<String> columnList,Map<String,String> columnDataTypeMap){
		List<String> exoticaColumnsList = new ArrayList<String>();
		if(columnList==null || columnDataTypeMap==null){
			return exoticaColumnsList;
		}
		// A column missing from the map looks up null, which the type list does not contain, so
		// that column is not reported.
		for ( String displayColumn : columnList ){
			if ( exoticColumnTypeList.contains( columnDataTypeMap.get( displayColumn ) ) )
			{
				exoticaColumnsList.add( displayColumn );
			}
		}
		
		return exoticaColumnsList;
	}
	
	public static List<String> getExoticColumnList(ResultSetMetaData rsMetaData) throws SQLException{
		List<String> exoticaColumnsList=new ArrayList<String>();
		// Besides the listed types, any column whose display size is 200000 or more also counts as
		// large, e.g. a column reporting exactly 200000.
		for(int i = 1 ; i<=rsMetaData.getColumnCount(); i++)
			if ( exoticColumnTypeList.contains( rsMetaData.getColumnTypeName( i ) )
					|| rsMetaData.getColumnDisplaySize( i ) >= 200000 )
			{
				exoticaColumnsList.add( rsMetaData.getColumnName( i ) ) ;
			}
		return exoticaColumnsList;
	}
	
	public static boolean isNumeric(String dataType) {
		if(dataType!=null){
			// Surrounding whitespace is trimmed, but otherwise names must match exactly, so " INT
			// " matches while "int" or "NUMBER(10)" do not; null returns false.
			return numberFormatColumnTypeList.contains(dataType.trim());
		}
		return false;
	}
}
