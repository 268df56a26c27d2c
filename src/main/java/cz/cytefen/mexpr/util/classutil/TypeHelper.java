/*
 * Classifies token texts: identifiers, plain decimal numbers and purely alphabetic words such as
 * metric prefixes.
 */
package cz.cytefen.mexpr.util.classutil;

import java.util.regex.Pattern;

public final class TypeHelper {
    private static final Pattern IDENTIFIER = Pattern.compile("[\\p{L}_][\\p{L}\\p{Nd}_]*");
    private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d*)?|\\.\\d+");
    private static final Pattern ALPHA = Pattern.compile("\\p{L}+");

    private TypeHelper() {
    }

    public static boolean isIdentifier(String str) {
        return IDENTIFIER.matcher(str).matches();
    }

    public static boolean isNumber(String str) {
        return NUMBER.matcher(str).matches();
    }

    public static boolean isAlpha(String str) {
        return ALPHA.matcher(str).matches();
    }
}
