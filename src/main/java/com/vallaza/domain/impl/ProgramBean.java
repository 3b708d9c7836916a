/*
 * Holds a program's id, name, command and description, and can duplicate itself through clone().
 */
package com.vallaza.domain.impl;

public class ProgramBean extends DomainImpl implements Cloneable {

	private static final long serialVersionUID = 1L;

	private int gProgramId;

    private String gProgramName;

    private String gProgramCmd;

    private String gProgramDesc;

    public int getProgramId() {
        return gProgramId;

    }

    public String getProgramDesc() {
        return gProgramDesc;

    }

    public void setProgramDesc(String programDesc) {
        this.gProgramDesc = programDesc;
    }
    
    public void setProgramId(int pProgramId) {
        this.gProgramId = pProgramId;
    }

    public String getProgramName() {
        return gProgramName;
    }

    public void setProgramName(String pProgramName) {
        this.gProgramName = pProgramName;
    }

    public String getProgramCmd() {
        return gProgramCmd;
    }

    public void setProgramCmd(String pProgramCmd) {
        this.gProgramCmd = pProgramCmd;
    }
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#clone()
     */
    @Override
	public ProgramBean clone() throws CloneNotSupportedException {
        // Whatever super.clone() copies, the four setter calls that follow give the copy this
        // bean's id, name, command and description. The fields are an int and Strings, so a later
        // setter call on either bean replaces only that bean's value and leaves the other
        // unchanged.
        ProgramBean clonedBean = (ProgramBean) super.clone();
        clonedBean.setProgramId(this.gProgramId);
        clonedBean.setProgramName(this.gProgramName);
        clonedBean.setProgramCmd(this.gProgramCmd);
        clonedBean.setProgramDesc(this.gProgramDesc);
        return clonedBean;
    }

}
