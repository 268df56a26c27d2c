/*
 * Character search over any CharSequence.
 */
package cz.cytefen.mexpr.util;

public class CharsUtil {

	/**
	 * @return index of the first ch at or after fromIndex, or -1 when there is none
	 */
	public static int indexOf(CharSequence str, char ch, int fromIndex) {
		for (int pos = Math.max(fromIndex, 0); pos < str.length(); pos++) {
			if (str.charAt(pos) == ch) {
				return pos;
			}
		}
		return -1;
	}

}
