/*
 * Multiplies a run of operands from left to right: each further operand multiplies the result when
 * its multiplier is 1 and divides it when it is -1.
 */
package cz.cytefen.mexpr.arit;

import java.util.function.Supplier;

public class MultiDivSupplier implements Supplier<Double> {
	private final Supplier<Double> first;
	private final Supplier<Double>[] rest;
	private final int[] multipliers;

	public MultiDivSupplier(Supplier<Double> first, Supplier<Double>[] rest, int[] multipliers) {
		this.first = first;
		this.rest = rest;
		this.multipliers = multipliers;
	}

	@Override
	public Double get() {
		double result = first.get();
		for (int i = 0; i < rest.length; i++) {
			if (multipliers[i] == 1) {
				result *= rest[i].get();
			} else {
				result /= rest[i].get();
			}
		}
		return result;
	}
}
