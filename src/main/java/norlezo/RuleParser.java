/*
 * Reads a JSON object of field rules and sorts each string value into one of two caller-supplied
 * maps, by how many colon-separated parts it has. A single part becomes a secondary SceneType
 * built only from an integer tag. Two or more parts become a primary SceneType with keyword ids,
 * an optional title and an optional extra string. A leading '*' on the tag marks the field
 * required in both cases. A JSONException happens before either map is written and is only
 * printed.
 */
package norlezo;

import android.text.TextUtils;

import com.tencent.qqpimsecure.plugin.norlezo.common.bean.SceneType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json 规则配置解析器
 */
public class RuleParser {
	public static void parseRules(String rulesJson,
			Map<String, SceneType> primaryFields,
			Map<String, SceneType> secondaryFields) {
		NorleZoLog.log("InfoParseUtil", rulesJson);
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(rulesJson);

			Map<String, String> configMaps = new HashMap<String, String>();
			Iterator<String> keys = jsonObj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				String json = jsonObj.getString(key);
				if (key != null && json != null) {
					configMaps.put(key, json);
				}

			}
			Set<Entry<String, String>> entrys = configMaps.entrySet();
			for (Entry<String, String> entry : entrys) {
				if (!TextUtils.isEmpty(entry.getValue())) {
					String value = entry.getValue();
					// Example: "*3" gives a required secondary field with tag 3.
					// "5:1,$2,x:Title:y" gives a primary field tagged 5 with keywords [1, 2, -1],
					// variable part true, temp string "x", title "Title" and extra "y".
					String[] split = value.split(":");
					if (split.length == 1 && !TextUtils.isEmpty(split[0])) {
						boolean isRequired = false;
						if (split[0].startsWith("*")) {
							isRequired = true;
							// In this single-part case a non-numeric tag becomes 0.
							split[0] = split[0].substring(1);
						}
						secondaryFields.put(
								entry.getKey(),
								new SceneType(null, null, false, isRequired,
										null, IntParser.parseIntOrDefault(
												split[0], 0), null));
					} else if (split.length > 0) {
						String tag = split[0];
						boolean isRequired = false;
						if (split[0].startsWith("*")) {
							isRequired = true;
							tag = split[0].substring(1);
						}
						String keywords = split[1];
						String title = null;
						if (split.length >= 3) {
							title = split[2];
						}
						String mayBePhoneNumber = null;
						// The extra string is taken only with exactly four parts. With five or
						// more parts it stays null, though the title is still read.
						if (split.length == 4) {
							mayBePhoneNumber = split[3];
						}
						String[] splitByComma = keywords.split(",");
						int keywordsInt[] = new int[splitByComma.length];
						String mayBePhoneNumberTemp = "";

						boolean isVariablePart = false;
						for (int i = 0; i < splitByComma.length; i++) {
							String intString = splitByComma[i];
							// Empty entries, as in "1,,2", stay 0 in the array. Entries that don't
							// parse become -1, and the last such text is kept as the temp string,
							// '$' removed but not trimmed. Any '$' entry sets the variable flag
							// for the whole field.
							if (!TextUtils.isEmpty(intString)) {
								if (intString.length() > 0
										&& intString.charAt(0) == '$') {
									isVariablePart = true;
									intString = intString.substring(1);
								}
								keywordsInt[i] = IntParser.parseIntOrDefault(
										intString.trim(), -1);
								if (keywordsInt[i] == -1) {
									mayBePhoneNumberTemp = intString;
								}
							}
						}
						primaryFields.put(
								entry.getKey(),
								new SceneType(keywordsInt, title,
										isVariablePart, isRequired,
										mayBePhoneNumberTemp,
										IntParser.parseIntOrDefault(tag, 0),
										mayBePhoneNumber));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
