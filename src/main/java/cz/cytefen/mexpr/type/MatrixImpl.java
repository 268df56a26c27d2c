/*
 * A Matrix over an array of row vectors, which it keeps without copying.
 */
package cz.cytefen.mexpr.type;

import java.util.Arrays;

public class MatrixImpl implements Matrix {
    private final Vector[] rows;

    public MatrixImpl(Vector[] rows) {
        this.rows = rows;
    }

    @Override
    public Vector get(int rowIndex) {
        return rows[rowIndex];
    }

    @Override
    public int size() {
        return rows.length;
    }

    @Override
    public String toString() {
        return Arrays.toString(rows);
    }
}
