/*
 * Backs a list-of-values component. fetchLov picks a LovDAO for the right platform and has it fill
 * the given LovBean, while fetchLovDetails uses whichever LovDAO was picked last. The other
 * members only hold form and filter values.
 */
package com.vallaza.command;

import com.vallaza.dao.AMHomeDAO;
import com.vallaza.dao.DataRepositoryDAO;
import com.vallaza.dao.LovDAO;
import com.vallaza.domain.impl.LovBean;
import com.vallaza.factory.AMBeanFactory;

/**
 * This is a command class for LOV component
 *
 */
public class LovCommand {
	private String lovFilter;
	private LovBean lovBean;
	private String theNum;
	private String filterExpression;
	private String selectedColumnTitle;
	private String displayFieldId, returnFieldId;
	private String formName;
	private String parentSubmitType;
	/**
	 * Starts as an empty string rather than null, so callers can read it before setErrors is
	 * called.
	 */
	private String errors = "";
	
	/**
	 * Both DAOs are looked up at construction, and lovDAOObj is only a default that fetchLov
	 * replaces.
	 */
	AMHomeDAO amHomeDAOObj = (AMHomeDAO)AMBeanFactory.get("amhomeDao");
	LovDAO lovDAOObj = (LovDAO) AMBeanFactory.get("lovDAO");
	
	/**
	 * A nonzero source repository id selects the DAO for that repository's platform, unless the
	 * bean's product family version id is 0, in which case the home platform's DAO is used. Id 0
	 * also uses the home platform's DAO. For example, repository 7 on platform 2 with version id 5
	 * uses the platform-2 DAO. Any failure prints the LOV SQL and is rethrown unchecked.
	 */
	public void fetchLov(LovBean lovBeanObj,int scourceRepId){
		try {
			if(scourceRepId != 0){
				DataRepositoryDAO repDAO = (DataRepositoryDAO)AMBeanFactory.get("dataRepositoryDAO");
				int srcPlatformId = repDAO.getPlatformIdOfRepository(scourceRepId);
				lovDAOObj = (LovDAO) AMBeanFactory.get("lovDAO",srcPlatformId);
				// Overrides the choice just made, so the repository platform's DAO is kept only
				// when a product family version id is set.
				if (lovBeanObj.getProductFamilyVersionId()==0)
					lovDAOObj = (LovDAO) AMBeanFactory.get("lovDAO",amHomeDAOObj.getAMHome().getPlatformId());
			}else{
				lovDAOObj = (LovDAO) AMBeanFactory.get("lovDAO",amHomeDAOObj.getAMHome().getPlatformId());
			}
			// The chosen DAO stays in lovDAOObj, so a later fetchLovDetails call runs against the
			// same platform.
			lovDAOObj.fetchLov(lovBeanObj, scourceRepId);
			
			if(lovBeanObj.getDisplayColumns()!=null)
				System.out.println("Display column list size:"+lovBeanObj.getDisplayColumns().size());
		}
		catch (Exception e) {
			System.err.println("LOV SQL: "+lovBeanObj.getLovSQL());
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	public void fetchLovColumns(LovBean bean){
	}

	public String getLovFilter() {
		return lovFilter;
	}

	public void setLovFilter(String lovFilter) {
		this.lovFilter = lovFilter;
	}

	public LovBean getLovBean() {
		return lovBean;
	}

	public void setLovBean(LovBean lovBean) {
		this.lovBean = lovBean;
	}

	public String getTheNum() {
		return theNum;
	}

	public void setTheNum(String theNum) {
		this.theNum = theNum;
	}

	public String getFilterExpression() {
		return filterExpression;
	}

	public void setFilterExpression(String filterExpression) {
		this.filterExpression = filterExpression;
	}

	public String getSelectedColumnTitle() {
		return selectedColumnTitle;
	}

	public void setSelectedColumnTitle(String selectedColumnTitle) {
		this.selectedColumnTitle = selectedColumnTitle;
	}
	public String getDisplayFieldId() {
		return displayFieldId;
	}
	public void setDisplayFieldId(String displayFieldId) {
		this.displayFieldId = displayFieldId;
	}
	public String getReturnFieldId() {
		return returnFieldId;
	}
	public void setReturnFieldId(String returnFieldId) {
		this.returnFieldId = returnFieldId;
	}
	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}
	public String getParentSubmitType() {
		return parentSubmitType;
	}
	
	public void setParentSubmitType(String parentSubmitType) {
		this.parentSubmitType = parentSubmitType;
	}	
	public void fetchLovDetails(LovBean bean){
		lovDAOObj.fetchLovDetails(bean);
	}
	private int getHomePlatformId() {
		try {
			return amHomeDAOObj.getAMHome().getPlatformId();
		}
		catch (Exception e) {
			throw new RuntimeException("Error encountered while retrieving ILM repository details."
					+"  Details: "+e);
		}
	}


	public String getErrors() {
		return errors;
	}
	public void setErrors(String errors) {
		this.errors = errors;
	}
}
