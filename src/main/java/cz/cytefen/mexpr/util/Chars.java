/*
 * A position in the expression text: the offset of its first character and its length.
 */
package cz.cytefen.mexpr.util;

public record Chars(int offset, int length) {
}
