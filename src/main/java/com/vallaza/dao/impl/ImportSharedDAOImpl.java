/*
 * Loads shared metadata from an XML file into database tables, first removing the rows the file
 * will replace. importShared sets the commit interval, scans the first lines of the file to tell a
 * combined file from a per-table file, and deletes existing rows for the product family version id
 * read from the file. parseDocument then runs a SAX parse with this object as the handler. Its
 * startElement and endElement callbacks collect each table's name, key columns, column names and
 * cell values, and build a key-based DELETE and an INSERT when the table's first row begins. Each
 * row is added to both batches, which are executed and committed every gintMaxRows rows and
 * flushed when the table ends. The per-table lists, statements and counter are instance fields
 * shared by these callbacks and reset at each table element.
 */
package com.vallaza.dao.impl;

import com.vallaza.aop.AMEngineLogAdvice;
import com.vallaza.dao.ImportSharedDAO;
import com.vallaza.jdbc.AMJdbcTemplate;
import com.vallaza.util.AbstractLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ImportSharedDAOImpl extends AbstractLoader implements ImportSharedDAO{

	private AMJdbcTemplate  amJdbcTemplate;
	private int homePlatformId;

	/**
	 * Column descriptors collected from cnam elements, in file order; the insert parameters and
	 * the row value positions follow this order.
	 */
	private  ArrayList lobjColumnList;
	/**
	 * Rows seen since the last interval flush; only its size is used, to decide when to execute
	 * the batches and whether anything remains at table end.
	 */
	private  ArrayList lobjValueList;
	/**
	 * Key column names from the key_columns element; they define the WHERE clause of the delete
	 * statement and the order of its parameters.
	 */
	private  ArrayList lobjKeyNamesList;
	/**
	 * Cell values of the row being read, one string per c element, with blank cells stored as the
	 * literal "null".
	 */
	private  ArrayList larrTempValues;

	/**
	 * Rows per executed batch and commit, taken from the commit.interval system property or from
	 * importShared's argument.
	 */
	private int gintMaxRows;
	/**
	 * Set when a table element starts, and cleared at that table's first r element, so that the
	 * statements are built once per table.
	 */
	private boolean firstRow = false;
	/**
	 * Rebuilt for each table at its first row and closed when the table ends.
	 */
	private PreparedStatement pstmtInsert = null;
	private PreparedStatement pstmtDelete = null;
	/**
	 * Count of interval flushes within the current table, used only to log row ranges; reset at
	 * each table end.
	 */
	private int counter = 0;
	
	/**
	 * Used for progress messages under jobStepId; it must be set through setAdvice before
	 * importShared or any commit, since both call it.
	 */
	private AMEngineLogAdvice advice;
    private int jobStepId;

	public AMJdbcTemplate getAmJdbcTemplate() {
		return amJdbcTemplate;
	}

	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}

	public int getHomePlatformId() {
		return homePlatformId;
	}

	public void setHomePlatformId(int platformId) {
		this.homePlatformId = platformId;
	}

	/**
	 * Prepares an import without parsing it: it resets the per-table state, chooses the commit
	 * interval and deletes the product family version data that the file replaces. Any failure in
	 * detection or deletion is rethrown wrapped in a RuntimeException.
	 */
	public void importShared(String istrFilePath, int iintMaxRows, Connection conn) {
		this.gobjLogger.info("In importShared");
		//variable initialization
		this.lobjColumnList = new ArrayList();
		this.lobjValueList = new ArrayList();
		this.larrTempValues = new ArrayList();
		lobjKeyNamesList = new ArrayList();
		this.firstRow = false;
		
		// The system property overrides the argument; for example -Dcommit.interval=500 makes
		// gintMaxRows 500 whatever iintMaxRows is, and a non-numeric value stops the import.
		String interval = System.getProperty("commit.interval");
		if(interval != null) {
			try {
				gintMaxRows =  Integer.parseInt(interval);
			} 
			catch (NumberFormatException nfe) {
				throw new RuntimeException("The commit.interval should be a numeric value ",nfe);
			}
		}
		else {
			gintMaxRows = iintMaxRows;
		}
		try
		{			
			// Stored in the inherited field so that the delete helpers here and the statements
			// built later during parsing all use this connection.
			this.conn = conn;
			// delete the existing shared metadata of the product family version contained in this file
			boolean isCombinedDataFile = isCombinedDataFile(istrFilePath);
			if(isCombinedDataFile)
				// single combined file which contains the metadata of all product families
				deleteExistingPfvData(istrFilePath);
			else
				// individual file which contains the metadata of a single product family
				deletePfvDataForSplitMetaData(istrFilePath);	
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
		
		this.gobjLogger.info("Returning from importShared");
	}
	
	/**
	 * Deletes one product family version's rows from the twelve metadata and LOV tables, for a
	 * combined file that begins with AM_PRODUCT_FAMILY_VERSIONS data.
	 */
	private void deleteExistingPfvData(String gstrFilePath) throws Exception
	{	
		gobjLogger.debug("Start method deleteExistingPfvData");
		advice.message(jobStepId, "deleteExistingPfvData");
		FileReader fo = null;
		BufferedReader bfo = null;
		File file = new File(gstrFilePath);
		//Check the beginning of the file. If it contains the AM_PRODUCT_FAMILY_VERSIONS tag then delete pfv related product family data.
		boolean isPfvData = false;
		// The sentinel -9999 means no id has been read yet; the later checks compare against this
		// exact value.
		long pfvId = -9999; // marker for "no id found"
		/* read the pfvId */
		try {
			fo = new FileReader(file);
			bfo = new BufferedReader(fo);
			String line = null;
			// Examines at most the first 37 lines, with lineCount running from 0 to 36, so the
			// version table and its first row must appear that early.
			for (int lineCount = 0;  ((line = bfo.readLine()) != null) && (lineCount <= 36); lineCount++) {
				if(line.contains("<tnam>AM_PRODUCT_FAMILY_VERSIONS</tnam>")) {
					isPfvData = true;
				}
				
				if(isPfvData && pfvId == -9999)
				{
					// Takes the first row line after the version table name. For example,
					// "<r><c>42</c><c>...</c></r>" gives substring(6, indexOf("</c>")) = "42", so
					// pfvId becomes 42. A first cell that is not numeric throws
					// NumberFormatException out of the method.
					if(line.startsWith("<r><c>"))
					{
						// need to get the id we want to use to delete with
						pfvId = Long.parseLong(line.substring(6, line.indexOf("</c>")));
					}
				}
			}
			}
			finally 
	        {
	            if (bfo != null) 
	                  bfo.close();
	            
	            if (fo != null) 
	                   fo.close();
	            
	        }
		// only files named after a known product family are handled
		if(file.getName().toUpperCase().contains("ORACLE") 
				|| file.getName().toUpperCase().contains("VALLAZA") 
				|| file.getName().toUpperCase().contains("DELTEK")
				|| file.getName().toUpperCase().contains("PEOPLESOFT")
				|| file.getName().toUpperCase().contains("SIEBEL")
		)
		{
			// If no id was found, deletion is skipped even for a recognised file name, so a file
			// without a version row never triggers a delete.
			if(pfvId == -9999)
			{
				isPfvData = false;
			}
			// the Vallaza data file always uses id 0
			if(file.getName().toUpperCase().contains("VALLAZA"))
			{
				// This is reached only after the not-found check, so the forced id 0 applies only
				// when the file did contain a version row.
				pfvId = 0;
			}
		}
		else
			isPfvData = false;
		
		// if this is pfv data we need to go delete data form a set of tables based off the id
		if (isPfvData) {
				
				PreparedStatement pstmt = null;
				String deleteSql = null;
				// The table names serve only as log labels; tables[i] must stay aligned with
				// deleteStatements[i], because the loop indexes both arrays by the same i.
				String[] tables = new String[] {"AM_META_APPLICATIONS", "AM_META_APPLICATION_TABLES", "AM_META_SCHEMAS", "AM_META_TABLES", "AM_META_COLUMNS", "AM_META_CONSTRAINTS", "AM_META_CONSTRAINT_PRODUCTS", "AM_META_CONS_COLUMNS", "AM_META_SQL_STATEMENTS", "AM_LOV_COLUMNS", "AM_LOV_TABLES", "AM_LOVS"};
				// The ">= 0" conditions keep rows with negative ids. The AM_LOVS row comes after
				// AM_LOV_COLUMNS and AM_LOV_TABLES because their subqueries select LOV_IDs from
				// AM_LOVS; deleting AM_LOVS first would leave those subqueries matching nothing.
				String[] deleteStatements = new String[] {"DELETE FROM AM_META_APPLICATIONS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_APPLICATION_ID >= 0",
					"DELETE FROM AM_META_APPLICATION_TABLES WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_APPLICATION_ID >= 0",
					"DELETE FROM AM_META_SCHEMAS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_SCHEMA_ID >= 0",
					"DELETE FROM AM_META_TABLES WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_TABLE_ID >= 0",
					"DELETE FROM AM_META_COLUMNS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_COLUMN_ID >= 0",
					"DELETE FROM AM_META_CONSTRAINTS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_CONSTRAINT_ID >= 0",
					"DELETE FROM AM_META_CONSTRAINT_PRODUCTS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_CONSTRAINT_PRODUCT_ID >= 0",
					"DELETE FROM AM_META_CONS_COLUMNS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_CONS_COLUMN_ID >= 0",
					"DELETE FROM AM_META_SQL_STATEMENTS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_SQL_STATEMENT_ID >= 0",
					"DELETE FROM AM_LOV_COLUMNS WHERE LOV_ID IN (SELECT LOV_ID FROM AM_LOVS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND LOV_ID >= 0)",
					"DELETE FROM AM_LOV_TABLES WHERE LOV_ID IN (SELECT LOV_ID FROM AM_LOVS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND LOV_ID >= 0)",
					"DELETE FROM AM_LOVS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND LOV_ID >= 0"
				};
				
				try {
					gobjLogger.debug("Deleting shared data for pfvId="+pfvId);
					for (int i = 0; i < tables.length; i++) {
						deleteSql = deleteStatements[i];
						gobjLogger.debug("Deleting records from " + tables[i] + " for pfvId = " + pfvId);
						// Each statement is prepared, bound with the single id parameter, run and
						// closed in turn. The first failure stops the loop, and the deletes
						// already run are not undone here.
						pstmt = conn.prepareCall(deleteSql);
						pstmt.setLong(1, pfvId);
						pstmt.executeUpdate();
						pstmt.close();
					}
				}
				catch (Exception e) {
					gobjLogger.debug("Error occured while executing statement " + deleteSql);
					throw e;
				}
				finally {
					// Closing a JDBC statement that is already closed has no effect, so this close
					// matters only when an exception skipped the loop's own close.
					if (pstmt != null) pstmt.close(); //just in case we have an exception still need to close things
				}
		}
		gobjLogger.debug("End method deleteExistingPfvData");
	}
	
	
	/*
	 * Separated shared files. Each file contains the metadata of tables.
	 */
	private void deletePfvDataForSplitMetaData(String gstrFilePath) throws Exception 
	{
		gobjLogger.debug("Start method deletePfvDataForSplitMetaData");
		advice.message(jobStepId, "deleteExistingPfvData for split shared files");
		FileReader fo = null;
		BufferedReader bfo = null;
		File file = new File(gstrFilePath);
		
		//Check the first lines of the file. If it contains the <pfvId> tag then delete pfv related product family data.
		boolean isPfvData = false;
		long pfvId = -9999; // marker for "no id found"

		// Maps the exact sixth-line text, such as "<tnam>AM_META_TABLES</tnam>", to that table's
		// delete statement.
		HashMap<String,String> deleteStmtsMap = buildDeleteStatements();
		/* read the pfvId */
		try {
			fo = new FileReader(file);
			bfo = new BufferedReader(fo);
			String line = null;
			
			// Looks at no more than the first six lines, with lineCount running from 0 to 5.
			for (int lineCount = 0;  ((line = bfo.readLine()) != null) && (lineCount <= 5); lineCount++) {
				if(line.startsWith("<pfvId>")) {
					isPfvData = true;
				}
				if(isPfvData && pfvId == -9999) {
					// The id is parsed from the same line that starts with <pfvId>. For example,
					// "<pfvId>17</pfvId>" gives substring(7, indexOf("</pfvId>")) = "17", so pfvId
					// is 17. The break stops the scan at that line.
					pfvId  = Long.parseLong(line.substring(7, line.indexOf("</pfvId>")));
					break;
				}
			}
		}
		finally 
	    {
	        if (bfo != null) 
	              bfo.close();
	        
	        if (fo != null) 
	               fo.close();
	        
	    }
	
		// only files named after a known product family are handled
		if(file.getName().toUpperCase().contains("ORACLE") 
				|| file.getName().toUpperCase().contains("VALLAZA") 
				|| file.getName().toUpperCase().contains("DELTEK")
				|| file.getName().toUpperCase().contains("PEOPLESOFT")
				|| file.getName().toUpperCase().contains("SIEBEL"))
		{
			if(pfvId == -9999) {
				isPfvData = false;
			}
			// the Vallaza data file always uses id 0
			if(file.getName().toUpperCase().contains("VALLAZA"))
			{
				pfvId = 0;
			}
		}
		else
			isPfvData = false;
		
		// if this is pfv data we need to go delete data form a set of tables based off the id
		if (isPfvData) {
				
				PreparedStatement pstmt = null;
				String deleteSql = null;
				// Holds up to three statements; slots left null are skipped, so a sixth line that
				// matches no table name leads to no deletion.
				String[] deleteStatements = new String[3];
				
				try {
					// Reopens the file, since the reader used for the id scan has already been
					// closed.
					fo = new FileReader(file);
					bfo = new BufferedReader(fo);
					String line = null;
					
					// the table name is on the sixth line of the file
					for (int lineCount = 1;  ((line = bfo.readLine()) != null); lineCount++) {
						// The match is an exact string comparison, so any leading spaces or other
						// text on the sixth line leave every slot empty.
						if(lineCount == 6)
						{
							System.out.println(line);
							if(deleteStmtsMap.containsKey(line))
								deleteStatements[0] = deleteStmtsMap.get(line);
							else if(line.equals("<tnam>AM_LOVS</tnam>"))
							{
								// AM_LOVS needs all three deletes, with the two child tables
								// first, because their subqueries find LOV_IDs through AM_LOVS.
								deleteStatements[0] = "DELETE FROM AM_LOV_COLUMNS WHERE LOV_ID IN (SELECT LOV_ID FROM AM_LOVS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND LOV_ID >= 0)";
								deleteStatements[1] = "DELETE FROM AM_LOV_TABLES WHERE LOV_ID IN (SELECT LOV_ID FROM AM_LOVS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND LOV_ID >= 0)";
								deleteStatements[2] = "DELETE FROM AM_LOVS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND LOV_ID >= 0";
							}
							break;
						}
					}
						
				}
				finally 
			    {
			        if (bfo != null) 
			              bfo.close();
			        
			        if (fo != null) 
			               fo.close();
			        
			    }
					
				try {
					gobjLogger.debug("Deleting shared data for pfvId="+pfvId);
					for (int i = 0; i < deleteStatements.length; i++) {
						deleteSql = deleteStatements[i];
						if(deleteSql != null) {
							pstmt = conn.prepareCall(deleteSql);
							pstmt.setLong(1, pfvId);
							pstmt.executeUpdate();
							pstmt.close();
						}
					}
				}
				catch (Exception e) {
					gobjLogger.debug("Error occured while executing statement " + deleteSql);
					throw e;
				}
				finally {
					if (pstmt != null) pstmt.close(); //just in case we have an exception still need to close things
				}
		}
		gobjLogger.debug("End method deletePfvDataForSplitMetaData");
	}


	/**
	 * Covers the nine metadata tables that need a single delete each. AM_LOVS is handled
	 * separately because it needs three ordered statements.
	 */
	private HashMap<String, String> buildDeleteStatements() {
		HashMap<String,String> hm = new HashMap<String,String>();
		hm.put("<tnam>AM_META_APPLICATIONS</tnam>","DELETE FROM AM_META_APPLICATIONS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_APPLICATION_ID >= 0");
		hm.put("<tnam>AM_META_APPLICATION_TABLES</tnam>","DELETE FROM AM_META_APPLICATION_TABLES WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_APPLICATION_ID >= 0");
		hm.put("<tnam>AM_META_SCHEMAS</tnam>","DELETE FROM AM_META_SCHEMAS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_SCHEMA_ID >= 0" );
		hm.put("<tnam>AM_META_TABLES</tnam>", "DELETE FROM AM_META_TABLES WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_TABLE_ID >= 0");
		hm.put("<tnam>AM_META_COLUMNS</tnam>", "DELETE FROM AM_META_COLUMNS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_COLUMN_ID >= 0" );
		hm.put("<tnam>AM_META_CONSTRAINTS</tnam>", "DELETE FROM AM_META_CONSTRAINTS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_CONSTRAINT_ID >= 0");
		hm.put("<tnam>AM_META_CONSTRAINT_PRODUCTS</tnam>", "DELETE FROM AM_META_CONSTRAINT_PRODUCTS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_CONSTRAINT_PRODUCT_ID >= 0");
		hm.put("<tnam>AM_META_CONS_COLUMNS</tnam>", "DELETE FROM AM_META_CONS_COLUMNS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_CONS_COLUMN_ID >= 0");
		hm.put("<tnam>AM_META_SQL_STATEMENTS</tnam>", "DELETE FROM AM_META_SQL_STATEMENTS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_SQL_STATEMENT_ID >= 0");
		
		return hm;
	}


	private boolean isCombinedDataFile(String istrFilePath) throws Exception {
		FileReader fo = null;
		BufferedReader bfo = null;
		File file = new File(istrFilePath);
		boolean isCombinedDataFile = false;
		boolean productFamilyTagFound = false;
		try {
			fo = new FileReader(file);
			bfo = new BufferedReader(fo);
			String line = null;
			
			/* check for AM_PRODUCT_FAMILY */
			int lineCount;
			for (lineCount = 0;  ((line = bfo.readLine()) != null) && (lineCount <= 10); lineCount++) {
				if(line.contains("<tnam>AM_PRODUCT_FAMILY</tnam>")) {
					productFamilyTagFound = true;
					break;
				}
			}
			/* check for AM_SECURITY_ELEMENT_TYPES if AM_PRODUCT_FAMILY found */
			if(productFamilyTagFound) {
				// Continues from the line after the match, because the first loop's break leaves
				// lineCount unincremented, so the two searches share one 40-line limit.
				for (; ((line = bfo.readLine()) != null) && (lineCount <= 40); lineCount++) {
					if(line.contains("<tnam>AM_SECURITY_ELEMENT_TYPES</tnam>")) {
						isCombinedDataFile = true;
						break;
					}
				}
			}
		}
		finally 
	    {
	        if (bfo != null) 
	              bfo.close();
	        
	        if (fo != null) 
	               fo.close();
	        
	    }
		return isCombinedDataFile;
	}

	
	
	protected String getSchemaFilePath()
 {
   // The XSD file sits in the inherited SCHEMA_DIR directory under a fixed name.
   return SCHEMA_DIR
       + File.separatorChar + "component_format.xsd";
 }

 /**
  * Parses the shared import file, inserting its rows through batched prepared statements.
  */
  protected boolean parseDocument(SAXParser sp,String gstrFilePath) {
     gobjLogger.debug("Begin method parseDocument");
     boolean lintResult = true;
     // need to setup so we can do inserts.
     try {
     	// Prepares the identity statement before parsing and turns auto-commit off, so rows become
     	// permanent only at the explicit commits made by the batch helpers.
     	createSQLIdentityStatement();
     	// turn auto-commit off so we can batch
     	this.conn.setAutoCommit(false);
     	// A file object already held in lobjXMLFile takes precedence over the path argument.
     	if(lobjXMLFile != null)
     		sp.parse(lobjXMLFile, this);
     	else
     		sp.parse(new File(gstrFilePath), this);
     	
     	// pstmtInsert is created only when a table's first row starts, so a null here means the
     	// file had no row elements.
     	if(this.pstmtInsert == null)
     		gobjLogger.info("In " + getClass().getName() + " ------>No data found in file for Shared Import");
     } catch (SAXException se) {
     	gobjLogger.error("Error in " + getClass().getName() + ".parseDocument(): " + se.getMessage(), se);
       lintResult = false;
     } catch (IOException ie) {
     	gobjLogger.error("Error in " + getClass().getName() + ".parseDocument(): " + ie.getMessage(), ie);
       lintResult = false;
     } catch (Exception e) {
     	gobjLogger.error("Error in " + getClass().getName() + ".parseDocument(): " + e.getMessage(), e);
       lintResult = false;
     } finally {
       try {
         if (this.pstmtDelete != null) this.pstmtDelete.close();
         if (this.pstmtInsert != null) this.pstmtInsert.close();
         closeSQLIdentityStatement();
       } catch (Exception e) {
         gobjLogger.error("Error in " + getClass().getName() + ".parseDocument(): " + e.getMessage(), e);
         lintResult = false;
       }
     }
     
     gobjLogger.debug("End method parseDocument");
     return lintResult;
   }
  
  /**
   * The work to do when we encounter the start of an element.
   * @throws SAXException
   */
   public  void startElement(String uri, String localName, String qName,
                            Attributes attributes) throws SAXException {

   	 // tempVal is reset at every element start, so the text handed to endElement belongs to the
   	 // element just closed.
   	 tempVal = "";
     tagOpen = true;
   	 
     // A new table element discards the previous table's columns, keys and values, and arms the
     // statement creation for this table's first row.
     if (qName.equalsIgnoreCase("table")) {
		 gstrTableName = "";
		 lobjColumnList = new ArrayList();
		 lobjValueList = new ArrayList();
		 larrTempValues = new ArrayList();
		 lobjKeyNamesList = new ArrayList();
		 firstRow = true;
     } else if (qName.equalsIgnoreCase("r")) {
		 // Each row gets a fresh list, because the previous row's list is still referenced from
		 // lobjValueList.
		 if (lobjColumnList != null && lobjColumnList.size() > 0) {
		 	larrTempValues = new ArrayList(lobjColumnList.size());
		 }
		 
         // The statements are built from the cnam and key_columns data already read, so both must
         // appear before the first r element of the table. getTableColumnData runs first because
         // the builders and setValue rely on the column descriptors it is given.
         if (firstRow) {
             firstRow = false;
             try {
                 getTableColumnData(lobjColumnList);
                 prepareDeleteStatement();
                 prepareInsertStatement();
            } catch (SQLException e) {
                gobjLogger.error("Update failed, unable to create prepared statements for table " +gstrTableName);
                throw new SAXException(e);
            }    
         }
     }
  }
  
  /**
   * The work to do when we encounter the end of an element.
   * @throws SAXException
   */
  public  void endElement(String uri, String localName, String qName) throws SAXException {
	  tagOpen = false;
      // Runs any delete and insert rows still batched after the last interval flush, then closes
      // both statements before the next table reuses the fields.
      if (qName.equalsIgnoreCase("table")) {
          // execute the remaining batches of the table
          try {
              if (lobjValueList.size() > 0) {
                  this.pstmtDelete.executeBatch();
                  this.pstmtInsert.executeBatch();
              }
              if (this.pstmtDelete != null) this.pstmtDelete.close();
              if (this.pstmtInsert != null) this.pstmtInsert.close();
          } catch (Exception e) {
              gobjLogger.error("Update failed, unable to commit  prepared statement for table " +gstrTableName + "; exception is " + e.getMessage());
              throw new SAXException(e);
          }
          // need to add a test to see if it is SQLServer if so turn off identity
          if(gstrDBType != null && gstrDBType.equalsIgnoreCase("SQLSERVER"))
          {
          	try {
          		setExplicitIdentityInsertOFF(gstrTableName);
          	} catch (Exception e) {
          		throw new SAXException(e);
          	}
          }
          
          this.counter = 0;
      } else if (qName.equalsIgnoreCase("tnam")) {
          // The table name comes from the tnam text and is used both in the generated SQL and in
          // log messages.
          gstrTableName = tempVal;
          gobjLogger.info("Processing table " + gstrTableName);
          // need to add a test to see if it is SQLServer if so turn on identity
          if(gstrDBType != null && gstrDBType.equalsIgnoreCase("SQLSERVER"))
          {
          	try {
          		setExplicitIdentityInsertON(gstrTableName);
          	} catch (Exception e) {
          		throw new SAXException(e);
          	}
          }
          
      } else if (qName.equalsIgnoreCase("key_columns")) {
          // Splits the key list on commas and trims each name, so "ID, VERSION_ID" yields ID and
          // VERSION_ID.
          StringTokenizer st = new StringTokenizer(tempVal, ",");
          while(st.hasMoreTokens()) 
          {
              lobjKeyNamesList.add(st.nextToken().trim());
          }
      } else if (qName.equalsIgnoreCase("cnam")) {
          lobjColumnList.add(new TableColumn(tempVal));
      } else if (qName.equalsIgnoreCase("r")) {
          // A row triggers a flush when it brings the pending count to gintMaxRows. With
          // gintMaxRows 3, rows 1 and 2 are only batched; row 3 is batched, both batches run and
          // commit, the log reads "from 0 to 3", counter becomes 1 and the count restarts. The
          // delete batch runs before the insert batch, so existing rows with the same keys are
          // removed before the new copies go in.
          lobjValueList.add(larrTempValues);
          try {
              if (lobjValueList.size() >= this.gintMaxRows) {
                  addToPreparedStatementDeleteBatch(larrTempValues, (true));
                  addToPreparedStatementBatch(larrTempValues, (true));
                  gobjLogger.info("Executed Rows from " + (counter * this.gintMaxRows) + " to " + ((counter + 1) * this.gintMaxRows));
                  this.counter++;
                  lobjValueList.clear();
              } else {
                  addToPreparedStatementDeleteBatch(larrTempValues, (false));
                  addToPreparedStatementBatch(larrTempValues, (false));               
             }
          } catch (Exception sqle) {
              gobjLogger.error("Update failed, unable to add values to prepared statement for table " +gstrTableName + "; exception is " + sqle.getMessage());
              throw new SAXException(sqle);
          }
      } else if (qName.equalsIgnoreCase("c")) {
          // A blank or whitespace-only cell is stored as the string "null", and the batch helpers
          // treat any value equal to "null", ignoring case, as SQL NULL.
          if (tempVal != null && !tempVal.trim().equals("")) {
              larrTempValues.add(tempVal);
          } else {
              larrTempValues.add("null");
          }
          tempVal = "";
      } else if (qName.equals("where_clause")) {
      }
  }

    /**
     * Builds one placeholder per collected column, in list order. Columns A, B and C on table T
     * give "INSERT INTO T(A,B,C) VALUES (?,?,?)", so parameter i+1 belongs to column i.
     */
    private void prepareInsertStatement() throws SQLException {
        String lstrColNames = "";
        String lstrColValues = "";
        for (int i = 0; i < lobjColumnList.size(); i++) {
            if (lstrColNames.equals("")) {
                lstrColNames = ((TableColumn) lobjColumnList.get(i)).getColumnName();
            } else {
                lstrColNames += "," + ((TableColumn) lobjColumnList.get(i)).getColumnName();
            }
            
            if (lstrColValues.equals("")) {
                lstrColValues = "?" ;
            } else {
                lstrColValues += ",?" ;
            }
        }
        
        this.pstmtInsert = this.conn.prepareStatement("INSERT INTO " + gstrTableName + "(" + lstrColNames + ") VALUES (" + lstrColValues + ")");
    }
    
    /**
     * Joins the key columns with AND in key-list order. Keys ID and VER on table T give "DELETE
     * FROM T WHERE ID = ?  AND VER = ? ".
     */
    private void prepareDeleteStatement() throws SQLException {
        String lstrWhere = "";
        String lstrColName;
        for (int i = 0; i < lobjKeyNamesList.size(); i++) {
            lstrColName = (String)lobjKeyNamesList.get(i);
            if (lstrWhere.equals("")) {
                lstrWhere = lstrColName + " = ? ";
            } else {
                lstrWhere += " AND " + lstrColName + " = ? ";
            }
        }
        this.pstmtDelete = this.conn.prepareStatement("DELETE FROM " + gstrTableName + " WHERE "  + lstrWhere);
                
    }
    
    /**
     * This method will add to the prepared statement.  It will also execute the batch and commit, if requested
     * @param lobjValues
     * @param executeFlag
     * @throws Exception
     */
	private void addToPreparedStatementBatch(ArrayList lobjValues, boolean executeFlag) throws Exception 
	{
  		String lstrColumnValue;
  		TableColumn tableColumn;
  		int count = 0;
		//Making sure that columns has same number of values
		if (lobjColumnList.size() != lobjValues.size()) {
			throw new SQLException("Columns for table '" + gstrTableName + "' mismatch their values.");
		}
		for (int i = 0; i < lobjColumnList.size(); i++) {
			//setting value into prepared statements with proper types.
		  tableColumn = (TableColumn) lobjColumnList.get(i);
		  lstrColumnValue = (String) lobjValues.get(i);
          int insertIndex = i+1;
		  if (lstrColumnValue.equalsIgnoreCase("null")) {
              // String columns get VARCHAR as the null type; all other columns take the SQL type
              // stored in their column descriptor.
              if (tableColumn.getColumnClassName().equals("java.lang.String")) {
                  pstmtInsert.setNull(insertIndex, Types.VARCHAR);
              } else {
                  pstmtInsert.setNull(insertIndex, tableColumn.getColumnDataType());
              }
		  } else {
              setValue(pstmtInsert,tableColumn,insertIndex,lstrColumnValue);
		  }
		}
		this.pstmtInsert.addBatch();
		// On a flush the accumulated insert batch is executed and the whole transaction is
		// committed, including the delete batch executed just before it by the caller.
		if(executeFlag) {
			this.pstmtInsert.executeBatch();
			this.conn.commit();
			advice.message(jobStepId, "processed commit because the commit interval has been reached");
		}
	}
  
    /*
     * Method used to add to the prepared statement.
     * This one is used to add only the fields for the where clause.
     */
	private void addToPreparedStatementDeleteBatch(ArrayList lobjValues, boolean executeFlag) throws Exception {
		String lstrColumnValue;
		TableColumn tableColumn;
		//Making sure that columns has same number of values
		if (lobjColumnList.size() != lobjValues.size()) {
			throw new SQLException("Columns for table '" + gstrTableName + "' mismatch their values.");
		}
		int insertIndex = 0;
		boolean columnValuesValid = true;
		for (int i = 0; i < lobjColumnList.size(); i++) {
			//setting value into prepared statements with proper types.
			tableColumn = (TableColumn) lobjColumnList.get(i);
		    lstrColumnValue = (String) lobjValues.get(i);
		    // only use key field to delete
		    if(!containsIgnoreCase(lobjKeyNamesList, tableColumn.getColumnName()))
		    	continue;
		    // This index is never -1, because the containsIgnoreCase check above has already
		    // skipped any column that is not a key.
		    insertIndex = indexOfIgnoreCase(lobjKeyNamesList, tableColumn.getColumnName()) + 1;
		    // A null key value leaves this row out of the delete batch entirely, since "= ?" never
		    // matches a NULL value.
		    if (lstrColumnValue.equalsIgnoreCase("null")) {
		    	columnValuesValid = false;
		    	break;
		    }
		    else {
		    	setValue(pstmtDelete,tableColumn,insertIndex,lstrColumnValue);
		    }
		}
		if(columnValuesValid)
		{
			this.pstmtDelete.addBatch();
			if(executeFlag) {
				this.pstmtDelete.executeBatch();
				this.conn.commit();
			}
		}
	}
	
	/**
	 * Chooses the setter from the column's Java class name. Numeric text is parsed with the
	 * matching wrapper parser, so a value such as "abc" in an Integer column throws
	 * NumberFormatException. Date and timestamp text is read with the pattern dd-MMM-yyyy, and an
	 * unlisted class throws an Exception that aborts the parse.
	 */
	private void setValue(PreparedStatement lobjPStmt,TableColumn tableColumn,int insertIndex, String lstrColumnValue) throws Exception
	{
		  String columnClassName = tableColumn.getColumnClassName();
		  if (columnClassName.equals("java.math.BigDecimal")) {
		      lobjPStmt.setBigDecimal(insertIndex, new BigDecimal(lstrColumnValue));
		  }
		  else if (columnClassName.equals("java.lang.Integer")) {
		      lobjPStmt.setInt(insertIndex, Integer.parseInt(lstrColumnValue));
		  }
		  else if (columnClassName.equals("java.lang.Short")) {
		      lobjPStmt.setShort(insertIndex, Short.parseShort(lstrColumnValue));
		  }
		  else if (columnClassName.equals("java.lang.Long")) {
		      lobjPStmt.setLong(insertIndex, Long.parseLong(lstrColumnValue));
		  }
		  else if (columnClassName.equals("java.lang.Float")) {
		      lobjPStmt.setFloat(insertIndex, Float.parseFloat(lstrColumnValue));
		  }
		  else if (columnClassName.equals("java.lang.String")) {
		      lobjPStmt.setString(insertIndex, lstrColumnValue);
		  }
		  else if (columnClassName.equals("java.sql.Date")) {
		      lobjPStmt.setDate(insertIndex, getSQLDate(lstrColumnValue, "dd-MMM-yyyy"));
		  }  
		  else 
	      if(columnClassName.equals("java.sql.Timestamp"))
	      {
	    	  lobjPStmt.setTimestamp(insertIndex, new Timestamp(getDate(lstrColumnValue, "dd-MMM-yyyy").getTime()));    
	      }  
		  else
		  {
			  throw new Exception("Type of the column '" + tableColumn.getColumnName() + "'" +
	                  " for class '" + columnClassName + "'" + 
	                  " for table '" + gstrTableName + "' is not found.");   
		  }
	}
  
  /**
   * A null list counts as containing nothing; names are compared without regard to case.
   */
  private boolean containsIgnoreCase(List iobjStringList,String istrValue)
  {
  	if(iobjStringList != null)
  		for(int i = 0; i < iobjStringList.size();i++)
  		{
  			if(((String)iobjStringList.get(i)).equalsIgnoreCase(istrValue))
  				return true;
  		}
  	
  	return false;
  }

  /**
   * Returns the position of the first name that matches without regard to case, or -1 when none
   * does.
   */
  private int indexOfIgnoreCase(List iobjStringList, String istrValue)
  {
  	for (int i = 0; i < iobjStringList.size(); i++)
  	{
  		if (((String) iobjStringList.get(i)).equalsIgnoreCase(istrValue))
  			return i;
  	}
  	return -1;
  }

  
  
  
  /**
   * Must be called before importShared, because the delete helpers and the commit messages use
   * this advice with this step id.
   */
  public void setAdvice(AMEngineLogAdvice advice,int jobStepId) {
		this.advice = advice;
		this.jobStepId = jobStepId;
	}
  
	/**
	 * The database type decides whether endElement turns identity insert on and off for each
	 * table.
	 */
	public void setDbType(String dbType) {
		this.gstrDBType = dbType;
	}
	
}
