/*
 * Describes a scene field type: the type ids it covers, its title, value, priority and
 * description, and whether it is a variable or a required part. TYPE_VALUES lists the accepted
 * type ids, the TYPE_ constants copy entries from it, and isValidType checks membership in it.
 */
package com.tencent.qqpimsecure.plugin.norlezo.common.bean;

public class SceneType
{
    public int[] types;
    
    public String title;
    
    public boolean variablePart;
    
    public boolean required;
    
    public String value;
    
    public int priority;
    
    public String desc;
    
    public SceneType(int[] types, String title, boolean variablePart,
            boolean required, String value, int priority, String desc)
    {
        this.types = types;
        this.title = title;
        this.variablePart = variablePart;
        this.required = required;
        this.value = value;
        this.priority = priority;
        this.desc = desc;
    }
    
    /**
     * Index 4 holds -1, so there is no TYPE_4 constant; isValidType(4) is false while
     * isValidType(-1) is true.
     */
    public static final int[] TYPE_VALUES = { 0, 1, 2, 3, -1, 5, 6, 7, 8,
                                             9, 10, 11, 12, 13, 14, 15,
                                             16, 17, 18, 19, 20, 21 };
    
    /**
     * The constants are copied from the array when the class initialises, so a later write into
     * the public array changes isValidType but not these constants.
     */
    public static final int TYPE_0 = TYPE_VALUES[0];
    
    public static final int TYPE_1 = TYPE_VALUES[1];
    
    public static final int TYPE_2 = TYPE_VALUES[2];
    
    public static final int TYPE_3 = TYPE_VALUES[3];
    
    public static final int TYPE_5 = TYPE_VALUES[5];
    
    public static final int TYPE_6 = TYPE_VALUES[6];
    
    public static final int TYPE_7 = TYPE_VALUES[7];
    
    public static final int TYPE_8 = TYPE_VALUES[8];
    
    public static final int TYPE_9 = TYPE_VALUES[9];
    
    public static final int TYPE_10 = TYPE_VALUES[10];
    
    public static final int TYPE_11 = TYPE_VALUES[11];
    
    public static final int TYPE_12 = TYPE_VALUES[12];
    
    public static final int TYPE_13 = TYPE_VALUES[13];
    
    public static final int TYPE_14 = TYPE_VALUES[14];
    
    public static final int TYPE_15 = TYPE_VALUES[15];
    
    public static final int TYPE_16 = TYPE_VALUES[16];
    
    public static final int TYPE_17 = TYPE_VALUES[17];
    
    public static final int TYPE_18 = TYPE_VALUES[18];
    
    public static final int TYPE_19 = TYPE_VALUES[19];
    
    public static final int TYPE_20 = TYPE_VALUES[20];
    
    public static final int TYPE_21 = TYPE_VALUES[21];
    
    /**
     * Scans all 22 entries and stops at the first equal value; for example, 21 matches the last
     * entry, and 22 matches none.
     */
    public static boolean isValidType(int type)
    {
        boolean isValid = false;
        
        for (int value : TYPE_VALUES)
        {
            if (type == value)
            {
                isValid = true;
                
                break;
            }
        }
        
        return isValid;
    }
}
