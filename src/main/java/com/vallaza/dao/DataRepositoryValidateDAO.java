package com.vallaza.dao;

import com.vallaza.domain.impl.DataRepositoryDefBean;

/**
 * This DAO will have the methods related data repository
 */

public interface DataRepositoryValidateDAO
{
   final String BEAN_NAME = "dataRepositoryValidateDAO";

   final String GET_TABLES_SPACE = "AM#TABLE_SPACE#SELECT";
   final String CHANGE_SCHEMA_SQL ="AM#CONNECTION#CHANGE_SCHEMA";
   
   /**
    * Returns nothing, so any result reaches the caller through the passed bean or a thrown
    * exception.
    */
   void getJdbcTemplateForAll(DataRepositoryDefBean dataRepositoryDefBean)
          throws Exception;
  

}
