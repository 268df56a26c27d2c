/*
 * Converts the degrees its supplier gives into radians; in degree mode it wraps each number
 * argument of a function tagged RADIAN_INPUT.
 */
package cz.cytefen.mexpr.func;

import java.util.function.Supplier;

public class RadSupplier implements Supplier<Double> {
    private final Supplier<Double> supplier;

    public RadSupplier(Supplier<Double> supplier) {
        this.supplier = supplier;
    }

    @Override
    public Double get() {
        return Math.toRadians(supplier.get());
    }
}
