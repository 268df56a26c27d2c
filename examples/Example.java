/*
 * README example: evaluates a few expressions the way a user of the library does and prints them.
 */
import cz.cytefen.mexpr.ExpressionParser;

import java.util.Map;

public class Example {

	public static class Trig {
		public double sin(double x) {
			return Math.sin(x);
		}
	}

	public static void main(String[] args) {
		System.out.println("1 + 2 * 3 = " + new ExpressionParser("1 + 2 * 3").evaluateDouble());
		Map<String, Object> defs = Map.of("r", 2, "area(radius)", "pi * radius^2", "trig", new Trig());
		String[] expressions = { "5k / r", "area(r)", "int(x^2, x, 0, 3)", "max([1, 5, 3])",
				"foreach(x * 10, x, [1, 2, 3])", "solve(sin(x), 0.5, x, 0, 20)" };
		for (String expression : expressions) {
			System.out.println(expression + " = " + new ExpressionParser(expression, defs).evaluate());
		}
	}
}
