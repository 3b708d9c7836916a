/*
 * Reads and writes user records, their attribute values, role assignments and password history by
 * running named SQL statements through amJdbcTemplate, always passing homePlatformId. When rows
 * are mapped into UserBean, stored passwords are decrypted by the "encryptor" bean, so a bean's
 * encryptedPassword property holds plain text and is encrypted again before every insert or
 * update. createUser and updateUser are the composite entry points: they call the private save,
 * update and delete helpers in a fixed order and add a password-history row when the password is
 * new or has changed. The password-state checks read per-user flags and dates, and updatePassword
 * resets the forced-change attribute to "N". Most failures are logged and then rethrown as
 * RuntimeException.
 */
package com.vallaza.dao.impl;

import com.vallaza.dao.DataRepositoryDAO;
import com.vallaza.dao.MenuDAO;
import com.vallaza.dao.UserDAO;
import com.vallaza.domain.impl.RepositoryAttributeBean;
import com.vallaza.domain.impl.UserBean;
import com.vallaza.domain.impl.UserRoleBean;
import com.vallaza.encrypt.Encryptor;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.jdbc.AMJdbcTemplate;
import com.vallaza.util.DateUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections.keyvalue.DefaultKeyValue;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;

public class UserDAOImpl implements UserDAO {

	/**
	 * Shared by the row mappers and the helpers; errors are written here before the exception is
	 * rethrown.
	 */
	private static final Log logger = LogFactory.getLog(UserDAOImpl.class);
	
	/**
	 * Every query and update goes through this template and is keyed by a statement name; it must
	 * be set through the constructor or the setter before any DAO method runs, otherwise the first
	 * call fails with a NullPointerException.
	 */
	private AMJdbcTemplate amJdbcTemplate;
	/**
	 * Passed with every statement and to the AMBeanFactory lookups of "encryptor" and
	 * "dataRepositoryDAO", so the queries and the beans fetched here use the same id.
	 */
	private int homePlatformId;
	/**
	 * Pattern used to parse the start and end active strings once their dashes have been turned
	 * into slashes, so input shaped like dd-MMM-yyyy matches dd/MMM/yyyy.
	 */
	public static String ddMMMyyyy="dd/MMM/yyyy"; 
	
	/**
	 * Used for setter-based wiring; both setAmJdbcTemplate and setHomePlatformId must be called
	 * before use.
	 */
	public UserDAOImpl(){
		
	}
	
	public UserDAOImpl(AMJdbcTemplate _amJdbcTemplate, final int _homePlatformId){
		this.amJdbcTemplate = _amJdbcTemplate;
		this.homePlatformId = _homePlatformId;
	}
	
	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}
	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}
	
	@Override
	public List<UserBean> getUsers() {
		// The encryptor is looked up once per call and held in a final local so the anonymous
		// mapper below can use it for every row.
		final Encryptor encryptorDAOImpl=(Encryptor) AMBeanFactory.get("encryptor",homePlatformId);		
		// The statement takes no parameters, hence the empty argument array; each returned row
		// becomes one UserBean.
		List<UserBean> lstUserBean = amJdbcTemplate.query("AM#GetAllUsers#Select", this.homePlatformId, new Object[0],
				new RowMapper() {

					@Override
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						UserBean userBean = new UserBean();

						userBean.setUserId(rs.getInt("USER_ID"));
						userBean.setUserName(rs.getString("USER_NAME"));
						userBean.setFullName(rs.getString("FULL_NAME"));

						String organizationName = rs.getString("ORGANIZATION_NAME");
						userBean.setOrganizationName(organizationName == null ? null : organizationName);

						String emailAdderss = rs.getString("EMAIL_ADDRESS");
						userBean.setEmailAddress(emailAdderss == null ? null : emailAdderss);

						String enabledString = rs.getString("ENABLED_FLAG");
						userBean.setEnabledFlag(enabledString == null ? null : enabledString);

						// getDate returns null for SQL NULL, and a null date stays a null string
						// rather than being formatted.
						Date startDateTemp = rs.getDate("START_DATE_ACTIVE");
						String startDateActive = startDateTemp == null ? null
								: simpleDateFormat.format(startDateTemp);
						userBean.setStartDateActive(startDateActive);

						Date endDateTemp = rs.getDate("END_DATE_ACTIVE");
						String endDateActive = endDateTemp == null ? null : simpleDateFormat.format(endDateTemp);
						userBean.setEndDateActive(endDateActive);

						Date lastLoginDateTemp = rs.getDate("LAST_LOGIN_DATE");
						String lastLoginDate = lastLoginDateTemp == null ? null
								: simpleDateFormat.format(lastLoginDateTemp);
						userBean.setLastLoginDate(lastLoginDate);

						// The stored value is decrypted so the bean carries plain text; a failure
						// to decrypt any one row aborts the whole query with a RuntimeException
						// instead of skipping that row.
						String encryptedPassword = rs.getString("ENCRYPTED_PASSWORD");
						try {
							userBean.setEncryptedPassword(encryptedPassword == null ? null : encryptorDAOImpl.decrypt(encryptedPassword));
						} catch (Exception e) {
							logger.error("Exception while decrypting password :: "+e.fillInStackTrace());
							throw new RuntimeException(e);
						}

						return userBean;
					}
				});
		return lstUserBean;
	}

	@Override
	public List<RepositoryAttributeBean> getUserAttributes() {
		List<RepositoryAttributeBean> attrBeanList = new ArrayList<RepositoryAttributeBean>();
		// The DEFAULT_VALUE column fills both defaultvalue and attributeValue, so each bean's
		// current value starts out equal to its default.
		attrBeanList = amJdbcTemplate.query("Platform#UserCreate#GetUserAttributes",this.homePlatformId,
		new RowMapper() {  
			       public Object mapRow(ResultSet rs, int rowNum) throws SQLException {  
			    	    RepositoryAttributeBean abean = new RepositoryAttributeBean();
			    	    abean.setAttributeId(rs.getInt("ATTR_ID"));  
						abean.setAttributeName(rs.getString("ATTR_NAME"));  
						abean.setAttributePrompt(rs.getString("ATTR_PROMPT"));  
						abean.setAttributeDataType(rs.getString("ATTR_DATA_TYPE"));  
						abean.setDefaultvalue(rs.getString("DEFAULT_VALUE"));  
						abean.setAttributeValue(rs.getString("DEFAULT_VALUE"));  
						abean.setAttributeDisplayElement(rs.getString("ATTR_DISPLAY_ELEMENT"));
			       return abean;  
			    }
		       });
		
		return attrBeanList;
	}
	
	/**
	 * Inserts a value row only for attributes whose display element is "CHECKBOX", compared
	 * without case; other attributes are skipped. The argument order is attribute id, user id,
	 * value, then today and loggedInUserId twice each, and it must match the InsertUsersAttributes
	 * statement.
	 */
	private void saveUserAttrValues(List<RepositoryAttributeBean> attrList, int userId, int loggedInUserId) {
		// One timestamp is taken before the loop, so every row inserted by this call gets the same
		// date.
		Date today = Calendar.getInstance().getTime();
		for(RepositoryAttributeBean attr : attrList) {
			if("CHECKBOX".equalsIgnoreCase(attr.getAttributeDisplayElement())) {
				Object [] args= {new Integer(attr.getAttributeId()), 
					userId, attr.getAttributeValue(),today, loggedInUserId,today,loggedInUserId};
					
				amJdbcTemplate.update("Platform#UserCreate#InsertUsersAttributes",this.homePlatformId,args);
			}
		}
	}

	@Override
	public boolean isPasswordChanged(UserBean updatedUserDetails) {
		boolean isChanged = false;
		
		try {
			UserBean userPreviousDetails = getUser(updatedUserDetails.getUserId());
			String previousPassword = userPreviousDetails.getEncryptedPassword();
			String newPassword = updatedUserDetails.getEncryptedPassword();
			
			if(newPassword.equals(previousPassword)){
				isChanged = false;
			}
			else{
				isChanged = true;
			}
		}catch (Exception e) {
			logger.error("Error while comparing password "+e.fillInStackTrace());
			throw new RuntimeException(e);
		}
		
		return isChanged;
	}
	
	/**
	 * Inserts a history row holding the user id, the encrypted password, the current time and a
	 * renewal date that lies interval days after that time.
	 */
	private void saveUserPwdHistory(UserBean userBean, final int userId) throws Exception{
		final Encryptor encryptorDAOImpl=(Encryptor) AMBeanFactory.get("encryptor",homePlatformId);
		Timestamp currentDate = DateUtil.getCurrentDate();
		final DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO",homePlatformId);
		
		int interval = 0;			
		try {
			// The interval comes from the repository attribute USER_PWD_CHANGE_INTERVAL; any
			// failure to fetch or parse it, for example a non-numeric value, falls back to 15
			// days.
			interval = Integer.parseInt(repDAO.getRepositoryAttributeValue("USER_PWD_CHANGE_INTERVAL", 0).getAttributeValue());
		} catch(Exception e) {
			//if the userpwd change interval is not set in repository attribute, put a default value
			interval = 15;
		}
		
		//add the interval to the current date
		Calendar cal = Calendar.getInstance();
		cal.setTime(currentDate);
		// Calendar.add carries over into the year, so day 360 of a 365-day year plus 15 days gives
		// day 10 of the next year.
		cal.add(Calendar.DAY_OF_YEAR, interval);
		Timestamp renewalDate = new Timestamp(cal.getTimeInMillis());
	
		try {
			
			Object []args= {
			userId,
			encryptorDAOImpl.encrypt(userBean.getEncryptedPassword()),
			currentDate,
			renewalDate};
			amJdbcTemplate.update("Platform#UserCreate#InsertUserPwdHistory",this.homePlatformId,args);
			
			}catch (Exception e) {
				logger.error("Exception",e);
				throw new RuntimeException(e);
			}
	}
	
	
	
	@Override
	public int getUserId(String username) {
		int id = amJdbcTemplate.queryForInt("Platform#UserCreate#GetUserId",this.homePlatformId,new Object[]{username});
		 
		return id;
	}
	
	@Override
	public UserBean getUser(int userId) throws Exception {
		Object [] args=new Object[]{
			    userId
		};
		
		final Encryptor encryptorDAOImpl = (Encryptor) AMBeanFactory.get("encryptor",homePlatformId);
		UserBean userBean = (UserBean) amJdbcTemplate.queryForObject("Platform#EditUser#getUserDetails",this.homePlatformId,args,new RowMapper() {	
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {  
			    UserBean uBean = new UserBean();  
			    try{
				uBean.setFullName(rs.getString("FULL_NAME"));
			    uBean.setUserId(rs.getInt("USER_ID"));
			    uBean.setUserName(rs.getString("USER_NAME"));
			    uBean.setEmailAddress(rs.getString("EMAIL_ADDRESS"));
			    uBean.setOrganizationName(rs.getString("ORGANIZATION_NAME"));
			    Date startDateTemp = rs.getDate("START_DATE_ACTIVE");
			    String startDateActive = startDateTemp==null? null : simpleDateFormat.format(startDateTemp);
			    uBean.setStartDateActive(startDateActive);
			    
			    Date endDateTemp = rs.getDate("END_DATE_ACTIVE");
			    String endDateActive = endDateTemp==null? null : simpleDateFormat.format(endDateTemp);
				uBean.setEndDateActive(endDateActive);
				try{
					String passwd = rs.getString("ENCRYPTED_PASSWORD");
					// A null stored password is kept as null instead of being passed to decrypt.
					if(passwd !=null){
						uBean.setEncryptedPassword(encryptorDAOImpl.decrypt(rs.getString("ENCRYPTED_PASSWORD")));
					}
					else{
						uBean.setEncryptedPassword(null);
					}
				}
				catch(Exception e){
					logger.error("Exception while decryting password :: "+e.fillInStackTrace());
					throw new RuntimeException(e);
				}
			    uBean.setEnabledFlag(rs.getString("ENABLED_FLAG"));
			    }catch(Exception e){
			    	 logger.error("exception in displaying dates",e);
			    	 throw new RuntimeException(e);
			    }
			    return uBean;  
			       }});
		return userBean;
	}

	@Override
	public List<RepositoryAttributeBean> getUserAttributes(int userId) throws Exception {
		Object [] args=new Object[]{
			    userId
		};
		List<RepositoryAttributeBean> repositoryAttributeList = amJdbcTemplate.query("Platform#EditUser#getUserAttrValues",this.homePlatformId,args,new RowMapper() {  
			       public Object mapRow(ResultSet rs, int rowNum) throws SQLException {  
			    RepositoryAttributeBean repositoryAttributeBean = new RepositoryAttributeBean();  
			    repositoryAttributeBean.setAttributeId(rs.getInt("ATTR_ID"));  
			    repositoryAttributeBean.setAttributePrompt(rs.getString("ATTR_PROMPT"));  
			    repositoryAttributeBean.setAttributeValueId(rs.getInt("ATTR_VALUE_ID"));  
			    repositoryAttributeBean.setAttributeName(rs.getString("ATTR_NAME"));  
			    repositoryAttributeBean.setAttributeValue(rs.getString("ATTR_VALUE"));  
			    repositoryAttributeBean.setAttributeDisplayElement(rs.getString("ATTR_DISPLAY_ELEMENT"));  
			    return repositoryAttributeBean;  
			       }});
		return repositoryAttributeList;
	}

	@Override
	public void updateUserDetails(UserBean userBean, int loggedInUserId) {
	    final Encryptor encryptorDAOImpl = (Encryptor) AMBeanFactory.get("encryptor",homePlatformId);
	    		
		Date today = Calendar.getInstance().getTime();
		Date lastUpdateDate = today;
		int lastUpdatedBy = loggedInUserId;	
	
		try {
			
			// The start date is required: a null start string fails here, and the failure is
			// rethrown as RuntimeException.
			String startDateActiveStr = userBean.getStartDateActive().replace("-", "/");
			// A null or blank end date becomes null, so the end-date column is written as NULL;
			// otherwise its dashes become slashes to fit ddMMMyyyy.
			String endDateActiveStr = userBean.getEndDateActive() == null ? null : (userBean.getEndDateActive().trim().length() == 0 ? null : userBean.getEndDateActive().replace("-", "/"));

			// Start date format 01/MAY/2012
			Date startDateActive = DateUtil.getDate(startDateActiveStr,
					ddMMMyyyy);
			Date endDateActive = null;
			
			// End date format 01/MAY/2012
			if (endDateActiveStr != null) {
				endDateActive = DateUtil.getDate(endDateActiveStr,
						ddMMMyyyy);
			}
			
			// Updates the user details 
			Object [] args= {
				userBean.getUserName(),
				userBean.getFullName(),
				userBean.getOrganizationName(),
				userBean.getEmailAddress(),
				userBean.getEnabledFlag(),
				startDateActive,
				endDateActive,
				encryptorDAOImpl.encrypt(userBean.getEncryptedPassword()),
				lastUpdateDate,
				lastUpdatedBy,
				userBean.getUserId()
				};
				
				// There is one SQL type per argument, in the same order; the explicit types let
				// null values such as a missing end date be bound with a known type. Both arrays
				// must change together.
				int [] argTypes = {java.sql.Types.VARCHAR,
						java.sql.Types.VARCHAR,
						java.sql.Types.VARCHAR,
						java.sql.Types.VARCHAR,
						java.sql.Types.VARCHAR,
						java.sql.Types.TIMESTAMP,
						java.sql.Types.TIMESTAMP,
						java.sql.Types.VARCHAR,
						java.sql.Types.TIMESTAMP,
						java.sql.Types.INTEGER,
						java.sql.Types.INTEGER
				};
				amJdbcTemplate.update("Platform#EditUSer#updateUserDetails",this.homePlatformId,args,argTypes);

		}catch (Exception e) {
			logger.error("Exception",e);
			throw new RuntimeException(e);
		}
		
		
	}

	/**
	 * Updates every attribute value for the user, unlike saveUserAttrValues, which inserts only
	 * CHECKBOX attributes.
	 */
	private void updateUserAttrValues(List<RepositoryAttributeBean> userAttributes,int userId, int loggedInUserId) {
		Date today = Calendar.getInstance().getTime();
		Date lastUpdateDate = today;
		int lastUpdatedBy = loggedInUserId;
		for(RepositoryAttributeBean attrBean : userAttributes) {
			// A null or blank value is stored as "N"; note that this also changes the caller's
			// bean.
			if(attrBean.getAttributeValue() == null || (attrBean.getAttributeValue() != null && attrBean.getAttributeValue().trim().length() <= 0)) {
				attrBean.setAttributeValue("N");
			}
			
			Object [] args= {attrBean.getAttributeValue(),
					lastUpdateDate,
					lastUpdatedBy,
					userId,
					attrBean.getAttributeId()};
			amJdbcTemplate.update("Platform#EditUser#updateUserAttrValues",this.homePlatformId,args);
		}
	}

	@Override
	public List<UserRoleBean> getUserRoles(int userId) {
		Object [] args=new Object[]{
			    userId
		};
		List<UserRoleBean> userRoles = new ArrayList<UserRoleBean>();
		  userRoles = amJdbcTemplate.query("Platform#EditUSer#getUserRoles",this.homePlatformId,args,new RowMapper() {  

			       public Object mapRow(ResultSet rs, int rowNum) throws SQLException {  
				    UserRoleBean roleBean = new UserRoleBean();  
				    try{
				    roleBean.setRoleId(rs.getInt("ROLE_ID"));  
				    roleBean.setUserId(rs.getInt("USER_ID"));  
				    roleBean.setRoleName(rs.getString("ROLE_NAME"));  
				    roleBean.setRoleDescription(rs.getString("ROLE_DESCRIPTION"));
				    roleBean.setStartDateActive(rs.getDate("START_DATE"));
				    roleBean.setEndDateActive(rs.getDate("END_DATE"));
				    roleBean.setEnabeledFlag(rs.getString("ENABLED_FLAG"));
				    roleBean.setProductId(rs.getInt("PRODUCT_ID"));
				    roleBean.setRoleType(rs.getString("ROLE_TYPE"));
				    }catch(Exception e){
				    	 logger.error("exception in displaying dates",e);
				    	 throw new RuntimeException(e);
				    }
				    return roleBean;  
				       }});
		return userRoles;
	}
	
	/**
	 * Inserts one assignment row per role. A role with no end date uses the NoEndDate statement,
	 * which takes nine arguments instead of ten because it leaves out the end date.
	 */
	private void saveUserRoles(List<UserRoleBean> rolesToSave, int userId, int loggedInUserId) {
		try {
			Date today = Calendar.getInstance().getTime(); 
			for(UserRoleBean roleBean : rolesToSave) {
				if(roleBean.getEndDateActive() != null) {
					amJdbcTemplate.update("Platform#EditUser#InsertUserRoles",this.homePlatformId,new Object[]{roleBean.getProductId(),new Integer(userId),roleBean.getStartDateActive(), roleBean.getEndDateActive(),
							roleBean.getEnabeledFlag(), roleBean.getRoleId(),today,today,
							new Integer(loggedInUserId), new Integer(loggedInUserId)});
				}else {
					amJdbcTemplate.update("Platform#EditUser#InsertUserRolesNoEndDate",this.homePlatformId,new Object[]{roleBean.getProductId(),new Integer(userId),roleBean.getStartDateActive(), roleBean.getEnabeledFlag(),
							roleBean.getRoleId(),today,today,
							new Integer(loggedInUserId), new Integer(loggedInUserId)});
				}
			}
		} catch(Exception e) {
			logger.error(e.fillInStackTrace());
			throw new RuntimeException(e);
		}
	}

	/**
	 * The rows are picked by the product id, user id and role id carried by each bean, not by a
	 * separate user parameter. As in saveUserRoles, a null end date selects the statement that
	 * leaves the end date out.
	 */
	private void updateUserRoles(List<UserRoleBean> rolesToUpdate, int loggedInUserId) throws Exception {
		Date today = Calendar.getInstance().getTime(); 
		Date lastUpdateDate = today;
		int lastUpdatedBy = loggedInUserId;
		try {
		for(UserRoleBean roleBean : rolesToUpdate) {
			if(roleBean.getEndDateActive() != null) {
				 Object [] args= {roleBean.getStartDateActive(), roleBean.getEndDateActive(),
							roleBean.getEnabeledFlag(), lastUpdateDate, lastUpdatedBy, roleBean.getProductId(), roleBean.getUserId(), roleBean.getRoleId()};
					
					amJdbcTemplate.update("Platform#EditUser#UpdateUserRole",this.homePlatformId,args);
			} else {	
				 Object [] args= {roleBean.getStartDateActive(), roleBean.getEnabeledFlag(),
							lastUpdateDate, lastUpdatedBy, roleBean.getProductId(), roleBean.getUserId(), roleBean.getRoleId()};
					
					amJdbcTemplate.update("Platform#EditUser#UpdateUserRoleNoEndDate",this.homePlatformId,args);
				}
			}
		} catch(Exception e) {
			logger.error("Exception in update user roles",e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Deletes each assignment by product id, user id and role id taken from the bean; the first
	 * failure stops the loop and is rethrown.
	 */
	private void deleteUserRoles(List<UserRoleBean> rolesToDelete, int loggedInUserId) {
		try {
			for(UserRoleBean roleBean : rolesToDelete) {
				Object [] args= { roleBean.getProductId(), roleBean.getUserId(), roleBean.getRoleId()};
				
				amJdbcTemplate.update("Platform#deleteUserRoles#Delete",this.homePlatformId,args);
			}
		} catch(Exception e) {
			logger.error("Exception in delete user roles",e);
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Inserts the user row. The start date is required, a blank end date is stored as NULL, and
	 * the password is encrypted first; one timestamp fills all four date slots and loggedInUserId
	 * fills both user slots.
	 */
	private void saveUser(UserBean userBean, int loggedInUserId){
		final Encryptor encryptorDAOImpl = (Encryptor) AMBeanFactory.get("encryptor",homePlatformId);
		Timestamp today = DateUtil.getCurrentDate();
		
		try {
			String startDateActiveStr = userBean.getStartDateActive().replace("-", "/");
			String endDateActiveStr = userBean.getEndDateActive() == null ? null : (userBean.getEndDateActive().trim().length() == 0 ? null : userBean.getEndDateActive().replace("-", "/"));

			// Start date format 01/MAY/2012
			Date startDateActive = DateUtil.getDate(startDateActiveStr,
					ddMMMyyyy);
			Date endDateActive = null;

			// End date format 01/MAY/2012
			if (endDateActiveStr != null) {
				endDateActive = DateUtil.getDate(endDateActiveStr,
						ddMMMyyyy);
			}

			Object [] args= {
			userBean.getUserName(),
			userBean.getFullName(),
			userBean.getOrganizationName(),
			userBean.getEmailAddress(),
			userBean.getEnabledFlag(),
			startDateActive,
			endDateActive,
			today,
			encryptorDAOImpl.encrypt(userBean.getEncryptedPassword()),
			today,
			today,
			loggedInUserId,
			today,
			loggedInUserId};
			
			// There are fourteen types, one for each argument in order; adding a column means
			// changing both arrays and the InsertAMUsers statement together.
			int [] argTypes = {java.sql.Types.VARCHAR,
					java.sql.Types.VARCHAR,
					java.sql.Types.VARCHAR,
					java.sql.Types.VARCHAR,
					java.sql.Types.VARCHAR,
					java.sql.Types.TIMESTAMP,
					java.sql.Types.TIMESTAMP,
					java.sql.Types.TIMESTAMP,
					java.sql.Types.VARCHAR,
					java.sql.Types.TIMESTAMP,
					java.sql.Types.TIMESTAMP,
					java.sql.Types.INTEGER,
					java.sql.Types.TIMESTAMP,
					java.sql.Types.INTEGER
			};
			amJdbcTemplate.update("Platform#UserCreate#InsertAMUsers",this.homePlatformId,args,argTypes);

		}
		catch (Exception e) {
			logger.error("Exception : ",e);
			throw new RuntimeException(e);			
		}
	}

	@Override
	public boolean userExists(String userName) {
		  Object [] args= {userName.trim()};
		int count = amJdbcTemplate.queryForInt("Platform#UserCreate#SelectForUserCheck",this.homePlatformId,args);
		if(count == 0){
			return false;
		}
		else
			return true;
	}

	@Override
	public void createUser(final UserBean userBean, 
							final List<RepositoryAttributeBean> userAttributes,
							final List<UserRoleBean> rolesToCreate,
							final int loggedInUserId) {

		try {
			saveUser(userBean,loggedInUserId);
			int userId = getUserId(userBean.getUserName().trim());
			saveUserAttrValues(userAttributes, userId, loggedInUserId);
			
			//record the initial password in the password history
			saveUserPwdHistory(userBean, userId);
			saveUserRoles(rolesToCreate, userId, loggedInUserId);
			
		} catch(Exception e) {
			logger.error("Exception :: "+e);
			throw new RuntimeException(e);
		}
	
	}
	
	@Override
	public List<UserRoleBean> getRoles() {
		List<UserRoleBean> roles = amJdbcTemplate.query("Platform#GetRoles#Select",this.homePlatformId,new RowMapper() {
			@Override
			public Object mapRow(ResultSet rs, int rowCount) throws SQLException {
				UserRoleBean roleBean = new UserRoleBean();
				roleBean.setRoleId(rs.getInt("ROLE_ID"));
				roleBean.setRoleName(rs.getString("ROLE_NAME"));
				roleBean.setRoleDescription(rs.getString("ROLE_DESCRIPTION"));
				return roleBean;
			}
		});

		return roles;
	}

	@Override
	public void updateUser(final UserBean userBean, 
			final List<RepositoryAttributeBean> userAttributes,
			final List<UserRoleBean> rolesToCreate,
			final List<UserRoleBean> rolesToUpdate,
			final List<UserRoleBean> rolesToDelete,
			final int loggedInUserId) {
		
		try {
			boolean passwordChanged = false;
			//when no password is given, keep the stored one
			if(userBean.getEncryptedPassword() == null || userBean.getEncryptedPassword().equals("")){
				UserBean oldUserBean = getUser(userBean.getUserId());	
				userBean.setEncryptedPassword(oldUserBean.getEncryptedPassword());
			}
			
			// This must run before updateUserDetails: once the new password is stored, the
			// comparison would always find the two equal.
			passwordChanged = isPasswordChanged(userBean);
			updateUserDetails(userBean, loggedInUserId);
			int userId = userBean.getUserId();
			updateUserAttrValues(userAttributes, userId, loggedInUserId);
			if(passwordChanged)
				saveUserPwdHistory(userBean, userBean.getUserId());
			deleteUserRoles(rolesToDelete, loggedInUserId);
			updateUserRoles(rolesToUpdate, loggedInUserId);
			saveUserRoles(rolesToCreate, userId, loggedInUserId);
		  }
		catch (Exception e) {
			logger.error("Exception :: "+e);
			throw new RuntimeException(e);
				}
         }


	@Override
	public List<DefaultKeyValue> getProducts() {
		List<DefaultKeyValue> products = new ArrayList<DefaultKeyValue>();

		products = amJdbcTemplate.query("Platform#GetProducts#Select",this.homePlatformId,new RowMapper() {
			@Override
			public Object mapRow(ResultSet rs, int rowCount) throws SQLException {
				DefaultKeyValue product = new DefaultKeyValue();
				product.setKey(rs.getInt("PRODUCT_ID"));
				product.setValue(rs.getString("DISPLAYED_NAME"));
				return product;
			}
		});

		return products;
	}	
	
	@Override
	public void updatePassword(UserBean userBean, final int loggedInUserId) {
		try {
			// Checked before the update for the same reason as in updateUser; the forced-change
			// flag is then reset to "N" whether or not the password changed.
			boolean passwordChanged = isPasswordChanged(userBean);
			updateUserDetails(userBean, loggedInUserId);
			updatePasswordChangeAttribute(userBean.getUserId(), loggedInUserId);
			if(passwordChanged)
				saveUserPwdHistory(userBean, userBean.getUserId());
		}
	catch (Exception e) {
		logger.error("Exception :: "+e);
		throw new RuntimeException(e);
		}
	}
	
	@Override
	public String getUserProfileHelpRecord(String menuName) {
		MenuDAOImpl menuDAOImpl = new MenuDAOImpl(amJdbcTemplate,this.homePlatformId);
		String helpStr = "";
		try{
			helpStr = menuDAOImpl.getHelpRecord(menuName);
		}catch(Exception e){
			logger.error("Exception while getting help record :: "+e.fillInStackTrace());
		}
		return helpStr;
	}

	/**
	 * Looks up the assignment id for a role and user pair with a single count-style integer query.
	 */
	public int getRoleId(int RoleId, int userId) throws Exception {
		
			int id=amJdbcTemplate.queryForInt("Platform#EditUser#getUserRoleId",this.homePlatformId,new Object[] { new Integer(RoleId), new Integer(
				userId)});

	
		return id;
	}
	
	@Override
	public boolean isRoleExists(final int userId, String roleName,int productId) throws Exception {
		logger.debug("Entered in isRoleExists method.");
		boolean roleExists=false;
		try {
			int roleCount=amJdbcTemplate.queryForInt("Platform#IS#Role#Exists",this.homePlatformId,new Object[] { new Integer(
					userId), roleName,new Integer(productId)});
			if (roleCount > 0) {
				roleExists=true;
			}

		} catch(Exception e) {
			logger.error("Exception occured in isRoleExists method.",e);
			throw new RuntimeException(e);
		}
		logger.debug("Before returning in isRoleExists method:"+roleExists);
		return roleExists;
	}
	
	
	@Override
	public String getHelpRecord(String windowName) {
		
		String helpPage=null;
		try {
			MenuDAO menuDAO = (MenuDAO) AMBeanFactory.get("menuDAO");
			helpPage=menuDAO.getHelpRecord(windowName);
			return helpPage;
		} catch(Exception e) {
			throw new RuntimeException(e);
		}	
	}
	

	@Override
	public boolean validatePassword(String password,int userId) throws Exception{
		UserBean bean = getUser(userId);
		if(password.equals(bean.getEncryptedPassword())){
			return true;
		}
		else{
			return false;
		}
	}
	   
    @Override
    public boolean isPasswordChangedOnNextLogin(int userId){
        boolean flag = false;
        
        if(userId == 0){
            return false;
        }

        Object [] args = {
            userId
        };
        
		try {
			String s = (String) amJdbcTemplate.queryForObject("AM#USER_ATTR#PASSWORD_CHANGE",this.homePlatformId, args , String.class);
			if("Y".equalsIgnoreCase(s))
				flag = true;
		} catch (EmptyResultDataAccessException ec) {
			logger.debug("EmptyResultDataAccessException for userId " + userId + " while checking whether the Password is Expired");
		} catch (Exception e){
				throw new RuntimeException(e);
		}
        
		return flag;
	}
    
    @Override
    public boolean isPasswordExpired(int userId){
        boolean flag = false;
        
        if(userId == 0){
            return false;
        }

        Object [] args = {
            userId 
        };
        
		try {
			String pwdNeverExpired = (String) amJdbcTemplate.queryForObject("AM#PASSWORD#NEVER#EXPIRES#FLAG",this.homePlatformId, args , String.class);
            
            if(pwdNeverExpired.equalsIgnoreCase("N")){
                Timestamp expiryDate = (Timestamp) amJdbcTemplate.queryForObject("AM#PASSWORD#EXPIRYDATE",this.homePlatformId, args , Timestamp.class);
                Timestamp currentDate = DateUtil.getCurrentDate();
                if(currentDate.compareTo(expiryDate) >= 0){
                    flag = true;
                }
            }
            else{
                flag = false;
            }
		} catch (EmptyResultDataAccessException ec) {
			logger.debug("EmptyResultDataAccessException for userId " + userId + " while checking whether the Password is Expired");
		} catch (Exception e){
			throw new RuntimeException(e);
		}
		
		return flag;
	}
    
    /**
     * Sets the password-change attribute to "N" by trying an update first and inserting a row only
     * when the update touched none, so repeated calls keep one row per user, provided the update
     * statement finds that row.
     */
    private void updatePasswordChangeAttribute(int userId, int loggedInUserId){
        Timestamp currentDate = DateUtil.getCurrentDate();
        int rows = 0;
        Object [] args = {"N", currentDate, loggedInUserId, userId};
        rows = amJdbcTemplate.update("AM#UPDATE#USER_ATTR#PASSWORD_CHANGE",this.homePlatformId,args);
        
        // no attribute row yet for this user, so insert one
        if(rows == 0){
            args = new Object[]{userId, "N", currentDate, loggedInUserId, currentDate, loggedInUserId};
            rows = amJdbcTemplate.update("AM#INSERT#USER_ATTR#PASSWORD_CHANGE",this.homePlatformId,args);
        }
    }
    
    
    @Override
    public boolean isUserHasAccesToEntity(String userId, String roleId) {
        int iUserId = Integer.parseInt(userId);
        int iRoleID = Integer.parseInt(roleId);
        Object[] args = new Object[] { iUserId, iRoleID };
        int rows = 0;
        rows = amJdbcTemplate.queryForInt("Platform#IS#USER#HAS#ACESS#TO#ENTITY",this.homePlatformId, args);

        if (rows == 0) {
            return false;
        } else {
            return true;
        }
    }


}
