/*
 * The points of an expression sampled over a Vector, in input order.
 */
package cz.cytefen.mexpr.type;

import java.util.List;

public record VectorPoints(List<Point> points) {
}
