/*
 * Holds a single shared constant array of twelve attribute resource ids, listed in a fixed order.
 */
package app.attrs;

public abstract class ResourceIds {
    public static final int[] attrIds = {
            16842948,
            16842987,
            16842993,
            2130969056,
            2130969057,
            2130969058,
            2130969059,
            2130969060,
            2130969213,
            2130969533,
            2130969607,
            2130969618
    };
}
