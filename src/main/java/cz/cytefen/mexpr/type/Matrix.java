/*
 * Exposes a grid of numbers as rows, each a Vector fetched by index.
 */
package cz.cytefen.mexpr.type;

public interface Matrix {
    Vector get(int rowIndex);

    int size();
}
