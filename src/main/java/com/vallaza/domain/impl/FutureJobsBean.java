/*
 * Describes one pending schedule for display: its id, the definition it runs, the owning user's
 * name, and the next run time.
 */
package com.vallaza.domain.impl;

/**
 * A schedule that has still to fire, with its definition, owner and next date.
 */
public class FutureJobsBean extends DomainImpl {

	private int scheduleId;
	private String userName;
	private int definitionId;
	private String definitionName;
	/**
	 * Kept as text, so nothing here parses or orders it; sorting by this string is by characters,
	 * not by time.
	 */
	private String nextDate;

	public int getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(int scheduleId) {
		this.scheduleId = scheduleId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getDefinitionId() {
		return definitionId;
	}

	public void setDefinitionId(int definitionId) {
		this.definitionId = definitionId;
	}

	public String getDefinitionName() {
		return definitionName;
	}

	public void setDefinitionName(String definitionName) {
		this.definitionName = definitionName;
	}

	public String getNextDate() {
		return nextDate;
	}

	public void setNextDate(String nextDate) {
		this.nextDate = nextDate;
	}
}
