/*
 * Flags that can be attached to a function through FunctionalSupplier's tags.
 */
package cz.cytefen.mexpr.util;

public enum FuncTag {
    VECTOR_ARG, RADIAN_INPUT, RADIAN_OUTPUT
}
