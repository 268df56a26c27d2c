/*
 * Base of the errors found while binding a parsed expression: unknown names and operands or
 * arguments of the wrong type. The position of the offending text is set after construction and is
 * appended to the message.
 */
package cz.cytefen.mexpr.exception;

import cz.cytefen.mexpr.util.Chars;

public class SemanticException extends RuntimeException {

	private Chars position;

	public SemanticException(String message) {
		super(message);
	}

	public void setPosition(Chars position) {
		this.position = position;
	}

	public Chars getPosition() {
		return position;
	}

	@Override
	public String getMessage() {
		return position == null ? super.getMessage() : super.getMessage() + " at position " + position.offset();
	}

}
