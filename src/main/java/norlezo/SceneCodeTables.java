/*
 * Holds two fixed tables of seven int codes each; the arrays are public and final, but their
 * entries can still be changed by any caller.
 */
package norlezo;

public class SceneCodeTables {

    public static final int[] typeCodes = new int[]
            {
            26, 19, 55, 36, 38, 51, 52
            };

    public static final int[] statusCodes = new int[]
            {
            12, 16, 18, 13, 15, 23, 24
            };
}
