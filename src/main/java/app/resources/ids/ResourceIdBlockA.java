/*
 * Holds one fixed integer constant, named as a layout resource id.
 */
package app.resources.ids;

public abstract class ResourceIdBlockA {
    public static final int layoutId = 2130968726;
}
