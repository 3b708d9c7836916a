/*
 * Base parse-tree node that records the first and last tokens it spans and a name. Callers can
 * walk and edit its child array through a ListIterator. jjtCreate maps certain node ids to
 * subclasses, and toString looks up display names in the parser's node-name table. quote rebuilds
 * source text by joining token images from the first token to the last with single spaces.
 */
package com.vallaza.parser.dom;

import com.vallaza.parser.oracle.Node;
import com.vallaza.parser.oracle.OracleParser;
import com.vallaza.parser.oracle.OracleParserTreeConstants;
import com.vallaza.parser.oracle.SimpleNode;
import com.vallaza.parser.oracle.Token;

import java.util.ListIterator;

public class SQLNode extends SimpleNode implements Iterable<Node> {
	protected String name;
	private Token first;
	private Token last;
	protected String schema_name;
	protected String table_name;
	protected String column_name;

	public SQLNode(int i) {
		super(i);
	}

	public SQLNode(OracleParser p, int i) {
		super(p, i);
	}

	/**
	 * Ids 0, 2, 21, 32 and 43 map to their subclasses; every other id gives a plain SQLNode.
	 */
	public static SQLNode jjtCreate(int id) {
		switch (id) {
		case 0:
			return new CompilationUnit(id);
		case 2:
			return new CreateViewStatement(id);
		case 21:
			return new TableColumn(id);
		case 32:
			return new SelectItemAlias(id);
		case 43:
			return new TableAlias(id);
		default:
			return new SQLNode(id);
		}
	}

	public int getId() {
		return id;
	}

	@Override
	public String toString() {
		return OracleParserTreeConstants.jjtNodeName[id];
	}

	public String getJJTNodeName() {
		return OracleParserTreeConstants.jjtNodeName[id];
	}

	public Token getFirstToken() {
		return getFirst();
	}

	public void setFirstToken(Token t) {
		setFirst(t);
	}

	public Token getLastToken() {
		return getLast();
	}

	public void setLastToken(Token t) {
		setLast(t);
	}

	/**
	 * Returns the internal array itself, which can be null when the node has no children.
	 */
	public Node[] getChildren() {
		return children;
	}

	public int getBeginLine() {
		return getFirst().beginLine;
	}

	public int getEndLine() {
		return getLast().endLine;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the first direct child with the given id, or null. Every child is cast to SQLNode,
	 * so all children must be SQLNode instances.
	 */
	public SQLNode getChildOfType(int typeId) {
		for (int i = 0; i < jjtGetNumChildren(); i++) {
			SQLNode child = (SQLNode) jjtGetChild(i);
			if (child.getId() == typeId) {
				return child;
			}
		}
		return null;
	}

	public int getNumChildren() {
		return children == null ? 0 : children.length;
	}

	public SQLNode getParent() {
		return (SQLNode) parent;
	}

	/**
	 * The cursor starts at -1, before the first child. justModified stops a second add or remove
	 * until next or previous moves the cursor.
	 */
	public ListIterator<Node> iterator() {
		return new ListIterator<Node>() {
			int current = -1;
			boolean justModified;

			public boolean hasNext() {
				return current + 1 < getNumChildren();
			}

			public Node next() {
				justModified = false;
				return children[++current];
			}

			public Node previous() {
				justModified = false;
				return children[--current];
			}

			// Removes the child at the cursor and steps the cursor back. Example: [A,B,C] after
			// one next() has current 0; remove gives [B,C] with current -1, so the next next()
			// returns B.
			public void remove() {
				if (justModified)
					throw new IllegalStateException();
				Node[] newList = new Node[children.length - 1];
				for (int i = 0; i < current; i++) {
					newList[i] = children[i];
				}
				for (int i = current + 1; i < children.length; i++) {
					newList[i - 1] = children[i];
				}
				current--;
				children = newList;
				justModified = true;
			}

			// Inserts right after the cursor without moving it. This works on a null child array,
			// because getNumChildren reports 0 and both copy loops are skipped.
			public void add(Node n) { // adds after current
				if (justModified)
					throw new IllegalStateException();
				Node[] newList = new Node[getNumChildren() + 1];
				for (int i = 0; i <= current; i++) {
					newList[i] = children[i];
				}
				newList[current + 1] = n;
				for (int i = current + 1; i < getNumChildren(); i++) {
					newList[i + 1] = children[i];
				}
				children = newList;
				justModified = true;
			}

			public boolean hasPrevious() {
				return current > 0;
			}

			public int nextIndex() {
				return current + 1;
			}

			public int previousIndex() {
				return current - 1;
			}

			public void set(Node n) {
				children[current] = n;
			}
		};
	}

	/**
	 * A fresh iterator has current -1, so add places n at index 0.
	 */
	public void prepend(Node n) {
		ListIterator<Node> iterator = iterator();
		iterator.add(n);
	}

	public void setLast(Token last) {
		this.last = last;
	}

	public Token getLast() {
		return last;
	}

	public void setFirst(Token first) {
		this.first = first;
	}

	public Token getFirst() {
		return first;
	}

	/**
	 * Does nothing in this class.
	 */
	public void setAlias(String alias) {
	}

	/**
	 * Requires both tokens to be set and last to be reachable from first through next. Example:
	 * tokens "a", ".", "b" give "a . b".
	 */
	public String quote() {
		StringBuffer buf = new StringBuffer();
		Token first = getFirstToken();
		Token last = getLastToken();
		Token t = first;

		for (;;) {
			if (buf.length() > 0)
				buf.append(" ");
			buf.append(t.image);
			if (t == last) {
				break;
			} else {
				t = t.next;
			}
		}
		return buf.toString();
	}
}
