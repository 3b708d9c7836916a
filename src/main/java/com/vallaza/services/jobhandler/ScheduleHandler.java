package com.vallaza.services.jobhandler;

/**
 * Single-job form: returns one int, whereas JobHandler.createJob returns an array.
 */
public interface ScheduleHandler {

  /**
   * createJob is used to build a job object model to persist at execution submission.
   *
   * @param defnId - definition id
   @throws Exception 
   */
  public int createJob(int defnId )
  throws Exception ;
  
 
  
}
