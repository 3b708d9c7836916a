package com.vallaza.domain.impl;

/**
 * One step of a process, with what it may allow and what is chosen for it. Every field is public,
 * so code can bypass the setters. Boolean accessors use the get prefix, which JavaBeans
 * introspection accepts for boolean properties.
 */
public class ProcessStepBean extends DomainImpl {

    public int processStepId;

    public int processId;

    /**
     * Held as text, so string ordering puts "10" before "9". Compare numerically if steps must run
     * in number order.
     */
    public String stepSequence;

    /**
     * A String here, while ProgramBean keeps the program id as an int, so matching the two needs a
     * conversion.
     */
    public String programId;

    public String programName;

    public String programDesc;
    
    /**
     * Every flag starts false until set.
     */
    public boolean enabledFlag;

    /**
     * Each *AllowedFlag is a separate field from its chosen flag, such as pauseFlag. Nothing in
     * this class stops a flag being set when its allowance is false.
     */
    public boolean pauseAllowedFlag;

    public boolean skipAllowedFlag;

    public boolean rowCountReportAllowedFlag;

    public boolean notifyAllowedFlag;

    public boolean preProcessCMDAllowedFlag;

    /**
     * Lowercase "process" here and in postprocessCMD differs from preProcessCMD. Accessor names
     * follow it, so the bean property is postprocessCMD.
     */
    public boolean postprocessCMDAllowedFlag;

    /**
     * Starts as an empty string, so a fresh bean returns "" rather than null. The setter can still
     * store null.
     */
    public String preProcessCMD = "";

    public String postprocessCMD = "";

    public boolean pauseFlag;

    public boolean skipFlag;

    public boolean rowCountReportFlag;

    public boolean notifyFlag;

    /**
     * @return Returns the enabledFlag.
     */
    public boolean getEnabledFlag() {
        return enabledFlag;
    }

    /**
     * @param enabledFlag
     *            The enabledFlag to set.
     */
    public void setEnabledFlag(boolean enabledFlag) {
        this.enabledFlag = enabledFlag;
    }

    /**
     * @return Returns the notifyAllowedFlag.
     */
    public boolean getNotifyAllowedFlag() {
        return notifyAllowedFlag;
    }

    /**
     * @param notifyAllowedFlag
     *            The notifyAllowedFlag to set.
     */
    public void setNotifyAllowedFlag(boolean notifyAllowedFlag) {
        this.notifyAllowedFlag = notifyAllowedFlag;
    }

    /**
     * @return Returns the pauseAllowedFlag.
     */
    public boolean getPauseAllowedFlag() {
        return pauseAllowedFlag;
    }

    /**
     * @param pauseAllowedFlag
     *            The pauseAllowedFlag to set.
     */
    public void setPauseAllowedFlag(boolean pauseAllowedFlag) {
        this.pauseAllowedFlag = pauseAllowedFlag;
    }
    
    /**
     * @return Returns the postprocessCMDAllowedFlag.
     */
    public boolean getPostprocessCMDAllowedFlag() {
        return postprocessCMDAllowedFlag;
    }

    /**
     * @param postprocessCMDAllowedFlag
     *            The postprocessCMDAllowedFlag to set.
     */
    public void setPostprocessCMDAllowedFlag(boolean postprocessCMDAllowedFlag) {
        this.postprocessCMDAllowedFlag = postprocessCMDAllowedFlag;
    }

    /**
     * @return Returns the preProcessCMDAllowedFlag.
     */
    public boolean getPreProcessCMDAllowedFlag() {
        return preProcessCMDAllowedFlag;
    }

    /**
     * @param preProcessCMDAllowedFlag
     *            The preProcessCMDAllowedFlag to set.
     */
    public void setPreProcessCMDAllowedFlag(boolean preProcessCMDAllowedFlag) {
        this.preProcessCMDAllowedFlag = preProcessCMDAllowedFlag;
    }

    /**
     * @return Returns the processId.
     */
    public int getProcessId() {
        return processId;
    }

    /**
     * @param processId
     *            The processId to set.
     */
    public void setProcessId(int processId) {
        this.processId = processId;
    }

    /**
     * @return Returns the processStepId.
     */
    public int getProcessStepId() {
        return processStepId;
    }

    /**
     * @param processStepId
     *            The processStepId to set.
     */
    public void setProcessStepId(int processStepId) {
        this.processStepId = processStepId;
    }

    /**
     * @return Returns the programId.
     */
    public String getProgramId() {
        return programId;
    }

    /**
     * @param programId
     *            The programId to set.
     */
    public void setProgramId(String programId) {
        this.programId = programId;
    }

    /**
     * @return Returns the rowCountReportFlag.
     */
    public boolean getRowCountReportFlag() {
        return rowCountReportFlag;
    }

    /**
     * @param rowCountReportFlag
     *            The rowCountReportFlag to set.
     */
    public void setRowCountReportFlag(boolean rowCountReportFlag) {
        this.rowCountReportFlag = rowCountReportFlag;
    }

    /**
     * @return Returns the skipAllowedFlag.
     */
    public boolean getSkipAllowedFlag() {
        return skipAllowedFlag;
    }

    /**
     * @param skipAllowedFlag
     *            The skipAllowedFlag to set.
     */
    public void setSkipAllowedFlag(boolean skipAllowedFlag) {
        this.skipAllowedFlag = skipAllowedFlag;
    }

    /**
     * @return Returns the stepSequence.
     */
    public String getStepSequence() {
        return stepSequence;
    }

    /**
     * @param stepSequence
     *            The stepSequence to set.
     */
    public void setStepSequence(String stepSequence) {
        this.stepSequence = stepSequence;
    }

    /**
     * @return Returns the programName.
     */
    public String getProgramName() {
        return programName;
    }

    /**
     * @param programName
     *            The programName to set.
     */
    public void setProgramName(String programName) {
        this.programName = programName;
    }

    /**
     * @return Returns the postprocessCMD.
     */
    public String getPostprocessCMD() {
        return postprocessCMD;
    }

    /**
     * @param postprocessCMD
     *            The postprocessCMD to set.
     */
    public void setPostprocessCMD(String postprocessCMD) {
        this.postprocessCMD = postprocessCMD;
    }

    /**
     * @return Returns the preProcessCMD.
     */
    public String getPreProcessCMD() {
        return preProcessCMD;
    }

    /**
     * @param preProcessCMD
     *            The preProcessCMD to set.
     */
    public void setPreProcessCMD(String preProcessCMD) {
        this.preProcessCMD = preProcessCMD;
    }

    /**
     * @return Returns the notifyFlag.
     */
    public boolean getNotifyFlag() {
        return notifyFlag;
    }

    /**
     * @param notifyFlag
     *            The notifyFlag to set.
     */
    public void setNotifyFlag(boolean notifyFlag) {
        this.notifyFlag = notifyFlag;
    }

    /**
     * @return Returns the pauseFlag.
     */
    public boolean getPauseFlag() {
        return pauseFlag;
    }

    /**
     * @param pauseFlag
     *            The pauseFlag to set.
     */
    public void setPauseFlag(boolean pauseFlag) {
        this.pauseFlag = pauseFlag;
    }

    /**
     * @return Returns the rowCountReportAllowedFlag.
     */
    public boolean getRowCountReportAllowedFlag() {
        return rowCountReportAllowedFlag;
    }

    /**
     * @param rowCountReportAllowedFlag
     *            The rowCountReportAllowedFlag to set.
     */
    public void setRowCountReportAllowedFlag(boolean rowCountReportAllowedFlag) {
        this.rowCountReportAllowedFlag = rowCountReportAllowedFlag;
    }

    /**
     * @return Returns the skipFlag.
     */
    public boolean getSkipFlag() {
        return skipFlag;
    }

    /**
     * @param skipFlag
     *            The skipFlag to set.
     */
    public void setSkipFlag(boolean skipFlag) {
        this.skipFlag = skipFlag;
    }

    /**
     * @return Returns the programDesc.
     */
    public String getProgramDesc() {
        return programDesc;
    }

    /**
     * @param programDesc
     *            The programDesc to set.
     */
    public void setProgramDesc(String programDesc) {
        this.programDesc = programDesc;
    }
}
