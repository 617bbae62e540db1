// Stand-in for the treasury base library's DataSet cache (not the real product): an in-memory cache of DataSets by key with a
// timeout.
package kd.tmc.fbp.common.helper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.algo.DataSet;

public class DataSetCacheManagerHelper {
    private static final Map<String, Object[]> CACHE = new ConcurrentHashMap<>();

    /** True only for a key the cache will not hold; this cache holds every key. */
    public static boolean isNoCache(String cacheKey) {
        return false;
    }

    /** A copy of the cached DataSet, or null when the key is missing or timed out. */
    public static DataSet getDataSetFromCache(String algoKey, String cacheKey) {
        Object[] entry = CACHE.get(cacheKey);
        if (entry == null || (Long) entry[1] < System.currentTimeMillis()) {
            CACHE.remove(cacheKey);
            return null;
        }
        return ((DataSet) entry[0]).copy();
    }

    public static void putDataSetToCache(String cacheKey, DataSet ds, int timeoutSeconds) throws IOException {
        CACHE.put(cacheKey, new Object[]{ds.copy(), System.currentTimeMillis() + timeoutSeconds * 1000L});
    }

    public static void remove(String[] cacheKeys) {
        for (String key : cacheKeys) {
            CACHE.remove(key);
        }
    }
}
