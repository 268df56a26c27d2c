/*
 * An input x paired with the result y of an expression at x, of any type.
 */
package cz.cytefen.mexpr.type;

public record Result(double x, Object y) {
}
