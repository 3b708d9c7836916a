/*
 * Reads one properties file of repository names, user names and new passwords, splits each list on
 * a configured separator, and matches the lists by position. The home repository entry is tested
 * first against the connection settings in amhome.properties. Only a result other than 0 lets the
 * tool load a Spring context and go through the named repositories. For each repository it builds
 * a JDBC URL from the platform's template and the repository's attributes, then opens one test
 * connection. On success it writes the encrypted password into each password attribute paired with
 * a matching user-name attribute. Outcomes reach the user only as printed and logged messages.
 */
package com.vallaza.util;

import com.vallaza.dao.DataRepositoryDAO;
import com.vallaza.dao.PlatformDAO;
import com.vallaza.dao.impl.DataRepositoryValidateDAOImpl;
import com.vallaza.domain.impl.DataRepositoryBean;
import com.vallaza.domain.impl.DataRepositoryDefBean;
import com.vallaza.domain.impl.PlatformBean;
import com.vallaza.domain.impl.RepositoryAttributeBean;
import com.vallaza.encrypt.Encryptor;
import com.vallaza.server.util.StringEncryptor;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Command-line tool that checks new credentials and stores them encrypted, first in
 * amhome.properties and then in each named repository. Each check reports through the shared
 * validate flag, so the checks must run one at a time; updatePassword sets it back to true before
 * each repository's check, so each repository is judged on its own.
 */
public class RepositoryDatabaseUserPasswordChange {
	
	/**
	 * Attribute names read through getAttributeValue; HOST and PORT may each hold several
	 * comma-separated values for an Oracle cluster address list.
	 */
	private static final String HOST = "HOST";
	private static final String PORT = "PORT";
	private static final String SID = "SID";
	
	/**
	 * Placeholders in the platform's JDBC URL template, each replaced by the repository attribute
	 * of the same role.
	 */
	private static final String HOST_VAR = "$HOST";
	private static final String PORT_VAR = "$PORT";
	private static final String SID_VAR = "$SID";
	private static final String SQLSERVER_DATABASE_VAR="$databaseName";

	
	public static final String REP_ADMIN_LOGIN = "ADMIN_LOGIN";
	public static final String REP_APPS_LOGIN = "APPS_LOGIN";
	public static final String REP_APPS_USERNAME = "APPS_USERNAME";
	public static final String REP_STAGING_LOGIN = "STAGING_LOGIN";
	
	/**
	 * Separator inside HOST and PORT values; a HOST value containing it marks the repository as a
	 * cluster.
	 */
	private static final String RAC_DELIMITER = ",";
	
	
	/**
	 * Holds the result of the last credential check. updatePassword sets it to true before each
	 * repository's check, validateRepParameters sets it to false when the connection is refused,
	 * and validateParameter sets it either way.
	 */
	private static boolean validate=true;
	public static final String SKIP_SCHEMA_CHANGE ="SKIP_SCHEMA_CHANGE";
	/**
	 * Taken once when the class loads, so every log line written in one run carries the same
	 * timestamp.
	 */
	private static Timestamp currentDate=DateUtil.getCurrentDate();
	
	

	
	/**
	 * Returns the value of the first attribute whose name matches exactly, or an empty string when
	 * none does, so a missing attribute is spliced into the URL as "" instead of failing.
	 */
	private static String getAttributeValue(List<RepositoryAttributeBean> attributes,
		String attributeName) {
			String attributeValue = "";

			for (RepositoryAttributeBean attribute: attributes)
			{
				if (attribute.getAttributeName().equals(attributeName))
				{
					attributeValue = attribute.getAttributeValue();
					break;
				}
			}
			return attributeValue;
	}

	/**
	 * Maps a user-name attribute id to the id of the attribute holding its password, e.g. 1106
	 * gives 1107; any unlisted id gives -1, which updatePassword skips.
	 */
	private static int mapAttrId_to_passAttrID(int attrId)
	{
		if(attrId  == 101 )
		{
			return 5;
		}
		else if (attrId  == 102)
		{
			return 7;
		}
		else if (attrId  == 103)
		{
			return 9;
		}
		else if(attrId  == 1106 )
		{
			return 1107;
		}
		else if (attrId  == 1367)
		{
			return 1368;
		}
		return -1;
	}
	
	private static Log log = LogFactory
		.getLog(DataRepositoryValidateDAOImpl.class);
	
	/**
	 * Receives a file appender in main, so its messages go to the password-change log file.
	 */
	private static Logger logger = Logger.getLogger("RepositoryDatabaseUserPasswordChange.class");
	
	// Method to establish db connection using userName and PassWord
	private static void validateRepParameters(
		DataRepositoryDefBean dataRepositoryDefBeanObj, String userName, String
		password, ApplicationContext factory) throws Exception {

		// Builds a data source for a single test connection and closes it in finally; only an
		// SQLException from getConnection clears validate, while a missing driver or URL throws to
		// the caller instead.
		JdbcTemplate template = new JdbcTemplate();
		BasicDataSource source = new BasicDataSource();
		

		String driver = null;
		String url = null;
		List<RepositoryAttributeBean> attributes = dataRepositoryDefBeanObj
		.getRepositoryBeanList();
		
		
		PlatformDAO platformDAO = (PlatformDAO) factory.getBean("platformDAO");
		
		PlatformBean platformBean = platformDAO.getPlatformDetails(dataRepositoryDefBeanObj.getPlatformId());
		
		driver = platformBean.getDriverName();
		url = platformBean.getJdbcUrl();
	
		if (driver == null) 
		{
			throw new Exception("Missing driver specification.");
		}
	
		if (url == null) 
		{
			throw new Exception("Missing JDBC URL.");
		}
	
	boolean isRAC = false;
	if (getAttributeValue(attributes, HOST).contains(RAC_DELIMITER)){
		isRAC = true; 
	}
	
	
	// url1 keeps the text before the first "(ADDRESS=", and url2 is the ADDRESS block through the
	// last "PORT))" (the +6 covers that text). With HOST "h1,h2" and PORT "1521,1522", url2 is
	// copied twice with $HOST and $PORT filled per pair. The list is then closed with ")", load
	// balancing and failover are added, and the template text after the last "PORT)))" is
	// appended. PORT needs at least as many values as HOST, or nextToken throws
	// NoSuchElementException.
	if (platformBean.getPlatformName().toUpperCase().contains("ORACLE")
		&& isRAC){
		
		String url1;
		String url2;
		url1 = url.substring(0,url.indexOf("(ADDRESS="));
		url2 = url.substring(url.indexOf("(ADDRESS="), url.lastIndexOf("PORT))")+6);
		
		
		StringTokenizer hostTokenizer = new StringTokenizer(getAttributeValue(attributes,HOST),RAC_DELIMITER);
		StringTokenizer portTokenizer = new StringTokenizer(getAttributeValue(attributes,PORT),RAC_DELIMITER);
		
		while(hostTokenizer.hasMoreTokens()){
			String tempUrl = url2;
			tempUrl=tempUrl.replace(HOST_VAR, hostTokenizer.nextToken());
			tempUrl=tempUrl.replace(PORT_VAR, portTokenizer.nextToken());		
			url1 = url1.concat(tempUrl);
		}
		url1 +=")";
		
		url1 +="(LOAD_BALANCE = yes)(FAILOVER=ON)";
		url1 +=url.substring(url.lastIndexOf("PORT)))")+7);
		
		// replace() fills every $SID in the assembled cluster URL, unlike the steps below, which
		// fill only the first occurrence of each placeholder.
		url1=url1.replace(SID_VAR, getAttributeValue(attributes,SID));
		
		url=url1;
		log.debug("Jdbc URL: " + url );
	}
	
	
	
	// Each of these four steps splices the attribute value over the first occurrence of its
	// placeholder; an absent attribute leaves an empty string there.
	if (url.contains(HOST_VAR))	{
		url = url.substring(0, url.indexOf(HOST_VAR))
		+ getAttributeValue(attributes, HOST)
		+ url.substring((url.indexOf(HOST_VAR) + HOST_VAR.length()));
	}
	
	if (url.contains(PORT_VAR)){
		url = url.substring(0, url.indexOf(PORT_VAR))
			+ getAttributeValue(attributes, PORT)
			+ url.substring((url.indexOf(PORT_VAR) + PORT_VAR.length()));
		
	}
	if (url.contains(SID_VAR)) {
	url = url.substring(0, url.indexOf(SID_VAR))
		+ getAttributeValue(attributes, SID)
		+ url.substring((url.indexOf(SID_VAR) + SID_VAR.length()));
		
		
	}
	
	// $databaseName is filled from the APPS_USERNAME attribute.
	if (url.contains(SQLSERVER_DATABASE_VAR)) {
		url = url.substring(0, url.indexOf(SQLSERVER_DATABASE_VAR))
			+ getAttributeValue(attributes, REP_APPS_USERNAME)
			+ url.substring((url.indexOf(SQLSERVER_DATABASE_VAR) + SQLSERVER_DATABASE_VAR.length()));
		
		
	}
	
	source.setDriverClassName(driver);
	source.setUrl(url);
	source.setUsername(userName);
	source.setPassword(password);
	// MaxWait bounds, in milliseconds, how long the pool waits to hand out a connection.
	source.setDefaultAutoCommit(false);
	source.setMaxWait(20000);
	template.setDataSource(source);

	logger.debug("driver "+driver);
	logger.debug("url "+url);
	logger.debug("userName "+userName);
	try {
		Connection conn = template.getDataSource().getConnection();
		logger.debug("Connection succesful");
		conn.close();
	
	} catch (SQLException sqle) {		
		// A refused connection is reported only through this flag and the log; updatePassword
		// reads validate after the call returns.
		validate=false;
		logger.debug("Connection Failed");
		System.out.println("Exception::" + sqle);
		logger.error(currentDate+ "Exception::", sqle);
	} finally {
		source.close();
	}
	 
}

		//Method to split password , username and repositoryNames
	private static String[] split(String text, String delimiter) 
	{
		// Splits on the exact delimiter string, trims each piece and drops empty ones, e.g. "a,
		// ,b" with "," gives ["a","b"]. An empty delimiter returns the whole text as one element.
		// A blank entry therefore shifts later entries, which matters because main pairs the three
		// lists by position.
		int index = 0;
		ArrayList<String> listOfStrings = new ArrayList<String>();
		if (delimiter.isEmpty()) {
		listOfStrings.add(text);
		String[] arrayOfStrings = null;
		arrayOfStrings = new String[listOfStrings.size()];
		arrayOfStrings = listOfStrings.toArray(arrayOfStrings);
		return arrayOfStrings;
		}
	
		int nextIndex = 0;
		while ((nextIndex = text.indexOf(delimiter, index)) != -1) {
		String temp_str = text.substring(index, nextIndex).trim();
		if (temp_str.length() != 0) {
			listOfStrings.add(temp_str);
		}
		index = nextIndex + delimiter.length();
		}
	
		// The text after the last delimiter is the final piece; with no delimiter present it is
		// the whole text.
		String temp_str = text.substring(index, text.length()).trim();
		if (temp_str.length() != 0) {
		listOfStrings.add(temp_str);
		}
	
		String[] arrayOfStrings = null;
		arrayOfStrings = new String[listOfStrings.size()];
		arrayOfStrings = listOfStrings.toArray(arrayOfStrings);
	
		return arrayOfStrings;
	}
	
	
	//Method to validate Amhome Name ,Username and PassWord
	private static void validateParameter(String fileLocation,String newUserName,String newPassword) 
		throws FileNotFoundException, IOException
	{
	 // Test-connects with the home URL and driver from amhome.properties. The file name is
	 // appended directly to fileLocation, so the location must end with a separator. Any failure,
	 // including a missing driver class, sets validate to false instead of throwing.
	 Properties props = new Properties();
	 FileInputStream in=new FileInputStream(fileLocation+"amhome.properties");
	 props.load(in);
	 String url = props.getProperty("amhome.connection.url");
	 String driver = props.getProperty("amhome.connection.driver_class");
	 try {
			Class.forName(driver);
			Connection con = DriverManager.getConnection(url,newUserName, newPassword);
			con.close();
			validate = true;
		}
	 catch(Exception e)
	 {
		 validate =false;
		 return ;
	 }
	 finally 
	 				{
		in.close();
	}	
	
		
}
	
	/*
	 *  Method to check amhome credentials
	 *  and validation
	 *  return value: 0 incorrect credentials
	 *  			  1 correct credential
	 */
	
	private static int checkAmhomeInPropertyFile(String[] repString,String[] uString,String[] pString,String delimiter,String path) throws IOException
	{
		FileInputStream in = null;
		FileInputStream in1 = null;
		FileOutputStream out = null;
		FileOutputStream out1 = null;
		try
		{
		 	Properties props = new Properties();
		 	in=new FileInputStream(path+"amhome.properties");
		 	props.load(in);
	 		String oldUserName= props.getProperty("amhome.connection.username");
	 		String newPassword  = null;
	 		String uname = null;
	 		// flag 0 means no home entry was found, 1 means its user name equals
	 		// amhome.connection.username, and 2 means it differs; index stops at that entry's
	 		// position in the parallel arrays.
	 		int flag = 0;
	 		int index = 0;
	 		for (String value : repString)
	 		{	
	 			// Entries are matched against the fixed home repository name, ignoring case; every
	 			// other entry only advances index.
	 			if(! value.equalsIgnoreCase("Informatica ILM Home"))
	 			{
	 				index = index +1;
	 				continue;
	 			}
	 			else
	 			{
	 				if(oldUserName.equals(uString[index]))
					{
	 					flag = 1;
					}
	 				else
	 				{
	 					flag = 2;
	 				}
	 				break;
	 			}
	 		}
	 		if(flag == 0)
	 		{
	 			// main stops only on 0, so -1 still lets the named repositories be processed.
	 			return -1;	// Amhome repository is not selected
	 		}
	 		else
	 		{
	 			uname = uString[index];
	 			newPassword = pString[index];
	 		}
	 		
	 	
	 		// validateParameter sets the shared validate flag that the branches below read.
	 		validateParameter(path,uname,newPassword);
	 		if(validate && flag ==1)
	 		{
	 			// Opening the stream truncates amhome.properties; store then rewrites all loaded
	 			// properties, with only the password replaced by its encrypted form.
	 			out = new FileOutputStream(path+"amhome.properties");
	 			System.out.println(" NEW AMHOME Credentials are correct, amhome.properties and quartz.properties are updated with new credentials");
	 			logger.info(currentDate+"NEW AMHOME Credentials are correct, amhome.properties is updated with new credentials");
	 			props.setProperty("amhome.connection.password",StringEncryptor.encrypt(newPassword));
	 			props.store(out, "Updated AmHome Passord on");
	 			
	 			return 1;
	 		}
	 		else if( validate && flag == 2)
	 		{
	 			
	 			// With a different user name the credentials are still tested, and success returns
	 			// 1 without writing the file.
	 			return 1;
	 		}
	 		else
	 		{
	 			return 0;
	 		}
		}
		catch(Exception e)
		{
			// Any exception, such as a missing file, a missing user name property or a short user
			// or password list, falls through to return 0, so main reports wrong home credentials.
			logger.debug("Fail to find in amhome.properties, got the exception. "+e );
		}
		finally
		{
			if(in!= null)
			{
				in.close();
			}
			if(in1!= null)
			{
				in1.close();
			}
			if (out !=null )
			{
				out.close();
			}
			if(out1 !=null )
			{
				out1.close();
			}
		}
		return 0; // default return 0
	}
	
//Method to update the password with the given repositoryName,userName and password
	public static void  updatePassword(int repId,String path,DataRepositoryDAO dataRepDAOObj,ApplicationContext factory,String userName,String password,String repName) throws Exception
	{
		Encryptor encryptor=(Encryptor)factory.getBean("encryptor");
		// The attribute list attached here is read by validateRepParameters for URL values and by
		// the loop below for user names.
		DataRepositoryDefBean dataRepositoryDefBeanObj = dataRepDAOObj.getRepositoryDetails(repId);

		List<RepositoryAttributeBean> repositoryBeanList = dataRepDAOObj.getRepositoryAttributes(repId);

		dataRepositoryDefBeanObj.setRepositoryBeanList(repositoryBeanList);
		
	
		
		// Platform id 10 skips the connection check, so its password is stored unchecked.
		validate = true;
		if(dataRepositoryDefBeanObj.getPlatformId() != 10)
			 validateRepParameters(dataRepositoryDefBeanObj,userName,password,factory);
		
		if ( !validate){
			System.out.println("Invalid Username or password for Repository \""+repName+"\"  and Username \" "+userName+"\"");
			System.out.println(" Please enter correct credentials");
			logger.info(currentDate+ " Invalid Username or password for Repository "+"\""+repName+"\"  and Username \" "+userName+"\" Please enter correct credentials");
		}
		
		else
		{
			// Every attribute whose value equals the user name is checked, so several login
			// attributes sharing one user name each get their paired password updated; null values
			// are skipped.
			for(RepositoryAttributeBean attribute : repositoryBeanList)
			{
				if (attribute.getAttributeValue() == null)
				continue;
				if(attribute.getAttributeValue().equals(userName))
				{
					int attrId  = attribute.getAttributeId();
					int passAttrId = mapAttrId_to_passAttrID(attrId);
					if(passAttrId != -1 )
					{
						// Repository passwords go through the Spring encryptor bean, while the
						// home password in amhome.properties goes through StringEncryptor.
						String encryptedPassword = encryptor.encrypt(password);
						int updatecount = dataRepDAOObj.updateDataRepositoryDefAttrValue(passAttrId, encryptedPassword, repId);
						// A zero count is printed and logged as a failure, and the loop goes on
						// with the next attribute.
						if(updatecount == 0)
						{
							System.out.println("update failure");
							logger.info(currentDate+" update failure");
						}
						else {
							System.out.println("Password Updation Successfull For the Repository \" "+repName+"\" and User Name \""+userName+"\"");
							logger.info(currentDate+" Password Updation Successfull For the Repository \" "+repName+"\" and User Name \""+userName+"\"");
						}	
					}
						
				}
			}
		}
	}
	
	
	public static void main(String args[]) throws Exception {

		// The log path and path "../" are relative to the working directory, so the tool must be
		// started from the expected directory.
		FileAppender fileappender=new FileAppender(new SimpleLayout(), "../../../optional/PasswordChangeLog.log");
		logger.addAppender(fileappender);
		String path="../";
		// args[0] is the input properties file; with no argument this throws
		// ArrayIndexOutOfBoundsException.
		String propertyFileLocation=args[0];
		Properties props = new Properties();
		FileInputStream fin=null;		
		fin=new FileInputStream(propertyFileLocation);
		props.load(fin);
		String delimiter =props.getProperty("amhome.values.separater");
		String repName = props.getProperty("amhome.rep.names");	
		String userName = props.getProperty("amhome.rep.usernames");
		String password = props.getProperty("amhome.rep.newpasswords");
		if(fin != null)
		{
			fin.close();
		}
		// count comes from StringTokenizer, which treats each delimiter character as a separator
		// and skips empty tokens, while split matches the whole delimiter string. With a
		// one-character delimiter and no blank entries the two agree, and the loop below indexes
		// the split arrays up to count.
		StringTokenizer st;
		st = new StringTokenizer(repName,delimiter);
		int count = 0;
		count = st.countTokens();
		
		
		String[] repNames = split(repName.trim(), delimiter);
		String[] userNames = split(userName.trim(), delimiter);
		String[] passwords = split(password.trim(), delimiter);
		
		// A status of 0 stops the run before any repository is touched.
		int status = checkAmhomeInPropertyFile(repNames,userNames,passwords,delimiter,path);
		if(status == 0 )
		{
			System.out.println("Please Enter Correct Username or Password for AMHOME");
			logger.info(currentDate +" Please Enter Correct Username or Password for AMHOME" );
		}
		else
		{	
		
			// The XML file under path supplies the dataRepositoryDAO, platformDAO and encryptor
			// beans used below.
			ApplicationContext factory= new FileSystemXmlApplicationContext(path+"config-passwordchange.xml");	
			DataRepositoryDAO dataRepDAOObj =(DataRepositoryDAO)factory.getBean("dataRepositoryDAO");
			int i =0;
			for(i=0;i<count;i++)
			{
				int repId;
				try
				{
				 // Repository names are looked up in upper case.
				 repId=dataRepDAOObj.getSelectedRepId(repNames[i].toUpperCase());
				 // getSelectedRepId returns -1 instead of throwing when no repository has the name
				 if(repId == -1)
					 throw new Exception("EmptyResultDataAccessException");
				}
				catch(Exception e) 
				{
					System.out.println("Caught Exception:"+e.getMessage());
					logger.error(currentDate+" Caught Exception:",e);
					// The not-found message is printed only for the marker thrown above, but it is
					// logged for every failed lookup, and the repository is then skipped.
					if(e.getMessage().contains("EmptyResultDataAccessException"))
						System.out.println("Repository \" "+repNames[i]+" \" Not Exist In Database");
					logger.error(currentDate+" Repository \" "+repNames[i]+" \" Not Exist In Database");
							
					continue;
				}
				updatePassword(repId,path,dataRepDAOObj,factory,userNames[i],passwords[i],repNames[i]);
				// Repository id 0 also has the same credentials applied to the first repository
				// returned for type id 4, logged as the audit log update.
				if(repId == 0)
			    {
					List<DataRepositoryBean> repositoryList = dataRepDAOObj.getRepIdFromRepTypeId(4);
					
					if(repositoryList!= null && repositoryList.size() > 0 )
					{    
						logger.debug("Before Updating Audit Log");
						updatePassword(repositoryList.get(0).getRepId(),path,dataRepDAOObj,factory,userNames[i],passwords[i],repNames[i]);
						logger.debug("After Updating Audit Log");
						    
					}
			    }
				
				
			}
		}
	}

}
