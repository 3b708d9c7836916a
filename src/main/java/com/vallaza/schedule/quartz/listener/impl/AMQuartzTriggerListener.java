/*
 * Logs trigger events as a Quartz TriggerListener registered under the name given at construction.
 * Unlike the other listeners, it writes through a Commons Logging logger at info level. Its output
 * therefore follows the logging configuration rather than the showQuartzLog property.
 */
package com.vallaza.schedule.quartz.listener.impl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.JobExecutionContext;
import org.quartz.Trigger;
import org.quartz.TriggerListener;

public class AMQuartzTriggerListener implements TriggerListener {
    private String triggerListenerName = "";
    /**
     * Static, so every instance writes to the same logger.
     */
    private final static Log log = LogFactory.getLog(AMQuartzTriggerListener.class);
    
    public AMQuartzTriggerListener(String theTriggerListenerName) {
        triggerListenerName = theTriggerListenerName;
    }
    
    public String getName() {
        return triggerListenerName;
    }        
    
    public void triggerFired(Trigger trigger, JobExecutionContext context) {
        log.info("In AMTriggerListener -- triggerFired...");
        log.info(" context :  [ "   + context.getJobDetail().getFullName() + " ] ");
        log.info(" trigger :  [ "   + trigger      + " ]");
    }
    
    /**
     * Returning false lets every fired trigger's job run; true would make Quartz skip the
     * execution and call the job listeners' jobExecutionVetoed instead.
     */
    public boolean vetoJobExecution(Trigger trigger, JobExecutionContext context) {
        log.info("In AMTriggerListener -- vetoJobExecution...");
        log.info(" context :  [ "   + context.getJobDetail().getFullName() + " ] ");
        log.info(" trigger :  [ "   + trigger      + " ]");        
        
        return false;
    }
    
    /**
     * triggerInstructionCode is the instruction Quartz chose after the run, logged as its raw int.
     */
    public void triggerComplete(Trigger trigger, JobExecutionContext context, int triggerInstructionCode) {
        log.info("In AMTriggerListener -- triggerComplete...");
        log.info(" context :  [ "   + context.getJobDetail().getFullName() + " ] ");
        log.info(" trigger :  [ "   + trigger                  + " ]");
        log.info(" triggerInstructionCode :  [ "   + triggerInstructionCode + " ]");        
    }

    /**
     * A misfire has no execution context, so only the trigger is logged.
     */
    public void triggerMisfired(Trigger trigger) {
        log.info("In AMTriggerListener -- triggerMisfired...");
        log.info(" trigger :  [ "   + trigger      + " ]");
    }
}
