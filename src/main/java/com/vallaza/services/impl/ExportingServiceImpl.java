/*
 * Exports the data of one product family version into a series of XML files in a directory given
 * by the caller. execute reads the job arguments, checks that the directory exists and is
 * writable, and sets a submit-option code on the DAO. It then handles one file at a time: it opens
 * the file through the DAO, writes a "tables" start tag and fetched rows, and in a finally block
 * writes the end tag and closes the file before it opens the next one. The product family id found
 * in the first block and the trigger id found in the triggers block are used by later queries.
 * Progress and errors are reported per job step through the log advice, and the JVM default locale
 * is set to US for the run and restored at the end.
 */
package com.vallaza.services.impl;

import com.vallaza.aop.AMEngineLogAdvice;
import com.vallaza.dao.ExportingDAO;
import com.vallaza.domain.impl.DbDataRepositoryBean;
import com.vallaza.domain.impl.ProductFamilyVersionBean;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.jdbc.AMJdbcTemplate;
import com.vallaza.services.Service;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handles export of data based on the submit_option and the pfv_id
 */
public class ExportingServiceImpl implements Service {
	/**
	 * Defaults to 1 until setAMHome or setHomePlatformId replaces it.
	 */
	private int homePlatformId = 1;
    /**
     * Set from the bean factory at the start of each execute call; every export block, and
     * writeData, works through this one instance and its currently open file.
     */
    private ExportingDAO exportingDAO; 
    /**
     * Created anew on each execute call; each progress and error message is sent through it with
     * the job step id.
     */
    private AMEngineLogAdvice advice;
    private static final Log logger = LogFactory
			.getLog(ExportingServiceImpl.class);

   
    /**
     * Takes the home platform id from the repository bean.
     * 
     * @param bean
     */
    public void setAMHome(DbDataRepositoryBean bean)
    {
        // Delegates to the plain setter so that both entry points update the same field.
        setHomePlatformId(bean.getPlatformId());
    }

    public void setHomePlatformId(int homePlatformId)
    {
        this.homePlatformId = homePlatformId;
    }

    public int getHomePlatformId() { return homePlatformId; }
    
    /**
     * Needs EXPORT_PFVID, SUBMIT_OPTION, FILE_NAME and DIRECTORY_NAME in args. A missing key fails
     * with a NullPointerException on toString, and an EXPORT_PFVID that is not a whole number
     * fails with NumberFormatException. Both failures happen before any file is touched.
     */
    public void execute(Integer jobId, Integer jobStepId, Map<String, Object> args) throws Exception
    {
    	logger.info("Beginning of execute in ExportingServiceImpl");
        long pfvId=0;
		int submitOption=0;
        String fileName = null;
        String directoryName = null;
        String strSubmitOption = null;
        // For example, an argument of "42" or the Long 42 both give pfvId 42. Zero is treated
        // below as "no version given".
        pfvId = Long.parseLong(args.get("EXPORT_PFVID").toString());
        strSubmitOption = args.get("SUBMIT_OPTION").toString();
        fileName = args.get("FILE_NAME").toString();
        // Output paths are built by plain concatenation of directory, file name and suffix, so the
        // directory must end with a separator. For example, "/tmp/out/" + "exp" + "_Am_Lovs.xml"
        // gives /tmp/out/exp_Am_Lovs.xml.
        directoryName = args.get("DIRECTORY_NAME").toString();
        logger.info("check the directory name: "+directoryName);
		// The DAO is looked up by bean name on each call, so every run gets whatever instance the
		// factory returns.
		exportingDAO=(ExportingDAO)AMBeanFactory.get("exportingDAO");
		
		AMJdbcTemplate amJdbcTemplate =(AMJdbcTemplate)AMBeanFactory.get(AMJdbcTemplate.BEAN_NAME);
		
		System.out.println("NEW CODE");
				 advice = new AMEngineLogAdvice();
		
		// These checks run before the locale change. A failed check only reports to the job step
		// and returns normally, so the caller sees no exception.
		File file = new File(directoryName);
		if (!file.exists())
		{
			logger.error("The user entered directory-"+directoryName+" does not exist on the server");
			advice.message(jobStepId, "The user entered directory-"+directoryName+" does not exist on the server");
			return;
 		}
		if (!file.canWrite())
		{
			logger.error(directoryName+" does not have write permissions");
			advice.message(jobStepId, directoryName+" does not have write permissions");
			return;
		}
		// The comparison ignores case. "standard" maps to 1, "custom" to 2, and any other text,
		// for example "Full", maps to 3.
		if(strSubmitOption.equalsIgnoreCase("standard")){
			exportingDAO.setSubmitOption(1);
		}
		else if (strSubmitOption.equalsIgnoreCase("custom")) {
			exportingDAO.setSubmitOption(2);
		}
		else{
			exportingDAO.setSubmitOption(3);
		}
		
		// Saves the current default so the outermost finally can restore it. Meanwhile any
		// locale-sensitive formatting done during the export uses US conventions.
		Locale locDefault = Locale.getDefault();
		Locale.setDefault(Locale.US);
		try {

		
		
		// Stays 0 when pfvId is 0, because the lookup below is skipped. Later queries then run
		// with 0.
		long pfId=0;
		// pfOpened decides whether the end tag and close are written. pfDone decides whether the
		// "got generated" message is sent.
		boolean pfOpened = false, pfDone = false;
		try {
			logger.info("File name--"+directoryName+fileName);
			pfOpened = exportingDAO.openFile(directoryName+fileName+"_Am_Product_Family.xml");
			// Returning here still runs the outer finally that restores the locale. The inner
			// finally skips the close because pfOpened is false.
			if (!pfOpened) return;
			
			advice.message(jobStepId, "Working on Product Family");
			exportingDAO.fprintln(exportingDAO.tagStart("tables"));
	        List larrPF=null;
	        List larrPFV=null;
	        //Fetch the product family version based on the pfv_id
	        if(pfvId!=0){
	        try{
	        Object[] params={pfvId};
	        larrPFV = exportingDAO.getEntries("EXPORT#PFV#SELECT", params);
            // Each result row is an array of beans, one per column. The third element (index 2)
            // holds the product family id as text. For example, a column value of "7" gives pfId
            // 7.
            ProductFamilyVersionBean[] firstRow = (ProductFamilyVersionBean[]) (ProductFamilyVersionBean[])larrPFV.get(0);
            ProductFamilyVersionBean pfIdbean = firstRow[2];
	        pfId=Long.parseLong(pfIdbean.getColumnValue());
	        logger.info("Product family value obtained--"+pfId);
	        }
	        catch (Exception ex) {
	        	ex.printStackTrace();
	        	logger.error("Error fetching product family id from am_product_family_versions table--"+ex.getMessage());
				advice.message(jobStepId, "Error fetching product family id from am_product_family_versions table--"+ex.getMessage());
				return;
	        }
	        }
	        
	        try{
	        	//Fetch the result set based on the pf_id
	        Object[] params={pfId};
	        larrPF = exportingDAO.getEntries("EXPORT#PRODUCTFAMILY#SELECT", params);
	        }catch(Exception e){
	        	e.printStackTrace();
	        	logger.error("Error fetching product family details--"+e.getMessage());
				throw e;
	        }
	        
			// A false result from writeRows is only logged, and the export goes on.
			if(!exportingDAO.writeRows("AM_PRODUCT_FAMILY", "PRODUCT_FAMILY_ID", larrPF))
			{
				logger.info("No data written for am_product_family");
			}
			
			
			if(!exportingDAO.writeRows("AM_PRODUCT_FAMILY_VERSIONS", "PRODUCT_FAMILY_VERSION_ID", larrPFV))
			{
				logger.info("No data written for am_product_family_versions");
			}
			// Product-to-version rows are exported only when pfId equals 100 or is negative. They
			// go into the same product family file.
			if(pfId==100 || pfId<0){
				List larrProdPFV=null;
				try{
		        //Fetch the result set based on the pfv_id
		        Object[] params={pfvId};
		        larrProdPFV = exportingDAO.getEntries("EXPORT#PRODUCTPFV#SELECT", params);
		        }catch(Exception e){
		        	e.printStackTrace();
		        	logger.error("Error fetching am_product_pfv details--"+e.getMessage());
					// Returning here leaves pfDone false, so the file is closed but no "got
					// generated" message is sent.
					return;
		        }
				if(!exportingDAO.writeRows("AM_PRODUCT_PFV", "PRODUCT_PFV_ID", larrProdPFV)){
					logger.info("No data written for am_product_pfv");
				}
			}
			pfDone = true;
		}
	
		catch (Exception ex) {
			ex.printStackTrace();
			// Rethrowing ends execute with the exception once both finally blocks have run.
			throw ex;
		}
		finally
		{
			// The end tag is written only for a file that was opened, which keeps the start and
			// end tags paired.
			if (pfOpened) {
				exportingDAO.fprintln(exportingDAO.tagEnd("tables"));
				exportingDAO.closeFile();
			}
			if (pfDone) {
				advice.message(jobStepId, "Following file name "+fileName+"_Am_Product_Family.xml got generated");
			}
		}
        // Shared by every block that follows. Each block reassigns it from openFile as its first
        // step, so the finally blocks always test the current file.
        boolean fileExists = false;
        try
        {
        	// From this block on, exceptions are only printed, so a failed block does not stop the
        	// next one. A return from an inner catch, however, ends the whole export after the
        	// current file is closed.
        	fileExists = exportingDAO.openFile(directoryName+fileName+"_Am_Security_Element_Types.xml");
            advice.message(jobStepId, "Working on Security Element types");
            if (!fileExists) {
            	logger.error("Unable to open file "+directoryName+fileName+"_Am_Security_Element_Types.xml");
            	advice.message(jobStepId, "Unable to open file "+directoryName+fileName+"_Am_Security_Element_Types.xml");
            	return;
            }
            exportingDAO.fprintln(exportingDAO.tagStart("tables"));
            // Every file from here on gets the version data written by the DAO right after the
            // start tag and before its rows. The product family file does not.
            exportingDAO.writePFVData(pfvId);
            List lArrSecElement=null;
            try{
	        //Fetch the result set based on the pf_id
	        Object[] params={pfId};
	        // Security element types are queried by the product family id, not by pfvId.
	        lArrSecElement = exportingDAO.getEntries("EXPORT#SECURITY#ELEMENT#TYPES#SELECT", params);
	        }catch(Exception e){
	        	e.printStackTrace();
	        	logger.error("Error fetching security element details--"+e.getMessage());
				return;
	        }
            if(!exportingDAO.writeRows("AM_SECURITY_ELEMENT_TYPES", "SECURITY_ELEMENT_TYPE_ID", lArrSecElement))
			{
				logger.info("No data written for AM_SECURITY_ELEMENT_TYPES");
			}
        }
        catch (Exception ex) {
        	// Printing and swallowing here lets execution continue with the next file.
        	ex.printStackTrace();
        }
        finally
        {
        	// This runs whenever the file was opened, including early returns and swallowed
        	// failures. So the "got generated" message does not prove that any rows were written.
        	if (fileExists) {
        		exportingDAO.fprintln(exportingDAO.tagEnd("tables"));
        		exportingDAO.closeFile();
        		advice.message(jobStepId, "Following file name "+fileName+"_Am_Security_Element_Types.xml got generated");
        	}
        }

        try
        {
        	fileExists = exportingDAO.openFile(directoryName+fileName+"_Am_Meta_Applications.xml");
            advice.message(jobStepId, "Working on Meta Applications");
            // If the file cannot be opened, this block and the ones after it return without
            // logging an error. Only the "Working on" message already sent remains.
            if (!fileExists) return;
            exportingDAO.fprintln(exportingDAO.tagStart("tables"));
            exportingDAO.writePFVData(pfvId);
            List lArrApp=null;
            try{
	        //Fetch the result set based on the pfv_id
	        Object[] params={pfvId};
	        lArrApp = exportingDAO.getEntries("EXPORT#APPLICATION#SELECT", params);
	        }catch(Exception e){
	        	e.printStackTrace();
	        	logger.error("Error fetching application details--"+e.getMessage());
				return;
	        }
            if(!exportingDAO.writeRows("AM_META_APPLICATIONS", "META_APPLICATION_ID", lArrApp))
			{
				logger.info("No data written for AM_META_APPLICATIONS");
			}
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        }
        finally
        {
        	if (fileExists) {
        		exportingDAO.fprintln(exportingDAO.tagEnd("tables"));
        		exportingDAO.closeFile();
        		advice.message(jobStepId, "Following file name "+fileName+"_Am_Meta_Applications.xml got generated");
        	}
        }

        try
        {
        	fileExists = exportingDAO.openFile(directoryName+fileName+"_Am_Meta_Application_Tables.xml");
            advice.message(jobStepId, "Working on Application tables");
            if (!fileExists) return;
            exportingDAO.fprintln(exportingDAO.tagStart("tables"));
            exportingDAO.writePFVData(pfvId);
            List lArrAppTbl=null;
            try{
	        //Fetch the result set based on the pfv_id
	        Object[] params={pfvId};
	        lArrAppTbl = exportingDAO.getEntries("EXPORT#APPLICATION#TABLES#SELECT", params);
	        }catch(Exception e){
	        	e.printStackTrace();
	        	logger.error("Error fetching application table details--"+e.getMessage());
				return;
	        }
            // The key is given as two comma-separated columns for this table.
            if(!exportingDAO.writeRows("AM_META_APPLICATION_TABLES", "META_APPLICATION_ID,META_TABLE_ID", lArrAppTbl))
			{
				logger.info("No data written for AM_META_APPLICATION_TABLES");
			}
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        }
        finally
        {
        	if (fileExists) {
        		exportingDAO.fprintln(exportingDAO.tagEnd("tables"));
        		exportingDAO.closeFile();
        		advice.message(jobStepId, "Following file name "+fileName+"_Am_Meta_Application_Tables.xml got generated");
        	}
        }

        try
        {
        	fileExists = exportingDAO.openFile(directoryName+fileName+"_Am_Meta_Schemas.xml");
            advice.message(jobStepId, "Working on Meta Schemas");
            if (!fileExists) return;
            exportingDAO.fprintln(exportingDAO.tagStart("tables"));
            exportingDAO.writePFVData(pfvId);
            List lArrSchem=null;
            try{
	        //Fetch the result set based on the pfv_id
	        Object[] params={pfvId};
	        lArrSchem = exportingDAO.getEntries("EXPORT#SCHEMA#SELECT", params);
	        }catch(Exception e){
	        	e.printStackTrace();
	        	logger.error("Error fetching schema details--"+e.getMessage());
				return;
	        }
            if(!exportingDAO.writeRows("AM_META_SCHEMAS", "META_SCHEMA_ID", lArrSchem))
			{
				logger.info("No data written for AM_META_SCHEMAS");
			}
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        }
        finally
        {
        	if (fileExists) {
        		exportingDAO.fprintln(exportingDAO.tagEnd("tables"));
        		exportingDAO.closeFile();
        		advice.message(jobStepId, "Following file name "+fileName+"_Am_Meta_Schemas.xml got generated");
        	}
        }

        try
        {
        	fileExists = exportingDAO.openFile(directoryName+fileName+"_Am_Meta_Tables.xml");
             advice.message(jobStepId, "Working on Meta Tables");
             if (!fileExists) return;
             exportingDAO.fprintln(exportingDAO.tagStart("tables"));
             exportingDAO.writePFVData(pfvId);
             List lArrTbls=null;
             try{
 	        //Fetch the result set based on the pfv_id
 	        Object[] params={pfvId};
 	        lArrTbls = exportingDAO.getEntries("EXPORT#TABLES#SELECT", params);
 	        }catch(Exception e){
 	        	e.printStackTrace();
 	        	logger.error("Error fetching meta table details--"+e.getMessage());
 				return;
 	        }
 	        if(!exportingDAO.writeRows("AM_META_TABLES", "META_TABLE_ID", lArrTbls))
 			{
 				logger.info("No data written for AM_META_TABLES");
 			}
         }
         catch (Exception ex) {
         	ex.printStackTrace();
         }
         finally
         {
        	 if (fileExists) {
        	 	exportingDAO.fprintln(exportingDAO.tagEnd("tables"));
        	 	exportingDAO.closeFile();
        	 	advice.message(jobStepId, "Following file name "+fileName+"_Am_Meta_Tables.xml got generated");
        	 }
         }

        try
        {
        	fileExists = exportingDAO.openFile(directoryName+fileName+"_Am_Meta_Columns.xml");
            advice.message(jobStepId, "Working on Meta Columns");
            if (!fileExists) return;
            exportingDAO.fprintln(exportingDAO.tagStart("tables"));
            exportingDAO.writePFVData(pfvId);
            List lArrCols=null;
            try{
	        //Fetch the result set based on the pfv_id
	        Object[] params={pfvId};
	        lArrCols = exportingDAO.getEntries("EXPORT#COLUMNS#SELECT", params);
	        }catch(Exception e){
	        	e.printStackTrace();
	        	logger.error("Error fetching meta column details--"+e.getMessage());
				return;
	        }
	        if(!exportingDAO.writeRows("AM_META_COLUMNS", "META_COLUMN_ID", lArrCols))
			{
				logger.info("No data written for AM_META_COLUMNS");
			}
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        }
        finally
        {
     	   if (fileExists) {
     	   	exportingDAO.fprintln(exportingDAO.tagEnd("tables"));
     	   	exportingDAO.closeFile();
     	   	advice.message(jobStepId, "Following file name "+fileName+"_Am_Meta_Columns.xml got generated");
     	   }
        }

        try
        {
        	fileExists = exportingDAO.openFile(directoryName+fileName+"_Am_Meta_Constraints.xml");
            advice.message(jobStepId, "Working on Constraints");
            if (!fileExists) return;
            exportingDAO.fprintln(exportingDAO.tagStart("tables"));
            exportingDAO.writePFVData(pfvId);
            List lArrCons=null;
            try{
	        //Fetch the result set based on the pfv_id
	        Object[] params={pfvId};
	        lArrCons = exportingDAO.getEntries("EXPORT#CONSTRAINTS#SELECT", params);
	        }catch(Exception e){
	        	e.printStackTrace();
	        	logger.error("Error fetching meta constraint details--"+e.getMessage());
				return;
	        }
	        if(!exportingDAO.writeRows("AM_META_CONSTRAINTS", "META_CONSTRAINT_ID", lArrCons))
			{
				logger.info("No data written for AM_META_CONSTRAINTS");
			}
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        }
        finally
        {
     	   if (fileExists) {
     	   	exportingDAO.fprintln(exportingDAO.tagEnd("tables"));
     	   	exportingDAO.closeFile();
     	   	advice.message(jobStepId, "Following file name "+fileName+"_Am_Meta_Constraints.xml got generated");
     	   }
        }

        try
        {
        	fileExists = exportingDAO.openFile(directoryName+fileName+"_Am_Meta_Constraint_Products.xml");
            advice.message(jobStepId, "Working on Constraint products");
            if (!fileExists) return;
            exportingDAO.fprintln(exportingDAO.tagStart("tables"));
            exportingDAO.writePFVData(pfvId);
            List lArrConsProd=null;
            try{
	        //Fetch the result set based on the pfv_id
	        Object[] params={pfvId};
	        lArrConsProd = exportingDAO.getEntries("EXPORT#CONSTRAINT#PRODUCTS#SELECT", params);
	        }catch(Exception e){
	        	e.printStackTrace();
	        	logger.error("Error fetching meta constraint product details--"+e.getMessage());
				return;
	        }
	        if(!exportingDAO.writeRows("AM_META_CONSTRAINT_PRODUCTS", "META_CONSTRAINT_PRODUCT_ID", lArrConsProd))
			{
				logger.info("No data written for AM_META_CONSTRAINT_PRODUCTS");
			}
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        }
        finally
        {
     	   if (fileExists) {
     	   	exportingDAO.fprintln(exportingDAO.tagEnd("tables"));
     	   	exportingDAO.closeFile();
     	   	advice.message(jobStepId, "Following file name "+fileName+"_Am_Meta_Constraint_Products.xml got generated");
     	   }
        }


        try
        {
        	fileExists = exportingDAO.openFile(directoryName+fileName+"_Am_Meta_Cons_Columns.xml");
            advice.message(jobStepId, "Working on Constraint Cons Columns");
            if (!fileExists) return;
            exportingDAO.fprintln(exportingDAO.tagStart("tables"));
            exportingDAO.writePFVData(pfvId);
            List lArrConsCols=null;
            try{
	        //Fetch the result set based on the pfv_id
	        Object[] params={pfvId};
	        lArrConsCols = exportingDAO.getEntries("EXPORT#CONSTRAINT#COLS#SELECT", params);
	        }catch(Exception e){
	        	e.printStackTrace();
	        	logger.error("Error fetching meta constraint columns details--"+e.getMessage());
				return;
	        }
	        if(!exportingDAO.writeRows("AM_META_CONS_COLUMNS", "META_CONS_COLUMN_ID", lArrConsCols))
			{
				logger.info("No data written for AM_META_CONS_COLUMNS");
			}
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        }
        finally
        {
     	   if (fileExists) {
     	   	exportingDAO.fprintln(exportingDAO.tagEnd("tables"));
     	   	exportingDAO.closeFile();
     	   	advice.message(jobStepId, "Following file name "+fileName+"_Am_Meta_Cons_Columns.xml got generated");
     	   }
        }

        // Stays 0 unless the triggers block finds at least one row. The disable-triggers block
        // queries with this value.
        long trigger_id=0;
        try
        {
        	fileExists = exportingDAO.openFile(directoryName+fileName+"_Am_Meta_Triggers.xml");
            advice.message(jobStepId, "Working on Triggers");
            if (!fileExists) return;
            exportingDAO.fprintln(exportingDAO.tagStart("tables"));
            exportingDAO.writePFVData(pfvId);
            List lArrTrig=null;
            try{
	        //Fetch the result set based on the pfv_id
	        Object[] params={pfvId};
	        lArrTrig = exportingDAO.getEntries("EXPORT#TRIGGERS#SELECT", params);
	        
	        // Only the first column of the first row is read. For example, a column value of "15"
	        // gives trigger_id 15, and an empty result keeps 0.
	        if(lArrTrig.size()>0){
	        	ProductFamilyVersionBean[] firstRow = (ProductFamilyVersionBean[])lArrTrig.get(0);
	            ProductFamilyVersionBean triggerBean = firstRow[0];
	            trigger_id=Long.parseLong(triggerBean.getColumnValue());
	        }
	        }catch(Exception e){
	        	e.printStackTrace();
	        	logger.error("Error fetching triggers--"+e.getMessage());
				return;
	        }
	        if(!exportingDAO.writeRows("AM_META_TRIGGERS", "META_TRIGGER_ID", lArrTrig))
			{
				logger.info("No data written for AM_META_TRIGGERS");
			}
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        }
        finally
        {
     	   if (fileExists) {
     	   	exportingDAO.fprintln(exportingDAO.tagEnd("tables"));
     	   	exportingDAO.closeFile();
     	   	advice.message(jobStepId, "Following file name "+fileName+"_Am_Meta_Triggers.xml got generated");
     	   }
        }

        try
        {
        	fileExists = exportingDAO.openFile(directoryName+fileName+"_Am_Meta_Disable_Triggers.xml");
            advice.message(jobStepId, "Working on Disable Triggers");
            if (!fileExists) return;
            exportingDAO.fprintln(exportingDAO.tagStart("tables"));
            exportingDAO.writePFVData(pfvId);
            List lArrTrig=null;
            try{
 	        //Fetch the result set based on the trigger_id
 	        Object[] params={trigger_id};
 	       lArrTrig = exportingDAO.getEntries("EXPORT#DISABLE#TRIGGERS#SELECT", params);
 	        }catch(Exception e){
 	        	e.printStackTrace();
 	        	logger.error("Error fetching disabled triggers--"+e.getMessage());
 				return;
 	        }
 	        if(!exportingDAO.writeRows("AM_META_DISABLE_TRIGGERS", "META_TRIGGER_PRODUCT_ID", lArrTrig))
 			{
 				logger.info("No data written for AM_META_DISABLE_TRIGGERS");
 			}
         }
         catch (Exception ex) {
         	ex.printStackTrace();
         }
         finally
         {
      	   if (fileExists) {
      	   	exportingDAO.fprintln(exportingDAO.tagEnd("tables"));
      	   	exportingDAO.closeFile();
      	   	advice.message(jobStepId, "Following file name "+fileName+"_Am_Meta_Disable_Triggers.xml got generated");
      	   }
         }

        

        try
        {
        	fileExists = exportingDAO.openFile(directoryName+fileName+"_Am_Meta_Sql_Statements.xml");
            advice.message(jobStepId, "Working on Meta Sql Statements");
            if (!fileExists) return;
            exportingDAO.fprintln(exportingDAO.tagStart("tables"));
            exportingDAO.writePFVData(pfvId);
            List lArrSQL=null;
            try{
	        //Fetch the result set based on the pfv_id
	        Object[] params={pfvId};
	        lArrSQL = exportingDAO.getEntries("EXPORT#SQL#STATEMENTS#SELECT", params);
	        }catch(Exception e){
	        	e.printStackTrace();
	        	logger.error("Error fetching sql statements--"+e.getMessage());
				return;
	        }
	        if(!exportingDAO.writeRows("AM_META_SQL_STATEMENTS", "META_SQL_STATEMENT_ID", lArrSQL))
			{
				logger.info("No data written for am_meta_sql_statements");
			}
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        }
        finally
        {
     	   if (fileExists) {
     	   	exportingDAO.fprintln(exportingDAO.tagEnd("tables"));
     	   	exportingDAO.closeFile();
     	   	advice.message(jobStepId, "Following file name "+fileName+"_Am_Meta_Sql_Statements.xml got generated");
     	   }
        }

        try
        {
        	// This file holds three tables: LOVs, their columns and their tables. Each is fetched
        	// by pfvId and written in turn between the same start and end tag.
        	fileExists = exportingDAO.openFile(directoryName+fileName+"_Am_Lovs.xml");
            advice.message(jobStepId, "LOVs");
            if (!fileExists) return;
            exportingDAO.fprintln(exportingDAO.tagStart("tables"));
            exportingDAO.writePFVData(pfvId);
            List lArrLOV=null;
            try{
	        //Fetch the result set based on the pfv_id
	        Object[] params={pfvId};
	        lArrLOV = exportingDAO.getEntries("EXPORT#LOVS#SELECT", params);
	        }catch(Exception e){
	        	e.printStackTrace();
	        	logger.error("Error fetching lov details--"+e.getMessage());
				return;
	        }
	        if(!exportingDAO.writeRows("AM_LOVS", "LOV_ID", lArrLOV))
			{
				logger.info("No data written for AM_LOVS");
			}
	        
	        // Cleared before each new fetch so the variable never carries the previous table's
	        // rows into the next write.
	        lArrLOV=null;
	        try{
		        //Fetch the result set based on the pfv_id
		        Object[] params={pfvId};
		        lArrLOV = exportingDAO.getEntries("EXPORT#LOVS#COLS#SELECT", params);
		        }catch(Exception e){
		        	e.printStackTrace();
		        	logger.error("Error fetching lov column details--"+e.getMessage());
					return;
		        }
		        if(!exportingDAO.writeRows("AM_LOV_COLUMNS", "LOV_COLUMN_ID", lArrLOV))
				{
					logger.info("No data written for AM_LOV_COLUMNS");
				}
				
				lArrLOV = null;
	        try{
		        //Fetch the result set based on the pfv_id
		        Object[] params={pfvId};
		        lArrLOV = exportingDAO.getEntries("EXPORT#LOVS#TABLES#SELECT", params);
		        }catch(Exception e){
		        	e.printStackTrace();
		        	logger.error("Error fetching lov table details--"+e.getMessage());
					return;
		        }
		        if(!exportingDAO.writeRows("AM_LOV_TABLES", "LOV_TABLE_ID", lArrLOV))
				{
					logger.info("No data written for AM_LOV_TABLES");
				}
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        }
        finally
        {
     	   if (fileExists) {
     	   	exportingDAO.fprintln(exportingDAO.tagEnd("tables"));
     	   	exportingDAO.closeFile();
     	   	advice.message(jobStepId, "Following file name "+fileName+"_Am_Lovs.xml got generated");
     	   }
        }

        try
        {
        	fileExists = exportingDAO.openFile(directoryName+fileName+"_Am_Annotations.xml");
            advice.message(jobStepId, "Working on Annotations");
            if (!fileExists) return;
            exportingDAO.fprintln(exportingDAO.tagStart("tables"));
            exportingDAO.writePFVData(pfvId);
            List <ProductFamilyVersionBean> lArrANN = null;
	        try{
		        //Fetch the annotations of the exported tables based on the pfv_id
		        Object[] params={pfvId};
		        // This array and the one below are parallel: the i-th table name pairs with the
		        // i-th key column. For example, index 4, AM_META_APPLICATION_TABLES, pairs with
		        // META_APPLICATION_ID. A table added here needs its key at the same position
		        // below.
		        String larrTableNames[] = {"AM_PRODUCT_FAMILY","AM_PRODUCT_FAMILY_VERSIONS","AM_SECURITY_ELEMENT_TYPES","AM_META_APPLICATIONS",
		        		"AM_META_APPLICATION_TABLES","AM_META_SCHEMAS","AM_META_TABLES","AM_META_COLUMNS",
		        		"AM_META_CONSTRAINTS","AM_META_CONSTRAINT_PRODUCTS","AM_META_CONS_COLUMNS","AM_META_SQL_STATEMENTS",
		        		"AM_LOVS","AM_LOV_COLUMNS","AM_LOV_TABLES"};
		        String larrKeyColumns[] = {"PRODUCT_FAMILY_ID","PRODUCT_FAMILY_VERSION_ID","SECURITY_ELEMENT_TYPE_ID","META_APPLICATION_ID",
		        		"META_APPLICATION_ID","META_SCHEMA_ID","META_TABLE_ID","META_COLUMN_ID",
		        		"META_CONSTRAINT_ID","META_CONSTRAINT_PRODUCT_ID","META_CONS_COLUMN_ID","META_SQL_STATEMENT_ID",
		        		"LOV_ID","LOV_COLUMN_ID","LOV_TABLE_ID"};
		        // The version id is passed as text and the product family id as a number.
		        lArrANN = exportingDAO.getAnnotationsSql(larrTableNames,larrKeyColumns,pfvId+"",pfId);
		        }catch(Exception e){
		        	e.printStackTrace();
		        	logger.error("Error fetching sql statements--"+e.getMessage());
					return;
		        }
	        if(!exportingDAO.writeRows("AM_ANNOTATIONS", "ANNOTATION_ID", lArrANN))
			{
				logger.info("No data written for am_meta_sql_statements");
			}
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        	// Returning here still runs the finally below and the outer locale restore.
        	return;
        }
        finally
        {
     	   if (fileExists) {
     	   	exportingDAO.fprintln(exportingDAO.tagEnd("tables"));
     	   	exportingDAO.closeFile();
     	   	advice.message(jobStepId, "Following file name "+fileName+"_Am_Annotations.xml got generated");
     	   }
        }
		} finally {
			// Restores the saved locale on every exit after it was changed, whether by normal end,
			// early return or exception.
			Locale.setDefault(locDefault);
		}

       
    }

    /**
     * Writes the data of one table to the open export file.
     * 
     * @param statement
     *            The SQL statement.
     * @param params
     *            The array of paramaters to setup.
     * @param tableName
     *            The table name.
     * @param key
     *            The primary key.
     * @param pfvId
     *            The product family version id.
     * @throws Exception
     */
    private void writeData(String statement, Object[] params, String tableName, String key,long pfvId) throws Exception
    {
        // Repeats the body of one export block: start tag, version data, fetch, then rows. It
        // writes no end tag and does not close the file, so the caller must open the file first
        // and finish it afterwards.
        exportingDAO.fprintln(exportingDAO.tagStart("tables"));
        exportingDAO.writePFVData(pfvId);
        List lArrayData=null;
        try{
        // A fetch failure is logged and rethrown, so no rows are written for that table and the
        // caller decides what happens next.
        lArrayData = exportingDAO.getEntries(statement, params);
        }catch(Exception e){
        	logger.error("Error fetching details--"+e.getMessage());
			throw e;
        }
		// A false result from writeRows is only logged and the method returns normally.
		if(!exportingDAO.writeRows(tableName, key, lArrayData))
		{
			logger.info("No data written");
		}
    }

    
}
