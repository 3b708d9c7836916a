package com.vallaza.domain.impl;

/**
 * @description This class is used to hold all information related to a JobStepsParams
 */

public class JobStepParamsBean extends DomainImpl implements Cloneable {

	/**
	 * A fixed version id keeps serialized instances readable after compatible class changes.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Ids default to 0 until set.
	 */
	private int gId;
	private String gName;
	private String gValue;
	private String gDataType;
	private int gProgramParamId;
	private String displayValue;
	private String paramDesc;
	private int createdBy;
	

	/**
	 * 
	 * @return paramDesc
	 */
	public String getParamDesc() {
		return paramDesc;
	}

	/**
	 * 
	 * @param paramDesc
	 */
	public void setParamDesc(String paramDesc) {
		this.paramDesc = paramDesc;
	}

	/**
	 * 
	 * @return createdBy
	 */
	public int getCreatedBy() {
		return createdBy;
	}

	/**
	 * 
	 * @param createdBy
	 */
	public void setCreatedBy(int createdBy) {
		this.createdBy = createdBy;
	}

	/**
	 * 
	 * @return id
	 */
	public int getId() {
		return gId;
	}

	/**
	 * 
	 * @param pId
	 */
	public void setId(int pId) {
		this.gId = pId;
	}

	/**
	 * 
	 * @return name
	 */
	public String getName() {
		return gName;
	}

	/**
	 * 
	 * @param pName
	 */
	public void setName(String pName) {
		this.gName = pName;
	}

	/**
	 * 
	 * @return value
	 */
	public String getValue() {
		return gValue;
	}

	/**
	 * 
	 * @param pValue
	 */
	public void setValue(String pValue) {
		this.gValue = pValue;
	}

	/**
	 * 
	 * @return dataType
	 */
	public String getDataType() {
		return gDataType;
	}

	/**
	 * 
	 * @param pDataType
	 */
	public void setDataType(String pDataType) {
		this.gDataType = pDataType;
	}

	/**
	 * 
	 * @return programParamId
	 */
	public int getProgramParamId() {
		return gProgramParamId;
	}

	/**
	 * 
	 * @param pProgramParamId
	 */
	public void setProgramParamId(int pProgramParamId) {
		this.gProgramParamId = pProgramParamId;
	}

	/**
	 * 
	 * @return displayValue
	 */
	public String getDisplayValue() {
		return displayValue;
	}

	/**
	 * 
	 * @param displayValue
	 */
	public void setDisplayValue(String displayValue) {
		this.displayValue = displayValue;
	}

	/**
	 * 
	 * @return jobStepParamsBean
	 */
	@Override
	public JobStepParamsBean clone() throws CloneNotSupportedException {
		// This works because the class implements Cloneable, since without it Object.clone throws
		// CloneNotSupportedException. super.clone already copies every field, gId and paramDesc
		// included.
		JobStepParamsBean clonedBean = (JobStepParamsBean) super.clone();

		// All fields are ints or immutable Strings, so these setter calls give the clone the same
		// values and nothing is shared that could change.
		clonedBean.setCreatedBy(createdBy);
		clonedBean.setDataType(gDataType);
		clonedBean.setDisplayValue(displayValue);
		clonedBean.setName(gName);
		clonedBean.setValue(gValue);
		clonedBean.setProgramParamId(gProgramParamId);

		return clonedBean;
	}
}
