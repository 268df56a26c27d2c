/*
 * Solves left = right without a user step by treating roots as minima of |left - right| and
 * reusing the decade scan of LocalExtremesByOrderBase, with a step of one hundredth of each
 * decade's upper magnitude. Brackets are refined on |left - right|, then candidates are kept only
 * when the two sides match within a mixed absolute and relative tolerance. When enough roots are
 * found, a periodic reduction is accepted only if shifting sample points by the candidate period
 * reproduces the signed residual. The shared variable holder is written during scanning, and the
 * period check restores it afterwards.
 */
package cz.cytefen.mexpr.func.calc;

import cz.cytefen.mexpr.arit.adapter.LeftRightAbsDiffAdapter;
import cz.cytefen.mexpr.type.DoubleHolder;
import cz.cytefen.mexpr.type.Vector;
import cz.cytefen.mexpr.type.VectorImpl;
import cz.cytefen.mexpr.util.Desc;
import cz.cytefen.mexpr.util.FunctionalSupplier;
import cz.cytefen.mexpr.util.InnerVariable;
import cz.cytefen.mexpr.util.PeriodicRootReducer;
import cz.cytefen.mexpr.util.TrisectExtreme;
import cz.cytefen.mexpr.util.UseInnerVariable;

import java.util.List;
import java.util.function.Supplier;

@FunctionalSupplier(name = "solve", description = "Solves the equation left = right, where left and right are "
        + "expressions and var is their inner variable. The from and to parameters bound the search range, "
        + "including the lower bound and excluding the upper bound. If from and to are omitted, the search range "
        + "is [-1e100, 1e100). Periodically repeating solutions are reduced to one detected period of left - right.")
public class SolveAutostepSupplier extends LocalExtremesByOrderBase {
    /**
     * Absolute part of the root tolerance; it dominates when both sides are near zero.
     */
    private static final double ABSOLUTE_TOLERANCE = 1e-7;
    private static final double RELATIVE_TOLERANCE = 1e-9;
    /**
     * Relative tolerance for matching residuals one period apart during the periodicity check.
     */
    private static final double PERIOD_RELATIVE_TOLERANCE = 1e-6;
    /**
     * Number of probe pairs tested for each candidate period.
     */
    private static final int PERIOD_PROBES = 8;

    private final Supplier<Double> leftSupplier;
    private final Supplier<Double> rightSupplier;
    private final DoubleHolder variableSupplier;

    public SolveAutostepSupplier(
            @Desc("left") @UseInnerVariable Supplier<Double> leftSupplier,
            @Desc("right") @UseInnerVariable Supplier<Double> rightSupplier,
            @Desc("var") @InnerVariable DoubleHolder variableSupplier,
            @Desc("from") Supplier<Double> fromSupplier,
            @Desc("to") Supplier<Double> toSupplier) {
        super(new LeftRightAbsDiffAdapter(leftSupplier, rightSupplier), variableSupplier, fromSupplier, toSupplier,
                TrisectExtreme.LOWEST_COMP);
        this.leftSupplier = leftSupplier;
        this.rightSupplier = rightSupplier;
        this.variableSupplier = variableSupplier;
    }

    public SolveAutostepSupplier(
            @Desc("left") @UseInnerVariable Supplier<Double> leftSupplier,
            @Desc("right") @UseInnerVariable Supplier<Double> rightSupplier,
            @Desc("var") @InnerVariable DoubleHolder variableSupplier) {
        // The default bounds make the scan cover decades up to 1e100 on each side, with roughly a
        // hundred samples per decade.
        this(leftSupplier, rightSupplier, variableSupplier, () -> -1e100, () -> 1e100);
    }

    @Override
    protected Double refineExtreme(double from, double to) {
        // Refinement uses the absolute residual computed here from both sides rather than the
        // adapter passed to the base class.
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
        // Writing the candidate into the holder is required before evaluating either side.
        variableSupplier.accept(value);
        double left = leftSupplier.get();
        double right = rightSupplier.get();
        if (!Double.isFinite(left) || !Double.isFinite(right)) {
            return false;
        }
        // Tolerance grows with the larger side magnitude: for left=1000, right=1000.0000005 the
        // limit is 1e-7 + 1e-9*1000.0000005 ≈ 1.1e-6, and the difference 5e-7 passes.
        double scale = Math.max(Math.abs(left), Math.abs(right));
        return Math.abs(left - right) <= ABSOLUTE_TOLERANCE + RELATIVE_TOLERANCE * scale;
    }

    @Override
    protected Vector reduceResult(List<Double> values) {
        // At least four roots are needed; the span between the smallest and largest root bounds
        // the probes used to check a period.
        if (values.size() >= 4) {
            double from = values.stream().mapToDouble(Double::doubleValue).min().orElseThrow();
            double to = values.stream().mapToDouble(Double::doubleValue).max().orElseThrow();
            PeriodicRootReducer.Result reduced = PeriodicRootReducer.reduce(values,
                    period -> preservesResidual(period, from, to));
            if (reduced.detected()) {
                values = reduced.roots();
            }
        }
        return new VectorImpl(values.stream().mapToDouble(Double::doubleValue).sorted().toArray());
    }

    /**
     * Accepts a period when the signed residual at x and at x + period agree for every probe x
     * taken from [from, to - period]; a span shorter than one period is rejected outright.
     */
    private boolean preservesResidual(double period, double from, double to) {
        double lastFrom = to - period;
        if (lastFrom <= from) {
            return false;
        }
        // The holder value is saved so the finally block can restore it even when a probe returns
        // early.
        double previousX = variableSupplier.get();
        try {
            double scale = 0d;
            double maximumDifference = 0d;
            for (int i = 1; i <= PERIOD_PROBES; i++) {
                // Multiples of the fractional part of the golden ratio spread probes over [0,1)
                // without repeats: 0.618, 0.236, 0.854, ...
                double fraction = (i * 0.6180339887498949d) % 1d;
                // Interpolates between from and lastFrom, so x + period never passes to.
                double x = Math.fma(fraction, lastFrom, (1d - fraction) * from);
                double shiftedX = x + period;
                // A period too small to move x, or an overflowed shift, cannot be checked, so it
                // is rejected.
                if (!Double.isFinite(x) || !Double.isFinite(shiftedX) || shiftedX <= x) {
                    return false;
                }
                double value = residualAt(x);
                double shiftedValue = residualAt(shiftedX);
                if (!Double.isFinite(value) || !Double.isFinite(shiftedValue)) {
                    return false;
                }
                scale = Math.max(scale, Math.max(Math.abs(value), Math.abs(shiftedValue)));
                maximumDifference = Math.max(maximumDifference, Math.abs(value - shiftedValue));
            }
            // The allowed difference is relative to the largest residual seen, plus 16 ulps so
            // that residuals near zero still pass; with scale 2 it is about 2e-6.
            return maximumDifference <= PERIOD_RELATIVE_TOLERANCE * scale + 16d * Math.ulp(scale);
        } finally {
            variableSupplier.accept(previousX);
        }
    }

    private double residualAt(double x) {
        variableSupplier.accept(x);
        // Signed difference is used here, unlike the absolute one in refinement, so a sign flip
        // one period later breaks periodicity.
        return leftSupplier.get() - rightSupplier.get();
    }

    @Override
    protected double calcStep(double decadeEnd) {
        // For the decade up to 10 the step is 0.1; for [0,1) it is 0.01.
        return decadeEnd / 100d;
    }
}
