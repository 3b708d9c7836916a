package com.vallaza.dao;

import java.util.Locale;

/**
 * This is interface which is used to expose the apis related to login details
 */

public interface LoginDAO 
{

   /* Stored Procedure name */
   final String GETLOGINDETAILS = "Platform#testLogin#getLogin";
   
   /* SQL Id for updating last login date */
   final String UPDATE_USER_LAST_LOGIN_DATE="PLAT#USER#UPDATELASTLOGIN";

   
   /**
    * This method is used to login to the console
    * @param username
    * @param password 
    * @return
    */
      
   int getLoginDetails( String username, String password );
   
   /**
    * This method is used to get the id of the user
    * @param username
    * @return Integer
    */
      
   Integer getUserId( String username );


   /**
    * This method is used for getting menu details
    * @param username
    * @return
    * @throws Exception
    */
      
   String getMenuHtml(String username, String langaugeCode) throws Exception;
   
   /**
    * This method is used for getting menu details
    * @return
    */
      
   String getMenuHtml( String username, String languageCode, Locale locale ) 
      throws Exception;

   /**
    * This method is used for updating last login date of the user
    * @param userId
    * @throws Exception
    */
   void updateLastLoginDate(Integer userId ) throws Exception;

}
