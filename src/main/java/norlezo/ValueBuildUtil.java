/*
 * Turns the groups of a matched SMS into a map from field name to value by routing each SceneType
 * field, by its priority, to a flight, hotel, train, cinema or pattern extractor, or to the
 * generic formatting in FlightValueUtil. Both builders first gather each field's desc string into
 * a regex map keyed by priority, which every extractor receives. buildValueMapWithLists fills
 * primary fields first and then derives secondary fields, such as the airline name, from the
 * flight number already stored, so that order must be kept.
 */
package norlezo;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.tencent.qqpimsecure.plugin.norlezo.common.bean.NameTriple;
import com.tencent.qqpimsecure.plugin.norlezo.common.bean.SceneType;
import meri.service.aresengine.model.SmsEntity;

public class ValueBuildUtil {

	/**
	 * 将短信分组转化成key-value分组，key=字段名，value=字段值
	 */
	public static Map<String, String> buildValueMap(Map<String, SceneType> primaryFields, Map<String, SceneType> secondaryFields, String matchedString, SmsEntity smsEntity) {
	    // Returns an empty map unless both field maps, a non-empty matched string and the SMS are
	    // all present.
	    HashMap<String, String> map = new HashMap<String, String>();
	    if (null != secondaryFields && null != primaryFields && !TextUtils.isEmpty(matchedString) && null != smsEntity) {
	        HashMap<Integer, String> extraRegexInfoMap = new HashMap<Integer, String>();
            /**
             * 提取外部正则
             */
            for(Map.Entry<String, SceneType> entry : primaryFields.entrySet()) {
                SceneType sceneType = entry.getValue();
                if(null == sceneType) {
                    continue;
                }
                String regex = sceneType.desc;
                int priority = sceneType.priority;
                // Only fields with a non-empty desc and a positive priority contribute; when two
                // fields share a priority, the one HashMap iteration visits last is kept.
                if (!TextUtils.isEmpty(regex) && priority > 0) {
                    extraRegexInfoMap.put(priority, regex);
                    NorleZoLog.log("ValueBuildUtil", regex);
                }
            }
            
            for (Map.Entry  entry : primaryFields.entrySet()){
                // Fields with an invalid priority still get their key, with an empty value.
                if (false == SceneType.isValidType(((SceneType)entry.getValue()).priority)){
                    map.put((String)entry.getKey(), "");
                    continue;
                }
                String value = "";
                // Only TYPE_16, read from the matched string, and TYPE_17, read from the full SMS
                // body, produce text here; every other valid priority maps to "".
                if (((SceneType)entry.getValue()).priority == SceneType.TYPE_16) {
                    value = PatternExtractor.extractWithPattern(matchedString, extraRegexInfoMap);
                }else if (((SceneType)entry.getValue()).priority == SceneType.TYPE_17) {
                    value = PatternExtractor.extractBracketed(smsEntity.getBody(), extraRegexInfoMap);
                }
                map.put((String)entry.getKey(), value);
                NorleZoLog.log("ValueBuildUtil", (String)entry.getKey() + "=" + value);
            }
        }
    
	    return map;
	}
	
	/**
	 * 将短信分组转化成key-value分组，key=字段名，value=字段值
	 */
	public static Map<String, String> buildValueMapWithLists(Map<String, SceneType> primaryFields, Map<String, SceneType> secondaryFields, List<String> validGroups, List<String> groups, String matchedString, SmsEntity smsEntity) {
		final String TAG = "ValueBuildUtil";
		
		// Unlike buildValueMap, only primaryFields must be non-null; without it the empty map is
		// returned.
		Map<String, String> map = new HashMap<String, String>();
		
		if(primaryFields != null) {
			HashMap<Integer, String> extraRegexInfoMap = new HashMap<Integer, String>();
			/**
			 * 提取外部正则
			 */
			for(Map.Entry<String, SceneType> entry : primaryFields.entrySet()) {
				SceneType sceneType = entry.getValue();
				if(null == sceneType) {
					continue;
				}
				String regex = sceneType.desc;
				int priority = sceneType.priority;
				if (!TextUtils.isEmpty(regex) && priority > 0) {
					extraRegexInfoMap.put(priority, regex);
					NorleZoLog.log(TAG, regex);
				}
			}
			
			// The airport table is loaded at most once per call, on the first TYPE_5 or TYPE_6
			// field, and shared by both; an empty load is retried at the next such field.
			List<NameTriple> airports = new ArrayList<NameTriple>();
			for(Map.Entry entry : primaryFields.entrySet()) {
				if (false == SceneType.isValidType(((SceneType)entry.getValue()).priority)){
					map.put((String)entry.getKey(), "");
					continue;
				}
				// types[0] is the 1-based index into validGroups of the text each extractor reads.
				int index = ((SceneType) entry.getValue()).types[0] - 1;
				// A templated field with no index maps to "".
				if (index < 0 && ((SceneType) entry.getValue()).variablePart) {
					map.put((String)entry.getKey(), "");
					continue;
				}
				
				String value = null;
				if(((SceneType) entry.getValue()).priority == SceneType.TYPE_5 ) { 
					// For index-based extractors a missing index skips the field entirely, so its
					// key is absent from the map rather than empty.
					if (index < 0){
						continue;
					}
					if (airports != null && airports.size() <= 0){
						airports = FlightValueUtil.loadAirports();
					}
					value = FlightValueUtil.matchCityName(validGroups.get(index), airports);

				} else if(((SceneType) entry.getValue()).priority == SceneType.TYPE_6 ) {
					if (index < 0){
						continue;
					}
					if (airports != null && airports.size() <= 0){
						airports = FlightValueUtil.loadAirports();
					}
					value = FlightValueUtil.matchAirportName(validGroups.get(index), airports);
										
				} else if(((SceneType) entry.getValue()).priority == SceneType.TYPE_8 ) {
					if (index < 0){
						continue;
					}
					value = FlightValueUtil.extractByPattern(validGroups.get(index), groups, extraRegexInfoMap);
				}	else if(((SceneType) entry.getValue()).priority == SceneType.TYPE_9 ) {
					if (index < 0){
						continue;
					}
					value = HotelNameExtractor.extractHotelName(validGroups.get(index), groups, extraRegexInfoMap);
				}	else if(((SceneType) entry.getValue()).priority == SceneType.TYPE_10 ) {
					if (index < 0){
						continue;
					}
					value = HotelNameExtractor.extractHotelRemainder(validGroups.get(index), groups, extraRegexInfoMap);
				}	else if(((SceneType) entry.getValue()).priority == SceneType.TYPE_12 ) {
					if(index < 0) {
						continue;
					}
					value = TrainInfoExtractor.extractCarriage(validGroups.get(index), groups, extraRegexInfoMap);
				}	else if(((SceneType) entry.getValue()).priority == SceneType.TYPE_11 ) {
					// Seat type is read from the whole SMS body and needs no index.
					value = TrainInfoExtractor.extractSeatType(smsEntity.getBody(), groups, extraRegexInfoMap);
				}	else if(((SceneType) entry.getValue()).priority == SceneType.TYPE_13 ) {
					if (index < 0 ){
						continue;
					}
					value = TrainInfoExtractor.extractTrainNumber(validGroups.get(index), groups, extraRegexInfoMap);
				}	else if(((SceneType) entry.getValue()).priority == SceneType.TYPE_14 ) {
					if (index < 0){
						continue;
					}
					value = TrainInfoExtractor.removeTrainNumberAndAfter(validGroups.get(index), groups, extraRegexInfoMap);
				}	else if(((SceneType) entry.getValue()).priority == SceneType.TYPE_15 ) {
					if (index < 0){
						continue;
					}
					value = TrainInfoExtractor.extractTextOutsideTrainInfo(validGroups.get(index), groups, extraRegexInfoMap);
				}	else if(((SceneType) entry.getValue()).priority == SceneType.TYPE_18 ) {
					if(index < 0) {
						continue;
					}
					value = CinemaInfoExtractor.extractCinemaName(validGroups.get(index), groups, extraRegexInfoMap);
				}	else if(((SceneType) entry.getValue()).priority == SceneType.TYPE_19 ) {
					if(index < 0) {
						continue;
					}
					value = CinemaInfoExtractor.extractHallName(validGroups.get(index), groups, extraRegexInfoMap);
				}	else if(((SceneType) entry.getValue()).priority == SceneType.TYPE_21 ) {
					if(index < 0) {
						continue;
					}
					value = CinemaInfoExtractor.removeCinemaName(validGroups.get(index), groups, extraRegexInfoMap);
				}	else if(((SceneType) entry.getValue()).priority == SceneType.TYPE_20 ) {
					if(index < 0) {
						continue;
					}
					value = CinemaInfoExtractor.extractSeatNumbers(validGroups.get(index), groups, extraRegexInfoMap);
				}	else {
					// Every other priority, including the constant, date and number types, goes
					// through formatEntryValue.
					value = FlightValueUtil.formatEntryValue(entry, validGroups, matchedString, groups);
				}
				String title = ((SceneType) entry.getValue()).title;
				// The title is appended to every computed value; number fields already used the
				// same title as their unit, so "1.5" with title "万" ends as "15000万".
				if(!TextUtils.isEmpty(title)) {
					value += title;
				}
				
				map.put((String)entry.getKey(), value);
				NorleZoLog.log(TAG, (String)entry.getKey() + "=" + value);
			}
			
			// Secondary fields run after all primary ones because TYPE_7 looks up the airline from
			// the stored "flightNumber" value, title suffix included; the name is stored only when
			// one is found.
			if(null != secondaryFields) {
				for(Map.Entry entry : secondaryFields.entrySet()) {
					String value = "";
					if(null != entry.getValue() && ((SceneType) entry.getValue()).priority == SceneType.TYPE_7 ) {
						value = FlightValueUtil.findAirlineName(map.get("flightNumber"));
						if(!TextUtils.isEmpty(value)) {
							map.put((String)entry.getKey(), value);
						}
					}
				}
			}
		}
		
		return map;
	}
}
