/*
 * Synchronizes user accounts from an LDAP directory into the application's user store as one job
 * step. execute reads connection settings from the job's args map, decrypts the bind password and
 * hands everything to retreiveAttributes. retreiveAttributes binds and then takes one of two
 * paths: it walks a single group's members, descending into nested groups, or it runs a paged
 * subtree search with the user filter. Each user found is passed to addUser, which creates or
 * updates the user record, can sync roles from group membership, and records the entry's DN.
 * setAMHome must be called before execute because homeBean supplies the platform id, and
 * initAttributeNames fills the shared attribute-name fields before any search reads them.
 */
package com.vallaza.services.impl;

import com.vallaza.dao.JobDAO;
import com.vallaza.dao.UserDAO;
import com.vallaza.domain.impl.DbDataRepositoryBean;
import com.vallaza.domain.impl.RepositoryAttributeBean;
import com.vallaza.domain.impl.UserBean;
import com.vallaza.domain.impl.UserRoleBean;
import com.vallaza.encrypt.Encryptor;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.jdbc.AMJdbcTemplate;
import com.vallaza.services.Service;
import com.vallaza.util.LdapUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Job-step Service whose only state is homeBean and the attribute-name fields, and
 * initAttributeNames reassigns all of those fields on each run.
 */
public class LdapServiceImpl implements
		Service {
	/**
	 * Set by setAMHome; execute dereferences it for the platform id, so calling execute before
	 * setAMHome throws NullPointerException.
	 */
	private DbDataRepositoryBean homeBean = null;
	/**
	 * Keys read from execute's args map; toString is called on each result, so any missing key
	 * except the two group keys fails with NullPointerException.
	 */
	private static final String LDAP_HOST_PARAM_NAME = "LDAP_HOST";
	private static final String LDAP_PORT_PARAM_NAME = "LDAP_PORT";
	private static final String LDAP_USER_PARAM_NAME = "LDAP_USERNAME";
	private static final String LDAP_PWD_PARAM_NAME = "LDAP_PASSWORD";
	private static final String LDAP_SEARCH_BASE_PARAM_NAME = "LDAP_SEARCH_BASE";
	private static final String LDAP_USER_FILTER_PARAM_NAME = "LDAP_USER_FILTER";
	private static final String LDAP_GROUP_BASE_PARAM_NAME = "LDAP_GROUP_BASE";
	private static final String LDAP_GROUP_FILTER_PARAM_NAME = "LDAP_GROUP_FILTER";
	private static final String LDAP_LDAP_TYPE_PARAM_NAME = "LDAP_SYSTEM";
	/**
	 * Statement names passed to AMJdbcTemplate along with the platform id; addUser chooses insert
	 * or update from the LDAP_USER_EXISTS count.
	 */
	private static final String INSERT_LDAP_DN = "AM#LdapCreateUser#Insert";
	private static final String UPDATE_LDAP_DN = "AM#LdapCreateUser#Update";
	private static final String LDAP_USER_EXISTS = "AM#LdapUserExists";

	@Override
	public void execute(Integer jobId, Integer jobStepId, Map<String, Object> args)
			throws Exception {
		// The encryptor and template are fetched with the literal 1, while the DAOs below are
		// fetched with homeBean's platform id.
		Encryptor encryptor = (Encryptor)AMBeanFactory.get("encryptor", 1);
		AMJdbcTemplate   amJdbcTemplate = (AMJdbcTemplate) AMBeanFactory.get(AMJdbcTemplate.BEAN_NAME, 1);
		String ldap_host = args.get(LDAP_HOST_PARAM_NAME).toString();
		// A non-numeric port throws NumberFormatException before any connection is attempted.
		int ldap_port = Integer.parseInt(args.get(LDAP_PORT_PARAM_NAME)
				.toString());
		String ldap_user = args.get(LDAP_USER_PARAM_NAME).toString();
		// The password arrives encrypted in args and is decrypted here, because JNDI needs the
		// plain value as credentials.
		String ldap_pwd = encryptor.decrypt(args.get(
				LDAP_PWD_PARAM_NAME).toString());
		String ldap_base = args.get(LDAP_SEARCH_BASE_PARAM_NAME).toString();
		String ldap_fltr = args.get(LDAP_USER_FILTER_PARAM_NAME).toString();
		String ldap_grp_base = null;	   
		String ldap_grp_fltr = null;
		// The group settings are optional; a missing key is swallowed here. If the base is present
		// but the filter is missing, the base stays set and the filter stays null, so group mode
		// is still skipped because it needs both.
		try {
			ldap_grp_base = args.get(LDAP_GROUP_BASE_PARAM_NAME).toString();
			ldap_grp_fltr = args.get(LDAP_GROUP_FILTER_PARAM_NAME)
					.toString();
		} catch (NullPointerException ne) {
		}
		// 1 selects Sun defaults and 2 selects Active Directory; any other value gets Sun-style
		// defaults for most attributes in initAttributeNames.
		int ldap_system = Integer.parseInt(args.get(LDAP_LDAP_TYPE_PARAM_NAME)
				.toString());

		JobDAO jobDAO = (JobDAO) AMBeanFactory.get("jobDao", homeBean
				.getPlatformId());

		UserDAO userDAO = (UserDAO) AMBeanFactory.get("UserDAO", homeBean
				.getPlatformId());
		// Any failure is written to the job step log with the same label whatever the exception
		// type, then rethrown so the job sees the step fail.
		try {
			retreiveAttributes(ldap_host, ldap_port, ldap_user, ldap_pwd,
					ldap_base, ldap_fltr, ldap_grp_base, ldap_grp_fltr,
					ldap_system, jobStepId, homeBean.getPlatformId(),
					jobDAO, userDAO, amJdbcTemplate);
		} catch (Exception e) {
			JobDAO jobExp = (JobDAO) AMBeanFactory.get("jobDao", homeBean
					.getPlatformId());
			jobExp.insertJobStepLog(jobStepId, "NamingException: "
					+ e.getMessage());
			log.error(e.getMessage());
			throw e;
		}
	}

	@Override
	public void setAMHome(DbDataRepositoryBean homeBean) {
		this.homeBean = homeBean;

	}

	private static final Log log = LogFactory.getLog(LdapServiceImpl.class);

	private static final int SUN_LDAP_SYSTEM = 1;
	private static final int AD_LDAP_SYSTEM = 2;

	private static final String LDAP_MAPPING_USERNAME = "ldap.attribute.userName";
	private static final String LDAP_MAPPING_FULL_NAME = "ldap.attribute.fullName";
	private static final String LDAP_MAPPING_EMAIL = "ldap.attribute.email";
	private static final String LDAP_MAPPING_ORG_NAME = "ldap.attribute.organizationName";
	private static final String LDAP_MAPPING_MEMBER_NAME = "ldap.attribute.member";
	private static final String LDAP_MAPPING_IS_MEMBER_OF_NAME = "ldap.attribute.ismemberof";
	private static final String SYNC_ROLES_WITH_LDAP = "ldap.syncRoles";
	private static final String GROUP_CLASS_NAME = "ldap.attribute.groupclassname";
	private static final String REFERRAL_CONTEXT = "ldap.context.referral";
	/**
	 * Read once when the class loads, so later changes to these system properties have no effect;
	 * new Boolean(text) yields true only for "true", ignoring case.
	 */
	private static boolean syncRolesWithLdap = false;
	private static boolean enableNestedGroups = true;
	private static boolean enableNestedRoles = true;

	/**
	 * When non-empty, sent as Context.REFERRAL so the JNDI provider follows, ignores or throws on
	 * referrals as configured.
	 */
	private static String referralContext = null;

	static {
		String propertyValue = System.getProperty(SYNC_ROLES_WITH_LDAP);
		if (propertyValue != null) {
			syncRolesWithLdap = new Boolean(propertyValue).booleanValue();
		}
		propertyValue = System.getProperty("ldap.enableNestedGroups");
		if (propertyValue != null) {
			enableNestedGroups = new Boolean(propertyValue).booleanValue();
		}
		propertyValue = System.getProperty("ldap.enableNestedRoles");
		if (propertyValue != null) {
			enableNestedRoles = new Boolean(propertyValue).booleanValue();
		}
		propertyValue = System.getProperty(REFERRAL_CONTEXT);
		if (propertyValue != null) {
			referralContext = propertyValue;
		}
	}

	/**
	 * Logs the settings, binds, then collects users either from one group or from a filtered
	 * search, and calls addUser for each. Every path closes the context in finally.
	 */
	private void retreiveAttributes(String ldap_host, int ldap_port,
			String ldap_user, String ldap_pwd, String ldap_base,
			String ldap_fltr, String ldap_grp_base, String ldap_grp_fltr,
			int ldap_system, Integer jobStepId, Integer platformId,
			JobDAO jobDAO, UserDAO userDAO, AMJdbcTemplate amJdbcTemplate) throws Exception {
		logToDB(jobDAO, jobStepId, "LDAP host: " + ldap_host);
		logToDB(jobDAO, jobStepId, "LDAP port: " + ldap_port);
		logToDB(jobDAO, jobStepId, "Search Base: " + ldap_base);
		logToDB(jobDAO, jobStepId, "User Filter: " + ldap_fltr);
		logToDB(jobDAO, jobStepId, "Group Base: "
				+ (ldap_grp_base == null ? "" : ldap_grp_base));
		logToDB(jobDAO, jobStepId, "Group Filter: "
				+ (ldap_grp_fltr == null ? "" : ldap_grp_fltr));
		logToDB(jobDAO, jobStepId, "LDAP System: "
				+ (ldap_system == 2 ? "Active Directory" : "Sun Ldap"));

		// Must run before any search, because the member, isMemberOf and username attributes used
		// below come from these fields.
		initAttributeNames(ldap_system);

		LdapContext ctx = null;
		try {
			Hashtable<String, String> env = new Hashtable<String, String>();
			env.put(Context.INITIAL_CONTEXT_FACTORY,
					"com.sun.jndi.ldap.LdapCtxFactory");
			env.put(Context.SECURITY_AUTHENTICATION, "Simple");
			env.put(Context.SECURITY_PRINCIPAL, ldap_user);
			env.put(Context.SECURITY_CREDENTIALS, ldap_pwd);
			if (referralContext != null && referralContext.length() > 0) {
				env.put(Context.REFERRAL, referralContext);
			}

			boolean useSSL = false;
			String value = System.getProperty("ldap.useSSL");
			if (value != null)
				useSSL = new Boolean(value).booleanValue();

			if (useSSL) {
				env.put(Context.SECURITY_PROTOCOL, "ssl");
				logToDB(jobDAO, jobStepId, "Using SSL");
			}

			env.put(Context.PROVIDER_URL, "ldap://" + ldap_host + ":"
					+ ldap_port);

			// The bind happens here, so bad credentials or an unreachable host surface as a
			// NamingException before anything is written.
			ctx = new InitialLdapContext(env, null);

			logToDB(jobDAO, jobStepId, "Connection to ldap://" + ldap_host
					+ ":" + ldap_port + " successful.");

			// Group mode is used only when both the group base and the group filter are non-empty;
			// otherwise the user filter search runs.
			if (ldap_grp_base != null && ldap_grp_base.length() > 0
					&& ldap_grp_fltr != null && ldap_grp_fltr.length() > 0) {

				logToDB(jobDAO, jobStepId, "Performing group search.");

				NamingEnumeration<SearchResult> groups = null;
				groups = ctx.search(ldap_grp_base, ldap_grp_fltr, null);
				Attribute members = null;
				String groupDN = null;
				// Only the first matching group is used; any further matches are ignored.
				if (groups != null && groups.hasMore()) {
					logToDB(jobDAO, jobStepId, "Group found.");
					SearchResult result = (SearchResult) groups.next();
					groupDN = result.getNameInNamespace();
					// members stays null if the group has no member attribute or no group was
					// found, and retrieveGroupUsers then returns at once, so no users are
					// processed.
					members = result.getAttributes().get(memberAttribute);
					if (members != null) {
						logToDB(jobDAO, jobStepId, "Member(s) found.");
						log.info("members=" + members.toString());
					} else {
						logToDB(jobDAO, jobStepId, "No member(s) found.");
					}
				} else
					logToDB(jobDAO, jobStepId, "No group found.");

				// Parallel lists: index i in each refers to the same user. The whole group tree is
				// walked before the first database write.
				List<String> userNameList = new ArrayList();
				List<String> userDnList = new ArrayList();
				List<Attributes> userAttrsList = new ArrayList();
				List<List> userLdapRolesList = new ArrayList();
				List<String> processedGroups = new ArrayList();

				retrieveGroupUsers(ctx, groupDN, members, userNameList,
						userDnList, userAttrsList, userLdapRolesList, processedGroups, 1);

				// In group mode a role list, possibly empty, is always passed; addUser uses it
				// only when syncRolesWithLdap is true.
				for (int i = 0; i < userNameList.size(); i++) {
					addUser(jobStepId, platformId, jobDAO, userDAO, amJdbcTemplate,
							userNameList.get(i), ldap_host, ldap_port, ldap_system,
							userDnList.get(i), userAttrsList.get(i),
							userLdapRolesList.get(i));
				}
			} else {

				NamingEnumeration<SearchResult> results = null;

				SearchControls cons = new SearchControls();
				cons.setSearchScope(SearchControls.SUBTREE_SCOPE);

				// Defaults to 500 and is overridden by ldap.pageSize; zero or a negative value
				// disables paging, so the loop runs once. A non-numeric value throws
				// NumberFormatException.
				int pageSize = 500;
				String pageSizeProperty = System
						.getProperty("ldap.pageSize");
				if (pageSizeProperty != null)
					pageSize = new Integer(pageSizeProperty).intValue();
				log.info("Using pageSize of " + pageSize);

				byte[] cookie = null;

				// Paged search is used when pageSize is positive
				if (pageSize > 0) {
					// Marked critical, so a server that cannot page must reject the search rather
					// than return unpaged results.
					Control[] ctls = new Control[] { new PagedResultsControl(
							pageSize, true) };
					ctx.setRequestControls(ctls);
				}
				do {

					// "*" returns the user attributes; the membership attribute is named
					// explicitly because it may be operational and would then not be covered by
					// "*".
					cons.setReturningAttributes(new String[] { "*",
							isMemberOfAttribute	});

					results = ctx.search(ldap_base, ldap_fltr, cons);

					while (results.hasMoreElements()) {

						SearchResult sr = results.next();
						String ldap_dn = sr.getNameInNamespace();
						Attributes attrs = sr.getAttributes();
						String userName = LdapUtil.getAttributeValue(attrs,
								userNameAttribute);
						log.debug("Fetched entry " + ldap_dn);

						// Entries without the username attribute and the AMADMIN account, matched
						// case-insensitively, are skipped.
						if (userName == null
								|| "AMADMIN".equalsIgnoreCase(userName))
							continue;

						if (!syncRolesWithLdap) {
							addUser(jobStepId, platformId, jobDAO, userDAO, amJdbcTemplate,
									userName, ldap_host, ldap_port, ldap_system,
									ldap_dn, attrs, null);
						} else {
							List<String> ldapRoles = new ArrayList();
							// Fills ldapRoles in place from the entry's membership attributes
							// before the user is saved.
							LdapUtil.getLdapRoles(ctx, attrs,
									isMemberOfAttribute, memberAttribute,
									1,
									groupObjectClassName, ldapRoles,
									enableNestedRoles);
							addUser(jobStepId, platformId, jobDAO, userDAO,
									amJdbcTemplate, userName, ldap_host, ldap_port,
									ldap_system, ldap_dn, attrs, ldapRoles);
						}
					}

					// The cookie from this page's response is sent with the next request.
					// parseControls returns an empty array when the server sends none, which ends
					// the loop. For example, 1200 entries at pageSize 500 take three pages.
					if (pageSize > 0) {
						cookie = parseControls(ctx.getResponseControls());
						ctx.setRequestControls(new Control[] { new PagedResultsControl(
								pageSize, cookie, true) });
					}
				} while (pageSize > 0 && cookie != null && cookie.length != 0);

				ctx.close();
			}
		} catch (NamingException ne) {
			throw ne;
		} finally {
			if (ctx != null) {
				try {
					ctx.close();
				} catch (NamingException ce) {
					log.warn(ce.getMessage());
				}
			}
		}
	}

	/**
	 * Counts existing DN rows for the user; any non-zero count means addUser must update instead
	 * of insert.
	 */
	private boolean ldapUserExists (AMJdbcTemplate amJdbcTemplate, int platformId,int userId) {
		Object args[] = new Object[1];
		args[0] = new Integer(userId);
		int count = amJdbcTemplate.queryForInt(LDAP_USER_EXISTS, platformId, args);
		if (count == 0) return false;
		else  return true;

	}
	/**
	 * Writes to both the logger and the job step log; a DAO failure here propagates and stops the
	 * run.
	 */
	private void logToDB(JobDAO jobDAO, int jobStepId, String message) {
		log.info(message);
		jobDAO.insertJobStepLog(jobStepId, message);
	}

	/**
	 * Attribute names filled per run by initAttributeNames and read by the search code,
	 * retrieveGroupUsers and addUser.
	 */
	private String userNameAttribute = null;
	private String fullNameAttribute = null;
	private String eMailAttribute = null;
	private String orgNameAttribute = null;
	private String memberAttribute = null;
	private String isMemberOfAttribute = null;

	private String groupObjectClassName = null;

	/**
	 * System properties win; empty or missing values fall back by system. For AD (2) that gives
	 * sAMAccountName, displayName, mail, member, memberOf and group. For Sun (1) it gives uid,
	 * uid, mail, uniqueMember, isMemberOf and groupOfUniqueNames. Any other value gives the Sun
	 * set except group as the group class.
	 */
	private void initAttributeNames(int ldap_system) {

		userNameAttribute = System.getProperty(LDAP_MAPPING_USERNAME);
		fullNameAttribute = System.getProperty(LDAP_MAPPING_FULL_NAME);
		eMailAttribute = System.getProperty(LDAP_MAPPING_EMAIL);
		orgNameAttribute = System.getProperty(LDAP_MAPPING_ORG_NAME);
		memberAttribute = System.getProperty(LDAP_MAPPING_MEMBER_NAME);
		isMemberOfAttribute = System.getProperty(LDAP_MAPPING_IS_MEMBER_OF_NAME);
		groupObjectClassName = System.getProperty(GROUP_CLASS_NAME);

		// orgNameAttribute gets no default and may stay null, in which case addUser falls back to
		// a fixed organization name when no value is found.
		if (userNameAttribute == null || userNameAttribute.length() == 0) {
			if (ldap_system == SUN_LDAP_SYSTEM) {
				userNameAttribute = "uid";
			} else if (ldap_system == AD_LDAP_SYSTEM) {
				userNameAttribute = "sAMAccountName";
			} else {
				userNameAttribute = "uid";
			}
		}

		if (fullNameAttribute == null || fullNameAttribute.length() == 0) {
			if (ldap_system == SUN_LDAP_SYSTEM) {
				fullNameAttribute = "uid";
			} else if (ldap_system == AD_LDAP_SYSTEM) {
				fullNameAttribute = "displayName";
			} else {
				fullNameAttribute = "uid";
			}
		}

		// All three branches give "mail", so the system type does not affect the email attribute.
		if (eMailAttribute == null || eMailAttribute.length() == 0) {
			if (ldap_system == SUN_LDAP_SYSTEM) {
				eMailAttribute = "mail";
			} else if (ldap_system == AD_LDAP_SYSTEM) {
				eMailAttribute = "mail";
			} else {
				eMailAttribute = "mail";
			}
		}

		if (memberAttribute == null || memberAttribute.length() == 0) {
			if (ldap_system == AD_LDAP_SYSTEM) {
				memberAttribute = "member";
			} else {
				memberAttribute = "uniqueMember";
			}
		}
		if (isMemberOfAttribute == null || isMemberOfAttribute.length() == 0) {
			if (ldap_system == AD_LDAP_SYSTEM) {
				isMemberOfAttribute = "memberOf";
			} else {
				isMemberOfAttribute = "isMemberOf";
			}
		}
		if (groupObjectClassName == null || groupObjectClassName.length() == 0) {
			if (ldap_system == SUN_LDAP_SYSTEM) {
				groupObjectClassName = "groupOfUniqueNames";
			} else {
				groupObjectClassName = "group";
			}
		}

		log.info("userNameAttribute: " + userNameAttribute);
		log.info("fullNameAttribute: " + fullNameAttribute);
		log.info("eMailAttribute: " + eMailAttribute);
		log.info("orgNameAttribute: "
				+ (orgNameAttribute == null ? "" : orgNameAttribute));
		log.info("memberAttribute: " + memberAttribute);
		log.info("isMemberOfAttribute: " + isMemberOfAttribute);
		log.info("groupObjectClassName: " + groupObjectClassName);
	}

	/**
	 * Loads the user by name if present, derives full name, email and organization from the entry,
	 * then updates or creates the user. Afterwards it inserts or updates the row that links the
	 * user id to the entry's DN, host, port and system.
	 */
	private void addUser(Integer jobStepId, Integer platformId, JobDAO jobDAO,
			UserDAO userDAO, AMJdbcTemplate amJdbcTemplate, String userName,
			String ldap_host, int ldap_port, int ldap_system, String ldap_dn,
			Attributes attrs, List<String> ldapRoles) throws Exception {
		logToDB(jobDAO, jobStepId, "Processing user " + userName + " ["
				+ ldap_dn + "]");
		UserBean userBean = null;
		Date now = new Date();
		SimpleDateFormat activeDate = new SimpleDateFormat("d-MMM-yyyy");

		// The user id is resolved by name before the bean is loaded; a load failure is rethrown as
		// a plain Exception that carries only the original message.
		if (userDAO.userExists(userName)) {
			int userId = userDAO.getUserId(userName);
			try {
				userBean = userDAO.getUser(userId);
			} catch (Exception e) {
				throw new Exception("The following exception occurred: "
						+ e.getMessage());

			}

		}

		// Falls back to the username when the full-name attribute is missing or empty, then
		// truncates to 50 characters: a 60-character display name keeps its first 50.
		String fullName = LdapUtil.getAttributeValue(attrs, fullNameAttribute);
		if (fullName == null || fullName.length() == 0) {
			fullName = new String(userName);
		}
		fullName = fullName.substring(0, fullName.length() > 50 ? 50 : fullName
				.length());
		String email = LdapUtil.getAttributeValue(attrs, eMailAttribute);
		String orgName = LdapUtil.getAttributeValue(attrs, orgNameAttribute);
		if (orgName == null || orgName.length() == 0) {
			orgName = "LDAP User";
		}
		logToDB(jobDAO, jobStepId, "-> Full Name = " + fullName + ", Email = "
				+ email + ", Organization Name: " + orgName);

		// For an existing user, full name, email and organization are overwritten; email may be
		// null if the entry has none.
		if (userBean != null) {

			logToDB(jobDAO, jobStepId, "User " + userName
					+ " already exists. Updating user attributes.");

			userBean.setFullName(fullName);
			userBean.setEmailAddress(email);
			userBean.setOrganizationName(orgName);

			// Without role sync only the details are updated. With it, getModifiedRoles compares
			// the user's current roles with ldapRoles, splits the difference into create, update
			// and delete lists, and saves them with an empty attribute list.
			if (!syncRolesWithLdap) {
				userDAO.updateUserDetails(userBean, 0);
			} else {
				List<UserRoleBean> rolesToCreate = new ArrayList();
				List<UserRoleBean> rolesToDelete = new ArrayList();
				List<UserRoleBean> rolesToUpdate = new ArrayList();
				LdapUtil.getModifiedRoles(userBean.getUserId(), true, userDAO,
						ldapRoles, rolesToCreate, rolesToDelete, rolesToUpdate);
				List<RepositoryAttributeBean> userAttributes = new ArrayList();
				userDAO.updateUser(userBean, userAttributes, rolesToCreate,
						rolesToUpdate, rolesToDelete, 0);
			}
		} else {

			logToDB(jobDAO, jobStepId, "Creating user " + userName);

			// New users start enabled, with a start date of today in d-MMM-yyyy form.
			userBean = new UserBean();
			userBean.setUserName(userName);
			userBean.setFullName(fullName);
			userBean.setEmailAddress(email);
			userBean.setOrganizationName(orgName);
			userBean.setEnabledFlag("Y");
			userBean.setStartDateActive(activeDate.format(now).toString());
			// A fixed string is stored in place of an encrypted password; the directory password
			// of the user is never fetched here.
			userBean.setEncryptedPassword("!@LDAPPWD99@!");

			// Each new user gets two checkbox repository attributes: id 2 set to "N" and id 3 set
			// to "Y".
			List<RepositoryAttributeBean> repoLst = new ArrayList();
			RepositoryAttributeBean attributeBean = new RepositoryAttributeBean();
			attributeBean.setAttributeId(2);
			attributeBean.setAttributeValue("N");
			attributeBean.setAttributeDisplayElement("CHECKBOX");
			repoLst.add(attributeBean);

			attributeBean = new RepositoryAttributeBean();
			attributeBean.setAttributeId(3);
			attributeBean.setAttributeValue("Y");
			attributeBean.setAttributeDisplayElement("CHECKBOX");
			repoLst.add(attributeBean);

			// Without role sync, the user gets one fixed role (product 3, role 5). Parsing the
			// formatted date drops the time of day, so the role starts at midnight today.
			if (!syncRolesWithLdap) {
				List<UserRoleBean> rolesLst = new ArrayList();
				UserRoleBean userRoleBean = new UserRoleBean();
				userRoleBean
						.setProductId(3);
				userRoleBean.setRoleId(5);
				userRoleBean.setEnabeledFlag("Y");
				userRoleBean.setStartDateActive(activeDate.parse(activeDate.format(now)));
				rolesLst.add(userRoleBean);
				userDAO.createUser(userBean, repoLst, rolesLst, 0);
			} else {
				List<UserRoleBean> rolesToCreate = new ArrayList();
				List<UserRoleBean> rolesToDelete = new ArrayList();
				List<UserRoleBean> rolesToUpdate = new ArrayList();
				// User id 0 and false are passed because the user does not exist yet; only
				// rolesToCreate is used for a new account.
				LdapUtil.getModifiedRoles(0, false, userDAO, ldapRoles,
						rolesToCreate, rolesToDelete, rolesToUpdate);
				userDAO.createUser(userBean, repoLst, rolesToCreate, 0);
			}
			// The new id is read back by trimmed username and stored on the bean, so the DN row
			// below can reference it.
			int userId = userDAO.getUserId(userBean.getUserName()
					.trim());
			userBean.setUserId(userId);
		}

		// Update passes the user id last and insert passes it first; the argument order must match
		// each named statement.
		try {
			if (ldapUserExists(amJdbcTemplate, platformId, userBean.getUserId()))
			{
				Object args[] = new Object[5];
				args[0] = ldap_dn;
				args[1] = ldap_host;
				args[2] = new Integer(ldap_port);
				args[3] = new Integer(ldap_system);
				args[4] = new Integer(userBean.getUserId());
				amJdbcTemplate.update(UPDATE_LDAP_DN, platformId.intValue(), args);

			} else {

				Object args[] = new Object[5];
				args[0] = new Integer(userBean.getUserId());
				args[1] = ldap_dn;
				args[2] = ldap_host;
				args[3] = new Integer(ldap_port);
				args[4] = new Integer(ldap_system);
				amJdbcTemplate.update(INSERT_LDAP_DN, platformId.intValue(), args);
			}

		} catch (Exception e) {
			logToDB(jobDAO, jobStepId, "Exception updating AM_USER_LDAP: "
					+ e.getMessage());
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the cookie of the last PagedResultsResponseControl in the array, or an empty array
	 * when there is none, so the caller never gets null.
	 */
	static byte[] parseControls(Control[] controls) throws NamingException {
		byte[] cookie = null;
		if (controls != null) {
			for (int i = 0; i < controls.length; i++) {
				if (controls[i] instanceof PagedResultsResponseControl) {
					PagedResultsResponseControl prrc = (PagedResultsResponseControl) controls[i];
					cookie = prrc.getCookie();
					log.debug(">> Next Page");
				}
			}
		}
		return (cookie == null) ? new byte[0] : cookie;
	}

	/**
	 * Depth-first walk over a group's member values that collects users into the four parallel
	 * lists. It stops on null members, on levels beyond 10, and on a group DN that was already
	 * visited.
	 */
	private void retrieveGroupUsers(
			LdapContext ctx, String groupDN, Attribute members,
			List<String> userNameList, List<String> userDnList,
			List<Attributes> userAttrsList, List<List> userLdapRolesList,
			List<String> processedGroups, int level) throws NamingException {
		if (members == null)
			return;

		if (level > 10)
			return;

		StringBuffer buf = new StringBuffer();
		// Indentation for log lines: level 3 gives four spaces followed by "{3} ".
		for (int i = 1; i < level; i++) {
			buf.append("  ");
		}
		String indent = buf.toString() + "{" + level + "} ";

		// processedGroups is shared across the whole recursion, so a group reached through two
		// different paths is expanded only once, not just when there is a cycle.
		if (processedGroups.contains(groupDN)) {
			log.warn(indent + "Circular group reference found. Group ["
					+ groupDN + "] already processed");
			return;
		}
		processedGroups.add(groupDN);

		// Each member value is used as a DN and searched as the base with objectClass=*, so the
		// member entry itself is returned along with anything beneath it.
		NamingEnumeration e = members.getAll();
		while (e.hasMore()) {
			Object member = e.next();
			log.info(indent + "Fetched group member " + member.toString());

			NamingEnumeration<SearchResult> results = null;

			SearchControls cons = new SearchControls();
			cons.setSearchScope(SearchControls.SUBTREE_SCOPE);

			cons.setReturningAttributes(new String[] { "*", isMemberOfAttribute });

			String memberName = member.toString();

			// Escape slashes so JNDI does not treat them as name separators
			memberName = memberName.replace("/", "\\/");

			results = ctx.search(memberName, "objectClass=*", cons);

			while (results.hasMoreElements()) {
				SearchResult sr = results.next();

				String ldap_dn = sr.getNameInNamespace();
				Attributes attrs = sr.getAttributes();
				String userName = LdapUtil.getAttributeValue(attrs,
						userNameAttribute);

				// Group or user is decided from the entry's object classes using the configured
				// group class name.
				if (LdapUtil.isGroup(attrs, groupObjectClassName)) {
					if (enableNestedGroups) {
						log.debug(indent + "Found nested group " + userName
								+ " [" + ldap_dn + "]");

						SearchControls cons2 = new SearchControls();

						cons.setSearchScope(SearchControls.SUBTREE_SCOPE);

						cons2.setReturningAttributes(new String[] { "*" });

						// The nested group's own entry is read again to get its member attribute
						// from the first result, then the walk goes one level deeper.
						NamingEnumeration<SearchResult> results2 = ctx.search(
								ldap_dn, "objectClass=*", cons);
						if (results2.hasMoreElements()) {
							SearchResult sr2 = results2.next();
							Attributes attrs2 = sr2.getAttributes();
							Attribute members2 = attrs2.get(memberAttribute);
							retrieveGroupUsers(ctx, ldap_dn, members2,
									userNameList, userDnList, userAttrsList,
									userLdapRolesList, processedGroups,
									level + 1);
						}
					} else {
						log.debug(indent + "Ignoring nested group " + userName
								+ " [" + ldap_dn + "]");
					}
				} else {
					log.debug(indent + "Found user " + userName + " ["
							+ ldap_dn + "]");
					// Roles are computed for every user entry, including duplicates that the check
					// below then discards.
					List<String> ldapRoles = new ArrayList();
					LdapUtil.getLdapRoles(ctx, attrs, isMemberOfAttribute,
							memberAttribute, 1,
							groupObjectClassName, ldapRoles, enableNestedRoles);
					// Deduplicates by username so the first occurrence wins and the four lists
					// stay aligned; users without a name and AMADMIN are dropped.
					if (userName != null && !"AMADMIN".equalsIgnoreCase(userName) &&
							!userNameList.contains(userName)) {
						userNameList.add(userName);
						userDnList.add(ldap_dn);
						userAttrsList.add(attrs);
						userLdapRolesList.add(ldapRoles);
					}
				}
			}
		}
	}
}
