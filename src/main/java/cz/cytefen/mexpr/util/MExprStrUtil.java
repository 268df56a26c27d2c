/*
 * Locates a separator character that lies outside double-quoted text, rejecting any match that is
 * preceded by an odd number of quote characters.
 */
package cz.cytefen.mexpr.util;

public class MExprStrUtil {
	
	/**
	 * Finds separator position which is not inside a double quoted string
	 * @param str where to find
	 * @param separator separator char
	 * @return -1 when not found or some real index in str 
	 */

	public static int findSeparatorIndex(CharSequence str, char separator) {
		return findSeparatorIndex(str, separator, 0);
	}
	
	/**
	 * Finds separator position which is not inside a double quoted string
	 * @param str where to find
	 * @param separator separator char
	 * @param fromIndex - index of str to begin search
	 * @return -1 when not found or some real index in str 
	 */
	public static int findSeparatorIndex(CharSequence str, char separator, int fromIndex) {
		int pos = fromIndex;
		while ((pos = CharsUtil.indexOf(str, separator, pos)) != -1) {
			// Quotes are counted from index 0, not from fromIndex. For a,"b,c",d searched from 2,
			// the comma at 4 follows one quote and is skipped, while the comma at 7 follows two
			// and is returned.
			if (isDquotesNumEven(str, pos)) {
				return pos;
			}
			pos++;
		}
		return -1;
	}

	/**
	 * Rescans the whole prefix for every candidate, so the cost grows with the number of
	 * separators times the string length.
	 */
	private static boolean isDquotesNumEven(CharSequence str, int end) {
		int number = 0;
		for (int pos = 0; pos < end; pos++) {
			if (str.charAt(pos) == '"') {
				number++;
			}
		}
		return number % 2 == 0;
	}
	
	public static void main(String[] args) {
		
	}

}
