/*
 * Negates its operand: unary minus.
 */
package cz.cytefen.mexpr.arit;

import java.util.function.Supplier;

public class NegationSupplier implements Supplier<Double> {
	private final Supplier<Double> supplier;

	public NegationSupplier(Supplier<Double> supplier) {
		this.supplier = supplier;
	}

	@Override
	public Double get() {
		// The operand's Double is unboxed before negation, so a null from it throws
		// NullPointerException.
		return -supplier.get();
	}
}
