/*
 * Evaluates one double-valued expression per row of a matrix and gathers the results, in row
 * order, into a new vector. Each row is written into the shared inner-variable holder just before
 * the expression supplier is called, so that order must hold. After get returns, the holder still
 * contains the last row.
 */
package cz.cytefen.mexpr.func.oper;

import cz.cytefen.mexpr.exception.run.EvalInterruptedException;
import cz.cytefen.mexpr.type.Matrix;
import cz.cytefen.mexpr.type.Vector;
import cz.cytefen.mexpr.type.VectorHolder;
import cz.cytefen.mexpr.type.VectorImpl;
import cz.cytefen.mexpr.util.Desc;
import cz.cytefen.mexpr.util.FuncTag;
import cz.cytefen.mexpr.util.FunctionalSupplier;
import cz.cytefen.mexpr.util.InnerVariable;
import cz.cytefen.mexpr.util.UseInnerVariable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

@FunctionalSupplier(name = "foreachAgg", tags = FuncTag.VECTOR_ARG, description = "Evaluates expression for each item in the input "
		+ "Matrix values and returns a Vector of double results. The var parameter is the inner variable set to each "
		+ "input Vector; expression must return a double. Example: foreachAgg(avg(x), x, matrix(vector(1, 2), vector(3, 4))).")
public class ForeachAggMatrixSupplier implements Supplier<Vector> {
	
	private Supplier<Double> supplier;
	
	private VectorHolder itemHolder;
	
	private Supplier<Matrix> matrixSupplier;

	public ForeachAggMatrixSupplier(@Desc("expression") @UseInnerVariable Supplier<Double> supplier,
			@Desc("var") @InnerVariable VectorHolder itemHolder,
			@Desc("values") Supplier<Matrix> matrixSupplier) {
		this.supplier = supplier;
		this.itemHolder = itemHolder;
		this.matrixSupplier = matrixSupplier;
	}
	
	@Override
	public Vector get() {
		Thread currentThread = Thread.currentThread();
		// The matrix is fetched once per get call; an empty matrix yields an empty vector, with no
		// evaluation and no interrupt check.
		Matrix matrix = matrixSupplier.get();
		int size = matrix.size();
		List<Double> resultDoubles = new ArrayList<>();
		for (int i = 0; i < size; i++) {
			itemHolder.accept(matrix.get(i));
			resultDoubles.add(supplier.get());
			// Checked after each evaluation, so at least one item is processed before an interrupt
			// is noticed; isInterrupted leaves the flag set.
			if (currentThread.isInterrupted()) {
				throw new EvalInterruptedException("foreachAgg interrupted");
			}
		}
		return new VectorImpl(resultDoubles.stream().mapToDouble(Double::doubleValue).toArray());
	}

}
