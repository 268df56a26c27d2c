/*
 * Locates the extreme of an expression inside a bracket by trisection: the bracket keeps the third
 * of its width whose inner point ranks worse under the comparator cut off, until it is no wider
 * than the requested width or cannot shrink in double precision. Every evaluation writes the
 * position into the inner variable holder first.
 */
package cz.cytefen.mexpr.util;

import cz.cytefen.mexpr.type.DoubleHolder;

import java.util.Comparator;
import java.util.function.Supplier;

public class TrisectExtreme {

	/**
	 * Ranks greater values first, so the extreme found is a maximum.
	 */
	public static final Comparator<Double> HIGHEST_COMP = Comparator.reverseOrder();

	/**
	 * Ranks lower values first, so the extreme found is a minimum.
	 */
	public static final Comparator<Double> LOWEST_COMP = Comparator.naturalOrder();

	/**
	 * Trisects to double precision and returns null when the bracket holds no extreme that ranks at
	 * least as well as both of its ends.
	 */
	public static Double extremeOrNull(DoubleHolder variable, Supplier<Double> supplier, double from, double to,
			Comparator<Double> comp) {
		return extreme(variable, supplier, from, to, comp, 0d, true);
	}

	/**
	 * @param width the bracket width at which trisection stops; 0 runs it to double precision
	 * @param orNull return null instead of the position when the found value ranks worse than the
	 *        value at either end of the bracket
	 * @return position of the extreme
	 */
	public static Double extreme(DoubleHolder variable, Supplier<Double> supplier, double from, double to,
			Comparator<Double> comp, double width, boolean orNull) {
		double left = from;
		double right = to;
		while (right - left > width) {
			double leftThird = left + (right - left) / 3d;
			double rightThird = right - (right - left) / 3d;
			if (leftThird <= left || rightThird >= right || leftThird >= rightThird) {
				break;
			}
			if (comp.compare(valueAt(variable, supplier, leftThird), valueAt(variable, supplier, rightThird)) <= 0) {
				right = rightThird;
			} else {
				left = leftThird;
			}
		}
		double x = left / 2d + right / 2d;
		if (orNull) {
			double y = valueAt(variable, supplier, x);
			if (comp.compare(y, valueAt(variable, supplier, from)) > 0
					|| comp.compare(y, valueAt(variable, supplier, to)) > 0) {
				return null;
			}
		}
		return x;
	}

	private static double valueAt(DoubleHolder variable, Supplier<Double> supplier, double x) {
		variable.accept(x);
		return supplier.get();
	}

}
