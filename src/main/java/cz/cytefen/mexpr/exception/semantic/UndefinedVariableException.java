/*
 * An identifier is neither a definition nor a constant; the position is the identifier's own.
 */
package cz.cytefen.mexpr.exception.semantic;

import cz.cytefen.mexpr.exception.SemanticException;
import cz.cytefen.mexpr.parse.Token;

public class UndefinedVariableException extends SemanticException {

	public UndefinedVariableException(Token token) {
		super("Undefined variable " + token.getString());
		setPosition(token.getPosition());
	}

}
