/*
 * Deletes database rows whose ids are read from attributes in an XML file. Each public remove
 * method registers element/attribute pairs on a FileScanner, parses the file once, then reads back
 * the collected values by element name and turns them into DELETE statements on the shared
 * connection. Batched IN-list deletes go through executeDeleteStatement and getWhereClauses, and
 * every statement ends in executeDelete. Each remove method switches the connection out of
 * auto-commit first and never commits. A failure rolls back everything pending and returns false,
 * while success leaves the deletes pending on the connection.
 */
package com.vallaza.util;

import com.vallaza.services.impl.ImportServiceImpl;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Scan throug an xml file looking for elements, and then execute deletes for each list
 * @param file The file path of the to be scanned xml file
 * @param amhomeConn a connection to amhome
 */
public class ImportUtil 
{
	private static final  Log gobjLogger = LogFactory.getLog( ImportServiceImpl.class );
	/**
	 * Handed to a new FileScanner on every remove call; the file is read only then, not in the
	 * constructor.
	 */
	private String gstrFilePath;
	/**
	 * Connection that every delete runs on. Each remove method turns its auto-commit off and
	 * leaves it off, so the rollback in the catch blocks can undo each delete issued since the
	 * last commit.
	 */
	private Connection amhomeConn;
	
	/**
	 * Only stores the arguments without checking them; a null connection makes each remove method
	 * fail inside its try block and return false.
	 */
	public ImportUtil(String file, Connection amhomeConn)
	{
		this.gstrFilePath = file;
		this.amhomeConn  = amhomeConn;
	}
	/**
	 * The only difference between this and xaEntityRemove is that it does not delete the 
	 * rest of xml framework It just deletes the XA_ENTITY_REF_TABLES and XA_ENTITY_CONSTRAINTS
	 */
	public boolean xaXMLEntityRemove()
	{
	   	try
	   	{
	   		gobjLogger.info( "In xaXMLEntityRemove processing file: " + this.gstrFilePath );
	   		String lstrDeleteSql = null;

			// Auto-commit must be off before the first delete, otherwise each statement would
			// commit on its own and the rollback below could not undo it.
			if( amhomeConn.getAutoCommit() )
			{
				amhomeConn.setAutoCommit( false );
			}
			
			// Elements have to be registered before parseDocument; here only the entity_id
			// attribute of entity elements is collected.
			FileScanner aefs = new FileScanner( gstrFilePath );
			aefs.addElementToMonitor( "entity", "entity_id" );
			aefs.parseDocument();
			
			ArrayList lobjEntityIds = aefs.getElementAttributeValues( "entity" );
			
			for( int i = 0; i < lobjEntityIds.size(); i++ )
			{
				// Integer.parseInt throws NumberFormatException for a non-numeric id, which ends
				// the loop and reaches the rollback, undoing the entities already deleted in this
				// run.
				int lintEntityId = Integer.parseInt( (String)lobjEntityIds.get( i ) );
								
				lstrDeleteSql = "DELETE FROM XA_ENTITY_REF_TABLES WHERE ENTITY_ID = " + lintEntityId;
				executeDelete( lstrDeleteSql );
				
				lstrDeleteSql = "DELETE FROM XA_ENTITY_CONSTRAINTS WHERE ENTITY_ID = " + lintEntityId;
				executeDelete( lstrDeleteSql );
			}
			
			return true;
	   	}
	   	catch( Exception e )
	   	{
	   		e.printStackTrace();
	   		gobjLogger.error( "Remove failed. " + e.getMessage() );
	   		
	   		try
	   		{
	   			// Rolls back everything pending on the connection since its last commit, which can
	   			// include uncommitted deletes from earlier calls on this instance.
	   			amhomeConn.rollback();
	   		}
	   		catch( Exception ex )
	   		{
	   			gobjLogger.error( "Rollback failed in XAEntityRemover. " + ex.getMessage() );
	   		}
	   	}
	   	
	   	return false;
	}

 
	/**
	 * Runs one SQL update on amhomeConn and closes the statement whenever one was created. A
	 * failure is logged with the full SQL and the source file path, then rethrown so the calling
	 * remove method rolls back. If close also throws, that exception is thrown from finally and
	 * replaces the original one.
	 */
	private void executeDelete( String istrSQL ) throws Exception
	{
		Statement stmt = null;
		
		try
		{
			
			stmt = amhomeConn.createStatement( ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY );
			// The returned row count is ignored, so an id that matches no row is not an error.
			stmt.executeUpdate( istrSQL );
		}
		catch( Exception ex )
		{
			gobjLogger.error( "Error executing delete: " + ex.getMessage() );
			gobjLogger.error( "Executed statement: " + istrSQL );
			gobjLogger.error( "in file " + this.gstrFilePath );
			
			throw ex;
		}
		finally
		{
			try
			{
				if( stmt != null )
				{
					stmt.close();
				}
			}
			catch( Exception e )
			{
				gobjLogger.error( "Error closing Statement: " + e.getMessage() );
				
				throw e;
			}
		}
	}
	

	/**
	 * Removes everything the file lists: schemas, tables, lov data, sql statements, ref columns,
	 * entities with all their dependent rows, applications, xml entity definitions, lookups,
	 * annotations and meta-model rows. Returns true when every delete ran, or false after logging
	 * and rolling back on the first failure.
	 */
	public  boolean xaEntityRemove()
	{
	   	try
	   	{
	   		gobjLogger.info( "processing file: " + this.gstrFilePath );
	   		String lstrDeleteSql = null;

			if( amhomeConn.getAutoCommit() )
			{
				amhomeConn.setAutoCommit( false );
			}
			
			FileScanner aefs = new FileScanner( gstrFilePath );
			// Some elements share an attribute name, for example entity and xmlEntity both use
			// entity_id, so results are always looked up by element name rather than by attribute.
			aefs.addElementToMonitor( "schema", "schema_id" );
			aefs.addElementToMonitor( "table", "table_id" );
			aefs.addElementToMonitor( "entity", "entity_id" );
			aefs.addElementToMonitor( "lovTable", "lov_table_id" );
			aefs.addElementToMonitor( "lovColumn", "lov_column_id" );
			aefs.addElementToMonitor( "lov", "lov_id" );
			aefs.addElementToMonitor( "metaSqlStatement", "meta_sql_statement_id" );
			aefs.addElementToMonitor( "xaApplication", "application_id" );
			aefs.addElementToMonitor( "productFamily", "product_family_id" );
			aefs.addElementToMonitor( "productFamilyVersion", "product_family_version_id" );
			aefs.addElementToMonitor( "metaApplication", "meta_application_id" );
			aefs.addElementToMonitor( "metaSchema", "meta_schema_id" );
			aefs.addElementToMonitor( "metaTable", "meta_table_id" );
			aefs.addElementToMonitor( "metaTableColumn", "meta_column_id" );
			aefs.addElementToMonitor( "metaTableConstraint", "meta_constraint_id" );
			aefs.addElementToMonitor( "metaTableConstraintColumn", "meta_cons_column_id" );
			aefs.addElementToMonitor( "metaTableConstraintProduct", "meta_constraint_product_id" );
			aefs.addElementToMonitor( "metaApplicationTable", "meta_application_id" );
			aefs.addElementToMonitor("xmlLookup", "lookup_id" );
			aefs.addElementToMonitor("xmlLookupDisplayColumn", "lookup_column_id" );	
			aefs.addElementToMonitor("annotation", "annotation_id");
			
			aefs.addElementToMonitor("xmlEntity", "entity_id" );
			aefs.addElementToMonitor("xmlEntityParam", "entity_param_id");
			aefs.addElementToMonitor("refColumn", "ref_column_id");
			aefs.addElementToMonitor("refDisplayColumn", "ref_display_column_id");
			aefs.parseDocument();
			
			// An element type absent from the file gives nothing to delete here, because
			// executeDeleteStatement returns early on a null or empty id list.
			executeDeleteStatement( aefs.getElementAttributeValues( "schema" ), "XA_SCHEMAS", "schema_id" );
			executeDeleteStatement( aefs.getElementAttributeValues( "table" ), "XA_TABLES", "table_id" );
			executeDeleteStatement( aefs.getElementAttributeValues( "lovTable" ), "AM_LOV_TABLES", "lov_table_id" );
			executeDeleteStatement( aefs.getElementAttributeValues( "lovColumn" ), "AM_LOV_COLUMNS", "lov_column_id" );
			executeDeleteStatement( aefs.getElementAttributeValues( "lov" ), "AM_LOVS", "lov_id" );
			executeDeleteStatement( aefs.getElementAttributeValues( "metaSqlStatement" ), "AM_META_SQL_STATEMENTS", "meta_sql_statement_id" );
			executeDeleteStatement( aefs.getElementAttributeValues( "refColumn" ), "xa_ref_columns", "ref_column_id" );
			executeDeleteStatement( aefs.getElementAttributeValues( "refDisplayColumn" ), "xa_ref_display_columns", "ref_display_column_id" );
			
			ArrayList lobjEntityIds = aefs.getElementAttributeValues( "entity" );
			for( int i = 0; i < lobjEntityIds.size(); i++ )
			{
				// Same Integer.parseInt check as in xaXMLEntityRemove; one bad id rolls back every
				// entity handled before it in this run.
				int lintEntityId = Integer.parseInt( (String)lobjEntityIds.get( i ) );
				
				//XA_SQL_PARAM_MAPPING
				lstrDeleteSql = "DELETE FROM XA_SQL_PARAM_MAPPING WHERE " +
								  "SQL_XREF_MAPPING_ID IN " +
								  "(SELECT SQL_XREF_MAPPING_ID FROM " +
								  		"XA_SQL_XREF_MAPPINGS xsxm, " +
								  		"XA_INTERIMS xi " +
								  		"WHERE xsxm.INTERIM_ID = xi.INTERIM_ID " +
								  		"AND xi.ENTITY_ID = " + lintEntityId + ")";
				
				// Must run while XA_SQL_XREF_MAPPINGS and XA_INTERIMS still hold this entity's
				// rows, because the subquery finds the mapping ids through those two tables;
				// clearing them first would leave these rows behind.
				this.executeDelete( lstrDeleteSql );
				
				//XA_SQL_XREF_MAPPINGS
				lstrDeleteSql = "DELETE FROM XA_SQL_XREF_MAPPINGS WHERE " +
								  "INTERIM_ID IN " +
								  "(SELECT INTERIM_ID FROM " +
								  		"XA_INTERIMS XI " +
								  		"WHERE XI.ENTITY_ID = " + lintEntityId + ")";
				
				// This delete and the next three find their rows through XA_INTERIMS by entity, so
				// all of them have to stay ahead of the XA_INTERIMS delete.
				this.executeDelete( lstrDeleteSql );

				//XA_INTERIM_INDEXES
				lstrDeleteSql = "DELETE FROM XA_INTERIM_INDEXES WHERE " +
								  "INTERIM_ID IN " +
								  "(SELECT INTERIM_ID FROM " +
								  		"XA_INTERIMS XI " +
								  		"WHERE XI.ENTITY_ID = " + lintEntityId + ")";
				
				this.executeDelete( lstrDeleteSql );

				//XA_INTERIM_DEFAULT_COLUMNS
				lstrDeleteSql = "DELETE FROM XA_INTERIM_DEFAULT_COLUMNS WHERE " +
								  "INTERIM_ID IN " +
								  "(SELECT INTERIM_ID FROM " +
								  		"XA_INTERIMS XI " +
								  		"WHERE XI.ENTITY_ID = " + lintEntityId + ")";
				
				this.executeDelete( lstrDeleteSql );
				
				//XA_INTERIM_COLUMNS
				lstrDeleteSql = "DELETE FROM XA_INTERIM_COLUMNS WHERE " +
				  			  "INTERIM_ID IN " +
				  			  "(SELECT INTERIM_ID FROM " +
				  			  		"XA_INTERIMS XI " +
				  			  		"WHERE XI.ENTITY_ID = " + lintEntityId + ")";

				this.executeDelete( lstrDeleteSql );

				//XA_INTERIMS
				lstrDeleteSql = "DELETE FROM XA_INTERIMS WHERE ENTITY_ID =" + lintEntityId;
				
				this.executeDelete( lstrDeleteSql );
				

				//XA_ENTITY_TABLES
				lstrDeleteSql = "DELETE FROM XA_ENTITY_TABLES WHERE ENTITY_ID =" + lintEntityId;
				
				this.executeDelete( lstrDeleteSql );

								
				//XA_ENTITY_STEPS
				lstrDeleteSql = "DELETE FROM XA_ENTITY_STEPS WHERE ENTITY_ID =" + lintEntityId;
				
				this.executeDelete( lstrDeleteSql );

				
				//XA_SECURITY_PARAMETER_XREF
				lstrDeleteSql = "DELETE FROM XA_SECURITY_PARAMETER_XREF WHERE " +
								  "ENTITY_PARAM_ID IN " +
								  "(SELECT ENTITY_PARAM_ID FROM " +
								  		"XA_ENTITY_PARAMS XEP " +
								  		"WHERE XEP.ENTITY_ID = " + lintEntityId + ")";
				
				// The param ids are looked up in XA_ENTITY_PARAMS, so this delete must come before
				// that table's rows are removed.
				this.executeDelete( lstrDeleteSql );
				
				//XA_ENTITY_PARAMS
				lstrDeleteSql = "DELETE FROM XA_ENTITY_PARAMS WHERE ENTITY_ID =" + lintEntityId;
				
				this.executeDelete( lstrDeleteSql );

				
				//XA_ENTITY_TABLE_EXT_COL_PAR
				lstrDeleteSql = "DELETE FROM XA_ENTITY_TABLE_EXT_COL_PAR WHERE " +
								  "EXT_COL_ID IN " +
								  "(SELECT EXT_COL_ID FROM " +
								  	"XA_ENTITY_TABLE_EXT_COLS WHERE ENTITY_ID = " + lintEntityId + ")";
				
				// EXT_COL_ID values are read from XA_ENTITY_TABLE_EXT_COLS, so this delete must
				// run before those rows are deleted.
				this.executeDelete( lstrDeleteSql );

				
				//XA_ENTITY_TABLE_EXT_COLS
				lstrDeleteSql = "DELETE FROM XA_ENTITY_TABLE_EXT_COLS WHERE ENTITY_ID =  " + lintEntityId;
				
				this.executeDelete( lstrDeleteSql );
				
				
				//XA_ENTITY_DRIVING_TABLES_EXT
				lstrDeleteSql = "DELETE FROM XA_ENTITY_DRIVING_TABLES_EXT WHERE ENTITY_ID =  " + lintEntityId;
				
				this.executeDelete( lstrDeleteSql );
				
								
				//XA_ENTITIES
				lstrDeleteSql = "DELETE FROM XA_ENTITIES WHERE ENTITY_ID = " + lintEntityId;
				
				// The entity row itself goes last, after every per-entity table above.
				this.executeDelete( lstrDeleteSql );

			}
			
			executeDeleteStatement( aefs.getElementAttributeValues( "xaApplication" ), "xa_applications", "application_id" );
			
			executeDeleteStatement( aefs.getElementAttributeValues( "xmlEntity" ), "xml_entities", "entity_id" );
			executeDeleteStatement( aefs.getElementAttributeValues( "xmlEntityParam" ), "xml_entity_params", "entity_param_id" );
			executeDeleteStatement( aefs.getElementAttributeValues( "xmlLookup" ), "xml_lookups", "lookup_id" );
			executeDeleteStatement( aefs.getElementAttributeValues( "xmlLookupDisplayColumn" ), "xml_lookup_display_columns", "lookup_column_id" );
			executeDeleteStatement( aefs.getElementAttributeValues( "metaTableConstraintProduct" ), "am_meta_constraint_products", "meta_constraint_product_id" );
			executeDeleteStatement( aefs.getElementAttributeValues( "metaTableConstraintColumn" ), "am_meta_cons_columns", "meta_cons_column_id" );
			executeDeleteStatement( aefs.getElementAttributeValues( "metaTableConstraint" ), "am_meta_constraints", "meta_constraint_id" );
			executeDeleteStatement( aefs.getElementAttributeValues( "metaTableColumn" ), "am_meta_columns", "meta_column_id" );
			executeDeleteStatement( aefs.getElementAttributeValues( "annotation" ), "am_annotations", "annotation_id" );
			
			// Falls back to "0" when the file has no productFamilyVersion element; when there are
			// several, only the first one is used.
			String lstrProductFamilyVersionId = "0";
			List pfvs = aefs.getElementAttributeValues( "productFamilyVersion" );
			if( pfvs.size() > 0)
				lstrProductFamilyVersionId = (String)pfvs.get( 0 );
			
			// get(0) throws IndexOutOfBoundsException when the file has no metaApplication
			// element, which aborts the whole removal with a rollback.
			String lstrMetaApplicationId = (String)aefs.getElementAttributeValues( "metaApplication" ).get( 0 );
			
			// The meta table ids are parsed and batched once here and reused for every application
			// below.
			ArrayList lobjWhereClauses = getWhereClauses( aefs.getElementAttributeValues( "metaTable" ), true );
			
			// No metaTable ids means no AM_META_APPLICATION_TABLES deletes at all.
			if( !lstrMetaApplicationId.equals( "" ) && !lstrProductFamilyVersionId.equals( "" ) && lobjWhereClauses.size() > 0 )
			{
				for( int j = 0; j < aefs.getElementAttributeValues( "metaApplicationTable" ).size(); j++ )
				{
					// Each metaApplicationTable's meta_application_id replaces the value read from
					// metaApplication, so the delete below uses the per-table id. For example, 2
					// application-table ids and 1500 meta tables (two batches) give 2 × 2 = 4
					// deletes.
					lstrMetaApplicationId = (String)aefs.getElementAttributeValues( "metaApplicationTable" ).get( j );
					
					for( int i = 0; i < lobjWhereClauses.size(); i++ )
					{
						// ids are parsed so that nothing but a number reaches the SQL
						lstrDeleteSql = "DELETE FROM AM_META_APPLICATION_TABLES WHERE META_APPLICATION_ID = " + Long.parseLong( lstrMetaApplicationId.trim() ) + " AND PRODUCT_FAMILY_VERSION_ID = " + Long.parseLong( lstrProductFamilyVersionId.trim() ) + " AND META_TABLE_ID IN (" + (String)lobjWhereClauses.get( i ) + ")";
										
						executeDelete( lstrDeleteSql );
					}
				}
			}
			
			// Meta tables and schemas are removed only after their AM_META_APPLICATION_TABLES rows
			// above.
			executeDeleteStatement( aefs.getElementAttributeValues( "metaTable" ), "am_meta_tables", "meta_table_id" );
			executeDeleteStatement( aefs.getElementAttributeValues( "metaSchema" ), "am_meta_schemas", "meta_schema_id" );
			
			return true;
	   	}
	   	catch( Exception e )
	   	{
	   		e.printStackTrace();
	   		gobjLogger.error( "Remove failed. " + e.getMessage() );
	   		
	   		try
	   		{
	   			amhomeConn.rollback();
	   		}
	   		catch( Exception ex )
	   		{
	   			gobjLogger.error( "Rollback failed in XAEntityRemover. " + ex.getMessage() );
	   		}
	   	}
	   	
	   	return false;
	}
	
	/**
	 * Deletes from one table every row whose id column is in the given ids, with one statement per
	 * batch of up to 1000 ids. Table and column names are upper-cased and inserted as given.
	 * Example: ids "3" and " 05" with xa_tables and table_id give DELETE FROM XA_TABLES WHERE
	 * TABLE_ID IN (3,5).
	 */
	private void executeDeleteStatement( ArrayList iobjElementIds, String istrTableName, String istrTableId ) throws Exception
	{
		//In the cases where there are no values to be removed, skip that portion of the loop
		if( iobjElementIds == null || iobjElementIds.size() == 0 )
			return;
		
		ArrayList lobjWhereClauses = getWhereClauses( iobjElementIds, true );
		
		for( int i = 0; i < lobjWhereClauses.size(); i++ )
		{
			String lstrDeleteSql = "DELETE FROM " + istrTableName.toUpperCase() + " WHERE " + istrTableId.toUpperCase() + " IN (" + (String)lobjWhereClauses.get( i ) + ")";
			
			executeDelete( lstrDeleteSql );
		}
	}
	
	/**
	 * Joins the values into comma separated lists of at most 1000 entries each
	 */
	private ArrayList getWhereClauses( ArrayList iobjElements, boolean isNumbers )
	{
		// Example: 2500 numeric ids give three strings holding 1000, 1000 and 500 values; an empty
		// list gives an empty result, not one empty string.
		Iterator lobjElements = iobjElements.iterator();
		ArrayList result = new ArrayList();
		String whereClause = "";
		String devidor = "";
		// With isNumbers false each value is wrapped in single quotes unchanged; every caller here
		// passes true.
		if( !isNumbers )
			devidor = "'";
		int counter = 0;
		while( lobjElements.hasNext() )
		{
			counter += 1;
			// With isNumbers true, Long.parseLong after trim normalises each id and throws
			// NumberFormatException for anything else, so "42 " becomes "42", "007" becomes "7",
			// and "4a" aborts the caller.
			String lstrValue = (String)lobjElements.next();
			// numeric ids are parsed so that nothing but a number reaches the SQL
			if( isNumbers )
				lstrValue = String.valueOf( Long.parseLong( lstrValue.trim() ) );
			if( whereClause.equals( "" ) )
			{
				whereClause = devidor + lstrValue + devidor;
			}
			else
			{
				whereClause = whereClause + "," + devidor + lstrValue + devidor;
			}
			// counter reaches 1000 with the thousandth value, which closes the batch and starts a
			// new one.
			if( counter > 999 )
			{
				result.add( whereClause );
				whereClause = "";
				counter = 0;
			}
		}
		// Adds the last, partly filled batch; skipped when the count was an exact multiple of
		// 1000.
		if( !whereClause.equals( "" ) )
			result.add( whereClause );
		return result;
	}
	

	/**
	 * Removes the dd_meta_* subset rows and the meta-model rows the file lists. Returns true on
	 * success, or false after logging and rolling back; unlike the other methods it does not print
	 * the stack trace.
	 */
	public  boolean subsetEntityRemove()
	{
	   	try
	   	{
	   		gobjLogger.info( "processing file: " + this.gstrFilePath );
	   		String lstrDeleteSql = null;

			if( amhomeConn.getAutoCommit() )
			{
				amhomeConn.setAutoCommit( false );
			}
			
			FileScanner aefs = new FileScanner( gstrFilePath );
			aefs.addElementToMonitor( "productFamily", "product_family_id" );
			aefs.addElementToMonitor( "productFamilyVersion", "product_family_version_id" );
			aefs.addElementToMonitor( "metaApplication", "meta_application_id" );
			aefs.addElementToMonitor( "metaTable", "meta_table_id" );
			// driving_meta_table_id is collected from both metaProcessDrivingTable and
			// drivingMetaTable, and each list is deleted from its own table.
			aefs.addElementToMonitor( "metaProcessDrivingTable", "driving_meta_table_id" );			
			aefs.addElementToMonitor( "metaTableColumn", "meta_column_id" );
			aefs.addElementToMonitor( "metaTableConstraint", "meta_constraint_id" );
			aefs.addElementToMonitor( "metaTableConstraintColumn", "meta_cons_column_id" );
			aefs.addElementToMonitor( "metaTableConstraintProduct", "meta_constraint_product_id" );
			aefs.addElementToMonitor( "metaApplicationTable", "meta_application_id" );
			aefs.addElementToMonitor( "metaFilterColumn", "meta_filter_column_id" );
			aefs.addElementToMonitor( "metaTruncateTable", "meta_truncate_table_id" );
			aefs.addElementToMonitor( "metaDisableConstraint", "disable_constraint_id" );
			aefs.addElementToMonitor( "drivingMetaTable", "driving_meta_table_id" );
			aefs.addElementToMonitor( "metaDrivingColumn", "driving_meta_column_id" );
			// The referenceTable elements carry the same id attributes as the meta elements and
			// are deleted from the same am_meta_* tables, so ids from both kinds of entry are
			// removed.
			aefs.addElementToMonitor( "referenceTable", "meta_table_id" );
			aefs.addElementToMonitor( "referenceTableColumn", "meta_column_id" );
			aefs.addElementToMonitor( "referenceTableConstraint", "meta_constraint_id" );
			aefs.addElementToMonitor( "referenceTableConstraintColumn", "meta_cons_column_id" );
			aefs.parseDocument();
			
			// Subset tables go first, then the meta rows from constraint products through columns
			// to tables, in the same sequence xaEntityRemove uses.
			executeDeleteStatement( aefs.getElementAttributeValues( "metaFilterColumn" ), "dd_meta_filter_columns", "meta_filter_column_id" );
			executeDeleteStatement( aefs.getElementAttributeValues( "metaTruncateTable" ), "dd_meta_truncate_tables", "meta_truncate_table_id" );
			executeDeleteStatement( aefs.getElementAttributeValues( "metaDisableConstraint" ), "dd_meta_disable_constraints", "disable_constraint_id" );
			executeDeleteStatement( aefs.getElementAttributeValues( "drivingMetaTable" ), "dd_meta_driving_tables", "driving_meta_table_id" );
			executeDeleteStatement( aefs.getElementAttributeValues( "metaDrivingColumn" ), "dd_meta_driving_columns", "driving_meta_column_id" );
			executeDeleteStatement( aefs.getElementAttributeValues( "metaProcessDrivingTable" ), "dd_meta_process_driving_tables", "driving_meta_table_id" );
			executeDeleteStatement( aefs.getElementAttributeValues( "metaTableConstraintProduct" ), "am_meta_constraint_products", "meta_constraint_product_id" );
			executeDeleteStatement( aefs.getElementAttributeValues( "metaTableConstraintColumn" ), "am_meta_cons_columns", "meta_cons_column_id" );
			executeDeleteStatement( aefs.getElementAttributeValues( "referenceTableConstraintColumn" ), "am_meta_cons_columns", "meta_cons_column_id" );			
			executeDeleteStatement( aefs.getElementAttributeValues( "metaTableConstraint" ), "am_meta_constraints", "meta_constraint_id" );
			executeDeleteStatement( aefs.getElementAttributeValues( "referenceTableConstraint" ), "am_meta_constraints", "meta_constraint_id" );
			executeDeleteStatement( aefs.getElementAttributeValues( "metaTableColumn" ), "am_meta_columns", "meta_column_id" );
			executeDeleteStatement( aefs.getElementAttributeValues( "referenceTableColumn" ), "am_meta_columns", "meta_column_id" );			
			executeDeleteStatement( aefs.getElementAttributeValues( "metaTable" ), "am_meta_tables", "meta_table_id" );
			executeDeleteStatement( aefs.getElementAttributeValues( "referenceTable" ), "am_meta_tables", "meta_table_id" );
			executeDeleteStatement( aefs.getElementAttributeValues( "metaSchema" ), "am_meta_schemas", "meta_schema_id" );
			
			return true;
	   	}
	   	catch( Exception e )
	   	{
	   		gobjLogger.error( "Remove failed. " + e.getMessage() );
	   		
	   		try
	   		{
	   			amhomeConn.rollback();
	   		}
	   		catch( Exception ex )
	   		{
	   			gobjLogger.error( "Rollback failed in XAEntityRemover. " + ex.getMessage() );
	   		}
	   	}
	   	
	   	return false;
	}
	
	/**
	 * Removes the mask rules, rule sets, cascades and entities listed in the file, then the
	 * meta-model rows it carries. Returns true on success, or false after logging and rolling
	 * back.
	 */
	public  boolean secureEntityRemove()
	{
	   	try
	   	{
	   		gobjLogger.info( "processing file: " + this.gstrFilePath );
	   		String lstrDeleteSql = null;

			if( amhomeConn.getAutoCommit() )
			{
				amhomeConn.setAutoCommit( false );
			}

			
			FileScanner aefs = new FileScanner( gstrFilePath );
			aefs.addElementToMonitor( "entity", "entity_id" );
			aefs.addElementToMonitor( "ruleSet", "mask_rule_set_id" );
			aefs.addElementToMonitor( "rule", "mask_rule_id" );
			aefs.addElementToMonitor( "maskCascade", "mask_cascade_id" );
			aefs.addElementToMonitor( "metaTable", "meta_table_id" );
			aefs.addElementToMonitor( "metaTableColumn", "meta_column_id" );
			aefs.addElementToMonitor( "metaTableConstraint", "meta_constraint_id" );
			aefs.addElementToMonitor( "metaTableConstraintColumn", "meta_cons_column_id" );
			aefs.addElementToMonitor( "metaTableConstraintProduct", "meta_constraint_product_id" );
			aefs.addElementToMonitor( "productFamily", "product_family_id" );
			aefs.addElementToMonitor( "productFamilyVersion", "product_family_version_id" );
			aefs.addElementToMonitor( "metaApplication", "meta_application_id" );
			aefs.parseDocument();
			
			aefs.getElementAttributeValues( "entity" );
			ArrayList ruleIds = aefs.getElementAttributeValues( "rule" );

			// Option values are deleted with one statement per rule id before xs_mask_rules is
			// cleared. A non-numeric rule id fails Integer.parseInt and rolls back.
			for( int i = 0; i < ruleIds.size(); i++ )
			{
				int ruleId = Integer.parseInt((String) ruleIds.get( i ));
				lstrDeleteSql = "delete from XS_MASK_OPTION_PARAM_VALUES where MASK_RULE_ID = " + ruleId;
				executeDelete( lstrDeleteSql );
			}

			// Cascades, rules, rule sets and entities are removed before any am_meta_* rows.
			executeDeleteStatement( aefs.getElementAttributeValues( "maskCascade" ), "xs_mask_cascades", "mask_cascade_id" );
			executeDeleteStatement( aefs.getElementAttributeValues( "rule" ), "xs_mask_rules", "mask_rule_id" );
			executeDeleteStatement( aefs.getElementAttributeValues( "ruleSet" ), "xs_mask_rule_sets", "mask_rule_set_id" );
			executeDeleteStatement( aefs.getElementAttributeValues( "entity" ), "xs_entities", "entity_id" );
			executeDeleteStatement( aefs.getElementAttributeValues( "metaTableConstraintProduct" ), "am_meta_constraint_products", "meta_constraint_product_id" );
			executeDeleteStatement( aefs.getElementAttributeValues( "metaTableConstraintColumn" ), "am_meta_cons_columns", "meta_cons_column_id" );
			executeDeleteStatement( aefs.getElementAttributeValues( "metaTableConstraint" ), "am_meta_constraints", "meta_constraint_id" );
			executeDeleteStatement( aefs.getElementAttributeValues( "metaTableColumn" ), "am_meta_columns", "meta_column_id" );
			executeDeleteStatement( aefs.getElementAttributeValues( "metaTable" ), "am_meta_tables", "meta_table_id" );
			
			return true;
	   	}
	   	catch( Exception e )
	   	{
	   		gobjLogger.error( "Remove failed. " + e.getMessage() );
	   		
	   		try
	   		{
	   			amhomeConn.rollback();
	   		}
	   		catch( Exception ex )
	   		{
	   			gobjLogger.error( "Rollback failed in XAEntityRemover. " + ex.getMessage() );
	   		}
	   	}
	   	
	   	return false;
	}
}
