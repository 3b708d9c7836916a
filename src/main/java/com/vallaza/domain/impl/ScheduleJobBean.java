/*
 * Represents one job picked for a schedule, either a definition or a program, with its name, start
 * date, product, steps, program details and parameters. Two things are derived when read:
 * isTypeDefinition and isTypeProgram come from the type string, and getProgramType picks a label
 * from PROGRAM_TYPES using the product and defId. The class implements Serializable with a fixed
 * serialVersionUID.
 */
package com.vallaza.domain.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScheduleJobBean extends DomainImpl implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private int defId;
	private String defName;
	private String defDescription;
	/**
	 * startDate defaults to the time the bean was created, and the three lists start empty, so
	 * their getters return a list until a setter passes null.
	 */
	private Date startDate = new Date();
	private String type;
	private String product;
	private List<ProgramDetailsBean> programDetailsBean = new ArrayList<ProgramDetailsBean>();
	private List<ProcessStepBean> processStepBean = new ArrayList<ProcessStepBean>();
	private List<ProgramParamBean> params = new ArrayList<ProgramParamBean>();
	private int selectedOrder;
	private String datedDefnId;
	private String programType;
	public static final String PROGRAM_TYPES[]={"Database Archive",
			"Smart Partitioning", "File Archive", "General"};

	// Derives the program type from the product and the definition id
	public String getProgramType() {
		
		// The checks run in order and the first match wins. With product "Data Archive", defId
		// 3000 gives PROGRAM_TYPES[1], 16 gives [0], 12 gives [3], and any other id gives [2]. Any
		// other product, including null, gives [3].
		int i=getDefId();
	if("Data Archive".equals(product )&&(i>=2949&&i<=3031)){
		return PROGRAM_TYPES[1];
	
	}else if("Data Archive".equals(product )
			&&(i==11||i==13||i==16||i==19||i==22||i==23||i==2047||i==2107)){
		return PROGRAM_TYPES[0];
	
	}else if("Data Archive".equals(product)&&i!=12){
		return PROGRAM_TYPES[2];
	
	}else{
		return PROGRAM_TYPES[3];
	}
	}

	public void setProgramType(String programType) {
		this.programType = programType;
	}

	public String getDefDescription() {
		return defDescription;
	}

	public void setDefDescription(String defDescription) {
		this.defDescription = defDescription;
	}

	public String getDefName() {
		return defName;
	}

	public void setDefName(String defName) {
		this.defName = defName;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public int getDefId() {
		return defId;
	}

	public void setDefId(int defId) {
		this.defId = defId;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<ProcessStepBean> getProcessStepBean() {
		return processStepBean;
	}

	public void setProcessStepBean(List<ProcessStepBean> processStepBean) {
		this.processStepBean = processStepBean;
	}

	public boolean isTypeDefinition() {
		// Only the exact string "D" counts as a definition; null, lower case or any other value
		// makes isTypeProgram return true.
		if ("D".equals(type)) {
			return true;
		}
		return false;
	}

	public boolean isTypeProgram() {
		return !isTypeDefinition();
	}

	public List<ProgramParamBean> getParams() {
		return params;
	}

	public void setParams(List<ProgramParamBean> params) {
		this.params = params;
	}

	public int getSelectedOrder() {
		return selectedOrder;
	}

	public void setSelectedOrder(int selectedOrder) {
		this.selectedOrder = selectedOrder;
	}

	public String getDatedDefnId() {
		return datedDefnId;
	}

	public void setDatedDefnId(String datedDefnId) {
		this.datedDefnId = datedDefnId;
	}

	public List<ProgramDetailsBean> getProgramDetailsBean() {
		return programDetailsBean;
	}

	public void setProgramDetailsBean(List<ProgramDetailsBean> programDetailsBean) {
		this.programDetailsBean = programDetailsBean;
	}

	
}
