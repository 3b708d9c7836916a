/*
 * Checks whether a repository definition's connection details can open database connections for up
 * to three login kinds (admin, apps, staging), and records any failure on the definition instead
 * of throwing. getJdbcTemplateForAll walks the attribute list. For each username attribute whose
 * matching password is non-blank, it calls validateJdbcTemplate, which builds a pool through
 * createJdbcTemplate and closes it again. createJdbcTemplate takes the driver and URL from the
 * platform record and lets attributes override them. It then fills the $HOST, $PORT and $SID
 * placeholders, picks the login and an optional schema, opens one test connection and may run a
 * schema-change statement.
 */
package com.vallaza.dao.impl;

import com.vallaza.constants.InformiaConstants;
import com.vallaza.dao.DataRepositoryValidateDAO;
import com.vallaza.dao.PlatformDAO;
import com.vallaza.domain.impl.DataRepositoryDefBean;
import com.vallaza.domain.impl.PlatformBean;
import com.vallaza.domain.impl.RepositoryAttributeBean;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.jdbc.AMJdbcTemplate;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;

public class DataRepositoryValidateDAOImpl implements
		DataRepositoryValidateDAO, InformiaConstants {

	private static final String HOST = "HOST";

	private static final String PORT = "PORT";

	private static final String SID = "SID";

	/**
	 * Placeholders in the JDBC URL that createJdbcTemplate replaces with the HOST, PORT and SID
	 * attribute values.
	 */
	private static final String HOST_VAR = "$HOST";

	private static final String PORT_VAR = "$PORT";

	private static final String SID_VAR = "$SID";

	/**
	 * The userType values createJdbcTemplate accepts, compared case-sensitively; any other value
	 * ends in the "Missing username and password." exception.
	 */
	private static final String STAGING = "STAGING";

	private static final String ADMIN = "ADMIN";

	private static final String APPS = "APPS";

	/**
	 * Replaced by the matching *_USERNAME value, but only when a separate login attribute is set.
	 */
	private static final String SQLSERVER_DATABASE_VAR = "$databaseName";

    /**
     * Optional login attributes: when one is non-empty it becomes the connection user, and the
     * *_USERNAME value becomes the schema to switch to.
     */
    public static final String REP_ADMIN_LOGIN = "ADMIN_LOGIN";
    public static final String REP_APPS_LOGIN = "APPS_LOGIN";
	public static final String REP_STAGING_LOGIN = "STAGING_LOGIN";

	/**
	 * A HOST value containing this separator is treated as a host list, paired by position with a
	 * PORT list split the same way.
	 */
	private static final String RAC_DELIMITER = ",";

	/**
	 * Statement text that, when returned for the schema-change key, means no statement is run.
	 */
	public static final String SKIP_SCHEMA_CHANGE = "SKIP_SCHEMA_CHANGE";

	/**
	 * Only validateTablespace reads this field; createJdbcTemplate is static and fetches its own
	 * template from the bean factory.
	 */
	private AMJdbcTemplate amJdbcTemplate;

	private int homePlatformId;

	private static Log log = LogFactory
			.getLog(DataRepositoryValidateDAOImpl.class);

	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;

	}

	public AMJdbcTemplate getAmJdbcTemplate() {
		return amJdbcTemplate;
	}

	public void setHomePlatformId(int platformId) {
		this.homePlatformId = platformId;
	}

	public int getHomePlatformId() {
		return homePlatformId;
	}
	
    /*
     * This method is used to Validate database connection
     */
	@Override
	public void getJdbcTemplateForAll(DataRepositoryDefBean dataRepositoryDefBeanObj) throws Exception {
		try 
		{
			List<RepositoryAttributeBean> attributes = dataRepositoryDefBeanObj
					.getRepositoryBeanList();
			
			// A fresh map replaces earlier per-field errors; it is keyed by the username
			// attribute's prompt so each error can be tied to that field.
			Map<String,String> newList = new HashMap<String,String>();
			dataRepositoryDefBeanObj.setMessagesMap(newList);
			dataRepositoryDefBeanObj.setMessages(null);
			// A test runs when the loop reaches a username attribute; each kind has its own catch,
			// so a failure in one kind does not skip the others.
			for (RepositoryAttributeBean repositoryAttrBeanObj : attributes) 
			{
				if ("ADMIN_USERNAME".equalsIgnoreCase(repositoryAttrBeanObj
						.getAttributeName())) {
					try {
						// A blank or absent password skips the test and records nothing for that
						// kind; getAttributeValue returns an empty string, not null, for an absent
						// attribute.
						if (getAttributeValue(attributes,
								"ADMIN_PASSWORD") != null
								 &&  getAttributeValue(attributes,
											"ADMIN_PASSWORD").trim().length() > 0)
							validateJdbcTemplate(dataRepositoryDefBeanObj, ADMIN);
					} catch (Exception e) {
						dataRepositoryDefBeanObj.getMessages().add(
								"Error Creating Admin Connection: "
										+ e.getMessage());
						// Nothing in this method sets the flag back to true.
						dataRepositoryDefBeanObj.setValidateFlag(false);
						newList.put(repositoryAttrBeanObj.getAttributePrompt(), "Error Creating Admin Connection:");
					}
				}
				if ("APPS_USERNAME".equalsIgnoreCase(repositoryAttrBeanObj
						.getAttributeName())) {
					try {
						if (getAttributeValue(attributes,
								"APPS_PASSWORD") != null
								&& getAttributeValue(attributes,
											"APPS_PASSWORD").trim().length() > 0)
							validateJdbcTemplate(dataRepositoryDefBeanObj, APPS);
					} catch (Exception e) {
						dataRepositoryDefBeanObj.getMessages().add(
								"Error Creating Apps Connection: "
										+ e.getMessage());
						dataRepositoryDefBeanObj.setValidateFlag(false);
						newList.put(repositoryAttrBeanObj.getAttributePrompt(), "Error Creating Apps Connection:");
					}
				}
				if ("STAGING_USERNAME".equalsIgnoreCase(repositoryAttrBeanObj
						.getAttributeName())) {
					try {
						if (getAttributeValue(attributes,
								"STAGING_PASSWORD") != null
								&& getAttributeValue(attributes,
											"STAGING_PASSWORD").trim().length() > 0)
							validateJdbcTemplate(dataRepositoryDefBeanObj, STAGING);
					} catch (Exception e) {
						dataRepositoryDefBeanObj.getMessages().add(
								"Error Creating Staging Connection: "
										+ e.getMessage());
						dataRepositoryDefBeanObj.setValidateFlag(false);
						newList.put(repositoryAttrBeanObj.getAttributePrompt(), "Error Creating Staging Connection:");
					}
				}
			
			}
			// The same map object was already set before the loop.
			dataRepositoryDefBeanObj.setMessagesMap(newList);
		} catch (Exception e) {
			// Failures outside the per-kind catches only clear the flag; no message is added.
			e.printStackTrace();
			dataRepositoryDefBeanObj.setValidateFlag(false);
		} catch (Error e) {
			e.printStackTrace();
			dataRepositoryDefBeanObj.setValidateFlag(false);
		}
	}
	

    /*
     * This method is used to validate jdbc template
     */
    private void validateJdbcTemplate(
            DataRepositoryDefBean dataRepositoryDefBeanObj, String userType)
            throws Exception {
        // Opening and closing the pool is the whole test; the template itself is discarded.
        JdbcTemplate jdbcTemplate = createJdbcTemplate(dataRepositoryDefBeanObj, userType);
        closeJdbcTemplate(jdbcTemplate);
    }

    private void closeJdbcTemplate(JdbcTemplate jdbcTemplate)
			throws SQLException {
		// The cast holds because createJdbcTemplate installs a BasicDataSource; closing it shuts
		// that pool down.
		BasicDataSource ds = (BasicDataSource) jdbcTemplate.getDataSource();
		ds.close();
	}

	/*
	 * returns jdbc template; JdbcTemplateFactory builds the connections of stored repositories with it too
	 */
	public static JdbcTemplate createJdbcTemplate(
            DataRepositoryDefBean dataRepositoryDefBeanObj, String userType) throws Exception {
		// On success the caller gets a template over a new pool and must close it; when the test
		// connection or schema change fails, the pool is closed here before rethrowing.
		JdbcTemplate template = new JdbcTemplate();
		BasicDataSource source = new BasicDataSource();
		List<RepositoryAttributeBean> attributes = dataRepositoryDefBeanObj
				.getRepositoryBeanList();
        // A static method has no injected fields, so the platform DAO comes from the bean factory.
        PlatformDAO platformDAO = (PlatformDAO)AMBeanFactory.get("platformDAO");
        PlatformBean platformBean = platformDAO.getPlatformDetails(dataRepositoryDefBeanObj.getPlatformId());
		String username = null;
		String password = null;
        String driver = platformBean.getDriverName();
        String url = platformBean.getJdbcUrl();
        // Non-blank JDBC_URL and DRIVER_NAME attributes take precedence over the platform
        // defaults.
        String jdbcUrl = getAttributeValue(attributes,"JDBC_URL");
		if(jdbcUrl != null && jdbcUrl.trim().length() > 0)
			url =  jdbcUrl;
		String driverName = getAttributeValue(attributes,"DRIVER_NAME");
		if(driverName != null && driverName.trim().length() > 0)
			driver =  driverName;
		if (driver == null)
			throw new Exception("Missing driver specification.");
		if (url == null)
			throw new Exception("Missing JDBC URL.");
		// Multi-host mode needs both a comma in HOST and a platform name containing ORACLE; a
		// missing HOST attribute yields an empty string, so the check does not throw.
		boolean isRAC = false;

		//If host contains ',' then it is RAC
		if (getAttributeValue(attributes, HOST).contains(RAC_DELIMITER))
			isRAC = true;

		//RAC Preprocessing. Deciding how to build the RAC URL string
		//                   based on the user input of RAC URLs.
		if (platformBean.getPlatformName().toUpperCase().contains("ORACLE")
				&& isRAC) {
			/*
			 * The URL pattern is expected to hold a single ADDRESS entry
			 * with $HOST and $PORT placeholders.
			 *
			 * The part of url before "(ADDRESS=" is kept. The ADDRESS entry,
			 * from "(ADDRESS=" up to the last "PORT))", is repeated once for
			 * each comma separated host and port. After that the load balance
			 * and failover settings and the rest of the url following the
			 * last "PORT)))" are appended.
			 */

			String url1 = url.substring(0,url.indexOf("(ADDRESS="));
			// Example: url A(ADDRESS=(HOST=$HOST)(PORT=$PORT)))B gives url1 "A" and url2
			// "(ADDRESS=(HOST=$HOST)(PORT=$PORT))". With HOST h1,h2 and PORT p1,p2 the loop yields
			// A(ADDRESS=(HOST=h1)(PORT=p1))(ADDRESS=(HOST=h2)(PORT=p2)), and the steps below
			// append ")", the load balance and failover settings and then B.
			String url2 = url.substring(url.indexOf("(ADDRESS="),url.lastIndexOf("PORT))")+6);
			StringTokenizer hostTokenizer =
				new StringTokenizer(getAttributeValue(attributes,HOST),RAC_DELIMITER);
			StringTokenizer portTokenizer =
				new StringTokenizer(getAttributeValue(attributes,PORT),RAC_DELIMITER);
			while (hostTokenizer.hasMoreTokens())
			{
				//lets make the url, place specified
				//host and port at the appropriate places
				String tempUrl = url2.replace(HOST_VAR,hostTokenizer.nextToken());
				// Ports are taken by position; a PORT list shorter than the HOST list makes
				// nextToken throw NoSuchElementException, which reaches the caller as a failure.
				tempUrl = tempUrl.replace(PORT_VAR,portTokenizer.nextToken());
				url1 = url1 + tempUrl;
			}
			//finally lets append ")" at the end.
            url1 = url1 + ")";
            // RAC Failover & Loadbalance
            url1 = url1 + "(LOAD_BALANCE = yes)(FAILOVER=ON)";
			//finally lets append remaining part of oracle url.
            url1  = url1 + url.substring(url.lastIndexOf("PORT)))")+7);
			// Replaces every $SID in the rebuilt URL, unlike the single replacements below.
			url1 = url1.replace(SID_VAR, getAttributeValue(attributes,
					SID));
            url = url1;
			log.debug("Jdbc URL: "+url);
		}

		//Now that we have the dynamic url , lets go ahead if its not RAC.
		// Or, when we have the RAC url string from above,
		// lets substitute the db details.
		if (url.contains(HOST_VAR)) {
			// Only the first occurrence of each placeholder is replaced; in multi-host mode $HOST
			// and $PORT are already gone, so these blocks find nothing.
			url = url.substring(0, url.indexOf(HOST_VAR)) + getAttributeValue(attributes, HOST)
					+ url.substring(url.indexOf(HOST_VAR) + HOST_VAR.length());
		}

		if (url.contains(PORT_VAR)) {
			url = url.substring(0, url.indexOf(PORT_VAR)) + getAttributeValue(attributes, PORT)
					+ url.substring(url.indexOf(PORT_VAR) + PORT_VAR.length());
		}
		if (url.contains(SID_VAR)) {
			url = url.substring(0, url.indexOf(SID_VAR)) + getAttributeValue(attributes, SID)
					+ url.substring(url.indexOf(SID_VAR) + SID_VAR.length());
		}

		// Both start empty, so without a login attribute no schema change is attempted later.
		String loginName = "";
		String schemaname = "";
		if (STAGING.equals(userType)) {
			// The three branches share one rule: a non-empty login attribute becomes the user, and
			// *_USERNAME becomes the schema and fills $databaseName; otherwise *_USERNAME is the
			// user.
			loginName =  getAttributeValue(attributes, REP_STAGING_LOGIN);
			if(loginName != null && loginName.length()>0){
				if (url.contains(SQLSERVER_DATABASE_VAR)) {
					url = url.substring(0, url.indexOf(SQLSERVER_DATABASE_VAR))
							+ getAttributeValue(attributes, "STAGING_USERNAME")
							+ url.substring(url.indexOf(SQLSERVER_DATABASE_VAR)
									+ SQLSERVER_DATABASE_VAR.length());
				}
				username  =   loginName;
			    username	=	getAttributeValue(attributes, REP_STAGING_LOGIN);
				// A login made only of spaces passes the length check above but fails this trimmed
				// one, so the plain username is used and the schema stays empty.
				if(username != null && !"".equals(username.trim()))
					schemaname	= 	getAttributeValue(attributes, "STAGING_USERNAME");
			    else
				    username = getAttributeValue(attributes, "STAGING_USERNAME");
			}
			else{
				username = getAttributeValue(attributes,
						"STAGING_USERNAME");
			}	

			password = getAttributeValue(attributes, "STAGING_PASSWORD");
		} else if (ADMIN.equals(userType)) {
			// Same login and schema rule as the staging branch, using the ADMIN attributes.
			loginName =  getAttributeValue(attributes, REP_ADMIN_LOGIN);
			if(loginName != null && loginName.length()>0){
				if (url.contains(SQLSERVER_DATABASE_VAR)) {
					url = url.substring(0, url.indexOf(SQLSERVER_DATABASE_VAR))
							+ getAttributeValue(attributes, "ADMIN_USERNAME")
							+ url.substring(url.indexOf(SQLSERVER_DATABASE_VAR)
									+ SQLSERVER_DATABASE_VAR.length());
				}
				username  =   loginName;
				username	=	getAttributeValue(attributes, REP_ADMIN_LOGIN);
				if(username != null && !"".equals(username.trim()))
					schemaname	= 	getAttributeValue(attributes, "ADMIN_USERNAME");
			    else
				    username = getAttributeValue(attributes, "ADMIN_USERNAME");
			}
			else{
				username = getAttributeValue(attributes,
						"ADMIN_USERNAME");
			}	

			password = getAttributeValue(attributes, "ADMIN_PASSWORD");
		} else if (APPS.equals(userType)) {
			// Same rule again, using the APPS attributes.
			loginName =  getAttributeValue(attributes, REP_APPS_LOGIN);
			if(loginName != null && loginName.length()>0){
				if (url.contains(SQLSERVER_DATABASE_VAR)) {
					url = url.substring(0, url.indexOf(SQLSERVER_DATABASE_VAR))
							+ getAttributeValue(attributes, "APPS_USERNAME")
							+ url.substring(url.indexOf(SQLSERVER_DATABASE_VAR)
									+ SQLSERVER_DATABASE_VAR.length());
				}
				username  =   loginName;
				username	=	getAttributeValue(attributes, REP_APPS_LOGIN);
				if(username != null && !"".equals(username.trim()))
					schemaname	= 	getAttributeValue(attributes, "APPS_USERNAME");
			    else
					username =	 getAttributeValue(attributes, "APPS_USERNAME");
				
			}
			else{
				username = getAttributeValue(attributes,
						"APPS_USERNAME");
			}	
			password = getAttributeValue(attributes, "APPS_PASSWORD");
		} else {
			throw new Exception("Missing username and password.");
		}
		source.setDriverClassName(driver);
		source.setUrl(url);
		source.setUsername(username);
		source.setPassword(password);
		// Connections from this pool start with auto-commit off.
		source.setDefaultAutoCommit(false);
		// A request for a connection waits at most 20000 ms (20 seconds) before failing.
		source.setMaxWait(20000);
		template.setDataSource(source);
		try {
			//Lets test the connection.
			template.getDataSource().getConnection().close();
			// The schema statement runs only when a schema was chosen and it differs from the
			// user, ignoring case and outer spaces. Example: login A1 with STAGING_USERNAME stg
			// runs the platform statement with &schemaName set to stg.
			if (schemaname != null && !"".equals(schemaname.trim()) && !username.trim().equalsIgnoreCase(schemaname.trim())) {
			    AMJdbcTemplate amJdbcTemplate = (AMJdbcTemplate)AMBeanFactory.get(AMJdbcTemplate.BEAN_NAME);
			    String sql = null;
			    try{
			    	// Any lookup failure is turned into the same not-implemented message.
			    	sql = amJdbcTemplate.getStatement("AM#CONNECTION#CHANGE_SCHEMA", dataRepositoryDefBeanObj.getPlatformId());
			    }catch(Exception e){
			    	throw new Exception("The AM#CONNECTION#CHANGE_SCHEMA statement is not implemented for this platform. Contact "+
	 					"Informatica Global Customer Support.");
			    }
			    log.debug("Schema Change SQL: "+sql);
			    // Comparing from the constant's side lets a null sql fall through to the null
			    // branch.
			    if(SKIP_SCHEMA_CHANGE.equalsIgnoreCase(sql)) {//we do not need to run any statements
				
				} else if (sql == null) {
					throw new Exception("The AM#CONNECTION#CHANGE_SCHEMA statement is not implemented for this platform. Contact "+
 					"Informatica Global Customer Support.");
				} else {
					// Every &schemaName in the statement is replaced.
					sql = sql.replace("&schemaName", schemaname);
					template.execute(sql);
				}
				
			}
			return template;
		} catch (SQLException sqle) {
			// A SQLException is wrapped in a plain Exception, and the pool is closed on both paths
			// before rethrowing.
			source.close();
			throw new Exception(sqle);
		} catch (Exception e) {
			source.close();
			throw e;
		}
	}

	/**
	 * Returns the value of the first attribute whose name matches exactly and case-sensitively, or
	 * "" when none matches; a matching attribute's own value may still be null.
	 */
	private static String getAttributeValue(
			List<RepositoryAttributeBean> attributes, String attributeName) {
		String attributeValue = "";
		for (RepositoryAttributeBean attribute : attributes) {
			if (attribute.getAttributeName().equals(attributeName)) {
				attributeValue = attribute.getAttributeValue();
				break;
			}
		}
		return attributeValue;
	}

	
	/**
	 * Throws when the platform's tablespace query counts no rows for the name, and returns true
	 * otherwise; the pool is closed before the count is checked.
	 */
	@SuppressWarnings("unused")
	private boolean validateTablespace(DataRepositoryDefBean dataRepositoryDefBeanObj, String userType, String tableSpace) throws Exception {
		boolean status = true;
		JdbcTemplate jdbcTemplate = createJdbcTemplate(dataRepositoryDefBeanObj, userType);
		int count = jdbcTemplate.queryForInt(amJdbcTemplate.getStatement("AM#TABLE_SPACE#SELECT", dataRepositoryDefBeanObj.getPlatformId()),new Object[]{tableSpace});
		closeJdbcTemplate(jdbcTemplate);
		if (count == 0) {
			throw new Exception("The " + tableSpace + " tablespace does not exist in the database." );			
		}
		return status;
	}
	
	
}
