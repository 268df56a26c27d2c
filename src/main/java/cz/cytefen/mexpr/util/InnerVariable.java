/*
 * Marks a constructor parameter whose argument is a bare identifier naming a new variable; the
 * parameter's type is instantiated as the variable's holder.
 */
package cz.cytefen.mexpr.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface InnerVariable {
}
