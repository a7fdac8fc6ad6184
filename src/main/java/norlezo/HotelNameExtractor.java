/*
 * Finds a hotel name in SMS text after filling placeholders and deleting ASCII spaces, and returns
 * either the name itself or the text that follows it. A non-empty regex under SceneType.TYPE_9
 * replaces the precompiled default pattern.
 */
package norlezo;

import android.text.TextUtils;

import com.tencent.qqpimsecure.plugin.norlezo.common.bean.SceneType;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 场景短信-酒店场景：抽取酒店名称
 */
public class HotelNameExtractor {
    public static Pattern hotelPattern = null;
    private final static String hotelRegex = "(.*(客栈|酒店|宾馆|公寓|旅社|客房|店)?((\\（)|(\\()).*店((\\）)|(\\))))|(.*(客栈|酒店|宾馆|公寓|旅社|客房|店)(((\\（)|(\\()).*?店?((\\）)|(\\))))?)";

    static {
        hotelPattern = Pattern.compile(hotelRegex);
    }

    /**
     * 抽取酒店名称
     */
    public static String extractHotelName(String example, List<String> params,
                                          java.util.Map<Integer, String> ruleSet_params) {
        // Only null or one-character text is rejected here. An empty string goes on to matching.
        if (example == null || example.length() == 1 || params == null) {
            return "";
        }
        example = FlightValueUtil.fillPlaceholders(example, params);
        // Only plain ASCII spaces are removed; full-width spaces stay.
        example = example.replaceAll(" ", "");
        String hotelRegex = null;
        if (ruleSet_params != null) {
            hotelRegex = ruleSet_params.get(SceneType.TYPE_9);
        }
        // The default pattern is compiled once in the static block and reused for every call.
        Pattern p = TextUtils.isEmpty(hotelRegex) ? hotelPattern : Pattern.compile(hotelRegex);
        Matcher m = p.matcher(example);
        if (m.find()) {
            return m.group();
        }
        return "";
    }

    public static String extractHotelRemainder(String example, List<String> params,
                                               java.util.Map<Integer, String> ruleSet_params) {
        if (example == null || example.length() == 1 || params == null) {
            return "";
        }
        example = FlightValueUtil.fillPlaceholders(example, params);
        example = example.replaceAll(" ", "");
        // extractHotelName fills placeholders again on text that is already filled.
        String hotelName = extractHotelName(example, params, ruleSet_params);
        hotelName = hotelName == null ? "" : hotelName;
        // An empty name has indexOf 0, so the whole text comes back. For example, "如家酒店(西单店)入住3晚"
        // yields "入住3晚".
        return example.substring(example.indexOf(hotelName) + hotelName.length());
    }
}
