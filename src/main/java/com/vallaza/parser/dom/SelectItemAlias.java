/*
 * Parse-tree node for a select-item alias, which jjtCreate builds for id 32. Its display text and
 * quoted form come from the name set through setName.
 */
package com.vallaza.parser.dom;

import com.vallaza.parser.oracle.OracleParser;
import com.vallaza.parser.oracle.OracleParserTreeConstants;

/**
 * Select Item Alias
 * 
 * SELECT ... expr AS alias ...
 */
public class SelectItemAlias extends SQLNode {
	public SelectItemAlias(int id) {
		super(id);
	}

	public SelectItemAlias(OracleParser p, int id) {
		super(p, id);
	}

	/**
	 * With name "total", this gives the node-type name followed by a space and "total" in double
	 * quotes.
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
