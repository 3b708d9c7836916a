package com.vallaza.domain.impl;

import java.util.List;

/**
 * A program definition for a process, linking a source and a destination rep id, with its ordered
 * steps and parameters.
 */
public class ProgramDefinitionBean extends DomainImpl {

    private int defnId;

    private int processId;

    /**
     * Plain ints, so an unset source or destination rep id reads as 0 rather than null.
     */
    private int srcRepId;

    private int destRepId;

    /**
     * All three Strings are declared together and stay null until set.
     */
    private String defnName, defnDesc, defnStatus;

    private int processProductId;

    /**
     * Null until set, not empty, so check before iterating. The setter keeps the caller's list, so
     * later changes to that list show here.
     */
    private List<ProgramDefinitionStepsBean> lstProgramDefnSteps;

    /**
     * Same rule as the steps list: null until set, and the caller's list is kept by reference.
     */
    private List<ProgramDefinitionParamsBean> lstProgramDefnParams;

    /**
     * @return Returns the defnDesc.
     */
    public String getDefnDesc() {
        return defnDesc;
    }

    /**
     * @param defnDesc
     *            The defnDesc to set.
     */
    public void setDefnDesc(String defnDesc) {
        this.defnDesc = defnDesc;
    }

    /**
     * @return Returns the defnId.
     */
    public int getDefnId() {
        return defnId;
    }

    /**
     * @param defnId
     *            The defnId to set.
     */
    public void setDefnId(int defnId) {
        this.defnId = defnId;
    }

    /**
     * @return Returns the defnName.
     */
    public String getDefnName() {
        return defnName;
    }

    /**
     * @param defnName
     *            The defnName to set.
     */
    public void setDefnName(String defnName) {
        this.defnName = defnName;
    }

    /**
     * @return Returns the destRepId.
     */
    public int getDestRepId() {
        return destRepId;
    }

    /**
     * @param destRepId
     *            The destRepId to set.
     */
    public void setDestRepId(int destRepId) {
        this.destRepId = destRepId;
    }

    /**
     * @return Returns the lstProgramDefnParams.
     */
    public List<ProgramDefinitionParamsBean> getLstProgramDefnParams() {
        return lstProgramDefnParams;
    }

    /**
     * @param lstProgramDefnParams
     *            The lstProgramDefnParams to set.
     */
    public void setLstProgramDefnParams(List<ProgramDefinitionParamsBean> lstProgramDefnParams) {
        this.lstProgramDefnParams = lstProgramDefnParams;
    }

    /**
     * @return Returns the lstProgramDefnSteps.
     */
    public List<ProgramDefinitionStepsBean> getLstProgramDefnSteps() {
        return lstProgramDefnSteps;
    }

    /**
     * @param lstProgramDefnSteps
     *            The lstProgramDefnSteps to set.
     */
    public void setLstProgramDefnSteps(List<ProgramDefinitionStepsBean> lstProgramDefnSteps) {
        this.lstProgramDefnSteps = lstProgramDefnSteps;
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
     * @return Returns the srcRepId.
     */
    public int getSrcRepId() {
        return srcRepId;
    }

    /**
     * @param srcRepId
     *            The srcRepId to set.
     */
    public void setSrcRepId(int srcRepId) {
        this.srcRepId = srcRepId;
    }

    /**
     * @return Returns the defnStatus.
     */
    public String getDefnStatus() {
        return defnStatus;
    }

    /**
     * @param defnStatus
     *            The defnStatus to set.
     */
    public void setDefnStatus(String defnStatus) {
        this.defnStatus = defnStatus;
    }

    /**
     * @return Returns the processProductId.
     */
    public int getProcessProductId() {
        return processProductId;
    }

    /**
     * @param processProductId
     *            The processProductId to set.
     */
    public void setProcessProductId(int processProductId) {
        this.processProductId = processProductId;
    }
}
