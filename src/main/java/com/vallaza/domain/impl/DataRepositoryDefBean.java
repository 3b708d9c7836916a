/*
 * Carries the definition of a data repository between the callers that fill and read it. Along
 * with the repository itself, it holds target and combined counterparts, platform, product and
 * product family details, attribute lists and user-facing messages. Each field has a getter and
 * setter pair with no cross-field logic, and no setter changes any field but its own. Several
 * fields are also public, so they can be read or written directly without going through the
 * accessors. Only getMessages does more than return a field: it creates an empty list on first
 * use.
 */
package com.vallaza.domain.impl;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds the definition of a data repository.
 */
public class DataRepositoryDefBean extends DomainImpl {

	/**
	 * Public, like several fields below, so code can assign it directly; the setter adds nothing
	 * beyond that assignment.
	 */
	public String repositoryName;

	public String description;

	public int platformId;

	public int userId;

	/**
	 * Read back through getPlatformList as a raw List, so callers lose the PlatformBean element
	 * type.
	 */
	public List<PlatformBean> platformList;
	
	/**
	 * Starts at -999 instead of the int default of zero; getPfvId returns -999 until setPfvId is
	 * called.
	 */
	public int pfvId = -999;
	
	public String productName;

	/**
	 * Exposed under the property name pfvList through getPfvList and setPfvList rather than
	 * pfvIdList, and read back as a raw List.
	 */
	public List<ProductFamilyDetailsBean> pfvIdList;

	public List<RepositoryAttributeBean> repositoryBeanList;

	public String submitType;

	public int repTypeId;

	public int productId;
	
	/**
	 * Both validation flags start true, so a bean whose setters were never called reports them as
	 * set.
	 */
	private boolean validateFlag = true;
	
	private boolean validateTableSpaceFlag = true;
	
	/**
	 * Null until getMessages or setMessages runs; getMessages creates it on demand.
	 */
	private List<String> messages;
	
	/**
	 * Unlike messages, never created here: getMessagesMap returns null until setMessagesMap is
	 * called.
	 */
	private Map<String, String> messagesMap;
	
	
	private String pfvName;
	 
	private String platformName;
	
	private String editType;
	
	private Timestamp createdDate;
	
	private String storageType;
	
	private int repMapId;

	private String storageName;
	
	public List<RepositoryAttributeBean> storageRepositoryList;
	
	private String viewType;
	
	private String cancelType;
	
	/**
	 * Public and false by default, as is supportSourceStructureFlag.
	 */
	public boolean useStagingFlag;
	
	public boolean supportSourceStructureFlag;
	
	/**
	 * The target and combined groups repeat the name, description, product family, platform and
	 * product fields above but are stored separately; nothing in this class copies values between
	 * the groups.
	 */
	public String targetRepositoryName;
	
	public String targetDescription;
	
	private String targetPfvName;
	 
	private String targetPlatformName;
	
	private String targetProductName;
	
	public String combinedRepositoryName;
	
	public String combinedDescription;
	
	private String combinedPfvName;
	 
	private String combinedPlatformName;
	
	private String combinedProductName;
	
	private String copyType;
	
	private String areaName;

	public boolean isSupportSourceStructureFlag() {
		return supportSourceStructureFlag;
	}

	public void setSupportSourceStructureFlag(boolean supportSourceStructureFlag) {
		this.supportSourceStructureFlag = supportSourceStructureFlag;
	}

	public String getCopyType() {
		return copyType;
	}

	public void setCopyType(String copyType) {
		this.copyType = copyType;
	}

	public String getCombinedRepositoryName() {
		return combinedRepositoryName;
	}

	public void setCombinedRepositoryName(String combinedRepositoryName) {
		this.combinedRepositoryName = combinedRepositoryName;
	}

	public String getCombinedDescription() {
		return combinedDescription;
	}

	public void setCombinedDescription(String combinedDescription) {
		this.combinedDescription = combinedDescription;
	}

	public String getCombinedPfvName() {
		return combinedPfvName;
	}

	public void setCombinedPfvName(String combinedPfvName) {
		this.combinedPfvName = combinedPfvName;
	}

	public String getCombinedPlatformName() {
		return combinedPlatformName;
	}

	public void setCombinedPlatformName(String combinedPlatformName) {
		this.combinedPlatformName = combinedPlatformName;
	}

	public String getCombinedProductName() {
		return combinedProductName;
	}

	public void setCombinedProductName(String combinedProductName) {
		this.combinedProductName = combinedProductName;
	}

	public String getTargetProductName() {
		return targetProductName;
	}

	public void setTargetProductName(String targetProductName) {
		this.targetProductName = targetProductName;
	}

	public String getTargetRepositoryName() {
		return targetRepositoryName;
	}

	public void setTargetRepositoryName(String targetRepositoryName) {
		this.targetRepositoryName = targetRepositoryName;
	}

	public String getTargetDescription() {
		return targetDescription;
	}

	public void setTargetDescription(String targetDescription) {
		this.targetDescription = targetDescription;
	}

	public String getTargetPfvName() {
		return targetPfvName;
	}

	public void setTargetPfvName(String targetPfvName) {
		this.targetPfvName = targetPfvName;
	}

	public String getTargetPlatformName() {
		return targetPlatformName;
	}

	public void setTargetPlatformName(String targetPlatformName) {
		this.targetPlatformName = targetPlatformName;
	}

	public String getCancelType() {
		return cancelType;
	}

	public void setCancelType(String cancelType) {
		this.cancelType = cancelType;
	}

	public String getEditType() {
		return editType;
	}

	public void setEditType(String editType) {
		this.editType = editType;
	}

	public String getPfvName() {
		return pfvName;
	}
	
	
	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public void setPfvName(String pfvName) {
		this.pfvName = pfvName;
	}

	public String getPlatformName() {
		return platformName;
	}

	public void setPlatformName(String platformName) {
		this.platformName = platformName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getPlatformId() {
		return platformId;
	}

	public void setPlatformId(int platformId) {
		this.platformId = platformId;
	}

	public String getRepositoryName() {
		return repositoryName;
	}

	public void setRepositoryName(String repositoryName) {
		this.repositoryName = repositoryName;
	}

	public List<RepositoryAttributeBean> getRepositoryBeanList() {
		return repositoryBeanList;
	}

	/**
	 * Stores the caller's list reference, so later changes the caller makes to that list show
	 * through getRepositoryBeanList.
	 */
	public void setRepositoryBeanList(
			List<RepositoryAttributeBean> repositoryBeanList) {
		this.repositoryBeanList = repositoryBeanList;
	}

	public int getPfvId() {
		return pfvId;
	}

	public void setPfvId(int pfvId) {
		this.pfvId = pfvId;
	}

	public List getPfvList() {
		return pfvIdList;
	}

	public void setPfvList(List<ProductFamilyDetailsBean> pfvIdList) {
		this.pfvIdList = pfvIdList;
	}

	public List getPlatformList() {
		return platformList;
	}

	public void setPlatformList(List<PlatformBean> platformList) {
		this.platformList = platformList;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getSubmitType() {
		return submitType;
	}

	public void setSubmitType(String submitType) {
		this.submitType = submitType;
	}

	public int getRepTypeId() {
		return repTypeId;
	}

	public void setRepTypeId(int repTypeId) {
		this.repTypeId = repTypeId;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	/**
	 * Named with get rather than is, unlike the other boolean getters in this class.
	 */
	public boolean getValidateFlag() {
		return validateFlag;
	}
	
	public void setValidateFlag(boolean pValidateFlag) {
		this.validateFlag = pValidateFlag;	
	}
	
	
	
	public boolean isValidateTableSpaceFlag() {
		return validateTableSpaceFlag;
	}

	public void setValidateTableSpaceFlag(boolean validateTableSpaceFlag) {
		this.validateTableSpaceFlag = validateTableSpaceFlag;
	}

	/**
	 * Creates and stores an empty ArrayList when none is held, so it never returns null. It
	 * returns the stored list itself, so adding to the result changes this bean's messages. For
	 * example, after setMessages(null) the next call returns a new empty list, and that same list
	 * is returned on later calls.
	 */
	public List<String> getMessages() {
		if(messages==null)
			messages = new ArrayList<String>();
		return messages;
	}
	
	/**
	 * Stores the passed list as it is; a null here is replaced by an empty list on the next
	 * getMessages call.
	 */
	public void setMessages(List<String> pMessages) {
		this.messages = pMessages;
	}

	public Map<String, String> getMessagesMap() {
		return messagesMap;
	}
	public void setMessagesMap(Map<String, String> messagesMap) {
		this.messagesMap = messagesMap;
	}
	/**
	 * Declared between the methods; like the other ints without an initializer, it reads as zero
	 * until set.
	 */
	private int repositoryId;
	
	public int getRepositoryId() {
		return repositoryId;
	}
	public void setRepositoryId(int repositoryId) {
		this.repositoryId = repositoryId;
	}

	/**
	 * Returns the stored Timestamp object itself, so a caller that changes its time changes this
	 * bean's value too.
	 */
	public Timestamp getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Timestamp createdDate) {
		this.createdDate = createdDate;
	}

	public String getStorageType() {
		return storageType;
	}

	public void setStorageType(String storageType) {
		this.storageType = storageType;
	}

	public int getRepMapId() {
		return repMapId;
	}

	public void setRepMapId(int repMapId) {
		this.repMapId = repMapId;
	}

	public List<RepositoryAttributeBean> getStorageRepositoryList() {
		return storageRepositoryList;
	}

	/**
	 * Keeps the caller's list reference rather than a copy, so later edits to that list are seen
	 * through getStorageRepositoryList.
	 */
	public void setStorageRepositoryList(
			List<RepositoryAttributeBean> storageRepositoryList) {
		this.storageRepositoryList = storageRepositoryList;
	}

	public String getStorageName() {
		return storageName;
	}

	public void setStorageName(String storageName) {
		this.storageName = storageName;
	}

	public String getViewType() {
		return viewType;
	}

	public void setViewType(String viewType) {
		this.viewType = viewType;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public boolean isUseStagingFlag() {
		return useStagingFlag;
	}

	public void setUseStagingFlag(boolean useStaingFlag) {
		this.useStagingFlag = useStaingFlag;
	}
	
	
}
