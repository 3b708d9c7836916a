package com.vallaza.parser.oracle;

/**
 * Base class of the generated Token (TOKEN_EXTENDS in OracleParser.jjt): the parser marks the tokens
 * that are unquoted names, which SQLUtil.quoteIdentifiers double-quotes.
 */
public class TokenBase {
	public boolean isUnquotedIdentifier;
}
