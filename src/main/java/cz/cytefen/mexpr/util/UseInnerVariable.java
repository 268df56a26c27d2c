/*
 * Marks a constructor parameter whose argument may refer to the inner variables of the same call.
 */
package cz.cytefen.mexpr.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface UseInnerVariable {
}
