/*
 * Authenticates a login bean and looks up a user's roles by running named statements through an
 * AMJdbcTemplate for homePlatformId. authenticate picks the path from the authenticationMethod
 * system property, which the static block reads once. LDAP, SUN_LDAP or AD_LDAP, in any case, go
 * to authenticateUsingLDAP; anything else, including an unset property, goes to
 * authenticateUsingDB. Both paths first load the user row by upper-cased name, and the database
 * path and the AMADMIN account then compare the Encryptor's output for the typed password with the
 * stored value. Other LDAP users are checked by binding to the directory with their stored DN, and
 * their roles can then be synced from LDAP group membership. The template, platform id and
 * encryptor come in through setters and must be set before any lookup.
 */
package com.vallaza.dao.impl;

import com.vallaza.authenticate.Authenticator;
import com.vallaza.authorize.Authorizer;
import com.vallaza.dao.UserDAO;
import com.vallaza.domain.impl.LdapBean;
import com.vallaza.domain.impl.RepositoryAttributeBean;
import com.vallaza.domain.impl.UserBean;
import com.vallaza.domain.impl.UserLoginBean;
import com.vallaza.domain.impl.UserRoleBean;
import com.vallaza.encrypt.Encryptor;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.jdbc.AMJdbcTemplate;
import com.vallaza.util.LdapUtil;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.RowMapper;

public class UserLoginDAOImpl implements Authenticator, Authorizer {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Keys of statements passed to amJdbcTemplate together with homePlatformId; the template
	 * resolves each key for that platform.
	 */
	final String SETLASTUSERLOGIN_STMT = "AM#SetLastUserLogin#Insert";
	
	final String GETUSERDETAILSFROMNAME = "Platform#Get#User";
	
	final String SETLASTUSERLOGINDATE_STMT = "AM#SetLastUserLoginDate#Update";
	
	final String GETUSERNAMEANDPASSWORD_STMT = "AM#GetUsernameAndPassword#Select";
	
	final String GETUSERDETAILS_STMT = "AM#GetUserDetails#Select";
	
	final String GET_USER_ROLES_STMT = "PLAT#ROLE#GET";
	
	final String GETUSERIDFROMNAME = "AM#GetUserDetails#Select";

	final String GETUSERLDAPDN =  "AM#GetLdapDN";

	private AMJdbcTemplate amJdbcTemplate;
	
	/**
	 * Platform passed with every statement key and to AMBeanFactory when the UserDAO is fetched;
	 * it stays 0 until setHomePlatformId is called.
	 */
	private int homePlatformId;
	
	private Encryptor encryptor;
	
	private static final Log logger = LogFactory.getLog(UserLoginDAOImpl.class);
	
	private static final String AUTHENTICATION_METHOD = "authenticationMethod";
	
	/**
	 * Read only once, when the class loads, so a later change to the system property does not
	 * switch the login path.
	 */
	private static String authenticationMethod = null;
	
	/**
	 * Stays true unless the ldap.enableNestedRoles property is set; the value is passed as the
	 * last argument to LdapUtil.getLdapRoles.
	 */
	private static boolean enableNestedRoles = true;
	
	/**
	 * Codes compared with LdapBean.getLdapSystem() to choose default LDAP attribute and class
	 * names when no property overrides them.
	 */
	private static final int SUN_LDAP_SYSTEM = 1;
	
	private static final int AD_LDAP_SYSTEM = 2;
	
	/**
	 * Names of system properties; a non-empty value of the last three replaces the per-system
	 * default attribute or class name.
	 */
	private static final String SYNC_ROLES_WITH_LDAP = "ldap.syncRoles";
	
	private static final String LDAP_MAPPING_IS_MEMBER_OF_NAME = "ldap.attribute.ismemberof";
	
	private static final String LDAP_MAPPING_MEMBER_NAME = "ldap.attribute.member";
	
	private static final String GROUP_CLASS_NAME = "ldap.attribute.groupclassname";

	/**
	 * Reads the authentication method and the nested role setting from the system properties.
	 */
	static {
		// Populate the authenticationMethod
		authenticationMethod = System.getProperty(AUTHENTICATION_METHOD);
		
		// Look to see if nested role processing is on
		String propertyValue = System.getProperty("ldap.enableNestedRoles");
		// Boolean parsing gives true only for "true" in any case, so a value such as "yes" or "1"
		// turns nested roles off.
		if (propertyValue != null)
			enableNestedRoles = new Boolean(propertyValue);	
	}
	
	/**
	 * Returns the first matching user row, with the typed user name, when the encrypted passwords
	 * match; an unknown name or a mismatch gives null.
	 */
	public UserLoginBean authenticateUsingDB(UserLoginBean userLoginBean)
			throws Exception {
		
		boolean result = false;
		
		// The name is upper-cased but not trimmed, so "jdoe" and "JDOE" query the same value but
		// "jdoe " does not.
		String []args = { userLoginBean.getUserName().toUpperCase() };
		
		List<UserLoginBean> usersList = amJdbcTemplate.query(GETUSERDETAILSFROMNAME,
				homePlatformId, args, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						UserLoginBean userLoginBean = new UserLoginBean();
						userLoginBean.setUserID(rs.getInt("USER_ID"));
						userLoginBean.setEnabledFlag(rs
								.getString("ENABLED_FLAG"));
						userLoginBean.setEndDateActive(rs
								.getDate("END_DATE_ACTIVE"));
						userLoginBean.setEncryptedPassword(rs
								.getString("ENCRYPTED_PASSWORD"));
						userLoginBean.setRequiredPasswordChangeFlag(rs
								.getString("REQUIRE_PASSWORD_CHANGE_FLAG"));
						userLoginBean
								.setRequiredPasswordChangeDate(rs
										.getDate("REQUIRE_PASSWORD_CHANGE_DATE"));
						userLoginBean.setFullName(rs.getString("FULL_NAME"));
						return userLoginBean;
					}
				});	
		
		if (usersList != null && !usersList.isEmpty()) {
			String encryptedPassword = ((UserLoginBean) usersList.get(0))
					.getEncryptedPassword();
			
			String encUIPassword=null;
			// Comparing ciphertexts works only if the encryptor gives the same string each time
			// for the same password.
			encUIPassword = encryptor.encrypt(userLoginBean.getUserPassword());
			
			// Strip line breaks from both encrypted values before comparing
			String[] regexArr = {"\\n"};
			StringBuffer temp;
			// Splitting on "\n" and joining the pieces removes every newline, e.g. "ab\ncd\n"
			// becomes "abcd"; a "\r" before a newline stays in the string.
			for(int index=0; index<regexArr.length; index++)
			{   
			   temp = new StringBuffer();
			   String test[] = encUIPassword.split(regexArr[index]);
			   for(int i = 0 ; i<test.length ; i++)
			   temp.append(test[i]);
			   encUIPassword = temp.toString();
			}
			
			regexArr = new String[]{"\\n"};
			for(int index=0; index<regexArr.length; index++)
			{   
			   temp = new StringBuffer();
			   // The stored password gets the same newline stripping, so a value wrapped across
			   // lines still matches; a null stored value throws NullPointerException at split.
			   String test[] = encryptedPassword.split(regexArr[index]);
			   for(int i = 0 ; i<test.length ; i++)
			   temp.append(test[i]);
			   encryptedPassword = temp.toString();
			}
			UserLoginBean bean = null;			
			if (encryptedPassword.equals(encUIPassword)) {
				bean = ((UserLoginBean) usersList.get(0));
				// The returned bean keeps the caller's spelling of the name rather than the
				// upper-cased lookup value.
				bean.setUserName(userLoginBean.getUserName());
				return bean;

			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Method for getting authorized roles for given user ID.
	 */
	public List<UserRoleBean> getAuthorizedRoles(int userID) throws Exception {

		// Resolves the ID to its USER_NAME and delegates to the by-name lookup; unlike that
		// lookup, an unknown ID throws instead of returning a list.
		String[] args = { String.valueOf(userID) };
		List<UserLoginBean> usersList = amJdbcTemplate.query(GETUSERDETAILS_STMT,
				homePlatformId, args, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						UserLoginBean userLoginBean = new UserLoginBean();
						userLoginBean.setUserName(rs.getString("USER_NAME"));
						return userLoginBean;
					}
				});
		String userName = null;
		if (usersList != null && !usersList.isEmpty()) {
			userName = (((UserLoginBean)usersList.get(0)).getUserName());
			return getAuthorizedRoles(userName);

		} else {
			throw new Exception("There is no user for the given ID.");
		}
	}

	/**
	 * Binds the upper-cased name and today's date twice; each returned row becomes one
	 * UserRoleBean carrying user, role and product IDs.
	 */
	public List<UserRoleBean> getAuthorizedRoles(String userName) throws Exception {

		Date currentDate = new Date(System.currentTimeMillis());
	
			Object[] args = 
				{ userName.toUpperCase(), currentDate, currentDate };
	
			List<UserRoleBean> roles = amJdbcTemplate.query(GET_USER_ROLES_STMT,
					homePlatformId, args, new RowMapper() {
	
						public Object mapRow(ResultSet rs, int rowNum)
								throws SQLException {
	
							UserRoleBean userRoleBean = new UserRoleBean();
							userRoleBean.setUserId(rs.getInt("USER_ID"));
							userRoleBean.setUserFullName(rs.getString("FULL_NAME"));
							userRoleBean.setRoleId(rs.getInt("ROLE_ID"));
							userRoleBean.setRoleName(rs.getString("ROLE_NAME"));
							userRoleBean.setProductId(rs.getInt("PRODUCT_ID"));
							return userRoleBean;
						}
					});
			return roles;
		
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

	public Encryptor getEncryptor() {
		return encryptor;
	}

	public void setEncryptor(Encryptor encryptor) {
		this.encryptor = encryptor;
	}

	public UserLoginBean authenticate(UserLoginBean userLoginBean)
			throws Exception {
		// Any other value, or no value, selects the database path.
		if (authenticationMethod != null && (authenticationMethod.equalsIgnoreCase("LDAP") ||
				authenticationMethod.equalsIgnoreCase("SUN_LDAP") || authenticationMethod.equalsIgnoreCase("AD_LDAP"))){
			return authenticateUsingLDAP(userLoginBean);
		}else 
			return authenticateUsingDB(userLoginBean);
	}

	/**
	 * Returns null when no user row exists, AMADMIN's password does not match, no LDAP entry
	 * exists, the password is empty, or the bind or role sync raises a NamingException.
	 */
	public UserLoginBean authenticateUsingLDAP(UserLoginBean userLoginBean)
			throws Exception {
		
		
		boolean result = false;
		// Here the name is trimmed as well as upper-cased before lookup.
		String []args = { userLoginBean.getUserName().toUpperCase().trim() };	
		
		List<UserLoginBean> usersList = amJdbcTemplate.query(GETUSERDETAILSFROMNAME,
				homePlatformId, args, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						UserLoginBean userLoginBean = new UserLoginBean();
						userLoginBean.setUserID(rs.getInt("USER_ID"));
						userLoginBean.setEnabledFlag(rs
								.getString("ENABLED_FLAG"));
						userLoginBean.setEndDateActive(rs
								.getDate("END_DATE_ACTIVE"));
						userLoginBean.setEncryptedPassword(rs
								.getString("ENCRYPTED_PASSWORD"));
						userLoginBean.setRequiredPasswordChangeFlag(rs
								.getString("REQUIRE_PASSWORD_CHANGE_FLAG"));
						userLoginBean
								.setRequiredPasswordChangeDate(rs
										.getDate("REQUIRE_PASSWORD_CHANGE_DATE"));
						userLoginBean.setFullName(rs.getString("FULL_NAME"));
						return userLoginBean;
					}
				});
		//Basic flow is to check the AMADMIN account first
		//Then if there is an LDAP setup for the user use that
		logger.debug("usersList: " + usersList.size());
		if (usersList != null && !usersList.isEmpty()) {
			String encryptedPassword = ((UserLoginBean) usersList.get(0))
					.getEncryptedPassword();
			
			String encUIPassword=null;
			encUIPassword = encryptor.encrypt(userLoginBean.getUserPassword());
			
			UserLoginBean bean = null;
			String xuser = userLoginBean.getUserName().toUpperCase();
			
			// The AMADMIN check uses the untrimmed name, so "amadmin " finds the AMADMIN row but
			// takes the LDAP branch.
			if(xuser.equals("AMADMIN")){	
				if (encryptedPassword.equals(encUIPassword)) {
					logger.debug("AMADMIN LOGGED");
					bean = ((UserLoginBean) usersList.get(0));
					bean.setUserName(userLoginBean.getUserName());
					return bean;
				} else {
					logger.debug("AMADMIN NOTLOGGED");
					return null;
				}
			}else{	
			    // For every other user the directory alone checks the password; the database value
			    // is not compared.
			    int userId = ((UserLoginBean) usersList.get(0)).getUserID();
			    
			    Object[] ldap_args = {userId};
			    logger.debug("Logging in as " + userId);
				AMJdbcTemplate amJdbcTemplate = this.amJdbcTemplate;
    			// Loads the user's DN, directory host, port and system code by user ID; only the
    			// first row is used.
    			List<LdapBean> ldapBeanLst = amJdbcTemplate.query(GETUSERLDAPDN,
						homePlatformId, ldap_args, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						LdapBean localLdapBean = new LdapBean();
						localLdapBean.setLdapDN(rs.getString("LDAP_DN"));
						localLdapBean.setLdapHost(rs.getString("LDAP_HOST"));
						localLdapBean.setLdapPort(rs.getInt("LDAP_PORT"));
						localLdapBean.setLdapSystem(rs.getInt("LDAP_SYSTEM"));
						return localLdapBean;
					}
				});
			    logger.debug("LdapBean: " + ldapBeanLst.size());
			    if (ldapBeanLst.isEmpty()) {
			    	logger.error("No LDAP entry configured for user " + userId);
			    	return null;
			    }
			    LdapBean ldapBean = ((LdapBean) ldapBeanLst.get(0));
				String myPW = userLoginBean.getUserPassword();		
				// An empty password would turn the simple bind into an anonymous bind
				if (myPW == null || myPW.length() == 0) {
					logger.error("Failed to login as " + ldapBean.getLdapDN());
					return null;
				}
			
				Hashtable<String,String> env = new Hashtable<String,String>();
				// Building InitialLdapContext performs a simple bind as the user's DN with the
				// typed password, so constructing it without a NamingException is the login check.
				env.put(Context.INITIAL_CONTEXT_FACTORY, 
				  "com.sun.jndi.ldap.LdapCtxFactory");				
				env.put(Context.SECURITY_AUTHENTICATION, "Simple");
				env.put(Context.SECURITY_PRINCIPAL,ldapBean.getLdapDN());	
				env.put(Context.SECURITY_CREDENTIALS, myPW);
				boolean useSSL = false;
				// Look to see if we are going to use SSL on the link
				String value = System.getProperty("ldap.useSSL");
				if (value != null)
					useSSL = new Boolean(value);
				// Use SSL in the connection process
				if (useSSL)
					env.put(Context.SECURITY_PROTOCOL, "ssl");
				env.put(Context.PROVIDER_URL, "ldap://" + ldapBean.getLdapHost() 
				  + ":" + ldapBean.getLdapPort());	
				// The password is masked in the debug line; DN, host and port are logged as they
				// are.
				logger.debug("DN: " +ldapBean.getLdapDN()	+
						" Pwd: " + "********" + 
						" Url: " +"ldap://" + ldapBean.getLdapHost() 
						  + ":" + ldapBean.getLdapPort());
				LdapContext ctx = null;
				try { 
					  ctx = new InitialLdapContext(env, null);
					  // Binding has succeeded at this point, but a NamingException during the role
					  // sync below still makes the method return null.
					  bean = ((UserLoginBean) usersList.get(0));
					  bean.setUserName(userLoginBean.getUserName());
					  
					  boolean syncRolesWithLdap = false;
					  String propertyValue = System.getProperty(SYNC_ROLES_WITH_LDAP);
					  if (propertyValue != null)
							syncRolesWithLdap = new Boolean(propertyValue);
					  // Do we want roles synchronized from LDAP
					  if (syncRolesWithLdap)
					  {
						  // Determine the LDAP attributes (for group and roles) to use
				         
		        	    String isMemberOfAttribute = System.getProperty(LDAP_MAPPING_IS_MEMBER_OF_NAME);
                		// With no override, an AD system (code 2) uses memberOf and any other code
                		// uses isMemberOf.
                		if (isMemberOfAttribute == null || isMemberOfAttribute.length() == 0)
			              if (ldapBean.getLdapSystem() == AD_LDAP_SYSTEM)
                            isMemberOfAttribute = "memberOf"; 		        		  
			              else 
                            isMemberOfAttribute = "isMemberOf";                               
		        		 
		        		String memberAttribute = System.getProperty(LDAP_MAPPING_MEMBER_NAME);
               			// Likewise AD uses member and any other code uses uniqueMember.
               			if (memberAttribute == null || memberAttribute.length() == 0)
	            			if (ldapBean.getLdapSystem() == AD_LDAP_SYSTEM)
		            			memberAttribute = "member";
	              			else
		            			memberAttribute = "uniqueMember";  

		        		String groupObjectClassName = System.getProperty(GROUP_CLASS_NAME);
		        		// This default keys on the Sun code (1) instead: Sun gets
		        		// groupOfUniqueNames and any other code, including one that is neither 1
		        		// nor 2, gets group.
		        		if (groupObjectClassName == null || groupObjectClassName.length() == 0)
			            	if (ldapBean.getLdapSystem() == SUN_LDAP_SYSTEM)
		            			groupObjectClassName = "groupOfUniqueNames";
			            	else
		            			groupObjectClassName = "group";
		        		
						  String[] returnAttrs        =      
							    {"cn",                
			        		     isMemberOfAttribute       
							    };  
						  String ldapDN = ldapBean.getLdapDN();
						  // JNDI reads "/" in a string name as a component separator, so each
						  // slash in the DN is escaped, e.g. "cn=a/b" becomes "cn=a\/b".
						  ldapDN = ldapDN.replace("/", "\\/");
						  // Reads the user's own cn and membership attribute as the starting point
						  // for collecting group names into ldapRoles.
						  Attributes attrs = ctx.getAttributes(ldapDN, returnAttrs);  
						  List<String> ldapRoles = new ArrayList<String>();
						  LdapUtil.getLdapRoles(ctx, attrs, isMemberOfAttribute, 
								  memberAttribute, 1, groupObjectClassName, ldapRoles,enableNestedRoles);
						  
						  //Need to look up local user roles
						  UserDAO userDAO = (UserDAO) AMBeanFactory.get("UserDAO", getHomePlatformId());           

							List<UserRoleBean> rolesToCreate = new ArrayList<UserRoleBean>();
							List<UserRoleBean> rolesToDelete = new ArrayList<UserRoleBean>();
							List<UserRoleBean> rolesToUpdate = new ArrayList<UserRoleBean>();
							// Fills the three role lists from userId and the LDAP group names, and
							// updateUser below applies them with an empty attribute list.
							LdapUtil.getModifiedRoles(userId, true, (UserDAO)userDAO, ldapRoles, rolesToCreate, rolesToDelete, rolesToUpdate);
							//Update the user roles
							List<RepositoryAttributeBean> userAttributes = new ArrayList<RepositoryAttributeBean>();							
							UserBean userBean = userDAO.getUser(userId);
							userDAO.updateUser(userBean, userAttributes, rolesToCreate, rolesToUpdate, rolesToDelete, 0);
						}
					  
					  return bean;
				  }
				  catch(NamingException e) {
					  logger.error("Error: " + e.getMessage());
					  logger.error("Failed to login as " + ldapBean.getLdapDN());
					  return null;
				                  
				  }
				  finally {
					  // Runs on every exit, including the returns above, so the bound context is
					  // always closed once created; a close failure is only logged.
					  if (ctx != null) {
						  try {
							  ctx.close();
						  } catch (NamingException e) {
							  logger.error("Error: " + e.getMessage());
						  }
					  }
				  }
			}
		} else {
			return null;
		}
	}
}
