/*
 * Distinguishes a schedule that starts at once (0) from one that starts at a given time (1), with
 * lookup by code.
 */
package com.vallaza.types;

public enum SchedulerType implements AMEnum<SchedulerType,Integer>
{
	START_IMMEDIATE             (0),
	START_ON_SPECIFIED          (1);


	 //Constructor
	SchedulerType(Integer theTypeId)
	{
		this.typeId = theTypeId;
	}


	@Override
    public Integer getValue()
	{
	    return typeId;
	}

	
	/**
	 * Linear search by code; any value other than 0 or 1, or null, throws
	 * UnsupportedOperationException.
	 */
	public static SchedulerType getValueOf(Integer theValue)
	{
		SchedulerType[] aSchedulerType = SchedulerType.values();
		for (SchedulerType type : aSchedulerType)
		{
			if (type.getValue().equals(theValue)){
				return type;
			}
		}
		throw new UnsupportedOperationException("Enter a valid value for Scheduler Type.");
	}
	
	public String getName()
	{
		return  this.name();
	}

	/**
	 * Instance version of getValueOf, needed to satisfy AMEnum.
	 */
	@Override
	public SchedulerType valueOf(Integer theValue)
	{
		SchedulerType[] aSchedulerType = SchedulerType.values();
		for (SchedulerType type : aSchedulerType)
		{
			if (type.getValue().equals(theValue)){
				return type;
			}
		}
		throw new UnsupportedOperationException("Enter a valid value for Scheduler Type.");
	}
	
	private Integer typeId;
}
