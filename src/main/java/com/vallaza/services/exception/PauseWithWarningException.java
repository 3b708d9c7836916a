package com.vallaza.services.exception;

/**
 * Thrown by a program that ends with warnings and asks the job to pause after its step.
 */
public class PauseWithWarningException extends Exception {
    private static final long serialVersionUID = 1L;

    public PauseWithWarningException () {
        super ();
    }

    public PauseWithWarningException (String message) {
        super (message);
    }
}
