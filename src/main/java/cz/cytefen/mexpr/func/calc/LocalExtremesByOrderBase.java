/*
 * Finds the X positions of local extremes of an expression over the half-open range [from, to),
 * where the comparator decides which end of the value order counts as extreme. get() splits the
 * range into decades growing outward from zero and scans each positive and negative piece with a
 * step that the subclass derives from the decade size. scanInterval walks fixed samples, writing
 * each X into the shared variable holder before evaluating the expression, and brackets a sample
 * that ranks ahead of both neighbours. refineExtreme narrows the bracket, and preferPoint may snap
 * the result to a sample or bound. All hits go into one shared list, which reduceResult trims of
 * periodic repeats and returns sorted.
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
 * Abstract series calculation function which uses lambda expression, finds extremes of series by
 * order and comparator and quits when there are more than 100 records
 */
public abstract class LocalExtremesByOrderBase implements Supplier<Vector> {
    /**
     * Limit on extra index increments when the step is smaller than the spacing of doubles near
     * the current sample; going past it throws instead of spinning.
     */
    private static final int MAX_ADVANCE_COUNT = 1_000;
    /**
     * Limit on collected extremes, counted across every interval scanned in one get() call.
     */
    private static final int MAX_ROOTS = 100;

    private final Supplier<Double> supplier;

    private final DoubleHolder variableSupplier;

    /**
     * Ordering in which an extreme sample must rank strictly before both of its neighbours;
     * refinement and snapping use the same ordering.
     */
    private final Comparator<Double> comp;

    private final Supplier<Double> fromSupplier;

    private final Supplier<Double> toSupplier;

    public LocalExtremesByOrderBase(
            @Desc("expression") @UseInnerVariable Supplier<Double> supplier,
            @Desc("var") @InnerVariable DoubleHolder variableSupplier,
            @Desc("From value") Supplier<Double> fromSupplier,
            @Desc("To value (excluding)") Supplier<Double> toSupplier,
            Comparator<Double> comp) {
        this.supplier = supplier;
        this.variableSupplier = variableSupplier;
        this.comp = comp;
        this.fromSupplier = fromSupplier;
        this.toSupplier = toSupplier;
    }

    /**
     * Receives the upper magnitude of the current decade (1, 10, 100, ...) and must return a
     * finite positive step, or get() throws; the positive and negative pieces of that decade share
     * this step.
     */
    protected abstract double calcStep(double decadeEnd);

    @Override
    public Vector get() {
        double from = fromSupplier.get();
        double to = toSupplier.get();
        if (!Double.isFinite(from) || !Double.isFinite(to)) {
            throw new InvalidValueException("Local extreme bounds must be finite");
        }
        // Reversed bounds are accepted and swapped, so the result is the same either way.
        if (from > to) {
            double tmp = from;
            from = to;
            to = tmp;
        }
        // A zero-width range has no points, so an empty vector is returned without evaluating
        // anything.
        if (from == to) {
            return new VectorImpl(new double[0]);
        }

        List<Double> values = new ArrayList<>();
        // Decades are [0,1), [1,10), [10,100), ... mirrored for negatives and clipped to the
        // range; for from=-5, to=20 the loop scans [0,1), [-1,0), [1,10), [-5,-1), [10,20), then
        // stops once decadeStart reaches 100.
        double maximumMagnitude = Math.max(Math.abs(from), Math.abs(to));
        double decadeStart = 0d;
        double decadeEnd = 1d;
        while (decadeStart < maximumMagnitude) {
            if (Thread.currentThread().isInterrupted()) {
                throw new EvalInterruptedException("local extreme interrupted");
            }
            double positiveFrom = Math.max(from, decadeStart);
            double positiveTo = Math.min(to, decadeEnd);
            double negativeFrom = Math.max(from, -decadeEnd);
            double negativeTo = Math.min(to, -decadeStart);
            // A decade lying wholly outside the range on both sides is skipped without computing a
            // step.
            if (positiveFrom < positiveTo || negativeFrom < negativeTo) {
                double step = calcStep(decadeEnd);
                if (!Double.isFinite(step) || step <= 0d) {
                    throw new InvalidValueException("Local extreme step must be finite and positive");
                }

                // The positive piece is scanned before the negative piece, so the list is unsorted
                // until reduceResult sorts it.
                if (positiveFrom < positiveTo) {
                    Vector reduced = scanInterval(positiveFrom, positiveTo, step, values);
                    if (reduced != null) {
                        return reduced;
                    }
                }
                if (negativeFrom < negativeTo) {
                    Vector reduced = scanInterval(negativeFrom, negativeTo, step, values);
                    if (reduced != null) {
                        return reduced;
                    }
                }
            }

            decadeStart = decadeEnd;
            // Capping at Double.MAX_VALUE stops the product from becoming infinite; because
            // maximumMagnitude is finite, decadeStart eventually reaches it and the loop ends.
            decadeEnd = Math.min(Double.MAX_VALUE, decadeEnd * 10d);
        }
        return reduceResult(values);
    }

    protected Vector scanInterval(double from, double to, double step, List<Double> values) {
        Thread currentThread = Thread.currentThread();
        // Starting one step before the lower bound lets an extreme at from be tested as the middle
        // of three samples; if that overflows, the first sample is doubled instead.
        double prevX = from - step;
        if (!Double.isFinite(prevX)) {
            prevX = from;
        }
        variableSupplier.accept(prevX);
        double prevY = supplier.get();
        double currX = from;
        variableSupplier.accept(currX);
        double currY = supplier.get();

        long sampleIndex = 0;
        boolean lastSample;
        do {
            if (currentThread.isInterrupted()) {
                throw new EvalInterruptedException("local extreme interrupted");
            }
            // The flag is set when the current sample has reached to, so one more sample beyond to
            // is taken and an extreme just below to can still be bracketed.
            lastSample = currX >= to;
            // Each sample is computed as from + index*step with one rounding, so errors do not
            // build up as they would with repeated addition.
            double nextX = Math.fma(++sampleIndex, step, from);
            if (!Double.isFinite(nextX)) {
                break;
            }
            int tries = 0;
            // When the step is below the double spacing at currX, the index keeps rising until the
            // X value actually changes.
            while (nextX == currX) {
                nextX = Math.fma(++sampleIndex, step, from);
                if (!Double.isFinite(nextX)) {
                    // Returning null ends only this interval; extremes found so far stay in the
                    // list.
                    return null;
                }
                if (currentThread.isInterrupted()) {
                    throw new EvalInterruptedException("local extreme interrupted");
                }
                if (++tries > MAX_ADVANCE_COUNT) {
                    throw new InvalidValueException("Local extreme step cannot advance at " + currX + " for step " + step);
                }
            }

            variableSupplier.accept(nextX);
            double nextY = supplier.get();
            // On equal values the previous point is kept, so across a flat stretch the bracket
            // spans from the last differing sample to the next one.
            if (nextY != currY) {
                if (extremeBetweenPoints(prevY, currY, nextY)) {
                    Double value = refineExtreme(prevX, nextX);
                    if (value == null) {
                        throw new InvalidValueException("Unable to find exact value between " + prevX + " and "
                                + nextX + ", is there a discontinuity?");
                    }
                    // The refined X is replaced by the middle sample, or by a bound inside the
                    // bracket, whenever that point ranks at least as well under the comparator.
                    value = preferPoint(value, currX);
                    if (prevX <= from && nextX >= from) {
                        value = preferPoint(value, from);
                    }
                    if (prevX <= to && nextX >= to) {
                        value = preferPoint(value, to);
                    }
                    // The half-open check keeps from and drops to, so a hit at to is left for no
                    // interval.
                    if (value >= from && value < to && acceptsExtreme(value)) {
                        values.add(value);
                        // Past the limit, a periodic reduction down to at most the limit ends the
                        // whole search early with that result; otherwise the search fails.
                        if (values.size() > MAX_ROOTS) {
                            Vector reduced = reduceResult(values);
                            if (reduced.size() <= MAX_ROOTS) {
                                return reduced;
                            }
                            throw new EvaluateException("Too much solutions exist in given interval [" + from
                                    + ", " + to + "]");
                        }
                    }
                }
                prevX = currX;
                prevY = currY;
                currY = nextY;
            }
            currX = nextX;
        } while (!lastSample);
        return null;
    }

    /**
     * With three or more values the periodic reducer is tried, and its roots replace the list only
     * when it reports a detection; the output is always sorted ascending.
     */
    protected Vector reduceResult(List<Double> values) {
        if (values.size() >= 3) {
            PeriodicRootReducer.Result reduced = PeriodicRootReducer.reduce(values);
            if (reduced.detected()) {
                values = reduced.roots();
            }
        }
        return new VectorImpl(values.stream().mapToDouble(Double::doubleValue).sorted().toArray());
    }

    protected Double refineExtreme(double from, double to) {
        return TrisectExtreme.extremeOrNull(variableSupplier, supplier, from, to, comp);
    }

    protected boolean acceptsExtreme(double value) {
        return true;
    }

    /**
     * Evaluates the expression at both X values and returns point when its value is finite and
     * ranks no worse than value's, so ties go to point; the holder is left set to point.
     */
    private double preferPoint(double value, double point) {
        variableSupplier.accept(value);
        double y = supplier.get();
        variableSupplier.accept(point);
        double pointY = supplier.get();
        return Double.isFinite(pointY) && comp.compare(pointY, y) <= 0 ? point : value;
    }

    /**
     * True when the middle value ranks strictly ahead of both neighbours under comp; an equal
     * neighbour does not qualify.
     */
    private boolean extremeBetweenPoints(double prevY, double currY, double nextY) {
        return comp.compare(prevY, currY) > 0 && comp.compare(currY, nextY) < 0;
    }
}
