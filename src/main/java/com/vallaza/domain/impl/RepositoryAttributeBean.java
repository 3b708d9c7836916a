/*
 * Describes one attribute of a repository and its current value, plus what a form needs to render
 * it: prompt, display element, dropdown choices, mandatory flag, default and order. Most methods
 * are plain accessors. createCopy is the only one with logic, and it copies just the ids, data
 * type, name and value. The dropdown list and map are public, so callers can read or replace them
 * directly as well as through their accessors.
 */
package com.vallaza.domain.impl;

import java.util.List;
import java.util.Map;

public class RepositoryAttributeBean extends DomainImpl {
	

	private int    attributeValueId;
	private int    attributeId;
	private String attributeName;
	private String attributeValue;
	private String attributeDataType;
	private String  attributePrompt;
	private String  attributeDisplayElement;
	private  String statementLable;
	private String queryOnHome;
	
	//for dropdown
	public List dropdownValuesList;
    public  Map dropdownNameValues;

	//Manadatory Flag
	private String manadatory;
	
	//Default Value
	private String defaultvalue;
	/**
	 * Stays at 0 unless its setter is called, and createCopy does not carry it over.
	 */
	private int repMapId;
	/**
	 * attribute order
	 */
	private int attrOrder;
	
	

	/**
	 * flag indicating the password was changed
	 */
	private boolean passwordChanged=false;
	

	/**
	 * passwordChanged starts false and changes only when setPasswordChanged is called; nothing
	 * here compares values to set it.
	 */
	public boolean isPasswordChanged() {
		return passwordChanged;
	}
	public void setPasswordChanged(boolean passwordChanged) {
		this.passwordChanged = passwordChanged;
	}
	public String getDefaultvalue() {
		return defaultvalue;
	}
	public void setDefaultvalue(String defaultvalue) {
		this.defaultvalue = defaultvalue;
	}
	public String getAttributeDisplayElement() {
		return attributeDisplayElement;
	}
	public void setAttributeDisplayElement(String attributeDisplayElement) {
		this.attributeDisplayElement = attributeDisplayElement;
	}
	public String getAttributePrompt() {
		return attributePrompt;
	}
	public void setAttributePrompt(String attributePrompt) {
		this.attributePrompt = attributePrompt;
	}
	public String getQueryOnHome() {
		return queryOnHome;
	}
	public void setQueryOnHome(String queryOnHome) {
		this.queryOnHome = queryOnHome;
	}
	public String getStatementLable() {
		return statementLable;
	}
	public void setStatementLable(String statementLable) {
		this.statementLable = statementLable;
	}
	public List getDropdownValuesList() {
		return dropdownValuesList;
	}
	public void setDropdownValuesList(List dropdownValuesList) {
		this.dropdownValuesList = dropdownValuesList;
	}
	public String getManadatory() {
		return manadatory;
	}
	public void setManadatory(String manadatory) {
		this.manadatory = manadatory;
	}
	
	
	public String getAttributeDataType() {
		return attributeDataType;
	}
	public void setAttributeDataType(String attributeDataType) {
		this.attributeDataType = attributeDataType;
	}
	public int getAttributeId() {
		return attributeId;
	}
	public void setAttributeId(int attributeId) {
		this.attributeId = attributeId;
	}
	public String getAttributeName() {
		return attributeName;
	}
	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}
	public String getAttributeValue() {
		return attributeValue;
	}
	public void setAttributeValue(String attributeValue) {
		this.attributeValue = attributeValue;
	}
	public int getAttributeValueId() {
		return attributeValueId;
	}
	public void setAttributeValueId(int attributeValueId) {
		this.attributeValueId = attributeValueId;
	}
	
	
	/**
	 * Builds a new bean holding only attributeValueId, attributeId, data type, name and value. The
	 * prompt, display element, label, query, dropdowns, mandatory flag, default, repMapId, order
	 * and passwordChanged keep their fresh defaults of null, 0 or false. Code that needs those
	 * fields on the copy must set them again.
	 */
	public RepositoryAttributeBean createCopy(){
		RepositoryAttributeBean newAttributeBean = new RepositoryAttributeBean();
		
		newAttributeBean.setAttributeValueId(getAttributeValueId());
		newAttributeBean.setAttributeId(getAttributeId());
		newAttributeBean.setAttributeDataType(getAttributeDataType());
		newAttributeBean.setAttributeName(getAttributeName());
		newAttributeBean.setAttributeValue(getAttributeValue());
		
		
		
		return newAttributeBean;		
	}
	public Map getDropdownNameValues() {
		return dropdownNameValues;
	}
	public void setDropdownNameValues(Map dropdownNameValues) {
		this.dropdownNameValues = dropdownNameValues;
	}
	public int getRepMapId() {
		return repMapId;
	}
	public void setRepMapId(int repMapId) {
		this.repMapId = repMapId;
	}
	public int getAttrOrder() {
		return attrOrder;
	}
	public void setAttrOrder(int attrOrder) {
		this.attrOrder = attrOrder;
	}
	

}
