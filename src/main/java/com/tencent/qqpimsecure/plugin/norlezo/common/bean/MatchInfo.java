/*
 * Pairs a scene matcher and style id with a SceneItem detail. isValid needs a non-null detail
 * whose template and info are both non-empty.
 */
package com.tencent.qqpimsecure.plugin.norlezo.common.bean;

import android.text.TextUtils;

import norlezo.SceneItem;
import norlezo.SceneMatcher;

public class MatchInfo
{
    public SceneMatcher matcher;
    
    public int styleId = 0;
    
    public SceneItem detail = new SceneItem();
    
    public boolean isValid()
    {
        return detail != null
                && !TextUtils.isEmpty(detail.template)
                && !TextUtils.isEmpty(detail.info);
    }
}
