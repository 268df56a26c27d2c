/*
 * Stands for a value whose type is not known yet, for example an expression over an inner variable
 * bound outside its function; it has no value.
 */
package cz.cytefen.mexpr.util;

import java.util.function.Supplier;

public class UnknownTypeSupplier implements Supplier<Object> {

	@Override
	public Object get() {
		return null;
	}

}
