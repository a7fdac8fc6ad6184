/*
 * Converts between JSON strings and plain beans. Flight details and parcel pickup details are read
 * from JSON, and a StyleElement is written to and read from JSON under renamed keys: type as
 * ui_type, value as ui_value, subtitle as action_type and description as action_value. Each parser
 * reads keys one at a time and leaves a field at its default when the key is missing or JSON null.
 * A JSONException is printed and the bean is returned with whatever fields were set before the
 * error. Only fromJson can give null, and only for empty input.
 */
package norlezo;

import android.text.TextUtils;

import com.tencent.qqpimsecure.plugin.norlezo.common.bean.StyleElement;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SceneJsonCodec {

    public static FlightInfo parseFlightInfo(String jsonInfo) {
        FlightInfo flightInfo = new FlightInfo();
        JSONTokener tokener = new JSONTokener(jsonInfo);

        try {
            JSONObject jsonObject = new JSONObject(tokener);
            // isNull is true both for a missing key and for a JSON null, and either way the field
            // keeps its default.
            if (!jsonObject.isNull("airline")) {
                // getString also turns a number into text, so 123 comes back as "123".
                flightInfo.airline = jsonObject.getString("airline");
            }
            if (!jsonObject.isNull("flightNumber")) {
                flightInfo.flightNumber = jsonObject.getString("flightNumber");
            }
            if (!jsonObject.isNull("departureCity")) {
                flightInfo.departureCity = jsonObject.getString("departureCity");
            }
            if (!jsonObject.isNull("departureAirport")) {
                flightInfo.departureAirport = jsonObject.getString("departureAirport");
            }
            if (!jsonObject.isNull("destinationCity")) {
                flightInfo.destinationCity = jsonObject.getString("destinationCity");
            }
            if (!jsonObject.isNull("destinationAirport")) {
                flightInfo.destinationAirport = jsonObject.getString("destinationAirport");
            }
            if (!jsonObject.isNull("departureTime")) {
                // A value that is not a number throws here and ends the parse, e.g.
                // "departureTime":"abc" leaves arrivalTime unread while the strings above stay
                // set.
                flightInfo.departureTime = jsonObject.getLong("departureTime");
            }
            if (!jsonObject.isNull("arrivalTime")) {
                flightInfo.arrivalTime = jsonObject.getLong("arrivalTime");
            }
        } catch (JSONException exc) {
            exc.printStackTrace();
        }
        return flightInfo;
    }

    public static ParcelInfo parsePickupInfo(String jsonString) {
        ParcelInfo parcelInfo = new ParcelInfo();
        JSONTokener tokener = new JSONTokener(jsonString);

        try {
            // A body that is not a JSON object throws before any field is set, and an empty
            // ParcelInfo is returned.
            JSONObject jsonObject = new JSONObject(tokener);
            if (!jsonObject.isNull("name")) {
                parcelInfo.name = jsonObject.getString("name");
            }
            if (!jsonObject.isNull("address")) {
                parcelInfo.address = jsonObject.getString("address");
            }
            if (!jsonObject.isNull("fetchCode")) {
                parcelInfo.fetchCode = jsonObject.getString("fetchCode");
            }
        } catch (JSONException exc) {
            exc.printStackTrace();
        }
        return parcelInfo;
    }

    public static String toJson(StyleElement element) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A type at zero or below and empty strings are left out, so those fields come back as
            // defaults after fromJson. For example, type 0 with value "x" gives {"ui_value":"x"}.
            if (element.type > 0) {
                jsonObject.put("ui_type", element.type);
            }
            if (!TextUtils.isEmpty(element.value)) {
                jsonObject.put("ui_value", element.value);
            }
            if (!TextUtils.isEmpty(element.subtitle)) {
                jsonObject.put("action_type", element.subtitle);
            }
            if (!TextUtils.isEmpty(element.description)) {
                jsonObject.put("action_value", element.description);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static StyleElement fromJson(String jsonString) {
        StyleElement styleElement;
        // Null or empty input gives null rather than an empty element, so callers must check.
        if (TextUtils.isEmpty(jsonString)) {
            styleElement = null;
        } else {
            JSONTokener tokener = new JSONTokener(jsonString);
            styleElement = new StyleElement();

            try {
                JSONObject jsonObject = new JSONObject(tokener);
                if (!jsonObject.isNull("ui_type")) {
                    // getInt drops any fraction, so 2.7 is read as 2.
                    styleElement.type = jsonObject.getInt("ui_type");
                }
                if (!jsonObject.isNull("ui_value")) {
                    styleElement.value = jsonObject.getString("ui_value");
                }
                if (!jsonObject.isNull("action_type")) {
                    styleElement.subtitle = jsonObject.getString("action_type");
                }
                if (!jsonObject.isNull("action_value")) {
                    styleElement.description = jsonObject.getString("action_value");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return styleElement;
    }
}
