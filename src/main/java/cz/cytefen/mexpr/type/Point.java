/*
 * An input x paired with the numeric result y of an expression at x.
 */
package cz.cytefen.mexpr.type;

public record Point(double x, double y) {
}
