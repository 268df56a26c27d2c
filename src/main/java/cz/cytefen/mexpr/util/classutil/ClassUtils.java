/*
 * Type compatibility of supplied values with the types that parameters require.
 */
package cz.cytefen.mexpr.util.classutil;

import java.lang.invoke.MethodType;

public final class ClassUtils {

    private ClassUtils() {
    }

    /**
     * True when a value of actualType may be passed where requiredType is expected; a primitive
     * type stands for its box, and an unknown (null) actual type never fits.
     */
    public static boolean isAssignable(Class<?> requiredType, Class<?> actualType) {
        return actualType != null && wrap(requiredType).isAssignableFrom(wrap(actualType));
    }

    static Class<?> wrap(Class<?> type) {
        return MethodType.methodType(type).wrap().returnType();
    }
}
