/*
 * Holds one style resource identifier as a compile-time int constant.
 */
package app.res;

public abstract class StyleResIds {
    public static final int resId = 2131886882;
}
