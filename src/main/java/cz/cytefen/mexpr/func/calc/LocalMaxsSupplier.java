/*
 * Registers localMaxs, which passes the expression, variable, bounds and step unchanged to
 * LocalExtremesBase with TrisectExtreme.HIGHEST_COMP as the ordering.
 */
package cz.cytefen.mexpr.func.calc;

import cz.cytefen.mexpr.type.DoubleHolder;
import cz.cytefen.mexpr.util.Desc;
import cz.cytefen.mexpr.util.FunctionalSupplier;
import cz.cytefen.mexpr.util.InnerVariable;
import cz.cytefen.mexpr.util.TrisectExtreme;
import cz.cytefen.mexpr.util.UseInnerVariable;

import java.util.function.Supplier;

@FunctionalSupplier(name = "localMaxs", description = "Returns X values of local maxima of expression over "
        + "the range bounded by from and to, including the lower bound and excluding the upper bound. "
        + "The var parameter is the inner variable representing X; step is the sampling interval. "
        + "The step must be small enough - half of the expected period, "
        + "see also Nyquist theorem.")
public class LocalMaxsSupplier extends LocalExtremesBase {

    public LocalMaxsSupplier(
            @Desc("expression") @UseInnerVariable Supplier<Double> supplier,
            @Desc("var") @InnerVariable DoubleHolder variableSupplier,
            @Desc("from") Supplier<Double> fromSupplier,
            @Desc("to") Supplier<Double> toSupplier,
            @Desc("step") Supplier<Double> stepSupplier) {
        // Only the comparator differs from LocalMinsSupplier; the rest of the behaviour comes from
        // LocalExtremesBase.
        super(supplier, variableSupplier, fromSupplier, toSupplier, stepSupplier, TrisectExtreme.HIGHEST_COMP);
    }
}
