package com.tencent.qqpimsecure.plugin.norlezo.common.bean;

public class InputLimit
{
    public String text;
    
    public int count;
    
    public boolean enabled;
    
    public InputLimit(String literal)
    {
        text = literal;
    }
    
    /* A limit of 0 falls back to 200 */
    public InputLimit(int limitMax)
    {
        count = (limitMax == 0) ? 200 : limitMax;
        enabled = true;
    }
}
