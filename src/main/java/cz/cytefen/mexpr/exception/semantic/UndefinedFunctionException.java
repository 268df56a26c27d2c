/*
 * No definition, method or supplier class implements the called function, or none of them takes
 * the given argument types.
 */
package cz.cytefen.mexpr.exception.semantic;

import cz.cytefen.mexpr.exception.SemanticException;

public class UndefinedFunctionException extends SemanticException {

	public UndefinedFunctionException(String funcId) {
		super("Undefined function " + funcId);
	}

	public UndefinedFunctionException(String funcId, String argTypes) {
		super("Function " + funcId + " is not defined for arguments (" + argTypes + ")");
	}

}
