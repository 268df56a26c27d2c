/*
 * Checks that findSeparatorIndex skips commas inside double quotes; for example, starting at index
 * 2 it passes "b,c" and returns 7.
 */
package cz.cytefen.mexpr.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MExprStrUtilTest {

	@Test
	void separatorInsideQuotesIsSkipped() {
		assertEquals(1, MExprStrUtil.findSeparatorIndex("a,\"b,c\",d", ','));
		assertEquals(7, MExprStrUtil.findSeparatorIndex("a,\"b,c\",d", ',', 2));
		assertEquals(-1, MExprStrUtil.findSeparatorIndex("\"a,b\"", ','));
	}
}
