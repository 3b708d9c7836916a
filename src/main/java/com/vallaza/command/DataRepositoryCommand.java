package com.vallaza.command;

import com.vallaza.command.bean.RepositorySearchBean;
import com.vallaza.constants.InformiaConstants;
import com.vallaza.dao.DataRepositoryDAO;
import com.vallaza.dao.DataRepositoryValidateDAO;
import com.vallaza.domain.impl.DataRepositoryDefBean;
import com.vallaza.domain.impl.RepositoryAttributeBean;
import com.vallaza.domain.impl.UserRoleBean;
import com.vallaza.factory.AMBeanFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class DataRepositoryCommand.
 */
public class DataRepositoryCommand implements InformiaConstants {

	/** The home platform id. */
    public int homePlatformId;
    /** The data repository def bean. */
    private DataRepositoryDefBean dataRepositoryDefBean ;

    /** The data repository def List. */
    private List<DataRepositoryDefBean>dataRepositoryDefList ;
   
    /** The user role bean. */
    private List<UserRoleBean> userRoleBean;

    /** the data repository and utility DAO. */
    DataRepositoryDAO dataRepDAOObj=(DataRepositoryDAO)AMBeanFactory.get("dataRepositoryDAO");

    /** true if Subset mode. */
    private boolean subsetMode;

    /** true if the USE_PC_FOR_EXECUTION attribute is exposed (system property informia.exposePCForExecution = Y). */
    public static boolean usePCForExec;

    static {
		String usePCForExecTemp = (String) System
				.getProperty("informia.exposePCForExecution");
		if (usePCForExecTemp != null && usePCForExecTemp.trim().equals("Y")) {
			usePCForExec = true;
		}
	}

	
    public String getListView() {
		return listView;
	}

	public void setListView(String listView) {
		this.listView = listView;
	}

	private String tabPosition;
    
    /**
	 * @return the fromDataPartition
	 */
	public String getFromDataPartition() {
		return fromDataPartition;
	}

	/**
	 * @param fromDataPartition the fromDataPartition to set
	 */
	public void setFromDataPartition(String fromDataPartition) {
		this.fromDataPartition = fromDataPartition;
	}

	private String listView="";
    private String fromDataPartition="";

	/**
	 * @return the tabPosition
	 */
	public String getTabPosition() {
		return tabPosition;
	}

	/**
	 * @param tabPosition the tabPosition to set
	 */
	public void setTabPosition(String tabPosition) {
		this.tabPosition = tabPosition;
	}

	/**
     * get Source(1)/Target(2) Repository list.
     *
     * @param repTypeId the rep type id
     * @return List source/target Repository details.
     */
	
    public List getSourceOrTargetRepositoryList(int repTypeId)
    {
		List repositoryList=dataRepDAOObj.getSourceOrTargetRepositoryList( repTypeId);
		return repositoryList;
	}
    
    /**
     * this is used to get the search entered repository list.
     *
     * @param repositorySearchBean the repository search bean
     * @return the filtered repository list
     */
	public List getFilteredRepositoryList(RepositorySearchBean repositorySearchBean){
   	 List filteredRepoList=dataRepDAOObj.getFilteredRepositoryList(repositorySearchBean);
   	 return filteredRepoList;
   	
    }
    
	/**
	 * get platform details for perticular productID and RepType(Source/Target).
	 * 
	 * @param productId the product id
	 * @param repTypeId the rep type id
	 * @return the plat form details
	 */
	public List getPlatFormDetails(int productId, int repTypeId) {
		List platFormBeanObj = new ArrayList();
		platFormBeanObj =
			dataRepDAOObj.getPlatformDetails(productId,repTypeId);
		return platFormBeanObj;
	}
    
    /**
     * Gets the data repository def source list.
     *
     * @return the data repository def source list
     */
    public List <DataRepositoryDefBean> getDataRepositoryDefSourceList() {
		return dataRepositoryDefSourceList;
	}
    
    /** The data repository def source list. */
    private List<DataRepositoryDefBean> dataRepositoryDefSourceList ;
   
    /**
     * Sets the data repository def source list.
     *
     * @param dataRepositoryDefSourceList the new data repository def source list
     */
    public void setDataRepositoryDefSourceList(
			List<DataRepositoryDefBean> dataRepositoryDefSourceList) {
		this.dataRepositoryDefSourceList = dataRepositoryDefSourceList;
	}
    
    /** The data repository def combined repo list. */
    private List<DataRepositoryDefBean> dataRepositoryDefCombinedRepoList ;
    
    /**
     * Gets the data repository def combined repo list.
     *
     * @return the data repository def combined repo list
     */
    public List <DataRepositoryDefBean> getDataRepositoryDefCombinedRepoList() {
		return dataRepositoryDefCombinedRepoList;
	}
    
    /**
     * Sets the data repository def combined repo list.
     *
     * @param dataRepositoryDefCombinedRepoList the new data repository def combined repo list
     */
    public void setDataRepositoryDefCombinedRepoList(
			List<DataRepositoryDefBean> dataRepositoryDefCombinedRepoList) {
		this.dataRepositoryDefCombinedRepoList = dataRepositoryDefCombinedRepoList;
	}

    /** The data repository def target list. */
    private List<DataRepositoryDefBean> dataRepositoryDefTargetList ;
  
    /**
     * Gets the data repository def target list.
     *
     * @return the data repository def target list
     */
    public List <DataRepositoryDefBean> getDataRepositoryDefTargetList() {
		return dataRepositoryDefTargetList;
	}
    
    /**
     * Sets the data repository def target list.
     *
     * @param dataRepositoryDefTargetList the new data repository def target list
     */
    public void setDataRepositoryDefTargetList(
			List<DataRepositoryDefBean> dataRepositoryDefTargetList) {
		this.dataRepositoryDefTargetList = dataRepositoryDefTargetList;
	}
	
    /**
	 * Used to display ProductFamily details for respected product.
	 * 
	 * @param productId the product id
	 * @param repTypeId the rep type id
	 * @return the product family details
	 */
	public List getProductFamilyDetails(int productId, int repTypeId) {
		List productFamilyDetailsBeanObjLst =
			dataRepDAOObj.getProductFamilyDetails(productId, repTypeId);
		return productFamilyDetailsBeanObjLst;
	}	
    
    /**
     * Gets the data repository def attr.
     *
     * @param platformId the platform id
     * @param repTypeId the source/target repType id
     * @param productId the product id
     * @return the data repository def attr
     */
    public List getDataRepositoryDefAttr(int platformId,int repTypeId,int productId){
    	
    	List<RepositoryAttributeBean> dataRepAttrLst=dataRepDAOObj.getDataRepositoryDefAttr(platformId,repTypeId,productId);
    	
    	List<RepositoryAttributeBean> finaldataRepAttrList = new ArrayList<RepositoryAttributeBean>();
    	
		// Unless usePCForExec is set, every attribute named USE_PC_FOR_EXECUTION (in any case) is
		// dropped from the list. When the flag is set, the DAO's list is returned as is rather
		// than copied.
		if (!usePCForExec) {
			for (RepositoryAttributeBean attBean : dataRepAttrLst) {
				if (!attBean.getAttributeName().equalsIgnoreCase(
						"USE_PC_FOR_EXECUTION")){
					finaldataRepAttrList.add(attBean);
				}				
			}
		} else {
			return dataRepAttrLst;
		}		
		return finaldataRepAttrList;
    }
    
    /**
     * Inserts the data repository def attr.
     *
     * @param dataRepDefBean the data repository def bean
     */
    public void insertDataRepositoryDefAttr(DataRepositoryDefBean dataRepDefBean){
    	
    	dataRepDAOObj.insertDataRepositoryDefAttr(dataRepDefBean);
    }

    /**
     * Insert data repository def attribute values.
     *
     * @param dataRepDefBean the data repo attribute values
     * @throws Exception the exception
     */
    public void insertDataRepositoryDefAttrValues(DataRepositoryDefBean dataRepDefBean)throws Exception{
    	// This platform-specific DAO hides the shared field, so attribute values go through the
    	// DAO registered for this bean's platform id. Attribute definitions use the default one.
    	DataRepositoryDAO dataRepDAOObj=(DataRepositoryDAO)AMBeanFactory.get("dataRepositoryDAO", dataRepDefBean.getPlatformId());
    	dataRepDAOObj.insertDataRepositoryDefAttrValues(dataRepDefBean);
    }
    
    /**
     * Gets the repository name.
     *
     * @param repName (String)the repository name to validate
     * @return the repository name
     */
    public boolean getRepositoryName(String repName){
    
    	boolean status=dataRepDAOObj.getRepositoryName(repName);
		return status;
	}
    
    public List getListForLabel(String statementLabel, int platformToExecute) {
		// The DAO result must be an ArrayList, or this cast throws ClassCastException.
		ArrayList dropdowndownList =
			(ArrayList) dataRepDAOObj.getListForLabel(statementLabel, platformToExecute);
		return dropdowndownList;
		
	} 
    
    /**
     * Gets the repository list.
     *
     * @return the repository list
     */
    public List getRepositoryList(){
    	
    	List repositoryList= dataRepDAOObj.getRepositoryList();
    	return repositoryList;	
    }
    
    /**
     * Gets the repository details.
     *
     * @param repId (int)the repository id to get details for repository id
     * @return the repository details
     */
    public DataRepositoryDefBean  getRepositoryDetails(int repId)throws Exception{
    
    	DataRepositoryDefBean  dataRepositoryDefBeanObj= dataRepDAOObj.getRepositoryDetails(repId);
    	return dataRepositoryDefBeanObj;
    }
    
    /**
     * Gets the date respostory attr.
     *
     * @param platformId the platform id
     * @param repTypeId the source/target repType id
     * @param productId the product id
     * @param repId repository id
     * @return the date respostory details
     */
    public List getDateRespostoryDetails(int platformId,int repTypeId,int productId,int  repId){
    	List<RepositoryAttributeBean> dataRepAttrLst=dataRepDAOObj.getDateRespostoryDetails(platformId,repTypeId,productId,repId);
    	
    	List<RepositoryAttributeBean> finaldataRepAttrList = new ArrayList<RepositoryAttributeBean>();
    	
		// Uses the same USE_PC_FOR_EXECUTION filtering as getDataRepositoryDefAttr, so the create
		// and edit screens show the same attribute set.
		if (!usePCForExec) {
			for (RepositoryAttributeBean attBean : dataRepAttrLst) {
				if (!attBean.getAttributeName().equalsIgnoreCase(
						"USE_PC_FOR_EXECUTION"))
					finaldataRepAttrList.add(attBean);
			}
		} else {
			return dataRepAttrLst;
		}
		
    	return finaldataRepAttrList;
    }
    
    /**
     * Update data repository def attr.
     *
     * @param dataRepDefBean (DataRepositoryDefBean bean object)
     */
    public void updateDataRepositoryDefAttr(DataRepositoryDefBean dataRepDefBean){
    	
    	 dataRepDAOObj.updateDataRepositoryDefAttr(dataRepDefBean);
    }
    
    /**
     * Update data repository def attr values.
     *
     * @param dataRepDefBean the data repository def bean
     * @throws Exception the exception 
     */    
    public void updateDataRepositoryDefAttrValues(DataRepositoryDefBean dataRepDefBean)throws Exception{
    	// Like the insert path, updates to attribute values use the DAO chosen by the bean's
    	// platform id, not the shared field.
    	DataRepositoryDAO dataRepDAOObj=(DataRepositoryDAO)AMBeanFactory.get("dataRepositoryDAO", dataRepDefBean.getPlatformId());
    	dataRepDAOObj.updateDataRepositoryDefAttrValues(dataRepDefBean);
    }
    
    /**
     * Gets the storage attr.
     *the storage archive type(SAN, Centera etc.)
     * @return the storage attribute details for defining mode
     */
    public List <RepositoryAttributeBean>getStorageAttr(String storageName,int repMapId){
  
    	List <RepositoryAttributeBean> stoargeAttrList= dataRepDAOObj.getStorageAttr(storageName,repMapId);
    	return stoargeAttrList;
    }
    
   /**
    * Gets the storage attribute details for specified repository
    * @param storageName(from UI)
    * @param repMapId(from UI)
    * @param repId (repository id)
    * @return the storage attribute details
    */
    public List <RepositoryAttributeBean>getStorageAttrDetails(String storageName,int repMapId,int repId){
    
    	List <RepositoryAttributeBean> stoargeAttrList= dataRepDAOObj.getStorageAttrDetails(storageName,repMapId,repId);
    	return stoargeAttrList;
    }
    
    /**
     * Gets the data repository def bean.
     *
     * @return the data repository def bean
     */
    public DataRepositoryDefBean getDataRepositoryDefBean() {
		return dataRepositoryDefBean;
	}
    
    /**
     * Sets the data repository def bean.
     *
     * @param dataRepositoryDefBean (DataRepositoryDefBean ref)
     */
   
 public void setDataRepositoryDefBean(DataRepositoryDefBean dataRepositoryDefBean) {
    this.dataRepositoryDefBean = dataRepositoryDefBean;
}
 
 /**
  * Validate the Connection parameters specified by user.
  *
  * @param dataRepositoryDefBeanObj (DataRepositoryDefBean)connection details specified by user
  * @return validation status
  * @throws Exception the exception
  */
 public boolean validateRepParams(DataRepositoryDefBean dataRepositoryDefBeanObj)throws Exception{
		 
	 	// Check whether PWX_HOME is configured when its pwx platform
	 	if(dataRepositoryDefBeanObj.getPlatformId()==54){
		    
	        Map<String, String> env = System.getenv();
	        String pwxHome=null;
	         
	        // The environment key must match "PWX_HOME" exactly. A value that is only whitespace
	        // is treated the same as an unset one below.
	        for (Map.Entry<String, String> e : env.entrySet()) {
	             if ("PWX_HOME".equals(e.getKey())) { 
	            	 pwxHome=e.getValue();
	            	 break;
	             }
	             
	         } 
	        System.out.println("pwxHome="+pwxHome);
	       
	        if(pwxHome ==null || pwxHome.trim().equals("")){
	        	// When PWX_HOME is missing, the messages map is replaced with one entry whose key
	        	// and value are both the error text. The flag is set to false, and the method
	        	// returns before any connection test.
	        	Map<String, String> newList=new HashMap<String, String>();
	        	dataRepositoryDefBeanObj.setMessagesMap(newList);
				dataRepositoryDefBeanObj.setMessages(null);
				dataRepositoryDefBeanObj.getMessages().add("Cannot save the connection because an environment variable is not configured. Configure the PWX_HOME environment variable.");
				dataRepositoryDefBeanObj.setValidateFlag(false);
				newList.put("Cannot save the connection because an environment variable is not configured. Configure the PWX_HOME environment variable.","Cannot save the connection because an environment variable is not configured. Configure the PWX_HOME environment variable.");
	        	return dataRepositoryDefBeanObj.getValidateFlag();
	        }
		 
	 	}
	 	
		DataRepositoryValidateDAO dataRepositoryValidateDAOObj=(DataRepositoryValidateDAO)AMBeanFactory.get("dataRepositoryValidateDAO");
		// The DAO call sets the validate flag on the bean, and the result is whatever flag the
		// bean holds afterwards.
		dataRepositoryValidateDAOObj.getJdbcTemplateForAll(dataRepositoryDefBeanObj);
		return dataRepositoryDefBeanObj.getValidateFlag();
		
 }
	 
 /**
  * Validate duplicate repositoryname.
 *
 * @param dataRepositoryDefBeanObj the data repository def bean obj
 * @param editType the edit type
 * @return true, if validate duplicate repositoryname for new Repository
 * @throws Exception the exception
 */
public boolean validateDuplicateRepName(DataRepositoryDefBean dataRepositoryDefBeanObj,String editType)throws Exception{
	 
		 DataRepositoryDAO dataRepDAO=(DataRepositoryDAO)AMBeanFactory.get("dataRepositoryDAO");
		 String dataRepNameFromUI=dataRepositoryDefBeanObj.getRepositoryName().trim();
		 
		 // Edit mode is on only when editType is "true", ignoring case and surrounding whitespace.
		 // A null editType is treated as a new repository.
		 if(editType!=null && "true".equalsIgnoreCase(editType.trim()))
		 {
			 /**
			 * if Repository edit mode check whether repoName is changed or not.
			 * if changes check whether same name already existing.
			 */ 
			 
			 int repId=dataRepositoryDefBeanObj.getRepositoryId();
			 // If an edited repository keeps its stored name (compared after trimming,
			 // case-sensitive), the uniqueness check is skipped. Otherwise it checks against its
			 // own old name too.
			 if(dataRepNameFromUI.equals(dataRepDAO.getRepositoryDetails(repId).getRepositoryName().trim()))
			 {
				 return (dataRepositoryDefBeanObj.getValidateFlag());
			 }	 
		 }
		 
		 // A false result here means the name is already taken. The messages map is then replaced
		 // by one entry keyed "Repository_name".
		 boolean isRepNameValid = dataRepDAO.getRepositoryName(dataRepNameFromUI);
		if (!isRepNameValid) {
			Map<String, String> newList = new HashMap<String, String>();
			dataRepositoryDefBeanObj.getMessages().add(
					"Repository  already exists, please give another name");
			newList.put("Repository_name",
					"Repository already exists, please give another name");
			dataRepositoryDefBeanObj.setMessagesMap(newList);
			dataRepositoryDefBeanObj.setValidateFlag(false);
		}
		// The flag is never set to true here. The result also reflects any earlier validation
		// failures.
		return dataRepositoryDefBeanObj.getValidateFlag();
		 
}

/**
 * Check the storage attribute value to null.
 *
 * @param dataRepositoryDefBeanObj the data repository def bean obj
 * @param storageList the storage list
 * @return the boolean
 * @throws Exception the exception
 */
public boolean validateStorageAttrValuesForNull(DataRepositoryDefBean dataRepositoryDefBeanObj,ArrayList<RepositoryAttributeBean> storageList)throws Exception{
	 	
		 
		 List<String> attributeNames = new ArrayList<String>();
		 String storeTypeName="selected";
		 
		 for(RepositoryAttributeBean repositoryAttrBeanObj:storageList){
			 attributeNames.add(repositoryAttrBeanObj.getAttributeName());
		 }
		 
		 // Only the first attribute with a null or empty value is reported, because the loop
		 // breaks after adding one message. Any attributes that are already filled are skipped.
		 for(RepositoryAttributeBean repositoryAttrBeanObj:storageList){
			 if(repositoryAttrBeanObj.getAttributeValue()!=null && !"".equalsIgnoreCase(repositoryAttrBeanObj.getAttributeValue())){
				 continue;
			 }
			 // This method only ever clears the flag. A false flag left by an earlier validation
			 // step is kept and returned.
			 dataRepositoryDefBeanObj.setValidateFlag(false);
			
			 // These checks run in order, so the last one that matches sets the label. For
			 // example, a list holding URL, SSA_HDFS_PORT and COMMAND ends with the HADOOP_HDFS
			 // entry from this bean's dropdown map. If none match, the label stays "selected".
			 if(attributeNames.contains("POOL_ADDR")){
				storeTypeName=	(String) repositoryAttrBeanObj.getDropdownNameValues().get("centera_vim");
			 }
			 if(attributeNames.contains("HCP_AUTH_TOKEN") && attributeNames.contains("COMMAND")){
				 storeTypeName=(String) repositoryAttrBeanObj.getDropdownNameValues().get("cpvimwebdav");
			 }
			 if(attributeNames.contains("EVSERVER") && attributeNames.contains("VAULTSTORE_NAME") && attributeNames.contains("COMMAND")){
				 storeTypeName=(String) repositoryAttrBeanObj.getDropdownNameValues().get("cpvimgateway");
			 }
			 if(attributeNames.contains("URL") && attributeNames.contains("SSA_HDFS_PORT") && attributeNames.contains("COMMAND")){
				 storeTypeName=(String) repositoryAttrBeanObj.getDropdownNameValues().get("HADOOP_HDFS");
			 }
			 dataRepositoryDefBeanObj.getMessages().add("Enter the storage attributes for the "+storeTypeName +" archive store.");
			 break;
		 }
		 return dataRepositoryDefBeanObj.getValidateFlag();
}
	 
 /**
 * repository list to populate.
 *
 * @return the data repository def list
 */
public List<DataRepositoryDefBean> getDataRepositoryDefList() {
	return dataRepositoryDefList;
}
	    
/**
 * Sets the data repository def list.
 *
 * @param dataRepositoryDefList the new data repository def list
 */
public void setDataRepositoryDefList(
		List<DataRepositoryDefBean> dataRepositoryDefList) {
	this.dataRepositoryDefList = dataRepositoryDefList;
}
   
/**
 * Gets the user role bean.
 *
 * @return the user role bean
 */
public List<UserRoleBean> getUserRoleBean() {
	return userRoleBean;
}

/**
 * Sets the user role bean.
 *
 * @param userRoleBean the new user role bean
 */
public void setUserRoleBean(List<UserRoleBean> userRoleBean) {
	this.userRoleBean = userRoleBean;
}
 
  /**
   * gets help record based on the navigation page.
   *
   * @param windowName the window name
   * @return the help record
   */
  
	public String getHelpRecord(String windowName)
	{
		return dataRepDAOObj.getHelpRecord(windowName);
	}
  
  /**
   * Gets the value for ShouldUseAsStagingRepository.
   *
   * @param repId repository id
   * @return the use staging flag
   */
  public boolean getUseStagingFlag(int repId)
  {
	 // Returns true exactly when the DAO reports that the repository is used as a source.
	 if(dataRepDAOObj.isRepositoryUsedAsSource(repId)){
		 return true;
	 }else{
		 return false;
	 }
  }
  
  /**
   * Gets the value for ShouldUseAsSupportTable.
   *
   * @param repId the repository id
   * @return the use support table flag
   */
  public boolean getUseSupportSourceStructureFlag(int repId){
		 // Returns true exactly when the DAO reports that the repository is used as a target.
		 if(dataRepDAOObj.isRepositoryUsedAsTarget(repId)){
			 return true;
		 }else{
			 return false;
		 }
  }
  
  /**
   * Checks if is subset mode.
   *
   * @return true, if is subset mode
   */
  public boolean isSubsetMode(){
	  
	  // This reads the informia.archiveMode system property on every call and does not use the
	  // subsetMode field. "subset" in any case enables it, and an unset property means false.
	  if("subset".equalsIgnoreCase(System.getProperty("informia.archiveMode"))){
			 return true;
		 }else{
			 return false;
		 }
		
	}

	/**
	 * Sets the subset mode.
	 *
	 * @param subsetMode the new subset mode
	 */
	public void setSubsetMode(boolean subsetMode) {
		this.subsetMode = subsetMode;
	}
	
}
