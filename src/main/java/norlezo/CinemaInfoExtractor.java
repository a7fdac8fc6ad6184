/*
 * Pulls cinema-ticket fields (cinema name, hall and seats) out of an SMS text after
 * FlightValueUtil.fillPlaceholders puts the parameter list into it. Each extractor uses the regex
 * stored in the rule-set map under its SceneType key when it is non-empty, and a built-in default
 * otherwise. All but the seat extractor first drop a leading weekday token such as 周三. Hall
 * extraction and removeCinemaName both call extractCinemaName and cut its result out of the text
 * before going on. Null or empty text, or a null parameter list, yields an empty string.
 */
package norlezo;

import android.text.TextUtils;

import com.tencent.qqpimsecure.plugin.norlezo.common.bean.SceneType;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 场景短信-电影票场景：抽取电影票中提取出的特殊数据信息
 */
public class CinemaInfoExtractor {

    /**
     * 抽取出电影院名称
     *
     * @param sms   信息
     */
    public static String extractCinemaName(String sms, List<String> paramFill, Map<Integer, String> ruleSet_params) {
        if (sms == null || sms.length() == 0 || paramFill == null) {
            return "";
        }
        sms = FlightValueUtil.fillPlaceholders(sms, paramFill);
        String weekDayRegex = "周(一|二|三|四|五|六|日)";
        Pattern p = Pattern.compile(weekDayRegex);
        Matcher matcher = p.matcher(sms);
        // The weekday is removed only when the first match starts the text, but replace then
        // deletes every copy of that token. For example, "周六万达影城周六" becomes "万达影城".
        if (matcher.find()) {
            String find = matcher.group();
            if (sms.startsWith(find)) {
                sms = sms.replace(find, "");
            }
        }
        String cinemaRegex = null;
        if (ruleSet_params != null) {
            cinemaRegex = ruleSet_params.get(SceneType.TYPE_18);
        }
        // Each alternative starts with a greedy .*, so on single-line text the match begins at the
        // start and takes in everything before the venue word. The first alternatives prefer a
        // branch in brackets ending in 店, such as "万达影城（五道口店）".
        cinemaRegex = TextUtils.isEmpty(cinemaRegex) ? "(.*(国际电影城|国际影城|电影城|影院|影城|影都)?(-)?(（|(\\()).*店(）|(\\))))|(.*(国际电影城|国际影城|电影城|影院|影城|影都)(-)?((?!(（|(\\())).*(店|站)))|(.*(国际电影城|国际影城|电影城|影院|影城|影都))(?!(（|(\\())|(.*店))|.*店(?!(）|(\\)))|(.*(国际电影城|国际影城|电影城|影院|影城|影都)))" : cinemaRegex;
        p = Pattern.compile(cinemaRegex);
        matcher = p.matcher(sms);
        // Only the first match is returned. Later venue words in the text are ignored.
        if (matcher.find()) {
            return matcher.group();
        }
        return "";

    }

    /**
     * Returns the filled text with the cinema name deleted. extractCinemaName gets text that is
     * already filled and stripped, so it fills and strips it again before matching.
     */
    public static String removeCinemaName(String example,
                                          List<String> params,
                                          Map<Integer, String> ruleSet_params) {
        if (example == null || example.length() == 0 || params == null) {
            return "";
        }
        example = FlightValueUtil.fillPlaceholders(example, params);
        String weekDayRegex = "周(一|二|三|四|五|六|日)";
        Pattern p = Pattern.compile(weekDayRegex);
        Matcher matcher = p.matcher(example);
        if (matcher.find()) {
            String find = matcher.group();
            if (example.startsWith(find)) {
                example = example.replace(find, "");
            }
        }
        String cinemaName = extractCinemaName(example, params, ruleSet_params);
        if (!TextUtils.isEmpty(cinemaName)) {
            // replace deletes every occurrence of the name, not only the first.
            example = example.replace(cinemaName, "");
        }
        return example;
    }

    /**
     * 抽取电影厅名称
     *
     * @param sms   信息
     */
    public static String extractHallName(String sms, List<String> paramFill, Map<Integer, String> ruleSet_params) {

        if (sms == null || sms.length() == 0 || paramFill == null) {
            return "";
        }
        sms = FlightValueUtil.fillPlaceholders(sms, paramFill);
        String weekDayRegex = "周(一|二|三|四|五|六|日)";
        Pattern p = Pattern.compile(weekDayRegex);
        Matcher matcher = p.matcher(sms);
        if (matcher.find()) {
            String find = matcher.group();
            if (sms.startsWith(find)) {
                sms = sms.replace(find, "");
            }
        }
        // The name is taken from the stripped text, so the string that gets removed matches what
        // is actually in sms.
        String cinemaName = extractCinemaName(sms, paramFill, ruleSet_params);
        if (!TextUtils.isEmpty(cinemaName)) {
            sms = sms.replace(cinemaName, "");
        }
        String hallRegex = null;
        if (ruleSet_params != null) {
            hallRegex = ruleSet_params.get(SceneType.TYPE_19);
        }
        // The default regex is greedy and runs up to the last 厅 in what remains. For example, with
        // "万达影城" removed, "3号厅7排5座" gives "3号厅".
        hallRegex = TextUtils.isEmpty(hallRegex) ? ".+(影厅|厅)" : hallRegex;
        p = Pattern.compile(hallRegex);
        matcher = p.matcher(sms);
        if (matcher.find()) {
            return matcher.group();
        }
        return "";

    }

    /**
     * 抽取出座位号
     *
     * @param sms   信息
     */
    public static String extractSeatNumbers(String sms, List<String> paramFill, Map<Integer, String> ruleSet_params) {
        if (sms == null || sms.length() == 0 || paramFill == null) {
            return "";
        }
        sms = FlightValueUtil.fillPlaceholders(sms, paramFill);
        String seatNumRegex = null;
        if (ruleSet_params != null) {
            seatNumRegex = ruleSet_params.get(SceneType.TYPE_20);
        }
        // The default matches forms such as "7排5座" or "7排，5号". This extractor does no weekday
        // stripping.
        seatNumRegex = TextUtils.isEmpty(seatNumRegex) ? "([0-9]{1,4}排(\\,|，)?[0-9]{1,4}(座|号))" : seatNumRegex;
        Pattern p = Pattern.compile(seatNumRegex);
        Matcher matcher = p.matcher(sms);
        StringBuilder sb = new StringBuilder();
        // Every match is appended with a trailing space, so "7排5座8排6座" gives "7排5座 8排6座 ". With no
        // match the result is "".
        while (matcher.find()) {
            sb.append(matcher.group());
            sb.append(" ");
        }
        return sb.toString();
    }

}
