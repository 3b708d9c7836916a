/*
 * Declares user administration data access. It covers checking for users and looking up their ids,
 * reading attribute definitions and per-user attribute values, listing roles and products, and
 * creating or updating users together with their attributes and role assignments for a platform.
 * It also covers password checks such as expiry and a forced change. The string constants are
 * '#'-separated statement keys, and the role insert and update keys each come in a dated and a
 * NO_END_DATE form.
 */
package com.vallaza.dao;

import com.vallaza.domain.impl.RepositoryAttributeBean;
import com.vallaza.domain.impl.UserBean;
import com.vallaza.domain.impl.UserRoleBean;

import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.commons.collections.keyvalue.DefaultKeyValue;

public interface UserDAO {
	public static final String BEAN_NAME = "UserDAO";
	public final String GET_PRODUCTS = "Platform#GetProducts#Select";
	public final String GET_USERS = "AM#GetAllUsers#Select";
	public static final String GET_USER_ATTRIBUTES="Platform#UserCreate#GetUserAttributes";
	public static final String GET_USER_ID="Platform#UserCreate#GetUserId";
	/**
	 * Holds the same key text as UserRolesReportDAO.GET_USER, so both interfaces name one
	 * statement.
	 */
	public static final String GET_USER="Platform#EditUser#getUserDetails";
	public static final String GET_USER_ATTR_VALUES="Platform#EditUser#getUserAttrValues";
	public static final String GET_USER_ROLES="Platform#EditUSer#getUserRoles";
	public static final String GET_USER_ROLE_COUNT="Platform#EditUser#getUserRoleId";
	public static final String GET_ROLES="Platform#GetRoles#Select";	
	public static final String CHECK_USER_EXIST="Platform#UserCreate#SelectForUserCheck";
	public static final String INSERT_USER_ATTR_VALUES="Platform#UserCreate#InsertUsersAttributes";
	public static final String INSERT_AM_USER_DETAILS="Platform#UserCreate#InsertAMUsers";
	public static final String INSERT_USER_PWD_HISTORY="Platform#UserCreate#InsertUserPwdHistory";
	public static final String INSERT_USER_ROLES="Platform#EditUser#InsertUserRoles";
	public static final String INSERT_USER_ROLES_NO_END_DATE="Platform#EditUser#InsertUserRolesNoEndDate";
	public static final String UPDATE_USER_DETAILS="Platform#EditUSer#updateUserDetails";
	public static final String UPDATE_USER_ATTR_VALUES="Platform#EditUser#updateUserAttrValues";
	public static final String UPDATE_USER_ROLES="Platform#EditUser#UpdateUserRole";
	public static final String UPDATE_USER_ROLES_NO_END_DATE="Platform#EditUser#UpdateUserRoleNoEndDate";
	public final String DELETE_USER_ROLES = "Platform#deleteUserRoles#Delete";
	public final String GET_PASSWORD_EXPIRY_DATE="AM#PASSWORD#EXPIRYDATE";
	public final String GET_PASSWORD_EXPIRY_ATTR_VALUE="AM#USER_ATTR#PASSWORD_CHANGE";
	public final String UPDATE_PASSWORD_EXPIRY_ATTR_VALUE="AM#UPDATE#USER_ATTR#PASSWORD_CHANGE";
	public final String INSERT_PASSWORD_EXPIRY_ATTR_VALUE="AM#INSERT#USER_ATTR#PASSWORD_CHANGE";
	public final String GET_ALL_USERS_COUNT="AM#GetAllUsersCount#Select";	
	public final String USER_DETAILS="Platform#UserCreate#SelectUserDetails";
	public final String GET_ALL_USER_ROLES="Platform#EditUSer#getAllUserRoles";
    public static final String IS_ROLE_EXISTS = "Platform#IS#Role#Exists";
    
    /**
     * Attribute name for the password change interval, paired by name with
     * DEFAULT_EXPIRY_INTERVAL, whose value is 15. This interface does not fix the unit.
     */
    public final static String EXPIRY_INTERVAL_ATTR = "USER_PWD_CHANGE_INTERVAL";
    public static final int DEFAULT_EXPIRY_INTERVAL = 15;
    public static final String dateFormat= "dd-MMM-yyyy";
    /**
     * Like every interface field, this is implicitly public static final. One SimpleDateFormat
     * instance is built from the dateFormat pattern (two-digit day, abbreviated month name in the
     * default locale, four-digit year) and shared by every implementer and caller.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
    public static final String GET_PASSWORD_NEVER_EXPIRES_FLAG = "AM#PASSWORD#NEVER#EXPIRES#FLAG";
    public static final String IS_USER_HAS_ACCESS_TO_ENTITY = "Platform#IS#USER#HAS#ACESS#TO#ENTITY";
	

	public boolean userExists(String userName) ;
	public List<RepositoryAttributeBean> getUserAttributes();
	/**
	 * Unlike the no-argument overload, this one is scoped to a user id and declares throws
	 * Exception.
	 */
	public List<RepositoryAttributeBean> getUserAttributes(int userId) throws Exception;
	public List<UserRoleBean> getRoles();
	public UserBean getUser(int userId) throws Exception;
	public List<UserRoleBean> getUserRoles(int userId);
	public List<UserBean> getUsers();
	public List<DefaultKeyValue> getProducts();
	String getUserProfileHelpRecord(String helpKey) throws Exception;
	/**
	 * The user, its attribute values and its roles arrive in one call with the platform id, so
	 * every part of a new user reaches the implementation together.
	 */
	public void createUser(UserBean userBean, List<RepositoryAttributeBean> attributes, List<UserRoleBean> roles,int platformId);
	/**
	 * The caller splits role changes into three lists before calling: roles to insert, to update
	 * and to delete. The implementation receives no combined list to compare.
	 */
	public void updateUser(UserBean userBean, List<RepositoryAttributeBean> attributes, List<UserRoleBean> rolesToInsert, List<UserRoleBean> rolesToUpdate, List<UserRoleBean> rolesToDelete,int platformId);
	public void updatePassword(UserBean user,int platformId);
	public String getHelpRecord(String helpKey);
	public boolean validatePassword(String userName, int userId) throws Exception;
	public boolean isPasswordChangedOnNextLogin(int userId);
	public boolean isPasswordExpired(int userId);
	public boolean isPasswordChanged(UserBean userBean);
	/**
	 * Scoped by portalId here, while create and update take platformId. Both are plain ints, so
	 * callers must pass the kind of id each method names.
	 */
	public boolean isRoleExists(int userId, String roleName, int portalId) throws Exception;
	public void updateUserDetails(UserBean userBean, int portalId);
	public int getUserId(String userName);
	public boolean isUserHasAccesToEntity(String entityName,String userName );
	
}
