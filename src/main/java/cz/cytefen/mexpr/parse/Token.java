/*
 * Declares a token's offset, length, text and position, plus a link to a following token.
 */
package cz.cytefen.mexpr.parse;

import cz.cytefen.mexpr.util.Chars;

public interface Token {

	int getLength();

	int getOffset();

	String getString();

	boolean hasNext();

	Token next();

	Chars getPosition();

}
