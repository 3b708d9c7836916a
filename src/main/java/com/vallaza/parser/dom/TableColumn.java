/*
 * Parse-tree node for a table column, which jjtCreate builds for id 21. Its display text and
 * quoted form come from the name set through setName.
 */
package com.vallaza.parser.dom;

import com.vallaza.parser.oracle.OracleParser;
import com.vallaza.parser.oracle.OracleParserTreeConstants;

/**
 * Table Column Name
 */
public class TableColumn extends SQLNode {
	public TableColumn(int id) {
		super(id);
	}

	public TableColumn(OracleParser p, int id) {
		super(p, id);
	}

	/**
	 * Without a name, only the node-type name from the table is shown.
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
	 * The name is wrapped in double quotes as is, with no escaping of any quotes inside it.
	 */
	@Override
	public String quote() {
		return "\"" + name + "\"";
	}

}
