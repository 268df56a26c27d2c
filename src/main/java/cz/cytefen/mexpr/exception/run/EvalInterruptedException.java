/*
 * The evaluating thread was interrupted during a long calculation.
 */
package cz.cytefen.mexpr.exception.run;

public class EvalInterruptedException extends EvaluateException {

	public EvalInterruptedException(String message) {
		super(message);
	}

}
