/*
 * Maps each row of a matrix through a vector-valued expression and returns a new matrix whose rows
 * are the results, in input order. Each row is stored in the shared holder before the expression
 * call that depends on it. After get returns, the holder still contains the final row.
 */
package cz.cytefen.mexpr.func.oper;

import cz.cytefen.mexpr.exception.run.EvalInterruptedException;
import cz.cytefen.mexpr.type.Matrix;
import cz.cytefen.mexpr.type.MatrixImpl;
import cz.cytefen.mexpr.type.Vector;
import cz.cytefen.mexpr.type.VectorHolder;
import cz.cytefen.mexpr.util.Desc;
import cz.cytefen.mexpr.util.FuncTag;
import cz.cytefen.mexpr.util.FunctionalSupplier;
import cz.cytefen.mexpr.util.InnerVariable;
import cz.cytefen.mexpr.util.UseInnerVariable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

@FunctionalSupplier(name = "foreach", tags = FuncTag.VECTOR_ARG, description = "Evaluates expression for each item in "
		+ "the input Matrix values and returns a Matrix of results. The var parameter is the inner variable set to each "
		+ "input Vector; expression must return a Vector.")
public class ForeachMatrixSupplier implements Supplier<Matrix> {
	
	private Supplier<Vector> supplier;
	
	private VectorHolder itemHolder;
	
	private Supplier<Matrix> matrixSupplier;

	public ForeachMatrixSupplier(@Desc("expression") @UseInnerVariable Supplier<Vector> supplier,
			@Desc("var") @InnerVariable VectorHolder itemHolder,
			@Desc("values") Supplier<Matrix> matrixSupplier) {
		this.supplier = supplier;
		this.itemHolder = itemHolder;
		this.matrixSupplier = matrixSupplier;
	}
	
	@Override
	public Matrix get() {
		Thread currentThread = Thread.currentThread();
		Matrix matrix = matrixSupplier.get();
		int size = matrix.size();
		List<Vector> resultVectors = new ArrayList<>();
		for (int i = 0; i < size; i++) {
			// Must come before supplier.get() so the expression sees the current row rather than
			// the previous one.
			itemHolder.accept(matrix.get(i));
			resultVectors.add(supplier.get());
			if (currentThread.isInterrupted()) {
				throw new EvalInterruptedException("foreach interrupted");
			}
		}
		// The result has as many rows as the input; a zero-row input gives an empty matrix.
		return new MatrixImpl(resultVectors.toArray(new Vector[resultVectors.size()]));
	}

}
