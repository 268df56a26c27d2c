/*
 * A Vector over an array of doubles, which it keeps without copying.
 */
package cz.cytefen.mexpr.type;

import java.util.Arrays;

public class VectorImpl implements Vector {
    private final double[] values;

    public VectorImpl(double[] values) {
        this.values = values;
    }

    @Override
    public double get(int index) {
        return values[index];
    }

    @Override
    public int size() {
        return values.length;
    }

    @Override
    public String toString() {
        return Arrays.toString(values);
    }
}
