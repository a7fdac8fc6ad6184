package norlezo;

import android.text.TextUtils;

/**
 * Texts of the match-result cards: a placeholder stands in for a missing value.
 */
public class TextUtil {

    public static final String UNKNOWN = "未知";

    private static boolean isBlank(String s) {
        return TextUtils.isEmpty(s) || s.trim().length() == 0;
    }

    /**
     * The value, or the placeholder when it is empty.
     */
    public static String orUnknown(String value) {
        return isBlank(value) ? UNKNOWN : value;
    }

    /**
     * The value (or the given placeholder when it is empty) followed by the suffix,
     * unless the value already ends with it: ("顺丰", "未知", "快递") gives "顺丰快递".
     */
    public static String concatOrUnknown(String value, String unknown, String suffix) {
        String head = isBlank(value) ? (isBlank(unknown) ? UNKNOWN : unknown) : value.trim();
        if (TextUtils.isEmpty(suffix) || head.endsWith(suffix)) {
            return head;
        }
        return head + suffix;
    }

    /**
     * The first non-empty of the two, or the placeholder.
     */
    public static String firstNonEmptyOrUnknown(String value, String fallback) {
        if (!isBlank(value)) {
            return value;
        }
        if (!TextUtils.isEmpty(fallback)) {
            return fallback;
        }
        return UNKNOWN;
    }
}
