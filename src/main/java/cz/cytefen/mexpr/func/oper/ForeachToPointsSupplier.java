/*
 * Samples a double-valued expression at each element of a vector and produces a list of points, in
 * input order: x is the input element and y is the expression result. Each element is placed into
 * the shared double holder before the expression is evaluated. The result is type-checked at
 * runtime before it is stored.
 */
package cz.cytefen.mexpr.func.oper;

import cz.cytefen.mexpr.exception.run.EvalInterruptedException;
import cz.cytefen.mexpr.exception.run.InvalidValueException;
import cz.cytefen.mexpr.type.DoubleHolder;
import cz.cytefen.mexpr.type.Point;
import cz.cytefen.mexpr.type.Vector;
import cz.cytefen.mexpr.type.VectorPoints;
import cz.cytefen.mexpr.util.Desc;
import cz.cytefen.mexpr.util.FuncTag;
import cz.cytefen.mexpr.util.FunctionalSupplier;
import cz.cytefen.mexpr.util.InnerVariable;
import cz.cytefen.mexpr.util.UseInnerVariable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

@FunctionalSupplier(name = "foreachToPoints", tags = FuncTag.VECTOR_ARG, description = "Evaluates expression for "
		+ "each X value in the Vector values and returns points pairing each input with its result. The "
		+ "expression must produce a double Y value; var is the inner variable set sequentially to each X value. "
		+ "Example: foreachToPoints(x * 10, x, vector(2, 3, 4)) will return point(2, 20), point(3, 30), point(4, 40).")
public class ForeachToPointsSupplier implements Supplier<VectorPoints> {
	
	private Supplier<Double> supplier;
	
	private DoubleHolder itemHolder;
	
	private Supplier<Vector> vectorSupplier;

	public ForeachToPointsSupplier(@Desc("expression") @UseInnerVariable Supplier<Double> supplier,
			@Desc("var") @InnerVariable DoubleHolder itemHolder,
			@Desc("values") Supplier<Vector> vectorSupplier) {
		this.supplier = supplier;
		this.itemHolder = itemHolder;
		this.vectorSupplier = vectorSupplier;
	}
	
	@Override
	public VectorPoints get() {
		Thread currentThread = Thread.currentThread();
		Vector vector = vectorSupplier.get();
		int size = vector.size();
		List<Point> resultList = new ArrayList<>();
		for (int i = 0; i < size; i++) {
			double x = vector.get(i);
			itemHolder.accept(x);
			// Read as Object because generic erasure lets the supplier return a non-Double despite
			// its declared type. The check below turns that into an InvalidValueException naming
			// the actual class, or null.
			Object y = supplier.get();
			if (!(y instanceof Double)) {
				throw new InvalidValueException("Expected that expression will return a Double value but returned "
						+ (y == null ? "null" : y.getClass()));
			}
			// The cast unboxes, and x is the exact value given to the holder; for example, input 2.5
			// with result 7.0 becomes a point at (2.5, 7.0).
			resultList.add(new Point(x, (Double) y));
			if (currentThread.isInterrupted()) {
				throw new EvalInterruptedException("foreachToPoints interrupted");
			}
		}
		return new VectorPoints(resultList);
	}

}
