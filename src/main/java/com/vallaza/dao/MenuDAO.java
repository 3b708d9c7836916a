package com.vallaza.dao;

import java.util.Locale;

/**
 * This is interface which is used to expose the apis related to menu details
 */

public interface MenuDAO 
{
    /* Bean name of spring */
   final String BEAN_NAME = "menuDAO";
   
   /* SQL Id for help record */
   final String GETHELPRECORD_STMT = "AM#GET_HELP_RECORD#SELECT";
   
   /**
    * This method fetches the menu
    * 
    * @param userId
    * @param languageId
    * @return
    * @throws Exception
    */
   public String getMenuHtml(Integer userId, Integer languageId) throws Exception;
   
   /**
    * This method fetches the menu
    * 
    * @return
    */
   public String getMenuHtml( int userId, int languageId, Locale locale ) 
      throws Exception;

   /**
    * This method is used to get external help record
    * 
    * @param helpKey 
    * @return
    */   
   public String getHelpRecord(String helpKey) throws Exception;
}
