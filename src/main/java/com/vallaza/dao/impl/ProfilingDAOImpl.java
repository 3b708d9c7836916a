/*
 * Supplies metadata and results used for data profiling. It lists a pfv's tables with optional
 * name prefix filters, lists columns and keeps only profilable ones, reads a job status, parses
 * stored unique key columns into a comma separated string or a KeyModel, and rewrites schema names
 * in stored results. Every query goes through the injected AMJdbcTemplate with the homePlatformId
 * field, which stays 0 until setHomePlatformId is called. getColumnNames relies on getANSIType and
 * isColumnProfilable to filter columns. The two unique key readers run the same statement and
 * parse its first row the same way.
 */
package com.vallaza.dao.impl;

import com.vallaza.dao.ProfilingDAO;
import com.vallaza.domain.impl.ColumnBean;
import com.vallaza.domain.impl.TableBean;
import com.vallaza.jdbc.AMJdbcTemplate;
import com.valmeto.ilm.mis.ide95.model.KeyModel;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.rowset.SqlRowSet;

public class ProfilingDAOImpl implements ProfilingDAO
{

   private AMJdbcTemplate amJdbcTemplate;
   private int homePlatformId;
   private static Logger log = Logger.getLogger(ProfilingDAOImpl.class);
   
   public List<TableBean> getTableNames(int pfvId, String includeTablesPattern, String excludeTablesPattern) 
   {
      // Fetches the base SQL text so that filter clauses can be appended to it. The extra
      // placeholders follow the statement's own pfvId parameter, which is why args starts with
      // pfvId.
      String sqlQuery = amJdbcTemplate.getStatement("AM#PFV#GET_META_TABLES", homePlatformId);
      List<Object> args = new ArrayList<Object>();
      args.add(pfvId);
      
      // Patterns are bound as parameters instead of being concatenated into the SQL
      if(  !"NONE".equalsIgnoreCase(includeTablesPattern)  && includeTablesPattern!=null)
      {
         sqlQuery =sqlQuery+ " AND META_TABLE_NAME LIKE ?";
         args.add(includeTablesPattern+"%");
      }
      if ( !"NONE".equalsIgnoreCase(excludeTablesPattern)  &&  excludeTablesPattern!=null)
      {
         sqlQuery =sqlQuery+" AND META_TABLE_NAME NOT LIKE ?";
         args.add(excludeTablesPattern+"%");
      }
      
      // The args order matches the placeholder order: pfvId, then the include pattern, then the
      // exclude pattern, each only if it was added.
      List<TableBean> tableBeans = amJdbcTemplate.query(sqlQuery,args.toArray(),
                                   new RowMapper() 
      {
         public Object mapRow(ResultSet rs, int rowNum) throws SQLException 
            {
             TableBean tableBean = new TableBean();
             tableBean.setMetaTableId(rs.getLong("META_TABLE_ID"));
             tableBean.setMetaTableName(rs.getString("META_TABLE_NAME"));  
             tableBean.setMetaSchemaName(rs.getString("META_SCHEMA_NAME")); 
             return tableBean;
            }
      });

      return tableBeans;
   }
   
   public List<ColumnBean> getColumnNames(String tableName, String schemaName, long pfvId, boolean useAnsiTypes) 
   {
      List<ColumnBean> columnBeans = new ArrayList<ColumnBean>();
       
      SqlRowSet rowset = amJdbcTemplate.queryForRowSet("AM#PFV#TABLE#GET_META_COLUMNS", homePlatformId,
                         new Object[] { tableName, schemaName, pfvId });
      
      while (rowset.next())
      {
         ColumnBean column = new ColumnBean();
         column.setColumnName(rowset.getString("META_COLUMN_NAME"));
         String type = rowset.getString("DATA_TYPE");
         // With ANSI types on, native names are mapped and unmapped ones come back null. With them
         // off, the raw DATA_TYPE is kept and only a null type is skipped.
         if(useAnsiTypes){
            type = getANSIType(type);
         }
         if( type == null ){
        	 continue;//not a supported type
         }
         column.setColumnType(type);
         column.setLength(rowset.getInt("DATA_LENGTH"));
         column.setPrecision(rowset.getInt("DATA_PRECISION"));
         column.setScale(rowset.getInt("DATA_SCALE"));
         
         // Rows that passed the type check can still be dropped here.
         if ( isColumnProfilable(column) ){
            columnBeans.add(column);
         }
      }

      return columnBeans;
   }
   
   /**
    * Rejects types in NON_PROFILABLE_TYPES by exact, case sensitive match. It also rejects VARCHAR
    * or VARCHAR2 columns, in any case, longer than 255: a VARCHAR of length 255 passes and one of
    * 256 does not.
    */
   protected boolean isColumnProfilable(ColumnBean column)
   {
      if (Arrays.asList(NON_PROFILABLE_TYPES).contains(column.getColumnType())){
         return false;
      }
      if (column.getLength() > 255 &&        
          (  "VARCHAR".equalsIgnoreCase(column.getColumnType())  || "VARCHAR2".equalsIgnoreCase(column.getColumnType())   ) )
      {
         return false;
      }
      
      return true;
   }
   
   public String getProfilingStatus(String profileIdentifier) 
   {
   	// String.valueOf turns the single value into text, so a null result would come back as the
   	// text null.
   	String profilingStatus = String.valueOf(amJdbcTemplate.queryForObject("AM#PROFILING#GETJOBSTATUS", homePlatformId, 
	    								   new Object[] {profileIdentifier}, String.class));
	     		  
	  return profilingStatus;
   }
   
   public String getProfiledUniqueColumnsString(String tableName, String profileId, long pfvId)
   {
	   // The statement takes five parameters in this order, with tableName and profileId each
	   // bound twice.
	   Object[] args = new Object[5];
	   args[0] = tableName;
	   args[1] = profileId;
	   args[2] = pfvId;
	   args[3] = tableName;
	   args[4] = profileId;
	   
	   List<String> uniqueColumns = new ArrayList<String>();
	   
	   SqlRowSet rset = amJdbcTemplate.queryForRowSet("AM#PROFILING#GETPROFILEDUNIQUECOLUMNS",
               homePlatformId, args);
       
	   while(rset.next()){
		   uniqueColumns.add(rset.getString("COLUMN_NAMES"));
	   }	
	   // Columns come as name#order pairs; keep only the names, comma separated
	   List<String> finalResults = new ArrayList<String>();;
	   // Only the first row's COLUMN_NAMES is used, and with no rows the method returns an empty
	   // string.
	   if(uniqueColumns != null && !uniqueColumns.isEmpty()){
	       String uniqueColumn = uniqueColumns.get(0);	
		   // A string containing "#1" is read as alternating name and order tokens, so
		   // "CUST_ID#1#REGION#2" becomes "CUST_ID,REGION". Any other value, including null, is
		   // returned unchanged.
		   if (uniqueColumn != null && uniqueColumn.contains("#1")){
			   StringBuffer finalUniqueColumns = new StringBuffer("");
			   StringTokenizer tokenizer = new StringTokenizer(uniqueColumn, "#");
			   while (tokenizer.hasMoreTokens()) {
				   // A comma is added before every name except the first.
				   if(!((finalUniqueColumns.toString()).isEmpty())){
					   finalUniqueColumns.append(",");
				   }		
				   String columnName = tokenizer.nextToken();
				   String columnOrder = tokenizer.nextToken();
				   log.debug("ColumnName: " + columnName);
				   log.debug("Column Order: " + columnOrder);
				   finalUniqueColumns.append(columnName);
			   }
			   uniqueColumn = finalUniqueColumns.toString();
		   }	
		   finalResults.add(uniqueColumn);
		   return uniqueColumn;
	   }	   	   
	   else{
		   return ""; 
	   }
   }
   
   public KeyModel getProfiledUniqueKeys(String tableName, String profileId, long pfvId){

	   Object[] args = new Object[5];
	   
	   args[0] = tableName;
	   args[1] = profileId;
	   args[2] = pfvId;
	   args[3] = tableName;
	   args[4] = profileId;
	   
	   List<String> uniqueColumns = new ArrayList<String>();
	   
	   SqlRowSet rset = amJdbcTemplate.queryForRowSet("AM#PROFILING#GETPROFILEDUNIQUECOLUMNS",
               homePlatformId, args);
       
	   while(rset.next()){
		   uniqueColumns.add(rset.getString("COLUMN_NAMES"));
	   }	
	   		   
	   List<String> keyColumns = new ArrayList<String>();
	   
	   // With no rows the method returns null instead of a KeyModel.
	   if(uniqueColumns != null && !uniqueColumns.isEmpty()){
	       
		   log.debug("Unique Columns: " + uniqueColumns);
		   
		   String uniqueColumn = uniqueColumns.get(0);
		   // Columns come as name#order pairs; collect only the names
		   if(uniqueColumn != null && uniqueColumn.contains("#1")){
			   StringTokenizer tokenizer = new StringTokenizer(uniqueColumn, "#");
			   while (tokenizer.hasMoreTokens()) {
				   String columnName = tokenizer.nextToken();
				   String columnOrder = tokenizer.nextToken();
				   log.debug("ColumnName: " + columnName);
				   log.debug("Column Order: " + columnOrder);
				   keyColumns.add(columnName);
			   }
		   }
		   log.debug("Key Columns");
		   log.debug(keyColumns);
		   // The key is named PK_ followed by the table name, for example PK_ORDERS for table
		   // ORDERS.
		   KeyModel pkModel = new KeyModel("PK_"+tableName, tableName, keyColumns);
		   return pkModel;
	   }
	   else{
		   return null; 
	   }
   }
       
   // Updates the schema name of the parent, child and PK profiling results for each table
   public void updateSchemaNameInProfilingResults(String profileName, Map<String, List<String>> tables){
	   //tables -	schema name, list of table names.
	   for (Map.Entry<String, List<String>> entry : tables.entrySet()) {
		   String schemaName = entry.getKey();
		   List<String> tableNames = entry.getValue();
		   for(String tableName : tableNames){
			   // Each table gets three updates, to the parent, child and PK results, all bound as
			   // schema name, table name and profile name.
			   amJdbcTemplate.update("AM#PROFILING#UPDATE_PARENT_TABLE_SCHEMA", homePlatformId,
					   new Object[]{schemaName, tableName, profileName});
			   amJdbcTemplate.update("AM#PROFILING#UPDATE_CHILD_TABLE_SCHEMA", homePlatformId,
					   new Object[]{schemaName, tableName, profileName});
			   amJdbcTemplate.update("AM#PROFILING#UPDATE_PK_TABLE_SCHEMA", homePlatformId,
                  new Object[]{schemaName, tableName, profileName});
		   }
	   }
   }
   
   
   
   
   
   public AMJdbcTemplate getAmJdbcTemplate()
   {
      return amJdbcTemplate;
   }

   public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate)
   {
      this.amJdbcTemplate = amJdbcTemplate;
   }
   
   public int getHomePlatformId()
   {
      return homePlatformId;
   }

   public void setHomePlatformId(int homePlatformId)
   {
      this.homePlatformId = homePlatformId;
   }
   
  //  Convert native data types to ANSI SQL Types  
   private String getANSIType(String dataType)
   {
      if (Arrays.asList(VARCHAR_TYPES).contains(dataType))
      {
         return "VARCHAR";
      } 
      if (Arrays.asList(NUMERIC_TYPES).contains(dataType))
      {
         return "DECIMAL";
      }
      if (Arrays.asList(TIMESTAMP_TYPES).contains(dataType))
      {
         return "TIMESTAMP";
      }
      return null;

   }
}
