/*
 * A Tensor over an array of matrices, which it keeps without copying.
 */
package cz.cytefen.mexpr.type;

import java.util.Arrays;

public class TensorImpl implements Tensor {
    private final Matrix[] matrices;

    public TensorImpl(Matrix[] matrices) {
        this.matrices = matrices;
    }

    @Override
    public Matrix get(int n) {
        return matrices[n];
    }

    @Override
    public int size() {
        return matrices.length;
    }

    @Override
    public String toString() {
        return Arrays.toString(matrices);
    }
}
