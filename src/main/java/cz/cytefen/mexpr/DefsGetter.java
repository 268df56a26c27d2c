/*
 * Reads the caller's definitions: a Supplier is used as it is, a Number becomes a constant, a
 * String is an expression bound over the same definitions, and public methods of any definition
 * object may be called as functions.
 */
package cz.cytefen.mexpr;

import cz.cytefen.mexpr.parse.ObjectMethod;
import cz.cytefen.mexpr.type.DoubleHolder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class DefsGetter {

	private final Map<String, Object> defs;

	private final Config config;

	public DefsGetter(Map<String, Object> defs, Config config) {
		this.defs = defs;
		this.config = config;
	}

	public Map<String, Object> getDefs() {
		return defs;
	}

	/**
	 * @return the supplier of the definition, or null when name is not defined as a value
	 */
	public Supplier<?> getVariableSupplier(String name) {
		Object value = defs.get(name);
		if (value instanceof Supplier<?> supplier) {
			return supplier;
		}
		if (value instanceof Number number) {
			return new DoubleHolder(number.doubleValue());
		}
		if (value instanceof String expression) {
			return new ExpressionParser(expression, defs, config).getResultSupplier();
		}
		return null;
	}

	/**
	 * The public methods called name of every definition object.
	 */
	public List<ObjectMethod> getFunctionsAsMethods(String name) {
		List<ObjectMethod> methods = new ArrayList<>();
		for (Object value : defs.values()) {
			for (Method method : value.getClass().getMethods()) {
				if (method.getName().equals(name)) {
					methods.add(new ObjectMethod(value, method));
				}
			}
		}
		return methods;
	}

}
