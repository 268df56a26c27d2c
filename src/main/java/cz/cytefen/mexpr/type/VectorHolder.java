/*
 * A mutable Vector: an inner variable that a function sets to each row before evaluating its
 * expression.
 */
package cz.cytefen.mexpr.type;

import java.util.function.Supplier;

public class VectorHolder implements Supplier<Vector> {
    private Vector value;

    public void accept(Vector value) {
        this.value = value;
    }

    @Override
    public Vector get() {
        return value;
    }
}
