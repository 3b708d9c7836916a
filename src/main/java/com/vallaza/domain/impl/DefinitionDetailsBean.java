package com.vallaza.domain.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to hold a list of scheduled jobs together with a flag for that list.
 * 
 */
public class DefinitionDetailsBean extends DomainImpl { 
	
	/**
	 * Starts as an empty list, so the getter returns non-null unless the setter is handed null.
	 * The setter stores the given list itself.
	 */
	List<ScheduleJobBean> definitionBeanList = new ArrayList<ScheduleJobBean>();
	boolean beanListFlag;
	
	/**
	 * 
	 * @return beanListFlag 
	 */
	public boolean isBeanListFlag() {
		return beanListFlag;
	}
	/**
	 * 
	 * @param beanListFlag
	 */
	public void setBeanListFlag(boolean beanListFlag) {
		this.beanListFlag = beanListFlag;
	}
	/**
	 * 
	 * @return definitionBeanList 
	 */
	public List<ScheduleJobBean> getDefinitionBeanList() {
		return definitionBeanList;
	}
	/**
	 * 
	 * @param pDefinitionBeanList
	 */
	public void setDefinitionBeanList(List<ScheduleJobBean> pDefinitionBeanList) {
		this.definitionBeanList = pDefinitionBeanList;
	}
}
