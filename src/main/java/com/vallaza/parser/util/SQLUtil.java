package com.vallaza.parser.util;

import com.vallaza.parser.dom.SQLNode;
import com.vallaza.parser.oracle.OracleParser;
import com.vallaza.parser.oracle.ParseException;
import com.vallaza.parser.oracle.Token;

import java.io.BufferedReader;
import java.io.StringReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SQL handling utility methods.
 */
public class SQLUtil {

	/**
	 * Return the SQL statement with unquoted identifiers double-quoted. If
	 * the statement cannot be parsed, it is returned unchanged.
	 * 
	 * @param sql
	 *            SQL to handle with quoted case-sensitive identifiers
	 * @return SQL with quoted case-sensitive identifiers
	 */
	public static String quoteIdentifiers(String sql) {
		// The statement is parsed with a terminating semicolon, which is
		// stripped again afterwards if it was added here.
		String sqlTemp = sql.trim();
		boolean semiColonAdded = false;
		if (!sqlTemp.endsWith(";")) {
			sqlTemp += ";";
			semiColonAdded = true;
		}

		OracleParser parser = new OracleParser(new BufferedReader(
				new StringReader(sqlTemp)));

		try {
			SQLNode ast = parser.parse(sqlTemp);
			String newSQL = quoteIdentifiers(ast);
			// Only a semicolon this method appended is removed; a semicolon the caller supplied
			// stays. The pattern ";$" matches just the final character.
			if (semiColonAdded && newSQL.endsWith(";")) {
				newSQL = newSQL.replaceFirst(";$", "");
			}
			return newSQL;
		} // end try
		catch (ParseException pe) {
			log.warn("Problem quoting identifiers: " + pe.getMessage());
			log.warn("Statement parsed: " + sql);

		} // end catch
		catch (Error e) {
			log.warn("Problem quoting identifiers: " + e.getMessage());
			log.warn("Statement parsed: " + sql);

		} // end catch

		// Default to the source SQL
		return sql;
	} // end quoteIdentifiers()


    /**
     *  Returns the token image, double-quoted if it is an unquoted identifier
     */
    private static String quoteToken (Token t)
    {
        // The image keeps its original case inside the quotes.
        if (t.isUnquotedIdentifier)
            return "\"" + t.image + "\"";
        
        return t.image;
    }

	/**
	 * Rebuilds the SQL of the node from its tokens with unquoted identifiers
	 * double-quoted. Tokens are separated by a space, except around a "."
	 * following a token.
	 * 
	 * @param ast
	 *            parsed SQL node
	 * @return SQL with quoted identifiers
	 */
	private static String quoteIdentifiers(SQLNode ast) {
		StringBuffer newSQL = new StringBuffer();

		Token start = ast.getFirstToken();
		Token end = ast.getLastToken();

		String space = " ";

		// The loop ends only when curr is the last token, reached through next from the first.
		for (Token curr = start; true; curr = curr.next) {
			newSQL.append(quoteToken(curr));
			
			// A following "." is appended straight after the current token, and the next pass
			// appends the token after it, so a . b is rebuilt as "a"."b" with no spaces. Original
			// whitespace is not kept; all other tokens are separated by one space.
			if ( curr != end && curr.next.image.equals(".")) {
				curr = curr.next;
				newSQL.append(quoteToken(curr));
			}
			else if (curr != end)
				newSQL.append(space);

			if (curr == end) {
				break;
			}
		}

		return newSQL.toString();
	}

	private static final Log log = LogFactory.getLog(SQLUtil.class);
}
