/*
 * Gives each token kind of a SQL tokenizer an int code, and through tokenImage gives each code
 * printable text for messages. Codes run densely from 0: EOF is 0, keywords take 5 to 109, and the
 * literal and identifier classes take 110 to 121. The array also holds entries for codes with no
 * named constant. A code must always equal the array index of its text.
 */
package com.vallaza.parser.oracle;

/**
 * Holds only constants, so a class that implements it can use them unqualified.
 */
public interface OracleParserConstants {
	
	/**
	 * EOF is 0. Codes 1 to 4 have no named constant here; their tokenImage entries are the quoted
	 * space, tab, newline and carriage-return strings.
	 */
	int EOF = 0;
	/**
	 * Each K_ code is the index of its keyword in tokenImage, quotes included in the text. For
	 * example, K_ALL is 5 and tokenImage[5] is "\"ALL\"". Inserting a keyword in the middle would
	 * shift every later code and array entry by one.
	 */
	int K_ALL = 5;
	int K_AND = 6;
	int K_ANY = 7;
	int K_AS = 8;
	int K_ASC = 9;
	int K_BEGIN = 10;
	int K_BETWEEN = 11;
	int K_BY = 12;
	int K_CASE = 13;
	int K_CAST = 14;
	int K_CHAR = 15;
	int K_CLOSE = 16;
	int K_COMMENT = 17;
	int K_CONNECT = 18;
	int K_CONSTANT = 19;
	int K_CURRENT = 20;
	int K_DATE = 21;
	int K_DECIMAL = 22;
	int K_DECLARE = 23;
	int K_DEFAULT = 24;
	int K_DELETE = 25;
	int K_DESC = 26;
	int K_DISTINCT = 27;
	int K_ELSE = 28;
	int K_END = 29;
	int K_ESCAPE = 30;
	int K_EXCEPT = 31;
	int K_EXISTS = 32;
	int K_FLOAT = 33;
	int K_FOR = 34;
	int K_FROM = 35;
	int K_FULL = 36;
	int K_GOTO = 37;
	int K_GROUP = 38;
	int K_HAVING = 39;
	int K_IN = 40;
	int K_INNER = 41;
	int K_INSERT = 42;
	int K_INTEGER = 43;
	int K_INTERSECT = 44;
	int K_INTERVAL = 45;
	int K_INTO = 46;
	int K_IS = 47;
	int K_LEFT = 48;
	int K_LIKE = 49;
	int K_LOG = 50;
	int K_MERGE = 51;
	int K_MINUS = 52;
	int K_MULTISET = 53;
	int K_NATURAL = 54;
	int K_NOT = 55;
	int K_NOWAIT = 56;
	int K_NULL = 57;
	int K_NULLS = 58;
	int K_NUMBER = 59;
	int K_OF = 60;
	int K_ON = 61;
	int K_ONLY = 62;
	int K_OR = 63;
	int K_ORDER = 64;
	int K_OUT = 65;
	int K_OVER = 66;
	int K_PARTITION = 67;
	int K_PRIOR = 68;
	int K_PX_GRANULE = 69;
	int K_RANGE = 70;
	int K_RAW = 71;
	int K_REAL = 72;
	int K_REF = 73;
	int K_RETURNING = 74;
	int K_REVERSE = 75;
	int K_RIGHT = 76;
	int K_ROW = 77;
	int K_ROWNUM = 78;
	int K_ROWID = 79;
	int K_ROWS = 80;
	int K_SAMPLE = 81;
	int K_SELECT = 82;
	int K_SET = 83;
	int K_SIBLINGS = 84;
	int K_SMALLINT = 85;
	int K_SQL = 86;
	int K_SUBPARTITION = 87;
	int K_START = 88;
	int K_TABLE = 89;
	int K_THEN = 90;
	int K_TIMESTAMP = 91;
	int K_TO = 92;
	int K_UNION = 93;
	int K_UNIQUE = 94;
	int K_UPDATE = 95;
	int K_USE = 96;
	int K_USING = 97;
	int K_VALUES = 98;
	int K_VARCHAR = 99;
	/**
	 * K_VARCHAR2 is 100 and K_NVARCHAR2 is 105, so variants of a type need not sit next to each
	 * other. A new keyword only needs an unused code and the matching array slot.
	 */
	int K_VARCHAR2 = 100;
	int K_WAIT = 101;
	int K_WHEN = 102;
	int K_WHERE = 103;
	int K_WITH = 104;
	int K_NVARCHAR2 = 105;
	int K_NCHAR = 106;
	int K_CREATE = 107;
	int K_VIEW = 108;
	int K_FORCE = 109;
	/**
	 * From here the codes name classes of token rather than fixed words, and their images are in
	 * angle brackets. For example, tokenImage[IDENTIFIER], index 116, is "<IDENTIFIER>".
	 */
	int NUMBER = 110;
	int FLOAT = 111;
	int INTEGER = 112;
	int DIGIT = 113;
	int LINE_COMMENT = 114;
	int MULTI_LINE_COMMENT = 115;
	int IDENTIFIER = 116;
	int LETTER = 117;
	int SPECIAL_CHARS = 118;
	int BIND = 119;
	int CHAR_LITERAL = 120;
	int QUOTED_IDENTIFIER = 121;

	
	/**
	 * DEFAULT has the value 0, the same as EOF, so it belongs to a different set of constants from
	 * the token kinds. It has nothing to do with K_DEFAULT, which is 24.
	 */
	int DEFAULT = 0;

	/**
	 * The array has 145 entries. Entries 122 to 144, ";" through "=>", are punctuation and
	 * operators with no named constant, so they can only be referred to by number. For example,
	 * "<>" is 135 and "||" is 141.
	 */
	String[] tokenImage = {"<EOF>"
			, "\" \""
			, "\"\\t\""
			, "\"\\n\""
			, "\"\\r\""
			, "\"ALL\""
			, "\"AND\""
			, "\"ANY\""
			, "\"AS\""
			, "\"ASC\""
			, "\"BEGIN\""
			, "\"BETWEEN\""
			, "\"BY\""
			, "\"CASE\""
			, "\"CAST\""
			, "\"CHAR\""
			, "\"CLOSE\""
			, "\"COMMENT\""
			, "\"CONNECT\""
			, "\"CONSTANT\""
			, "\"CURRENT\""
			, "\"DATE\""
			, "\"DECIMAL\""
			, "\"DECLARE\""
			, "\"DEFAULT\""
			, "\"DELETE\""
			, "\"DESC\""
			, "\"DISTINCT\""
			, "\"ELSE\""
			, "\"END\""
			, "\"ESCAPE\""
			, "\"EXCEPT\""
			, "\"EXISTS\""
			, "\"FLOAT\""
			, "\"FOR\""
			, "\"FROM\""
			, "\"FULL\""
			, "\"GOTO\""
			, "\"GROUP\""
			, "\"HAVING\""
			, "\"IN\""
			, "\"INNER\""
			, "\"INSERT\""
			, "\"INTEGER\""
			, "\"INTERSECT\""
			, "\"INTERVAL\""
			, "\"INTO\""
			, "\"IS\""
			, "\"LEFT\""
			, "\"LIKE\""
			, "\"LOG\""
			, "\"MERGE\""
			, "\"MINUS\""
			, "\"MULTISET\""
			, "\"NATURAL\""
			, "\"NOT\""
			, "\"NOWAIT\""
			, "\"NULL\""
			, "\"NULLS\""
			, "\"NUMBER\""
			, "\"OF\""
			, "\"ON\""
			, "\"ONLY\""
			, "\"OR\""
			, "\"ORDER\""
			, "\"OUT\""
			, "\"OVER\""
			, "\"PARTITION\""
			, "\"PRIOR\""
			, "\"PX_GRANULE\""
			, "\"RANGE\""
			, "\"RAW\""
			, "\"REAL\""
			, "\"REF\""
			, "\"RETURNING\""
			, "\"REVERSE\""
			, "\"RIGHT\""
			, "\"ROW\""
			, "\"ROWNUM\""
			, "\"ROWID\""
			, "\"ROWS\""
			, "\"SAMPLE\""
			, "\"SELECT\""
			, "\"SET\""
			, "\"SIBLINGS\""
			, "\"SMALLINT\""
			, "\"SQL\""
			, "\"SUBPARTITION\""
			, "\"START\""
			, "\"TABLE\""
			, "\"THEN\""
			, "\"TIMESTAMP\""
			, "\"TO\""
			, "\"UNION\""
			, "\"UNIQUE\""
			, "\"UPDATE\""
			, "\"USE\""
			, "\"USING\""
			, "\"VALUES\""
			, "\"VARCHAR\""
			, "\"VARCHAR2\""
			, "\"WAIT\""
			, "\"WHEN\""
			, "\"WHERE\""
			, "\"WITH\""
			, "\"NVARCHAR2\""
			, "\"NCHAR\""
			, "\"CREATE\""
			, "\"VIEW\""
			, "\"FORCE\""
			, "<NUMBER>"
			, "<FLOAT>"
			, "<INTEGER>"
			, "<DIGIT>"
			, "<LINE_COMMENT>"
			, "<MULTI_LINE_COMMENT>"
			, "<IDENTIFIER>"
			, "<LETTER>"
			, "<SPECIAL_CHARS>"
			, "<BIND>"
			, "<CHAR_LITERAL>"
			, "<QUOTED_IDENTIFIER>"
			, "\";\""
			, "\"(\""
			, "\",\""
			, "\")\""
			, "\"=\""
			, "\":\""
			, "\".\""
			, "\"*\""
			, "\"@\""
			, "\"!\""
			, "\"#\""
			, "\">\""
			, "\"<\""
			, "\"<>\""
			, "\"!=\""
			, "\"<=\""
			, "\">=\""
			, "\"+\""
			, "\"-\""
			, "\"||\""
			, "\"/\""
			, "\"**\""
			, "\"=>\""
	};
}
