/*
 * The descriptions of a set of function supplier classes.
 */
package cz.cytefen.mexpr.util.classutil;

import java.util.ArrayList;
import java.util.List;

public class SupplierInfos {
    public List<FunctionalSupplierClassInfo> funcInfos = new ArrayList<>();
}
