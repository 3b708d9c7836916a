/*
 * Runs a metadata-import (mining) job step against a source database. execute reads connection and
 * filter settings from the argument map, decrypts the passwords, derives platform details and
 * packs everything into a MiningParamsBean. That bean carries a JDBC template for the source and,
 * when configured, an open connection to a separate ID database. It is handed to one MiningThread,
 * which is registered as a job step thread and queued through AMThreadQueueManager. The
 * homePlatformId field, set through setAMHome before execute, selects the repository platform for
 * DAO lookups, the PeopleSoft check query and the platform name placed in the bean.
 */
package com.vallaza.services.impl;

import com.vallaza.aop.AMEngineLogAdvice;
import com.vallaza.command.bean.MiningParamsBean;
import com.vallaza.dao.JobStepThreadDAO;
import com.vallaza.dao.MiningDAO;
import com.vallaza.domain.impl.DbDataRepositoryBean;
import com.vallaza.encrypt.Encryptor;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.jdbc.AMJdbcTemplate;
import com.vallaza.jdbc.JdbcTemplateFactory;
import com.vallaza.services.Service;
import com.vallaza.services.thread.AMThread;
import com.vallaza.services.thread.AMThreadQueueManager;
import com.vallaza.services.thread.MiningThread;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;

public class MiningServiceImpl implements Service {

	/**
	 * Platform id of the home repository. It defaults to 1, which equals ANY and so maps to
	 * "ORACLE" in getHome until setAMHome replaces it.
	 */
	private int homePlatformId = 1;
	/**
	 * Platform ids that getHome compares against homePlatformId to choose a platform family name.
	 */
	private static final int ANY							= 1;
	private static final int SQL_SERVER_2005                = 4;
    private static final int SQL_SERVER_2000                = 12;
    private static final int SQL_SERVER_2008                = 26;
    private static final int SQL_SERVER_2012                = 55;
    private static final int ORACLE_8i                      = 5;
    private static final int ORACLE_9i                      = 6;
    private static final int ORACLE_10g                     = 14;
    private static final int ORACLE_11g                     = 21;
    private static final int DB2_UDB                        = 30;
	/**
	 * Query key resolved by AMJdbcTemplate for the home platform; isItPSPFV treats any positive
	 * count it returns as a PeopleSoft PFV.
	 */
	public static final String IS_PEOPLESOFT_PFV		     			= "MINING#IS_PEOPLE_SOFT_PFV#QUERY";
	
	private static final Log logger = LogFactory.getLog(MiningServiceImpl.class);

    /**
     * Only INLUDE_TBLS_FORMAT, EXCLUDE_TBLS_FORMAT and SAP_MINING may be absent from args. Every
     * other key read here is dereferenced directly, so a missing one throws a NullPointerException
     * before any thread is created.
     */
    @Override
	public void execute(Integer jobId, Integer jobStepId, Map<String, Object> args)
	 	throws Exception
	{   	
    	logger.info("Beginning of execute in MiningServiceImpl");
    	
    	
    	String includeTblsPattern = null;
    	String excludeTblsPattern = null;
    	String mineChildren = null;
    	String miningConnection = null;
    	String mineExistingTbls = null;
    	String schemas = null;
    	String driver = null;
    	String username = null;
    	String encryptedpassword = null;
    	String dbType = null;
    	long pfvId = 0l;
    	String mineApps = null;
    	String release = null;
    	String includeViews = null;
    	boolean physical = false;
    	boolean logical = false;
    	//Id Accounts connection details
    	String idConnection = null;
    	String idDriver = null;
    	String idDbType = null;
    	String idUser = null;
    	Connection idConn = null;
    	String password = null;
    	String sqlServerServiceName = "";
    	AMEngineLogAdvice advice = new AMEngineLogAdvice();
   	 	boolean commitTransaction = false;
   	 	String sapMining = "";
    	
	    	if(args.get("INLUDE_TBLS_FORMAT") != null)
	    		includeTblsPattern = args.get("INLUDE_TBLS_FORMAT").toString();
	    	if(args.get("EXCLUDE_TBLS_FORMAT") != null)
	    		excludeTblsPattern = args.get("EXCLUDE_TBLS_FORMAT").toString(); 	
	    	mineChildren = args.get("MINE_CHILD_TBLS").toString();   
	    	mineExistingTbls = args.get("MINE_EXISTING_TBLS").toString();
	    	mineApps = args.get("MINE_APPS").toString();
	    	miningConnection = args.get("MINING_URL").toString();    	
			schemas = args.get("SCHEMAS").toString();			
	    	driver = args.get("DRIVER").toString();
	    	username = args.get("USERNAME").toString();
	    	encryptedpassword = args.get("PASSWORD").toString();
	    	dbType = args.get("DBTYPE").toString();
	    	pfvId = Long.parseLong(args.get("PFVID").toString());
	    	release = args.get("RELEASE").toString();
	    	includeViews = args.get("INCLUDE_VIEWS").toString();
	    	// Boolean.valueOf yields true only for "true" in any letter case, so values such as
	    	// "Y" give false.
	    	physical = Boolean.valueOf(args.get("PHYSICAL").toString());
	    	logical = Boolean.valueOf(args.get("LOGICAL").toString());
	    	Object sapMiningArg = args.get("SAP_MINING");
	    	// A missing SAP_MINING becomes an empty string, so the bean never receives null for
	    	// it.
	    	sapMining = sapMiningArg != null ? sapMiningArg.toString() : null;
	    	if(sapMining == null)
	    		sapMining = "";
	    	logger.info("sapmining is *"+sapMining+"*");
	    	Encryptor enc = (Encryptor)AMBeanFactory.get("encryptor");
	    	// Both the source and the ID passwords arrive encrypted and are decrypted with the
	    	// shared encryptor bean before any connection is opened.
	    	password = enc.decrypt(encryptedpassword);
	    	if(dbType.equalsIgnoreCase("MICROSOFT_SQL_SERVER")){
	    		// The SQL Server service name is the text after the last '=' in the URL, so
	    		// "...;instanceName=SQL1" gives "SQL1". A URL with no '=' yields the whole URL,
	    		// because lastIndexOf returns -1 and the substring starts at 0.
	    		sqlServerServiceName = miningConnection.substring(miningConnection.lastIndexOf("=")+1,miningConnection.length());
	    		logger.info("Fetching sqlServerServiceName---"+sqlServerServiceName);
	    	}
	    	else if(dbType.equalsIgnoreCase("ORACLE"))
    		{
	    		// Oracle usernames are upper-cased here, matching how Oracle stores unquoted
	    		// identifiers.
	    		username = username.toUpperCase();
    		}
	    	
	    		logger.info("Mining connection url : "+miningConnection);
				
				ArrayList<String> schemaNames = new ArrayList<String>();
				// Splits SCHEMAS on commas, so "PO,AP" gives [PO, AP]. Empty tokens are dropped,
				// so "PO,,AP" still gives two schemas, while surrounding spaces stay part of the
				// names.
				StringTokenizer st1 = new StringTokenizer(schemas,",");
				while (st1.hasMoreTokens()) 
				{
					schemaNames.add(st1.nextToken());
				}
				st1 = null;
				
				logger.info("Schemas to import metadata from: "+schemaNames);
				logger.info("Patterns---include pattern : "+includeTblsPattern);
				logger.info("Patterns---exclude pattern : "+excludeTblsPattern);
				
				advice.message(jobStepId,"Schemas to import metadata from: "+schemaNames);
	    		// Template bound to the source database being mined, built with the decrypted
	    		// password.
	    		JdbcTemplate jdbctemplate = JdbcTemplateFactory.getJdbcTemplateForMining(miningConnection, username,password,driver);
   				MiningDAO miningDAO = (MiningDAO)AMBeanFactory.get("miningDAO");
		    	// Queries the home repository, so homePlatformId must already hold the right
		    	// platform.
		    	boolean isPS = isItPSPFV(pfvId);
		    	String homePlatform = getHome(miningDAO);
		    	MiningParamsBean bean = new MiningParamsBean();
		    	bean.setMiningJdbcTemplate(jdbctemplate);
		    	bean.setDbType(dbType);
		    	bean.setAdvice(advice);
		    	bean.setJobStepId(jobStepId);
		    	bean.setIncludeTblsPattern(includeTblsPattern);
		    	bean.setExcludeTblsPattern(excludeTblsPattern);
		    	bean.setMineChildren(mineChildren);
		    	bean.setMineExistingTbls(mineExistingTbls);
		    	bean.setMineApps(mineApps);
		    	bean.setMiningConnection(miningConnection);
		    	bean.setDriver(driver);
		    	bean.setSchemas(schemaNames);
		    	bean.setUsername(username);
		    	bean.setPassword(password);
		    	bean.setPfvId(pfvId);
		    	bean.setRelease(release);
		    	bean.setIncludeViews(includeViews);
		    	bean.setPhysical(physical);
		    	bean.setLogical(logical);
		    	bean.setSqlServerServiceName(sqlServerServiceName);
		    	bean.setPSPFV(isPS);
		    	bean.setHomePlatform(homePlatform);
		    	bean.setSapMining(sapMining);
		    	
	    	    // ID_URL holds either the word INTERNAL, in any case, or a JDBC URL for a separate
	    	    // ID accounts database.
	    	    idConnection = (String)args.get("ID_URL");
	    	    idDriver = args.get("ID_DRIVER").toString();
	    	    idDbType = args.get("ID_DBTYPE").toString();
	    	    String encryptedIdPassword = args.get("ID_PASSWORD").toString();	    	    
	    	    String idPassword = enc.decrypt(encryptedIdPassword);
	    	    idUser = args.get("ID_USER").toString();
	    	    logger.info("Id password decrypted for user "+idUser);
	    	    logger.info("ID connection url : "+idConnection);
	    	    // The ID database type is recorded even for the internal case; only the external
	    	    // case sets the external flag and supplies an open connection.
	    	    bean.setIdConndbType(idDbType);
	    	    if(isExternalIdConn(idConnection)){
	    	    	logger.info("ID connection is external");
		    	    JdbcTemplate idConnectionTemp = JdbcTemplateFactory.getJdbcTemplateForMining(idConnection, idUser,idPassword,idDriver);
		    	    bean.setExternalIdConn(true);
		    	    // This method opens the connection and hands it to the bean without closing
		    	    // it, unless a later step here fails before the thread is queued.
		    	    idConn = idConnectionTemp.getDataSource().getConnection();
		    	    bean.setIdConn(idConn);
	    	    }
	    	    
	    	    List<AMThread> amThreadList = new ArrayList<AMThread>();
	    	    // The thread is first registered in the job step thread table, so the id returned
	    	    // there can be set on the thread before it is queued.
	    	    try {
	/* Creating a new thread */
	    	    MiningThread miningThread = new MiningThread(1, miningDAO, homePlatformId, bean);
	    	    String threadName = "MINING_THREAD";
	    		miningThread.setThreadName(threadName);	   		
		   		JobStepThreadDAO amJobStepThreadDAO = (JobStepThreadDAO)AMBeanFactory.get("jobStepThreadDAO", homePlatformId);
		   		
		   		   		
		   		// The empty array means this thread has no parent threads to wait on.
		   		int newThreadId = amJobStepThreadDAO.insertNewJobStepThreadDetails(jobStepId, threadName, new int[] {});
		   		
		   		miningThread.setJobId(jobId);
		   		miningThread.setJobStepId(jobStepId);
		   		miningThread.setThreadId(newThreadId);
		   		miningThread.setParentThreadIds(new int[] {});
		   		miningThread.setAmHomePlatformId(homePlatformId);
		   		
		   		amThreadList.add(miningThread);
		   		AMThreadQueueManager.queueThreadList(amThreadList);
	    	    } catch (Exception e) {
	    	    	if (idConn != null)
	    	    		idConn.close();
	    	    	throw e;
	    	    }
		   		
		   		Exception errorStack = null;
		   		int errorCount = 0;
		   		// Checks the status of the single queued thread. A thread that is not completed
		   		// and is flagged as errored has its stored exception rethrown to the caller;
		   		// otherwise completion is printed.
		   		for (AMThread amThread : amThreadList)
		   		{
		   			MiningThread miningThread = (MiningThread)amThread;
		   			if (!miningThread.isCompleted() && miningThread.isErrored())
		   			{
		   				errorCount++;
			   			errorStack = miningThread.getErrorStack();
			   			throw errorStack;
		   			}
		   			else
		   			{
		   				System.out.println("Thread manager status for thread "+miningThread.getThreadName()+" : Completed");
		   			}
		   		}
	  }
	
	
	 /**
	  * Runs execute directly with a sample settings map and job and step ids of 0, printing any
	  * exception.
	  */
	 public static void main(String[] args) 
	 {	 	
	 	Map<String, Object> paramsmap = new HashMap<String, Object>();
	 	paramsmap.put("INLUDE_TBLS_FORMAT", "A");
	 	paramsmap.put("EXCLUDE_TBLS_FORMAT", "B");
	 	paramsmap.put("MINE_CHILD_TBLS", "Y");
	 	paramsmap.put("IS_PEOPLESOFT", "N");
	 	paramsmap.put("ILMHOME_URL", "http://10.3.2.203:8080");
	 	paramsmap.put("MINING_URL", "jdbc:oracle:thin:@203.0.113.72:1526:VIS10");
	 	paramsmap.put("MINE_EXISTING_TBLS", "Y");
	 	paramsmap.put("SCHEMAS", "PO,AP");
	 	paramsmap.put("DRIVER", "oracle.jdbc.OracleDriver");
	 	paramsmap.put("USERNAME", "system");
	 	paramsmap.put("PASSWORD", "PASSWORD_PLACEHOLDER");	 	
	 	try {
			new MiningServiceImpl().execute(0,0,paramsmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Copies the platform id from the repository bean; this must happen before execute, since the
	 * DAO lookups and queries there depend on it.
	 */
	@Override
	public void setAMHome(DbDataRepositoryBean dbBean)
	{
		setHomePlatformId(dbBean.getPlatformId());
	}
	
    public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}

	
	public int getHomePlatformId() {
		return homePlatformId;
	}

	 /**
	  * Any value other than INTERNAL, compared case-insensitively, counts as external; a null
	  * value throws a NullPointerException.
	  */
	 private boolean isExternalIdConn(String idConnection){
		 if(idConnection.equalsIgnoreCase("INTERNAL"))
			 	return false;
			else
				return true; 
	    }	
	 
	 /**
	  * Maps homePlatformId to a family name. For example, 14 (ORACLE_10g) gives "ORACLE", 30
	  * (DB2_UDB) gives "DB2_UDB", and an unlisted id gives an empty string.
	  */
	 public String getHome(MiningDAO miningdao){
			String homePlatform = "";
			logger.info("In getHome homePlatformId: "+homePlatformId);
			if(homePlatformId == SQL_SERVER_2000 || homePlatformId == SQL_SERVER_2005 || homePlatformId == SQL_SERVER_2008 || homePlatformId == SQL_SERVER_2012)
				homePlatform = "SQL_SERVER"; 
			
			else if(homePlatformId == ORACLE_8i || homePlatformId == ORACLE_9i || homePlatformId == ORACLE_10g || homePlatformId == ORACLE_11g|| homePlatformId == ANY){
				homePlatform = "ORACLE"; 
			}
			else if(homePlatformId == DB2_UDB){
				homePlatform = "DB2_UDB";
			}
			return homePlatform;
		}
	 /**
	  * Returns true when the PeopleSoft PFV query, run on the home platform with pfvId as its only
	  * bind value, counts more than zero rows.
	  */
	 public boolean isItPSPFV(long pfvId) throws Exception {
			AMJdbcTemplate amJdbcTemplate = (AMJdbcTemplate)AMBeanFactory.get(AMJdbcTemplate.BEAN_NAME);
			int count = amJdbcTemplate.queryForInt(IS_PEOPLESOFT_PFV,homePlatformId, new Object[]{pfvId});
			if(count>0)
				return true;
			else
				return false;
		}
}
