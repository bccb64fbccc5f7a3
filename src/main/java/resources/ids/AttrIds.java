/*
 * Three fixed attribute resource ids with consecutive values.
 */
package resources.ids;

public abstract class AttrIds {
    public static final int attrIdFirst = 2130772028;
    public static final int attrIdSecond = 2130772029;
    public static final int attrIdThird = 2130772030;
}
