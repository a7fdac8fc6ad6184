/*
 * Pulls one code out of message text with a regex taken from a config map, using a built-in
 * pattern when no regex is configured. Each method returns the first match, or an empty string
 * when the input or map is missing or nothing matches. An invalid configured regex makes
 * Pattern.compile throw.
 */
package norlezo;

import android.text.TextUtils;

import com.tencent.qqpimsecure.plugin.norlezo.common.bean.SceneType;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternExtractor {

	public static String extractWithPattern(String content, Map<Integer, String> configs) {
		String number = "";

		// Empty content or a null map returns "" without matching. A missing or empty TYPE_16
		// entry uses 3–8 letters, digits, hyphens or asterisks. The first such run wins: in "code
		// X9-77" that is "code".
		if (!TextUtils.isEmpty(content) && configs != null) {
			String regex = configs != null ? configs
					.get(SceneType.TYPE_16) : null;
			if (TextUtils.isEmpty(regex)) {
				regex = "[a-zA-Z0-9\\-\\*]{3,8}";
			}
			Matcher matcher = Pattern.compile(regex).matcher(content);
			if (matcher.find()) {
				number = matcher.group();
			}
		}
		return number;
	}

    public static String extractBracketed(String body, Map<Integer, String> configs) {
        String code = "";
        if (!TextUtils.isEmpty(body) && configs != null) {
            String regex = null;

            // 先查配置中有没有正则
            if (configs != null) {
                regex = configs != null ? configs.get(SceneType.TYPE_17) : null;
            }
            if (TextUtils.isEmpty(regex)) {
                // 没有配置时，取各种括号之间的内容
                regex = "(?<=\uff3b|\u3016|\u3010|\\[).*?(?=\\]|\uff3d|\u3017|\u3011" +
                		")";
            }
            Matcher matcher = Pattern.compile(regex).matcher(body);
            if (matcher.find()) {
                code = matcher.group();
            }
        }
        return code;
    }

}
