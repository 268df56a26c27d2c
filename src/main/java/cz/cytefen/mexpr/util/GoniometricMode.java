/*
 * Lists the two angle modes, RAD and DEG.
 */
package cz.cytefen.mexpr.util;

public enum GoniometricMode {

	RAD, DEG;

}
