/*
 * Models the days of the week with codes from SUNDAY = 0 to SATURDAY = 6. Each constant supplies a
 * three-letter short form and a capitalized full name through constant-specific bodies. Lookup
 * turns a code back into a day. The codes are one less than java.util.Calendar's day constants,
 * where SUNDAY is 1, so values from that API must be shifted before lookup.
 */
package com.vallaza.types;

public enum WeekDays implements AMEnum<WeekDays,Integer>
{
	/**
	 * Every constant must implement both abstract label methods in its body, or the enum does not
	 * compile.
	 */
	SUNDAY                  (0)  { public String getShortString()  { return "SUN"; }
                                 public String getInitcapString() { return "Sunday"; } },
	MONDAY	               (1)  { public String getShortString()  { return "MON"; }
                                 public String getInitcapString() { return "Monday"; } },
	TUESDAY                 (2) { public String getShortString()   { return "TUE"; }
                                 public String getInitcapString() { return "Tuesday"; } },
	WEDNESDAY               (3) { public String getShortString()   { return "WED"; }
                                 public String getInitcapString() { return "Wednesday"; } },
	THURSDAY                (4) { public String getShortString()   { return "THU"; }
                                 public String getInitcapString() { return "Thursday"; } },
	FRIDAY		    		(5) { public String getShortString()   { return "FRI"; }
                                 public String getInitcapString() { return "Friday"; } },
	SATURDAY                (6) { public String getShortString()   { return "SAT"; }
                                 public String getInitcapString() { return "Saturday"; } };

	 //Constructor
	WeekDays(Integer theTypeId)
	{
		this.typeId = theTypeId;
	}


	@Override
    public Integer getValue()
	{
	    return typeId;
	}
	
	/**
	 * Upper-case three-letter abbreviation, for example "WED", as opposed to name(), which gives
	 * "WEDNESDAY".
	 */
	public abstract String getShortString();
    /**
     * Full day name with only the first letter capitalized, for example "Wednesday".
     */
    public abstract String getInitcapString();
	
	/**
	 * Scans values() in order; for example, 6 returns SATURDAY, while 7, a negative number or null
	 * throws UnsupportedOperationException.
	 */
	public static WeekDays getValueOf(Integer theValue)
	{
		WeekDays[] aWeekDays = WeekDays.values();
		for (WeekDays type : aWeekDays)
		{
			if (type.getValue().equals(theValue)){
				return type;
			}
		}
		throw new UnsupportedOperationException("Enter a valid value for Week Days.");
	}
	
	public String getName()
	{
		return  this.name();
	}

	/**
	 * Same lookup as getValueOf, reached through an existing constant to satisfy AMEnum.
	 */
	@Override
	public WeekDays valueOf(Integer theValue)
	{
		WeekDays[] aWeekDays = WeekDays.values();
		for (WeekDays type : aWeekDays)
		{
			if (type.getValue().equals(theValue)){
				return type;
			}
		}
		throw new UnsupportedOperationException("Enter a valid value for Week Days.");
	}
	
	private Integer typeId;
}
