/*
 * Gives each domain bean a reflective toString that prints the class's simple name, then
 * Name=value pairs in braces. There is one pair per public no-argument method whose name starts
 * with get, except getClass, so accessors named with is are left out. List and Map results go
 * through the static getListString and getMapString helpers, which wrap their items in braces too.
 */
package com.vallaza.domain.impl;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @description This class contains the toString method which reflects and returns all the variable names and values.
 *  All implementations of Domain classes will implement this class.
 */

public abstract class DomainImpl implements Serializable {
	/**
	 * 
	 * @return returnString
	 */
	@Override
	public String toString() {
		String returnString = this.getClass().getSimpleName() + ": {";

		try {
			// getMethods includes inherited public methods and gives them in no fixed order, so
			// the order of the pairs is not fixed either.
			Method[] methods = this.getClass().getMethods();
			for (Method method : methods) {
				if (method.getName().startsWith("get") && method.getParameterTypes().length <= 0 && !method.getName().equals("getClass")) {
					returnString += method.getName().substring(3) + "=";
					
					if (List.class.isAssignableFrom(method.getReturnType())) {
						returnString += getListString((List)method.invoke(this));
					} else if (Map.class.isAssignableFrom(method.getReturnType())) {
						returnString += getMapString((Map)method.invoke(this));
					} else {
						Object obj = method.invoke(this);
						if (obj != null)
							returnString += obj.toString();
						else
							returnString += "null";
					}
					returnString += ",";
				}
			}
		} catch(Exception e) {
			// A failing getter ends the walk; the pairs built so far are kept, and the text is
			// still closed below.
			e.printStackTrace();
		}
		// Drops the last comma, so "Bean: {Id=3," becomes "Bean: {Id=3}"; a bean with no getters
		// gives "Bean: {}".
		if (returnString.endsWith(","))
			returnString = returnString.substring(0, returnString.length() - 1);
		returnString += "}";
		return returnString;
	}
	
	/**
	 * 
	 * @param lst
	 * @return String
	 */
	public static String getListString(List lst) {
		String ret = "{";
		if (lst != null) {
			for (Object obj : lst) {
				ret += obj.toString();
				ret += ",";
			}
		} else {
			// A null list prints as {null}, while an empty list prints as {}.
			ret += "null";
		}
		if (ret.endsWith(","))
			ret = ret.substring(0, ret.length() - 1);
		ret += "}";
		return ret;
	}
	
	/**
	 * 
	 * @param map
	 * @return String
	 */
	public static String getMapString(Map map) {
		String ret = "{";
		if (map != null) {
			Set keyset = map.keySet();
			for (Object key : keyset) {
				ret += key.toString() + "=" + map.get(key);
				ret += ",";
			}
		} else {
			ret += "null";
		}
		if (ret.endsWith(","))
			ret = ret.substring(0, ret.length() - 1);
		ret += "}";
		return ret;		
	}
}
