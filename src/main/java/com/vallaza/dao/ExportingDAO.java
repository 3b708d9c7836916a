/*
 * Declares the contract for exporting data to a file: string keys naming export SELECT statements,
 * three origin options, short tag names for the written markup, and methods to open a file, write
 * a table's rows, emit tags and lines, and close the file. The tag constants match those in
 * ImportSharedDAO, so change both together to keep them equal.
 */
package com.vallaza.dao;

import java.util.List;

public interface ExportingDAO
{
   final String BEAN_NAME = "exportingDAO";

   /**
    * Each value is a key naming a statement, not SQL text, and every key starts with EXPORT#.
    */
   static final String SELECT_PRODUCT_FAMILY_VERSION_DETAILS = "EXPORT#PFV#SELECT";
   static final String SELECT_PRODUCT_FAMILY_DETAILS = "EXPORT#PRODUCTFAMILY#SELECT";
   static final String SELECT_AM_PRODUCT_PFV_DETAILS = "EXPORT#PRODUCTPFV#SELECT";
   static final String SELECT_SECURITY_ELEMENT_TYPES_DETAILS = "EXPORT#SECURITY#ELEMENT#TYPES#SELECT";
   static final String SELECT_META_APPLICATION_DETAILS = "EXPORT#APPLICATION#SELECT";
   static final String SELECT_META_APPLICATION_TABLES_DETAILS = "EXPORT#APPLICATION#TABLES#SELECT";
   static final String SELECT_META_SCHEMAS_DETAILS = "EXPORT#SCHEMA#SELECT";

   static final String SELECT_META_TABLES_DETAILS = "EXPORT#TABLES#SELECT";
   static final String SELECT_META_COLUMNS_DETAILS = "EXPORT#COLUMNS#SELECT";

   static final String SELECT_META_CONSTRAINTS_DETAILS = "EXPORT#CONSTRAINTS#SELECT";
   static final String SELECT_META_CONSTRAINT_PRODUCT_DETAILS = "EXPORT#CONSTRAINT#PRODUCTS#SELECT";
   static final String SELECT_META_CONS_COLUMNS_DETAILS = "EXPORT#CONSTRAINT#COLS#SELECT";

   static final String SELECT_META_TRIGGERS_DETAILS = "EXPORT#TRIGGERS#SELECT";
   static final String SELECT_DISABLE_TRIGGERS_DETAILS = "EXPORT#DISABLE#TRIGGERS#SELECT";
   static final String SELECT_META_SQL_STATEMENTS_DETAILS = "EXPORT#SQL#STATEMENTS#SELECT";

   static final String SELECT_LOVS_DETAILS = "EXPORT#LOVS#SELECT";
   static final String SELECT_LOV_COLS_DETAILS = "EXPORT#LOVS#COLS#SELECT";
   static final String SELECT_LOVS_TABLES_DETAILS = "EXPORT#LOVS#TABLES#SELECT";

   static final String SELECT_ANNOTATIONS_DETAILS = "EXPORT#ANNOTATIONS#SELECT";
   
   /**
    * STANDARD_ORIGIN is the String "0", so it is not interchangeable with these int options.
    */
   static final int ORIGIN_STANDARD = 1;
   static final int ORIGIN_CUSTOM = 2;
   static final int ORIGIN_ALL = 3;
   static final String STANDARD_ORIGIN = "0";
   
   static final String TABLES_TAG = "tables";
   static final String TABLE_TAG = "table";
   static final String TABLE_NAME_TAG = "tnam";
   static final String KEY_COLUMNS_TAG = "key_columns";
   static final String COLUMN_NAME_TAG = "cnam";
   static final String ROW_TAG = "r";
   static final String COLUMN_TAG = "c";
   
  

   boolean openFile( String fileName );
   
   /**
    * rows is a raw List, so the element type is not checked at compile time.
    */
   boolean writeRows( String tableName, String keyColumn, List rows );
   
   void closeFile();
   
   String tagStart( String a_tag );
   
   String tagEnd( String a_tag );

   void fprintln( String a_str );

   void writePFVData( long productFamilyVersionId );
   
   void setSubmitOption( int option );


   /**
    * Parameters are passed as an Object array, and both query methods declare Exception, so
    * callers must handle checked failures.
    */
   List getEntries( String sql, Object paramArr[] )
         throws Exception;

   List getAnnotationsSql(String[] tableNames, String[] schema, String schemaLabel, long DFVId)
         throws Exception;

}
