/*
 * Links a schedule to one definition. It holds both ids, the definition's name, description,
 * status and priority, and the ids of a process and of a source and a destination repository. All
 * members are plain accessors with no checks, so unset ids read as 0 and unset strings read as
 * null.
 */
package com.vallaza.domain.impl;

public class ScheduleDefinitionBean extends DomainImpl {

	private int scheduleId;
	/**
	 * The accessors are getDefintionId and setDefintionId, so the bean property is named
	 * defintionId.
	 */
	private int defintionId;
	private String definitionName;
	private String definitionDesc;
	/**
	 * Status is free text with no default and no allowed set of values.
	 */
	private String status;
	private int processId;
	private int sourceRepositoryId;
	private int destinationRepositoryId;
	private int definitionPriority;
	
	
	public int getDefinitionPriority() {
		return definitionPriority;
	}
	public void setDefinitionPriority(int definitionPriority) {
		this.definitionPriority = definitionPriority;
	}
	public String getDefinitionDesc() {
		return definitionDesc;
	}
	public void setDefinitionDesc(String definitionDesc) {
		this.definitionDesc = definitionDesc;
	}
	public String getDefinitionName() {
		return definitionName;
	}
	public void setDefinitionName(String definitionName) {
		this.definitionName = definitionName;
	}
	public int getDefintionId() {
		return defintionId;
	}
	public void setDefintionId(int defintionId) {
		this.defintionId = defintionId;
	}
	public int getDestinationRepositoryId() {
		return destinationRepositoryId;
	}
	public void setDestinationRepositoryId(int destinationRepositoryId) {
		this.destinationRepositoryId = destinationRepositoryId;
	}
	public int getProcessId() {
		return processId;
	}
	public void setProcessId(int processId) {
		this.processId = processId;
	}
	public int getScheduleId() {
		return scheduleId;
	}
	public void setScheduleId(int scheduleId) {
		this.scheduleId = scheduleId;
	}
	public int getSourceRepositoryId() {
		return sourceRepositoryId;
	}
	public void setSourceRepositoryId(int sourceRepositoryId) {
		this.sourceRepositoryId = sourceRepositoryId;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
}
