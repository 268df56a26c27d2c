/*
 * Raises a base to a right-associative tower of exponents: base ^ e0 ^ e1 is base ^ (e0 ^ e1).
 */
package cz.cytefen.mexpr.arit;

import java.util.function.Supplier;

public class ExponentSupplier implements Supplier<Double> {
	private final Supplier<Double> base;
	private final Supplier<Double>[] exponents;

	public ExponentSupplier(Supplier<Double> base, Supplier<Double>[] exponents) {
		this.base = base;
		this.exponents = exponents;
	}

	@Override
	public Double get() {
		double exponent = exponents[exponents.length - 1].get();
		for (int i = exponents.length - 2; i >= 0; i--) {
			exponent = Math.pow(exponents[i].get(), exponent);
		}
		return Math.pow(base.get(), exponent);
	}
}
