/*
 * Checked exception with an optional message and no extra state or behaviour.
 */
package com.vallaza.services.exception;

public class CompletedWithWarningsException extends Exception {
	public CompletedWithWarningsException() {
		super();
	}

	public CompletedWithWarningsException(String message) {
		super(message);
	}
}
