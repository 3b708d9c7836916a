package com.vallaza.dao.impl;

import com.vallaza.aop.AMEngineLogAdvice;
import com.vallaza.dao.CopyProductFamilyVersionDAO;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.jdbc.AMJdbcTemplate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.dbcp.BasicDataSource;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;

/**
 * Copies a product family version (PFV) and its meta rows under a new name, and deletes
 * non-standard PFVs. Every statement is a SQL constant passed to amJdbcTemplate together with
 * homePlatformId.
 */
public class CopyProductFamilyVersionDAOImpl implements CopyProductFamilyVersionDAO {
    
    public AMJdbcTemplate amJdbcTemplate;
    
    public int homePlatformId;

    // Sql for copying the product family version
    public static final String COPY_PRODUCT_FAMILY_VERSION = "SUB#COPY_PFV#Insert";
    // Sql for selecting the id of a product family version by its name

    public static final String SELECT_NEW_PRODUCT_FAMILY_VERSION_ID = "SUB#New_PFV_ID#Select";
    // Sql for copying the meta schemas
    
    public static final String COPY_META_SCHEMAS = "SUB#COPY_META_SCHEMAS#Insert";
    // Sql for copying the meta applications
    
    public static final String COPY_META_APPLICATIONS = "SUB#Copy_META_APPLICATIONS#Insert";
    // Sql for copying the meta tables
    
    public static final String COPY_META_TABLES = "SUB#Copy_META_TABLES#Insert";
    // Sql for copying the meta columns
    
    public static final String COPY_META_COLUMNS = "SUB#Copy_META_COLUMNS#Insert";
    // Sql for selecting the meta tables to assign to the new applications
    
    public static final String SELECT_META_TABLES_FOR_PFV = "SUB#Select_META_TABLE_ID#Select";
    // Sql for copying the meta application tables
    
    public static final String COPY_META_APPLICATION_TABLES = "SUB#Copy_META_APP_TABLES#Insert";
    // Sql for copying the meta constraints for the parent tables
    
    public static final String COPY_META_CONSTRAINTS_PARENT = "SUB#Copy_META_CONSTRAINTS_PARENTS#Insert";
    // Sql for copying the meta constraints for the child tables
    
    public static final String COPY_META_CONSTRAINTS_DEPENDENT = "SUB#Copy_META_CONSTRAINTS_CHILDREN#Insert";
    // Sql for selecting the meta constraint column ids
    
    public static final String SELECT_META_CONS_COL_IDS = "SUB#Select_META_CONS_COL_ID#Select";
    // Sql for copying the meta constraint columns for the parents
    
    public static final String COPY_META_CONS_COLUMNS_PARENT = "SUB#Copy_META_CONS_COLUMNS_PARENTS#Insert";
    // Sql for selecting the meta constraint columns for the children
    
    public static final String SELECT_META_CONS_COLUMN_DEPENDENT = "SUB#Select_META_CONS_COLUMNS_CHILDREN#Select";
    // Sql for inserting the meta constraint columns for the children
    
    public static final String INSERT_META_CONS_COLS_DEPENDENT = "SUB#Copy_META_CONS_COLUMNS_CHILDREN#Insert";
    // Sql for the deleting  from the am meta constraint columns table
    
    public static final String DELETE_META_CONS_COLUMNS = "SUB#Delete_AM_META_CONS_COLUMNS#Delete";
    // Sql for deleting the from the am meta constraints
   
    public static final String DELETE_META_CONSTRAINTS = "SUB#Delete_AM_META_CONSTRAINTS#Delete";
    // Sql for the deleting from the am meta application tables table
 
    public static final String DELETE_META_APPLICATION_TABLES ="SUB#Delete_AM_META_APPLICATION_TABLES#Delete";
    // Sql for the deleting from the am meta columns table
  
    public static final String DELETE_META_COLUMNS = "SUB#Delete_AM_META_COLUMNS#Delete";
    // Sql for the deleting from the am meta tables table
    
    public static final String DELETE_META_TABLES = "SUB#Delete_AM_META_TABLES#Delete";
    // Sql for the deleting from the am meta application table
   
    public static final String DELETE_META_APPLICATIONS = "SUB#Delete_AM_META_APPLICATIONS#Delete";
    // Sql for the deleting from the am meta schemas table
    
    public static final String DELETE_META_SCHEMAS =  "SUB#AM_META_SCHEMAS#Delete";
    // Sql for the deleting the pfv
    
    public static final String DELETE_PRODUCT_FAMILY_VERSION = "SUB#Delete_PRODUCT_FAMILY_VERSION#Delete";
    
    public static final String INSERT_AM_PRODUCT_PFV ="SUB#INSERT_AM_PRODUCT_PFV#INSERT";
    //Sql to delete the pfv id from the AM_PRODUCT_PFV Table
    public static final String DELETE_AM_PRODUCT_PFV ="SUB#DELETE_AM_PRODUCT_PFV";

    /**
     * Copies the PFV with id pfvId under newPfvName. If no PFV of that name exists, the PFV row is
     * inserted first and its id is then read back by name. If a non-standard one already exists, the
     * run is treated as resuming: that PFV's child rows are deleted and copied again, so a rerun does not
     * duplicate them, and the existing PFV row is kept.
     */
    public void copyPFV(int jobStepId, int pfvId, String newPfvName) {
        Integer newPfvId = getPfvId(newPfvName);
        if (newPfvId == null) {
            createPfvRecordInPfvTable(jobStepId, pfvId, newPfvName);
            // The id is read back by name because the insert returns only a row count. If the
            // insert added no row, this is null and unboxing it for the next call throws
            // NullPointerException.
            newPfvId = getPfvId(newPfvName);
            createPFVRecordinOtherTables(jobStepId, pfvId, newPfvId, newPfvName);
        } else {
            if (newPfvId.intValue() > -1) {
                throw new RuntimeException("Standard application versions cannot be overwritten.");
            }
            log(jobStepId, "Resuming Copy Operation");
            // deleteRecordsfromOtherTables leaves the PFV row itself in place, so newPfvId stays
            // valid for the copy that follows.
            deleteRecordsfromOtherTables(jobStepId, newPfvId);
            createPFVRecordinOtherTables(jobStepId,pfvId, newPfvId, newPfvName);            
        }        
    }
    
    /**
     * Called after copyConstraints. Both statements bind the new id first, then the source id. The
     * DB2 and SQL Server subclasses override this with an empty body.
     */
    protected void copyMetaConsColumnsSql(int jobStepId, int pfvId, int newPfvId){
        
        Object objSelect[] 	= {	Integer.valueOf(newPfvId), 
    			Integer.valueOf(pfvId)};

		log(jobStepId, "Start Copy of Parent Meta Constraint Columns");
		amJdbcTemplate.update(COPY_META_CONS_COLUMNS_PARENT, homePlatformId, objSelect);
		log(jobStepId, "Completed Copy of Parent Meta Constraint Columns");

		log(jobStepId, "Start Copy of Child Meta Constraint Columns");
		amJdbcTemplate.update(INSERT_META_CONS_COLS_DEPENDENT, homePlatformId, objSelect);
		log(jobStepId, "Completed Copy of Child Meta Constraint Columns");
        
    }
    
    /**
     * Returns null rather than throwing when no PFV has this name. copyPFV relies on this to tell
     * a fresh copy from a resumed one.
     */
    private Integer getPfvId(String pfvName) {
    	try{
        return amJdbcTemplate.queryForInt(SELECT_NEW_PRODUCT_FAMILY_VERSION_ID ,homePlatformId,new Object[] { pfvName});
    	}
    	catch(EmptyResultDataAccessException ersde){
    		return null;
    	}
    }
    
    private void createPfvRecordInPfvTable(int jobStepId, int pfvId, String newPfvName) {
        log(jobStepId, "Copying Product Family Version Information");
        // The bind order is the new name, then the source id.
        int count = amJdbcTemplate.update(COPY_PRODUCT_FAMILY_VERSION,homePlatformId ,new Object[] { newPfvName, pfvId });
        log(jobStepId, "Completed copying product family version information,Inserted "+ count + " records");
    }
    
    /**
     * Copies in this order: applications, schemas, tables, columns, application tables,
     * constraints, constraint columns, then registration. Deletion runs through the meta tables in
     * nearly the reverse order.
     */
    private void createPFVRecordinOtherTables(int jobStepId, int oldPfvId, int newPfvId, String pfvName) {
    	int count = 0;
    	log(jobStepId, "Copying Meta Application Information");
		count = amJdbcTemplate.update(COPY_META_APPLICATIONS, homePlatformId,new Object[] {newPfvId, oldPfvId });
		
		log(jobStepId, "Completed copying meta application information, Inserted " + count + " records");

		log(jobStepId, "Copying Meta Schema Information");
		count = amJdbcTemplate.update(COPY_META_SCHEMAS, homePlatformId,new Object[] { newPfvId, oldPfvId });
		
		log(jobStepId, "Completed copying meta schema information, Inserted " + count + " records");

		log(jobStepId, "Copying Meta tables Information");
		// newPfvId is bound twice before the source id, and this order must match the placeholders
		// of COPY_META_TABLES. The same holds for the other multi-argument inserts.
		count = amJdbcTemplate.update(COPY_META_TABLES, homePlatformId,new Object[] {newPfvId, newPfvId, oldPfvId });
		
		log(jobStepId, "Completed copying meta table information, Inserted " + count + " records");

		log(jobStepId, "Copying Meta Column Information");
		count = amJdbcTemplate.update(COPY_META_COLUMNS, homePlatformId,new Object[] { newPfvId, newPfvId, oldPfvId });
		
		log(jobStepId, "Completed copying meta column information, Inserted " + count + " records");

		// Get the list of meta table Ids of the source PFV
		List<Integer> lstMetaTableId =amJdbcTemplate.query(SELECT_META_TABLES_FOR_PFV, homePlatformId, new Object[] { oldPfvId },new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException{
						Integer metaTableId = rs.getInt("META_TABLE_ID");
						return metaTableId;
					}
				});

		count = 0;
		
		log(jobStepId, "Copying Application Table Information");
		// Runs one insert per source meta table, so count is the number of statements, not rows.
		// For example, 3 tables whose inserts add 2 rows each log 3.
		for (Integer metaTableId : lstMetaTableId) {
			amJdbcTemplate.update(COPY_META_APPLICATION_TABLES, homePlatformId, new Object[] {
							newPfvId, newPfvId, metaTableId, oldPfvId });
			count++;
		}

		log(jobStepId, "Completed copying application tables, Inserted "
				+ count + " records");

		copyConstraints(jobStepId, oldPfvId, newPfvId);
		copyMetaConsColumnsSql(jobStepId, oldPfvId, newPfvId);
		// After Copying the pfv register it with the repositories
		amJdbcTemplate.update(INSERT_AM_PRODUCT_PFV,homePlatformId,new Object[]{newPfvId ,1});
		// The PFV is registered twice, with 1 and with 2 in the second slot. DELETE_AM_PRODUCT_PFV
		// later receives only the PFV id.
		amJdbcTemplate.update(INSERT_AM_PRODUCT_PFV,homePlatformId,new Object[]{newPfvId ,2});
		log(jobStepId, "Completed registering new Product family Version for new repositories");

	}
    
    /**
     * Parent constraints are copied before dependent ones. The dependent insert binds the new id
     * three times, then the source id. The DB2 and SQL Server subclasses skip this step.
     */
    protected void copyConstraints(int jobStepId, int oldPfvId, int newPfvId){
    	int count; 
        
        log(jobStepId,"Copying Meta Constraint Information (Parent constraints) ");
        count = amJdbcTemplate.update( COPY_META_CONSTRAINTS_PARENT,homePlatformId,new Object[] { newPfvId,newPfvId,oldPfvId});
        log(jobStepId,"Completed copying parent constraint information, Inserted  " + count + " records");
        log(jobStepId,"Copying meta constraint information (Child Constraints)");
        count = amJdbcTemplate.update( COPY_META_CONSTRAINTS_DEPENDENT,homePlatformId,new Object[]{newPfvId,newPfvId,newPfvId,oldPfvId});
        log(jobStepId,"Completed copying child constraint information , Inserted " + count + " records");      
    }
    
    /**
     * Only negative ids can be deleted. An id of 0 or above is rejected before any row is touched.
     * Child rows are removed before the PFV row.
     */
    public void deletePfv(int jobStepId, int pfvId) {
		if(pfvId > -1){
			throw new RuntimeException("Standard application versions cannot be deleted.");
		}
		
		deleteRecordsfromOtherTables(jobStepId, pfvId);
		deleteRecordsFromPfvTable(jobStepId, pfvId);
    }

    private void deleteRecordsFromPfvTable(int jobStepId, int pfvId) {
    	int count=0;
        log(jobStepId,"Deleting Product Family Version Information ");
        count =amJdbcTemplate.update(DELETE_PRODUCT_FAMILY_VERSION ,homePlatformId, new Object[] {pfvId});
        log(jobStepId,"Completed deleting product family version information, deleted "+ count + " records");
    }
    
    /**
     * Removes every meta row of the PFV, from constraint columns first to schemas last, and then
     * unregisters it. The PFV row itself is left in place, and copyPFV relies on this when
     * resuming. Each statement gets pfvId as its only argument.
     */
    private void deleteRecordsfromOtherTables(int jobStepId, int pfvId) {
    	int count=0;
        Object args[]={pfvId};
        log(jobStepId,"Deleting Constraint Column information");
        count =amJdbcTemplate.update(DELETE_META_CONS_COLUMNS ,homePlatformId, args);
        log(jobStepId,"Completed deleting constraint column information , deleted " + count + " records");
        log(jobStepId,"Deleting Constraint information");
        count= amJdbcTemplate.update(DELETE_META_CONSTRAINTS,homePlatformId, args);
        log(jobStepId,"Completed deleting constraint information , deleted " + count + " records");
        log(jobStepId,"Deleting Application Table information");
        count=amJdbcTemplate.update(DELETE_META_APPLICATION_TABLES, homePlatformId,args );
        log(jobStepId,"Completed deleting Application table information, deleted  " + count + " records");
        log(jobStepId,"Deleting Column information");
        count=amJdbcTemplate.update(DELETE_META_COLUMNS,homePlatformId, args);
        log(jobStepId,"Completed deleting column information , deleted " + count + " records");
        log(jobStepId,"Deleting Table information");
        count=amJdbcTemplate.update(DELETE_META_TABLES,homePlatformId, args);
        log(jobStepId,"Completed deleting table information, deleted " + count + " records");
        log(jobStepId,"Deleting Meta Application Information ");
        count=amJdbcTemplate.update(DELETE_META_APPLICATIONS,homePlatformId, args);
        log(jobStepId,"Completed deleting meta application information , deleted " + count + " records");
        log(jobStepId,"Deleting Schema information");
        count= amJdbcTemplate.update(DELETE_META_SCHEMAS,homePlatformId ,args );
        log(jobStepId,"Completed deleting schema information , deleted " + count + " records");
        log(jobStepId,"Unregistering the schema");
        amJdbcTemplate.update(DELETE_AM_PRODUCT_PFV,homePlatformId,args);
        log(jobStepId,"Completed Unregistering the Product Family");
    }
    public AMJdbcTemplate getAmJdbcTemplate() {
        return amJdbcTemplate;
    }

    public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
        this.amJdbcTemplate = amJdbcTemplate;
    }

    public int getHomePlatformId() {
        return homePlatformId;
    }

    public void setHomePlatformId(int homePlatformId) {
        this.homePlatformId = homePlatformId;
    }
    
    /**
     * Looks up the log advice bean on every call. Messages are keyed by jobStepId so progress can
     * be followed per job step.
     */
    protected static void log(int jobStepId, String msg) {
        ((AMEngineLogAdvice) AMBeanFactory.get("amEngineLogAdvice")).message(jobStepId, msg);
    }
    
    public static void main(String args[]) {
        BasicDataSource dataSource = new BasicDataSource();
        dataSource.setDriverClassName("oracle.jdbc.driver.OracleDriver");
        dataSource.setUrl("jdbc:oracle:thin:@db.example:1521:PL9205");
        dataSource.setUsername("example_user");
        dataSource.setPassword("<password>");
        AMJdbcTemplate jdbcTemplate = new AMJdbcTemplate(dataSource);
        CopyProductFamilyVersionDAOImpl copyPFV = new CopyProductFamilyVersionDAOImpl();
        copyPFV.setAmJdbcTemplate(jdbcTemplate);
        
        System.out.println("job is done");
    }
    
}
