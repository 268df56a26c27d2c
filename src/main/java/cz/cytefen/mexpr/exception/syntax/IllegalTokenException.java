/*
 * Thrown when the text cannot be parsed: empty input, an unexpected or unknown token, or a missing
 * closing token. The message names the token and its offset in the text.
 */
package cz.cytefen.mexpr.exception.syntax;

import cz.cytefen.mexpr.parse.Token;
import cz.cytefen.mexpr.util.Chars;

public class IllegalTokenException extends RuntimeException {

	private final Chars position;

	public IllegalTokenException(String token, int offset, int length) {
		super("Illegal token '" + token + "' at position " + offset);
		position = new Chars(offset, length);
	}

	public IllegalTokenException(Token token) {
		this(token.getString(), token.getOffset(), token.getLength());
	}

	public Chars getPosition() {
		return position;
	}

}
