/*
 * Checked exception with an optional message; CallOSProcessServiceImpl throws it when a process
 * exits with code 1.
 */
package com.vallaza.services.exception;

public class PauseServiceException extends Exception {
    private static final long serialVersionUID = 1L;

    public PauseServiceException () {
        super ();
    }

    public PauseServiceException (String message) {
        super (message);
    }
}
