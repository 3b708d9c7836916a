/*
 * Retention period units (months, years or indefinite), stored as 0, 1 and -1, with display labels
 * and a lookup from the stored number.
 */
package com.vallaza.audit;

public enum AuditRetentionType {

	MONTHS(0), YEARS(1), INFINITE(-1);
	
	private Integer periodType;
	
	private AuditRetentionType(Integer value){
		
		this.periodType = value;
		
	}
	
	public String getText(){
		
		String value = "";
		switch (this.periodType) {
		
		case -1:
			value = "Indefinite";
			break;
		case 0:
			value = "Months";
			break;
		case 1:
			value = "Years";
			break;
		default:
			value = "";
		}
		return value;
	}
	
	public Integer getPeriodType() {
		return periodType;
	}

	public void setPeriodType(Integer periodType) {
		this.periodType = periodType;
	}
	
	/**
	 * Any number other than 0 or 1 maps to INFINITE, so 7 and -1 both give INFINITE.
	 */
	public static AuditRetentionType getAuditRetentionTypeByValue(int value){
		
		switch (value) {
		
			case -1:
				return INFINITE;
			case 0:
				return MONTHS;
			case 1:
				return YEARS;
			default:
				return INFINITE;
		}
	}
}
