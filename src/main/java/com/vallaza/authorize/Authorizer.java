package com.vallaza.authorize;

import com.vallaza.domain.impl.UserRoleBean;

import java.util.List;

/**
 * A general interface for any component that is capable of
 * authorizing a user based upon the roles that the
 * logged in user may have.
 *
 */
public interface Authorizer {

    /**
     * The method which is implemented to get the user
     * role by passing the user id.
     *
     * @param userId
     * @return lstRoles
     * @throws Exception
     */
    public List<UserRoleBean> getAuthorizedRoles(int userId) throws Exception;

    /**
     * The method which is implemented to get the user
     * role by passing the user name.
     *
     * @param userName
     * @return lstRoles
     * @throws Exception
     */

    public List<UserRoleBean> getAuthorizedRoles(String userName) throws Exception;
} 
// Authorizer
