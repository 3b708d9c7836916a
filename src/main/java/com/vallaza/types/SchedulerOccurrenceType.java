/*
 * Encodes how a recurring schedule ends: never, on a date, or after a count of occurrences, each
 * tied to an integer code 0 to 2.
 */
package com.vallaza.types;

public enum SchedulerOccurrenceType implements AMEnum<SchedulerOccurrenceType,Integer>
{
	NO_END_DATE           (0),
	END_DATE              (1),
	END_AFTER_OCCURRENCES (2);


	 //Constructor
	SchedulerOccurrenceType(Integer theTypeId)
	{
		this.typeId = theTypeId;
	}


	@Override
    public Integer getValue()
	{
	    return typeId;
	}

	
	/**
	 * Returns the constant whose code equals the argument; for example, 2 gives
	 * END_AFTER_OCCURRENCES, and any other value, including null, throws.
	 */
	public static SchedulerOccurrenceType getValueOf(Integer theValue)
	{
		SchedulerOccurrenceType[] aScheduler = SchedulerOccurrenceType.values();
		for (SchedulerOccurrenceType type : aScheduler)
		{
			if (type.getValue().equals(theValue)){
				return type;
			}
		}
		throw new UnsupportedOperationException("Enter a valid value for Scheduler Occurrence Interval Type.");
	}
	
	public String getName()
	{
		return  this.name();
	}

	/**
	 * AMEnum version of the same lookup; the receiver constant is ignored.
	 */
	@Override
	public SchedulerOccurrenceType valueOf(Integer theValue)
	{
		SchedulerOccurrenceType[] aScheduler = SchedulerOccurrenceType.values();
		for (SchedulerOccurrenceType type : aScheduler)
		{
			if (type.getValue().equals(theValue)){
				return type;
			}
		}
		throw new UnsupportedOperationException("Enter a valid value for Scheduler Occurrence Interval Type.");
	}
	
	/**
	 * Code assigned by the constructor and returned by getValue.
	 */
	private Integer typeId;
}
