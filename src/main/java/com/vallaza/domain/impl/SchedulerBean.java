/*
 * Gathers what a schedule needs in one bean: when it runs (date, time zone and end date), whether
 * and how it repeats or recurs, how notification is sent, its status, priority and task type, and
 * the list of jobs it runs. Every member is a plain accessor with no cross-field checks. Nothing
 * here makes the repeat values agree with the repeat flag or makes the end date follow the start
 * date.
 */
package com.vallaza.domain.impl;

import com.vallaza.types.SchedulerNotificationType;
import com.vallaza.types.SchedulerOccurrenceType;
import com.vallaza.types.SchedulerRepeatType;
import com.vallaza.types.SchedulerType;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SchedulerBean extends DomainImpl {

	private SchedulerType scheduleTypeFlag;
	/**
	 * scheduleDate starts at the moment of construction, while scheduleEndDate and
	 * scheduleTimezone start null, so a fresh bean has a start time but no zone.
	 */
	private Date scheduleDate = new Date();
	private TimeZone scheduleTimezone;
	private int scheduleStatus;
	/**
	 * Notification is kept as an int flag and an email string; the flag has no named values here,
	 * so an unset bean carries 0.
	 */
	private int scheduleNotificationFlag;
	private String scheduleNotificationEmail;
	/**
	 * Holds ScheduleJobBean entries, not bare ids; the setter stores the caller's list itself, so
	 * later changes to that list show through this bean.
	 */
	private List<ScheduleJobBean> definitionIDs;
	/**
	 * The repeat and occurrence settings each pair a boolean flag with a type and a string value;
	 * the string is kept as given, with no parsing.
	 */
	private boolean scheduleRepeatFlag;
	private SchedulerOccurrenceType scheduleOccurrenceType;
	private String scheduleOccurrenceValue;
	private Date scheduleEndDate;
	private SchedulerRepeatType scheduleRepeatType;
	private String scheduleRepeatValue;
	private boolean scheduleOccurrenceFlag;
 
	/**
	 * This field has package access rather than private, so other classes in this package can read
	 * or set it directly without the accessors.
	 */
	SchedulerNotificationType schedulerNotificationType;
	private int priority;
	private String taskType;
	public List<ScheduleJobBean> getDefinitionIDs() {
		return definitionIDs;
	}

	public void setDefinitionIDs(List<ScheduleJobBean> definitionIDs) {
		this.definitionIDs = definitionIDs;
	}

	

	public Date getScheduleDate() {
		return scheduleDate;
	}

	public void setScheduleDate(Date scheduleDate) {
		this.scheduleDate = scheduleDate;
	}

	public Date getScheduleEndDate() {
		return scheduleEndDate;
	}

	public void setScheduleEndDate(Date scheduleEndDate) {
		this.scheduleEndDate = scheduleEndDate;
	}

	public String getScheduleNotificationEmail() {
		return scheduleNotificationEmail;
	}

	public void setScheduleNotificationEmail(String scheduleNotificationEmail) {
		this.scheduleNotificationEmail = scheduleNotificationEmail;
	}

	public int getScheduleNotificationFlag() {
		return scheduleNotificationFlag;
	}

	public void setScheduleNotificationFlag(int scheduleNotificationFlag) {
		this.scheduleNotificationFlag = scheduleNotificationFlag;
	}

	/**
	 * The boolean getters use the get prefix, so callers and bindings look for
	 * getScheduleOccurrenceFlag and getScheduleRepeatFlag rather than is-prefixed names.
	 */
	public boolean getScheduleOccurrenceFlag() {
		return scheduleOccurrenceFlag;
	}

	public void setScheduleOccurrenceFlag(boolean scheduleOccurrenceFlag) {
		this.scheduleOccurrenceFlag = scheduleOccurrenceFlag;
	}

	public String getScheduleOccurrenceValue() {
		return scheduleOccurrenceValue;
	}

	public void setScheduleOccurrenceValue(String scheduleOccurrenceValue) {
		this.scheduleOccurrenceValue = scheduleOccurrenceValue;
	}

	public boolean getScheduleRepeatFlag() {
		return scheduleRepeatFlag;
	}

	public void setScheduleRepeatFlag(boolean scheduleRepeatFlag) {
		this.scheduleRepeatFlag = scheduleRepeatFlag;
	}


	public String getScheduleRepeatValue() {
		return scheduleRepeatValue;
	}

	public void setScheduleRepeatValue(String scheduleRepeatValue) {
		this.scheduleRepeatValue = scheduleRepeatValue;
	}

	public int getScheduleStatus() {
		return scheduleStatus;
	}

	public void setScheduleStatus(int scheduleStatus) {
		this.scheduleStatus = scheduleStatus;
	}

	public TimeZone getScheduleTimezone() {
		return scheduleTimezone;
	}

	public void setScheduleTimezone(TimeZone scheduleTimezone) {
		this.scheduleTimezone = scheduleTimezone;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public SchedulerType getScheduleTypeFlag() {
		return scheduleTypeFlag;
	}

	public void setScheduleTypeFlag(SchedulerType scheduleTypeFlag) {
		this.scheduleTypeFlag = scheduleTypeFlag;
	}

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}
	public SchedulerRepeatType getScheduleRepeatType() {
		return scheduleRepeatType;
	}

	public void setScheduleRepeatType(SchedulerRepeatType scheduleRepeatType) {
		this.scheduleRepeatType = scheduleRepeatType;
	}

	public SchedulerOccurrenceType getScheduleOccurrenceType() {
		return scheduleOccurrenceType;
	}

	public void setScheduleOccurrenceType(
			SchedulerOccurrenceType scheduleOccurrenceType) {
		this.scheduleOccurrenceType = scheduleOccurrenceType;
	}

	public SchedulerNotificationType getSchedulerNotificationType() {
		return schedulerNotificationType;
	}

	public void setSchedulerNotificationType(
			SchedulerNotificationType schedulerNotificationType) {
		this.schedulerNotificationType = schedulerNotificationType;
	}

	
	
	
	
}
