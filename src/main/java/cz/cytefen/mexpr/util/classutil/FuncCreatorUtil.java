/*
 * Finds the functions that the definitions offer: expressions defined under a key such as
 * "f(x, y)", and public methods of definition objects, matched to the call's argument count and
 * types.
 */
package cz.cytefen.mexpr.util.classutil;

import cz.cytefen.mexpr.Config;
import cz.cytefen.mexpr.DefsGetter;
import cz.cytefen.mexpr.parse.ObjectMethod;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public final class FuncCreatorUtil {

    private FuncCreatorUtil() {
    }

    /**
     * The simple names of the suppliers' value types, comma separated, e.g. "Double, Vector".
     */
    public static String getSuppliersSimpleTypes(List<Supplier<?>> suppliers) {
        return suppliers.stream().map(s -> SupplierTypeUtil.getGenericTypeOfSupplier(s).getSimpleName())
                .collect(Collectors.joining(", "));
    }

    /**
     * Binds a definition keyed "funcId(p1, ..., pn)" with n equal to the argument count: its
     * value is bound as a variable in a copy of the definitions where each parameter name stands
     * for its argument. Returns null when there is no such definition.
     */
    public static Supplier<?> doFindExpressedFunctionSupplier(String funcId, List<Supplier<?>> suppliers,
            DefsGetter defsGetter, Config config) {
        for (String key : defsGetter.getDefs().keySet()) {
            int open = key.indexOf('(');
            if (open == -1 || !key.endsWith(")") || !key.substring(0, open).trim().equals(funcId)) {
                continue;
            }
            String paramList = key.substring(open + 1, key.length() - 1);
            String[] params = paramList.isBlank() ? new String[0] : paramList.split(",");
            if (params.length != suppliers.size()) {
                continue;
            }
            Map<String, Object> funcDefs = new HashMap<>(defsGetter.getDefs());
            for (int i = 0; i < params.length; i++) {
                funcDefs.put(params[i].trim(), suppliers.get(i));
            }
            return new DefsGetter(funcDefs, config).getVariableSupplier(key);
        }
        return null;
    }

    /**
     * The first method whose parameters take the suppliers' value types in order, or null.
     */
    public static ObjectMethod findMethod(List<ObjectMethod> methods, List<Supplier<?>> suppliers) {
        for (ObjectMethod objectMethod : methods) {
            Class<?>[] parameterTypes = objectMethod.callMethod.getParameterTypes();
            boolean matches = parameterTypes.length == suppliers.size();
            for (int i = 0; matches && i < parameterTypes.length; i++) {
                matches = ClassUtils.isAssignable(parameterTypes[i],
                        SupplierTypeUtil.getGenericTypeOfSupplier(suppliers.get(i)));
            }
            if (matches) {
                return objectMethod;
            }
        }
        return null;
    }
}
