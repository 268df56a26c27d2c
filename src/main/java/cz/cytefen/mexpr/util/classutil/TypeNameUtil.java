/*
 * Maps type names to display names: Double becomes Number and any other name passes through
 * unchanged. toDisplayText applies that mapping to whole-word occurrences inside free text and
 * returns null for null.
 */
package cz.cytefen.mexpr.util.classutil;

import java.util.regex.Pattern;

public final class TypeNameUtil {
    private static final Pattern TYPE_NAMES = Pattern.compile("\\bDouble\\b");

    private TypeNameUtil() {
    }

    public static String toDisplayName(String typeName) {
        return switch (typeName) {
            case "Double" -> "Number";
            default -> typeName;
        };
    }

    public static String toDisplayText(String text) {
        if (text == null) {
            return null;
        }
        // Word boundaries leave names such as "DoubleList" unchanged, while "List<Double>" becomes
        // "List<Number>".
        return TYPE_NAMES.matcher(text).replaceAll(matchResult -> toDisplayName(matchResult.group()));
    }
}
