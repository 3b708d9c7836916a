package com.vallaza.domain.impl;

/**
 * Patch details kept entirely as text. Unlike most beans here, it does not extend DomainImpl.
 */
public class ProductPatchBean {

    /**
     * Patch number and version are Strings, so text ordering puts "100" before "99".
     */
    private String patchNumber;
    private String patchVersion;
    private String patchType;
    private String patchDesc;
    /**
     * Dates are kept exactly as given with no parsing. Comparing them as strings orders correctly
     * only for year-first, zero-padded formats.
     */
    private String patchStartDate;
    private String patchEndDate;
    /**
     * A free-text flag. This class does not check its value.
     */
    private String patchStatusFlag;
    private String displayedName;
    private String releaseNumber;

    /**
	 * @return Returns the displayedName.
	 */
	public String getDisplayedName() {
		return displayedName;
	}

	/**
	 * @param displayedName The displayedName to set.
	 */
	public void setDisplayedName(String displayedName) {
		this.displayedName = displayedName;
	}

	/**
	 * @return Returns the releaseNumber.
	 */
	public String getReleaseNumber() {
		return releaseNumber;
	}

	/**
	 * @param releaseNumber The releaseNumber to set.
	 */
	public void setReleaseNumber(String releaseNumber) {
		this.releaseNumber = releaseNumber;
	}

	/**
	 * Explicit no-arg constructor. Every field starts null, and only the setters fill them.
	 */
	public ProductPatchBean() {

    }

    /**
     * @return Returns the patchDesc.
     */
    public String getPatchDesc() {
        return patchDesc;
    }

    /**
     * @param patchDesc
     *            The patchDesc to set.
     */
    public void setPatchDesc(String patchDesc) {
        this.patchDesc = patchDesc;
    }

    /**
     * @return Returns the patchEndDate.
     */
    public String getPatchEndDate() {
        return patchEndDate;
    }

    /**
     * @param patchEndDate
     *            The patchEndDate to set.
     */
    public void setPatchEndDate(String patchEndDate) {
        this.patchEndDate = patchEndDate;
    }

    /**
     * @return Returns the patchNumber.
     */
    public String getPatchNumber() {
        return patchNumber;
    }

    /**
     * @param patchNumber
     *            The patchNumber to set.
     */
    public void setPatchNumber(String patchNumber) {
        this.patchNumber = patchNumber;
    }

    /**
     * @return Returns the patchStartDate.
     */
    public String getPatchStartDate() {
        return patchStartDate;
    }

    /**
     * @param patchStartDate
     *            The patchStartDate to set.
     */
    public void setPatchStartDate(String patchStartDate) {
        this.patchStartDate = patchStartDate;
    }

    /**
     * @return Returns the patchStatusFlag.
     */
    public String getPatchStatusFlag() {
        return patchStatusFlag;
    }

    /**
     * @param patchStatusFlag
     *            The patchStatusFlag to set.
     */
    public void setPatchStatusFlag(String patchStatusFlag) {
        this.patchStatusFlag = patchStatusFlag;
    }

    /**
     * @return Returns the patchType.
     */
    public String getPatchType() {
        return patchType;
    }

    /**
     * @param patchType
     *            The patchType to set.
     */
    public void setPatchType(String patchType) {
        this.patchType = patchType;
    }

    /**
     * @return Returns the patchVersion.
     */
    public String getPatchVersion() {
        return patchVersion;
    }

    /**
     * @param patchVersion
     *            The patchVersion to set.
     */
    public void setPatchVersion(String patchVersion) {
        this.patchVersion = patchVersion;
    }
}
