/*
 * Returns the smallest element of a vector by a single linear pass.
 */
package cz.cytefen.mexpr.func.calc;

import cz.cytefen.mexpr.type.Vector;
import cz.cytefen.mexpr.util.Desc;
import cz.cytefen.mexpr.util.FuncTag;
import cz.cytefen.mexpr.util.FunctionalSupplier;

import java.util.function.Supplier;

@FunctionalSupplier(name = "min", tags = { FuncTag.VECTOR_ARG }, description = "Returns the minimum value in "
        + "vector, the input Vector of numeric values.")
public class MinSupplier implements Supplier<Double> {
    private Supplier<Vector> supplier;

    public MinSupplier(@Desc("vector") Supplier<Vector> supplier) {
        this.supplier = supplier;
    }

    @Override
    public Double get() {
        Vector vector = supplier.get();
        int size = vector.size();
        // An empty vector yields NaN rather than an error.
        if (size == 0) {
            return Double.NaN;
        }
        double min = vector.get(0);
        for (int i = 1; i < size; i++) {
            double item = vector.get(i);
            // Strict comparison keeps the first of equal minima, starting from element zero.
            if (item < min) {
                min = item;
            }
        }
        return min;
    }

}
