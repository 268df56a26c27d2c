/*
 * A token of the expression text, read lazily: the token made from the text itself stands before
 * the first one, and next scans on from the end of the current token. Tokens are numbers,
 * identifiers, double-quoted text and single characters such as + - * / ^ ( ) [ ] , ; white space
 * separates them. Past the last token next gives an empty token at the end of the text.
 */
package cz.cytefen.mexpr.parse;

import cz.cytefen.mexpr.util.Chars;
import cz.cytefen.mexpr.util.CharsUtil;

public class FToken implements Token {

	private final CharSequence text;
	private final int offset;
	private final int length;

	public FToken(CharSequence text) {
		this(text, 0, 0);
	}

	private FToken(CharSequence text, int offset, int length) {
		this.text = text;
		this.offset = offset;
		this.length = length;
	}

	/**
	 * True for a double-quoted text token, closing quote included.
	 */
	public static boolean isText(String str) {
		return str.length() >= 2 && str.charAt(0) == '"' && str.charAt(str.length() - 1) == '"';
	}

	@Override
	public int getLength() {
		return length;
	}

	@Override
	public int getOffset() {
		return offset;
	}

	@Override
	public String getString() {
		return text.subSequence(offset, offset + length).toString();
	}

	@Override
	public boolean hasNext() {
		return skipSpaces(offset + length) < text.length();
	}

	@Override
	public Token next() {
		int start = skipSpaces(offset + length);
		int end = start;
		if (end < text.length()) {
			char ch = text.charAt(end++);
			if (ch == '"') {
				int closing = CharsUtil.indexOf(text, '"', end);
				end = closing == -1 ? text.length() : closing + 1;
			} else if (Character.isDigit(ch) || ch == '.') {
				while (end < text.length() && (Character.isDigit(text.charAt(end)) || text.charAt(end) == '.')) {
					end++;
				}
			} else if (Character.isLetter(ch) || ch == '_') {
				while (end < text.length() && (Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_')) {
					end++;
				}
			}
		}
		return new FToken(text, start, end - start);
	}

	@Override
	public Chars getPosition() {
		return new Chars(offset, length);
	}

	private int skipSpaces(int pos) {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
		return pos;
	}

}
