/*
 * Entry point for data-visualization checks, reached through the lazily created shared instance
 * from getInstance. Installation status comes from a system property, and a repository qualifies
 * for visualization only when that status is on and its type and platform ids match fixed values.
 * The static helpers create and clear the same temp_domains directory as
 * DataVisualizationCatalogService.
 */
package com.valmeto.services;

import com.vallaza.domain.impl.DataRepositoryDefBean;
import com.vallaza.factory.AMBeanFactory;
import com.valmeto.constants.VisualizationConstants;
import com.valmeto.ilm.jreport.security.ILMUser;

import java.io.File;
import java.util.HashMap;

public class DataVisualizationService implements VisualizationConstants{
	
	private static DataVisualizationService dvService= null;
	
	/**
	 * The instance is created on the first call and reused by every later call.
	 */
	public static DataVisualizationService getInstance(){
		if(null == dvService){
			dvService= new DataVisualizationService();
		}
		return dvService;
	}
	
	
	public boolean publishDataSource(DataRepositoryDefBean repDefnBean, boolean isUpdate) throws Exception{
		boolean isPublished= false;
				
		return isPublished;		
	}
	
	public boolean isVisualizationInstalled(){
		boolean isInstalled= false;
		// Only the exact value "Y" counts as installed; "y", any other text or an unset property
		// give false.
		String visualizationInstallStatus= System.getProperty(DATA_VISUALIZATION_INSTALL_PROPERTY); 
		if((null != visualizationInstallStatus) && "Y".equals(visualizationInstallStatus)){
			isInstalled= true;
		}else{
			isInstalled= false;
		}
		return isInstalled;
	}
	
	public boolean isVisualizationEnabledForPlatform(DataRepositoryDefBean repDefnBean){
		boolean isEnabled= false;
		
		if(isVisualizationInstalled()){			
			// For example, type 2 on platform 10 or 52 is enabled, while type 2 on platform 11 or
			// type 3 on platform 52 is not.
			if((repDefnBean.getRepTypeId() == 2) && (repDefnBean.getPlatformId() == 10 || repDefnBean.getPlatformId() == 52)){
				isEnabled= true;	
			}else{
				isEnabled= false;
			}
		}else{
			isEnabled= false;
		}
		
		return isEnabled;
	}
	
	public boolean updateRolesInVisualization(ILMUser userInfo){
		boolean rolesUpdated= false;
		return rolesUpdated;
	}
	
	public HashMap<String, String> getPublishedEntities(String uri) throws Exception{
		return null;
	}
	
	public boolean deleteLogicalEntity(String uri) throws Exception{
		return false;
	}	
	
	public void publishEntity(String entityName, int entityId, String pfvName, String metaApplicationName, String xmlFilePath, String dataSourceName, String action, ILMUser userInfo) throws Exception{
	}
	
	/**
	 * Method to get the temp_domains location, creating it if missing
	 * 
	 * @return String temp location.
	 */
	public static String getTempLocation() {
		// Same path and creation rule as DataVisualizationCatalogService.getTempLocation, so both
		// helpers act on one directory.
		String resourcePath = AMBeanFactory.mainPath + File.separatorChar + "tmp"+ File.separatorChar + "temp_domains";
		File tempFile = new File(resourcePath);
		boolean exists = tempFile.exists();
		if (!exists) {
			tempFile.mkdirs();
		}
		return tempFile.getAbsolutePath();
	}

	/**
	 * Method to clear temp files from the temp_domains folder
	 */
	public static void clearTempLocation() {
		//Remove the temp directory and all it's files
		String s = System.getProperty("DELETE_TEMP_DIR");
		// Deletion is skipped only when DELETE_TEMP_DIR is exactly "N". Only direct files are
		// removed, and the directory itself is deleted only once it is empty.
		if (s != null && s.equals("N")) {
			return;
		}
		File tempDir = new File(getTempLocation());
		File[] lfiles = tempDir.listFiles();
		for (File lfile : lfiles){
			lfile.delete();
		}
		tempDir.delete();
	}
	
}
