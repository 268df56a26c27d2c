/*
 * Exposes an indexed stack of Matrix objects, with their count from size.
 */
package cz.cytefen.mexpr.type;

public interface Tensor {
    Matrix get(int n);

    int size();
}
