/*
 * Finds and replaces whole identifiers in SQL text with regular expressions: a name counts only
 * when one of a fixed set of whitespace, punctuation, operator or quote characters sits directly
 * on each side. The delimiter-based routines pad the text with one space at each end so that names
 * at the edges qualify, then strip the padding or subtract one from the offsets they find. The
 * public replace and indexOf variants delegate to shared cores and differ only in the case flag
 * and in whether the replacement repeats. replaceSpecialFunction renames a function, then can
 * rename those calls to it that carry more than one top-level argument.
 */
package com.vallaza.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLTextUtil {
	public static String replaceIdentifier(String s, String oldS, String newS , boolean caseSensitiveOn , boolean repeat) {
		
		// oldS goes into the pattern unescaped, so its regex metacharacters act as pattern syntax;
		// group 1 is the name itself and the two character classes are the delimiters required on
		// each side.
		String regex = "[ \t\n\r.,()\\-+*:/<>=!\"'](" + oldS+ ")[ \t\n\r.,()\\-+*:/<>=!\"']";
		// The padding lets a name at the very start or end of s find a delimiter; the two
		// substring calls before the return remove it again.
		s = " " + s + " ";

		
		// Equal oldS and newS skip the loop, since there is nothing to change.
		if (! (oldS.equals(newS))) {
		int from = 0;
		do {
			// A true caseSensitiveOn adds CASE_INSENSITIVE, which is why the IgnoreCase wrappers
			// pass true; the matcher is rebuilt each pass because s has become a new string.
			Pattern p  = Pattern.compile(regex, Pattern.MULTILINE |(caseSensitiveOn ? Pattern.CASE_INSENSITIVE : 0)  );
			Matcher m = p.matcher(s);
			if (m.find(from)) {
				if (m.groupCount() > 0) {
					// Only group 1 is swapped, so the surrounding delimiters stay; each pass
					// resumes just after the text inserted by the previous one.
					StringBuffer sb = new StringBuffer(s.substring(0,m.start(1)));
					sb.append(newS);
					sb.append(s.substring(m.end(1)));
					// Resuming after newS stops a newS that itself contains oldS as a name from
					// being replaced again and looping forever. Example: "a a" with oldS "a" and
					// newS "b" becomes " b a " with from 2 on the first pass; the second pass
					// matches the space at 2 and the result is "b b".
					from = m.start(1) + newS.length();
					s= sb.toString();
				}
				else break;
			}
			else break;
		} while (repeat);
		}
		// Drops the two padding spaces added at the start.
		s = s.substring(1);
		s = s.substring(0,s.length()-1);
					
		return s;
	}
	
	/**
	 * Case-sensitive and applied to every occurrence; the IgnoreCase and First variants differ
	 * only in the flags they pass on.
	 */
	public static String replaceAll(String s, String oldS, String newS){
		return replaceIdentifier(s, oldS, newS, false, true);
	}

	public static String replaceAllIgnoreCase(String s, String oldS, String newS){
		return replaceIdentifier(s, oldS, newS, true, true);
	}

	
	public static String replaceFirst(String s, String oldS, String newS){
		return replaceIdentifier(s, oldS, newS, false, false);
	}

	public static String replaceFirstIgnoreCase(String s, String oldS, String newS){
		return replaceIdentifier(s, oldS, newS, true, false);
	}

	
	public static int indexOf(String s, String oldS, boolean ignoreCase){
		String regex = "[ \t\n\r.,()\\-+*:/<>=!\"'](" + oldS+ ")[ \t\n\r.,()\\-+*:/<>=!\"']";
		s = " " + s + " ";

		
		Pattern p = Pattern.compile(regex, Pattern.MULTILINE |(ignoreCase ? Pattern.CASE_INSENSITIVE : 0));
		
		Matcher m = p.matcher(s);
		if (m.find()) {
			// start(1) is shifted by the leading pad: for "select a from t" and oldS "a", the
			// group starts at 8 in the padded text, so 7 is returned.
			if (m.groupCount() > 0) { return m.start(1) -1 ; }
		}
		
		return -1;
	}

	public static int indexOf(String s, String oldS ){
		return indexOf(s,oldS,false);
	}

	public static int indexOf(StringBuffer s, String oldS ){
		return indexOf(s.toString(),oldS,false);
	}

	
	
	public static int lastIndexOf(String s, String oldS, boolean ignoreCase){
		String regex = "[ \t\n\r.,()\\-+*:/<>=!\"'](" + oldS+ ")[ \t\n\r.,()\\-+*:/<>=!\"']";
		int retIndex = -1;
		
		s = " " + s + " ";

		
		Pattern p = Pattern.compile(regex, Pattern.MULTILINE |(ignoreCase ? Pattern.CASE_INSENSITIVE : 0));
		
		Matcher m = p.matcher(s);
		int from = 0;
		// Each search resumes at the end of the name, so its trailing delimiter can also serve as
		// the leading one of the next occurrence; retIndex ends up holding the last match minus
		// one for the pad, or -1 if there is none.
		while (m.find(from)) {
			if (m.groupCount() > 0) {  retIndex = m.start(1)  - 1; }
			from = m.end(1);
		}
		
		return retIndex;
	}

	public static int lastIndexOf(String s, String oldS ){
		return lastIndexOf(s,oldS,false);
	}
	
	public static int lastIndexOf(StringBuffer s, String oldS ){
		return lastIndexOf(s.toString(),oldS,false);
	}
	
	
	public static String replaceSpecialFunction(String stmt, 
			String originalFunction, 
			String dateFunc,
			String alternateDateFunc) {
        // Defaults to case-sensitive matching, with every occurrence renamed.
        return replaceSpecialFunction(stmt, originalFunction, dateFunc, alternateDateFunc, false, true);
	}
	
	
	/**
	 * Replaces originalFunction with dateFunc; if alternateDateFunc is given,
	 * calls of dateFunc with more than one argument are then renamed to it.
	 */
	public static String replaceSpecialFunction(String stmt, 
			                                    String originalFunction,  
			                                    String dateFunc,
			                                    String alternateDateFunc,
			                                    boolean caseSensitiveOn ,
			                                    boolean repeat) {
        // Renaming comes first so that the multi-argument check below sees the calls already under
        // the dateFunc name; a null alternateDateFunc skips that second pass.
        stmt = replaceSpecialFunction(stmt, originalFunction, dateFunc, caseSensitiveOn, repeat) ;        
        if (alternateDateFunc != null)
        	stmt = replaceSpecialFunction(stmt, dateFunc, alternateDateFunc);
        return stmt;
	}
	
	
	private static String replaceSpecialFunction(String s, String oldS, String newS , boolean caseSensitiveOn , boolean repeat) {
		
		// Unlike the class in replaceIdentifier, this delimiter class leaves out the double quote,
		// so a name directly next to one is not matched.
		String regex = "[ \t\n\r.,()\\-+*:/<>=!'](" + oldS+ ")[ \t\n\r.,()\\-+*:/<>=!']";
		s = " " + s + " ";

		
		if (! (oldS.equals(newS))) {
		do {
			Pattern p  = Pattern.compile(regex, Pattern.MULTILINE |(caseSensitiveOn ? Pattern.CASE_INSENSITIVE : 0)  );
			Matcher m = p.matcher(s);
			// Each pass searches from the start of the rewritten s, not from after the last
			// insertion.
			if (m.find()) {
				if (m.groupCount() > 0) {
					StringBuffer sb = new StringBuffer(s.substring(0,m.start(1)));
					sb.append(newS);
					sb.append(s.substring(m.end(1)));
					s= sb.toString();
				}
				else break;
			}
			else break;
		} while (repeat);
		}
		s = s.substring(1);
		s = s.substring(0,s.length()-1);
					
		return s;
	}
	

	private static String replaceSpecialFunction(String stmt, String originalFunction,
			String alternateDateFunc) {
		int leftBrMatch = 0;
		int i = 0;
		// Whole-word match through \b, case-insensitive whatever flags the callers used; the name
		// is used as regex text.
		String functionPattern = "\\b" + originalFunction + "\\b";
		String newStmt = "";
		String newSearchString = "";
		int commaCntr;
		StringBuffer newStmtBuffer = new StringBuffer();
		Pattern pattern = Pattern.compile(functionPattern, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(stmt);
		while (matcher.find()) {
			leftBrMatch = 0;
			commaCntr = 0;
			// The scan starts at the end of the name, counts commas only at depth 1 so that nested
			// calls are ignored, and stops when the first opened parenthesis closes. Example: F(a,
			// G(b, c)) gives one comma and is renamed; F(G(b, c)) gives none and is kept.
			newSearchString = stmt.substring(matcher.end());
			// count top-level arguments of the call that follows the function name
			for (i = 0; i < newSearchString.length(); i++) {
				char nextChar = newSearchString.charAt(i);
				if (nextChar == '(') {
					leftBrMatch++;
				}
				if (nextChar == ')') {
					leftBrMatch--;
					if (leftBrMatch == 0) {
						break;
					}
				}
				if (nextChar == ',' && leftBrMatch == 1) {
					commaCntr++;
				}
			}
			if (commaCntr > 0) {
				// Only the name is replaced; alternateDateFunc is passed unquoted, so
				// appendReplacement interprets any $ or backslash in it.
				matcher.appendReplacement(newStmtBuffer, alternateDateFunc);
			}
		}
		// Copies everything after the last renamed call; with no renames the result equals stmt.
		matcher.appendTail(newStmtBuffer);
		newStmt = newStmtBuffer.toString();
		return newStmt;
	}

}
