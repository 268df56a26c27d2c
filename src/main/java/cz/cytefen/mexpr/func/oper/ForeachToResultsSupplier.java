/*
 * Evaluates an expression of any result type at each element of a vector and pairs each element
 * with its raw result, keeping input order. The element is placed into the shared double holder
 * before each evaluation. Unlike the point-producing variant, there is no type check, so a null or
 * any object is stored as it is.
 */
package cz.cytefen.mexpr.func.oper;

import cz.cytefen.mexpr.exception.run.EvalInterruptedException;
import cz.cytefen.mexpr.type.DoubleHolder;
import cz.cytefen.mexpr.type.Result;
import cz.cytefen.mexpr.type.Vector;
import cz.cytefen.mexpr.type.VectorResults;
import cz.cytefen.mexpr.util.Desc;
import cz.cytefen.mexpr.util.FuncTag;
import cz.cytefen.mexpr.util.FunctionalSupplier;
import cz.cytefen.mexpr.util.InnerVariable;
import cz.cytefen.mexpr.util.UseInnerVariable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

@FunctionalSupplier(name = "foreachToResults", tags = FuncTag.VECTOR_ARG, description = "Evaluates expression for "
		+ "each X value in the Vector values and pairs each input with its result. The expression may produce a "
		+ "result of any type; var is the inner variable set sequentially to each X value. Example: "
		+ "foreachToResults(calcCoord(x), x, vector(2, 3, 4)).")
public class ForeachToResultsSupplier implements Supplier<VectorResults> {
	
	private Supplier<Object> supplier;
	
	private DoubleHolder itemHolder;
	
	private Supplier<Vector> vectorSupplier;

	public ForeachToResultsSupplier(@Desc("expression") @UseInnerVariable Supplier<Object> supplier,
			@Desc("var") @InnerVariable DoubleHolder itemHolder,
			@Desc("values") Supplier<Vector> vectorSupplier) {
		this.supplier = supplier;
		this.itemHolder = itemHolder;
		this.vectorSupplier = vectorSupplier;
	}
	
	@Override
	public VectorResults get() {
		Thread currentThread = Thread.currentThread();
		Vector vector = vectorSupplier.get();
		int size = vector.size();
		List<Result> resultList = new ArrayList<>();
		for (int i = 0; i < size; i++) {
			double x = vector.get(i);
			itemHolder.accept(x);
			// Whatever the expression returns, including null or a non-numeric object, goes into
			// the Result unconverted.
			Object y = supplier.get();
			resultList.add(new Result(x, y));
			// Interrupts are polled only after an item has been evaluated and stored, so this
			// check does not cut a long-running expression short mid-evaluation.
			if (currentThread.isInterrupted()) {
				throw new EvalInterruptedException("foreachToResults interrupted");
			}
		}
		return new VectorResults(resultList);
	}

}
