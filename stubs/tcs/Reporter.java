// Stand-in for the host app's statistics reporter: records each report ("id" or "id value") for a reader.
package tcs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import meri.pluginsdk.PluginHost;

public class Reporter {

    private static final List<String> RECORDS = Collections.synchronizedList(new ArrayList<String>());

    // What was reported, in order; cleared by PluginManager.unload().
    public static List<String> records() {
        return RECORDS;
    }

    public static void report(PluginHost context, int id, int flag) {
        record(id, null);
    }

    static void record(int id, Object value) {
        RECORDS.add(value == null ? String.valueOf(id) : id + " " + value);
    }
}
