/*
 * Parse-tree node for a table name whose display text and double-quoted form both come from the
 * name set through setName.
 */
package com.vallaza.parser.dom;

import com.vallaza.parser.oracle.OracleParser;
import com.vallaza.parser.oracle.OracleParserTreeConstants;

/**
 * Table Name
 * 
 * SELECT ... FROM table_name [.alias] ...
 */
public class TableName extends SQLNode {
	public TableName(int id) {
		super(id);
	}

	public TableName(OracleParser p, int id) {
		super(p, id);
	}

	/**
	 * Example: name "EMP" gives the node-type name followed by a space and "EMP" in double quotes.
	 */
	@Override
	public String toString() {
		if (name != null) {
			return OracleParserTreeConstants.jjtNodeName[id] + " \"" + name + "\"";
		} else {
			return OracleParserTreeConstants.jjtNodeName[id];
		}
	}

	/**
	 * The name is wrapped in double quotes without escaping; a null name yields "null" inside the
	 * quotes.
	 */
	@Override
	public String quote() {
		return "\"" + name + "\"";
	}

}
