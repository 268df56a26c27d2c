/*
 * Builds a Matrix from vector-valued suppliers: each get call evaluates every supplier in order,
 * the first one and then the varargs, and passes the results as the rows of a new MatrixImpl.
 * Without a first supplier the result is an empty matrix.
 */
package cz.cytefen.mexpr.func;

import cz.cytefen.mexpr.type.Matrix;
import cz.cytefen.mexpr.type.MatrixImpl;
import cz.cytefen.mexpr.type.Vector;
import cz.cytefen.mexpr.util.FuncTag;
import cz.cytefen.mexpr.util.FunctionalSupplier;

import java.util.function.Supplier;

/**
 * {@code matrix(...)} implementation
 * 
 */
@FunctionalSupplier(name = "matrix", tags = { FuncTag.VECTOR_ARG }, description = "Creates a Matrix, a collection of Vector values. Use [[1, 2], [3, 4]] to create a matrix with square brackets.")
public class MatrixSupplier implements Supplier<Matrix> {
    // First row; it is null only after the no-argument constructor, and then get returns an empty
    // matrix.
    private Supplier<Vector> supplier;
    // Rows after the first, in argument order; the one- and zero-argument constructors store an
    // empty array here.
    private Supplier<Vector>[] suppliers;

    public MatrixSupplier() {
        supplier = null;
        suppliers = new Supplier[0];
    }

    @SafeVarargs
    public MatrixSupplier(Supplier<Vector> supplier, Supplier<Vector>... suppliers) {
        this.supplier = supplier;
        this.suppliers = suppliers;
    }

    public MatrixSupplier(Supplier<Vector> supplier) {
        this.supplier = supplier;
        this.suppliers = new Supplier[0];
    }

    @Override
    public Matrix get() {
        if (supplier == null) {
            return new MatrixImpl(new Vector[0]);
        }
        // One slot for the first supplier plus one per extra supplier, e.g. three extras give four
        // rows.
        Vector[] values = new Vector[suppliers.length + 1];
        values[0] = supplier.get();
        for (int i = 0; i < suppliers.length; i++) {
            values[i + 1] = suppliers[i].get();
        }
        return new MatrixImpl(values);
    }
}
