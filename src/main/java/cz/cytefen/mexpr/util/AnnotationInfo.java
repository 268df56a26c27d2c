/*
 * Holds a function's name, description and tag set in public mutable fields; the given set
 * reference is stored without copying.
 */
package cz.cytefen.mexpr.util;

import java.util.Set;

public class AnnotationInfo {

	public String name;
	
	public String description;
	
	public Set<FuncTag> tags;
	
	public AnnotationInfo(String name, String description, Set<FuncTag> tags) {
		this.name = name;
		this.description = description;
		this.tags = tags;
	}

}
