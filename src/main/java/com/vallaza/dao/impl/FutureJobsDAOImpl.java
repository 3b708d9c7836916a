/*
 * Lists scheduled jobs that have an upcoming run. Schedule ids come from the template, and
 * schedulerDAO supplies each one's next fire time. Only schedules that have one get their job
 * details loaded and stamped with that time as text. Termination is passed straight to
 * schedulerDAO, and help text is read through a MenuDAOImpl built from this object's template and
 * platform id; both collaborators must be set first.
 */
package com.vallaza.dao.impl;

import com.vallaza.dao.FutureJobsDAO;
import com.vallaza.dao.SchedulerDAO;
import com.vallaza.domain.impl.FutureJobsBean;
import com.vallaza.jdbc.AMJdbcTemplate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

public class FutureJobsDAOImpl implements FutureJobsDAO {

	private AMJdbcTemplate amJdbcTemplate;
	private int homePlatformId;
	private SchedulerDAO schedulerDAO;

	public boolean terminateSchedule(int scheduleId) throws Exception {
		return schedulerDAO.terminateSchedule(scheduleId);
	}

	/**
	 * Each returned row contributes its SCHEDULE_ID as an Integer.
	 */
	private List<Integer> getActiveScheduleIds() {
		List<Integer> scheduleIds = amJdbcTemplate.query("AM#GetFutureSchedules#Select", homePlatformId, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				int scheduleId = rs.getInt("SCHEDULE_ID");
				return scheduleId;
			}
		});
		return scheduleIds;
	}
	
	public List<FutureJobsBean> getFutureJobs() throws Exception {

		// Two spaces separate the year from the 24-hour time.
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy  HH:mm");
		List<FutureJobsBean> listFutureJobsBeanAll = new ArrayList<FutureJobsBean>();

		log ("starting of get future jobs  ");
		List<Integer> scheduleIds = getActiveScheduleIds();
		for (Integer integer : scheduleIds) {
			int scheduleId = integer;
			List<FutureJobsBean> listFutureJobsBean = null;
			Date nextFireTime = schedulerDAO.getNextFireTime(scheduleId);
			// A null fire time leaves the list null, so that schedule adds nothing to the result.
			if(nextFireTime!=null){
				listFutureJobsBean = amJdbcTemplate.query("AM#GetFutureJobsDetails#Select", homePlatformId, new Object[] { scheduleId }, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						FutureJobsBean futureJobsBean = new FutureJobsBean();
						futureJobsBean.setScheduleId(rs.getInt("SCHEDULE_ID"));
						futureJobsBean.setUserName(rs.getString("USER_NAME"));
						futureJobsBean.setDefinitionName(rs.getString("DEFN_NAME"));
						futureJobsBean.setDefinitionId(rs.getInt("DEFINITION_ID"));
						return futureJobsBean;
					}
				});
				for (FutureJobsBean futureJobsBean : listFutureJobsBean) {
					// All jobs of one schedule share the same next-date string.
					futureJobsBean.setNextDate(sdf.format(nextFireTime));
				}
			}
			if(listFutureJobsBean!=null){
				listFutureJobsBeanAll.addAll(listFutureJobsBean);
				log ("in future job dao  final list size is  " +listFutureJobsBeanAll.size());
			}
			
		}
		log ("end of the get future jobs :  ");
		return listFutureJobsBeanAll;
	}

	public AMJdbcTemplate getAmJdbcTemplate() {
		return amJdbcTemplate;
	}

	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}

	public int getHomePlatformId() {
		return homePlatformId;
	}

	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}

	public SchedulerDAO getSchedulerDAO() {
		return schedulerDAO;
	}

	public void setSchedulerDAO(SchedulerDAO schedulerDAO) {
		this.schedulerDAO = schedulerDAO;
	}

	/**
	 * Messages go to standard error, not to a logger.
	 */
	public static void log(String message) {
		System.err.println(message);
	}

	/**
	 * A new MenuDAOImpl is built per call; any failure is printed and "" is returned.
	 */
	public String getFutureJobsHelpRecord(String menuName) throws Exception {
		MenuDAOImpl menuDAOImpl = new MenuDAOImpl(amJdbcTemplate, homePlatformId);
		String helpStr = "";
		try {
		      helpStr = menuDAOImpl.getHelpRecord(menuName);
	    } catch(Exception e){
			e.printStackTrace();
		}
		return helpStr;	
	}

}
