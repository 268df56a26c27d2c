/*
 * The results of an expression evaluated over a Vector, in input order.
 */
package cz.cytefen.mexpr.type;

import java.util.List;

public record VectorResults(List<Result> results) {
}
