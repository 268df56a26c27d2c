/*
 * Scans an expression over [from, to) at a fixed step and returns where it has local extremes in
 * the sense of comp. get keeps a sliding window of three samples with differing values. When the
 * middle one ranks before both neighbours under comp, refineExtreme locates the extreme between
 * the outer samples. preferPoint then substitutes the sampled point or a bound if it ranks at
 * least as well, and acceptsExtreme lets a subclass filter the candidate. Every evaluation goes
 * through the shared inner variable holder, and reduceResult builds the final Vector.
 */
package cz.cytefen.mexpr.func.calc;

import cz.cytefen.mexpr.exception.run.EvalInterruptedException;
import cz.cytefen.mexpr.exception.run.EvaluateException;
import cz.cytefen.mexpr.exception.run.InvalidValueException;
import cz.cytefen.mexpr.type.DoubleHolder;
import cz.cytefen.mexpr.type.Vector;
import cz.cytefen.mexpr.type.VectorImpl;
import cz.cytefen.mexpr.util.Desc;
import cz.cytefen.mexpr.util.InnerVariable;
import cz.cytefen.mexpr.util.PeriodicRootReducer;
import cz.cytefen.mexpr.util.TrisectExtreme;
import cz.cytefen.mexpr.util.UseInnerVariable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;

/**
 * Local extremes suppliers base class
 * 
 */
public abstract class LocalExtremesBase implements Supplier<Vector> {
    /**
     * Number of extra index increments allowed when the step is too small to move currX.
     */
    private static final int MAX_ADVANCE_COUNT = 1000;
    /**
     * More than this many accepted extremes triggers a reduction attempt and, failing that, an
     * error.
     */
    private static final int MAX_ROOTS = 100;
    /**
     * Relative tolerance for matching the expression's values one period apart.
     */
    private static final double PERIOD_RELATIVE_TOLERANCE = 1e-6;

    private Supplier<Double> supplier;
    private DoubleHolder variableSupplier;
    private Supplier<Double> fromSupplier;
    private Supplier<Double> toSupplier;
    private Supplier<Double> stepSupplier;
    /**
     * Ranks function values; extremeBetweenPoints treats a sample as an extreme when it ranks
     * strictly before both neighbours.
     */
    private Comparator<Double> comp;

    public LocalExtremesBase(
            @Desc("expression") @UseInnerVariable Supplier<Double> supplier,
            @Desc("var") @InnerVariable DoubleHolder variableSupplier,
            @Desc("From value") Supplier<Double> fromSupplier,
            @Desc("To value (excluding)") Supplier<Double> toSupplier,
            @Desc("Interval") Supplier<Double> stepSupplier,
            Comparator<Double> comp) {
        this.supplier = supplier;
        this.variableSupplier = variableSupplier;
        this.fromSupplier = fromSupplier;
        this.toSupplier = toSupplier;
        this.stepSupplier = stepSupplier;
        this.comp = comp;
    }

    @Override
    public Vector get() {
        Thread currentThread = Thread.currentThread();
        List<Double> values = new ArrayList<>();
        double from = fromSupplier.get();
        double to = toSupplier.get();
        double step = stepSupplier.get();
        if (!Double.isFinite(from) || !Double.isFinite(to)) {
            throw new InvalidValueException("Local extreme bounds must be finite");
        }
        if (!Double.isFinite(step) || step <= 0.0) {
            throw new InvalidValueException("Local extreme step must be finite and positive");
        }
        // The bounds may be given in either order.
        if (from > to) {
            double tmp = from;
            from = to;
            to = tmp;
        }
        if (from == to) {
            return new VectorImpl(new double[0]);
        }
        // A sample one step before from gives an extreme at or just after from a left neighbour;
        // if that position is not finite, from itself is used.
        double prevX = from - step;
        if (!Double.isFinite(prevX)) {
            prevX = from;
        }
        variableSupplier.accept(prevX);
        double prevY = supplier.get();
        double currX = from;
        variableSupplier.accept(currX);
        double currY = supplier.get();
        // Positions are computed as from + k*step with fma instead of repeated addition, so
        // rounding does not accumulate over many steps.
        long sampleIndex = 0;
        while (true) {
            if (currentThread.isInterrupted()) {
                throw new EvalInterruptedException("local extreme interrupted");
            }
            // lastSample is decided before advancing, so the loop takes one sample past the first
            // one at or beyond to, and an extreme just below to still has a right neighbour. From
            // 0 to 1 with step 0.25 samples -0.25, 0, 0.25, 0.5, 0.75, 1.0 and finally 1.25.
            boolean lastSample = currX >= to;
            double nextX = Math.fma(++sampleIndex, step, from);
            if (!Double.isFinite(nextX)) {
                break;
            }
            int tries = 0;
            // When step is below the spacing of doubles near currX, neighbouring indices round to
            // the same x; the index keeps advancing until x moves, up to MAX_ADVANCE_COUNT tries.
            while (nextX == currX) {
                nextX = Math.fma(++sampleIndex, step, from);
                if (!Double.isFinite(nextX)) {
                    return reduceResult(values);
                }
                if (currentThread.isInterrupted()) {
                    throw new EvalInterruptedException("local extreme interrupted");
                }
                tries++;
                if (tries > MAX_ADVANCE_COUNT) {
                    throw new InvalidValueException("Local extreme step cannot advance at " + currX + " for step " + step);
                }
            }
            variableSupplier.accept(nextX);
            double nextY = supplier.get();
            // Equal values leave prev untouched and only move currX, so after a plateau the
            // bracket runs from the last differing sample before it to the first one after it.
            if (nextY != currY) {
                if (extremeBetweenPoints(prevY, currY, nextY)) {
                    Double value = refineExtreme(prevX, nextX);
                    // A null refinement means no extreme could be located inside the bracket, and
                    // the scan fails.
                    if (value == null) {
                        throw new InvalidValueException("Unable to find exact value between " + prevX + " and " + nextX + ", is there a discontinuity?");
                    }
                    // prefer the sampled point and the interval bounds when they are at least as extreme as the refined value
                    value = preferPoint(value, currX);
                    // Bounds are compared only when the bracket straddles them.
                    if (prevX <= from && nextX >= from) {
                        value = preferPoint(value, from);
                    }
                    if (prevX <= to && nextX >= to) {
                        value = preferPoint(value, to);
                    }
                    // to is excluded, so samples outside [from, to) serve only as neighbours.
                    if (value >= from && value < to && acceptsExtreme(value)) {
                        values.add(value);
                        // When the list reaches 101 values it is reduced; if the reduction brings
                        // it down to at most MAX_ROOTS that result is returned, otherwise the scan
                        // fails.
                        if (values.size() > MAX_ROOTS) {
                            Vector reduced = reduceResult(values);
                            if (reduced.size() <= MAX_ROOTS) {
                                return reduced;
                            }
                            throw new EvaluateException("Too much solutions exist in given interval [" + from + ", " + to + "]");
                        }
                    }
                }
                // The window shifts only when the value changes; currX moves below in both cases.
                prevX = currX;
                prevY = currY;
                currY = nextY;
            }
            currX = nextX;
            if (lastSample) {
                break;
            }
        }
        return reduceResult(values);
    }

    /**
     * Converts the collected positions to a Vector; with three or more, PeriodicRootReducer's
     * roots replace them when it reports a period that the expression repeats after.
     */
    private Vector reduceResult(List<Double> values) {
        if (values.size() >= 3) {
            List<Double> found = values;
            PeriodicRootReducer.Result reduced = PeriodicRootReducer.reduce(values,
                    period -> repeatsAfter(period, found));
            if (reduced.detected()) {
                values = reduced.roots();
            }
        }
        return new VectorImpl(values.stream().mapToDouble(Double::doubleValue).toArray());
    }

    /**
     * Accepts a period when the expression has the same value at the midpoint between each two
     * neighbouring positions found and one period after it, so evenly spaced extremes of a function
     * that does not repeat, such as the roots 0, 1, 2 and 3 of x*(x-1)*(x-2)*(x-3), are all kept.
     */
    private boolean repeatsAfter(double period, List<Double> values) {
        double scale = 0d;
        double maximumDifference = 0d;
        for (int i = 1; i < values.size(); i++) {
            double x = values.get(i - 1) / 2d + values.get(i) / 2d;
            variableSupplier.accept(x);
            double value = supplier.get();
            variableSupplier.accept(x + period);
            double shiftedValue = supplier.get();
            if (!Double.isFinite(value) || !Double.isFinite(shiftedValue)) {
                return false;
            }
            scale = Math.max(scale, Math.max(Math.abs(value), Math.abs(shiftedValue)));
            maximumDifference = Math.max(maximumDifference, Math.abs(value - shiftedValue));
        }
        // As in SolveAutostepSupplier, 16 ulps let values near zero pass.
        return maximumDifference <= PERIOD_RELATIVE_TOLERANCE * scale + 16d * Math.ulp(scale);
    }

    /**
     * Subclass hook; the default delegates to TrisectExtreme with the same holder, expression and
     * comparator.
     */
    protected Double refineExtreme(double from, double to) {
        return TrisectExtreme.extremeOrNull(variableSupplier, supplier, from, to, comp);
    }

    /**
     * Subclass filter hook; the default keeps every candidate.
     */
    protected boolean acceptsExtreme(double value) {
        return true;
    }

    /**
     * Evaluates the expression at both positions and returns point when its value is finite and
     * ranks at or before value's under comp, so ties favour the sampled point or bound. Leaves the
     * holder set to point.
     */
    private double preferPoint(double value, double point) {
        variableSupplier.accept(value);
        double y = supplier.get();
        variableSupplier.accept(point);
        double pointY = supplier.get();
        return Double.isFinite(pointY) && comp.compare(pointY, y) <= 0 ? point : value;
    }

    /**
     * With natural ordering this detects a strict local minimum of the three samples; with a
     * reversed comparator it detects a maximum.
     */
    private boolean extremeBetweenPoints(double prevY, double currY, double nextY) {
        return comp.compare(prevY, currY) > 0 && comp.compare(currY, nextY) < 0;
    }
}
