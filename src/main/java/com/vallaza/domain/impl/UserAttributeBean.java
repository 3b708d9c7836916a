package com.vallaza.domain.impl;

/**
 * This class holds the user password and account management attributes values.
 */
public class UserAttributeBean extends DomainImpl {

	/*
	 * 1. udisable_inactive_days holds the number of inactive days after which the user is disabled.
	 * 2. ulogin_attempts holds the number of login attempts permitted.
	 * 3. ulockout_time holds the lock out time of the user.
	 * 4. upwd_max_length holds the maximum length for the password. 
	 * 5. upwd_min_length holds the minimum length for the password.
	 * 6. upwd_digits_letters holds whether the password has to contain digits and letters.
	 * 7. upwd_upper_lower holds whether the password has to contain upper and lower case letters.
	 */

	private int udisable_inactive_days;
	/**
	 * Unset int limits read as 0; the two password rule fields are strings and read as null.
	 */
	private int ulogin_attempts;
	private int ulockout_time;
	private int upwd_max_length;
	private int upwd_min_length;
	private String upwd_digits_letters;
	private String upwd_upper_lower;

	@Override
	public String toString() {

		// Gives one line per field, with a tab between label and value; a null rule field prints
		// as "null". Example: with 3 login attempts, the second line reads " user login
		// attempts\t3".
		return "\n user disable if no of days r inactive\t"
				+ udisable_inactive_days + "\n user login attempts\t"
				+ ulogin_attempts + "\n user lock out time\t" + ulockout_time
				+ "\n user_password_max_length\t" + upwd_max_length
				+ "\n user_password_min_length\t" + upwd_min_length
				+ "\nuser password contain digits and letters\t"
				+ upwd_digits_letters
				+ "\nuser password contain upper and lower\t"
				+ upwd_upper_lower;

	}

	/**
	 * The accessor names keep the underscores, so JavaBeans introspection names this property
	 * udisable_inactive_days.
	 */
	public int getUdisable_inactive_days() {
		return udisable_inactive_days;
	}

	public void setUdisable_inactive_days(int udisable_inactive_days) {
		this.udisable_inactive_days = udisable_inactive_days;
	}

	public int getUlockout_time() {
		return ulockout_time;
	}

	public void setUlockout_time(int ulockout_time) {
		this.ulockout_time = ulockout_time;
	}

	public int getUlogin_attempts() {
		return ulogin_attempts;
	}

	public void setUlogin_attempts(int ulogin_attempts) {
		this.ulogin_attempts = ulogin_attempts;
	}

	public int getUpwd_max_length() {
		return upwd_max_length;
	}

	public void setUpwd_max_length(int upwd_max_length) {
		// No check keeps upwd_min_length at or below upwd_max_length.
		this.upwd_max_length = upwd_max_length;
	}

	public int getUpwd_min_length() {
		return upwd_min_length;
	}

	public void setUpwd_min_length(int upwd_min_length) {
		this.upwd_min_length = upwd_min_length;
	}

	public String getUpwd_digits_letters() {
		return upwd_digits_letters;
	}

	public void setUpwd_digits_letters(String upwd_digits_letters) {
		this.upwd_digits_letters = upwd_digits_letters;
	}

	public String getUpwd_upper_lower() {
		return upwd_upper_lower;
	}

	public void setUpwd_upper_lower(String upwd_upper_lower) {
		this.upwd_upper_lower = upwd_upper_lower;
	}
}
