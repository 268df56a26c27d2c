/*
 * A text constant, such as a double-quoted literal.
 */
package cz.cytefen.mexpr.type;

import java.util.function.Supplier;

public class StringHolder implements Supplier<String> {
    private final String value;

    public StringHolder(String value) {
        this.value = value;
    }

    @Override
    public String get() {
        return value;
    }
}
