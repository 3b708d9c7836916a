/*
 * Logs scheduler-wide Quartz events as a SchedulerListener: jobs scheduled or unscheduled, jobs
 * and triggers paused or resumed, triggers finalized, scheduler errors and shutdown. Every
 * callback only writes its arguments through AMQuartzLogUtil, so nothing appears unless that
 * utility's flag is on, and nothing in the scheduler is changed.
 */
package com.vallaza.schedule.quartz.listener.impl;

import com.vallaza.schedule.quartz.util.AMQuartzLogUtil;

import org.quartz.SchedulerException;
import org.quartz.SchedulerListener;
import org.quartz.Trigger;

public class AMQuartzListener implements SchedulerListener {
	public void jobScheduled(Trigger trigger) {
		AMQuartzLogUtil.log("In AMSchedulerListener -- jobScheduled...");
		// getFullName joins the trigger's group and name, the same form the job listeners print
		// for jobs.
		AMQuartzLogUtil.log(" trigger :  [ "   + trigger.getFullName() + " ] ");
	}
	
	public void jobUnscheduled(String triggerName, String triggerGroup) {
		AMQuartzLogUtil.log("In AMSchedulerListener -- jobUnscheduled...");
		AMQuartzLogUtil.log("  triggerName : [ " + triggerName + " ] ");
		AMQuartzLogUtil.log("  triggerGroup : [ " + triggerGroup + " ] ");
	}
	
	public void jobsPaused(String jobName, String groupName) {
		AMQuartzLogUtil.log("In AMSchedulerListener -- jobsPaused...");
		AMQuartzLogUtil.log("  jobName   : [ " + jobName   + " ] ");
		AMQuartzLogUtil.log("  groupName : [ " + groupName + " ] ");		
	}
	
	public void jobsResumed(String jobName, String groupName) {
		AMQuartzLogUtil.log("In AMSchedulerListener -- jobsResumed...");
		AMQuartzLogUtil.log("  jobName   : [ " + jobName   + " ] ");
		AMQuartzLogUtil.log("  groupName : [ " + groupName + " ] ");		
	}
	
	/**
	 * The exception is concatenated, which uses its toString, so only its class and message are
	 * written and no stack trace.
	 */
	public void schedulerError(String msg, SchedulerException cause) {
		AMQuartzLogUtil.log("In AMSchedulerListener -- schedulerError...");
		AMQuartzLogUtil.log("  message            : [ " + msg   + " ] ");
		AMQuartzLogUtil.log("  SchedulerException : [ " + cause + " ] ");		
	}
	
	public void schedulerShutdown() {
		AMQuartzLogUtil.log("In AMSchedulerListener -- schedulerShutdown...");		
	}
		
	/**
	 * Quartz calls this once a trigger will never fire again.
	 */
	public void triggerFinalized(Trigger trigger) {
		AMQuartzLogUtil.log("In AMSchedulerListener -- triggerFinalized...");
		AMQuartzLogUtil.log(" trigger :  [ "   + trigger.getFullName() + " ] ");
	}
	
	public void triggersPaused(String triggerName, String triggerGroup) {
		AMQuartzLogUtil.log("In AMSchedulerListener -- triggersPaused...");
		AMQuartzLogUtil.log("  triggerName : [ " + triggerName + " ] ");
		AMQuartzLogUtil.log("  triggerGroup : [ " + triggerGroup + " ] ");		
	}
	
	public void triggersResumed(String triggerName, String triggerGroup) {
		AMQuartzLogUtil.log("In AMSchedulerListener -- triggersResumed...");
		AMQuartzLogUtil.log("  triggerName : [ " + triggerName + " ] ");   
		AMQuartzLogUtil.log("  triggerGroup : [ " + triggerGroup + " ] ");   
	}
}
