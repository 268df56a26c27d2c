/*
 * Describes a function supplier class from its FunctionalSupplier annotation: the function's name,
 * its description with type names shown for display, its tags, and one ConstructorInfo per public
 * constructor, with the Desc texts of the parameters.
 */
package cz.cytefen.mexpr.util.classutil;

import cz.cytefen.mexpr.util.AnnotationInfo;
import cz.cytefen.mexpr.util.Desc;
import cz.cytefen.mexpr.util.FunctionalSupplier;

import java.lang.reflect.Constructor;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FunctionalSupplierClassInfo extends AnnotationInfo {

    public Class<?> supplierClass;

    public List<ConstructorInfo> constructorInfos = new ArrayList<>();

    public FunctionalSupplierClassInfo(Class<?> supplierClass) {
        this(supplierClass, supplierClass.getAnnotation(FunctionalSupplier.class));
    }

    private FunctionalSupplierClassInfo(Class<?> supplierClass, FunctionalSupplier annotation) {
        super(annotation.name(), TypeNameUtil.toDisplayText(annotation.description()), Set.of(annotation.tags()));
        this.supplierClass = supplierClass;
        for (Constructor<?> constructor : supplierClass.getConstructors()) {
            List<String> argTypes = new ArrayList<>();
            List<String> descs = new ArrayList<>();
            for (Parameter parameter : constructor.getParameters()) {
                argTypes.add(SupplierTypeUtil.getParameterSupplierGenType(parameter).getSimpleName()
                        + (parameter.isVarArgs() ? "..." : ""));
                Desc desc = parameter.getAnnotation(Desc.class);
                descs.add(desc != null ? desc.value() : null);
            }
            constructorInfos.add(new ConstructorInfo(argTypes, descs));
        }
    }
}
