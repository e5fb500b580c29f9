package com.DraleRo.OumKalthoum;

/**
 * Holds the shared {@link Utility} instance.
 */
final class Defaults {
	/**
	 * Created once when Defaults is first used; being final, it is never replaced.
	 */
	public static final Utility instance=new Utility();
}
