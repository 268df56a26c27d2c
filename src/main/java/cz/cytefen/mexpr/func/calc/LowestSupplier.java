/*
 * Picks, from a vector of candidate X values, the one where the expression evaluates lowest, by
 * writing each candidate into the shared variable holder and evaluating the expression there.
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

@FunctionalSupplier(name = "lowest", tags = { FuncTag.VECTOR_ARG }, description = "Returns the input value that gives the "
        + "lowest result of expression. The values parameter is a Vector of candidate X values; var is the inner "
        + "variable set to each candidate before evaluating expression.")
public class LowestSupplier implements Supplier<Double> {
    
    private Supplier<Double> supplier;
    
    private DoubleHolder variableSupplier;
    
    private Supplier<Vector> inputVectorSupplier;
    

    public LowestSupplier(
            @Desc("expression") @UseInnerVariable Supplier<Double> supplier,
            @Desc("var") @InnerVariable DoubleHolder variableSupplier,
            @Desc("values") Supplier<Vector> inputVectorSupplier) {
        this.supplier = supplier;
        this.variableSupplier = variableSupplier;
        this.inputVectorSupplier = inputVectorSupplier;
    }

    @Override
    public Double get() {
        // NaN marks that no candidate has been kept yet, so an empty vector returns NaN.
        double lowestY = Double.NaN;
        double lowestX = Double.NaN;
        Vector vector = inputVectorSupplier.get();
        int size = vector.size();
        for (int i = 0; i < size; i++) {
            double x = vector.get(i);
            // The holder is left at the last candidate after the loop, not at the returned X.
            variableSupplier.accept(x);
            Double y = supplier.get();
            // Strict less-than keeps the earliest of equal results; for values 3, 1, 1 at X 0, 1,
            // 2 the answer is X=1.
            if (Double.isNaN(lowestY) || y < lowestY) {
                lowestY = y;
                lowestX = x;
            }
        }
        return lowestX;
    }

}
