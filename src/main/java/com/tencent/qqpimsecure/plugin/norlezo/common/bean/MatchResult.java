/*
 * Carries one SMS match result as a Parcelable: the message, the matched rule record, scene
 * detail, extracted values, extras and display styles. writeToParcel flattens these in a fixed
 * order, and CREATOR's readMatchResult reads them back in that same order, so the two must change
 * together. Styles travel as key-prefixed runs closed by a 0 key, and extras sit behind a presence
 * flag. getStyleIntValue reads the display type from the style stored under STYLE_KEY_TYPE.
 */
package com.tencent.qqpimsecure.plugin.norlezo.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import meri.service.aresengine.model.SmsEntity;

import norlezo.SceneRecord;

public class MatchResult implements Parcelable
{
    public SceneRecord ruleInfo;
    
    public Map<String, String> extras;
    
    /**
     * Style key whose value holds the result's display type
     */
    public static final int STYLE_KEY_TYPE = 10001;
    
    /**
     * Style type for which PiNorleZo.showMatchResult shows a VerifyCodePopup instead of the list
     * popup.
     */
    public static final int TYPE_VERIFY_CODE = 3;
    
    public Map<Integer, StyleElement> styles;
    
    public Map<String, String> values;
    
    public String content = "";
    
    /**
     * Only styleId and detail cross the parcel, so matcher comes back null.
     */
    public MatchInfo matchInfo;
    
    public SmsEntity smsEntity;
    
    /**
     * Returns -1 when styles is null or has no STYLE_KEY_TYPE entry; otherwise it parses that
     * element's value. For example, "3" gives TYPE_VERIFY_CODE, and a non-numeric value throws
     * NumberFormatException.
     */
    public int getStyleIntValue()
    {
        if (styles != null)
        {
            StyleElement element = styles.get(STYLE_KEY_TYPE);
            if (element != null)
            {
                return Integer.valueOf(element.value);
            }
        }
        return -1;
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    /**
     * Requires matchInfo, its detail, ruleInfo, styles and smsEntity to be non-null, since each is
     * dereferenced directly. The write order here is the exact read order in readMatchResult.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(content);
        dest.writeInt(matchInfo.styleId);
        dest.writeInt(matchInfo.detail.id);
        dest.writeInt(matchInfo.detail.type);
        dest.writeInt(matchInfo.detail.status);
        dest.writeInt(matchInfo.detail.defaultStyleId);
        dest.writeInt(matchInfo.detail.flags);
        dest.writeString(matchInfo.detail.template);
        dest.writeString(matchInfo.detail.info);
        dest.writeInt(matchInfo.detail.categoryId);
        dest.writeInt(ruleInfo.id);
        dest.writeInt(ruleInfo.type);
        dest.writeString(ruleInfo.payload);
        dest.writeInt(ruleInfo.startTime);
        dest.writeInt(ruleInfo.endTime);
        dest.writeMap(values);
        // Extras get a presence flag: 1 followed by the map, or 0 alone, so an empty map reads
        // back as null.
        if (extras != null && extras.size() > 0)
        {
            dest.writeInt(1);
            dest.writeMap(extras);
        }
        else
        {
            dest.writeInt(0);
        }
        
        // Each style is written as its key followed by its four fields. Keys must be positive,
        // because the reader stops at the first key of 0 or less.
        for (Map.Entry<Integer, StyleElement> entry : styles.entrySet())
        {
            int id = entry.getKey();
            StyleElement element = entry.getValue();
            dest.writeInt(id);
            dest.writeInt(element.type);
            dest.writeString(element.value);
            dest.writeString(element.subtitle);
            dest.writeString(element.description);
        }
        // Tag for end
        dest.writeInt(0);
        dest.writeString(smsEntity.address);
        dest.writeString(smsEntity.body);
        dest.writeLong(smsEntity.date);
    }
    
    public static final Creator<MatchResult> CREATOR = new Creator<MatchResult>()
    {
        @Override
        public MatchResult createFromParcel(Parcel source)
        {
            return readMatchResult(source);
        }
        
        @Override
        public MatchResult[] newArray(int size)
        {
            return newMatchResultArray(size);
        }
        
        // Rebuilds the object field by field; any shift in order against writeToParcel misreads
        // every later value.
        public MatchResult readMatchResult(Parcel source)
        {
            MatchResult result = new MatchResult();
            result.content = source.readString();
            MatchInfo info = new MatchInfo();
            info.styleId = source.readInt();
            info.detail.id = source.readInt();
            info.detail.type = source.readInt();
            info.detail.status = source.readInt();
            info.detail.defaultStyleId = source.readInt();
            info.detail.flags = source.readInt();
            info.detail.template = source.readString();
            info.detail.info = source.readString();
            info.detail.categoryId = source.readInt();
            result.matchInfo = info;
            SceneRecord record = new SceneRecord();
            record.id = source.readInt();
            record.type = source.readInt();
            record.payload = source.readString();
            record.startTime = source.readInt();
            record.endTime = source.readInt();
            result.ruleInfo = record;
            result.values = source.readHashMap(HashMap.class.getClassLoader());
            int flag = source.readInt();
            if (flag == 1)
            {
                result.extras = source.readHashMap(HashMap.class.getClassLoader());
            }
            // Always a new map, so a parcel with no style entries yields an empty map, not null.
            result.styles = new HashMap<Integer, StyleElement>();
            // Style entries end with a non-positive key
            while ((flag = source.readInt()) > 0)
            {
                StyleElement element = new StyleElement();
                element.type = source.readInt();
                element.value = source.readString();
                element.subtitle = source.readString();
                element.description = source.readString();
                result.styles.put(flag, element);
            }
            SmsEntity smsResult = new SmsEntity();
            smsResult.address = source.readString();
            smsResult.body = source.readString();
            smsResult.date = source.readLong();
            result.smsEntity = smsResult;
            return result;
        }
        
        public MatchResult[] newMatchResultArray(int size)
        {
            return new MatchResult[size];
        }
    };
}
