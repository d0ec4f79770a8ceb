/*
 * Holds one fixed integer constant, named as a dimen resource id.
 */
package app.resources.ids;

public abstract class ResourceIdBlockC {
    public static final int dimenId = 2131165284;
}
