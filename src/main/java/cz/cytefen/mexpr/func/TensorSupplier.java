/*
 * Builds a Tensor from matrix-valued suppliers: each get call evaluates every supplier in order,
 * the first one and then the varargs, and passes the results as the entries of a new TensorImpl.
 * Without a first supplier the result is an empty tensor.
 */
package cz.cytefen.mexpr.func;

import cz.cytefen.mexpr.type.Matrix;
import cz.cytefen.mexpr.type.Tensor;
import cz.cytefen.mexpr.type.TensorImpl;
import cz.cytefen.mexpr.util.FuncTag;
import cz.cytefen.mexpr.util.FunctionalSupplier;

import java.util.function.Supplier;

/**
 * {@code tensor(...)} implementation
 * 
 */
@FunctionalSupplier(name = "tensor", tags = { FuncTag.VECTOR_ARG }, description = "Creates a Tensor, a collection of Matrix values. Use [[[1, 2], [3, 4]]] to create a tensor with square brackets.")
public class TensorSupplier implements Supplier<Tensor> {
    // First matrix; it is null only after the no-argument constructor, and then get returns an
    // empty tensor.
    private Supplier<Matrix> supplier;
    // Matrices after the first, in argument order; the one- and zero-argument constructors store
    // an empty array here.
    private Supplier<Matrix>[] suppliers;

    public TensorSupplier() {
        supplier = null;
        suppliers = new Supplier[0];
    }

    @SafeVarargs
    public TensorSupplier(Supplier<Matrix> supplier, Supplier<Matrix>... suppliers) {
        this.supplier = supplier;
        this.suppliers = suppliers;
    }

    public TensorSupplier(Supplier<Matrix> supplier) {
        this.supplier = supplier;
        this.suppliers = new Supplier[0];
    }

    @Override
    public Tensor get() {
        if (supplier == null) {
            return new TensorImpl(new Matrix[0]);
        }
        // One slot for the first supplier plus one per extra supplier, e.g. two extras give three
        // matrices.
        Matrix[] values = new Matrix[suppliers.length + 1];
        values[0] = supplier.get();
        for (int i = 0; i < suppliers.length; i++) {
            values[i + 1] = suppliers[i].get();
        }
        return new TensorImpl(values);
    }
}
