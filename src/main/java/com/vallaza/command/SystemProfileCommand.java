/*
 * Loads system profile attributes into six category lists and saves edited values back.
 * loadProfileParameters fills the lists from SystemProfileDAO by category number and encrypts
 * non-empty password values in three of them. updateSysProfileDetails joins all six lists and
 * writes each attribute back for a user, encrypting changed passwords first. The remaining fields
 * hold page state such as the tab position, help page and submit type.
 */
package com.vallaza.command;

import com.vallaza.dao.SystemProfileDAO;
import com.vallaza.domain.impl.SystemProfileBean;
import com.vallaza.domain.impl.UserRoleBean;
import com.vallaza.encrypt.Encryptor;
import com.vallaza.factory.AMBeanFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a command class for System Profile functionality
 * 
 *
 */
public class SystemProfileCommand {
/**
 * Rebuilt by updateSysProfileDetails from the six category lists, so any list set here beforehand
 * is replaced.
 */
private List<SystemProfileBean> systemprofileList;
private List<SystemProfileBean> generalProfileList;
private List<SystemProfileBean> ideProfileList;
private List<SystemProfileBean> dataDiscoveryProfileList;
private List<SystemProfileBean> designObjectRepoProfileList;
private List<SystemProfileBean> securityProfileList;
private List<SystemProfileBean> visualizationProfileList;

public List<SystemProfileBean> getVisualizationProfileList() {
	return visualizationProfileList;
}

public void setVisualizationProfileList(
		List<SystemProfileBean> visualizationProfileList) {
	this.visualizationProfileList = visualizationProfileList;
}

/**
 * Default values returned by getDisableArray until setDisableArray replaces them.
 */
private int disableArray[] = { 13, 14, 20 };
private int tabPosition = 1;
private String helpPage;
private List<UserRoleBean> userRoleBean;
private String submitType;
private boolean externalStorageFlag = false;
	
	
	public boolean isExternalStorageFlag() {
	return externalStorageFlag;
}

public void setExternalStorageFlag(boolean externalStorageFlag) {
	this.externalStorageFlag = externalStorageFlag;
}

	public List<UserRoleBean> getUserRoleBean() {
		return userRoleBean;
	}
	public void setUserRoleBean(List<UserRoleBean> userRoleBean) {
		this.userRoleBean = userRoleBean;
	}
	public int[] getDisableArray() {
		return disableArray;
	}
	public void setDisableArray(int[] disableArray) {
		this.disableArray = disableArray;
	}
	public List<SystemProfileBean> getSystemprofileList() {
		return systemprofileList;
	}
	public void setSystemprofileList(List<SystemProfileBean> systemprofileList) {
		this.systemprofileList = systemprofileList;
	}
	
	public String getHelpPage() {
		return helpPage;
	}
	public void setHelpPage(String helpPage) {
		this.helpPage = helpPage;
	}
	
	
	
		
		/**
		 * All six category lists must be non-null, because each one is passed to addAll. Calling
		 * loadProfileParameters or the setters first meets this. Attributes are written in list
		 * order, from general first to visualization last.
		 */
		public void updateSysProfileDetails(int userId) {
			this.systemprofileList = new ArrayList<SystemProfileBean>(); 
			systemprofileList.addAll(generalProfileList); 
			systemprofileList.addAll(ideProfileList); 
			systemprofileList.addAll(dataDiscoveryProfileList); 
			systemprofileList.addAll(designObjectRepoProfileList); 
			systemprofileList.addAll(securityProfileList);
			systemprofileList.addAll(visualizationProfileList); 
	 		// The DAO and the encryptor are looked up again for each attribute.
	 		for(SystemProfileBean bean :this.systemprofileList){
				SystemProfileDAO dao = (SystemProfileDAO)AMBeanFactory.get("SystemProfileDAO");
				Encryptor enc = (Encryptor)AMBeanFactory.get("encryptor");
				String attrValue = "";
				// A password attribute is written only when isPasswordChanged is true, and its
				// value is encrypted before saving. If encryption throws, the trace is printed and
				// only that attribute is skipped while the loop goes on. Other attributes are
				// saved with their value as entered.
				if("PASSWORD".equalsIgnoreCase(bean.getAttrDisplayElement())){
					if(!bean.isPasswordChanged()) continue; //Skip if password is not changed.
					try{
						attrValue = enc.encrypt(bean.getAttrValue());
					}catch(Exception e){
						e.printStackTrace();
						continue; 
					}
				}else{
					attrValue = bean.getAttrValue();
				}
				dao.updateSysProfileDetails(bean.getAttrId(), attrValue,userId);
			 }
	}
	public String getSubmitType() {
		return submitType;
	}
	public void setSubmitType(String submitType) {
		this.submitType = submitType;
	}
	public int getTabPosition() {
		return tabPosition;
	}
	public void setTabPosition(int tabPosition) {
		this.tabPosition = tabPosition;
	}
	
	
	/**
	 * Category numbers 1 to 6 fill the general, IDE, data discovery, design object repository,
	 * security and visualization lists as assigned below. Only the general, IDE and design object
	 * repository lists have their password values encrypted here. Data discovery, security and
	 * visualization values stay as returned.
	 */
	public void loadProfileParameters() throws Exception{
	//General Profile
			SystemProfileDAO systemProfileDAO =(SystemProfileDAO) AMBeanFactory.get("SystemProfileDAO");
			generalProfileList = systemProfileDAO.getsystemProfileList(1);
			securityProfileList = systemProfileDAO.getsystemProfileList(5);
			//IDE profile
			ideProfileList = systemProfileDAO.getsystemProfileList(2);
			dataDiscoveryProfileList = systemProfileDAO.getsystemProfileList(3);
			designObjectRepoProfileList = systemProfileDAO.getsystemProfileList(4);
			visualizationProfileList = systemProfileDAO.getsystemProfileList(6);
			Encryptor enc = (Encryptor)AMBeanFactory.get("encryptor");
			for(SystemProfileBean systemProfileBean:generalProfileList ){
				// A password row with a null or empty value is left as is. getAttrDisplayElement
				// must not return null, because equalsIgnoreCase is called on it.
				if(systemProfileBean.getAttrDisplayElement().equalsIgnoreCase("PASSWORD") && systemProfileBean.getAttrValue()!=null && !systemProfileBean.getAttrValue().isEmpty() ){
					systemProfileBean.setAttrValue(enc.encrypt(systemProfileBean.getAttrValue()));
				}
			}
			
			for(SystemProfileBean systemProfileBean:ideProfileList ){
				if(systemProfileBean.getAttrDisplayElement().equalsIgnoreCase("PASSWORD") && systemProfileBean.getAttrValue()!=null && !systemProfileBean.getAttrValue().isEmpty() ){
					systemProfileBean.setAttrValue(enc.encrypt(systemProfileBean.getAttrValue()));
				}
			}
			
			for(SystemProfileBean systemProfileBean:designObjectRepoProfileList ){
				if(systemProfileBean.getAttrDisplayElement().equalsIgnoreCase("PASSWORD") && systemProfileBean.getAttrValue()!=null && !systemProfileBean.getAttrValue().isEmpty() ){
					systemProfileBean.setAttrValue(enc.encrypt(systemProfileBean.getAttrValue()));
				}
			}
	
	}

	public List<SystemProfileBean> getGeneralProfileList() {
		return generalProfileList;
	}

	public void setGeneralProfileList(List<SystemProfileBean> generalProfileList) {
		this.generalProfileList = generalProfileList;
	}

	public List<SystemProfileBean> getIdeProfileList() {
		return ideProfileList;
	}

	public void setIdeProfileList(List<SystemProfileBean> ideProfileList) {
		this.ideProfileList = ideProfileList;
	}

	public List<SystemProfileBean> getDataDiscoveryProfileList() {
		return dataDiscoveryProfileList;
	}

	public void setDataDiscoveryProfileList(
			List<SystemProfileBean> dataDiscoveryProfileList) {
		this.dataDiscoveryProfileList = dataDiscoveryProfileList;
	}

	public List<SystemProfileBean> getDesignObjectRepoProfileList() {
		return designObjectRepoProfileList;
	}

	public void setDesignObjectRepoProfileList(
			List<SystemProfileBean> designObjectRepoProfileList) {
		this.designObjectRepoProfileList = designObjectRepoProfileList;
	}

	public List<SystemProfileBean> getSecurityProfileList() {
		return securityProfileList;
	}

	public void setSecurityProfileList(List<SystemProfileBean> securityProfileList) {
		this.securityProfileList = securityProfileList;
	}

}
