package com.vallaza.dao;

import com.vallaza.domain.impl.LovBean;

/**
 * This is interface which will have the methods related to LOV
 */

public interface LovDAO 
{
   /* Bean identifier in spring xml */
   final String BEAN_NAME = "lovDAO";

   final String LOV_COLUMNS_QUERY         = "AM#LovColumns#Select";
   final String LOV_TABLES_QUERY          = "AM#LovTables#Select";
   final String LOV_DETAILS_QUERY         = "AM#LovDetails#Select";
   final String PLATFORM_SPECIFIC_LOV_QUERY = "AM#Lov#PlatformSpecificLovId";
   
   /**
    * Column role markers: "R" marks the return column and "D" the display column.
    */
   final String LOV_RETURN_COLUMN         = "R";
   final String LOV_DISPLAY_COLUMN        = "D";

   /**
    * This method fetches the details of the passed in LOV
    * @param lov
    * @param platformId
    * @throws Exception
    */
   public void fetchLov(LovBean lov, int platformId) throws Exception;

   /**
    * Overloaded method. The other form also takes a platform id.
    */
   public void generateLovSQLForTimestamp(LovBean lov);

   public void fetchLovDetails(LovBean lov);

   public void generateLovSQLForTimestamp(LovBean lov, int platformId);

}
