/*
 * What an ExpressionParser works with: the function supplier classes by function name (several
 * classes may share one, tried in registration order), their descriptions, the constants pi and e,
 * the SI metric prefixes that may follow a number, and the angle mode, RAD unless set to DEG.
 */
package cz.cytefen.mexpr;

import cz.cytefen.mexpr.func.IntSupplier;
import cz.cytefen.mexpr.func.MatrixSupplier;
import cz.cytefen.mexpr.func.TensorSupplier;
import cz.cytefen.mexpr.func.VectorSupplier;
import cz.cytefen.mexpr.func.calc.HighestSupplier;
import cz.cytefen.mexpr.func.calc.LocalMaxsSupplier;
import cz.cytefen.mexpr.func.calc.LocalMinsSupplier;
import cz.cytefen.mexpr.func.calc.LowestSupplier;
import cz.cytefen.mexpr.func.calc.MaxSupplier;
import cz.cytefen.mexpr.func.calc.MinSupplier;
import cz.cytefen.mexpr.func.calc.SolveAutostepSupplier;
import cz.cytefen.mexpr.func.calc.SolveSupplier;
import cz.cytefen.mexpr.func.oper.ForeachAggMatrixSupplier;
import cz.cytefen.mexpr.func.oper.ForeachMatrixSupplier;
import cz.cytefen.mexpr.func.oper.ForeachToPointsSupplier;
import cz.cytefen.mexpr.func.oper.ForeachToResultsSupplier;
import cz.cytefen.mexpr.func.oper.ForeachVectorSupplier;
import cz.cytefen.mexpr.type.DoubleHolder;
import cz.cytefen.mexpr.util.GoniometricMode;
import cz.cytefen.mexpr.util.classutil.FunctionalSupplierClassInfo;
import cz.cytefen.mexpr.util.classutil.SupplierInfos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class Config {

	/**
	 * One list per function name, holding supplier classes in the order registerSupplier added
	 * them; the constructor's built-in classes come first, so a class registered later under a
	 * name they already use is placed after them.
	 */
	private final Map<String, List<Class<?>>> funcs = new HashMap<>();

	/**
	 * Gets one entry per registerSupplier call, in call order, alongside the funcs list that the
	 * same call extends.
	 */
	private final SupplierInfos supplierInfos = new SupplierInfos();

	private final Map<String, Supplier<Double>> constants = new HashMap<>();

	/**
	 * Maps each prefix to its factor, for example "k" to 1000.0 and "m" to 0.001.
	 */
	private final Map<String, Double> metricPrefixes = new HashMap<>();

	private GoniometricMode goniometricMode = GoniometricMode.RAD;

	public Config() {
		// Registration order here sets each name's list order.
		for (Class<?> supplierClass : List.of(VectorSupplier.class, MatrixSupplier.class, TensorSupplier.class,
				IntSupplier.class, MaxSupplier.class, MinSupplier.class, HighestSupplier.class, LowestSupplier.class,
				LocalMaxsSupplier.class, LocalMinsSupplier.class, SolveSupplier.class, SolveAutostepSupplier.class,
				ForeachVectorSupplier.class, ForeachMatrixSupplier.class, ForeachAggMatrixSupplier.class,
				ForeachToPointsSupplier.class, ForeachToResultsSupplier.class)) {
			registerSupplier(supplierClass);
		}
		constants.put("pi", new DoubleHolder(Math.PI));
		constants.put("e", new DoubleHolder(Math.E));
		// Paired by index with exponents below, so both arrays must keep the same length and
		// order.
		String[] prefixes = { "y", "z", "a", "f", "p", "n", "u", "m", "c", "d", "da", "h", "k", "M", "G", "T", "P",
				"E", "Z", "Y" };
		int[] exponents = { -24, -21, -18, -15, -12, -9, -6, -3, -2, -1, 1, 2, 3, 6, 9, 12, 15, 18, 21, 24 };
		for (int i = 0; i < prefixes.length; i++) {
			// For i = 12 the pair is "k" and 3, so the string "1e3" parses to 1000.0; parsing the
			// text gives the double nearest each power of ten.
			metricPrefixes.put(prefixes[i], Double.parseDouble("1e" + exponents[i]));
		}
		// A second key for the same micro factor as "u".
		metricPrefixes.put("µ", 1e-6);
	}

	/**
	 * Adds a class annotated with FunctionalSupplier under the function name the annotation gives.
	 */
	public void registerSupplier(Class<?> supplierClass) {
		// Built before anything is stored, so a class the info cannot read leaves both collections
		// unchanged.
		FunctionalSupplierClassInfo info = new FunctionalSupplierClassInfo(supplierClass);
		supplierInfos.funcInfos.add(info);
		// The key is the name the class info reads from the class, so several classes may share
		// one list.
		funcs.computeIfAbsent(info.name, name -> new ArrayList<>()).add(supplierClass);
	}

	/**
	 * The live map is returned, so changes made through it reach this config.
	 */
	public Map<String, List<Class<?>>> getFuncs() {
		return funcs;
	}

	public SupplierInfos getSupplierInfos() {
		return supplierInfos;
	}

	public Map<String, Supplier<Double>> getConstants() {
		return constants;
	}

	public Map<String, Double> getMetricPrefixes() {
		return metricPrefixes;
	}

	public GoniometricMode getGoniometricMode() {
		return goniometricMode;
	}

	/**
	 * Stored as given, without a null check.
	 */
	public void setGoniometricMode(GoniometricMode goniometricMode) {
		this.goniometricMode = goniometricMode;
	}

}
