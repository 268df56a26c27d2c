/*
 * Tags a type with a function name, an optional description and flags, all readable through
 * reflection at runtime.
 */
package cz.cytefen.mexpr.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Leave this annotation on all implementation of Supplier to list function that is defined like sum(1,2,5)
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface FunctionalSupplier {

    String name();

    String description() default "";

    /**
     * Empty by default, so a supplier that lists no tags carries no flags.
     */
    public FuncTag[] tags() default {};
}
