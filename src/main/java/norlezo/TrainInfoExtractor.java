/*
 * Pulls train-ticket fields (seat class, carriage and seat, train number) from SMS text. Each uses
 * the non-empty rule-set regex under its SceneType key or a built-in default. It also derives the
 * text before the train number and the text after the train details; those methods call
 * extractTrainNumber and extractCarriage. All but extractSeatType fill placeholders first. Null or
 * empty text, or a null parameter list, gives "".
 */
package norlezo;

import android.text.TextUtils;

import com.tencent.qqpimsecure.plugin.norlezo.common.bean.SceneType;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 场景短信-火车票场景：抽取火车票信息中的座位类别、座位号、火车号
 */
public class TrainInfoExtractor {
    /**
     * 抽取出座位类别
     */
    public static String extractSeatType(String sms, List<String> paramFill,
                                         Map<Integer, String> ruleSet_params) {
        if (sms == null || sms.length() == 0 || paramFill == null) {
            return "";
        }
        String seatTypeRegex = null;
        if (ruleSet_params != null) {
            seatTypeRegex = ruleSet_params.get(SceneType.TYPE_11);
        }
        // The earliest class in the text wins, so "二等座 无座" gives "二等座". Placeholders are not
        // filled here, so a class that appears only in a parameter is not found.
        seatTypeRegex = TextUtils.isEmpty(seatTypeRegex) ?
                "(商务座|特等座|一等座|二等座|高级软卧|软卧|硬卧|软座|硬座|无座)" :
                seatTypeRegex;
        Pattern p = Pattern.compile(seatTypeRegex);
        Matcher matcher = p.matcher(sms);
        if (matcher.find()) {
            return matcher.group();
        }
        return "";
    }

    /**
     * 抽取出火车票-车厢座位号对应例句中的数据
     *
     * @param sms            信息
     */
    public static String extractCarriage(String sms, List<String> paramFill,
                                         Map<Integer, String> ruleSet_params) {
        if (sms == null || sms.length() == 0 || paramFill == null) {
            return "";
        }
        sms = FlightValueUtil.fillPlaceholders(sms, paramFill);
        String carriageRegex = null;
        if (ruleSet_params != null) {
            carriageRegex = ruleSet_params.get(SceneType.TYPE_12);
        }
        // The default matches forms such as "5车厢12A号上铺" or "5车，12座". Parts after 车 are optional.
        carriageRegex = TextUtils.isEmpty(carriageRegex) ?
                "([0-9]{1,4}车(厢)?(下)?(\\,|，)?([0-9]{1,4}[A-Za-z]?(号|座))?((上|中|下)铺)?)"
                : carriageRegex;
        Pattern p = Pattern.compile(carriageRegex);
        Matcher matcher = p.matcher(sms);
        StringBuilder sb = new StringBuilder("");
        // Matches are joined with a trailing space each, for example "5车12号 ".
        while (matcher.find()) {
            sb.append(matcher.group());
            sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * 抽取出火车车次号对应例句中的数据
     */
    public static String extractTrainNumber(String sms,
                                            List<String> paramFill,
                                            Map<Integer, String> ruleSet_params) {
        if (sms == null || sms.length() == 0 || paramFill == null) {
            return "";
        }
        sms = FlightValueUtil.fillPlaceholders(sms, paramFill);
        String trainNumberRegex = null;
        if (ruleSet_params != null) {
            trainNumberRegex = ruleSet_params.get(SceneType.TYPE_13);
        }
        // One of D, G, T, K, C, Z or L followed by 2–5 digits; "K12345678" gives "K12345". Only
        // the earliest match is returned.
        trainNumberRegex = TextUtils.isEmpty(trainNumberRegex) ? "([DGTKCZL][0-9]{2,5})"
                : trainNumberRegex;
        Pattern p = Pattern.compile(trainNumberRegex);
        Matcher matcher = p.matcher(sms);
        if (matcher.find()) {
            return matcher.group();
        }
        return "";
    }

    /**
     * 抽取出火车车次号之前对应例句中的数据
     */
    public static String removeTrainNumberAndAfter(String sms,
                                                   List<String> paramFill,
                                                   Map<Integer, String> ruleSet_params) {
        if (sms == null || sms.length() == 0 || paramFill == null) {
            return "";
        }
        sms = FlightValueUtil.fillPlaceholders(sms, paramFill);
        String trainNumber = extractTrainNumber(sms, paramFill, ruleSet_params);
        if (!TextUtils.isEmpty(trainNumber)) {
            // Cuts at the first occurrence of the number, so "您购买的G1234次" gives "您购买的".
            sms = sms.substring(0, sms.indexOf(trainNumber));
        }
        return sms;
    }

    /**
     * 抽取出火车相关信息之外的信息
     */
    public static String extractTextOutsideTrainInfo(String sms,
                                                     List<String> paramFill,
                                                     Map<Integer, String> ruleSet_params) {
        if (sms == null || sms.length() == 0 || paramFill == null) {
            return "";
        }
        sms = FlightValueUtil.fillPlaceholders(sms, paramFill);
        String trainNumber = extractTrainNumber(sms, paramFill, ruleSet_params);
        // The trim drops the trailing space so the carriage text can be found with indexOf.
        String carriage = extractCarriage(sms, paramFill, ruleSet_params).trim();
        // Only a train number: return what follows it.
        if (!TextUtils.isEmpty(trainNumber) && TextUtils.isEmpty(carriage)) {
            sms = sms.substring(sms.indexOf(trainNumber) + trainNumber.length());
            return sms;
        }
        // Only a carriage: return what follows it.
        if (TextUtils.isEmpty(trainNumber) && !TextUtils.isEmpty(carriage)) {
            sms = sms.substring(sms.indexOf(carriage) + carriage.length());
            return sms;
        }
        if (!TextUtils.isEmpty(trainNumber) && !TextUtils.isEmpty(carriage)) {
            int trainNumAt = sms.indexOf(trainNumber);
            int carriageAt = sms.indexOf(carriage);
            // The later of the two decides the cut. For example, in "G1234次5车12号，请检票" the carriage
            // comes after the train number, giving "，请检票".
            if (carriageAt > trainNumAt) {
                sms = sms.substring(carriageAt + carriage.length());
            } else if (carriageAt < trainNumAt) {
                sms = sms.substring(trainNumAt + trainNumber.length());
            } else {
                // 车次号和火车座位信息抽出来是一样的 返回空
                return "";
            }
            return sms;
        }
        // With neither found, the whole filled text is returned.
        return sms;
    }
}
