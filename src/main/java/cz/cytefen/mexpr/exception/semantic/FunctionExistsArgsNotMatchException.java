/*
 * The function exists, but an argument that should use its inner variable could not be bound.
 */
package cz.cytefen.mexpr.exception.semantic;

import cz.cytefen.mexpr.exception.SemanticException;

public class FunctionExistsArgsNotMatchException extends SemanticException {

	public FunctionExistsArgsNotMatchException(String funcId) {
		super("Function " + funcId + " exists, but its arguments do not match");
	}

}
