/*
 * Identifies the kind of trigger behind a schedule by an integer code 0 to 3 and resolves codes
 * back to constants.
 */
package com.vallaza.types;

public enum SchedulerTriggerType implements AMEnum<SchedulerTriggerType,Integer>
{
	TRIGGER                     (0),
	SIMPLE_TRIGGER              (1),
	CRON_TRIGGER                (2),
	UI_CORN_TRIGGER             (3);

	@Override
    public String getName()
	{
		return this.name();
	}

	
	/**
	 * AMEnum lookup that scans values() with equals; the constant it is invoked on plays no part,
	 * and an unmatched code or null throws.
	 */
	@Override
    public SchedulerTriggerType valueOf(Integer theValue)
	{
		SchedulerTriggerType[] aQuartzTriggerType = SchedulerTriggerType.values();
		for (SchedulerTriggerType type : aQuartzTriggerType)
		{
			if (type.getValue().equals(theValue)){
				return type;
			}
		}
		throw new UnsupportedOperationException("Enter a valid value for Scheduler Trigger Type.");
	}

	// Constructor
	SchedulerTriggerType(Integer theTypeId)
	{
		this.typeId = theTypeId;
	}
	
	@Override
    public Integer getValue()
	{
	   return typeId;
	}
	
	/**
	 * Static form of the same search, usable without an existing constant; for example, 2 returns
	 * CRON_TRIGGER.
	 */
	public static SchedulerTriggerType getValueOf(Integer theValue)
	{
		SchedulerTriggerType[] aQuartzTriggerType = SchedulerTriggerType.values();
		for (SchedulerTriggerType type : aQuartzTriggerType)
		{
			if (type.getValue().equals(theValue)){
				return type;
			}
		}
		throw new UnsupportedOperationException("Enter a valid value for Scheduler Trigger Type.");
	}

/**
 * Code set once by the constructor.
 */
private Integer typeId;
}
