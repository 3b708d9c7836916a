/*
 * Represents the run states of a scheduled job. Each state has an integer code from 0 to 7 and a
 * human-readable label that the constant supplies itself. Codes are resolved back to constants by
 * a linear scan.
 */
package com.vallaza.types;

public enum SchedulerStatus implements AMEnum<SchedulerStatus,Integer>
{
	/**
	 * Each constant has its own class body so it can implement the abstract getStringName; adding
	 * a constant without that body will not compile.
	 */
	STATUS_RUNNING				      (0) { public String getStringName() { return "Running"; } },
	STATUS_COMPLETE                   (1) { public String getStringName() { return "Complete"; } },
	STATUS_WARNING                    (2) { public String getStringName() { return "Warning"; } },
	STATUS_ERROR                      (3) { public String getStringName() { return "Error"; } },
	STATUS_CANCEL                     (4) { public String getStringName() { return "Cancel"; } },
	STATUS_RESUME	                  (5) { public String getStringName() { return "Resume"; } },
	STATUS_NOT_STARTED                (6) { public String getStringName() { return "Not Started"; } },
	STATUS_NOT_EXECUTED	              (7) { public String getStringName() { return "Not Executed"; } };

	 //Constructor
	SchedulerStatus(Integer theTypeId)
	{
		this.typeId = theTypeId;
	}


	@Override
    public Integer getValue()
	{
	    return typeId;
	}
	
	/**
	 * Display label such as "Not Started", which differs from name(), for example
	 * STATUS_NOT_STARTED.
	 */
	public abstract String getStringName();
	
	/**
	 * Returns the constant whose code equals the argument; for example, 4 gives STATUS_CANCEL, and
	 * anything else, including null, throws UnsupportedOperationException.
	 */
	public static SchedulerStatus getValueOf(Integer theValue)
	{
		SchedulerStatus[] aSchedulerStatus = SchedulerStatus.values();
		for (SchedulerStatus type : aSchedulerStatus)
		{
			if (type.getValue().equals(theValue)){
				return type;
			}
		}
		throw new UnsupportedOperationException("Enter a valid value for Scheduler Status.");
	}
	
	public String getName()
	{
		return  this.name();
	}

	/**
	 * Instance counterpart required by AMEnum, with the same scan and exception.
	 */
	@Override
	public SchedulerStatus valueOf(Integer theValue)
	{
		SchedulerStatus[] aSchedulerStatus = SchedulerStatus.values();
		for (SchedulerStatus type : aSchedulerStatus)
		{
			if (type.getValue().equals(theValue)){
				return type;
			}
		}
		throw new UnsupportedOperationException("Enter a valid value for Scheduler Status.");
	}
	
	private Integer typeId;
}
