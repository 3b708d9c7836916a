package com.vallaza.domain.impl;

import com.vallaza.types.SchedulerNotificationType;
import com.vallaza.types.SchedulerOccurrenceType;
import com.vallaza.types.SchedulerRepeatType;
import com.vallaza.types.SchedulerStatus;
import com.vallaza.types.SchedulerType;

import java.util.Date;

/**
 * Holds one schedule's settings. clone gives a shallow copy.
 */
public class AMScheduleBean extends DomainImpl implements Cloneable {

	/**
	 * Only takes effect if the parent class makes this serializable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Stays -1 until an id is set.
	 */
	private int scheduleId = -1;

	private String scheduleName = "";

	private SchedulerType scheduleType = null;

	private Date scheduleDate = null;

	private Date scheduleTime = null;

	/**
	 * Unlike most string fields here, this defaults to null rather than "".
	 */
	private String scheduleTimeZone = null;

	private SchedulerStatus schedulerStatus = null;

	private Date creationDate = null;

	/**
	 * Boxed from -1. The setters accept null, so these getters may return null.
	 */
	private Integer createdBy = -1;

	/**
	 * Holds a Date despite its name, while lastModifiedBy holds an Integer.
	 */
	private Date lastUpdatedBy = null;

	private Integer lastModifiedBy = -1;

	private SchedulerNotificationType schedulerNotificationType = null;

	/**
	 * The field name starts with a capital letter, so its setter assigns it without this.
	 */
	private String SchedulerNotificationEmail = "";

	private boolean scheduleRepeatFlag = false;

	private SchedulerRepeatType schedulerRepeatType = null;

	private String schedulerRepeatValue = "";

	private boolean scheduleOccurenceFlag = false;

	private SchedulerOccurrenceType schedulerOccurrenceType = null;

	private String schedulerOccurenceValue = "";

	@Override
	protected Object clone() throws CloneNotSupportedException {
		try {
			// Shallow copy: the clone shares the same Date objects, so changing one through a
			// getter changes both beans.
			AMScheduleBean obj = (AMScheduleBean) super.clone();
			return obj;
		} catch (CloneNotSupportedException e) {
			// The checked exception is turned into an error so it does not reach callers, even
			// though the method still declares it.
			throw new IncompatibleClassChangeError("Cannot be cloned.");
		}

	}

	/**
	 * @return the createdBy
	 */
	public Integer getCreatedBy() {
		return createdBy;
	}

	/**
	 * @param createdBy
	 *            the createdBy to set
	 */
	public void setCreatedBy(Integer createdBy) {
		this.createdBy = createdBy;
	}

	/**
	 * @return the creationDate
	 */
	public Date getCreationDate() {
		// Returns the stored Date, not a copy, and the other Date getters do the same. Callers
		// that modify it change this bean.
		return creationDate;
	}

	/**
	 * @param creationDate
	 *            the creationDate to set
	 */
	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	/**
	 * @return the lastModifiedBy
	 */
	public Integer getLastModifiedBy() {
		return lastModifiedBy;
	}

	/**
	 * @param lastModifiedBy
	 *            the lastModifiedBy to set
	 */
	public void setLastModifiedBy(Integer lastModifiedBy) {
		this.lastModifiedBy = lastModifiedBy;
	}

	/**
	 * @return the lastUpdatedBy
	 */
	public Date getLastUpdatedBy() {
		return lastUpdatedBy;
	}

	/**
	 * @param lastUpdatedBy
	 *            the lastUpdatedBy to set
	 */
	public void setLastUpdatedBy(Date lastUpdatedBy) {
		this.lastUpdatedBy = lastUpdatedBy;
	}

	/**
	 * @return the scheduleDate
	 */
	public Date getScheduleDate() {
		return scheduleDate;
	}

	/**
	 * @param scheduleDate
	 *            the scheduleDate to set
	 */
	public void setScheduleDate(Date scheduleDate) {
		this.scheduleDate = scheduleDate;
	}

	/**
	 * @return the scheduleId
	 */
	public int getScheduleId() {
		return scheduleId;
	}

	/**
	 * @param scheduleId
	 *            the scheduleId to set
	 */
	public void setScheduleId(int scheduleId) {
		this.scheduleId = scheduleId;
	}

	/**
	 * @return the scheduleName
	 */
	public String getScheduleName() {
		return scheduleName;
	}

	/**
	 * @param scheduleName
	 *            the scheduleName to set
	 */
	public void setScheduleName(String scheduleName) {
		this.scheduleName = scheduleName;
	}

	/**
	 * @return the scheduleOccurenceFlag
	 */
	public boolean isScheduleOccurenceFlag() {
		return scheduleOccurenceFlag;
	}

	/**
	 * @param scheduleOccurenceFlag
	 *            the scheduleOccurenceFlag to set
	 */
	public void setScheduleOccurenceFlag(boolean scheduleOccurenceFlag) {
		this.scheduleOccurenceFlag = scheduleOccurenceFlag;
	}

	/**
	 * @return the scheduleRepeatFlag
	 */
	public boolean isScheduleRepeatFlag() {
		return scheduleRepeatFlag;
	}

	/**
	 * @param scheduleRepeatFlag
	 *            the scheduleRepeatFlag to set
	 */
	public void setScheduleRepeatFlag(boolean scheduleRepeatFlag) {
		this.scheduleRepeatFlag = scheduleRepeatFlag;
	}

	/**
	 * @return the schedulerNotificationEmail
	 */
	public String getSchedulerNotificationEmail() {
		return SchedulerNotificationEmail;
	}

	/**
	 * @param schedulerNotificationEmail
	 *            the schedulerNotificationEmail to set
	 */
	public void setSchedulerNotificationEmail(String schedulerNotificationEmail) {
		SchedulerNotificationEmail = schedulerNotificationEmail;
	}

	/**
	 * @return the schedulerNotificationType
	 */
	public SchedulerNotificationType getSchedulerNotificationType() {
		return schedulerNotificationType;
	}

	/**
	 * @param schedulerNotificationType
	 *            the schedulerNotificationType to set
	 */
	public void setSchedulerNotificationType(
			SchedulerNotificationType schedulerNotificationType) {
		this.schedulerNotificationType = schedulerNotificationType;
	}

	/**
	 * @return the schedulerOccurenceValue
	 */
	public String getSchedulerOccurenceValue() {
		return schedulerOccurenceValue;
	}

	/**
	 * @param schedulerOccurenceValue
	 *            the schedulerOccurenceValue to set
	 */
	public void setSchedulerOccurenceValue(String schedulerOccurenceValue) {
		this.schedulerOccurenceValue = schedulerOccurenceValue;
	}

	/**
	 * @return the schedulerOccurrenceType
	 */
	public SchedulerOccurrenceType getSchedulerOccurrenceType() {
		return schedulerOccurrenceType;
	}

	/**
	 * @param schedulerOccurrenceType
	 *            the schedulerOccurrenceType to set
	 */
	public void setSchedulerOccurrenceType(
			SchedulerOccurrenceType schedulerOccurrenceType) {
		this.schedulerOccurrenceType = schedulerOccurrenceType;
	}

	/**
	 * @return the schedulerRepeatType
	 */
	public SchedulerRepeatType getSchedulerRepeatType() {
		return schedulerRepeatType;
	}

	/**
	 * @param schedulerRepeatType
	 *            the schedulerRepeatType to set
	 */
	public void setSchedulerRepeatType(SchedulerRepeatType schedulerRepeatType) {
		this.schedulerRepeatType = schedulerRepeatType;
	}

	/**
	 * @return the schedulerRepeatValue
	 */
	public String getSchedulerRepeatValue() {
		return schedulerRepeatValue;
	}

	/**
	 * @param schedulerRepeatValue
	 *            the schedulerRepeatValue to set
	 */
	public void setSchedulerRepeatValue(String schedulerRepeatValue) {
		this.schedulerRepeatValue = schedulerRepeatValue;
	}

	/**
	 * @return the schedulerStatus
	 */
	public SchedulerStatus getSchedulerStatus() {
		return schedulerStatus;
	}

	/**
	 * @param schedulerStatus
	 *            the schedulerStatus to set
	 */
	public void setSchedulerStatus(SchedulerStatus schedulerStatus) {
		this.schedulerStatus = schedulerStatus;
	}

	/**
	 * @return the scheduleTime
	 */
	public Date getScheduleTime() {
		return scheduleTime;
	}

	/**
	 * @param scheduleTime
	 *            the scheduleTime to set
	 */
	public void setScheduleTime(Date scheduleTime) {
		this.scheduleTime = scheduleTime;
	}

	/**
	 * @return the scheduleTimeZone
	 */
	public String getScheduleTimeZone() {
		return scheduleTimeZone;
	}

	/**
	 * @param scheduleTimeZone
	 *            the scheduleTimeZone to set
	 */
	public void setScheduleTimeZone(String scheduleTimeZone) {
		this.scheduleTimeZone = scheduleTimeZone;
	}

	/**
	 * @return the scheduleType
	 */
	public SchedulerType getScheduleType() {
		return scheduleType;
	}

	/**
	 * @param scheduleType
	 *            the scheduleType to set
	 */
	public void setScheduleType(SchedulerType scheduleType) {
		this.scheduleType = scheduleType;
	}

}
