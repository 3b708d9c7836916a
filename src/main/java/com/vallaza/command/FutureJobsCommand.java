/*
 * Holds the data behind a future-jobs page. The constructor looks up a FutureJobsDAO,
 * fetchFutureJobs loads the scheduled jobs into the held list, and the other DAO calls terminate a
 * schedule or fetch help text. Form values such as the schedule id to delete and the submit type
 * are only stored here.
 */
package com.vallaza.command;

import com.vallaza.dao.FutureJobsDAO;
import com.vallaza.domain.impl.FutureJobsBean;
import com.vallaza.domain.impl.UserRoleBean;
import com.vallaza.factory.AMBeanFactory;

import java.util.ArrayList;
import java.util.List;

public class FutureJobsCommand {

	/**
	 * Starts empty, so getFutureJobs returns an empty list, not null, until fetchFutureJobs or
	 * setFutureJobs replaces it.
	 */
	private List<FutureJobsBean> futureJobs = new ArrayList<FutureJobsBean>();
	private FutureJobsDAO futureJobsDAO;
	private String deleteScheduleId;
	private String submitType;
	private List<UserRoleBean> userRoleBean;
	
	
	public FutureJobsCommand() {
		futureJobsDAO = (FutureJobsDAO)AMBeanFactory.get("futureJobsDAO");
	}

	public void fetchFutureJobs() throws Exception {
		futureJobs = futureJobsDAO.getFutureJobs();
	}

	/**
	 * Returns the held list without querying, so call fetchFutureJobs first to get fresh data.
	 */
	public List<FutureJobsBean> getFutureJobs() throws Exception {
		return futureJobs;
	}
	
	public boolean terminateSchedule(int scheduleId) throws Exception{
		return futureJobsDAO.terminateSchedule(scheduleId);
	}
	
	public String getFutureJobsHelpRecord(String menuName) throws Exception{
		return futureJobsDAO.getFutureJobsHelpRecord(menuName);
	}

	public void setFutureJobs(List<FutureJobsBean> futureJobs) {
		this.futureJobs = futureJobs;
	}

	
	public String getDeleteScheduleId() {
		return deleteScheduleId;
	}

	public void setDeleteScheduleId(String deleteScheduleId) {
		this.deleteScheduleId = deleteScheduleId;
	}

	public String getSubmitType() {
		return submitType;
	}

	public void setSubmitType(String submitType) {
		this.submitType = submitType;
	}

	public List<UserRoleBean> getUserRoleBean() {
		return userRoleBean;
	}

	public void setUserRoleBean(List<UserRoleBean> userRoleBean) {
		this.userRoleBean = userRoleBean;
	}
}
