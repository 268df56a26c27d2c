/*
 * Exposes an indexed sequence of doubles, with its element count from size.
 */
package cz.cytefen.mexpr.type;

public interface Vector {
    double get(int index);

    int size();
}
