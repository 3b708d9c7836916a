/*
 * Describes one program parameter and the value chosen for it, with fallbacks applied at read
 * time. The value falls back to the default, and the display text falls back to the value. Several
 * fields start with fixed placeholders rather than null, so a fresh bean returns those
 * placeholders until a setter replaces them.
 */
package com.vallaza.domain.impl;

public class ProgramParamBean extends DomainImpl {

	/**
	 * The id fields start at 1 instead of 0, so an unset bean carries 1 for the parameter, list
	 * and parent ids.
	 */
	private int programParamId = 1;
	
	private String mendatoryFlag = "Y"; 
	private String paramDesc = "*****";
	private String paramDataType = "*****";
	private String paramName; 
	private String defaultValue;
	private int lovId = 1;
	private int parentParamId = 1;
	private String paramDataFormat = "******";
	private String paramValue;
	private String paramDisplayValue;
	
	public String getMendatoryFlag() {
		return mendatoryFlag;
	}
	public void setMendatoryFlag(String mendatoryFlag) {
		this.mendatoryFlag = mendatoryFlag;
	}
	public int getProgramParamId() {
		return programParamId;
	}
	public void setProgramParamId(int programParamId) {
		this.programParamId = programParamId;
	}
	public String getDefaultValue() {
		return defaultValue;
	}
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	public int getLovId() {
		return lovId;
	}
	public void setLovId(int lovId) {
		this.lovId = lovId;
	}
	public String getParamDataFormat() {
		return paramDataFormat;
	}
	public void setParamDataFormat(String paramDataFormat) {
		this.paramDataFormat = paramDataFormat;
	}
	public String getParamDataType() {
		return paramDataType;
	}
	public void setParamDataType(String paramDataType) {
		this.paramDataType = paramDataType;
	}
	public int getParentParamId() {
		return parentParamId;
	}
	public void setParentParamId(int parentParamId) {
		this.parentParamId = parentParamId;
	}
	public String getParamDesc() {
		return paramDesc;
	}
	public void setParamDesc(String paramDesc) {
		this.paramDesc = paramDesc;
	}
	public String getParamValue() {
		// Only null triggers the fallback: with paramValue null and defaultValue "10" this returns
		// "10", but an empty paramValue is returned as is.
		if(paramValue==null){
			return defaultValue;
		}
		return paramValue;
	}
	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}
	public String getParamDisplayValue() {
		// Null or empty display text falls back to the paramValue field itself, not to
		// getParamValue, so the default is not used here: display "", value null and default "10"
		// give null.
		if(paramDisplayValue!=null&&!paramDisplayValue.isEmpty()){
			return paramDisplayValue;
		}
		return paramValue;
	}
	public void setParamDisplayValue(String paramDisplayValue) {
		this.paramDisplayValue = paramDisplayValue;
	}
	public String getParamName() {
		return paramName;
	}
	public void setParamName(String paramName) {
		this.paramName = paramName;
	}
}
