/*
 * Builds a Vector from number-valued suppliers: each get call evaluates every supplier in order,
 * the first one and then the varargs, and passes the results as the elements of a new VectorImpl.
 * Without a first supplier the result is an empty vector.
 */
package cz.cytefen.mexpr.func;

import cz.cytefen.mexpr.type.Vector;
import cz.cytefen.mexpr.type.VectorImpl;
import cz.cytefen.mexpr.util.FuncTag;
import cz.cytefen.mexpr.util.FunctionalSupplier;

import java.util.function.Supplier;

/**
 * {@code vector(...)} implementation
 * 
 */
@FunctionalSupplier(name = "vector", tags = { FuncTag.VECTOR_ARG }, description = "Creates a Vector, a collection of numbers. Use [1, 2, 3] to create a vector with square brackets.")
public class VectorSupplier implements Supplier<Vector> {
    // First element; it is null only after the no-argument constructor, and then get returns an
    // empty vector.
    private Supplier<Double> supplier;
    // Elements after the first, in argument order.
    private Supplier<Double>[] suppliers;

    public VectorSupplier() {
        supplier = null;
        suppliers = new Supplier[0];
    }

    @SafeVarargs
    public VectorSupplier(Supplier<Double> supplier, Supplier<Double>... suppliers) {
        this.supplier = supplier;
        this.suppliers = suppliers;
    }

    public VectorSupplier(Supplier<Double> supplier) {
        this.supplier = supplier;
        this.suppliers = new Supplier[0];
    }

    @Override
    public Vector get() {
        if (supplier == null) {
            return new VectorImpl(new double[0]);
        }
        double[] values = new double[suppliers.length + 1];
        values[0] = supplier.get();
        for (int i = 0; i < suppliers.length; i++) {
            values[i + 1] = suppliers[i].get();
        }
        return new VectorImpl(values);
    }
}
