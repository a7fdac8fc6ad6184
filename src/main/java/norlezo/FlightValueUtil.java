/*
 * Turns regex groups captured from a travel SMS into field strings: dates as
 * "year,month,day,hour,minute", summed and scaled amounts, placeholder-filled text, flight
 * numbers, and city, airport and airline names looked up in asset tables. formatEntryValue routes
 * a field by its SceneType priority to the template, date or number builders, while the name
 * lookups take the lists built by loadAirports and loadAirlines. Indices in SceneType.types are
 * 1-based positions in a group list, and 0 means the part is absent. Date strings always keep five
 * comma-separated slots, filled with "0" or the current date where no group supplies a part.
 */
package norlezo;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.tencent.qqpimsecure.plugin.norlezo.common.bean.NamePair;
import com.tencent.qqpimsecure.plugin.norlezo.common.bean.NameTriple;
import com.tencent.qqpimsecure.plugin.norlezo.common.bean.SceneType;

public class FlightValueUtil {
	
	/**
	 * Default filter for extractByPattern when no TYPE_8 regex is supplied: the first run of ASCII
	 * letters and digits is kept.
	 */
	public static Pattern alphanumPattern = Pattern.compile("[A-Za-z0-9]+");
	/**
	 * Matches a " {n}" placeholder together with its leading space and one optional trailing
	 * space, so filling it also removes that padding; an empty number means group 1.
	 */
	public static Pattern placeholderPattern = Pattern.compile(" \\{([0-9]*)\\} ?");
	/**
	 * Recognises an optional year, month and day placeholder, each followed by its Chinese unit,
	 * then a time given either as two placeholders split by an ASCII or full-width colon or as
	 * hour and minute placeholders with their units; buildDateString only checks whether it is
	 * found, never its groups.
	 */
	public static Pattern datePattern = Pattern.compile("(?: \\{([0-9]+)\\} 年)?(?: \\{([0-9]+)\\} 月)?(?: \\{([0-9]+)\\} 日)?(?:(?: \\{([0-9]+)\\} [:：] \\{([0-9]+)\\} )|(?: \\{([0-9]+)\\} 时)(?: \\{([0-9]+)\\} 分))");
	
	/**
	 * Units that make formatNumberValue multiply an amount by 10000.
	 */
	public static Set<String> tenThousandUnits = new HashSet<String>();
	/**
	 * Units that make formatNumberValue multiply an amount by 6; the set is created in the static
	 * block.
	 */
	public static Set<String> dollarUnits = null;
	
	static {
		tenThousandUnits.add("万");
		tenThousandUnits.add("万元");
		
		dollarUnits = new HashSet<String>();
		dollarUnits.add("美元");
		dollarUnits.add("美");
		dollarUnits.add("u");
	}

	/**
	 * 计算单个字段的值
	 */
	public static String formatEntryValue(Map.Entry<String, SceneType> pair, List<String> validGroups, String matchedString, List<String> groups) {
		// The order of tests sets precedence: a TYPE_3 constant wins even when variablePart is
		// set, variablePart is checked before the two date types, and any other priority is
		// treated as a number with the title passed as its unit.
		int[] fieldType = pair.getValue().types;
		String title = pair.getValue().title;
		String value = "";
		if(pair.getValue().priority == SceneType.TYPE_3) {
			value = pair.getValue().value;
		} else if(pair.getValue().variablePart){
			// For templated fields the first type picks a 1-based entry of validGroups, whose
			// placeholders are then filled from groups; an index past the end leaves the value
			// empty.
			int index = fieldType[0] - 1;
			if(index < validGroups.size()) {
				String template = validGroups.get(index);
				value = fillPlaceholders(template, groups);
			}
		} else if(pair.getValue().priority == SceneType.TYPE_1) {
			value = buildDateFromIndices(fieldType, groups);
		} else if(pair.getValue().priority == SceneType.TYPE_2) {
			value = buildDateString(fieldType, matchedString, groups);
		} else {
			value = formatNumberValue(fieldType, title, groups);
		}
		return value;
	}
	
	/**
	 * 将短信中的城市转换成城市代码
	 */
	public static String matchAirportName(String cityName, List<NameTriple> airports) {
		// Returns the second field of the chosen airport entry, or "" when the list is null or
		// nothing matches.
		String airportName = "";
		if(airports != null) {
			List<NameTriple> candicates = new ArrayList<NameTriple>();
			//找备选对象
			for (NameTriple airport : airports) {
				if(!airport.isValid()) {
					continue;
				}
				// A candidate is any valid entry whose first field occurs anywhere in the text, so
				// one text can hit several entries that share a city.
				if(cityName.contains(airport.first)) {
					candicates.add(airport);
				}
			}
			//根据tag区分候选对象
			if(candicates.size() > 1) {
				for (NameTriple triple : candicates) {
					if(!triple.isValid()) {
						continue;
					}
					// With several candidates, the first whose tag also occurs in the text wins;
					// if no tag occurs the result stays empty instead of falling back to a
					// candidate.
					if(cityName.contains(triple.tag)) {
						airportName = triple.second;
						break;
					}
				}
			//单一候选对象直接取值
			} else if(candicates.size() == 1) {
				airportName = candicates.get(0).second;
			}
		}
		return airportName;
	}
	
    /**
     * 在短信文本中查找匹配的城市
     */
    public static String matchCityName(String cityName, List<NameTriple> airports) {
        // Unlike matchAirportName, the first valid entry whose first field or tag occurs in the
        // text wins outright and its first field is returned, so list order settles ties.
        String city = "";
        if(airports != null) {
            for (NameTriple airport : airports) {
                if(!airport.isValid()) {
                    continue;
                }
                if(cityName.contains(airport.first) || cityName.contains(airport.tag)) {
                    city = airport.first;
                    break;
                }
            }
        }
        return city;
    }
	
	/**
	 * 获取航班号
	 */
	public static String extractByPattern(String flightNumber, List<String> groups, Map<Integer, String> extraRegexInfo) {
		String validString = "";
		// A one-character input or a null groups list yields "".
		if(flightNumber != null && flightNumber.length() != 1 && groups != null) {
			// Placeholders are filled before matching, so the regex sees the captured text; e.g.
			// template " {1}" with groups ["CA1234次"] becomes "CA1234次", and the default pattern
			// returns "CA1234". A TYPE_8 regex from the scene configuration replaces that default,
			// and only its first match is kept.
			flightNumber = fillPlaceholders(flightNumber, groups);
			String validRegex = extraRegexInfo.get(SceneType.TYPE_8);
			Pattern pattern;
			if(!TextUtils.isEmpty(validRegex)){
				pattern = Pattern.compile(validRegex);
			}else{
				pattern = alphanumPattern;
			}
			Matcher matcher = pattern.matcher(flightNumber);
			if(matcher.find()) {
				validString = matcher.group();
			}
		}
		return validString;
	}
	
	/**
	 * 获取航空公司名称 
	 */
	public static String findAirlineName(String flightNumber) {
		String airlineName = "";
		// A null or empty flight number returns "" without reading the asset.
		if(!TextUtils.isEmpty(flightNumber)) {
			// The airline table is read from assets again on every call.
			List<NamePair> airlines = loadAirlines();
			List<NamePair> candicates = new ArrayList<NamePair>();
			for (NamePair airline : airlines) {
				if(!airline.isValid()) {
					continue;
				}
				// A candidate is any valid entry whose key occurs in the flight number.
				if(flightNumber.contains(airline.key)) {
					candicates.add(airline);
				}
			}
			if(candicates.size() == 1) {
				airlineName = candicates.get(0).name;
			} else if(candicates.size() > 1){
				for (NamePair candicate : candicates) {
					// Among several candidates the first with a three-character key is preferred;
					// otherwise the first candidate in file order is used.
					if(candicate.key.length() == 3) {
						airlineName = candicate.name;
						break;
					}
				}
				if(TextUtils.isEmpty(airlineName)) {
					airlineName = candicates.get(0).name;
				}
			}
		}
		return airlineName;
	}

	
	/**
	 * 取出分组中的字段值，拼成字符串
	 */
	public static String joinFieldValues(int[] fieldTypes, List<String> groups) {
		// Any array that does not hold exactly five indices yields all zeros; otherwise each slot
		// is its 1-based group or "0", e.g. types {1,2,3,0,0} with groups ["2014","08","01"] gives
		// "2014,08,01,0,0".
		String dateTime = "0,0,0,0,0";
		if(fieldTypes.length != 5) {
			return dateTime;
		}
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i<fieldTypes.length; i++) {
			int fieldType = fieldTypes[i];
			if(fieldType > 0) {
				sb.append(groups.get(fieldType - 1));
			} else {
				sb.append("0");
			}
			if(i != fieldTypes.length -1){
				sb.append(",");
			}
		}
		return sb.toString();
	}
	
	

	/**
	 * 生成yyyy,MM,dd,HH,mm格式的日期时间
	 */
	public static String buildDateString(int[] fieldTypes, String template, List<String> groups) {
		// Returns "" for null input or when any index exceeds the group count; exactly five
		// indices are joined directly.
		if(groups == null || fieldTypes == null) {
			return "";
		}
		for(int i = 0; i<fieldTypes.length; i++) {
			int fieldType = fieldTypes[i];
			if(fieldType > groups.size()){
				return "";
			}
		}
		if(fieldTypes.length == 5 ) {
			return joinFieldValues(fieldTypes, groups);
		}
		
		// The template is the matched SMS text; the current date and time, split into five
		// strings, fill every slot that no group supplies.
		Matcher matcher = datePattern.matcher(template);
		int[] dateFields = new int[]{-1, -1, -1, -1, -1};
		SimpleDateFormat defaultDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
		String defaultDateTime = defaultDateFormat.format(new Date());//获得当前日期显示格式
		String[] defaultDateFileds = defaultDateTime.split("-");
		// When the text follows the time layout, indices are right-aligned onto the five slots,
		// e.g. types {3,4} take hour from group 3 and minute from group 4 and leave year, month
		// and day at today's values; a type of 0 becomes -1 and so also keeps today's value.
		if( fieldTypes.length < 6 && matcher.find() ) { //使用模板里的属性
			for(int i = 1; i<=fieldTypes.length; i++) {
				dateFields[dateFields.length - i] = fieldTypes[fieldTypes.length - i] - 1;
			}
		}else{
			// Otherwise every slot keeps today's value except month and day, which come from the
			// "0,MM,dd,0,0" result of buildDateFromIndices; an empty result leaves today's date
			// unchanged.
			String defaultDate = buildDateFromIndices(fieldTypes, groups);
			String[] defaultMonthDate = defaultDate.split(",");
			if(defaultMonthDate.length == 5){	//返回"0,MM,dd,0,0"格式的日期，取出月和日
				defaultMonthDate = new String[]{defaultMonthDate[1], defaultMonthDate[2]};
			}
			if(defaultMonthDate.length == 2){	//如果返回类似""8-08""的模板
				defaultDateFileds[2] = defaultMonthDate[1];
				defaultDateFileds[1] = defaultMonthDate[0];
			}else if(defaultMonthDate.length == 3){ //如果返回类似""2014-8-01""的模板
				defaultDateFileds[2] = defaultMonthDate[2];
				defaultDateFileds[1] = defaultMonthDate[1];
				defaultDateFileds[0] = defaultMonthDate[0];
			}
		}
		
		//返回对应的日期
		String year = dateFields[0] == -1 ? defaultDateFileds[0] : groups.get(dateFields[0]);
		String month = dateFields[1] == -1 ? defaultDateFileds[1] : groups.get(dateFields[1]);
		String day = dateFields[2] == -1 ? defaultDateFileds[2] : groups.get(dateFields[2]);
		String hour = dateFields[3] == -1 ? defaultDateFileds[3] : groups.get(dateFields[3]);
		String min = dateFields[4] == -1 ? defaultDateFileds[4] : groups.get(dateFields[4]);
		//如果取到的年份长度为2则补上"20",如"10"就变成了"2010"
		if(year.length() != 4 && year.length() == 2){
			year = "20" + year;
		}
		StringBuilder builder = new StringBuilder();
		builder.append(year);
		builder.append(",");
		builder.append(month);
		builder.append(",");
		builder.append(day);
		builder.append(",");
		builder.append(hour);
		builder.append(",");
		builder.append(min);
		return builder.toString();
	}

	
	/**
	 * Rebuilds the template with each placeholder replaced by its 1-based group, dropping
	 * placeholders past the end of groups; e.g. "Flight {2} at" with groups ["x","MU5101"] gives
	 * "FlightMU5101at".
	 */
	public static String fillPlaceholders(String template, List<String> groups) {
		Matcher matcher = placeholderPattern.matcher(template);
		StringBuilder sb = new StringBuilder();
		int pos = 0;
		while(matcher.find()) {
			// An empty or non-numeric number inside the braces counts as 1.
			int index = parseIntOr(matcher.group(1), 1) - 1;
			sb.append(template.substring(pos, matcher.start()));
			if(index < groups.size()) {
				sb.append(groups.get(index));
			}
			pos = matcher.end();
		}
		// Text after the last placeholder is kept, so a template without placeholders comes back
		// unchanged.
		if(pos < template.length()){
			sb.append(template.substring(pos));
		}
		return sb.toString();
	}
	
	/**
	 * 生成0,MM,dd,0,0格式的日期
	 */
	public static String buildDateFromIndices(int[] fieldTypes, List<String> groups) {
		// Same null, range and five-index checks as buildDateString.
		if(groups == null || fieldTypes == null) {
			return "";
		}
		for(int i = 0; i<fieldTypes.length; i++) {
			int fieldType = fieldTypes[i];
			if(fieldType > groups.size()){
				return "";
			}
		}
		if(fieldTypes.length == 5 ) {
			return joinFieldValues(fieldTypes, groups);
		}
		
		String dateTime = "0,0,0,0,0";
		if(fieldTypes.length > 1) {
			
			StringBuilder strBuilder = new StringBuilder();
			// j limits the loop to the last two indices, read as month then day; e.g. types {2,3}
			// with groups ["x","08","15"] give "0,08,15,0,0", and a type of 0 puts "0" in its
			// slot.
			for(int i = fieldTypes.length - 1, j = 1; i>=0 && j>=0; j--, i--) {
				String field = "0";
				int type = fieldTypes[i];
				if(type -1 >= 0){
					field = groups.get(type -1);
				}
				if(strBuilder.length() > 0){
					strBuilder.insert(0, ',');
				}
				strBuilder.insert(0, field);
			}
			strBuilder.insert(0, "0,");
			strBuilder.append(",0,0");
			dateTime = strBuilder.toString();
		} else {
			// A single index names one compact date group whose last four digits are month and
			// day, so "20140815", "140815" and "0815" all give "0,08,15,0,0".
			String date = groups.get(fieldTypes[0] - 1);
			switch (date.length()) {
			case 8:
				dateTime = "0," + date.substring(4, 6) + "," + date.substring(6) + ",0,0";
				break;
			case 6:
				dateTime = "0," + date.substring(2, 4) + "," + date.substring(4) + ",0,0";
				break;
			case 4:
				dateTime = "0," + date.substring(0, 2) + "," + date.substring(2) + ",0,0";
				break;
			case 2:
			    // A bare two-digit day is placed in the current month, or in the next one when
			    // today is already past it; e.g. when today is day 20 of month 12, "05" gives
			    // month 13, which wraps to "0,01,05,0,0".
			    Calendar calendar = Calendar.getInstance();
			    int month = calendar.get(Calendar.MONTH) + 1;
			    int currDay = calendar.get(Calendar.DAY_OF_MONTH);
			    int smsDay = parseIntOr(date, 0);
			    if(currDay > smsDay) {
			        ++month;
			    }
			    // 跨年时回到一月
			    if(month > 12) {
			        month = 1;
			    }

			    if(month < 10 ) {
	                dateTime = "0,0" + month + "," + date + ",0,0";
			    } else {
			        dateTime = "0," + month + "," + date + ",0,0";
			    }
			    break;
			// Group lengths other than 8, 6, 4 or 2 give "".
			default:
				dateTime = "";
				break;
			}
		}
		return dateTime;
	}
	
	/**
	 * 数字格式化
	 */
	public static String formatNumberValue(int[] fileds, String unit, List<String> validGroups) {
		// Several indices are summed, skipping any outside the group list, e.g. {1,2} over
		// ["100","50.5"] gives 150.5; unparseable groups count as 0.
		int group;
		double amountDouble = 0;
		String amountValue = "";
		if(fileds.length > 1) {
			for(int i = 0; i<fileds.length; i++) {
				group = fileds[i] - 1;
				if(group >= validGroups.size() || group < 0) {
					continue;
				}
				amountDouble += parseDoubleValue(validGroups.get(group));
			}
		} else {
			group = fileds[0] - 1;
			if(group < validGroups.size() && group >= 0) {
				amountValue = validGroups.get(group);
				// A single value starting with "0" is returned as captured, with no parsing and no
				// unit scaling.
				if(amountValue.startsWith("0")) {
					return amountValue;
				}
				amountDouble += parseDoubleValue(validGroups.get(group));
			}
		}
		
		// The unit is the field title: "万" or "万元" scales by 10000 and a dollar unit by 6, so
		// "1.5" with "万" becomes 15000.
		if(!TextUtils.isEmpty(unit)) {
			if(tenThousandUnits.contains(unit)) {
				amountDouble *= 10000D;
			} else if(dollarUnits.contains(unit)) {
				amountDouble *= 6D;
			}
		}
		// Formats with the default locale and no grouping separators; a default NumberFormat keeps
		// at most three fraction digits.
		NumberFormat numberFormat = NumberFormat.getInstance();
		numberFormat.setGroupingUsed(false);
		amountValue = numberFormat.format(amountDouble);
		return amountValue;
	}

	
	/**
	 * Returns the fallback for null or anything Integer.parseInt rejects, such as "" or "1a".
	 */
	public static int parseIntOr(String value, int or) {
		if(value != null) {
			try {
				return Integer.parseInt(value);
			} catch (NumberFormatException e) {}
		}
		return or;
	}
	
	public static double parseDoubleValue(String value) {
		return parseDoubleOr(value, 0D);
	}
	
	/**
	 * Same fallback rule for doubles; parseDoubleValue passes 0.
	 */
	public static double parseDoubleOr(String value, double or) {
	    if(value != null) {
	        try {
	            return Double.parseDouble(value);
	        } catch (NumberFormatException e) {}
	    }
	    return or;
    }
	
	/**
	 * 加载机场信息
	 */
	public static List<NameTriple> loadAirports() {
		// Reads the "airport" asset line by line; a line is kept only if it splits on "|" into
		// exactly three non-empty fields, which become first, second and tag.
		List<NameTriple> airports = new ArrayList<NameTriple>();
		InputStream inputStream = null;
		BufferedReader reader = null;
		String line;
		String[] airportInfo = null;
		NameTriple airport;
		try {
			inputStream = NorleZoEnv.getPluginContext().getAssetManager().open("airport");
			reader = new BufferedReader(new InputStreamReader(inputStream));
			while ((line = reader.readLine()) != null) {
				// Removes any byte order mark so the first field of the first line can match SMS
				// text.
				line = line.replace("\uFEFF", "");
				airportInfo = line.split("\\|");
				if(airportInfo.length == 3 
					&& !TextUtils.isEmpty(airportInfo[0]) 
					&& !TextUtils.isEmpty(airportInfo[1]) 
					&& !TextUtils.isEmpty(airportInfo[2])) {
					airport = new NameTriple();
					airport.first = airportInfo[0];
					airport.second = airportInfo[1];
					airport.tag = airportInfo[2];
					airports.add(airport);
				}
			}
		} catch (Exception e) {
		} 
		// Any failure while opening or reading ends the loop, and the entries read so far are
		// returned; the reader is closed before the underlying stream.
		if(reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return airports;
	}
	
	/**
	 * 加载航空公司信息
	 */
	public static List<NamePair> loadAirlines() {
		// Parses the "airline" asset like loadAirports, but keeps lines with exactly two non-empty
		// fields and builds a NamePair from them.
		List<NamePair> airlines = new ArrayList<NamePair>();
		InputStream inputStream = null;
		BufferedReader reader = null;
		String line;
		String[] airlineInfo = null;
		try {
			inputStream = NorleZoEnv.getPluginContext().getAssetManager().open("airline");
			reader = new BufferedReader(new InputStreamReader(inputStream));
			while (true) {
				line = reader.readLine();
				if (line == null)
					break;
				line = line.replace("\uFEFF", "");
				airlineInfo = line.split("\\|");
				if(airlineInfo.length == 2 && !TextUtils.isEmpty(airlineInfo[0]) && !TextUtils.isEmpty(airlineInfo[1])) {
					airlines.add(new NamePair(airlineInfo[0], airlineInfo[1]));
				}
			}
		} catch (Exception e) {
		} 
		if(reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return airlines;
	}

}
