/*
 * Calls a public method of a definition object as a function: each get evaluates the argument
 * suppliers in order and invokes the method with their values.
 */
package cz.cytefen.mexpr.util;

import cz.cytefen.mexpr.exception.run.EvaluateException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.function.Supplier;

public class InstanceFuncBindSupplier implements Supplier<Object> {

	private final Object object;

	private final Method method;

	private final List<Supplier<?>> suppliers;

	public InstanceFuncBindSupplier(Object object, Method method, List<Supplier<?>> suppliers) {
		this.object = object;
		this.method = method;
		this.suppliers = suppliers;
	}

	/**
	 * The method's return type; a primitive one stands for its box, which get returns.
	 */
	public Class<?> getResultType() {
		return method.getReturnType();
	}

	@Override
	public Object get() {
		Object[] args = suppliers.stream().map(Supplier::get).toArray();
		try {
			return method.invoke(object, args);
		} catch (InvocationTargetException e) {
			throw new EvaluateException("Method " + method.getName() + " failed: " + e.getCause(), e.getCause());
		} catch (IllegalAccessException e) {
			throw new EvaluateException("Method " + method.getName() + " is not accessible", e);
		}
	}

}
