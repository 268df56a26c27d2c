/*
 * An operator or a collection literal got operands of types it cannot combine.
 */
package cz.cytefen.mexpr.exception.semantic;

import cz.cytefen.mexpr.exception.SemanticException;

public class IncompatibleOperandException extends SemanticException {

	public IncompatibleOperandException(String message) {
		super(message);
	}

}
