/*
 * Adds a run of operands: the first as it is, each further one multiplied by its multiplier, 1 to
 * add it or -1 to subtract it. With average set, the sum is divided by the operand count.
 */
package cz.cytefen.mexpr.arit;

import java.util.function.Supplier;

public class SumSupplier implements Supplier<Double> {
	private final Supplier<Double> first;
	private final Supplier<Double>[] rest;
	private final int[] multipliers;
	private final boolean average;

	public SumSupplier(Supplier<Double> first, Supplier<Double>[] rest, int[] multipliers, boolean average) {
		this.first = first;
		this.rest = rest;
		this.multipliers = multipliers;
		this.average = average;
	}

	@Override
	public Double get() {
		double sum = first.get();
		for (int i = 0; i < rest.length; i++) {
			sum += multipliers[i] * rest[i].get();
		}
		return average ? sum / (rest.length + 1) : sum;
	}
}
