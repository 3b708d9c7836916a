package com.vallaza.dao;

import com.vallaza.aop.AMEngineLogAdvice;

import java.sql.Connection;

/**
 * Imports one component file over a connection the caller supplies, so its statements run serially
 * on that connection.
 */
public interface ImportComponentDAO
{
   /**
    * Must match the bean identifier of the implementation.
    */
   public static final String BEAN_NAME = "importComponentDAO";
   
   /**
    * This method is called for importing a specific component only.
    * 
    * @param fileName file to be imported
    * @param inlineConnection Connection object to execute statements serially
    */
   void importComponent( String fileName, Connection inlineConnection );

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
    * This method is used to set the database type.
    * 
    * @param dbType String representation of the database. Example Oracle
    */
   void setDbType( String dbType );

   /**
    * This method is used to get the database type.
    * 
    * @return String representation of the database. Example Oracle
    */
   String getDbType();
}
