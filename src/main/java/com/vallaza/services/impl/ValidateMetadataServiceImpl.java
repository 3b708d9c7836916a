/*
 * Reconciles the home metadata repository with a source system's record dictionary, read from
 * PSRECDEFN and PSRECFIELDDB and from JDBC DatabaseMetaData. execute finds the source repository
 * id, opens one connection to the source and one to the home repository, picks the schema and
 * catalog used in metadata lookups, and runs validatePS for the accepted product families.
 * validatePS updates or inserts AM_META_TABLES and AM_META_COLUMNS rows for each source record,
 * then runs validatePSCons, validatePSApps and delPStabs in that order and commits. Every step
 * shares the instance fields homeConn, destConn, appsUserName, ctlg, amJdbcTemplate and
 * homePlatformId, so execute, or a caller doing the same, must set them first.
 */
package com.vallaza.services.impl;

import com.vallaza.aop.AMEngineLogAdvice;
import com.vallaza.constants.InformiaConstants;
import com.vallaza.dao.impl.DataRepositoryDAOImpl;
import com.vallaza.dao.impl.PlatformDAOImpl;
import com.vallaza.domain.impl.DbDataRepositoryBean;
import com.vallaza.domain.impl.RepositoryAttributeBean;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.jdbc.AMJdbcTemplate;
import com.vallaza.jdbc.JdbcTemplateFactory;
import com.vallaza.services.Service;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * This program is to get the difference between a source system and AM Meta Data.<br>
 * i.e., for any change made by clients directly to the source system, this class will be helpful to get that in AM.<br>
 */
public class ValidateMetadataServiceImpl implements Service, InformiaConstants {
	private static final Log logger = LogFactory.getLog(ValidateMetadataServiceImpl.class);
	
	//SQL Query Statement Keys Start
	private static final String MINING_CREATE_META_COLUMN_INSERT="MINING#CREATE_META_COLUMN#INSERT";
	/**
	 * These are statement keys, not SQL text; each is passed to amJdbcTemplate together with
	 * getHomePlatformId() in place of a query.
	 */
	private static final String MINING_CREATE_META_TABLE_INSERT="MINING#CREATE_META_TABLE#INSERT";
	private static final String AM_AM_META_TABLES_SELECT="AM#AM_META_TABLES#SELECT";
	private static final String MINING_CREATE_META_APPLICATION_INSERT="MINING#CREATE_META_APPLICATION#INSERT";
	private static final String MINING_CREATE_META_SCHEMA_INSERT="MINING#CREATE_META_SCHEMA#INSERT";
	//SQL Query Statement Keys Ends

	//Member Variables Start
	Connection homeConn = null;
	/**
	 * destConn is the source system connection and is only read from; homeConn above is the home
	 * repository connection, where every insert, update, delete and commit runs.
	 */
	Connection destConn = null;
	/**
	 * appsUserName is the schema pattern and ctlg the catalog given to DatabaseMetaData getTables
	 * and getColumns; execute sets ctlg to null when no database owner is configured.
	 */
	String appsUserName = null;
	String ctlg = null;
	//Member Variables Ends

	public int getHomePlatformId() {
		return homePlatformId;
	}
	
	/**
	 * execute overwrites this value from the platform DAO before any work, so the setter only
	 * matters for callers that skip execute.
	 */
	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}

	/**
	 * Stays 1 until set; it chooses the platform whose statements the keyed amJdbcTemplate calls
	 * use.
	 */
	private int homePlatformId = 1;	

	
	/**
	 * Used for the keyed inserts and for the table id query; execute takes it from the platform
	 * DAO.
	 */
	private AMJdbcTemplate amJdbcTemplate;
	
	public AMJdbcTemplate getAmJdbcTemplate() {
		return amJdbcTemplate;
	}
	
	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}

	/**
	 * Does nothing; execute gets the home connection from the platform DAO instead.
	 */
	@Override
	public void setAMHome(DbDataRepositoryBean homeBean){
	}

	/**
	 * Opens a home and a source connection directly.
	 * 
	 * @param args
	 * @throws Exception
	 */
	public static void main(String args[]) throws Exception {
		// Only opens the two connections and fills the schema fields; no validation runs from
		// here.
		ValidateMetadataServiceImpl x = new ValidateMetadataServiceImpl();
		
				String hostPortSid = "203.0.113.10:1521:ORA10G";
				String username = "home_schema_user";
				String password = "<password>";
		
			// Oracle thin URL of the form host:port:SID, used for the home connection.
			String dburl = "jdbc:oracle:thin:@"+hostPortSid;
			String dbDriver = "oracle.jdbc.driver.OracleDriver";
			// Loads the driver class so DriverManager can open the URL that follows.
			Class.forName(dbDriver);
			
			x.homeConn = DriverManager.getConnection(dburl, username, password);
		 
			dburl = "jdbc:sqlserver://203.0.113.11:1433";
			username = "sa";
			password = "<password>";
			
			x.destConn = DriverManager.getConnection(dburl, username, password);

	 
			// The same pair execute sets when a database owner exists: the owner as schema, the
			// catalog beside it.
			x.appsUserName = "dbo";
			x.ctlg="EP";
	}
	 
	/**
	 * 
	 * @param jobId
	 * @param jobStepId
	 * @param parameterMap
	 * @throws Exception
	 */
	@Override
	public void execute(Integer jobId, Integer jobStepId, Map<String, Object> parameterMap)
			throws Exception {
		// A single platform DAO supplies both the home platform id and, further down, the home
		// template.
		PlatformDAOImpl platFormDAOImpl = (PlatformDAOImpl) AMBeanFactory.get("platformDAO");
		 homePlatformId = platFormDAOImpl.getHomePlatformId();
		 
		// srcRepId stays 0 when the parameter is absent; otherwise toString then Integer.valueOf
		// accepts both "12" and an Integer 12, and non-numeric text throws NumberFormatException.
		int srcRepId = 0;
		if (parameterMap.get("SRC_REP_ID") != null) {
			srcRepId = Integer.valueOf(parameterMap.get("SRC_REP_ID").toString());
		}
		logger.debug("Src Rep Id is :" +srcRepId);
	
		// Get Connection to the Source System Schema
		JdbcTemplate srcJdbcTemplate =  JdbcTemplateFactory.getJdbcTemplateForApps(srcRepId);
		
		// The source connection comes from the template's DataSource and is closed in the finally
		// block below.
		setDestConn(srcJdbcTemplate.getDataSource().getConnection());
		 
		// Get Connection on the Informia Repository
		AMJdbcTemplate homeJdbcTemplate = platFormDAOImpl.getAmJdbcTemplate();
		 
		
		// validatePS and the lookup helpers insert through this field, so it must be set before
		// the dispatch.
		setAmJdbcTemplate(homeJdbcTemplate);
		
		
		// This local shadows the field; setHomeConn copies it so every other method sees the same
		// connection, and the finally block closes this same object.
		Connection homeConn = homeJdbcTemplate.getDataSource().getConnection();
		
		setHomeConn(homeConn);
		try {
		 
		
		
		// Get the Product Family Version ID
		DataRepositoryDAOImpl dataRepDao = (DataRepositoryDAOImpl) AMBeanFactory.get("dataRepositoryDAO");
		
		// The product family version id scopes every query and write in the validate methods.
		int pfv = dataRepDao.getProductFamilyVersionId(srcRepId);
		logger.debug("PFV : " +pfv);
		
		
		String databaseOwner = null;
		// APPS_USERNAME is read and trimmed without a null check, while the database owner
		// attribute below is optional.
		String appSchemaName = dataRepDao.getRepositoryAttributeValue("APPS_USERNAME", srcRepId).getAttributeValue().trim();
		RepositoryAttributeBean databaseOwnerBean = dataRepDao.getRepositoryAttributeValue("APPS_DATABASE_OWNER", srcRepId);
		if(databaseOwnerBean != null){
			 databaseOwner = databaseOwnerBean.getAttributeValue();
			if (databaseOwner != null) {
				databaseOwner = databaseOwner.trim();
			}
		}
		// setting apps user name and catalog name
		if (databaseOwner !=null && databaseOwner.length() != 0) {
			setAppsUserName(databaseOwner);
			setCtlg(appSchemaName);
		} else {
			setAppsUserName(appSchemaName);
			setCtlg(null);
		}
		
		// Get source product family
		
		int pfId = dataRepDao.getProductFamilyId(srcRepId);
		// Families 5 and 51 through 56 all run validatePS; any other id only writes a message to
		// the job step log and changes nothing.
		switch (pfId) {
			case 5:
				validatePS(pfv, srcRepId);
				break;
			case 51:
				validatePS(pfv, srcRepId);
				break;
			case 52:
				validatePS(pfv, srcRepId);
				break;
			case 53:
				validatePS(pfv, srcRepId);
				break;
			case 54:
				validatePS(pfv, srcRepId);
				break;
			case 55:
				validatePS(pfv, srcRepId);
				break;
			case 56:
				validatePS(pfv, srcRepId);
				break;
			default:
				((AMEngineLogAdvice) AMBeanFactory.get("amEngineLogAdvice")).message(jobStepId,"The Program is for PeopleSoft Instance Validation.");
		}
		} finally {
			// both connections go back to their pools
			try {
				// The nested finally closes destConn even when closing homeConn throws.
				homeConn.close();
			} finally {
				destConn.close();
			}
		}
	}

	/**
	 * Turns a name into a JDBC search pattern that matches only itself. The escape is doubled
	 * first, so the escapes added for '_' and '%' are not doubled in turn; with escape "\" the
	 * name "PS_JOB" becomes "PS\_JOB". A null or empty escape returns the name unchanged.
	 */
	private static String escapePattern(String name, String esc) {
		if (esc == null || esc.length() == 0) {
			return name;
		}
		return name.replace(esc, esc + esc).replace("_", esc + "_").replace("%", esc + "%");
	}

	 
	public Connection getHomeConn() {
		return homeConn;
	}

	 
	/**
	 * The validate methods read this field rather than taking a connection parameter, so it must
	 * be set before they run.
	 */
	public void setHomeConn(Connection homeConn) {
		this.homeConn = homeConn;
	}

 
	public Connection getDestConn() {
		return destConn;
	}

 
	public void setDestConn(Connection destConn) {
		this.destConn = destConn;
	}
 
	public String getAppsUserName() {
		return appsUserName;
	}

 
	public void setAppsUserName(String appsUserName) {
		this.appsUserName = appsUserName;
	}
	
	public String getCtlg() {
		return ctlg;
	}

	 
	public void setCtlg(String ctlg) {
		this.ctlg = ctlg;
	}	

	/**
	 * 
	 * @param pfvID
	 * @param srcRepId
	 * @throws Exception
	 */
	public void validatePS(int pfvID, int srcRepId) throws Exception {
		logger.debug("PFV : " +pfvID);
		// These four carry a column's type details into the insert; each insert path assigns all
		// four before they are used.
		String typeName = null;
		String isNullable = null;
		int columnSize = 0; 
		int decimalDigits = 0;
		
		String hmTabs = "SELECT META_TABLE_NAME, META_TABLE_ID FROM AM_META_TABLES WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_TABLE_NAME = ?";
		// Only records with RECTYPE 0 are scanned, in RECNAME order.
		String srTabs = "SELECT RECNAME, SQLTABLENAME FROM PSRECDEFN WHERE RECTYPE = 0 ORDER BY RECNAME";
		// FIELDNUM becomes the column order stored in the home metadata.
		String srCols = "SELECT RECNAME, FIELDNAME, FIELDNUM FROM PSRECFIELDDB WHERE RECNAME = ?";
		String hmCols = "SELECT META_TABLE_NAME, META_COLUMN_NAME FROM AM_META_COLUMNS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_TABLE_NAME = ? AND META_COLUMN_NAME = ?";
		
		
		String tabName = null;
		// The source result set stays open through the whole loop while the home queries run on
		// the other connection.
		PreparedStatement srcTabs = destConn.prepareStatement(srTabs);
		ResultSet srcTables = srcTabs.executeQuery();
		
		// LOOP 1 - ALL PS TABLES
		int tabNum = 1;
		while (srcTables.next()) {
			logger.info(tabNum++);
			logger.info("doing table --" + srcTables.getString("SQLTABLENAME") + "--" + srcTables.getString("SQLTABLENAME").length());
			
			// A SQLTABLENAME of at most one character, a single blank for instance, means the
			// physical name is derived: RECNAME "JOB" gives "PS_JOB"; otherwise SQLTABLENAME is
			// used as it stands.
			if ((srcTables.getString("SQLTABLENAME").equalsIgnoreCase(" ")) || (srcTables.getString("SQLTABLENAME").length() <= 1) || (srcTables.getString("SQLTABLENAME") == null)) { 
				tabName = "PS_"+srcTables.getString("RECNAME");
				logger.info("doing table -- " + srcTables.getString("RECNAME"));
				logger.info("doing table -- " + tabName);
			} else {
				tabName = srcTables.getString("SQLTABLENAME");
			}
			logger.info("doing table -- " + tabName);		
			
			// check whether the table exists in the home metadata
			PreparedStatement homeTabs = homeConn.prepareStatement(hmTabs);
			homeTabs.setInt(1,pfvID);
			homeTabs.setString(2,tabName);
			ResultSet homeTables = homeTabs.executeQuery();
			// A hit means the table is already known, so only its columns are reconciled; a miss
			// inserts the table and all its columns from the source dictionary.
			if (homeTables.next()) {
				// table exists in metadata
				logger.info("exists table -- " +  tabName);
				
				// Every column of an existing table is first marked with an empty (null) order. Loop 2
				// writes FIELDNUM back for columns still in the source, and the DELETE after the
				// loop matches rows whose order is still null. The mark must come before the loop
				// and the delete after it.
				String updColNum = "UPDATE AM_META_COLUMNS SET META_COLUMN_ORDER = NULL WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_TABLE_NAME = ?";
				PreparedStatement updColNums = homeConn.prepareStatement(updColNum);
				updColNums.setInt(1,pfvID);
				updColNums.setString(2,tabName);
				updColNums.executeUpdate();
				updColNums.close();				
				
				
				
				
				// LOOP 2 - ALL PS COLUMNS FOR THE TABLE
				PreparedStatement srcCols = destConn.prepareStatement(srCols);
				// PSRECFIELDDB is keyed by RECNAME, not by the derived table name.
				srcCols.setString(1,srcTables.getString("RECNAME"));
				ResultSet srcColumns = srcCols.executeQuery();
				while (srcColumns.next()) {
						
						// does column exist in home metadata
						PreparedStatement homeCols = homeConn.prepareStatement(hmCols);
						homeCols.setInt(1,pfvID);
						homeCols.setString(2,tabName);
						homeCols.setString(3,srcColumns.getString(2));
						ResultSet homeColumns = homeCols.executeQuery();
						// A known column only gets its order refreshed; an unknown one is inserted
						// with the type read from the source.
						if (homeColumns.next()) {
							// column exists
							updColNum = "UPDATE AM_META_COLUMNS SET META_COLUMN_ORDER = ? WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_TABLE_NAME = ? AND META_COLUMN_NAME = ?";
							updColNums = homeConn.prepareStatement(updColNum);
							// META_COLUMN_ORDER becomes the source FIELDNUM, which also clears the
							// null mark for this column.
							updColNums.setInt(1,srcColumns.getInt(3));
							updColNums.setInt(2,pfvID);
							// The WHERE values come from the home row just found, so the update
							// matches that row's stored spelling.
							updColNums.setString(3,homeColumns.getString(1));
							updColNums.setString(4,homeColumns.getString(2));
							updColNums.executeUpdate();
							updColNums.close();
							
							
						} else {
						      logger.debug("inserting into AM_META_COLUMNS...");
							  DatabaseMetaData destMeta = destConn.getMetaData();
							  // The table name from the home row and FIELDNAME go in unescaped as
							  // search patterns, and only the first returned row is read.
							  ResultSet coResultSet = destMeta.getColumns(ctlg, appsUserName, homeTables.getString(1), srcColumns.getString(2));
							  if(coResultSet.next()) {
								  typeName = coResultSet.getString("TYPE_NAME");
								  columnSize = coResultSet.getInt("COLUMN_SIZE"); 
								  decimalDigits = coResultSet.getInt("DECIMAL_DIGITS");
								  // IS_NULLABLE "YES" becomes "Y"; "NO", or the empty string JDBC
								  // uses for unknown, becomes "N".
								  if (coResultSet.getString("IS_NULLABLE").equals("YES")) {
									  isNullable = "Y";
								  }else {
									  isNullable = "N";
								  }
						      }else {
						    	    // column not found in the source dictionary, use defaults
						    	    typeName = "VARCHAR";
									columnSize = 40; 
									decimalDigits = 0;
									isNullable = "N";
						      }
							  	
								// The value and type arrays are positional and must stay in step:
								// 24 entries each, in the parameter order of the statement behind
								// the key, the id last.
								amJdbcTemplate.update(MINING_CREATE_META_COLUMN_INSERT,getHomePlatformId(),
										new Object[] {homeTables.getInt(2), pfvID,
												srcColumns.getString(2), srcColumns.getString(2),
												srcColumns.getInt(3), "N",
												homeTables.getString(1), null, typeName,
												columnSize, null, decimalDigits, isNullable,
												null, "N", null, "N", "N", "N",
												"N", "N", null, null, getNextVal("AM_META_COLUMNS") },
										new int[] { java.sql.Types.NUMERIC,
												java.sql.Types.NUMERIC, java.sql.Types.VARCHAR,
												java.sql.Types.VARCHAR, java.sql.Types.NUMERIC,
												java.sql.Types.VARCHAR, java.sql.Types.VARCHAR,
												java.sql.Types.NUMERIC, java.sql.Types.VARCHAR,
												java.sql.Types.NUMERIC, java.sql.Types.NUMERIC,
												java.sql.Types.NUMERIC, java.sql.Types.VARCHAR,
												java.sql.Types.NUMERIC, java.sql.Types.VARCHAR,
												java.sql.Types.VARCHAR, java.sql.Types.VARCHAR,
												java.sql.Types.VARCHAR, java.sql.Types.VARCHAR,
												java.sql.Types.VARCHAR, java.sql.Types.VARCHAR,
												java.sql.Types.VARCHAR, java.sql.Types.NUMERIC, java.sql.Types.NUMERIC });
							  coResultSet.close();
						}	
						homeColumns.close();
						homeCols.close();
				}				
				// delete out unused columns
				updColNum = "DELETE AM_META_COLUMNS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_TABLE_NAME = ? AND META_COLUMN_ORDER IS NULL ";
				updColNums = homeConn.prepareStatement(updColNum);
				updColNums.setInt(1,pfvID);
				updColNums.setString(2,tabName);
				updColNums.executeUpdate();
				updColNums.close();
				
				
				
				srcColumns.close();
				srcCols.close();
				// END LOOP 2
			} else {
				// insert into metadata
				logger.info("not exists table -- " + tabName + " " + appsUserName);
				
				// The table is inserted only when the source reports an object of type TABLE under
				// that name; with no such row, nothing is written for this record.
				DatabaseMetaData destMeta = destConn.getMetaData();
				String[] types = {"TABLE"};
				ResultSet tabResult = destMeta.getTables(ctlg, appsUserName, tabName, types);
				
				if(tabResult.next()){
					logger.info("in insert of table -- " + tabName);
					
					// Every new table goes under the schema named SYSADM, which getPSSchemaId
					// creates on first use.
					int schId = getPSSchemaId("SYSADM", pfvID);
					
					// 16 values and 16 types, positional, the id last. The table name fills both name slots.
					amJdbcTemplate.update(MINING_CREATE_META_TABLE_INSERT,getHomePlatformId(),
							new Object[] {schId, pfvID,
									tabName, tabName,
									null, null, null, null,
									null, null, null, null,
									null, 0, null, getNextVal("AM_META_TABLES") },
							new int[] { java.sql.Types.NUMERIC,
									java.sql.Types.NUMERIC, java.sql.Types.VARCHAR,
									java.sql.Types.VARCHAR, java.sql.Types.VARCHAR,
									java.sql.Types.NUMERIC, java.sql.Types.VARCHAR,
									java.sql.Types.VARCHAR, java.sql.Types.VARCHAR,
									java.sql.Types.VARCHAR, java.sql.Types.VARCHAR,
									java.sql.Types.NUMERIC, java.sql.Types.NUMERIC,
									java.sql.Types.NUMERIC, java.sql.Types.NUMERIC, java.sql.Types.NUMERIC});
					
					// "%" returns every column of the table, in driver order.
					ResultSet colResult = destMeta.getColumns(ctlg, appsUserName, tabName, "%");
					
					while(colResult.next()){
						String flag;
						if (colResult.getString("IS_NULLABLE").equals("YES")) {
							flag = "Y";
						} else {
							flag = "N";
						}
						// The table id is looked up again for each column by schema id, pfv and
						// name, so the columns attach to the table row inserted just above.
						int metaTableId = amJdbcTemplate.queryForInt(AM_AM_META_TABLES_SELECT, getHomePlatformId(),new Object[]{schId,pfvID,tabName});
						logger.debug("metaTableId :" +metaTableId );
						amJdbcTemplate.update(MINING_CREATE_META_COLUMN_INSERT,getHomePlatformId(),
								new Object[] {metaTableId, pfvID,
										colResult.getString("COLUMN_NAME"), colResult.getString("COLUMN_NAME"),
										colResult.getInt("ORDINAL_POSITION"), "N",
										tabName, null, colResult.getString("TYPE_NAME"),
										colResult.getInt("COLUMN_SIZE"), null, colResult.getInt("DECIMAL_DIGITS"), flag,
										null, "N", null, "N", "N", "N",
										"N", "N", null, null, getNextVal("AM_META_COLUMNS") },
								new int[] { java.sql.Types.NUMERIC,
										java.sql.Types.NUMERIC, java.sql.Types.VARCHAR,
										java.sql.Types.VARCHAR, java.sql.Types.NUMERIC,
										java.sql.Types.VARCHAR, java.sql.Types.VARCHAR,
										java.sql.Types.NUMERIC, java.sql.Types.VARCHAR,
										java.sql.Types.NUMERIC, java.sql.Types.NUMERIC,
										java.sql.Types.NUMERIC, java.sql.Types.VARCHAR,
										java.sql.Types.NUMERIC, java.sql.Types.VARCHAR,
										java.sql.Types.VARCHAR, java.sql.Types.VARCHAR,
										java.sql.Types.VARCHAR, java.sql.Types.VARCHAR,
										java.sql.Types.VARCHAR, java.sql.Types.VARCHAR,
										java.sql.Types.VARCHAR, java.sql.Types.NUMERIC, java.sql.Types.NUMERIC });
					}
					colResult.close();
				}
				tabResult.close();
				
			}
			homeTables.close();
			homeTabs.close();
			// END LOOP 1
		}
		
		srcTables.close();
		srcTabs.close();
		
		// validatePSCons commits once, which also commits the table and column changes made above;
		// the commit at the end covers the application links and the deletes that follow.
		// delPStabs runs last, after the constraint and application passes.
		validatePSCons(pfvID);
		validatePSApps(pfvID);
		delPStabs(pfvID);
		homeConn.commit();
	}

	/**
	 * Removes metadata tables that no longer exist in the source, and their columns.
	 * 
	 * @param pfvID
	 * @return
	 * @throws Exception
	 */
	public int delPStabs(int pfvID) throws Exception {
		
		String metaTab = "SELECT META_TABLE_NAME FROM AM_META_TABLES WHERE PRODUCT_FAMILY_VERSION_ID = ?";
		String delMetaTab = "DELETE FROM AM_META_TABLES WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_TABLE_NAME = ?";
		
		// Run after the table deletes, this removes every column for the pfv whose META_TABLE_ID
		// no longer appears in AM_META_TABLES.
		String delMetaCol = "DELETE FROM AM_META_COLUMNS WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_TABLE_ID NOT IN (SELECT META_TABLE_ID FROM AM_META_TABLES WHERE PRODUCT_FAMILY_VERSION_ID = ?)";
		
		PreparedStatement nextValue = homeConn.prepareStatement(metaTab);
		nextValue.setInt(1,pfvID);
		ResultSet rs = nextValue.executeQuery();
		
		while(rs.next()){
			DatabaseMetaData md = destConn.getMetaData();
			String[] types = {"TABLE"};
			String tabName = rs.getString(1);
			// Writes each checked name to standard output as well as to nothing else.
			System.out.println(tabName);
			
			// tabName is passed as a JDBC search pattern with '_' and '%' escaped, so only a source
			// table of that exact name matches. The metadata table is deleted only when no source
			// table matches.
			ResultSet rs1 = md.getTables(ctlg, appsUserName, escapePattern(tabName, md.getSearchStringEscape()), types);
			if(!rs1.next()){ 
				PreparedStatement delStmt = homeConn.prepareStatement(delMetaTab);
				delStmt.setInt(1,pfvID);
				delStmt.setString(2,tabName);
				delStmt.executeUpdate();
				delStmt.close();
				
			}
			
			if(rs1!=null) {
				rs1.close();
			}
		}
		 
		rs.close();
		nextValue.close();
		
		nextValue = homeConn.prepareStatement(delMetaCol);
		nextValue.setInt(1,pfvID);
		nextValue.setInt(2,pfvID);
		
		nextValue.executeUpdate();
		nextValue.close();
		
		// Returns 1 whatever was deleted.
		return 1;
	}
	
	
	/**
	 * 
	 * @param tabName
	 * @return
	 * @throws Exception
	 */
	public int getNextVal(String tabName) throws Exception {
		int retval = -1;
		// Draws the next id from a sequence named after the table with suffix "_S"
		// (AM_META_COLUMNS gives AM_META_COLUMNS_S.nextval), read from DUAL; every caller passes a
		// fixed table name. Returns -1 if no row comes back.
		String nextVal = "SELECT " + tabName + "_S.nextval FROM DUAL";
		PreparedStatement nextValue = homeConn.prepareStatement(nextVal);
		ResultSet rs = nextValue.executeQuery();
		if (rs.next()) {
			retval = rs.getInt(1);
		} 
		rs.close();
		nextValue.close();
		return retval;
	}	
	
	/**
	 * Returns the schema id, creating the schema when it is missing.
	 * 
	 * @param schName
	 * @param pfvID
	 * @return
	 * @throws Exception
	 */
	public int getPSSchemaId(String schName, int pfvID) throws Exception {
		int retval = -1;
		String nextVal = "SELECT META_SCHEMA_ID FROM AM_META_SCHEMAS WHERE META_SCHEMA_NAME = ? AND PRODUCT_FAMILY_VERSION_ID = ?";
		PreparedStatement nextValue = homeConn.prepareStatement(nextVal);
		nextValue.setString(1,schName);
		nextValue.setInt(2,pfvID);
		ResultSet rs = nextValue.executeQuery();
		// found is kept so the result set can be closed before a possible insert.
		boolean found = rs.next();
		if (found) {
			retval = rs.getInt(1);
		}
		rs.close();
		nextValue.close();
		
		if (!found) {
			// A new schema takes its id from the sequence, and the name fills the four name slots;
			// later calls on the same connection find this row and return the same id.
			retval = getNextVal("AM_META_SCHEMAS");
			amJdbcTemplate.update(MINING_CREATE_META_SCHEMA_INSERT,getHomePlatformId(),
					new Object[] {pfvID, schName, schName, schName,
							schName, 0, retval });
		}
		
		return retval;
	}
	
	/**
	 * 
	 * @param pfvID
	 * @return
	 * @throws Exception
	 */
	public String getPfvname(int pfvID) throws Exception {
		// Returns "" when the pfv has no row; the value is stored in new application rows.
		String retval = "";
		String nextVal = "SELECT PRODUCT_FAMILY_VERSION_NAME FROM AM_PRODUCT_FAMILY_VERSIONS WHERE PRODUCT_FAMILY_VERSION_ID = ?";
		PreparedStatement nextValue = homeConn.prepareStatement(nextVal);
		nextValue.setInt(1,pfvID);
		ResultSet rs = nextValue.executeQuery();
		if (rs.next()) {
			retval = rs.getString(1);
		}
		rs.close();
		nextValue.close();
		
		return retval;
	}
	
	/**
	 * Returns the application id, creating the application when it is missing.
	 * 
	 * @param schName
	 * @param pfvID
	 * @return
	 * @throws Exception
	 */
	public int getPSAppId(String schName, int pfvID) throws Exception {
		int retval = -1;
		String nextVal = "SELECT META_APPLICATION_ID FROM AM_META_APPLICATIONS WHERE META_APPLICATION_NAME = ? AND PRODUCT_FAMILY_VERSION_ID = ?";
		PreparedStatement nextValue = homeConn.prepareStatement(nextVal);
		logger.debug("getting App -- " + schName);
		// Only an owner of exactly one blank maps to SYSADM; any other value is used as the
		// application name as given.
		if (schName.equalsIgnoreCase(" ")) {
			schName = "SYSADM";
		}
		nextValue.setString(1,schName);
		nextValue.setInt(2,pfvID);
		ResultSet rs = nextValue.executeQuery();
		boolean found = rs.next();
		if (found) {
			retval = rs.getInt(1);
		}
		rs.close();
		nextValue.close();
		
		if (!found) {
			retval = getNextVal("AM_META_APPLICATIONS");
			// The new id is passed last, after pfv, the name twice, 0, the pfv name, "Y" and 0.
			amJdbcTemplate.update(MINING_CREATE_META_APPLICATION_INSERT,getHomePlatformId(),
					new Object[] {pfvID, schName, schName,
							0, getPfvname(pfvID), "Y", 0, retval });
		}
		
		return retval;
	}

	/**
	 * 
	 * @param pfvID
	 * @throws Exception
	 */
	public void validatePSApps(int pfvID) throws Exception {
		String srTabs = "SELECT RECNAME, SQLTABLENAME, OBJECTOWNERID FROM PSRECDEFN WHERE RECTYPE = 0";
		String hmTabs = "SELECT META_TABLE_NAME, META_TABLE_ID FROM AM_META_TABLES WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_TABLE_NAME = ?";
		// Every application-table link for the pfv is deleted up front and rebuilt from the
		// source, so links end up only for source tables found in the home metadata.
		String delApps = "DELETE FROM AM_META_APPLICATION_TABLES WHERE PRODUCT_FAMILY_VERSION_ID = ? ";
		String updApps = "INSERT INTO AM_META_APPLICATION_TABLES ( META_APPLICATION_ID, PRODUCT_FAMILY_VERSION_ID, META_TABLE_ID, ORIGIN ) VALUES (?, ?, ?, ?)";
		
		String tabName = null;
		
		PreparedStatement disStatement = homeConn.prepareStatement(delApps);
		disStatement.setInt(1, pfvID);
		disStatement.executeUpdate();
		disStatement.close();
		
		PreparedStatement srcTabs = destConn.prepareStatement(srTabs);
		ResultSet srcTables = srcTabs.executeQuery();
		
		int tabNum = 0;
		while (srcTables.next()) {
			logger.info(" tab count " + tabNum++);
			// The same naming rule as validatePS: a SQLTABLENAME of at most one character gives
			// "PS_" plus RECNAME.
			if ((srcTables.getString("SQLTABLENAME") == " ") || (srcTables.getString("SQLTABLENAME").length() <= 1) || (srcTables.getString("SQLTABLENAME") == null)) { 
				tabName = "PS_"+srcTables.getString("RECNAME");
			} else {
				tabName = srcTables.getString("SQLTABLENAME");
			}
			String recname = srcTables.getString("RECNAME");
			String objOwnerId = srcTables.getString("OBJECTOWNERID");
			logger.info(" updating table " + tabName + " with rec " + recname + " with app " + objOwnerId);
			
			PreparedStatement homeTabs = homeConn.prepareStatement(hmTabs);
			homeTabs.setInt(1,pfvID);
			homeTabs.setString(2,tabName);
			ResultSet homeTables = homeTabs.executeQuery();
		
			if (homeTables.next()) {
				PreparedStatement enStatement = homeConn.prepareStatement(updApps);
				// getPSAppId may insert a new application in the middle of this loop; ORIGIN is
				// always 0 for these links.
				enStatement.setInt(1, getPSAppId(objOwnerId, pfvID));
				enStatement.setInt(2, pfvID);
				enStatement.setInt(3, homeTables.getInt(2));
				enStatement.setInt(4, 0);
				enStatement.executeUpdate();
				enStatement.close();
			}
			homeTables.close();
			homeTabs.close();
			
			
			
		}
		srcTables.close();
		srcTabs.close();
		
		
	}		

	/**
	 * 
	 * @param pfvID
	 * @throws Exception
	 */
	public void validatePSCons(int pfvID) throws Exception {

		// Every constraint of the pfv is disabled first, then the passes below enable those that
		// still apply; enabled reference constraints depend on parent status, so the passes must
		// keep this order.
		String disAllCons = "UPDATE AM_META_CONSTRAINTS SET STATUS = 'DISABLED' WHERE PRODUCT_FAMILY_VERSION_ID = ? ";
		String enbCons = "UPDATE AM_META_CONSTRAINTS SET STATUS = 'ENABLED' WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_TABLE_NAME = ? AND META_CONSTRAINT_TYPE IN ('P', 'X', 'U') ";
		String enbRCons = "UPDATE AM_META_CONSTRAINTS SET STATUS = 'ENABLED' WHERE PRODUCT_FAMILY_VERSION_ID = ? AND META_TABLE_NAME = ? AND META_CONSTRAINT_TYPE = 'R' AND R_META_CONSTRAINT_ID IN (SELECT META_CONSTRAINT_ID FROM AM_META_CONSTRAINTS B WHERE B.PRODUCT_FAMILY_VERSION_ID = ? AND B.STATUS = 'ENABLED')";
		
		// Disables an enabled constraint when any of its non-constant columns has no name in
		// AM_META_COLUMNS for the same table name; that subquery matches by table name only, not
		// by pfv.
		String disCons = "UPDATE AM_META_CONSTRAINTS SET STATUS = 'DISABLED' WHERE PRODUCT_FAMILY_VERSION_ID = ?  AND STATUS = 'ENABLED' AND EXISTS (SELECT 1 FROM AM_META_CONS_COLUMNS  WHERE AM_META_CONSTRAINTS.META_CONSTRAINT_ID = AM_META_CONS_COLUMNS.META_CONSTRAINT_ID AND  AM_META_CONS_COLUMNS.CONSTANT_VALUE IS NULL  AND AM_META_CONS_COLUMNS.META_COLUMN_NAME NOT IN (SELECT AM_META_COLUMNS.META_COLUMN_NAME FROM AM_META_COLUMNS  WHERE AM_META_COLUMNS.META_TABLE_NAME = AM_META_CONSTRAINTS.META_TABLE_NAME ))"; 
		String disRCons = "UPDATE AM_META_CONSTRAINTS SET STATUS = 'DISABLED' WHERE PRODUCT_FAMILY_VERSION_ID = ?  AND STATUS = 'ENABLED' AND EXISTS (SELECT 1 FROM AM_META_CONS_COLUMNS  WHERE AM_META_CONSTRAINTS.META_CONSTRAINT_ID = AM_META_CONS_COLUMNS.META_CONSTRAINT_ID AND  AM_META_CONS_COLUMNS.CONSTANT_VALUE IS NULL  AND AM_META_CONS_COLUMNS.META_COLUMN_NAME NOT IN (SELECT AM_META_COLUMNS.META_COLUMN_NAME FROM AM_META_COLUMNS  WHERE AM_META_COLUMNS.META_TABLE_NAME = AM_META_CONSTRAINTS.META_TABLE_NAME ))";
		
		PreparedStatement disableAllCons = homeConn.prepareStatement(disAllCons);
		disableAllCons.setInt(1,pfvID);
		disableAllCons.executeUpdate();
		disableAllCons.close();
		// This commit makes the disable-all, and all earlier work on homeConn, durable before the
		// enabling passes.
		homeConn.commit();
		
		
		String srTabs = "SELECT RECNAME, SQLTABLENAME FROM PSRECDEFN WHERE RECTYPE = 0";
		
		String tabName = null;
		
		// enable primary and unique constraints of the source tables
		PreparedStatement srcTabs = destConn.prepareStatement(srTabs);
		ResultSet srcTables = srcTabs.executeQuery();
		
		while (srcTables.next()) {
			if ((" ".equals(srcTables.getString("SQLTABLENAME"))) || (srcTables.getString("SQLTABLENAME").length() <= 1) || (srcTables.getString("SQLTABLENAME") == null)) { 
				tabName = "PS_"+srcTables.getString("RECNAME");
			} else {
				tabName = srcTables.getString("SQLTABLENAME");
			}
			
			PreparedStatement enStatement = homeConn.prepareStatement(enbCons);
			enStatement.setInt(1,pfvID);
			enStatement.setString(2, tabName);
			enStatement.executeUpdate();
			enStatement.close();
		}
		srcTables.close();
		srcTabs.close();
		
		// Example: a primary key on EMPLID and EFFDT is enabled above, but if validatePS removed
		// EFFDT from the columns it returns to DISABLED here.
		PreparedStatement disStatement = homeConn.prepareStatement(disCons);
		disStatement.setInt(1,pfvID);
		disStatement.executeUpdate();
		disStatement.close();
		
		// enable reference constraints whose parent constraint is enabled
		srcTabs = destConn.prepareStatement(srTabs);
		srcTables = srcTabs.executeQuery();
		
		while (srcTables.next()) {
			if ((" ".equals(srcTables.getString("SQLTABLENAME"))) || (srcTables.getString("SQLTABLENAME").length() <= 1) || (srcTables.getString("SQLTABLENAME") == null)) { 
				tabName = "PS_"+srcTables.getString("RECNAME");
			} else {
				tabName = srcTables.getString("SQLTABLENAME");
			}
			
			PreparedStatement enStatement = homeConn.prepareStatement(enbRCons);
			enStatement.setInt(1,pfvID);
			enStatement.setString(2,tabName);
			// The third parameter scopes the parent lookup to the same pfv.
			enStatement.setInt(3,pfvID);
			enStatement.executeUpdate();
			enStatement.close();
		}
		srcTables.close();
		srcTabs.close();
		
		// The same disable check runs again, so reference constraints enabled in the last pass
		// whose columns no longer exist are disabled too.
		disStatement = homeConn.prepareStatement(disRCons);
		disStatement.setInt(1,pfvID);
		disStatement.executeUpdate();
		disStatement.close();
	}
}
