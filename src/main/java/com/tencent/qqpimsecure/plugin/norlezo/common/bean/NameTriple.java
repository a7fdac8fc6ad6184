/*
 * Holds three strings that toString joins with "+", for example "a+b+c". isValid requires all
 * three non-empty, so the empty defaults fail.
 */
package com.tencent.qqpimsecure.plugin.norlezo.common.bean;

import android.text.TextUtils;

public class NameTriple
{
    public String first = "";

    public String second = "";

    public String tag = "";

    @Override
    public String toString()
    {
        return first + "+" + second + "+" + tag;
    }

    public boolean isValid()
    {
        return !TextUtils.isEmpty(first)
                && !TextUtils.isEmpty(second)
                && !TextUtils.isEmpty(tag);
    }
}
