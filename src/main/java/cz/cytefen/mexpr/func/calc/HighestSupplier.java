/*
 * Finds the candidate in a vector that maximizes an expression. Each candidate is written into the
 * inner variable holder, the expression is evaluated, and the candidate with the greatest result
 * so far is kept. The holder is left set to the last candidate.
 */
package cz.cytefen.mexpr.func.calc;

import cz.cytefen.mexpr.type.DoubleHolder;
import cz.cytefen.mexpr.type.Vector;
import cz.cytefen.mexpr.util.Desc;
import cz.cytefen.mexpr.util.FuncTag;
import cz.cytefen.mexpr.util.FunctionalSupplier;
import cz.cytefen.mexpr.util.InnerVariable;
import cz.cytefen.mexpr.util.UseInnerVariable;

import java.util.function.Supplier;

/**
 * {@code highest(...)} implementation
 * 
 */
@FunctionalSupplier(name = "highest", tags = { FuncTag.VECTOR_ARG }, description = "Returns the input value that gives the highest result of expression. The values parameter is a Vector of candidate X values; var is the inner variable set to each candidate before evaluating expression.")
public class HighestSupplier implements Supplier<Double> {

    private Supplier<Double> supplier;
    private DoubleHolder variableSupplier;

    private Supplier<Vector> inputVectorSupplier;

    public HighestSupplier(@Desc("expression") @UseInnerVariable Supplier<Double> supplier,
            @Desc("var") @InnerVariable DoubleHolder variableSupplier, @Desc("values") Supplier<Vector> inputVectorSupplier) {
        this.supplier = supplier;
        this.variableSupplier = variableSupplier;
        this.inputVectorSupplier = inputVectorSupplier;
    }

    @Override
    public Double get() {
        // NaN marks that there is no winner yet, so an empty vector returns NaN.
        double highestY = Double.NaN;
        double highestX = Double.NaN;
        Vector vector = inputVectorSupplier.get();
        int size = vector.size();
        for (int i = 0; i < size; i++) {
            double x = vector.get(i);
            variableSupplier.accept(x);
            Double y = supplier.get();
            // Strict > keeps the earliest candidate on ties. A NaN result is skipped once a winner
            // exists, but a NaN from the first candidate is replaced by the next one. Values [1,
            // 2, 3] with -(x-2)^2 give -1, 0, -1 and return 2.
            if (Double.isNaN(highestY) || y > highestY) {
                highestY = y;
                highestX = x;
            }
        }
        return highestX;
    }

}
