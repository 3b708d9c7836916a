/*
 * Sends job notification and test mail through SMTP. Each repository-driven method reads
 * repository attribute set 0 through the dataRepositoryDAO bean on every call, and nothing is
 * cached in this class. When a password is stored, the method decrypts it with the encryptor bean
 * and hands off to the seven- or eight-argument notify, which log in over a JavaMail Transport.
 * Otherwise the method builds and sends the message itself through a fresh JavaMailSenderImpl. The
 * recipient and cc lists are comma-separated strings, and every path rewrites the HTML line breaks
 * in the body to CRLF before sending.
 */
package com.vallaza.services.impl;

import com.vallaza.constants.InformiaConstants;
import com.vallaza.dao.DataRepositoryDAO;
import com.vallaza.domain.impl.DbDataRepositoryBean;
import com.vallaza.encrypt.Encryptor;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.services.EmailService;
import com.vallaza.services.InformiaEngine;
import com.vallaza.services.Service;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;

/**
 * Sends notification mail in one of two ways. If the repository holds a non-blank
 * MAIL_SERVER_PASSWORD (attribute set 0), it uses a JavaMail Transport with STARTTLS and login.
 * Otherwise it uses Spring's JavaMailSenderImpl against the host, on the stored port if there is
 * one, with no login.
 */
public class EmailServiceImpl implements EmailService, Service, InformiaConstants {
	
	/**
	 * Every send path replaces each "<br>" in the body with CRLF, so "Done<br>OK" goes out as
	 * "Done", CR LF, "OK". The match is case-sensitive, so "<BR>" is left as it is.
	 */
	public static final String NEW_LINE = "\r\n";
    public static final String HTML_NEW_LINE = "<br>";
	/**
	 * This separates addresses in the to and cc strings. StringTokenizer drops empty tokens but
	 * keeps spaces, so "a@x,,b@y" gives two addresses, while "a@x, b@y" gives "a@x" and " b@y"
	 * with a leading space.
	 */
	public static final String EMAIL_SEP = ",";
	/**
	 * execute requires this key in its args map. Its value is the comma-separated recipient list
	 * for the test message.
	 */
	public static final String EMAIL_RECIPIENT = "EMAIL_RECIPIENT";
	
	/**
	 * These are attribute names looked up in the name/value map that the DAO returns for attribute
	 * set 0.
	 */
	private static final String MAILSERVER = "MAIL_SERVER";
	private static final String MAILPORT = "MAIL_SERVER_PORT";
	private static final String MAIL_USER = "MAIL_SERVER_USER";
	private static final String MAIL_PASSWORD = "MAIL_SERVER_PASSWORD";
	private static final String TEST_SUBJECT = "Testing Email Server Configuration";
	private static final String TEST_BODY = "Your Email Server Configuration is correct and you should be receiving mails from Informia Product Configurations indicating the results of Jobs submitted that you chose to be notified with.";
	private static final String FORWARD_SLASH = "/";
	private String testEmailSubject;
	private String testEmailBody;
	
	@Override
	public void execute(Integer jobId, Integer jobStepId, Map<String, Object> args) throws Exception {
		// execute sends the fixed TEST_SUBJECT and TEST_BODY so the stored mail settings can be
		// checked. It throws unless the args map carries a recipient.
		if (args.containsKey(EMAIL_RECIPIENT)) {
			String recipient = (String) args.get(EMAIL_RECIPIENT);
			DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
			HashMap<String, String> repMap = repDAO.getRepositoryAttributeNameValue(0);
			String mailServer = repMap.get(MAILSERVER);
			String mailPort = repMap.get(MAILPORT);
			// A missing or blank port means 25, and "587" gives 587. Only the emptiness check
			// trims, so any other text, including " 587" with a space, throws
			// NumberFormatException before anything is sent. The same rule repeats in the other
			// methods.
			int port = 0;
			if (mailPort != null && mailPort.trim().length() != 0)
				port = Integer.parseInt(mailPort);
			else
				port = 25;
			String mailUser = repMap.get(MAIL_USER); 
			// The fallback here is the engine's notify-from address, where the notify overloads
			// fall back to the caller's from. On the authenticated path this address is both the
			// sender and the SMTP login name.
			if (mailUser == null || mailUser.trim().length() == 0) {
				InformiaEngine engine = (InformiaEngine) AMBeanFactory.get("engine");
				mailUser = engine.getNotifyEmailFrom();
			}
			String mailPassword = repMap.get(MAIL_PASSWORD);
			// The authenticated path uses the configured port. The other path goes through the
			// six-argument notify, which reads the repository again and never sets a port, so the
			// library default applies.
			// The system profile stores MAIL_SERVER_PASSWORD encrypted, as every PASSWORD attribute.
			if (mailPassword != null && mailPassword.trim().length() != 0) {
				notify(mailServer, port, TEST_SUBJECT, TEST_BODY, mailUser, recipient, ((Encryptor) AMBeanFactory.get("encryptor")).decrypt(mailPassword));
			}
			else
				notify(mailServer, TEST_SUBJECT, TEST_BODY, mailUser, recipient, null);
		}
		else
			throw new Exception("The Email Test Program must be invoked using a recipient address.");
	}

	@Override
	public void setAMHome(DbDataRepositoryBean dataRepositoryBean) {
		// Class is not currently using the data repository 
		// for anything.
	}

	@Override
	public void notify(String mailServer, String subject, String body, String from, String to) throws Exception {
		// A null cc means no Cc header is set on the unauthenticated path.
		notify(mailServer, subject, body, from, to, null);
	}
		
	@Override
	public void notify(String mailServer, String subject, String body, String from, String to, String cc) throws Exception {
		// Attribute set 0 is read again on every call, so this overload needs only the host and
		// message details from its caller.
		DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
		HashMap<String, String> repMap = repDAO.getRepositoryAttributeNameValue(0);
		String mailUser = repMap.get(MAIL_USER); 
		// mailUser matters only on the authenticated branch, where it replaces from as both sender
		// and login. The unauthenticated branch always sends from the caller's from.
		if (mailUser == null || mailUser.trim().length() == 0) {
			mailUser = from;
		}
		String mailPassword = repMap.get(MAIL_PASSWORD);
		// A password made only of spaces counts as absent and routes the mail to the
		// unauthenticated sender.
		if (mailPassword != null && mailPassword.trim().length() != 0) {
			String mailPort = repMap.get(MAILPORT);
			int port = 0;
			if (mailPort != null && mailPort.trim().length() != 0)
				port = Integer.parseInt(mailPort);
			else
				port = 25;
			notify(mailServer, port, subject, body, mailUser, to, ((Encryptor) AMBeanFactory.get("encryptor")).decrypt(mailPassword));
		}
		else {
			JavaMailSenderImpl mailSender = new JavaMailSenderImpl();
			mailSender.setHost(mailServer);
			String mailPort = repMap.get(MAILPORT);
			// The port is set only when one is configured; otherwise JavaMailSenderImpl keeps its
			// own default.
			if (mailPort != null && mailPort.trim().length() != 0)
				mailSender.setPort(Integer.parseInt(mailPort));

			// Replace <br> by \r\n
			body = body.replaceAll(HTML_NEW_LINE, NEW_LINE);
			SimpleMailMessage msg = new SimpleMailMessage();
			msg.setSubject(subject);
			msg.setText(body);
			msg.setFrom(from);
			// Example: "a@x,b@y" becomes strTo {"a@x", "b@y"}, while an empty to yields a
			// zero-length array.
			StringTokenizer tokens = new StringTokenizer(to, EMAIL_SEP);
			ArrayList<String> lstTo = new ArrayList<String>();
			while (tokens.hasMoreTokens()) {
				lstTo.add(tokens.nextToken());
			}
			// The array is sized from the list, so i ends equal to lstTo.size() and no slot is
			// left null.
			String[] strTo = new String[lstTo.size()];
			int i = 0;
			for (String toTemp : lstTo) {
			  strTo[i++] = toTemp;
			}
			msg.setTo(strTo);
			// A null or blank cc leaves the Cc header unset.
			if (cc != null && cc.trim().length() > 0) {
				StringTokenizer tokensCC = new StringTokenizer(cc, EMAIL_SEP);
				ArrayList<String> lstToCC = new ArrayList<String>();
				while (tokensCC.hasMoreTokens()) {
					lstToCC.add(tokensCC.nextToken());
				}
				String[] strToCC = new String[lstToCC.size()];
				int j = 0;
				for (String toTemp : lstToCC) {
				  strToCC[j++] = toTemp;
				}
				msg.setCc(strToCC);
			}
			// No credentials or STARTTLS property are set on this sender, so the server has to
			// accept the message without a login.
			mailSender.send(msg);
		}
	}
	@Override
	public void notifyWithAttachment(String mailServer, String subject, String body, String from, String to, String cc, String location, String fileName) throws Exception {
		DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
		HashMap<String, String> repMap = repDAO.getRepositoryAttributeNameValue(0);
		String mailUser = repMap.get(MAIL_USER); 
		if (mailUser == null || mailUser.trim().length() == 0) {
			mailUser = from;
		}
		String mailPassword = repMap.get(MAIL_PASSWORD);
		if (mailPassword != null && mailPassword.trim().length() != 0) {
			String mailPort = repMap.get(MAILPORT);
			int port = 0;
			if (mailPort != null && mailPort.trim().length() != 0)
				port = Integer.parseInt(mailPort);
			else
				port = 25;
			notify(mailServer, port, TEST_SUBJECT, TEST_BODY, mailUser, to, ((Encryptor) AMBeanFactory.get("encryptor")).decrypt(mailPassword));
		}
		else {
			JavaMailSenderImpl sender = new JavaMailSenderImpl();
			sender.setHost(mailServer);
			String mailPort = repMap.get(MAILPORT);
			if (mailPort != null && mailPort.trim().length() != 0)
				sender.setPort(Integer.parseInt(mailPort));

			// This is the same CRLF rewrite as in notify. It must happen before setText, because
			// the helper takes the body as plain text.
			body = body.replaceAll(HTML_NEW_LINE, NEW_LINE);

			MimeMessage message = sender.createMimeMessage();
			// Passing true puts the helper in multipart mode, which Spring requires for
			// addAttachment; without it addAttachment throws IllegalStateException.
			MimeMessageHelper helper = new MimeMessageHelper(message, true);

			helper.setFrom(from);
			helper.setSentDate(Calendar.getInstance().getTime());
			helper.setSubject(subject);
			helper.setText(body);
			// The path is joined with "/": location "logs" and fileName "110.txt" give
			// "logs/110.txt". fileName alone becomes the attachment's name in the message.
			File file = new File(location + FORWARD_SLASH + fileName);
            helper.addAttachment(fileName, file);

			StringTokenizer tokens = new StringTokenizer(to, EMAIL_SEP);
			ArrayList<String> lstTo = new ArrayList<String>();
			while (tokens.hasMoreTokens()) {
				lstTo.add(tokens.nextToken());
			}
			String[] strTo = new String[lstTo.size()];
			int i = 0;
			for (String toTemp : lstTo) {
			  strTo[i++] = toTemp;
			}
			// The to and cc lists are split exactly as in the six-argument notify.
			helper.setTo(strTo);
			if (cc != null && cc.trim().length() > 0) {
				StringTokenizer tokensCC = new StringTokenizer(cc, EMAIL_SEP);
				ArrayList<String> lstToCC = new ArrayList<String>();
				while (tokensCC.hasMoreTokens()) {
					lstToCC.add(tokensCC.nextToken());
				}
				String[] strToCC = new String[lstToCC.size()];
				int j = 0;
				for (String toTemp : lstToCC) {
				  strToCC[j++] = toTemp;
				}
				helper.setCc(strToCC);
			}
			sender.send(message);
		  }
	}

	@Override
	public void notifyWithAttachment(String mailServer, String subject, String body, String from, String to, String cc, HashMap<String, byte[]> reports) throws Exception {
		DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
		HashMap<String, String> repMap = repDAO.getRepositoryAttributeNameValue(0);
		String mailUser = repMap.get(MAIL_USER); 
		if (mailUser == null || mailUser.trim().length() == 0) {
			mailUser = from;
		}
		String mailPassword = repMap.get(MAIL_PASSWORD);
		// On the authenticated branch the reports map is passed on whole, and the eight-argument
		// notify adds one attachment per entry.
		if (mailPassword != null && mailPassword.trim().length() != 0) {
			String mailPort = repMap.get(MAILPORT);
			int port = 0;
			if (mailPort != null && mailPort.trim().length() != 0)
				port = Integer.parseInt(mailPort);
			else
				port = 25;
			notify(mailServer, port, subject, body, mailUser, to, ((Encryptor) AMBeanFactory.get("encryptor")).decrypt(mailPassword), reports);
		}
		else {
	
			JavaMailSenderImpl mailSender = new JavaMailSenderImpl();
			mailSender.setHost(mailServer);
			String mailPort = repMap.get(MAILPORT);
			if (mailPort != null && mailPort.trim().length() != 0)
				mailSender.setPort(Integer.parseInt(mailPort));

			// Replace <br> by \r\n
			body = body.replaceAll(HTML_NEW_LINE, NEW_LINE);
			SimpleMailMessage msg = new SimpleMailMessage();
			msg.setSubject(subject);
			msg.setText(body);
			msg.setFrom(from);
			StringTokenizer tokens = new StringTokenizer(to, EMAIL_SEP);
			ArrayList<String> lstTo = new ArrayList<String>();
			while (tokens.hasMoreTokens()) {
				lstTo.add(tokens.nextToken());
			}
			String[] strTo = new String[lstTo.size()];
			int i = 0;
			for (String toTemp : lstTo) {
			  strTo[i++] = toTemp;
			}
			msg.setTo(strTo);
			if (cc != null && cc.trim().length() > 0) {
				StringTokenizer tokensCC = new StringTokenizer(cc, EMAIL_SEP);
				ArrayList<String> lstToCC = new ArrayList<String>();
				while (tokensCC.hasMoreTokens()) {
					lstToCC.add(tokensCC.nextToken());
				}
				String[] strToCC = new String[lstToCC.size()];
				int j = 0;
				for (String toTemp : lstToCC) {
				  strToCC[j++] = toTemp;
				}
				msg.setCc(strToCC);
			}
			mailSender.send(msg);
		}
	}
	@Override
	public void notify(String mailServer, int port, String subject, String body, String from, String to) throws Exception {
		JavaMailSenderImpl mailSender = new JavaMailSenderImpl();
		mailSender.setHost(mailServer);
		// Unlike the repository-driven overloads, this method always sets the given port, never
		// logs in, and passes to as one string without splitting it on commas.
		mailSender.setPort(port);

		// Replace <br> by \r\n
		body = body.replaceAll(HTML_NEW_LINE, NEW_LINE);
		SimpleMailMessage msg = new SimpleMailMessage();
		msg.setSubject(subject);
		msg.setText(body);
		msg.setFrom(from);
		msg.setTo(to);

		mailSender.send(msg);
	}
	
	
	
	/**
	 * This builds a STARTTLS, auth-enabled JavaMail session and a multipart message. The body is
	 * the first part, followed by one part per reports entry, and the message is sent over a
	 * Transport logged in as from.
	 */
	public void notify(String mailServer, int port, String subject, String body, String from, String to, String password, HashMap<String, byte[]> reports) throws Exception
	{
		JavaMailSenderImpl mailSender = new JavaMailSenderImpl();
		mailSender.setHost(mailServer);
		mailSender.setPort(port);
		Properties props = new Properties();
		props.put("mail.transport.protocol", "smtp");
		props.put("mail.smtp.starttls.enable","true");
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.host", mailServer);
		props.put("mail.smtp.port", String.valueOf(port));
		props.put("mail.user",from);
		props.put("mail.password",password);
		// With a null authenticator, the credentials used are the ones passed explicitly to
		// transport.connect below.
		Session mailSession = Session.getInstance(props, null);
		MimeMessage msg = new MimeMessage(mailSession);
		// Replace <br> by \r\n
		body = body.replaceAll(HTML_NEW_LINE, NEW_LINE);
		msg.setSubject(subject);
		MimeBodyPart messageBodyPart = new MimeBodyPart();
		messageBodyPart.setText(body);
		Multipart multipart = new MimeMultipart();
		multipart.addBodyPart(messageBodyPart);
		// reports must not be null, since keySet is called on it directly. An empty map sends the
		// body alone, and because a HashMap is iterated, attachment order does not follow
		// insertion order.
		Set<String> reportNames = reports.keySet();
		for (String reportName : reportNames) {
			messageBodyPart = new MimeBodyPart();
			// Each attachment carries the content type application/x-any and takes its map key as
			// the file name.
			DataSource ds = new ByteArrayDataSource(reports.get(reportName), "application/x-any");
			messageBodyPart.setDataHandler(new DataHandler(ds));
			messageBodyPart.setFileName(reportName);
			multipart.addBodyPart(messageBodyPart);
		}
		msg.setContent(multipart);
		// Each token becomes an InternetAddress, so an address that fails to parse throws
		// AddressException before any connection is opened.
		StringTokenizer tkz = new StringTokenizer(to,",");
		while (tkz.hasMoreTokens())
			msg.addRecipient(MimeMessage.RecipientType.TO, new InternetAddress(tkz.nextToken()));
		msg.setFrom(new InternetAddress(from));
		// saveChanges updates the message headers, such as the MIME type of the multipart, before
		// the message is handed to the transport.
		msg.saveChanges();
		Transport transport = mailSession.getTransport();
		try {
			// This connect call takes no port argument, so the port reaches the connection through
			// mail.smtp.port. The finally block closes the transport whether sending succeeds or
			// throws.
			transport.connect(mailServer, from, password);
			transport.sendMessage(msg, msg.getAllRecipients());
		} finally {
			transport.close();
		}
	}

	/**
	 * This uses the same session setup and login as the eight-argument notify but sends a single
	 * plain-text body. execute and the repository-driven overloads call it whenever a password is
	 * stored.
	 */
	public void notify(String mailServer, int port, String subject, String body, String from, String to, String password) throws Exception {
		JavaMailSenderImpl mailSender = new JavaMailSenderImpl();
		mailSender.setHost(mailServer);
		mailSender.setPort(port);
		Properties props = new Properties();
		props.put("mail.transport.protocol", "smtp");
		props.put("mail.smtp.starttls.enable","true");
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.host", mailServer);
		props.put("mail.smtp.port", String.valueOf(port));
		props.put("mail.user",from);
		props.put("mail.password",password);
		Session mailSession = Session.getInstance(props, null);
		MimeMessage msg = new MimeMessage(mailSession);
		// Replace <br> by \r\n
		body = body.replaceAll(HTML_NEW_LINE, NEW_LINE);
		msg.setSubject(subject);
		msg.setText(body);
		StringTokenizer tkz = new StringTokenizer(to,",");
		while (tkz.hasMoreTokens())
			msg.addRecipient(MimeMessage.RecipientType.TO, new InternetAddress(tkz.nextToken()));
		msg.setFrom(new InternetAddress(from));
		msg.setText(body);
		msg.saveChanges();
		Transport transport = mailSession.getTransport();
		try {
			transport.connect(mailServer, from, password);
			transport.sendMessage(msg, msg.getAllRecipients());
		} finally {
			transport.close();
		}
	}
    public String getTestEmailSubject() {
		return testEmailSubject;
	}
	public void setTestEmailSubject(String testEmailSubject) {
		this.testEmailSubject = testEmailSubject;
	}
	public String getTestEmailBody() {
		return testEmailBody;
	}
	public void setTestEmailBody(String testEmailBody) {
		this.testEmailBody = testEmailBody;
	}
	/**
	 * main sends a sample message with a file attachment through notifyWithAttachment; its "<br>"
	 * markers exercise the CRLF rewrite. That path still reads the repository through
	 * AMBeanFactory first.
	 */
	public static void main(String[] args) throws Exception {
		String host = "192.168.143.5";
		String subject = "test mail";
		String body = "THIS IS AN EXAMPLECORP AUTO NOTIFICATION ALERT *** <br>Notification Event: @istrNotifyEvent  <br>Job Details <br>==================  <br>Job Id: @istrScheduleJobId  <br>Job: @istrJobName  <br>Task:  @istrTaskName <br>Owner: @istrJobOwnerName  <br>For information on Examplecorp products, visit:  http://www.examplecorp.example You are receiving this auto notification alert because an notification alert has been enabled for you. If this is incorrect or to unsubscribe from this auto notification alert, contact owner of the email or Examplecorp adminstrator.";
		String from = "EmailServiceImpl@examplecorp.example";
		String to = "recipient@examplecorp.example";
		String cc = "copy@examplecorp.example";
		String location = "D:\\apache-tomcat-5.5.23\\logs";
		String fileName = "110_20081019_1.txt";
		EmailServiceImpl mailImpl = new EmailServiceImpl();
		mailImpl.notifyWithAttachment(host, subject, body, from, to, cc, location, fileName);
	}

	


}
