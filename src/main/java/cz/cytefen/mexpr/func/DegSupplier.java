/*
 * Converts the radians its supplier gives into degrees; in degree mode it wraps the number result
 * of a function tagged RADIAN_OUTPUT.
 */
package cz.cytefen.mexpr.func;

import java.util.function.Supplier;

public class DegSupplier implements Supplier<Double> {
    private final Supplier<Double> supplier;

    public DegSupplier(Supplier<Double> supplier) {
        this.supplier = supplier;
    }

    @Override
    public Double get() {
        return Math.toDegrees(supplier.get());
    }
}
