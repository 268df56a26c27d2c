/*
 * Computes a definite integral of an expression over one inner variable using adaptive Simpson
 * quadrature. get checks the accuracy and the bounds, puts the bounds in ascending order and
 * records the sign, then splits the interval into four panels at fixed fractions of its width. It
 * adds up each panel's adaptively refined estimate with compensated summation. integrate keeps
 * halving a panel until two Simpson estimates agree within that panel's share of the accuracy.
 * valueAt does every evaluation: it writes the abscissa into the shared holder, calls the
 * expression and counts the call in a counter that lasts for one get.
 */
package cz.cytefen.mexpr.func;

import cz.cytefen.mexpr.exception.run.EvalInterruptedException;
import cz.cytefen.mexpr.exception.run.InvalidValueException;
import cz.cytefen.mexpr.type.DoubleHolder;
import cz.cytefen.mexpr.util.Desc;
import cz.cytefen.mexpr.util.FunctionalSupplier;
import cz.cytefen.mexpr.util.InnerVariable;
import cz.cytefen.mexpr.util.UseInnerVariable;

import java.util.function.Supplier;

/**
 * {@code int(...)} implementation
 * 
 */
@FunctionalSupplier(name = "int", description = "Calculates the definite integral of expression with respect to its inner variable var between the bounds from and to. Reversing the bounds reverses the sign. The optional epsilon is the requested absolute integration accuracy, defaulting to 1.E-6, subject to floating-point precision. Example: int(sin(x), x, 1, 10) or int(sin(x), x, 1, 10, 0.000001).")
public class IntSupplier implements Supplier<Double> {
    /**
     * Recursion budget per panel; reaching zero while the estimate is still outside tolerance
     * throws instead of splitting further.
     */
    private static final int MAX_DEPTH = 48;
    /**
     * Ceiling on expression evaluations across one whole get call, enforced by valueAt.
     */
    private static final int MAX_EVALUATIONS = 100_000;
    /**
     * Right ends of the four panels as fractions of the width; for the final 1.0, get uses toValue
     * itself, so rounding cannot leave a gap at the upper bound.
     */
    private static final double[] PANEL_ENDS = {0.21132486540518713, 0.5, 0.7886751345948129, 1.0};

    private Supplier<Double> supplier;
    private DoubleHolder variableSupplier;
    private Supplier<Double> from;
    private Supplier<Double> to;
    private Supplier<Double> epsilonSupplier;

    /**
     * Default absolute accuracy, used when the four-argument constructor left epsilonSupplier
     * null.
     */
    public static final double EPSILON = 1.E-6;

    public IntSupplier(@Desc("expression") @UseInnerVariable Supplier<Double> supplier, @Desc("var") @InnerVariable DoubleHolder variableSupplier,
            @Desc("from") Supplier<Double> from, @Desc("to") Supplier<Double> to) {
        this.supplier = supplier;
        this.variableSupplier = variableSupplier;
        this.from = from;
        this.to = to;
    }

    public IntSupplier(@Desc("expression") @UseInnerVariable Supplier<Double> supplier, @Desc("var") @InnerVariable DoubleHolder variableSupplier,
            @Desc("from") Supplier<Double> from, @Desc("to") Supplier<Double> to, @Desc("epsilon") Supplier<Double> epsilonSupplier) {
        this(supplier, variableSupplier, from, to);
        this.epsilonSupplier = epsilonSupplier;
    }

    @Override
    public Double get() {
        // Epsilon and both bounds are evaluated on every call, so they may depend on other
        // variables.
        double epsilon = epsilonSupplier != null ? epsilonSupplier.get() : EPSILON;
        double fromValue = from.get();
        double toValue = to.get();
        if (!Double.isFinite(epsilon) || epsilon <= 0.0) {
            throw new InvalidValueException("Integration accuracy must be finite and positive");
        }
        if (!Double.isFinite(fromValue) || !Double.isFinite(toValue)) {
            throw new InvalidValueException("Integration bounds must be finite");
        }
        // Equal bounds give zero without evaluating the expression.
        if (fromValue == toValue) {
            return 0.0;
        }
        // Integration always runs upward and sign restores the direction, e.g. int(f, x, 10, 1)
        // integrates over [1, 10] and negates the result.
        double sign = 1.0;
        if (fromValue > toValue) {
            double tmp = fromValue;
            fromValue = toValue;
            toValue = tmp;
            sign = -1.0;
        }
        // The difference of two finite doubles can still overflow, e.g. from -1e308 to 1e308.
        double width = toValue - fromValue;
        if (!Double.isFinite(width)) {
            throw new InvalidValueException("Integration interval is too wide");
        }
        // A one-element array lets valueAt and every recursion level share and increment the same
        // evaluation count.
        int[] evaluations = {0};
        double left = fromValue;
        double leftValue = valueAt(left, evaluations);
        double sum = 0.0;
        double correction = 0.0;
        for (double fraction : PANEL_ENDS) {
            // fma computes fraction*width+fromValue with a single rounding; from 1 to 10 gives
            // ends near 2.90, 5.5, 8.10 and exactly 10.
            double right = fraction == 1.0 ? toValue : Math.fma(fraction, width, fromValue);
            // A panel that collapses under rounding is skipped and left stays where it is.
            if (right <= left) {
                continue;
            }
            double middle = midpoint(left, right);
            double middleValue = valueAt(middle, evaluations);
            double rightValue = valueAt(right, evaluations);
            // Any non-finite sample, including a null result mapped to NaN, makes the whole
            // integral NaN.
            if (!Double.isFinite(leftValue) || !Double.isFinite(middleValue) || !Double.isFinite(rightValue)) {
                return Double.NaN;
            }
            double whole = simpson(left, right, leftValue, middleValue, rightValue);
            // The accuracy is split evenly, so the default 1e-6 gives each panel 2.5e-7.
            double part = integrate(left, right, leftValue, middleValue, rightValue, whole, epsilon / PANEL_ENDS.length,
                    MAX_DEPTH, evaluations);
            // An infinity keeps its direction through sign, and NaN stays NaN.
            if (!Double.isFinite(part)) {
                return part * sign;
            }
            // Kahan summation: correction holds the low-order bits lost in the previous addition
            // and is taken off before the next one.
            double corrected = part - correction;
            double next = sum + corrected;
            if (!Double.isFinite(next)) {
                return sign * next;
            }
            // Zero in exact arithmetic; in floating point it captures the rounding error of next.
            correction = next - sum - corrected;
            sum = next;
            // The right end and its value become the next panel's left end, so shared endpoints
            // are evaluated only once.
            left = right;
            leftValue = rightValue;
        }
        return sign * sum;
    }

    /**
     * Given the three known samples and whole, the estimate for the entire interval, it evaluates
     * only the two quarter points and compares the two half-interval Simpson estimates with whole.
     * It then either accepts the result or recurses into each half with half the accuracy and one
     * less depth. Non-finite samples yield NaN, and non-finite partial results are passed straight
     * up.
     */
    private double integrate(double from, double to, double fromValue, double middleValue, double toValue, double whole,
            double accuracy, int depth, int[] evaluations) {
        double middle = midpoint(from, to);
        double leftMiddle = midpoint(from, middle);
        double rightMiddle = midpoint(middle, to);
        // Once the quarter points no longer fall strictly between their neighbouring doubles, the
        // interval cannot be split further and the current estimate is returned.
        if (leftMiddle <= from || leftMiddle >= middle || rightMiddle <= middle || rightMiddle >= to) {
            return whole;
        }
        double leftMiddleValue = valueAt(leftMiddle, evaluations);
        double rightMiddleValue = valueAt(rightMiddle, evaluations);
        if (!Double.isFinite(leftMiddleValue) || !Double.isFinite(rightMiddleValue)) {
            return Double.NaN;
        }
        double left = simpson(from, middle, fromValue, leftMiddleValue, middleValue);
        double right = simpson(middle, to, middleValue, rightMiddleValue, toValue);
        double refined = left + right;
        if (!Double.isFinite(refined)) {
            return refined;
        }
        double difference = refined - whole;
        double scale = Math.max(Math.abs(whole), Math.max(Math.abs(left), Math.abs(right)));
        // Accepts when the error is within 15 times the accuracy, which is the ratio in Simpson's
        // error between one panel and two, or within 32 ulps of the largest estimate, so
        // tolerances below floating-point resolution still end the recursion.
        boolean inrangeAccuracy = Double.isFinite(whole) && (Math.abs(difference) <= 15.0 * accuracy
                || Math.abs(difference) <= 32.0 * Math.ulp(scale));
        if (inrangeAccuracy) {
            // Richardson extrapolation: adding difference/15 cancels the leading error term; whole
            // 1.0 and refined 1.0015 give 1.0016.
            return refined + difference / 15.0;
        }
        if (depth == 0) {
            throw new InvalidValueException("Integral did not converge at the requested accuracy");
        }
        double leftIntegral = integrate(from, middle, fromValue, leftMiddleValue, middleValue, left, accuracy / 2.0,
                depth - 1, evaluations);
        // The right half is not evaluated when the left half has already failed.
        if (!Double.isFinite(leftIntegral)) {
            return leftIntegral;
        }
        return leftIntegral + integrate(middle, to, middleValue, rightMiddleValue, toValue, right, accuracy / 2.0,
                depth - 1, evaluations);
    }

    /**
     * Checks for thread interruption and counts the call toward MAX_EVALUATIONS before evaluating.
     * It sets the inner variable and then reads the expression, mapping null to NaN. The holder
     * keeps the last abscissa afterwards.
     */
    private double valueAt(double x, int[] evaluations) {
        if (Thread.currentThread().isInterrupted()) {
            throw new EvalInterruptedException("integration interrupted");
        }
        if (++evaluations[0] > MAX_EVALUATIONS) {
            throw new InvalidValueException("Integral did not converge within the evaluation limit");
        }
        variableSupplier.accept(x);
        Double value = supplier.get();
        return value == null ? Double.NaN : value;
    }

    /**
     * Halving each operand first keeps from + to from overflowing when both are near the top of
     * the double range.
     */
    private static double midpoint(double from, double to) {
        return from / 2.0 + to / 2.0;
    }

    /**
     * Simpson's rule with middleValue taken at the midpoint; x^2 on [0, 2] gives 2*(0 + 2/3*1 +
     * 4/6) = 8/3, which is exact, as it is for any cubic.
     */
    private static double simpson(double from, double to, double fromValue, double middleValue, double toValue) {
        return (to - from) * (fromValue / 6.0 + (2.0 / 3.0) * middleValue + toValue / 6.0);
    }

}
