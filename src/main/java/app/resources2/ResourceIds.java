/*
 * Holds three fixed integer resource identifiers as compile-time constants.
 */
package app.resources2;

public abstract class ResourceIds {
  public static final int firstResId = 2131296637;
  public static final int secondResId = 2131296985;
  public static final int thirdResId = 2131297158;
}
