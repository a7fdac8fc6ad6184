/*
 * Holds one display style entry: a type plus value, subtitle and description strings, parcelled as
 * those four fields in that fixed order. readElement in CREATOR reads them back in the same order,
 * and MatchResult writes and reads the same layout inline after each style key, so all three must
 * stay in step.
 */
package com.tencent.qqpimsecure.plugin.norlezo.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class StyleElement implements Parcelable
{
    public int type;
    
    /**
     * The string fields default to empty, but readString yields null when null was written.
     */
    public String value = "";
    
    public String subtitle = "";
    
    public String description = "";
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(type);
        dest.writeString(value);
        dest.writeString(subtitle);
        dest.writeString(description);
    }
    
    public static final Creator<StyleElement> CREATOR = new Creator<StyleElement>()
    {
        @Override
        public StyleElement createFromParcel(Parcel source)
        {
            return readElement(source);
        }
        
        @Override
        public StyleElement[] newArray(int size)
        {
            return newElementArray(size);
        }
        
        public StyleElement readElement(Parcel source)
        {
            StyleElement element = new StyleElement();
            element.type = source.readInt();
            element.value = source.readString();
            element.subtitle = source.readString();
            element.description = source.readString();
            return element;
        }
        
        public StyleElement[] newElementArray(int size)
        {
            return new StyleElement[size];
        }
    };
}
