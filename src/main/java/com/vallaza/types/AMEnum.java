/*
 * Contract for enums that map each constant to a key of type K and back.
 */
package com.vallaza.types;

public interface AMEnum<T extends Enum<T>, K> {
	
	K getValue();
	T valueOf(K n);
	String getName();
}
