/*
 * Holds a key and a name. toString joins them with "+", so ("a", "b") gives "a+b", and isValid
 * needs both non-empty, so the empty defaults are invalid.
 */
package com.tencent.qqpimsecure.plugin.norlezo.common.bean;

import android.text.TextUtils;

public class NamePair
{
    public String key = "";

    public String name = "";

    public NamePair()
    {
    }

    public NamePair(String k, String n)
    {
        key = k;
        name = n;
    }

    @Override
    public String toString()
    {
        return key + "+" + name;
    }
    
    public boolean isValid()
    {
        return !TextUtils.isEmpty(key) && !TextUtils.isEmpty(name);
    }
}
