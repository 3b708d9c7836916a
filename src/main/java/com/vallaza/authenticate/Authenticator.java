package com.vallaza.authenticate;

import com.vallaza.domain.impl.UserLoginBean;

import java.io.Serializable;

/**
 * Interface authenticates a user based on the credentials.
 */
public interface Authenticator extends Serializable {

    /**
     * Method which authenticates a user based on the password given.
     *
     * @param pbean is the bean object which contains the user credentials of the user
     * @return returns the Loginbean which contains the userid.
     * @throws Exception exception thrown if invalid password.
     */
    public UserLoginBean authenticate(UserLoginBean pbean) throws Exception;
} 
// Authenticator
