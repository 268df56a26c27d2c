/*
 * Public-field holder pairing a name with supplier infos, an embedded flag and an external file.
 */
package cz.cytefen.mexpr;

import cz.cytefen.mexpr.util.classutil.SupplierInfos;

import java.io.File;

public class SuppliersLibrary {
    public String name;
    public SupplierInfos supplierInfos;
    public boolean embedded;
    public File externalFile;
}
