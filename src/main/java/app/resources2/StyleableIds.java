/*
 * Groups integer constants in one place: three mode values from 0 to 2, two index values 0 and 1,
 * and seven fixed int arrays of differing lengths, from two to twelve entries.
 */
package app.resources2;

public abstract class StyleableIds {
  public static final int modeNone = 0;

  public static final int modeOne = 1;

  public static final int modeTwo = 2;

  public static final int indexZero = 0;

  public static final int indexOne = 1;

  /**
   * Every array lists its values in ascending order; groupAttrs and ratingAttrs share two values,
   * and pickerAttrs and imageAttrs share their first one.
   */
  public static final int[] pickerAttrs = new int[]{
    16843173,
    16843551,
    16844359,
    2130968629,
    2130969142
  };;

  public static final int[] dialogAttrs = new int[]{
    2130969034,
    2130969035,
    2130969036,
    2130969037,
    2130969038,
    2130969039,
    2130969040
  };;

  /**
   * Ten entries: five from one numeric range followed by five from another, each run kept
   * ascending.
   */
  public static final int[] viewAttrs = new int[]{
    16844082,
    16844083,
    16844095,
    16844143,
    16844144,
    2130969032,
    2130969041,
    2130969042,
    2130969043,
    2130969733
  };;

  public static final int[] groupAttrs = new int[]{
    16842755,
    16842960,
    16842961
  };;

  public static final int[] ratingAttrs = new int[]{
    16842755,
    16842961
  };;

  /**
   * The largest array, with twelve entries, all from a single numeric range.
   */
  public static final int[] textAttrs = new int[]{
    16843165,
    16843166,
    16843169,
    16843170,
    16843171,
    16843172,
    16843265,
    16843275,
    16844048,
    16844049,
    16844050,
    16844051
  };;

  public static final int[] imageAttrs = new int[]{
    16843173,
    16844052
  };;
}
