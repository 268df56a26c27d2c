/*
 * A mutable number: a constant, or an inner variable that a function sets before each evaluation
 * of its expression.
 */
package cz.cytefen.mexpr.type;

import java.util.function.Supplier;

public class DoubleHolder implements Supplier<Double> {
    private double value;

    public DoubleHolder() {
    }

    public DoubleHolder(double value) {
        this.value = value;
    }

    public void accept(double value) {
        this.value = value;
    }

    @Override
    public Double get() {
        return value;
    }
}
