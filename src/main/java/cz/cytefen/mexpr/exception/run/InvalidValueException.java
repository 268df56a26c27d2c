/*
 * A calculation got or produced a value it cannot work with, such as infinite bounds.
 */
package cz.cytefen.mexpr.exception.run;

public class InvalidValueException extends EvaluateException {

	public InvalidValueException(String message) {
		super(message);
	}

}
