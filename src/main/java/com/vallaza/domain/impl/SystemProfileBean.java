package com.vallaza.domain.impl;

import java.util.List;

/**
 * This class holds the information of System Profile.
 */

public class SystemProfileBean extends DomainImpl {

	/**
	 * Java serialization compares this value with the one in a stream, so changing it makes
	 * earlier serialized forms unreadable. The public systemprofileBeanList has no accessors and
	 * starts null.
	 */
	private static final long serialVersionUID = -1537415209514096978L;

	/*
	 * This holds the name of that particular profile attribute.
	 */
	private String attrName;
	
	/*
	 * it contains prompt of this attribute.
	 */
	private String attrPrompt;
	
	/*
	 * it contains extendedprompt of this attribute.
	 */
	private String extendedPrompt;
	
	/*
	 * it contains datatype of this attribute.
	 */
	private String attrDataType;
	
	/*
	 * it contain default value of this attribute.
	 */
	private String attrDefaultValue;
	
	/*
	 * it contain display value of this attribute.
	 */
	private String attrDisplayElement;
	
	/*
	 * it contain value of this attribute.
	 */
	private String attrValue;
	
	/*
	 * it contain id of this attribute.
	 */
	private int attrId;
	
	/*
	 * it make difference that this attrubute is user attribute or not
	 */
	private boolean userAttribute = false;
	
	/*
	 * it make difference that this attrubute is password attribute or not
	 */
	private boolean passwordAttribute = false;
	
	/*
	 * it make difference that password has changed or not
	 */
	private boolean passwordChanged = false;
	
	//contains System profile beans
	public List<SystemProfileBean> systemprofileBeanList;

	/**
	 * @return Returns the attrDataType.
	 */
	public String getAttrDataType() {
		// Data type, default and value are all strings; nothing here converts attrValue or checks
		// it against attrDataType.
		return attrDataType;
	}

	/**
	 * @param attrDataType
	 *            The attrDataType to set.
	 */
	public void setAttrDataType(String attrDataType) {
		this.attrDataType = attrDataType;
	}

	/**
	 * @return Returns the attrDefaultValue.
	 */
	public String getAttrDefaultValue() {
		return attrDefaultValue;
	}

	/**
	 * @param attrDefaultValue
	 *            The attrDefaultValue to set.
	 */
	public void setAttrDefaultValue(String attrDefaultValue) {
		this.attrDefaultValue = attrDefaultValue;
	}

	/**
	 * @return Returns the attrDisplayElement.
	 */
	public String getAttrDisplayElement() {
		return attrDisplayElement;
	}

	/**
	 * @param attrDisplayElement
	 *            The attrDisplayElement to set.
	 */
	public void setAttrDisplayElement(String attrDisplayElement) {
		this.attrDisplayElement = attrDisplayElement;
	}

	/**
	 * @return Returns the attrId.
	 */
	public int getAttrId() {
		// attrId is an int, so a bean that was never given an id reports 0, not null.
		return attrId;
	}

	/**
	 * @param attrId
	 *            The attrId to set.
	 */
	public void setAttrId(int attrId) {
		this.attrId = attrId;
	}

	/**
	 * @return Returns the attrName.
	 */
	public String getAttrName() {
		return attrName;
	}

	/**
	 * @param attrName
	 *            The attrName to set.
	 */
	public void setAttrName(String attrName) {
		this.attrName = attrName;
	}

	/**
	 * @return Returns the attrPrompt.
	 */
	public String getAttrPrompt() {
		return attrPrompt;
	}

	/**
	 * @param attrPrompt
	 *            The attrPrompt to set.
	 */
	public void setAttrPrompt(String attrPrompt) {
		this.attrPrompt = attrPrompt;
	}

	/**
	 * @return Returns the attrValue.
	 */
	public String getAttrValue() {
		return attrValue;
	}

	/**
	 * @param attrValue
	 *            The attrValue to set.
	 */
	public void setAttrValue(String attrValue) {
		// attrValue and attrDefaultValue are separate; setting one never changes or falls back to
		// the other.
		this.attrValue = attrValue;
	}

	/**
	 * @return Returns the extendedPrompt.
	 */
	public String getExtendedPrompt() {
		return extendedPrompt;
	}

	/**
	 * @param extendedPrompt
	 *            The extendedPrompt to set.
	 */
	public void setExtendedPrompt(String extendedPrompt) {
		this.extendedPrompt = extendedPrompt;
	}

	//check for userattribute
	public boolean isUserAttribute() {
		// The three flags start false and change only through their setters. They are independent,
		// so passwordChanged may be true while passwordAttribute is false.
		return userAttribute;
	}

	//sets value for userattribute
	public void setUserAttribute(boolean userAttribute) {
		this.userAttribute = userAttribute;
	}

	//it check whether attrubute is password attribute or not
	public boolean isPasswordAttribute() {
		return passwordAttribute;
	}

    // sets value for passwordattribute
	public void setPasswordAttribute(boolean passwordAttribute) {
		this.passwordAttribute = passwordAttribute;
	}

	//check for password change
	public boolean isPasswordChanged() {
		return passwordChanged;
	}

	//sets value for passwordchanged
	public void setPasswordChanged(boolean passwordChanged) {
		this.passwordChanged = passwordChanged;
	}
}
