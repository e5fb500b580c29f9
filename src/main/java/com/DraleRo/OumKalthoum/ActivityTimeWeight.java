/*
 * Immutable value that pairs a component name with a long time and a float weight. Two instances
 * are equal when all three fields match, and hashCode mixes the same three fields, so instances
 * can serve as hash keys or set members.
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityTimeWeight {

  /**
   * May be null when the string constructor is given text without a '/' separator, because
   * unflattenFromString returns null in that case; equals and hashCode both allow for this.
   */
  public final ComponentName activity;
  public final long time;
  public final float weight;

  public ActivityTimeWeight(final ComponentName activity, final long time, final float weight) {
    super();
    this.activity = activity;
    this.time = time;
    this.weight = weight;
  }

  /**
   * Parses a "package/class" string into a ComponentName before delegating to the main
   * constructor.
   */
  public ActivityTimeWeight(String flattenedActivityName, final long time, final float weight) {
    this(ComponentName.unflattenFromString(flattenedActivityName), time, weight);
  }

  @Override
  public boolean equals(final Object otherObj) {
    if (this == otherObj) {
      return true;
    }
    if (otherObj == null) {
      return false;
    }
    if (getClass() != otherObj.getClass()) {
      return false;
    }
    final ActivityTimeWeight other = (ActivityTimeWeight) otherObj;
    if (activity == null) {
      if (other.activity != null) {
        return false;
      }
    } else if (!activity.equals(other.activity)) {
      return false;
    }
    if (time != other.time) {
      return false;
    }
    // Compares bit patterns rather than using ==, so NaN equals NaN while 0.0f and -0.0f count as
    // different.
    if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + ((activity == null)?0:activity.hashCode());
    // Folds the 64-bit time into an int by XORing its high and low 32-bit halves.
    result = 31 * result + (int)(time ^ (time >>> 32));
    result = 31 * result + Float.floatToIntBits(weight);
    return result;
  }

  @Override
  public String toString() {
    StringBuilder s = new StringBuilder();
    s.append("[");
    s.append("; activity:").append(activity);
    s.append("; time:").append(time);
    // new BigDecimal(float) prints the exact binary value, so a weight of 0.1f shows as
    // 0.100000001490116119384765625.
    s.append("; weight:").append(new BigDecimal(weight));
    s.append("]");
    return s.toString();
  }

}
