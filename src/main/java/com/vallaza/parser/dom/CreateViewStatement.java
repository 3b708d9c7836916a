/*
 * Parse-tree node that SQLNode.jjtCreate builds for node id 2; its constructors only pass through
 * to SQLNode.
 */
package com.vallaza.parser.dom;

import com.vallaza.parser.oracle.OracleParser;

public class CreateViewStatement extends SQLNode {
  public CreateViewStatement(int id) {
    super(id);
  }

  public CreateViewStatement(OracleParser p, int id) {
    super(p, id);
  }
  
}
