package com.DraleRo.OumKalthoum;

/**
 * Holds the shared {@link Util} instance.
 */
final class Defaults {
	/**
	 * Created once when Defaults is first used; being final, it is never replaced.
	 */
	public static final Util instance=new Util((byte) 0);
}
