// Stand-in for the host app's statistics reporter with values: records in Reporter.records().
package tcs;

import java.util.ArrayList;

import meri.pluginsdk.PluginHost;

public class StatReporter extends Reporter {

    public static void report(PluginHost context, int id, String value, int flag) {
        record(id, value);
    }

    public static void report(PluginHost context, int id, ArrayList<String> values, int flag) {
        record(id, values);
    }

    public static void reportList(PluginHost context, int id, ArrayList<String> values, int flag) {
        record(id, values);
    }

    public static void reportEvent(PluginHost context, int id, int flag) {
        record(id, null);
    }

    public static void reportEventValue(PluginHost context, int id, int value) {
        record(id, value);
    }

    public static void reportEventString(PluginHost context, int id, String value, int flag) {
        record(id, value);
    }

    public static void saveInt(PluginHost context, int id, int value) {
        record(id, value);
    }
}
