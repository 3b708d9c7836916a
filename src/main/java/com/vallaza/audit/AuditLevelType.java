/*
 * Audit levels 0 to 3, from no auditing up to auditing data access, each with a display label.
 */
package com.vallaza.audit;

public enum AuditLevelType {

	NONE(0), DATA_DEL(1), META_MODIFY(2), DATA_ACCESS(3);
	
	private Integer level;
	
	private AuditLevelType(Integer level){
		this.level = level;
	}
	
	public String getText(){
		
		String value = "";
		
		// Switches on the stored level, so a value outside 0 to 3 set through setLevel gives an
		// empty label.
		switch (this.level) {
		
		case 0:
			value = "None";
			break;
		case 1:
			value = "Audit Data Deletions";
			break;
		case 2:
			value = "Audit Metadata Modifications";
			break;
		case 3:
			value = "Audit Data Access";
			break;
		default:
			value = "";
		}
		return value;
	}
	
	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}
}
