/*
 * Pairs a ResolveInfo with a mutable float weight so that collections of them sort by weight and
 * compare and hash by weight alone; owner refers back to a PlaylistModel.
 */
package com.DraleRo.OumKalthoum;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable {

	/**	Weight 		*/
	public float weight;
	
	/** ResolveInfo */
	public final ResolveInfo resolveInfo;
	
	/** Reference to parent */
	final PlaylistModel owner;
	
	public WeightedResolveInfo(final PlaylistModel owner, final ResolveInfo resolveInfo) {
		this.owner = owner;
		this.resolveInfo = resolveInfo;
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public final int compareTo (final Object o) {
		// Subtracting bit patterns orders non-negative weights from heaviest to lightest. Example:
		// with this at 1.0f and o at 2.0f, 0x40000000 - 0x3F800000 is positive, so o sorts first.
		return Float.floatToIntBits(((WeightedResolveInfo)o).weight) - Float.floatToIntBits(this.weight);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public final boolean equals(final Object obj) {
		boolean result = true;
		if (this == obj)
			result = true;
		else if (obj == null)
			result = false;
		else if (getClass() != obj.getClass())
			result = false;
		else {
			WeightedResolveInfo other = (WeightedResolveInfo) obj;
			// Bit comparison treats NaN as equal to NaN but 0.0f and -0.0f as different, matching
			// hashCode.
			if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(other.weight))
				result = false;
	}
		
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public final int hashCode() {
		return 31 + Float.floatToIntBits(this.weight);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append("resolveInfo:").append(this.resolveInfo.toString());
		// The BigDecimal shows the float's exact binary value; for example, 0.1f prints as
		// 0.100000001490116119384765625.
		sb.append("; weight:").append(new BigDecimal(this.weight));
		sb.append("]");
		return sb.toString();
	}
}
