/*
 * Builds a reporting catalog for one entity of one pfv. createCatalog looks up the repository with
 * the fixed type and platform ids through getDataSourceBean, which resolves the connection URL and
 * decrypted credentials into a VisualizationBean. It skips entities already recorded as published,
 * then adds the license fields, the server URL, the entity's table names, the schema and the temp
 * directory, and hands the bean to VisualizationCatalog. The static helpers create and delete the
 * temp_domains directory used as the catalog path.
 */
package com.valmeto.services;

import com.vallaza.dao.DataRepositoryDAO;
import com.vallaza.dao.PlatformDAO;
import com.vallaza.domain.impl.DataRepositoryBean;
import com.vallaza.domain.impl.DataRepositoryDefBean;
import com.vallaza.domain.impl.PlatformBean;
import com.vallaza.domain.impl.RepositoryAttributeBean;
import com.vallaza.domain.impl.TableBean;
import com.vallaza.encrypt.Encryptor;
import com.vallaza.factory.AMBeanFactory;
import com.valmeto.domain.impl.VisualizationDataSourceBean;
import com.valmeto.ilm.jreport.catalog.VisualizationCatalog;
import com.valmeto.ilm.jreport.utils.VisualizationUtil;
import com.valmeto.ilm.visualization.bean.VisualizationBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataVisualizationCatalogService {

	private static final String FAS_DATA_SOURCE_NAME = "$DSNNAME";
	
	public static final String BEAN_NAME = "dataVisualizationCatalogService";
	
	private static final String FAS_USER_NAME = "$USERNAME";
	private static final String FAS_ARCHIVE_USER_NAME = "SSA_ARCHIVE_USER";
	
	private static final String FAS_ARCHIVE_USER_PASSWORD = "SSA_ARCHIVE_PASSWORD";
	
	public static final String SM_ARCHIVE_NAME = "SM_ARCHIVE_NAME";
	
	private static final String FAS_ARCHIVE_DATA_SOURCE_NAME = "SM_ARCHIVE_NAME";
	
	/**
	 * Selects which platform-specific DAO instance the factory returns for the platform lookup and
	 * the published check, so it must be set before createCatalog is called.
	 */
	private int homePlatformId;

	/**
	 * @return the homePlatformId
	 */
	public int getHomePlatformId() {
		return homePlatformId;
	}

	/**
	 * @param homePlatformId the homePlatformId to set
	 */
	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}

	/**
	 * Fixed ids passed to the repository lookup and the platform-details lookup in
	 * getDataSourceBean; the encryptor is also fetched for platformId.
	 */
	public static final int platformId= 52;
	
	public static final int repTypeId= 2;
	
	private static final Log log = LogFactory.getLog(DataVisualizationCatalogService.class);

	/**
	 * Returns false when no repository exists for the pfv or when the entity is already published.
	 * Otherwise it returns the created flag that VisualizationCatalog sets on the bean.
	 */
	public boolean createCatalog(int pfvId, int entityId, String jasperServerURL) {

		VisualizationBean visualizationBean= getDataSourceBean(pfvId, entityId);
		// The null check short-circuits, so the published lookup runs only when a repository was
		// found.
		if(visualizationBean != null && !isEntityPublished(pfvId, entityId, visualizationBean.getRepId())) {
			visualizationBean= setJreportLicense(visualizationBean);
			visualizationBean.setJserver(jasperServerURL);
	
			VisualizationCatalog catalog = new VisualizationCatalog();
			PlatformDAO platformDAO= (PlatformDAO) AMBeanFactory.get("platformDAO");
			List<TableBean> entityTableList=	platformDAO.getEntityTables(entityId);
			List<String> catlogTableList= new ArrayList<String>();
			for (TableBean entityTable : entityTableList) {
				catlogTableList.add(entityTable.getMetaTableName());
			}
			visualizationBean.setEntityTableList(catlogTableList);
			visualizationBean.setCatlogPath(getTempLocation());
			// The schema comes from the first table only, so an entity with no tables makes get(0)
			// throw IndexOutOfBoundsException.
			visualizationBean.setCatalogSchemaName(entityTableList.get(0).getMetaSchemaName());;
			visualizationBean.setCatalogTableMappingName(visualizationBean.getCatalogSchemaName());
			visualizationBean= catalog.createCatalog(visualizationBean);
			
			return visualizationBean.isCatlogCreated();
		}
		return false;
	}

	public void publishCatalog(VisualizationDataSourceBean dsBean) {

	}

	public void updateCatalog(VisualizationDataSourceBean dsBean) {

	}

	public void deleteCatalog(VisualizationDataSourceBean dsBean) {

	}

	
	/**
	 * Uses the first repository the DAO returns and logs and returns null when the list is null or
	 * empty.
	 */
	private VisualizationBean getDataSourceBean(int pfvId, int entityId) {
		DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
		
		List<DataRepositoryBean> repositoryBean = null;
		repositoryBean = dataRepositoryDAO.getRepIdFromRepTypeIdPfvIdPlatformId(repTypeId, pfvId, platformId);
		if ((repositoryBean != null) && (repositoryBean.size()>0)) {
			int destRepId = repositoryBean.get(0).getRepId();
			DataRepositoryDefBean repositoryDefBean = dataRepositoryDAO.getRepositoryDetails(destRepId);
			List<RepositoryAttributeBean> repAttrBeanList = repositoryDefBean.getRepositoryBeanList();
			
			// The DAO is chosen by homePlatformId, but the details fetched are those of the fixed
			// platformId.
			PlatformDAO platformDAO = (PlatformDAO) AMBeanFactory.get("platformDAO", homePlatformId);
			PlatformBean platformBean = platformDAO.getPlatformDetails(platformId);
			
			String username = null;
			String password = null;
			
			String driver = platformBean.getDriverName();
			String url = platformBean.getJdbcUrl();

			HashMap<String, String> attributeNameValues = new HashMap<String, String>();
			for(RepositoryAttributeBean attribute : repAttrBeanList) {
				attributeNameValues.put(attribute.getAttributeName(), attribute.getAttributeValue());
			}
			
			// Only $USERNAME and $DSNNAME are substituted, each at its first occurrence, and no
			// "?Database=" suffix is added here.
			if(url.contains(FAS_USER_NAME)){
				url = url.substring(0,url.indexOf(FAS_USER_NAME))+attributeNameValues.get(FAS_ARCHIVE_USER_NAME)+url.substring(url.indexOf(FAS_USER_NAME)+FAS_USER_NAME.length());
			}
			
			if(url.contains(FAS_DATA_SOURCE_NAME)) {
				//get the database name
				url = url.substring(0,url.indexOf(FAS_DATA_SOURCE_NAME))+attributeNameValues.get(SM_ARCHIVE_NAME)+url.substring(url.indexOf(FAS_DATA_SOURCE_NAME)+FAS_DATA_SOURCE_NAME.length());
			}
			// Credentials always come from the SSA_ARCHIVE_USER and SSA_ARCHIVE_PASSWORD
			// attributes, whatever the platform name.
			username = attributeNameValues.get(FAS_ARCHIVE_USER_NAME);
			password = attributeNameValues.get(FAS_ARCHIVE_USER_PASSWORD);
			Encryptor encryptor = (Encryptor) AMBeanFactory.get("encryptor", platformId);

			// If decryption throws, the assignment never happens, so the bean receives the stored,
			// still-encrypted password.
			try {
				password = encryptor.decrypt(password);
			} catch (Exception e) {
				e.printStackTrace();
			}
				
			VisualizationBean visualizationBean= new VisualizationBean();
			visualizationBean.setCatalogConnName(repositoryDefBean.getRepositoryName());
			// The description and catalog name join pfvId and the repository name. For example,
			// pfvId 7 and repository "ARCH" give "7_ARCH".
			visualizationBean.setCatalogConnDesc(pfvId+"_"+repositoryDefBean.getRepositoryName());
			visualizationBean.setRepoName(repositoryDefBean.getRepositoryName());
			visualizationBean.setPfvid(pfvId);
			visualizationBean.setPfvName(repositoryDefBean.getPfvName());
			visualizationBean.setCatalogConnDriver(driver);
			visualizationBean.setCatalogConnURL(url);
			visualizationBean.setCatalogConnUserID(username);
			visualizationBean.setCatalogConnPassword(password);
			visualizationBean.setCatalogName(pfvId+"_"+repositoryDefBean.getRepositoryName());
			visualizationBean.setRepId(destRepId);
			visualizationBean.setUseODBCJDBCBridgeDriver(false);
			return visualizationBean;
		}else {
			log.info("No repository created...");
		}
		return null;
		
	}
	
	/**
	 * Writes a fixed key and user id onto the given bean and returns the same object.
	 */
	private VisualizationBean setJreportLicense(VisualizationBean visualizationBean) {
		visualizationBean.setJreportKey("JREPORT_LICENSE_KEY_PLACEHOLDER");
		visualizationBean.setJreportUserId("ExampleVendor");
	
		return visualizationBean;
	}

	/**
	 * The entity counts as published when the DAO reports at least one catalog row for this pfv,
	 * repository and entity.
	 */
	private boolean isEntityPublished(int pfvId, int entityId, int repId) {
		PlatformDAO platformDAO= (PlatformDAO) AMBeanFactory.get("platformDAO", homePlatformId);
		int count= 0;
		count= platformDAO.getCatlogPublised(pfvId, repId, entityId);
		if (count > 0)
			return true;
		return false;
	}
	/**
	 * Method to get the temp_domains location, creating it if missing
	 * 
	 * @return String temp location.
	 */
	public static String getTempLocation() {
		// The directory is tmp/temp_domains under AMBeanFactory.mainPath. A failed mkdirs is not
		// detected, and the absolute path is returned either way.
		String resourcePath = AMBeanFactory.mainPath + File.separatorChar + "tmp"+ File.separatorChar + "temp_domains";
		File tempFile = new File(resourcePath);
		boolean exists = tempFile.exists();
		if (!exists) {
			tempFile.mkdirs();
		}
		return tempFile.getAbsolutePath();
	}

	/**
	 * Method to check if visualization is installed
	 * 
	 * @return boolean true/false if installed.
	 */
	public static boolean isVisualizationInstalled() {
		return VisualizationUtil.visualizationInstalled();
	}
	
	/**
	 * Method to clear temp files from the temp_domains folder
	 */
	public static void clearTempLocation() {
		//Remove the temp directory and all it's files
		String s = System.getProperty("DELETE_TEMP_DIR");
		// Cleanup is skipped only when DELETE_TEMP_DIR is exactly "N"; an unset property or any
		// other value deletes.
		if (s != null && s.equals("N")) {
			return;
		}
		File tempDir = new File(getTempLocation());
		// getTempLocation recreates the directory if it is missing, so listFiles has a directory
		// to read. Only direct children are deleted, and File.delete fails on a non-empty
		// subdirectory, which then also leaves tempDir in place.
		File[] lfiles = tempDir.listFiles();
		for (File lfile : lfiles){
			lfile.delete();
		}
		tempDir.delete();
	}
}
