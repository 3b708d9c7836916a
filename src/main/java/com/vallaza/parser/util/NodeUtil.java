package com.vallaza.parser.util;

import com.vallaza.parser.dom.SQLNode;
import com.vallaza.parser.oracle.Node;
import com.vallaza.parser.oracle.Token;

import java.util.ListIterator;

public class NodeUtil {
	
	/**
	 * Recursively prints each child node at a greater indentation level.
	 * 
	 * @param currElement
	 *            Top-most element to be printed. Descendant nodes will be
	 *            printed at a greater level of indentation.
	 * @param indent
	 *            the current indentation (2 more spaces per level).
	 */
	public static void dumpElements(SQLNode currElement, String indent) {
		// The parent is printed before its children, depth first, each level indented two more
		// spaces.
		printNodeInfo(currElement, indent);

		for (int count = 0; count < currElement.getNumChildren(); count++) {
			// Every child is cast to SQLNode, so a child of any other Node type throws
			// ClassCastException; null children are skipped.
			SQLNode currChild = (SQLNode) currElement.jjtGetChild(count);

			if (currChild != null) {
				dumpElements(currChild, indent + "  ");
			} // end if
		} // end for - each child
	} // end dumpElements

	/**
	 * Prints each node returned by the node's iterator.
	 * 
	 * @param node
	 *            the node whose iteration is printed.
	 */
	public static void dumpElements2(SQLNode node) {
		// Prints each node's toString() on its own line, in iterator order.
		ListIterator<Node> iter = node.iterator();
		while (iter.hasNext()) {
			Node nodeC = iter.next();
			System.out.println(nodeC);
		} // end while - while more elements in iteration
	} // end dumpElements2

	/**
	 * Returns a standard toString() for the node along with the first token's
	 * info and, if it differs from the first, the last token's info. This
	 * would be considered a minimal view of the current node and just
	 * provides the token image, line and column.
	 * 
	 * @param element
	 *            SQLNode to print.
	 * @return String with the current node's toString() along with the
	 *         representations for a minimal view of the node, or null if the
	 *         element is null.
	 */
	public static String getNodeInfo(SQLNode element) {
		if (element == null) {
			return null;
		} // end if

		Token begin = element.getFirstToken();
		Token end = element.getLastToken();

		// Tokens are compared by reference, so a single-token node shows one bracket. A null token
		// is concatenated as the text "null".
		return element.toString() + " [" + getTokenInfo(begin) + "]"
				+ (begin != end ? "[" + getTokenInfo(end) + "]" : "");
	} // end getNodeInfo

	/**
	 * Prints the minimal view of the node returned by getNodeInfo, preceded
	 * by the given indentation. Nothing is printed for a null element.
	 * 
	 * @param element
	 *            SQLNode to print.
	 * @param indent
	 *            the indentation to print before the node info.
	 */
	public static void printNodeInfo(SQLNode element, String indent) {
		if (element == null) {
			return;
		} // end if

		System.out.println(indent + NodeUtil.getNodeInfo(element));
	} // end printNodeInfo

	/**
	 * Returns a short representation of a token's image and location.
	 * 
	 * @param t
	 *            Token to print the representation details for.
	 * @return String representation of the token location and image.
	 */
	private static String getTokenInfo(Token t) {
		if (t == null) {
			return null;
		} // end if

		// A token on one line shows as line:begin-end, e.g. 3:5-9; a token spanning lines shows
		// 3:5-4:2.
		if (t.beginLine == t.endLine) {
			return ("\"" + t.toString() + "\"" + " " + t.beginLine + ":"
							+ t.beginColumn + "-" + t.endColumn);
		} // end if

		return ("\"" + t.toString() + "\"" + " " + t.beginLine + ":"
				+ t.beginColumn + "-" + t.endLine + ":" + t.endColumn);
	} // end getTokenInfo
	
	  /**
     * Simple debugging aid that prints the token images of a node
     *
     * @param node The SQL node to print
     * @param indent A string for initial indentation
     */
    public static void dumpNodeTokens(SQLNode node, String indent)
    {
        Token start = node.getFirstToken();
        Token end = node.getLastToken();

        // Stops only when curr is the same object as the last token, so the last token must be
        // reachable through next from the first one.
        for (Token curr = start; true; curr = curr.next)
        {
            System.out.println(indent + curr.image);
            if (curr == end) break;
        }
    }
}
