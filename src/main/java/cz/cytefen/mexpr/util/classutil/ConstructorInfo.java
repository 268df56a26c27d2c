/*
 * Holds the parameter types of one constructor, with an optional description for each parameter.
 * It renders them as a parenthesized, comma-separated signature. Type names go through
 * TypeNameUtil, and a varargs "..." suffix is kept on the shown name.
 */
package cz.cytefen.mexpr.util.classutil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;

public class ConstructorInfo {
    public List<String> argTypes;
    public List<String> descs;
    
    public ConstructorInfo(List<String> argTypes) {
        this.argTypes = argTypes;
        // Fills descs with one null per argument so that toString can index it in step with
        // argTypes; an empty argTypes list renders as "()".
        descs = new ArrayList<>(Collections.nCopies(argTypes.size(), null));
    }

    /**
     * descs must hold at least as many entries as argTypes, or toString throws when indexing it.
     */
    public ConstructorInfo(List<String> argTypes, List<String> descs) {
        this.argTypes = argTypes;
        this.descs = descs;
    }

    @Override
    public String toString() {
        StringJoiner stringJoiner = new StringJoiner(", ", "(", ")");
        for (int i = 0; i < argTypes.size(); i++) {
            String argType = argTypes.get(i);
            boolean vararg = argType.endsWith("...");
            // Strips a trailing "..." before mapping, so "Double..." becomes "Double", shows as
            // "Number" and gets its dots back afterwards.
            String typeName = vararg ? argType.substring(0, argType.length() - 3) : argType;
            String type = TypeNameUtil.toDisplayName(typeName);
            String dots = vararg ? "..." : "";
            String desc = descs.get(i);
            if (desc == null || desc.isBlank()) {
                // a lone undescribed Number parameter is shown as "x"
                if (argTypes.size() == 1 && "Number".equals(type)) {
                    stringJoiner.add("x" + dots);
                } else {
                    stringJoiner.add(type + dots);
                }
            } else {
                // A described Number parameter shows only its description, so desc "angle" yields
                // "angle"; any other type yields "angle: Type".
                if ("Number".equals(type)) {
                    stringJoiner.add(desc + dots);
                } else {
                    stringJoiner.add(desc + ": " + type + dots);
                }
            }
        }
        return stringJoiner.toString();
    }
}
