/*
 * Applies a double-valued expression to each element of a vector and returns a new vector of the
 * results, in the same order and of the same length. Each element is loaded into the shared double
 * holder before the expression runs. Every result is checked to be a Double, and evaluation stops
 * early on a thread interrupt.
 */
package cz.cytefen.mexpr.func.oper;

import cz.cytefen.mexpr.exception.run.EvalInterruptedException;
import cz.cytefen.mexpr.exception.run.InvalidValueException;
import cz.cytefen.mexpr.type.DoubleHolder;
import cz.cytefen.mexpr.type.Vector;
import cz.cytefen.mexpr.type.VectorImpl;
import cz.cytefen.mexpr.util.Desc;
import cz.cytefen.mexpr.util.FuncTag;
import cz.cytefen.mexpr.util.FunctionalSupplier;
import cz.cytefen.mexpr.util.InnerVariable;
import cz.cytefen.mexpr.util.UseInnerVariable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

@FunctionalSupplier(name = "foreach", tags = FuncTag.VECTOR_ARG, description = "Evaluates expression for each item "
		+ "in the input Vector values and returns a Vector of results. The var parameter is the inner variable set "
		+ "to each input double; expression must return a double. Example: foreach(x * 10, x, vector(1, 2, 3, 4, 5)).")
public class ForeachVectorSupplier implements Supplier<Vector> {
	
	private Supplier<Double> supplier;
	
	private DoubleHolder itemHolder;
	
	private Supplier<Vector> vectorSupplier;

	public ForeachVectorSupplier(@Desc("expression") @UseInnerVariable Supplier<Double> supplier,
			@Desc("var") @InnerVariable DoubleHolder itemHolder,
			@Desc("values") Supplier<Vector> vectorSupplier) {
		this.supplier = supplier;
		this.itemHolder = itemHolder;
		this.vectorSupplier = vectorSupplier;
	}
	
	@Override
	public Vector get() {
		Thread currentThread = Thread.currentThread();
		Vector vector = vectorSupplier.get();
		int size = vector.size();
		List<Double> resultDoubles = new ArrayList<>();
		for (int i = 0; i < size; i++) {
			itemHolder.accept(vector.get(i));
			// Taken as Object so that a non-Double result slipping past the erased generic type is
			// caught here. It is reported as an InvalidValueException naming its class, or null,
			// instead of failing at the cast below.
			Object value = supplier.get();
			if (!(value instanceof Double)) {
				throw new InvalidValueException("Expected that expression will return a Double value but returned "
						+ (value == null ? "null" : value.getClass()));
			}
			resultDoubles.add((Double) value);
			if (currentThread.isInterrupted()) {
				throw new EvalInterruptedException("foreach interrupted");
			}
		}
		// Unboxes the collected results into a primitive array; for example, input (1, 2, 3) with
		// expression x + 1 gives (2, 3, 4).
		return new VectorImpl(resultDoubles.stream().mapToDouble(Double::doubleValue).toArray());
	}

}
