/*
 * Checks PeriodicRootReducer both through the report that main prints and through reduce.
 */
package cz.cytefen.mexpr.util;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PeriodicRootReducerTest {

	@Test
	void mainReportsTheDetectedPeriod() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// main prints to System.out, so its output is captured here and restored in finally for
		// later tests.
		System.setOut(new PrintStream(buffer));
		try {
			PeriodicRootReducer.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(buffer.toString().contains("Detected: true"));
		// The demo's period is 2π, and its first kept root is π/6.
		assertTrue(buffer.toString().contains("Period: 6.28318"));
		assertTrue(buffer.toString().contains("Roots: [0.523598775598298"));
	}

	@Test
	void reductionNeedsEnoughValuesAndAValidPeriod() {
		assertFalse(PeriodicRootReducer.reduce(List.of(1d, 2d, 3d)).detected());
		// The gaps from 1 onward are 2, so the period is 2 and only 1 is kept. A predicate that
		// rejects 2 stops detection, as does having only three values.
		PeriodicRootReducer.Result result = PeriodicRootReducer.reduce(List.of(-3d, 1d, 3d, 5d, 7d));
		assertEquals(2d, result.period());
		assertEquals(List.of(1d), result.roots());
		assertFalse(PeriodicRootReducer.reduce(List.of(-3d, 1d, 3d, 5d, 7d), period -> period > 100).detected());
	}
}
