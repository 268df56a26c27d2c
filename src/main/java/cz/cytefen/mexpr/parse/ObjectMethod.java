/*
 * A public method of a definition object that may be called as a function.
 */
package cz.cytefen.mexpr.parse;

import java.lang.reflect.Method;

public class ObjectMethod {

	public final Object callObject;

	public final Method callMethod;

	public ObjectMethod(Object callObject, Method callMethod) {
		this.callObject = callObject;
		this.callMethod = callMethod;
	}

}
