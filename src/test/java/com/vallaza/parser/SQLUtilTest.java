/*
 * Checks that SQLUtil.quoteIdentifiers wraps each unquoted name in double quotes and leaves
 * keywords, function names, pseudo-columns, bind variables, literals and already quoted names as
 * written. As the expected strings show, the output keeps each name's case, puts single spaces
 * between tokens and drops comments. Input that does not parse as a single statement comes back
 * unchanged.
 */
package com.vallaza.parser;

import static org.junit.Assert.assertEquals;

import com.vallaza.parser.util.SQLUtil;

import org.junit.Test;

/** SQLUtil.quoteIdentifiers through the generated OracleParser. */
public class SQLUtilTest {

	/**
	 * trim strips whitespace left around the rewritten text; the parse-failure test calls
	 * quoteIdentifiers directly because it expects the exact input back.
	 */
	private static String quote(String sql) {
		return SQLUtil.quoteIdentifiers(sql).trim();
	}

	@Test
	public void quotesUnquotedNames() {
		// Each part of a dotted name is quoted on its own, and the column and table aliases are
		// quoted too.
		assertEquals("select \"a\".\"col1\" , \"b\" \"x2\" from \"sch\".\"tab\" \"a\"", quote("select a.col1, b x2 from sch.tab a"));
	}

	@Test
	public void leavesKeywordsFunctionsBindsLiteralsAndQuotedNames() {
		// Case is kept: T becomes "T" and t becomes "t"; sysdate, dual and NEXTVAL stay bare, and
		// the line comment is gone.
		assertEquals("SELECT COUNT ( * ) , nvl ( \"t\".\"b\" , 'x y' ) , \"seq\".NEXTVAL FROM \"T\" \"t\" , dual"
				+ " WHERE \"t\".\"d\" > sysdate AND \"Mixed\" = :id AND \"c\" IN ( ? , 1.5 ) AND \"t\".\"e\" ( + ) IS NULL",
				quote("SELECT COUNT(*), nvl(t.b, 'x y'), seq.NEXTVAL FROM T t, dual -- note\n"
						+ " WHERE t.d > sysdate AND \"Mixed\" = :id AND c IN (?, 1.5) AND t.e(+) IS NULL"));
		assertEquals("insert into \"hr\".\"emp\" ( \"id\" , \"name\" ) values ( 1 , upper ( 'a' ) ) ;",
				quote("insert into hr.emp(id, name) values (1, upper('a'));"));
	}

	@Test
	public void leavesTheWordsOfFunctionSyntax() {
		// year and day stay bare inside extract and trim, where they are part of the syntax, but
		// are quoted where they are column names.
		assertEquals("select extract ( year from \"d\" + interval '1' day ) , trim ( both ' ' from \"day\" ) , \"year\" from \"t\"",
				quote("select extract(year from d + interval '1' day), trim(both ' ' from day), year from t"));
		assertEquals("merge into \"t\" using \"s\" on ( \"t\".\"id\" = \"s\".\"id\" ) when matched then update set \"a\" = 1"
				+ " when not matched then insert ( \"id\" ) values ( 1 )",
				quote("merge into t using s on (t.id = s.id) when matched then update set a = 1 when not matched then insert (id) values (1)"));
	}

	@Test
	public void returnsTheInputWhenItDoesNotParse() {
		// An unterminated literal, two statements and a lone semicolon all fail to parse, so each
		// is returned exactly as given.
		String unterminated = "select a from t where b = 'x";
		assertEquals(unterminated, SQLUtil.quoteIdentifiers(unterminated));
		String two = "select a from t; select b from u";
		assertEquals(two, SQLUtil.quoteIdentifiers(two));
		assertEquals(";", SQLUtil.quoteIdentifiers(";"));
	}
}
