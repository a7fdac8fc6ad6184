/*
 * Exercises each stage of SMS scene matching on its own: turning numbers into placeholders,
 * matching a templated or regular-expression template through SceneMatcher, parsing rule and style
 * JSON, cutting train and hotel remainders, checking required fields by scene type, enabling
 * categories, and a round trip of the scene-list structs through StructCodec. The private match
 * helper feeds SceneMatcher the way the matcher pipeline does, numbers templated first. The
 * category test writes the disabled-type list into the ScenePrefs singleton, so it depends on the
 * plug-ins the base class loads before each test.
 */
package norlezo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.qqpimsecure.plugin.norlezo.common.bean.MatchInfo;
import com.tencent.qqpimsecure.plugin.norlezo.common.bean.MatchResult;
import com.tencent.qqpimsecure.plugin.norlezo.common.bean.SceneType;
import com.tencent.qqpimsecure.plugin.norlezo.common.bean.StyleElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import meri.service.aresengine.model.SmsEntity;

import org.junit.Test;

import tcs.StructCodec;

// The rules the matching rests on, with templates, rules and styles written as the template server's data has them.
public class MatchRulesTest extends PluginTestBase {

    /**
     * Placeholders count the numbers of the templated text from 1. In the flight body, 2027, 1 and
     * 5 are {1} to {3}, 5101 is {4}, the 2 of T2 is {5}, 14:20 is {6}:{7}, the 3 of T3 is {8} and
     * 16:35 is {9}:{10}. So {4}, {5} and {8} fall inside the [*n*...] gaps.
     */
    private static final String FLIGHT_TEMPLATE = "您已成功预订 {1} 年 {2} 月 {3} 日[*n*10]航班，[*n*20] {6} : {7} 起飞，"
            + "[*n*20] {9} : {10} 到达";
    /**
     * The rule test reads each value as an optional '*' (required), a priority, a colon and a
     * list. "*2:1,2,3,6,7" names the same placeholders the template puts at the date and departure
     * time. "airline" has no colon and ends up among the extras.
     */
    private static final String FLIGHT_INFO = "{\"flightNumber\":\"*8:1\",\"departureCity\":\"*5:2\","
            + "\"departureAirport\":\"*6:2\",\"destinationCity\":\"*5:3\",\"destinationAirport\":\"*6:3\","
            + "\"departureTime\":\"*2:1,2,3,6,7\",\"arrivalTime\":\"2:1,2,3,9,10\",\"airline\":\"7\"}";
    /**
     * Three variable gaps. The first holds the courier name, the second the pickup place and the
     * third the pickup code.
     */
    private static final String PARCEL_TEMPLATE = "您的[*n*10]快递已到[*n*40]，取件码[*n*12]，请及时取件";
    /**
     * "$k" takes the k-th variable gap of the template, so fetchCode is the third gap. The test
     * expects the digits back in the result, not a placeholder.
     */
    private static final String PARCEL_INFO = "{\"name\":\"*0:$1\",\"address\":\"*0:$2\",\"fetchCode\":\"*0:$3\"}";
    /**
     * Passed with type 1, which match treats as a regular expression. It needs four to eight
     * digits after the keyword, so the two-digit code fails.
     */
    private static final String CODE_REGEX = "验证码(为|是)?[：:]?\\s*[0-9]{4,8}";
    /**
     * platformName is marked '*' and so is required. The body without a bracketed sender name at
     * its start gives no result.
     */
    private static final String CODE_INFO = "{\"verifyCode\":\"*16:0\",\"platformName\":\"*17:0\"}";
    /**
     * One JSON object per style type. Type 1 carries a names map, and for type 101 the rule test
     * expects word, action and data as value, subtitle and description.
     */
    private static final String SHIPPED_STYLE = "[{\"type\":10001,\"value\":14},{\"type\":4,\"value\":\"订单发货\"},"
            + "{\"type\":1,\"names\":{\"kuaidiName\":\"快递公司\"}},"
            + "{\"type\":101,\"names\":{\"action\":1,\"data\":\"https://www.kuaidi100.com/chaxun?nu=\",\"word\":\"查看物流\"}}]";

    @Test
    public void numbersBecomePlaceholdersSoTemplatesMatchOtherDigits() {
        List<String> numbers = new ArrayList<String>();
        // Each run of digits, including the separators in "08:00" and "1,234.50", becomes a
        // numbered placeholder with spaces around it. The digits are appended to the list in
        // order, so "1,234.50" is kept whole as the fourth number.
        assertEquals("CA {1} 航班 {2} : {3} 起飞，合计 {4} 元。",
                NumberTemplater.templatizeNumbers("CA1501航班08:00起飞，合计1,234.50元。", numbers));
        assertEquals(Arrays.asList("1501", "08", "00", "1,234.50"), numbers);
        assertEquals("a text without numbers stays as it is", "您的快递已签收。",
                NumberTemplater.templatizeNumbers("您的快递已签收。", numbers));

        // The sender tag comes first, then the template's fixed segments must follow one another
        // with the gaps between them.
        MatchResult flight = match(0, FLIGHT_TEMPLATE, FLIGHT_INFO, "【东航】您已成功预订2027年1月5日MU5101航班，"
                + "上海虹桥机场T2 14:20起飞，北京首都机场T3 16:35到达，请提前办理值机。");
        assertNotNull(flight);
        assertEquals("MU5101", flight.values.get("flightNumber"));
        assertEquals("上海", flight.values.get("departureCity"));
        assertEquals("北京", flight.values.get("destinationCity"));
        assertEquals("中国东方航空", flight.values.get("airline"));

        MatchResult parcel = match(0, PARCEL_TEMPLATE, PARCEL_INFO,
                "【菜鸟】您的圆通快递已到翠苑5栋西门驿站，取件码77665544，请及时取件。");
        assertNotNull(parcel);
        assertEquals("圆通", parcel.values.get("name"));
        assertEquals("77665544", parcel.values.get("fetchCode"));
        // The courier name here is longer than the first gap allows, so the whole template fails
        // rather than being cut short.
        assertNull("variable part longer than its [*n*10]", match(0, PARCEL_TEMPLATE, PARCEL_INFO,
                "【菜鸟】您的中国邮政速递物流标准快递快递已到翠苑5栋西门驿站，取件码77665544，请及时取件。"));
        // Only the verb in a fixed segment changes, and that alone is enough to reject the
        // message.
        assertNull("fixed segment differs", match(0, PARCEL_TEMPLATE, PARCEL_INFO,
                "【菜鸟】您的圆通快递已放入翠苑5栋西门驿站，取件码77665544，请及时取件。"));

        MatchResult code = match(1, CODE_REGEX, CODE_INFO, "【工商银行】您的验证码是：4821，5分钟内有效。");
        assertNotNull(code);
        assertEquals("4821", code.values.get("verifyCode"));
        assertEquals("工商银行", code.values.get("platformName"));
        assertNull("code too short", match(1, CODE_REGEX, CODE_INFO, "【工商银行】您的验证码是：48，5分钟内有效。"));
        assertNull("required sender name missing", match(1, CODE_REGEX, CODE_INFO, "您的验证码是：4821，5分钟内有效。"));
    }

    @Test
    public void rulesAndStylesAreParsed() {
        Map<String, SceneType> fields = new HashMap<String, SceneType>();
        Map<String, SceneType> extras = new HashMap<String, SceneType>();
        // Fills two maps: keys whose value has a colon go into fields, the others into extras.
        RuleParser.parseRules(FLIGHT_INFO, fields, extras);
        // There are eight keys, and seven of them have a colon. airline is the only one in extras.
        assertEquals(7, fields.size());
        SceneType time = fields.get("departureTime");
        // The list after the colon becomes types, and the number before it becomes the priority.
        assertArrayEquals(new int[] {1, 2, 3, 6, 7}, time.types);
        assertEquals(2, time.priority);
        assertTrue("'*' = must not be empty", time.required);
        assertFalse(fields.get("arrivalTime").required);
        assertEquals(7, extras.get("airline").priority);
        assertFalse(extras.get("airline").required);

        fields.clear();
        extras.clear();
        // amount shows further colon-separated parts landing in title and then desc. other shows a
        // non-numeric list, and none an empty value.
        RuleParser.parseRules("{\"name\":\"*0:$1\",\"amount\":\"0:7:元:95555\",\"other\":\"0:abc\",\"none\":\"\"}",
                fields, extras);
        assertTrue("'$' = k-th variable part", fields.get("name").variablePart);
        assertArrayEquals(new int[] {1}, fields.get("name").types);
        assertEquals("元", fields.get("amount").title);
        assertEquals("95555", fields.get("amount").desc);
        // A list that is not numeric gives the type -1 and keeps the raw text as the value.
        assertArrayEquals(new int[] {-1}, fields.get("other").types);
        assertEquals("abc", fields.get("other").value);
        // An empty rule value is left out of both maps.
        assertFalse(fields.containsKey("none") || extras.containsKey("none"));

        fields.clear();
        // The closing brace is missing. extras is not cleared before this call, so the check
        // relies on the earlier parse having left it empty.
        RuleParser.parseRules("{\"name\":\"*0:$1\"", fields, extras);
        assertTrue("malformed JSON gives no rules", fields.isEmpty() && extras.isEmpty());

        Map<Integer, StyleElement> styles = new HashMap<Integer, StyleElement>();
        Map<String, String> names = new HashMap<String, String>();
        // Styles are keyed by their type. A numeric value such as 14 is stored as the string "14".
        StyleParser.parseStyles(SHIPPED_STYLE, styles, names);
        assertEquals("14", styles.get(10001).value);
        assertEquals("订单发货", styles.get(4).value);
        assertEquals("快递公司", names.get("kuaidiName"));
        StyleElement action = styles.get(101);
        assertEquals("查看物流", action.value);
        // For type 101, word becomes the value, action the subtitle and data the description.
        assertEquals("1", action.subtitle);
        assertEquals("https://www.kuaidi100.com/chaxun?nu=", action.description);

        styles.clear();
        // The second element has no value, so parsing stops there. The third element, though well
        // formed, is dropped too.
        StyleParser.parseStyles("[{\"type\":10001,\"value\":2},{\"type\":4},{\"type\":2,\"value\":1}]", styles, names);
        assertEquals("elements before a broken one are kept", 1, styles.size());
        assertEquals("2", styles.get(10001).value);
        styles.clear();
        // Input that is not JSON and an empty string both add no styles.
        StyleParser.parseStyles("not json", styles, names);
        StyleParser.parseStyles("", styles, names);
        assertTrue(styles.isEmpty());
    }

    @Test
    public void trainAndHotelRemaindersStartAfterWhatWasFound() {
        List<String> none = new ArrayList<String>();
        // The carriage and seat "5车12F号" are removed, and only the text after them is returned.
        assertEquals("靠窗", TrainInfoExtractor.extractTextOutsideTrainInfo("座位5车12F号靠窗", none, null));
        // The hotel name with its branch in brackets is skipped, and the room type after it
        // remains.
        assertEquals("大床房", HotelNameExtractor.extractHotelRemainder("入住\n如家酒店(西湖店)大床房", none, null));
    }

    @Test
    public void resultsNeedTheFieldsOfTheirType() {
        // Scene type 2 needs all seven of these keys. Removing airline on the next line makes the
        // check fail.
        MatchResult flight = result(2, "departureCity", "departureTime", "destinationCity", "flightNumber", "airline",
                "departureAirport", "destinationAirport");
        assertTrue(ResultValidator.hasRequiredFields(flight));
        flight.values.remove("airline");
        assertFalse(ResultValidator.hasRequiredFields(flight));
        assertTrue(ResultValidator.hasRequiredFields(result(3, "verifyCode", "platformName")));
        assertFalse(ResultValidator.hasRequiredFields(result(3, "verifyCode")));
        // Type 13 accepts either ticketCode or authCode together with serialNumber. authCode alone
        // is not enough.
        assertTrue(ResultValidator.hasRequiredFields(result(13, "times", "ticketCode")));
        assertTrue(ResultValidator.hasRequiredFields(result(13, "times", "authCode", "serialNumber")));
        assertFalse(ResultValidator.hasRequiredFields(result(13, "times", "authCode")));
        assertFalse("unknown type", ResultValidator.hasRequiredFields(result(7, "verifyCode", "platformName")));
        MatchResult noType = result(3, "verifyCode", "platformName");
        // Clearing the styles removes the type entry, so there is no scene type left to check
        // against.
        noType.styles.clear();
        assertFalse("no type", ResultValidator.hasRequiredFields(noType));
        assertFalse(ResultValidator.hasRequiredFields(null));
    }

    @Test
    public void categoriesAreEnabledByTableAndServerList() {
        // A type must be in the category table and absent from the server's disabled list.
        assertTrue(SmsTemplateMatcher.isTypeEnabled(12));
        assertFalse("not in the category table", SmsTemplateMatcher.isTypeEnabled(99));
        // Spaces around the entries of the comma-separated list are ignored.
        ScenePrefs.getInstance().setDisabledTypes(" 16 , 23");
        assertFalse(SmsTemplateMatcher.isTypeEnabled(16));
        assertFalse(SmsTemplateMatcher.isTypeEnabled(23));
        assertTrue(SmsTemplateMatcher.isTypeEnabled(24));
        // The new list replaces the previous one. A list that cannot be parsed disables no type,
        // so 16 is enabled again.
        ScenePrefs.getInstance().setDisabledTypes("abc");
        assertTrue("a malformed list disables nothing", SmsTemplateMatcher.isTypeEnabled(16));
    }

    @Test
    public void responseStructsKeepTheirFieldsThroughTheCodec() {
        // Every field gets its own distinct value, so a field lost or swapped in the codec shows
        // up in the asserts.
        PhoneStyleInfo row = new PhoneStyleInfo();
        row.templateId = 201;
        row.version = 3;
        row.styleId = 2;
        SceneBundle bundle = new SceneBundle();
        bundle.phoneNum = "95583";
        bundle.mode = 5;
        bundle.styleInfoList = new ArrayList<PhoneStyleInfo>(Arrays.asList(row));
        bundle.idList = new ArrayList<Integer>(Arrays.asList(7, 8));
        SceneItem item = new SceneItem();
        item.id = 201;
        item.type = 1;
        item.status = 4;
        item.defaultStyleId = 2;
        item.flags = 6;
        item.template = "内容";
        item.info = "{}";
        item.categoryId = 12;
        SceneRecord record = new SceneRecord();
        record.id = 2;
        record.type = 9;
        record.payload = "[]";
        record.startTime = 100;
        record.endTime = 200;
        SceneListResponse response = new SceneListResponse();
        response.result = 3;
        response.phoneTemplates = new ArrayList<SceneBundle>(Arrays.asList(bundle));
        response.smsTemplates = new ArrayList<SceneItem>(Arrays.asList(item));
        response.styles = new ArrayList<SceneRecord>(Arrays.asList(record));

        // The encoded bytes are decoded into a fresh instance, and nested lists and structs must
        // come back field by field.
        SceneListResponse back = (SceneListResponse) StructCodec.decode(StructCodec.encode(response),
                new SceneListResponse(), true);
        assertEquals(3, back.result);
        SceneBundle b = back.phoneTemplates.get(0);
        assertEquals("95583", b.phoneNum);
        assertEquals(5, b.mode);
        assertEquals(Arrays.asList(7, 8), b.idList);
        PhoneStyleInfo r = b.styleInfoList.get(0);
        assertArrayEquals(new int[] {201, 3, 2}, new int[] {r.templateId, r.version, r.styleId});
        SceneItem i = back.smsTemplates.get(0);
        assertArrayEquals(new int[] {201, 1, 4, 2, 6, 12},
                new int[] {i.id, i.type, i.status, i.defaultStyleId, i.flags, i.categoryId});
        assertEquals("内容", i.template);
        assertEquals("{}", i.info);
        SceneRecord e = back.styles.get(0);
        assertArrayEquals(new int[] {2, 9, 100, 200}, new int[] {e.id, e.type, e.startTime, e.endTime});
        assertEquals("[]", e.payload);
    }

    // Matches the SMS with one template as SmsTemplateMatcher does: numbers templated first, then the matcher.
    private static MatchResult match(int type, String content, String info, String body) {
        MatchInfo template = new MatchInfo();
        template.detail.type = type;
        template.detail.template = content;
        template.detail.info = info;
        SmsEntity sms = new SmsEntity();
        // The sender address is fixed. The sender name the code rules need comes from the body's
        // bracketed tag.
        sms.address = "95583";
        sms.body = body;
        List<String> numbers = new ArrayList<String>();
        // The text is trimmed after templating, and the collected numbers go to the matcher with
        // it.
        String text = NumberTemplater.templatizeNumbers(body, numbers).trim();
        return new SceneMatcher(template).match(sms, text, numbers);
    }

    /**
     * Builds a result whose scene type sits as a string under STYLE_KEY_TYPE. Every value is "x",
     * since the validator is only tested on which keys are present.
     */
    private static MatchResult result(int sceneType, String... keys) {
        MatchResult result = new MatchResult();
        StyleElement element = new StyleElement();
        element.type = MatchResult.STYLE_KEY_TYPE;
        element.value = String.valueOf(sceneType);
        result.styles = new HashMap<Integer, StyleElement>();
        result.styles.put(MatchResult.STYLE_KEY_TYPE, element);
        result.values = new HashMap<String, String>();
        for (String key : keys) {
            result.values.put(key, "x");
        }
        return result;
    }
}
