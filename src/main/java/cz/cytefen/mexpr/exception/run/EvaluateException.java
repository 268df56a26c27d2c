/*
 * Base of the errors raised while evaluating a bound expression.
 */
package cz.cytefen.mexpr.exception.run;

public class EvaluateException extends RuntimeException {

	public EvaluateException(String message) {
		super(message);
	}

	public EvaluateException(String message, Throwable cause) {
		super(message, cause);
	}

}
