/*
 * Turns a repository definition into a visualization data source bean. It loads the repository's
 * platform, copies the repository attributes into a name-to-value map, and fills placeholders in
 * the platform's JDBC URL template from that map. It picks the credentials by platform name and
 * decrypts the password with the platform's encryptor. It then copies the URL, driver, names and
 * credentials onto the bean. All lookups go through AMBeanFactory, so the DAO and encryptor beans
 * must be registered before buildDataSource is called.
 */
package com.valmeto.services;

import com.vallaza.constants.InformiaConstants;
import com.vallaza.dao.DataRepositoryDAO;
import com.vallaza.dao.PlatformDAO;
import com.vallaza.domain.impl.DataRepositoryDefBean;
import com.vallaza.domain.impl.PlatformBean;
import com.vallaza.domain.impl.RepositoryAttributeBean;
import com.vallaza.encrypt.Encryptor;
import com.vallaza.factory.AMBeanFactory;
import com.valmeto.domain.impl.VisualizationDataSourceBean;

import java.util.HashMap;
import java.util.List;

public class DataSourceBuilder implements InformiaConstants{
	
	/**
	 * Fields ending in _VAR, plus $DSNNAME and $USERNAME, are placeholders searched for in the
	 * JDBC URL template. The plain names are keys into the repository attribute map.
	 */
	private final String SM_PORT = "SM_PORT";
	
	public final String SM_HOST = "SM_HOST";
	
	public final String SM_ODBC_PORT = "SM_ODBC_PORT";
	
	public final String SM_ARCHIVE_USER = "SM_ARCHIVE_USER";
	
	public final String SM_ARCHIVE_PASSWORD = "SM_ARCHIVE_PASSWORD";
	
	public final String SM_ARCHIVE_NAME = "SM_ARCHIVE_NAME";
	
	public final String PARSER_PARAM_NAME = "Parser=";
	
	private static final String SM_HOST_VAR = "$SM_HOST";

	private static final String SM_PORT_VAR = "$SM_PORT";
	
	private static final String SM_ARCHIVE_NAME_VAR = "$SM_ARCHIVE_NAME";
	
	private static final String FAS_DATA_SOURCE_NAME = "$DSNNAME";
	
	private static final String FAS_USER_NAME = "$USERNAME";
	
	private static final String FAS_ARCHIVE_USER_NAME = "SSA_ARCHIVE_USER";
	
	private static final String FAS_ARCHIVE_USER_PASSWORD = "SSA_ARCHIVE_PASSWORD";
	
	/**
	 * Always passes the user type "APPS" and a fresh bean; createDataSourceBean never reads the
	 * user type.
	 */
	public VisualizationDataSourceBean buildDataSource(DataRepositoryDefBean repDefnBean) throws Exception {
		
		VisualizationDataSourceBean dsBean = createDataSourceBean(repDefnBean, "APPS", new VisualizationDataSourceBean());
			
		return dsBean;
	
	}
	
	/**
	 * Create data source bean
	 *  
	 * @param dataRepositoryDefBeanObj
	 * @param userType User type
	 * @param dsBean
	 * @return DataSourceBean
	 * @throws Exception
	 */
	private VisualizationDataSourceBean createDataSourceBean(DataRepositoryDefBean dataRepositoryDefBeanObj, String userType, VisualizationDataSourceBean dsBean) throws Exception {
		
		PlatformDAO platformDAO = (PlatformDAO) AMBeanFactory.get("platformDAO");
		PlatformBean platformBean = platformDAO.getPlatformDetails(dataRepositoryDefBeanObj.getPlatformId());
		
		String username = null;
		String password = null;
		
		DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
		
		// Attribute names become map keys, so a duplicated name keeps the value of its last
		// occurrence in the list.
		HashMap<String, String> attributeNameValues = new HashMap<String, String>();
		for(RepositoryAttributeBean attribute : dataRepositoryDefBeanObj.getRepositoryBeanList()) {
			attributeNameValues.put(attribute.getAttributeName(), attribute.getAttributeValue());
		}
		
		String driver = platformBean.getDriverName();
		String url = platformBean.getJdbcUrl();

		if(url.contains(SM_HOST_VAR)){
			url = url.substring(0,url.indexOf(SM_HOST_VAR))+attributeNameValues.get(SM_HOST)+url.substring(url.indexOf(SM_HOST_VAR)+SM_HOST_VAR.length());
		}
				
		if(url.contains(SM_PORT_VAR)){
			url = url.substring(0,url.indexOf(SM_PORT_VAR))+attributeNameValues.get(SM_ODBC_PORT)+url.substring(url.indexOf(SM_PORT_VAR)+SM_PORT_VAR.length());
		}
		
		if(url.contains(SM_ARCHIVE_NAME_VAR)){
			url = url.substring(0,url.indexOf(SM_ARCHIVE_NAME_VAR))+attributeNameValues.get(SM_ARCHIVE_NAME)+url.substring(url.indexOf(SM_ARCHIVE_NAME_VAR)+SM_ARCHIVE_NAME_VAR.length());
		}
		
		// The platform-name checks are case-insensitive. A name with neither LEGACY_FAS nor FAS
		// leaves the username and password null.
		if(platformBean.getPlatformName().toUpperCase().contains("LEGACY_FAS")){
			username = attributeNameValues.get(SM_ARCHIVE_USER);
			password = attributeNameValues.get(SM_ARCHIVE_PASSWORD);
		}
		// Any name containing LEGACY_FAS also contains FAS, so those platforms are left out here
		// and keep the values just read.
		else if(platformBean.getPlatformName().toUpperCase().contains("FAS")){
			
			username = attributeNameValues.get(FAS_ARCHIVE_USER_NAME);

			password = attributeNameValues.get(FAS_ARCHIVE_USER_PASSWORD);
		}
		
        // $USERNAME always takes the SSA_ARCHIVE_USER attribute, whichever credential branch ran
        // above.
        if(url.contains(FAS_USER_NAME)){
			url = url.substring(0,url.indexOf(FAS_USER_NAME))+attributeNameValues.get(FAS_ARCHIVE_USER_NAME)+url.substring(url.indexOf(FAS_USER_NAME)+FAS_USER_NAME.length());
		}
		

		if(url.contains(FAS_DATA_SOURCE_NAME)) {
			//get the database name
			url = url.substring(0,url.indexOf(FAS_DATA_SOURCE_NAME))+attributeNameValues.get(SM_ARCHIVE_NAME)+url.substring(url.indexOf(FAS_DATA_SOURCE_NAME)+FAS_DATA_SOURCE_NAME.length());
		}
		// Any name containing FAS, LEGACY_FAS included, gets the archive name appended. For
		// example, "...:1433" with SM_ARCHIVE_NAME=arch1 becomes "...:1433?Database=arch1".
		if(platformBean.getPlatformName().toUpperCase().contains("FAS")){	
		    url = url + "?Database="+attributeNameValues.get(SM_ARCHIVE_NAME); //add the database name to the connection url
		}
		// The encryptor is fetched for the repository's own platform id, and its decrypt failure
		// propagates to the caller as the declared Exception.
		Encryptor encryptor = (Encryptor) AMBeanFactory.get("encryptor", dataRepositoryDefBeanObj.getPlatformId());
		password = encryptor.decrypt(password);
				
		dsBean.setConnectionURL(url);
		dsBean.setDescription(dataRepositoryDefBeanObj.getDescription());
		dsBean.setDriverClass(driver);
		dsBean.setLabel(dataRepositoryDefBeanObj.getRepositoryName());
		// The repository name serves as both the data source name and its label.
		dsBean.setName(dataRepositoryDefBeanObj.getRepositoryName());
		dsBean.setPassword(password);
		dsBean.setUserName(username);
		
		return dsBean;

	}

	/**
	 * Scans the list in order and returns the value of the first attribute whose name matches
	 * exactly, or an empty string when none matches.
	 */
	private static String getAttributeValue(List<RepositoryAttributeBean> attributes, String attributeName) {
		
		String attributeValue = "";
		
		for(RepositoryAttributeBean attribute : attributes) {
			if(attribute.getAttributeName().equals(attributeName)) {
				attributeValue = attribute.getAttributeValue();
				break;
			}
		}
		
		return attributeValue;
	}
	
}
