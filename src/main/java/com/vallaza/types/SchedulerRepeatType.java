/*
 * Lists the repeat patterns a schedule can use, coded 0 to 9, with lookup from code to constant
 * and a short display label for some patterns.
 */
package com.vallaza.types;

public enum SchedulerRepeatType implements AMEnum<SchedulerRepeatType,Integer>
{
	NONE                        (0),
	MINUTE                      (1),
	DAY                         (2),
	DAY_WEEKDAYS                (3),
	DAY_WEEKEND                 (4),
	WEEK                        (5),
	MONTHLY_DAY_OF_MONTH        (6),
	MONTHLY_WEEK_OF_MONTH       (7),
	YEARLY_DAY_OF_MONTH         (8),
	YEARLY_WEEK_OF_MONTH        (9);

	 //Constructor
	SchedulerRepeatType(Integer theTypeId)
	{
		this.typeId = theTypeId;
	}


	@Override
    public Integer getValue()
	{
	    return typeId;
	}

	
	/**
	 * Walks values() and returns the first constant whose code equals the argument; unknown codes
	 * and null throw UnsupportedOperationException.
	 */
	public static SchedulerRepeatType getValueOf(Integer theValue)
	{
		SchedulerRepeatType[] aSchedulerRepeatType = SchedulerRepeatType.values();
		for (SchedulerRepeatType type : aSchedulerRepeatType)
		{
			if (type.getValue().equals(theValue)){
				return type;
			}
		}
		throw new UnsupportedOperationException("Enter a valid value for Scheduler Repeat Type.");
	}
	
	public String getName()
	{
		return  this.name();
	}

	/**
	 * Only codes 0, 2, 5 and 7 have a label; every other pattern gets an empty string. For
	 * example, MONTHLY_WEEK_OF_MONTH (7) yields "Monthly" but MONTHLY_DAY_OF_MONTH (6) yields "".
	 */
	public String getText()
	{
		// The switch unboxes the Integer field, so it relies on the constructor having set a
		// non-null code.
		switch (typeId)
		{
			case 0:
				return "Immediate";
			case 2:
				return "Daily";
			case 5:
				return "Weekly";
			case 7:
				return "Monthly";
		}
		return "";
	}

	@Override
	public SchedulerRepeatType valueOf(Integer theValue)
	{
		SchedulerRepeatType[] aSchedulerRepeatType = SchedulerRepeatType.values();
		for (SchedulerRepeatType type : aSchedulerRepeatType)
		{
			if (type.getValue().equals(theValue)){
				return type;
			}
		}
		throw new UnsupportedOperationException("Enter a valid value for Scheduler Repeat Type.");
	}

	private Integer typeId;
}
