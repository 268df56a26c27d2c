/*
 * Checks the function descriptions that a default Config builds from its registered supplier
 * classes: their tags, their description text and the text of each constructor signature.
 */
package cz.cytefen.mexpr;

import cz.cytefen.mexpr.util.FuncTag;
import cz.cytefen.mexpr.util.classutil.FunctionalSupplierClassInfo;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SupplierInfosTest {

	private static final List<FunctionalSupplierClassInfo> INFOS = new Config().getSupplierInfos().funcInfos;

	/**
	 * Gathers the constructor texts of every class registered under the name, since several
	 * classes can share one. Sorting them means neither registration order nor getConstructors
	 * order matters.
	 */
	private static List<String> signatures(String name) {
		return INFOS.stream().filter(info -> info.name.equals(name))
				.flatMap(info -> info.constructorInfos.stream().map(Object::toString)).sorted().toList();
	}

	@Test
	void registeredFunctionsDescribeThemselves() {
		FunctionalSupplierClassInfo max = INFOS.stream().filter(info -> info.name.equals("max")).findFirst().orElseThrow();
		assertEquals(Set.of(FuncTag.VECTOR_ARG), max.tags);
		assertTrue(max.description.startsWith("Returns the maximum value"));
		assertEquals(List.of("(vector: Vector)"), signatures("max"));
		assertEquals(List.of("(expression, var, from, to)", "(expression, var, from, to, epsilon)"), signatures("int"));
		// The ... after Number comes from a varargs constructor parameter.
		assertEquals(List.of("()", "(Number, Number...)", "(x)"), signatures("vector"));
		assertEquals(List.of("(expression, var, values: Vector)", "(expression: Vector, var: Vector, values: Matrix)"),
				signatures("foreach"));
		assertEquals(List.of("(left, right, var)", "(left, right, var, from, to)", "(left, right, var, from, to, step)"),
				signatures("solve"));
	}
}
