/*
 * Finds the type of the values a Supplier gives, from the type argument of the Supplier interface
 * that its class, or one of its superclasses, implements. Lambdas and other suppliers whose type
 * argument cannot be read give Object.
 */
package cz.cytefen.mexpr.util.classutil;

import cz.cytefen.mexpr.util.InstanceFuncBindSupplier;
import cz.cytefen.mexpr.util.UnknownTypeSupplier;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.function.Supplier;

public final class SupplierTypeUtil {

    private SupplierTypeUtil() {
    }

    public static Class<?> getGenericTypeOfSupplier(Supplier<?> supplier) {
        if (supplier instanceof InstanceFuncBindSupplier bindSupplier) {
            return ClassUtils.wrap(bindSupplier.getResultType());
        }
        return getSupplierClassGenType(supplier.getClass());
    }

    public static boolean supplierOfType(Supplier<?> supplier, Class<?> type) {
        return ClassUtils.isAssignable(type, getGenericTypeOfSupplier(supplier));
    }

    public static boolean allSuppliersOfType(List<Supplier<?>> suppliers, Class<?> type) {
        return suppliers.stream().allMatch(supplier -> supplierOfType(supplier, type));
    }

    public static boolean existsUnknownTypeSupplier(List<Supplier<?>> suppliers) {
        return suppliers.stream().anyMatch(supplier -> supplier instanceof UnknownTypeSupplier);
    }

    /**
     * The class of the first type argument, the raw class of a parameterized one, or null for a
     * type variable or wildcard.
     */
    public static Class<?> getFirstClassFromGeneric(ParameterizedType type) {
        Type argument = type.getActualTypeArguments()[0];
        if (argument instanceof ParameterizedType parameterized) {
            argument = parameterized.getRawType();
        }
        return argument instanceof Class<?> clazz ? clazz : null;
    }

    /**
     * The value type of a parameter declared as Supplier&lt;T&gt; (or its varargs), or of a parameter
     * whose class implements Supplier, such as an inner variable holder.
     */
    public static Class<?> getParameterSupplierGenType(Parameter parameter) {
        Type type = parameter.getParameterizedType();
        if (type instanceof GenericArrayType arrayType) {
            type = arrayType.getGenericComponentType();
        }
        if (type instanceof ParameterizedType parameterized && parameterized.getRawType() == Supplier.class) {
            Class<?> clazz = getFirstClassFromGeneric(parameterized);
            return clazz != null ? clazz : Object.class;
        }
        return type instanceof Class<?> clazz ? getSupplierClassGenType(clazz) : Object.class;
    }

    private static Class<?> getSupplierClassGenType(Class<?> supplierClass) {
        for (Class<?> clazz = supplierClass; clazz != null; clazz = clazz.getSuperclass()) {
            for (Type type : clazz.getGenericInterfaces()) {
                if (type instanceof ParameterizedType parameterized && parameterized.getRawType() == Supplier.class) {
                    Class<?> found = getFirstClassFromGeneric(parameterized);
                    return found != null ? found : Object.class;
                }
            }
        }
        return Object.class;
    }
}
