/*
 * Checks that a MatchResult carries the value keys each reminder type needs. Only key presence is
 * tested, so a key mapped to null or empty text still passes. A null result or an unknown type
 * returns false.
 */
package norlezo;

import com.tencent.qqpimsecure.plugin.norlezo.common.bean.MatchResult;

/**
 * 匹配结果验证器：对匹配结果做最后的校验
 */
public class ResultValidator {

	// 为验证方便，提取一些必须属性放这里
	public static boolean hasRequiredFields(MatchResult result) {
		if (result == null) {
			return false;
		} else {
			// Types 1, 2, 4, 9, 13 and 14 match the ids in ReminderFactory. The verify-code case
			// uses MatchResult.TYPE_VERIFY_CODE, which as a case label must differ from those
			// constants.
			switch (result.getStyleIntValue()) {
			case 1:
				return result.values.containsKey("address")
						&& result.values.containsKey("fetchCode")
						&& result.values.containsKey("name");
			case 2:
				return result.values.containsKey("departureCity")
						&& result.values.containsKey("departureTime")
						&& result.values.containsKey("destinationCity")
						&& result.values.containsKey("flightNumber")
						&& result.values.containsKey("airline")
						&& result.values.containsKey("departureAirport")
						&& result.values.containsKey("destinationAirport");

			case MatchResult.TYPE_VERIFY_CODE:
				return result.values.containsKey("verifyCode")
						&& result.values.containsKey("platformName");
			case 4:
				return result.values.containsKey("platformName")
						&& result.values.containsKey("hotelName");
			case 9:
				return result.values.containsKey("trainStation")
						&& result.values.containsKey("departureTime")
						&& result.values.containsKey("no");
			case 13:
				// Needs "times" plus either "ticketCode", or "authCode" together with "billNo" or
				// "serialNumber". For example, times+authCode+billNo passes but times+authCode
				// alone fails.
				return result.values.containsKey("times")
						&& ((result.values.containsKey("ticketCode")) || (result.values
								.containsKey("authCode") && (result.values
								.containsKey("billNo") || result.values
								.containsKey("serialNumber"))));
			case 14:
				return result.values.containsKey("kuaidiName")
						&& result.values.containsKey("kdBillNo");
			default:
				return false;
			}
		}
	}

}
