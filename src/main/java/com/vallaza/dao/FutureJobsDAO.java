package com.vallaza.dao;

import com.vallaza.domain.impl.FutureJobsBean;

import java.util.List;

/**
 * Reads scheduled future jobs and terminates a schedule that is still waiting.
 */
public interface FutureJobsDAO
{
   /**
    * Beanname of the object
    */
   final String BEAN_NAME = "futureJobsDAO";
   
   final String GetFutureJobs_STMT = "AM#GetFutureJobsDetails#Select";
   final String GET_FUTURE_SCHEDULES = "AM#GetFutureSchedules#Select";
   /**
    * Two spaces separate the year from the hour, so any code parsing these strings back must use
    * the same pattern.
    */
   final String DATE_FORMAT = "dd MMM yyyy  HH:mm";
   
   /**
    * This method fetches all the future jobs details.
    * Returns the list of jobs and related informations about the job.
    * 
    * @return scheduleJobList
    * @throws Exception
    */
   public List<FutureJobsBean> getFutureJobs() throws Exception;
   
   /**
    * This method terminates the schedule if the current status of the 
    * job is waiting.
    * 
    * @param jsid id
    * @return status true or false
    * @throws Exception
    */
   public  boolean terminateSchedule( int jsid ) throws Exception;
   
   /**
    * This method gets the Help information corresponding to the help key
    * given as input.
    * 
    * @param helpKey
    * @return helpText
    * @throws Exception
    */
   public String getFutureJobsHelpRecord( String helpKey ) throws Exception;
}
