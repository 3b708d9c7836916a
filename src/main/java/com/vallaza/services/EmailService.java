/*
 * Declares the ways a caller can send mail: plain, with copy addresses, with a priority, and with
 * attachments given either by name and extension strings or as a map of names to bytes. Every
 * method may throw any Exception, so callers must handle a failed send.
 */
package com.vallaza.services;

import java.util.HashMap;

public interface EmailService {
	public void notify(String toAddresses,
			String fromAddress, String subject,
			String body, String replyTo) throws Exception;
	
    public void notify(String toAddresses,
            String fromAddress, String ccAddresses, String subject,
            String body, String replyTo) throws Exception;

	public void notify(String toAddresses, int priority,
			String fromAddress, String subject, String body, String replyTo) throws Exception;    

	/**
	 * This attachment variant takes no sender address, unlike the others.
	 */
	public void notifyWithAttachment(String toAddresses,
			 String ccAddresses, String bccAddresses,String subject,
			 String body, String attachmentNames, String attachmentExtensions, String replyTo) throws Exception;    
	
    public void notifyWithAttachment(String toAddresses,
            String fromAddress, String ccAddresses, String subject,
            String body, String replyTo, HashMap<String, byte[]>  attachmentsMap) throws Exception;
}
