package com.vallaza.parser.dom;

import com.vallaza.parser.oracle.OracleParser;
import com.vallaza.parser.oracle.OracleParserTreeConstants;

/**
 * Table Alias Name
 * 
 * SELECT ... FROM table name [.name] ...
 * TableReference
 *  : ...
 *  | TableImpl . '*'
 *  | DotName '*'
 *  | DotName
 *  | TableName
 *  | DotName AliasName 
 *  | AS AliasName 
 */
public class TableAlias extends SQLNode {
	public TableAlias(int id) {
		super(id);
	}

	public TableAlias(OracleParser p, int id) {
		super(p, id);
	}

	/**
	 * Shows the grammar node name, followed by the alias in double quotes when one is set.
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
	 * Quotes only the stored name, not the tokens this node spans.
	 */
	@Override
	public String quote() {
		return "\"" + name + "\"";
	}

}
