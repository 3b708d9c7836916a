/*
 * Collects string helpers for building SQL and names: literal and case-insensitive replacement,
 * insertion of text before regex matches, numbered placeholder substitution from a list, null and
 * blank normalization, yes/no parsing, double-quoting of dot-qualified names, and turning spaces
 * and chosen characters into underscores. insertMatchingStringBeforeRegex chains insertBeforeRegex
 * with replaceRegexIgnoreCase, which in turn relies on replaceAllIgnoreCase; replaceSequence
 * relies on replacePlaceholder. A static initializer reads a system property once, at class
 * initialization, into a private flag that only surroundWithQuotes consults, while the
 * special-character variant reads its own property on each call.
 */
package com.vallaza.util;

import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * Text that handleNullStringForDB treats as empty, compared ignoring case.
	 */
	public static final String NULL_STRING = "null";

	/**
	 * The empty string, which handleNullStringForDB returns for null, blank or "null" input.
	 */
	public static final String NULL = "";

	public static final String UNDERSCORE = "_";

	/**
	 * Set only by the static initializer; when true, surroundWithQuotes wraps the whole name
	 * instead of quoting each dot-separated part.
	 */
	private static boolean DISAABLE_SCHEMA_DELIMITER = false;

	private static final String DISAABLE_SCHEMA_DELIMITER_PARAM = "informia.disableSchemaDelimiter";
	
	/**
	 * Key of the system property whose characters the one-argument
	 * replaceSpaceAndSpecialCharsWithUnderscore turns into underscores.
	 */
	public static final String SPECIAL_CHARS = "informia.bcp.specialChars";

	static {
		// Read once when the class is initialized; setting the property later does not change the
		// flag.
		String disableSchemaDelimiterProperty = System.getProperty(DISAABLE_SCHEMA_DELIMITER_PARAM);
		if ("Y".equalsIgnoreCase(disableSchemaDelimiterProperty)) {
			DISAABLE_SCHEMA_DELIMITER = true;
		}
	}

	/**
	 * Builds lower camel case from space-separated words: each word gets an upper-case first
	 * letter and a lower-case rest, the words are joined, then the very first letter is lowered.
	 * Example: "first NAME value" gives "firstNameValue". Input with no non-space character makes
	 * the final substring throw.
	 */
	public static String removeTokensAndAdjustString(String str, String token) {
		StringTokenizer tokenizer = new StringTokenizer(str, " ");
		String newStr = "";
		StringBuffer strBuffer = new StringBuffer();
		while (tokenizer.hasMoreTokens()) {
			String tempString = tokenizer.nextToken();
			tempString = tempString.substring(0, 1).toUpperCase()
					+ tempString.substring(1);
			strBuffer.append(tempString.substring(0, 1).toUpperCase());
			strBuffer.append(tempString.substring(1).toLowerCase());
		}

		newStr = strBuffer.substring(0, 1).toLowerCase()
				+ strBuffer.substring(1);
		return newStr;
	}


	public static String ltrim(String str,String trimStr){
		String newStr = str;

		// Removes repeated copies, not just one: ltrim("0007", "0") gives "7".
		while (newStr.startsWith(trimStr)){
			newStr = newStr.substring(trimStr.length());
		}

		return newStr;

	}

	/**
	 * 
	 * @param str
	 * @param oldText
	 * @param newText
	 * @return str itself if oldText does not occur, else a new String
	 */

	public static String replaceAll(String str, String oldText, String newText){

		// Matching is literal and case-sensitive; occurrences are replaced left to right without
		// overlap, and inserted newText is never rescanned, so newText may contain oldText.
		if (str.indexOf(oldText) == -1) return str;

		StringBuffer newStringBuffer = new StringBuffer();
		String tempString = new String(str);
		while (tempString.indexOf(oldText) != -1) {
			newStringBuffer.append(tempString.substring(0, tempString
					.indexOf(oldText)));
		newStringBuffer.append(newText);
		tempString = tempString.substring(tempString.indexOf(oldText)
							+ oldText.length());
		}
		newStringBuffer.append(tempString);
		return newStringBuffer.toString();
	}

	/**
	 * 
	 * @param str
	 * @param oldText
	 * @param newText
	 * @return str itself if oldText does not occur, else a new String
	 */

	public static String replaceFirst(String str, String oldText, String newText) {

		if (str.indexOf(oldText) == -1) return str;

		StringBuffer newStringBuffer = new StringBuffer();
		String tempString = new String(str);
		if (tempString.indexOf(oldText) != -1) {
			newStringBuffer.append(tempString.substring(0, tempString
					.indexOf(oldText)));
			newStringBuffer.append(newText);
			tempString = tempString.substring(tempString.indexOf(oldText)
					+ oldText.length());
		}
		newStringBuffer.append(tempString);
		return newStringBuffer.toString();
	}

	/**
	 * 
	 * @param str
	 * @param oldText
	 * @param newText
	 * @return str itself if oldText does not occur, else a new String
	 */

	public static String replaceFirstIgnoreCase(String str, String oldText,
			String newText) {

		// Positions come from the lower-cased copies, but the text is copied from str, so
		// characters outside the match keep their case.
		String strLower = str.toLowerCase();
		String oldTextLower = oldText.toLowerCase();

		if (strLower.indexOf(oldTextLower) == -1)
			return str;
		
		StringBuffer newStringBuffer = new StringBuffer();

		if (strLower.indexOf(oldTextLower) != -1) {
			newStringBuffer.append(str.substring(0, strLower
					.indexOf(oldTextLower))
					+ newText);
			str = str.substring(strLower.indexOf(oldTextLower)
					+ oldText.length());
			strLower = strLower.substring(strLower.indexOf(oldTextLower)
					+ oldText.length());
		}
		newStringBuffer.append(str);

		return newStringBuffer.toString();

	}

	public static String replaceAllIgnoreCase(String str, String oldText,
			String newText) {

		String strLower = str.toLowerCase();
		String oldTextLower = oldText.toLowerCase();

		if (strLower.indexOf(oldTextLower) == -1)
			return str;
		
		StringBuffer newStringBuffer = new StringBuffer();

		// str and strLower are cut at the same offset on each pass, so an index found in strLower
		// stays valid for str. Example: ("A a", "a", "b") gives "b b".
		while (strLower.indexOf(oldTextLower) != -1) {
			newStringBuffer.append(str.substring(0, strLower
					.indexOf(oldTextLower))
					+ newText);
			str = str.substring(strLower.indexOf(oldTextLower)
					+ oldText.length());
			strLower = strLower.substring(strLower.indexOf(oldTextLower)
					+ oldText.length());
		}
		newStringBuffer.append(str);

		return newStringBuffer.toString();

	}

	/**
	 * 
	 * Insert a replacement before the host string which matches the regex
	 * For e.g, insertMatchingStringBeforeRegex(" select * from  x_v where display = 'Y' ",
	 *          "[ \\t\\n\\r(]x_v?_l[ $\\t\\n\\r)]",
	 *          "YEAR(SYSDATE)-1 AND ",
	 *          "display = 'Y'");
	 * @param originalStr
	 * @param pattern
	 * @param replacementStr
	 * @param matchingInnerStr
	 * @return StringBuffer.toString() of the modified string
	 */
	public static String insertMatchingStringBeforeRegex(String originalStr,
			String pattern,
			String replacementStr, 
			String matchingInnerStr ) {
		// m keeps iterating over originalStr even though newString is reassigned, so every match
		// it finds comes from the original text.
		String newString = originalStr;
		Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE );
		Matcher m = p.matcher(newString);
		String innerReplacementStr ;
		
		while (m.find()) {

			innerReplacementStr = m.group();

			if (innerReplacementStr.trim().length() > 0 ) {
				// Inserts replacementStr before matchingInnerStr inside the matched text, where
				// matchingInnerStr acts as a regex, then writes the result back over every match
				// of pattern that contains the matched text.
				String newReplacementStr = insertBeforeRegex(innerReplacementStr,matchingInnerStr,replacementStr);
				newString = replaceRegexIgnoreCase(newString, pattern,innerReplacementStr,newReplacementStr);
			}
		}
		return newString;
	}
	
	/**
	 * 
	 * Insert a replacement before the host string which matches the regex
	 * For e.g, insertBeforeRegex(" select * from  x_v where display = 'Y' ",
	 *          "[ \\t\\n\\r(]x_v?_l[ $\\t\\n\\r)]",
	 *          "YEAR(SYSDATE)-1 AND ");
	 * @param originalStr
	 * @param pattern
	 * @param replacementStr
	 * @return StringBuffer.toString() of the modified string
	 */

	public static String insertBeforeRegex(String originalStr,
			String pattern,
			String replacementStr) {
		String newString = originalStr;
		StringBuffer newStringBuffer = new StringBuffer();
		int searchFrom = 0;
		Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE );
		Matcher m = p.matcher(newString);
		String innerReplacementStr ;
		
		// Example: originalStr "a x b x", pattern "x" and replacementStr "Y ": the first match
		// gives "a Y x b x" with searchFrom 5, the second is found by indexOf at 8, and the result
		// is "a Y x b Y x".
		while (m.find()) {

			innerReplacementStr = m.group();

			if (innerReplacementStr.trim().length() > 0 ) {
				// The match is located by indexOf in the current newString, searching past the
				// previous insertion; whitespace-only matches are skipped.
				int matchIndex = newString.indexOf(innerReplacementStr, searchFrom);
				newStringBuffer.append(newString.substring(0, matchIndex) + replacementStr);
				newString = newString.substring(matchIndex + innerReplacementStr.length());
				newStringBuffer.append(innerReplacementStr);
				// searchFrom points just past the match handled here, so the next indexOf cannot
				// land on it or inside the inserted text.
				searchFrom = newStringBuffer.length();
				newStringBuffer.append(newString);
				newString = newStringBuffer.toString();
				newStringBuffer.setLength(0);
			}
		}

		return newString;
	}
	
	
	
	
	/**
	 * 
	 * @param originalStr
	 * @param pattern
	 * @param innerMatchingStr
	 * @param replacementStr
	 * @return StringBuffer.toString() of the modified string
	 */
	public static String replaceRegexIgnoreCase (String originalStr,
			String pattern,
			String innerMatchingStr,
			String replacementStr ) {
		StringBuffer newStringBuffer = new StringBuffer();
		Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE );
		Matcher m = p.matcher(originalStr);
		String innerReplacementStr ;
		
		// In each match, occurrences of innerMatchingStr are replaced literally and
		// case-insensitively. Example: pattern \(a\), innerMatchingStr "a" and replacementStr "b"
		// turn "(A) and (a)" into "(b) and (b)".
		while (m.find()) {

			innerReplacementStr = m.group();

			// A blank replacementStr skips appendReplacement, so every match is left as it was and
			// appendTail copies the text unchanged.
			if (replacementStr.trim().length() > 0 ) {
				String newReplacementStr = replaceAllIgnoreCase(innerReplacementStr, innerMatchingStr, replacementStr);
				// newReplacementStr is quoted so appendReplacement inserts it literally.
				m.appendReplacement(newStringBuffer, Matcher.quoteReplacement(newReplacementStr));
			}

		}
		m.appendTail(newStringBuffer);

		return newStringBuffer.toString();
	}
	
	
	public static String handleNullStringForDB(String str)
	{
		// Non-null results come back untrimmed; only wholly blank input becomes the empty string.
		if(str == null || "".equals(str.trim())) return NULL;
		if(NULL_STRING.equalsIgnoreCase(str)) return NULL;
		return str;
	}

	/**
	 * Replaces numbered placeholders, each replString followed by a 1-based index, with the
	 * matching element of objList, looping until no placeholder is left.
	 */
	public static String replaceSequence(String src, String replString, List<Object> objList, boolean includeQuoteForStrings) throws Exception {
		String[] sepChars = { " ", ",", ")", "\n" };
		int spcIndex, startIndex;
		int seqNo;
		String seqString;
		// The lookup runs on an upper-cased copy of src, so replString matches only when given in
		// upper case; the placeholder in src may be in any case.
		while (src.toUpperCase().indexOf(replString) != -1) {
			startIndex = src.toUpperCase().indexOf(replString) + replString.length();
			spcIndex = -1;
			seqString = null;
			seqNo = -1;
			if (startIndex != -1) {
				// The number ends at a space, comma, closing parenthesis or newline, tried in that
				// order; each candidate is parsed on the next iteration, and the first parse
				// always fails because seqString starts as null. Example: "(:P1,:P2)" with ":P"
				// has no space after the placeholder, the comma gives "1", and the next iteration
				// parses it.
				for (String sepChar : sepChars) {
					try {
						seqNo = Integer.parseInt(seqString);
						break;
					} catch (Exception e) {
						spcIndex = src.indexOf(sepChar, startIndex);
						if (spcIndex > -1)
							seqString = src.substring(startIndex, spcIndex);
					}
				}
				// The candidate cut at the newline is parsed only here, because the loop ends
				// before trying it.
				if (seqNo == -1 && spcIndex > -1)
					seqNo = Integer.parseInt(seqString);
				// With no separator after the placeholder, the number runs to the end of src: "id
				// = :P1" gives 1.
				if (spcIndex == -1 && seqNo == -1) {
					spcIndex = src.length();
					seqString = src.substring(startIndex, spcIndex);
					seqNo = Integer.parseInt(seqString);
				}
			}
			// Index 0 is not caught here; get(-1) throws instead.
			if (objList.size() < seqNo)
				throw new Exception("An insufficient number of objects was supplied.");
			Object replaceableObject = objList.get(seqNo - 1);
			if (replaceableObject instanceof String && includeQuoteForStrings) {
				replaceableObject = "'" + ((String) replaceableObject).replace("'", "''") + "'";
			}
			// A null object becomes the SQL word NULL; with includeQuoteForStrings, strings are
			// wrapped in single quotes, with their own quotes doubled.
			if (replaceableObject == null) {
				src = replacePlaceholder(src, replString + seqNo, "NULL");
			} else {
				// Every occurrence of this placeholder is replaced at once, so each pass of the
				// loop deals with one placeholder number.
				src = replacePlaceholder(src, replString + seqNo, replaceableObject.toString());
			}
		}
		return src;
	}

	private static String replacePlaceholder(String src, String placeholder, String value) {
		// The lookahead stops ":P1" from matching the start of ":P10"; the placeholder is quoted
		// as literal text, and the value is quoted so that $ and backslashes in it are kept as
		// written.
		return Pattern.compile(Pattern.quote(placeholder) + "(?!\\d)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)
				.matcher(src).replaceAll(Matcher.quoteReplacement(value));
	}

	/**
	 * s must be non-null; any other word, such as "1" or "on", yields false.
	 */
	public static boolean convert2Boolean(String s) {
		// Allow true, yes, t, y to indicate true. Otherwise false.
		if (s.equalsIgnoreCase("TRUE") || s.equalsIgnoreCase("T") || s.equalsIgnoreCase("YES") || s.equalsIgnoreCase("Y")) {
			return true;
		}
		return false;

	}

	/**
	 * Checks if the string is null or empty.
	 * 
	 * @param s
	 * @return true if s is empty
	 */
	public static boolean isEmpty(String s) {

		if (s == null)
			return true;
		// Whitespace-only strings count as empty.
		if (s.trim().equals(""))
			return true;

		return false;
	}

	public static String surroundWithQuotes(String str) {
		if (str != null && str.trim().length() > 0) {
			// A trailing double quote is taken to mean the name is already quoted.
			if (str.endsWith("\"")) {
				return str;
			}

			if (DISAABLE_SCHEMA_DELIMITER) {
				return str = "\"" + str + "\"";
			} else {
				StringBuffer result = new StringBuffer(); 
				// Example: abc.def.xyz becomes "abc"."def"."xyz". split drops trailing empty
				// parts, so abc. has one part and is quoted whole as "abc.".
				String[] input = str.split("\\.");

				if(input.length != 1){
					for(int i = 0; i < input.length; i++){
						result.append("\"" + input[i] + "\"");
						
						if(i+1 < input.length){
							result.append(".");
						}
					}
					
					return result.toString();	
				}else{
					str = "\"" + str + "\"";
				}
			}
		}
		return str;
	}

	public static String surroundWith(String str, String string) {
		// Text that already starts or ends with the wrapper comes back unchanged:
		// surroundWith("x", "'") gives 'x', while 'x stays as it is; null stays null.
		if (str != null && !(str.startsWith(string) || str.endsWith(string))) {
			return string + str + string;
		} else {
			return str;
		}
	}

	/**
	 * Prints the surroundWithQuotes results for a dotted name and a single-part name.
	 */
	public static void main(String args[]) {
		System.setProperty(DISAABLE_SCHEMA_DELIMITER_PARAM, "Y");
		try {
			Class.forName("com.vallaza.util.StringUtil");
		} catch (Throwable t) {

		}

		System.out.println(surroundWithQuotes("abc.def.xyz"));
		System.out.println(surroundWithQuotes("abc"));
	}

	
	public static String removeSurroundedQuotes(String str) {
		if (str != null && str.trim().length() > 0) {
			// Each end is handled separately, so a quote on only one side is still removed: "a
			// becomes a.
			if (str.startsWith("\"")) {
				str = str.substring(1);
			}
			if (str.endsWith("\"")) {
				str = str.substring(0, str.length() - 1);
			}
		}
		
		return str;
	}

	
	
	public static String replaceSpaceAndSpecialCharsWithUnderscore(String text, String[] splChars) {
		if (text != null && text.length() > 0) {
			// String.replace works on literal text, so each splChars entry may be a
			// multi-character sequence and needs no regex escaping.
			text = text.replace(" ", StringUtil.UNDERSCORE);
			if (splChars != null && splChars.length > 0) {
				for (String splCharacter : splChars) {
					text = text.replace(splCharacter, StringUtil.UNDERSCORE);					
				}
			}
		}
		return text;		
	}
	
	/**
	 * Uses the characters of the system property SPECIAL_CHARS as special characters.
	 */
	public static String replaceSpaceAndSpecialCharsWithUnderscore(String text) {
		String splChars = System.getProperty(SPECIAL_CHARS);
		String[] splCharsA = null;
		if(splChars != null) {
			// split("") yields one-character strings; an empty entry becomes a space, since
			// replacing an empty target would put an underscore between every character. Example:
			// the property "-#" turns "a-b c#" into "a_b_c_".
			splCharsA = splChars.split("");
			for(int i=0;i<splCharsA.length;i++){
				if(splCharsA[i].equalsIgnoreCase("")) {
					splCharsA[i] = " ";
				}
			}
		}
		if (text != null && text.length() > 0) {
			text = text.replace(" ", StringUtil.UNDERSCORE);
			if (splCharsA != null && splCharsA.length > 0) {
				for (String splCharacter : splCharsA) {
					text = text.replace(splCharacter, UNDERSCORE);					
				}
			}
		}
		return text;		
	}
	
}
