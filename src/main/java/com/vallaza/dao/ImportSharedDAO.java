package com.vallaza.dao;

import com.vallaza.aop.AMEngineLogAdvice;

import java.sql.Connection;

/**
 * Imports shared data from a file into the data model, using the given connection for AM table
 * updates.
 */
public interface ImportSharedDAO
{
   /**
    * These tag names equal those in ExportingDAO and must stay identical to them.
    */
   final String TABLES_TAG = "tables";
   
   final String TABLE_TAG = "table";
   
   final String TABLE_NAME_TAG = "tnam";
   
   final String KEY_COLUMNS_TAG = "key_columns";
   
   final String COLUMN_NAME_TAG = "cnam";
   
   final String ROW_TAG = "r";
   
   final String COLUMN_TAG = "c";
   
   final String BEAN_NAME = "importSharedDAO";
   
   /**
    * Day-month-year with hyphens, unlike the pattern in FutureJobsDAO. Do not reuse one in place
    * of the other.
    */
   final String DATE_FORMAT = "dd-MMM-yyyy";
   
   /**
    * This method is called to import shared data into
    * the datamodel.
    * 
    * @param fileName the file to be imported
    * @param pfvId the PFV, if any.
    * @param amConnection a connection to update the AM tables.
    */
   void importShared( String fileName, int pfvId,
                      Connection amConnection );

   /**
    * This method runs the insert statements in the file only.
    * 
    * @param fileName The name of the file containing the definitions.
    * @return <code>true</code> if successful or <code>false</code> otherwise.
    */
   boolean runInsertParsing( String fileName ) throws Exception;

   /**
    * This method is used to set the advice.
    * 
    * @param advice advice needed for logging purposes
    * @param mode log mode
    */
   void setAdvice(AMEngineLogAdvice advice , int mode);

   /**
    * This method is used to set the dbtype.
    * 
    * @param dbType String representation of the database. Example Oracle
    */
   void setDbType( String dbType );
}
