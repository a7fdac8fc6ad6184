/*
 * Holds one input segment: either fixed literal text, or a variable part capped at maxLength.
 */
package com.tencent.qqpimsecure.plugin.norlezo.common.bean;

public class InputLimit
{
    public String text;
    
    public int maxLength;
    
    public boolean variablePart;
    
    /**
     * The literal form leaves maxLength at 0 and variablePart false.
     */
    public InputLimit(String literal)
    {
        text = literal;
    }
    
    /* A limit of 0 falls back to 200 */
    public InputLimit(int limitMax)
    {
        maxLength = (limitMax == 0) ? 200 : limitMax;
        variablePart = true;
    }
}
