/*
 * Carries one step of a program definition: its ids, name and position, command strings for before
 * and after it, several flags kept as strings, and descriptive data of the program the step runs.
 * Every method is a plain accessor, so the bean keeps no ordering or validation of its own.
 * Callers that list steps must order them by defnStepSeq themselves and read the flag strings by
 * their own convention.
 */
package com.vallaza.domain.impl;

public class ProgramDefinitionStepsBean extends DomainImpl
{
    private int defnId;
    private int defnStepId;
    private String defnStepName;
    /**
     * Position of the step within its definition; as an int it reads 0 until set, which is lower
     * than any sequence numbered from 1.
     */
    private int defnStepSeq;
    /**
     * Flags are held as free strings with no default, so each starts null and no value is checked
     * against an allowed set.
     */
    private String notifyFlag;
    private String pauseFlag;
    /**
     * The pre and post command strings are stored verbatim; nothing here runs, trims or validates
     * them.
     */
    private String postProcessCmd;
    private String preProcessCmd;
    private int processStepId;
    private String rowcountReportFlag;
    private String skipFlag;
    /**
     * The program fields sit flat beside the step's own fields, so one bean holds both the step
     * and the program data without a nested object.
     */
    private int programId;
    private String programName;
    private String programCmd;
    private String programDesc;

    public String getProgramDesc() {
        return programDesc;
    }
    public void setProgramDesc(String programDesc) {
        this.programDesc = programDesc;
    }
    public int getDefnId()
    {
        return defnId;
    }
    public void setDefnId(int defnId)
    {
        this.defnId = defnId;
    }
    public int getDefnStepId()
    {
        return defnStepId;
    }
    public void setDefnStepId(int defnStepId)
    {
        this.defnStepId = defnStepId;
    }
    public String getDefnStepName()
    {
        return defnStepName;
    }
    public void setDefnStepName(String defnStepName)
    {
        this.defnStepName = defnStepName;
    }
    public int getDefnStepSeq()
    {
        return defnStepSeq;
    }
    public void setDefnStepSeq(int defnStepSeq)
    {
        this.defnStepSeq = defnStepSeq;
    }
    public String getNotifyFlag()
    {
        return notifyFlag;
    }
    public void setNotifyFlag(String notifyFlag)
    {
        this.notifyFlag = notifyFlag;
    }
    public String getPauseFlag()
    {
        return pauseFlag;
    }
    public void setPauseFlag(String pauseFlag)
    {
        this.pauseFlag = pauseFlag;
    }
    public String getPostProcessCmd()
    {
        return postProcessCmd;
    }
    public void setPostProcessCmd(String postProcessCmd)
    {
        this.postProcessCmd = postProcessCmd;
    }
    public String getPreProcessCmd()
    {
        return preProcessCmd;
    }
    public void setPreProcessCmd(String preProcessCmd)
    {
        this.preProcessCmd = preProcessCmd;
    }
    public int getProcessStepId()
    {
        return processStepId;
    }
    public void setProcessStepId(int processStepId)
    {
        this.processStepId = processStepId;
    }
    public String getRowcountReportFlag()
    {
        return rowcountReportFlag;
    }
    public void setRowcountReportFlag(String rowcountReportFlag)
    {
        this.rowcountReportFlag = rowcountReportFlag;
    }
    public String getSkipFlag()
    {
        return skipFlag;
    }
    public void setSkipFlag(String skipFlag)
    {
        this.skipFlag = skipFlag;
    }
	public String getProgramCmd() {
		return programCmd;
	}
	public void setProgramCmd(String programCmd) {
		this.programCmd = programCmd;
	}
	public int getProgramId() {
		return programId;
	}
	public void setProgramId(int programId) {
		this.programId = programId;
	}
	public String getProgramName() {
		return programName;
	}
	public void setProgramName(String programName) {
		this.programName = programName;
	}
    
    
}
