/*
 * Holds an operator record made of an id, a data type string, display text and a description, each
 * set and read through plain accessors without validation.
 */
package com.vallaza.domain.impl;

public class OperatorBean extends DomainImpl
{

	private int operatorId;
	private String dataType;

	private String operatorDisplay;

	private String operatorDesc;

	public String getDataType()
	{
		return dataType;
	}

	public void setDataType(String dataType)
	{
		this.dataType = dataType;
	}

	public String getOperatorDisplay()
	{
		return operatorDisplay;
	}

	public void setOperatorDisplay(String operatorDisplay)
	{
		this.operatorDisplay = operatorDisplay;
	}

	public int getOperatorId()
	{
		return operatorId;
	}

	public void setOperatorId(int operatorId)
	{
		this.operatorId = operatorId;
	}

	public String getOperatorDesc() {
		return operatorDesc;
	}

	public void setOperatorDesc(String operatorDesc) {
		this.operatorDesc = operatorDesc;
	}

}
