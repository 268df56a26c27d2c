/*
 * Solves left = right with a caller-given step by handing an adapter over both sides, the bounds,
 * the step and TrisectExtreme.LOWEST_COMP to LocalExtremesBase, so roots are sought as minima.
 * Brackets are refined on |left - right| evaluated directly, and a candidate counts as a root only
 * when both sides are finite and their difference fits the tolerance that mixes absolute and
 * relative parts.
 */
package cz.cytefen.mexpr.func.calc;

import cz.cytefen.mexpr.arit.adapter.LeftRightAbsDiffAdapter;
import cz.cytefen.mexpr.type.DoubleHolder;
import cz.cytefen.mexpr.util.Desc;
import cz.cytefen.mexpr.util.FunctionalSupplier;
import cz.cytefen.mexpr.util.InnerVariable;
import cz.cytefen.mexpr.util.TrisectExtreme;
import cz.cytefen.mexpr.util.UseInnerVariable;

import java.util.function.Supplier;

@FunctionalSupplier(name = "solve", description = "Solves the equation left = right, where left and right are "
        + "expressions and var is their inner variable. The from and to parameters bound the search range, "
        + "including the lower bound and excluding the upper bound; step is the sampling interval. "
        + "Solutions must satisfy an absolute tolerance of 1e-7 plus a relative tolerance of 1e-9 "
        + "of the larger side magnitude. Without these parameters, "
        + "the range is -1000000 to 1000000 with step 1. "
        + "The step must be small enough - half of the expected period, see also Nyquist theorem.")
public class SolveSupplier extends LocalExtremesBase {
    /**
     * Absolute part of the root tolerance; it dominates when both sides are near zero.
     */
    private static final double ABSOLUTE_TOLERANCE = 1e-7;
    private static final double RELATIVE_TOLERANCE = 1e-9;

    /**
     * Both sides are kept as well as the adapter so that refinement and acceptance can evaluate
     * them separately.
     */
    private final Supplier<Double> leftSupplier;
    private final Supplier<Double> rightSupplier;
    private final DoubleHolder variableSupplier;

    public SolveSupplier(
            @Desc("left") @UseInnerVariable Supplier<Double> leftSupplier,
            @Desc("right") @UseInnerVariable Supplier<Double> rightSupplier,
            @Desc("var") @InnerVariable DoubleHolder variableSupplier,
            @Desc("from") Supplier<Double> fromSupplier,
            @Desc("to") Supplier<Double> toSupplier,
            @Desc("step") Supplier<Double> stepSupplier) {
        super(new LeftRightAbsDiffAdapter(leftSupplier, rightSupplier), variableSupplier, fromSupplier, toSupplier,
                stepSupplier, TrisectExtreme.LOWEST_COMP);
        this.leftSupplier = leftSupplier;
        this.rightSupplier = rightSupplier;
        this.variableSupplier = variableSupplier;
    }

    @Override
    protected Double refineExtreme(double from, double to) {
        // Refinement evaluates the absolute residual from the two sides directly rather than
        // through the adapter.
        return TrisectExtreme.extreme(variableSupplier,
                () -> Math.abs(leftSupplier.get() - rightSupplier.get()),
                from,
                to,
                TrisectExtreme.LOWEST_COMP,
                0d,
                true);
    }

    @Override
    protected boolean acceptsExtreme(double value) {
        // The candidate must be written into the holder before either side is evaluated.
        variableSupplier.accept(value);
        double left = leftSupplier.get();
        double right = rightSupplier.get();
        // Non-finite sides, such as a pole where both sides overflow, never count as a root.
        if (!Double.isFinite(left) || !Double.isFinite(right)) {
            return false;
        }
        double scale = Math.max(Math.abs(left), Math.abs(right));
        // For left=1e6 and right=1e6+5e-4 the limit is 1e-7 + 1e-9*(1e6+5e-4) ≈ 1.0001e-3, so the
        // difference 5e-4 is accepted.
        return Math.abs(left - right) <= ABSOLUTE_TOLERANCE + RELATIVE_TOLERANCE * scale;
    }
}
