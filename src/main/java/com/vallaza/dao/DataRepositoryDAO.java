package com.vallaza.dao;

import com.vallaza.command.bean.RepositorySearchBean;
import com.vallaza.constants.InformiaConstants;
import com.vallaza.domain.impl.DataRepositoryBean;
import com.vallaza.domain.impl.DataRepositoryDefBean;
import com.vallaza.domain.impl.PlatformBean;
import com.vallaza.domain.impl.RepositoryAttributeBean;

import java.util.HashMap;
import java.util.List;

/**
 * This DAO will have the methods related data repository
 */

public interface DataRepositoryDAO extends InformiaConstants
{

   /**
    * Each value is a statement key, not SQL text. Keys are matched as exact strings, so spelling
    * and case must stay as written.
    */
   final String      GET_REP_ATTR_VALUES_STMT        = "AM#REP_ATTRS_VALUES#SELECT";
   final String      GET_SPECIFIC_REP_ATTR_VALUES_STMT = "AM#SPECIFIC_REP_ATTR_VALUE#SELECT";
   final String      GET_PLATFORM_ID_STMT            = "AM#PLATFORM_ID_FOR_REP#SELECT";
   final String      GET_PRODUCT_FAMILY_VERSION_ID_STMT= "AM#PRODUCT_FAMILY_VERSION#SELECT";
   final String      GET_PRODUCT_FAMILY_ID_STMT      = "AM#PRODUCT_FAMILY_ID#SELECT";
   final String      GET_PLATFORM_DETAILS            = "AM#DATA_PLATFORM_DETAILS#SELECT";
   final String      GET_DATAREPOSITORY_ATTRIBUTES   = "AM#DATA_REPOSITORY_ATTRIBUTES#SELECT";
   final String      INSERT_DATA_REPOSITORY          = "AM#DATA_REPOSITORY#INSERT";
   final String      INSERT_DATA_REPOSITORY_ATTRIBUTE_VALUES = "AM#DATA_REPOSITORY_ATTRIBUTE_VALUES#INSERT";
   /**
    * The key text does not follow from the constant name, so keep each key exactly as it stands
    * even where the two spellings differ.
    */
   final String      GET_PRODUCT_FAMILY_DETAILS      = "AM#PRODUCT_FAMLY_DETAILS#SELECT";
   final String      GET_REPOSITORY_NAME             = "AM#VALIDATE_REPOSITORY_NAME#SELECT";
   final String      GET_REPOSITORY_LIST             = "AM#REPOSITORY_LIST#SELECT";
   final String      GET_REPOSITORY_DETAILS_LIST     = "AM#REPOSITORY_DETAILS_LIST#SELECT";
   final String      GET_REPOSITORY_ID               = "AM#REPOSITORY_ID#SELECT";
   final String      GET_DATAREPOSITORY_ATTRIBUTES_DETAILS    = "AM#DATA_REPOSITORY_ATTRIBUTES_DETAILS#SELECT";
   final String      UPDATE_DATA_REPOSITORY          = "AM#UPDATE_DATA_REPOSITORY#UPDATE";
   final String      UPDATE_DATA_REPOSITORY_ATTRIBUTE_VALUES = "AM#UPDATE_DATA_REPOSITORY_ATTRIBUTE_VALUES#UPDATE";
   final String      GET_STORAGE_ATTRIBUTES          = "AM#STORAGE_ATTRIBUTES#SELECT";
   final String      GET_STORAGE_ATTRIBUTES_DETAILS  = "AM#STORAGE_ATTRIBUTES_DETAILS#SELECT";
   final String      GET_USE_STAGING                 = "AM#USE_STAGING#SELECT";
   final String      IS_SOURCE_REPOSITORY_USED_IN_DEFN = "AM#IS_SOURCE_REPOSITORY_USED_IN_DEFN#SELECT";
   final String      IS_TARGET_REPOSITORY_USED_IN_DEFN = "AM#IS_TARGET_REPOSITORY_USED_IN_DEFN#SELECT";
   final String      GET_SOURCE_OR_TARGET_REPOSITORY_LIST = "AM#SOURCE_OR_TARGET_REPOSITORY_LIST#SELECT";
   final String      GET_REPOSITORY_SEARCH_LIST      = "AM#REPOSITORY_SEARCH_LIST#SELECT";
   /**
    * Must match the bean identifier under which the implementation is registered.
    */
   final String      BEAN_NAME                       = "dataRepositoryDAO";
   /**
    * This is the standard Java system property key. On Windows hosts its value starts with the
    * text in WINDOWS.
    */
   final String      OS_NAME_PROP                    = "os.name";
   final String      WINDOWS                         = "Windows";
   /**
    * Unlike most keys here, this one puts '#' between every word and has no SELECT suffix, so no
    * naming pattern can be assumed when adding or looking up keys.
    */
   final String      GET_SELECTED_REPOSITORY_ID      = "AM#GET#SELECTED#REPOSITORY#ID";
   /**
    * This key uses mixed case, so a lookup that changes case will not find it.
    */
   final String      GET_SOURCE_REP_LIST             = "AM#GetDefaultRepositories#Select";
   final String      GET_PFV_PLATFORM_REPOSITORY_ID  = "AM#GET#PFVID#PATFORMID#REPOSITORY#ID";
   final String      GET_REPOSITORY_LIST_FOR_PLATFORM= "AM#GET_REP_BY_PLATFORM_ID#SELECT";


   /**
    * Keyed by repository type id, not repository id as the two methods below are. Both are int, so
    * passing a repository id here still compiles.
    */
   List<RepositoryAttributeBean> getRepositoryAttributes( int dataRepositoryTypeId ) 
   throws Exception;

   
   /**
    * Maps attribute name to value for one repository. Each name appears at most once because map
    * keys are unique.
    */
   HashMap<String, String> getRepositoryAttributeNameValue( int dataRepositoryId ) 
   throws Exception;
   

   /**
    * Looks up one attribute by name for one repository. The name comes before the id here.
    */
   RepositoryAttributeBean getRepositoryAttributeValue( String attributeName, int dataRepositoryId )
   throws Exception;

   
   /**
    * This method is used get the details associated with a repository 
    * @param dataRepositoryId repository id   
    * @return int - returns the platform id of the repository 
    */
   int getPlatformIdOfRepository(int dataRepositoryId );

   
   /**
    * Method used to get the platform details of a repository
    * @param dataRepositoryId
    * @return
    */
   PlatformBean getPlatformDetailsOfRepository( int dataRepositoryId );
   
   
   /**
    * This method is used get the details associated with a repository to fetch product family version id
    * @param dataRepositoryId repository id   
    */
   int getProductFamilyVersionId(int dataRepositoryId );
   
   
   /**
    * This method is used get the details associated with a repository to fetch product family id
    * @param dataRepositoryId repository id 
    */
   int getProductFamilyId(int dataRepositoryId );
   
   
   /**
    * This method is used to fetch the details of all the platform accessible for a repository 
    * @param productFamilyId productFamily id associated with the repository 
    * @param productFamilyVersionId productFamilyVersion id associated with the repository 
    * @return
    */
   List getPlatformDetails( int productFamilyId,
                            int productFamilyVersionId );


   /**
    * This method fetches the all attributes and their values associated with a repository 
    * @param repositoryTypeId  repository id
    * @param repositoryClassId repository class id 
    * @param productFamilyId   product family id 
    * @return
    */
   List getDataRepositoryDefAttr( int repositoryTypeId,
                                  int repositoryClassId,
                                  int productFamilyId );
   
   
   /**
    * This method insert the details of the data repository 
    * @param repositoryDefBean bean having data repository details 
    */
   void insertDataRepositoryDefAttr(DataRepositoryDefBean repositoryDefBean);
   
   
   /**
    * This method insert the attribute and their values associated with a data repository 
    * @param repositoryDefBean bean having data repository details 
    */
   void insertDataRepositoryDefAttrValues(DataRepositoryDefBean repositoryDefBean);

   
   /**
    * This method validates the repository name 
    * @param repositoryName 
    */
   boolean getRepositoryName(String repositoryName);

   /**
    * This method is used to get the list of values for a label
    * @param label
    * @param id
    */
   List getListForLabel(String label, int id);
   
   /**
    * This method is used to get the details of all products for repository 
    * @param productFamilyid
    * @param productfamilyVersionId
    */
   
   List getProductFamilyDetails(int productFamilyid,int productfamilyVersionId );
   
   /**
    * This method is used to fetch all the data repositories 
    * @return List having details of the repository
    */
   List<DataRepositoryDefBean> getRepositoryList();
   
   /**
    * This method is used to fetch data repositories details
    * @return
    */
   DataRepositoryDefBean getRepositoryDetails(int repositoryId); 
   
   /**
    * This method is used to get attribute values 
    * @param repositoryTypeId
    * @param platformId
    * @param productFamilyId
    * @param repositoryId
    * @return
    */
   List getDateRespostoryDetails(int repositoryTypeId,int platformId,int productFamilyId,int repositoryId);
   
   /**
    * This method is used to update the data repository details excluding attribute values 
    */
   void updateDataRepositoryDefAttr(DataRepositoryDefBean dataRepositoryDefBean);
   
   /**
    * This method is used to update attribute values associated with data repository 
    */
   void updateDataRepositoryDefAttrValues(DataRepositoryDefBean dataRepositoryDefBean);
   
  
   /**
    * This method fetch the storage details of repository based on repository class id 
    * @param dataRepositoryClassId
    * @return
    */
   List<RepositoryAttributeBean> getStorageAttr(String dataRepositoryClassId,int productFamilyId);
 
   /**
    * This method fetch the storage details associated with an repository 
    * @param dataRepositoryClassId
    * @return
    */
   List<RepositoryAttributeBean> getStorageAttrDetails(String dataRepositoryClassId,int dataRepositoryId,int productFamilyId);
   
   /**
    * This method fetch the details of all source or target repositories  
    * @return
    */
   List<DataRepositoryDefBean> getSourceOrTargetRepositoryList(int repositoryTypeId);
   
  
   /**
    * This method is used to filter the repository list 
    * @param repositorySearchBean
    * @return
    */
   List<DataRepositoryDefBean> getFilteredRepositoryList(RepositorySearchBean repositorySearchBean);
   
   /**
    * This method is used to get help message for the respective help key 
    * @param helpKey
    * @return
    */
   String getHelpRecord( String helpKey );
   
   /**
    * This method is used to check source repository is used in any definition 
    * @param dataRepositoryId
    * @return
    */
   boolean isRepositoryUsedAsSource(int dataRepositoryId);
   
   /**
    * This method is used to check target repository is used in any definition 
    * @param dataRepositoryId
    * @return
    */
   boolean isRepositoryUsedAsTarget(int dataRepositoryId);
   
   
   /**
    * This method is used to fetch the repository id for the repository name
    * @param repositoryName
    * @return
    */
   int getSelectedRepId(String repositoryName);
   
   /**
    * Method used to update the attribute value of repositories based on
    * the passed in attribute name and the value id. 
    * 
    * @param dataRepositoryId
    * @param attributeName
    * @param attributeValueId
    * @return
    */
   int updateDataRepositoryDefAttrValue( int dataRepositoryId, 
                                         String attributeName,
                                         int attributeValueId );
   
   /**
    * The parameter is named confTeamId. The variant below narrows the same lookup by product
    * family version and platform.
    */
   public List<DataRepositoryBean> getRepIdFromRepTypeId( int confTeamId );
   
   /**
    * Method used to get the data repository id based on the repository
    * type id, product family version id and platform id
    * 
    * @param repositoryTypeId
    * @param productFamilyVersionId
    * @param platformId
    * @return
    */
   public List<DataRepositoryBean> getRepIdFromRepTypeIdPfvIdPlatformId( int repositoryTypeId, int productFamilyVersionId, int platformId );
   /**
    * Platform id comes first here, while the method above takes product family version id before
    * platform id. Both are int, so swapped arguments compile without warning.
    */
   public List<DataRepositoryDefBean> getRepositoryByPlatformId(int platformId, int productFamilyVersionId);
}
