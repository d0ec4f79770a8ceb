/*
 * Exposes one fixed integer resource id, which a static initializer assigns.
 */
package work;

public abstract class ResourceIds {

    public static final int RESOURCE_ID;
    static {
        RESOURCE_ID = 2131034164;
    }
}
