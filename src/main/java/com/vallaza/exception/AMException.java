/*
 * Exception type that can wrap an underlying throwable and folds that throwable's text into its
 * own message and stack trace. Constructors that take a throwable keep it in ex and print the
 * combined trace into an internal string writer.
 */
package com.vallaza.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

public class AMException extends Exception {
	private StringWriter sw = new StringWriter();
	protected PrintWriter pw = new PrintWriter(sw);
	protected Throwable ex;

	public AMException(String s) {
		super(s);
	}
	
	public AMException(Throwable thrownException) {
		super(thrownException);
		ex = thrownException;
		// Field initializers run after super() and before this body, so pw already exists here and
		// the printed trace goes into sw.
		printStackTrace(pw);
	}

	public AMException(Throwable thrownException, String istrMsg) {
		super(istrMsg, thrownException);
		ex = thrownException;
		printStackTrace(pw);
	}

	/**
	 * When a cause is set, this prints this exception's toString and then the cause's full trace,
	 * not this exception's own frames.
	 */
	public void printStackTrace(PrintWriter pw) {
		if (ex == null) {
			super.printStackTrace(pw);
		} else {
			pw.println(this);
			ex.printStackTrace(pw);
		}
	}

	/**
	 * Get the message and underlying message of this exception.
	 *
	 * @return The message text which may combine the message of this exception
	 * and the message of the underlying exception.
	 */
	public String getMessage() {
		// Example: message "load failed" with cause IOException("x") gives "load failed; nested
		// exception is: \n\tjava.io.IOException: x".
		if (ex == null)
			return super.getMessage();
		else
			return (super.getMessage() == null ? "" : super.getMessage() + ";")
					+ " nested exception is: \n\t" + ex.toString();
	}

	/**
	 * Builds CRLF-separated text holding the message, the cause and one line per stack frame,
	 * ending with CRLF.
	 */
	public static String getStackTrace(Exception ex) {
        StackTraceElement[] stks = ex.getStackTrace();
        StringBuffer sb = new StringBuffer();
        sb.append("message:" + ex.getMessage() + "\r\n");
        sb.append("cause:" + ex.getCause());
        for (int i = 0; i < stks.length; i++) {
            sb.append("\r\n" + stks[i].toString());
        }
        sb.append("\r\n");
        return sb.toString();
    }
	
	private String getClassName() {
		return getClass().getName();
	}
	

	
	public static String getVersion() throws Exception {
		return "13";
	}
	
}
