/*
 * Describes a constructor parameter of a function supplier; the text is shown in the function's
 * signature.
 */
package cz.cytefen.mexpr.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface Desc {

    String value();
}
