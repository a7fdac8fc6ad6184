/*
 * Turns a style JSON array into StyleElement objects keyed by their type, and copies the key/value
 * pairs of type-1 entries into the names map. Type decides which JSON fields fill value, subtitle
 * and description. A JSONException ends parsing: entries stored so far are kept and the stack
 * trace is printed.
 */
package norlezo;

import android.text.TextUtils;

import com.tencent.qqpimsecure.plugin.norlezo.common.bean.MatchResult;
import com.tencent.qqpimsecure.plugin.norlezo.common.bean.StyleElement;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 场景短信-类型分割
 * 样式JSON的格式： [{\"type\":1,\"names\":{\"key\":\"value\"}},
 * {\"type\":6,\"names\":{\"action\":\"1\",\"data\":\"http://www.site.example/\",\"word\":\"...\"}},
 * {\"type\":2,\"value\":0},
 * {\"type\":10001,\"value\":0}]
 */
public class StyleParser {
    public static void parseStyles(String styleJson, Map<Integer, StyleElement> elements, Map<String, String> names) {
        // A null map is replaced by a local one the caller never sees, so callers must pass
        // non-null maps to receive results.
        if (elements == null)
            elements = new HashMap<Integer, StyleElement>();
        if (names == null)
            names = new HashMap<String, String>();
        if (TextUtils.isEmpty(styleJson))
            return;
        try {
            JSONArray arrayStyle = new JSONArray(styleJson);
            for (int i = 0; i < arrayStyle.length(); i++) {
                JSONObject joStyle = arrayStyle.getJSONObject(i);
                if (joStyle == null)
                    continue;
                StyleElement se = new StyleElement();

                // getInt throws when "type" is missing or not numeric, which ends the whole parse,
                // not just this entry.
                int typeValue = joStyle.getInt("type");
                se.type = typeValue;
                switch (typeValue) {
                    // Each key of "names" goes into the names map, and a repeated key overwrites
                    // the earlier value. The element itself keeps only its type.
                    case 1: {
                        JSONObject joNames = joStyle.getJSONObject("names");
                        Iterator iteNames = joNames.keys();
                        while (iteNames.hasNext()) {
                            String name = iteNames.next().toString();
                            names.put(name, joNames.getString(name));
                            NorleZoLog.log("StyleBuilder", name + ":" + joNames.getString(name));
                        }
                        break;
                    }
                    case 2: {
                        se.value = String.valueOf(joStyle.getInt("value"));
                        break;
                    }
                    // For these types, "word" goes to value, "action" goes to subtitle as an
                    // integer string (optInt gives 0 for a non-numeric value) and "data" goes to
                    // description. Other keys are ignored.
                    case 6:
                    case 8:
                    case 101:
                    case 102: {
                        JSONObject joNames = joStyle.getJSONObject("names");
                        Iterator iteNames = joNames.keys();
                        while (iteNames.hasNext()) {
                            String name = iteNames.next().toString();
                            if ("word".equals(name)) {
                                se.value = joNames.optString(name);
                            } else if ("action".equals(name)) {
                                se.subtitle = String.valueOf(joNames.optInt(name));
                            } else if ("data".equals(name)) {
                                se.description = joNames.optString(name);
                            }
                        }
                        break;
                    }
                    case 4: {
                        se.value = joStyle.getString("value");
                        break;
                    }
                    case 5: {
                        se.value = joStyle.getString("value");
                        break;
                    }
                    case MatchResult.STYLE_KEY_TYPE: {
                        se.value = String.valueOf(joStyle.getInt("value"));
                        break;
                    }
                }
                // Every entry is stored, including types no case handles. A later entry with the
                // same type replaces an earlier one.
                elements.put(typeValue, se);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
