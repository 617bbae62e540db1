// Stand-in for the host platform's application cache (not the real product): one in-memory map per app id.
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppCache {
    private static final Map<String, IAppCache> CACHES = new ConcurrentHashMap<>();

    public static IAppCache get(String appId) {
        return CACHES.computeIfAbsent(appId, k -> new IAppCache() {
            private final Map<String, Object> values = new ConcurrentHashMap<>();

            public void remove(String key) {
                values.remove(key);
            }
        });
    }
}
