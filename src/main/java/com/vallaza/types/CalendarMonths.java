/*
 * Maps the twelve calendar months to the numbers 1 through 12 and back, using the same lookup
 * pattern as the other AMEnum types.
 */
package com.vallaza.types;

public enum CalendarMonths implements AMEnum<CalendarMonths,Integer>
{
	JANUARY        (1),
	FEBRUARY       (2),
	MARCH          (3),
	APRIL          (4),
	MAY            (5),
	JUNE           (6),
	JULY           (7),
	AUGUST         (8),
	SEPTEMBER      (9),
	OCTOBER        (10),
	NOVEMBER	    (11),
	DECEMBER       (12);

	 //Constructor
	CalendarMonths(Integer theTypeId)
	{
		this.typeId = theTypeId;
	}
	
	public Integer getValue()
	{
	   return typeId;
	}

	/**
	 * Scans values() in declaration order and compares with equals; for example, 3 returns MARCH,
	 * while 0, 13 or null matches nothing and throws UnsupportedOperationException.
	 */
	public static CalendarMonths getValueOf(Integer theValue)
	{
		CalendarMonths[] aCalendarMonths = CalendarMonths.values();
		for (CalendarMonths type : aCalendarMonths)
		{
			if (type.getValue().equals(theValue)){
				return type;
			}
		}
		throw new UnsupportedOperationException("Enter a valid calendar month.");
	}

	public String getName()
	{
		return  this.name();
	}

	private Integer typeId;
	
	/**
	 * Instance form of the same scan, required by AMEnum; the result does not depend on which
	 * constant it is called on.
	 */
	@Override
	public CalendarMonths valueOf(Integer theValue) {
		CalendarMonths[] aCalendarMonths = CalendarMonths.values();
		for (CalendarMonths type : aCalendarMonths)
		{
			if (type.getValue().equals(theValue)){
				return type;
			}
		}
		throw new UnsupportedOperationException("Enter a valid calendar month.");
	}
	
}
