/*
 * Holds four consecutive fixed integer constants, named as color resource ids.
 */
package app.resources.ids;

public abstract class ResourceIdBlockB {
    public static final int colorIdOne = 2131099700;

    public static final int colorIdTwo = 2131099701;

    public static final int colorIdThree = 2131099702;

    public static final int colorIdFour = 2131099703;
}
