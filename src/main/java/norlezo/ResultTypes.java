/*
 * Integer constants for result kinds, each named after its own value (KIND_101 is 101). They cover
 * 1 through 11 plus 101, 102 and 10001, so the set is not contiguous.
 */
package norlezo;

public interface ResultTypes {
    public static final int KIND_1 = 1;
    public static final int KIND_10 = 10;
    public static final int KIND_10001 = 10001;
    public static final int KIND_101 = 101;
    public static final int KIND_102 = 102;
    public static final int KIND_11 = 11;
    public static final int KIND_2 = 2;
    public static final int KIND_3 = 3;
    public static final int KIND_4 = 4;
    public static final int KIND_5 = 5;
    public static final int KIND_6 = 6;
    public static final int KIND_7 = 7;
    public static final int KIND_8 = 8;
    public static final int KIND_9 = 9;
}
