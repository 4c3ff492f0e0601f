/*
 * Holds one shared string constant, EMPTY, whose value is null.
 */
package app;

public final class AppConstants {
	public static final String EMPTY = null;
}
