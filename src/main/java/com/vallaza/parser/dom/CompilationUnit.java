/*
 * Parse-tree node that SQLNode.jjtCreate builds for node id 0; its constructors only pass through
 * to SQLNode.
 */
package com.vallaza.parser.dom;

import com.vallaza.parser.oracle.OracleParser;

public class CompilationUnit extends SQLNode {
  public CompilationUnit(int id) {
    super(id);
  }

  public CompilationUnit(OracleParser p, int id) {
    super(p, id);
  }
  
}
