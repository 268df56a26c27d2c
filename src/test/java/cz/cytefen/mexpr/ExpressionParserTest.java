/*
 * Exercises ExpressionParser end to end: each test parses an expression, alone or with a
 * definitions map or a Config, and checks the value, the result type, or the thrown exception and
 * its offset. Most cases share DEFS through eval and evalObject. Functions that bind a variable,
 * such as int or foreach, rebind x, and their expected numbers show that the bound value is used
 * rather than 3.
 */
package cz.cytefen.mexpr;

import cz.cytefen.mexpr.exception.SemanticException;
import cz.cytefen.mexpr.exception.run.EvaluateException;
import cz.cytefen.mexpr.exception.run.InvalidValueException;
import cz.cytefen.mexpr.exception.semantic.FunctionExistsArgsNotMatchException;
import cz.cytefen.mexpr.exception.semantic.IncompatibleOperandException;
import cz.cytefen.mexpr.exception.semantic.UndefinedFunctionException;
import cz.cytefen.mexpr.exception.semantic.UndefinedVariableException;
import cz.cytefen.mexpr.exception.syntax.IllegalTokenException;
import cz.cytefen.mexpr.type.Matrix;
import cz.cytefen.mexpr.type.Point;
import cz.cytefen.mexpr.type.Tensor;
import cz.cytefen.mexpr.type.Vector;
import cz.cytefen.mexpr.type.VectorPoints;
import cz.cytefen.mexpr.type.VectorResults;
import cz.cytefen.mexpr.util.FuncTag;
import cz.cytefen.mexpr.util.FunctionalSupplier;
import cz.cytefen.mexpr.util.GoniometricMode;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.IntStream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ExpressionParserTest {

	public static class Trig {
		public double sin(double x) {
			return Math.sin(x);
		}
	}

	/**
	 * Tagged RADIAN_INPUT: once registered, degree mode gives sin(90) = 1, while radian mode gives
	 * Math.sin(90). The asin supplier below carries RADIAN_OUTPUT instead, so asin(1) gives 90 in
	 * degree mode.
	 */
	@FunctionalSupplier(name = "sin", tags = FuncTag.RADIAN_INPUT)
	public static class SinSupplier implements Supplier<Double> {
		private final Supplier<Double> x;

		public SinSupplier(Supplier<Double> x) {
			this.x = x;
		}

		@Override
		public Double get() {
			return Math.sin(x.get());
		}
	}

	@FunctionalSupplier(name = "asin", tags = FuncTag.RADIAN_OUTPUT)
	public static class AsinSupplier implements Supplier<Double> {
		private final Supplier<Double> x;

		public AsinSupplier(Supplier<Double> x) {
			this.x = x;
		}

		@Override
		public Double get() {
			return Math.asin(x.get());
		}
	}

	/**
	 * The key f(t) defines a one-parameter function whose body is parsed as an expression, so f(2)
	 * = 2 * 10 + 3 = 23.
	 */
	private static final Map<String, Object> DEFS = Map.of("x", 3, "f(t)", "t * 10 + x", "trig", new Trig());

	private static double eval(String expr) {
		return new ExpressionParser(expr, DEFS).evaluateDouble();
	}

	private static Object evalObject(String expr) {
		return new ExpressionParser(expr, DEFS).evaluate();
	}

	/**
	 * Copies a Vector result into a double array for assertArrayEquals; any other result fails the
	 * cast.
	 */
	private static double[] values(Object vector) {
		Vector v = (Vector) vector;
		return IntStream.range(0, v.size()).mapToDouble(v::get).toArray();
	}

	@Test
	void arithmeticFollowsPrecedenceSignsPowersPrefixesAndConstants() {
		assertEquals(5, new ExpressionParser("1 + 2 * 3 - 4 / 2").evaluateDouble());
		// Power is right-associative, so 2^(3^2) = 2^9 = 512, and it binds tighter than a leading
		// minus, so -2^2 = -4. A minus after ^ negates the exponent.
		assertEquals(512, eval("2^3^2"));
		assertEquals(-4, eval("-2^2"));
		assertEquals(0.25, eval("2^-2"));
		// The suffix k scales by 1000, and a definition named pi overrides the built-in constant.
		assertEquals(5000, eval("5k"));
		assertEquals(Math.PI, eval("pi"));
		assertEquals(3, new ExpressionParser("pi", Map.of("pi", 3)).evaluateDouble());
	}

	@Test
	void definitionsGiveValuesExpressedFunctionsAndMethods() {
		assertEquals(6, eval("x * 2"));
		assertEquals(23, eval("f(2)"));
		assertEquals(1, eval("sin(pi / 2)"), 1e-12);
		// Definitions may use each other (y = x * 7 = 21). A wrong argument count is reported as
		// an undefined function.
		assertEquals(21, new ExpressionParser("y", Map.of("y", "x * 7", "x", 3)).evaluateDouble());
		assertThrows(UndefinedFunctionException.class, () -> eval("f(1, 2)"));
	}

	@Test
	void collectionsBuildVectorsMatricesAndTensors() {
		assertArrayEquals(new double[] { 1, 2, 3 }, values(evalObject("[1, 2, 3]")));
		Matrix matrix = (Matrix) evalObject("[[1, 2], [3, 4]]");
		assertEquals(4, matrix.get(1).get(1));
		assertEquals(1, ((Tensor) evalObject("[[[1]]]")).get(0).get(0).get(0));
		assertArrayEquals(new double[] { 1, 2 }, values(evalObject("vector(1, 2)")));
		assertArrayEquals(new double[] { 7 }, values(evalObject("vector(7)")));
		assertEquals(2, ((Matrix) evalObject("matrix([1], [2])")).get(1).get(0));
		assertEquals(Tensor.class, new ExpressionParser("tensor([[1]], [[2]])").getResultType());
		// Empty brackets give an empty Vector, while mixing a number and a vector in one
		// collection is rejected.
		assertEquals(0, ((Vector) evalObject("[]")).size());
		assertThrows(IncompatibleOperandException.class, () -> eval("[1, [2]]"));
	}

	@Test
	void integralRespectsBoundsOrderAndNesting() {
		assertEquals(9, eval("int(x^2, x, 0, 3)"), 1e-9);
		// Swapped bounds negate the area, the fifth argument sets the accuracy, and an epsilon of
		// 0 is rejected. The nested case reduces to the integral of x/2 over 0..2, which is 1.
		assertEquals(-9, eval("int(x^2, x, 3, 0, 0.001)"), 1e-6);
		assertEquals(1, eval("int(int(x * y, y, 0, 1), x, 0, 2)"), 1e-9);
		assertThrows(InvalidValueException.class, () -> eval("int(x, x, 0, 1, 0)"));
	}

	@Test
	void extremesOfVectorsAndCandidates() {
		assertEquals(5, eval("max([1, 5, 3])"));
		assertEquals(2, eval("min([4, 2, 8])"));
		assertEquals(Double.NaN, eval("max([])"));
		// highest and lowest return the candidate, not its value: -(x-2)^2 gives -1, 0, -1 over
		// [1, 2, 3], so 2 is chosen.
		assertEquals(2, eval("highest(-(x - 2)^2, x, [1, 2, 3])"));
		assertEquals(3, eval("lowest(-(x - 2)^2, x, [2, 3])"));
	}

	@Test
	void localExtremesOverRange() {
		// Sampling 0..10 in steps of 0.5 finds maxima at π/2 and 5π/2. A descending range also
		// works, and a zero step is rejected.
		assertArrayEquals(new double[] { Math.PI / 2, 5 * Math.PI / 2 }, values(evalObject("localMaxs(sin(x), x, 0, 10, 0.5)")), 1e-6);
		assertArrayEquals(new double[] { 1 }, values(evalObject("localMins((x - 1)^2, x, 5, -5, 0.5)")), 1e-6);
		assertThrows(InvalidValueException.class, () -> evalObject("localMins(x^2, x, -5, 5, 0)"));
	}

	@Test
	void solveFindsRootsAndReducesPeriodicOnes() {
		double[] sinRoots = { Math.PI / 6, 5 * Math.PI / 6 };
		assertArrayEquals(new double[] { -2, 2 }, values(evalObject("solve(x^2, 4, x, -10, 10, 0.5)")), 1e-9);
		assertArrayEquals(new double[] { 0, 1, 2, 3 }, values(evalObject("solve(x*(x-1)*(x-2)*(x-3), 0, x, -1, 5, 0.1)")), 1e-9);
		// sin(x) = 0.5 has seven roots in 0..20, yet only π/6 and 5π/6 are expected, because
		// periodic roots are reduced to one period. Dropping the step or the range gives the same
		// roots, and an equation with no real root gives an empty Vector.
		assertArrayEquals(sinRoots, values(evalObject("solve(sin(x), 0.5, x, 0, 20, 0.5)")), 1e-9);
		assertArrayEquals(sinRoots, values(evalObject("solve(sin(x), 0.5, x, 0, 20)")), 1e-9);
		assertArrayEquals(new double[] { -2, 2 }, values(evalObject("solve(x^2, 4, x)")), 1e-9);
		assertEquals(0, ((Vector) evalObject("solve(x^2, -1, x, -10, 10)")).size());
	}

	@Test
	void foreachVariantsMapVectorsAndMatrices() {
		assertArrayEquals(new double[] { 10, 20 }, values(evalObject("foreach(x * 10, x, [1, 2])")));
		// A vector expression over a matrix maps each row to [max, min], so row [3, 4] becomes [4,
		// 3]. foreachAgg instead yields one value per row.
		Matrix matrix = (Matrix) evalObject("foreach([max(r), min(r)], r, [[1, 2], [3, 4]])");
		assertArrayEquals(new double[] { 4, 3 }, values(matrix.get(1)));
		assertArrayEquals(new double[] { 2, 4 }, values(evalObject("foreachAgg(max(r), r, [[1, 2], [3, 4]])")));
		// Each input is paired with its value: x with x * 10 as a Point, or x with the vector [x,
		// 1] as a result.
		assertEquals(new VectorPoints(List.of(new Point(2, 20), new Point(3, 30))),
				evalObject("foreachToPoints(x * 10, x, [2, 3])"));
		VectorResults results = (VectorResults) evalObject("foreachToResults([x, 1], x, [2])");
		assertEquals(2, results.results().getFirst().x());
		assertArrayEquals(new double[] { 2, 1 }, values(results.results().getFirst().y()));
	}

	@Test
	void degreeModeConvertsTaggedFunctions() {
		Config config = new Config();
		config.registerSupplier(SinSupplier.class);
		config.registerSupplier(AsinSupplier.class);
		assertEquals(Math.sin(90), new ExpressionParser("sin(90)", config).evaluateDouble());
		config.setGoniometricMode(GoniometricMode.DEG);
		assertEquals(1, new ExpressionParser("sin(90)", config).evaluateDouble(), 1e-12);
		assertEquals(90, new ExpressionParser("asin(1)", config).evaluateDouble(), 1e-12);
	}

	@Test
	void syntaxErrorsCarryTheirPosition() {
		// Offsets are 0-based: the blank input fails at 0, $ at 4, the missing operand at the end
		// (3), the extra parenthesis at 3, and the unknown suffix q at 1.
		assertEquals(0, assertThrows(IllegalTokenException.class, () -> eval("  ")).getPosition().offset());
		assertEquals(4, assertThrows(IllegalTokenException.class, () -> eval("1 + $")).getPosition().offset());
		assertEquals(3, assertThrows(IllegalTokenException.class, () -> eval("1 +")).getPosition().offset());
		assertEquals(3, assertThrows(IllegalTokenException.class, () -> eval("(1))")).getPosition().offset());
		assertEquals(1, assertThrows(IllegalTokenException.class, () -> eval("2q")).getPosition().offset());
		assertThrows(IllegalTokenException.class, () -> eval("--2"));
		assertThrows(IllegalTokenException.class, () -> eval("[1, ]"));
		assertThrows(IllegalTokenException.class, () -> eval("\"open"));
	}

	@Test
	void semanticAndEvaluationErrors() {
		assertEquals(4, position(UndefinedVariableException.class, "1 + y"));
		assertEquals(0, position(UndefinedFunctionException.class, "g(1)"));
		// max accepts only a vector, yet a scalar call is reported as an undefined function at 0.
		// The operand error points at the + operator.
		assertEquals(0, position(UndefinedFunctionException.class, "max(1)"));
		assertEquals(4, position(IncompatibleOperandException.class, "[1] + 1"));
		// An undefined variable inside int's expression surfaces as an argument mismatch, but
		// inside max's vector it is reported as an undefined variable.
		assertThrows(FunctionExistsArgsNotMatchException.class, () -> eval("int(y, x, 0, 1)"));
		assertThrows(UndefinedVariableException.class, () -> eval("max([y])"));
		assertThrows(EvaluateException.class, () -> eval("[1]"));
		assertEquals("text", evalObject("\"text\""));
	}

	/**
	 * Returns the offset stored in the expected exception; any other outcome fails the test.
	 */
	private static int position(Class<? extends SemanticException> type, String expr) {
		return assertThrows(type, () -> eval(expr)).getPosition().offset();
	}
}
