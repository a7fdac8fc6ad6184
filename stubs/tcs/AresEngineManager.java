// Stand-in for the host app's SMS interceptor engine (service 29): its interceptors by name, "incoming_sms" first.
package tcs;

import java.util.HashMap;
import java.util.Map;

import meri.service.aresengine.DataFilter;

public class AresEngineManager {

    public static class Interceptor {
        private final DataFilter filter = new DataFilter();

        public DataFilter getDataFilter() {
            return filter;
        }
    }

    private final Map<String, Interceptor> interceptors = new HashMap<String, Interceptor>();

    // Sets up the engine's interceptors; calling it again keeps the registered listeners.
    public synchronized void init() {
        if (!interceptors.containsKey("incoming_sms")) {
            interceptors.put("incoming_sms", new Interceptor());
        }
    }

    public synchronized Interceptor getInterceptor(String name) {
        init();
        return interceptors.get(name);
    }
}
