/*
 * Holds a program's id, name and description together with one process step id and its sequence,
 * as flat accessors with no logic.
 */
package com.vallaza.domain.impl;

public class ProgramDetailsBean extends DomainImpl
{
    /**
     * The fields carry a leading g but the accessors drop it, so the property names seen through
     * getters and setters are programId, programName and programDesc.
     */
    private int gProgramId;
    private String gProgramName;
    private String gProgramDesc;
    private int processStepId;
    private int processStepSequence;
    
    

    public int getProcessStepSequence() {
		return processStepSequence;
	}
	public void setProcessStepSequence(int processStepSequence) {
		this.processStepSequence = processStepSequence;
	}
	public String getProgramDesc()
    {
        return gProgramDesc;
    }
    public void setProgramDesc(String programDesc)
    {
        gProgramDesc = programDesc;
    }
    public int getProgramId()
    {
        return gProgramId;
    }
    public void setProgramId(int programId)
    {
        gProgramId = programId;
    }
    public String getProgramName()
    {
        return gProgramName;
    }
    public void setProgramName(String programName)
    {
        gProgramName = programName;
    }
	public int getProcessStepId() {
		return processStepId;
	}
	public void setProcessStepId(int processStepId) {
		this.processStepId = processStepId;
	}
    
}
