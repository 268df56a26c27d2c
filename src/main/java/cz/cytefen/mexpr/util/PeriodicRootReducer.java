/*
 * Searches a list of numbers for a common spacing. When one is strong enough, every value is
 * folded into [0, period) and near-duplicates are dropped. Candidate periods are all positive
 * pairwise differences. Each candidate is scored by how many values have another value within EPS
 * at that distance ahead, using sorted candidates, binary searches and a difference array. The
 * highest-scoring candidate that passes the threshold and the validator wins, and ties go to the
 * smaller period.
 */
package cz.cytefen.mexpr.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.DoublePredicate;

public final class PeriodicRootReducer {

	private static final double EPS = 1e-5;

	private PeriodicRootReducer() {
	}

	public record Result(
			boolean detected,
			double period,
			List<Double> roots
	) {
	}

	public static Result reduce(List<Double> input) {
		return reduce(input, period -> true);
	}

	public static Result reduce(List<Double> input, DoublePredicate periodValidator) {
		Objects.requireNonNull(periodValidator, "periodValidator");
		List<Double> roots = input.stream()
				.filter(Objects::nonNull)
				.filter(Double::isFinite)
				.sorted()
				.toList();

		// Fewer than four finite values never yield a period; the sorted, filtered list is
		// returned with NaN.
		if (roots.size() < 4) {
			return new Result(false, Double.NaN, roots);
		}

		// Sized for all n(n-1)/2 pairs; toIntExact throws ArithmeticException if that count
		// exceeds the int range.
		double[] candidates = new double[Math.toIntExact((long) roots.size() * (roots.size() - 1) / 2)];
		int candidateCount = 0;
		for (int i = 0; i < roots.size(); i++) {
			for (int j = i + 1; j < roots.size(); j++) {
				double candidate = roots.get(j) - roots.get(i);
				if (candidate > EPS && Double.isFinite(candidate)) {
					candidates[candidateCount++] = candidate;
				}
			}
		}

		if (candidateCount == 0) {
			return new Result(false, Double.NaN, roots);
		}

		Arrays.sort(candidates, 0, candidateCount);
		// Deduplication uses exact equality, so near-equal differences stay as separate
		// candidates; candidateCount is at least one here.
		int uniqueCount = 1;
		for (int i = 1; i < candidateCount; i++) {
			if (candidates[i] != candidates[uniqueCount - 1]) {
				candidates[uniqueCount++] = candidates[i];
			}
		}

		// Two-pointer difference array: for each root, the shifted roots are monotonic.
		int[] scoreChanges = new int[uniqueCount + 1];
		for (double root : roots) {
			int coveredUntil = 0;
			for (double shiftedRoot : roots) {
				// Candidates are ascending, so if even the smallest uncovered one overshoots this
				// shifted value by EPS or more, none of the later ones can match it.
				if (root + candidates[coveredUntil] - shiftedRoot >= EPS) {
					continue;
				}
				int start = firstMatchingCandidate(candidates, coveredUntil, uniqueCount, root, shiftedRoot);
				int end = firstNonMatchingCandidate(candidates, start, uniqueCount, root, shiftedRoot);
				if (start < end) {
					scoreChanges[start]++;
					scoreChanges[end]--;
					// Advancing coveredUntil stops a root from being counted twice for one
					// candidate when several shifted values fall within EPS.
					coveredUntil = end;
					if (coveredUntil == uniqueCount) {
						break;
					}
				}
			}
		}

		// For the six values in main, n = 6 gives a minimum of 3. The gap near 2.0944 scores 3 and
		// the gap near 6.2832 scores 4, so roughly 6.2832 is chosen and the roots reduce to about
		// 0.5236 and 2.6180.
		int minimumMatches = Math.max(2, (int) Math.ceil(0.35 * roots.size()));
		double bestPeriod = Double.NaN;
		int bestScore = 0;
		int score = 0;
		for (int i = 0; i < uniqueCount; i++) {
			score += scoreChanges[i];
			if (score >= minimumMatches && score > bestScore
					&& periodValidator.test(candidates[i])) {
				bestScore = score;
				bestPeriod = candidates[i];
			}
		}

		if (bestScore < minimumMatches) {
			return new Result(false, Double.NaN, roots);
		}

		List<Double> reduced = new ArrayList<>();
		for (double root : roots) {
			// Java's % keeps the sign of the dividend, so negative values are shifted up by one
			// period. Results just under the period snap to 0.
			double normalized = root % bestPeriod;
			if (normalized < 0) {
				normalized += bestPeriod;
			}
			if (Math.abs(normalized - bestPeriod) < EPS) {
				normalized = 0.0;
			}
			boolean duplicate = false;
			for (double existing : reduced) {
				double difference = Math.abs(existing - normalized);
				// Distance is measured around the cycle, so values near 0 and values near the
				// period count as the same root.
				double circularDistance = Math.min(difference, bestPeriod - difference);
				if (circularDistance < EPS) {
					duplicate = true;
					break;
				}
			}
			if (!duplicate) {
				reduced.add(normalized);
			}
		}
		Collections.sort(reduced);
		return new Result(true, bestPeriod, reduced);
	}

	private static int firstMatchingCandidate(double[] candidates, int low, int high, double root,
			double shiftedRoot) {
		// Lower-bound search for the first candidate greater than shiftedRoot - root - EPS. The
		// companion search finds the first candidate at or above shiftedRoot - root + EPS.
		while (low < high) {
			int middle = (low + high) >>> 1;
			if (shiftedRoot - (root + candidates[middle]) >= EPS) {
				low = middle + 1;
			} else {
				high = middle;
			}
		}
		return low;
	}

	private static int firstNonMatchingCandidate(double[] candidates, int low, int high, double root,
			double shiftedRoot) {
		while (low < high) {
			int middle = (low + high) >>> 1;
			if (root + candidates[middle] - shiftedRoot < EPS) {
				low = middle + 1;
			} else {
				high = middle;
			}
		}
		return low;
	}

	public static void main(String[] args) {
		List<Double> roots = List.of(
				0.5235987755982988,
				2.6179938779914944,
				6.806784082777885,
				8.901179185171081,
				13.089969389957473,
				15.184364492350667
		);

		Result result = reduce(roots);

		System.out.println("Detected: " + result.detected());
		System.out.println("Period: " + result.period());
		System.out.println("Roots: " + result.roots());
	}
}
