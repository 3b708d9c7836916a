package com.vallaza.domain.impl;

/**
 * Pairs a report type code with its meaning. Both are null until set, and toString prints them as
 * null then.
 */
public class LookupBean extends DomainImpl {
	
	private String reportTypeCode;
	private String reportMeaning;
	/**
	 * @return the reportMeaning
	 */
	public String getReportMeaning() {
		return reportMeaning;
	}
	/**
	 * @param reportMeaning the reportMeaning to set
	 */
	public void setReportMeaning(String reportMeaning) {
		this.reportMeaning = reportMeaning;
	}
	/**
	 * @return the reportTypeCode
	 */
	public String getReportTypeCode() {
		return reportTypeCode;
	}
	/**
	 * @param reportTypeCode the reportTypeCode to set
	 */
	public void setReportTypeCode(String reportTypeCode) {
		this.reportTypeCode = reportTypeCode;
	}
}
