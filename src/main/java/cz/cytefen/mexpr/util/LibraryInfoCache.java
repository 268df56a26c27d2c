/*
 * Public mutable holder that pairs a file with its length, last-modified time and SupplierInfos;
 * the boxed Longs may be null.
 */
package cz.cytefen.mexpr.util;

import cz.cytefen.mexpr.util.classutil.SupplierInfos;

import java.io.File;

public class LibraryInfoCache {

	public Long fileLenght;
	
	public Long fileLastModified;
	
	public File file;
	
	public SupplierInfos supplierInfos;
	
}
