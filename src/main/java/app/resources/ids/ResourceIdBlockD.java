/*
 * Holds one fixed integer constant, named as a string resource id.
 */
package app.resources.ids;

public abstract class ResourceIdBlockD {
    public static final int stringId = 2131886315;
}
