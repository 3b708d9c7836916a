/*
 * Numbers the outcomes that can trigger a scheduler notification, with single outcomes and their
 * combinations, and converts between the codes and the constants. The codes run in sequence and
 * are not bit flags: COMPLETE_TERMINATE is 4, not 1 | 2 = 3, which is ERROR.
 */
package com.vallaza.types;

public enum SchedulerNotificationType implements AMEnum<SchedulerNotificationType,Integer>
{
	NONE                        (0),
	COMPLETE                    (1),
	TERMINATE                   (2),
	ERROR                       (3),
	COMPLETE_TERMINATE          (4),
	COMPLETE_ERROR              (5),
	TERMINATE_ERROR             (6),
	COMPLETE_TERMINATE_ERROR    (7);


	 //Constructor
	SchedulerNotificationType(Integer theTypeId)
	{
		this.typeId = theTypeId;
	}


	@Override
    public Integer getValue()
	{
	    return typeId;
	}

	
	/**
	 * Linear search over values(); a code outside 0 to 7, or null, throws
	 * UnsupportedOperationException.
	 */
	public static SchedulerNotificationType getValueOf(Integer theValue)
	{
		SchedulerNotificationType[] aSchedulerNotification = SchedulerNotificationType.values();
		for (SchedulerNotificationType type : aSchedulerNotification)
		{
			if (type.getValue().equals(theValue)){
				return type;
			}
		}
		throw new UnsupportedOperationException("Enter a valid value for Scheduler Notification Type.");
	}
	
	public String getName()
	{
		return  this.name();
	}

	/**
	 * Same search as getValueOf, exposed as the AMEnum instance method.
	 */
	@Override
	public SchedulerNotificationType valueOf(Integer theValue)
	{
		SchedulerNotificationType[] aSchedulerNotification = SchedulerNotificationType.values();
		for (SchedulerNotificationType type : aSchedulerNotification)
		{
			if (type.getValue().equals(theValue)){
				return type;
			}
		}
		throw new UnsupportedOperationException("Enter a valid value for Scheduler Notification Type.");
	}
	
	private Integer typeId;
}
