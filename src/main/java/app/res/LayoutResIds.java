/*
 * Holds one layout resource identifier as a compile-time int constant.
 */
package app.res;

public abstract class LayoutResIds {
    public static final int resId = 2130968852;
}
