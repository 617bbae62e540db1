// Stand-in for the treasury base library's DataSet cache (not the real product).
package kd.tmc.fbp.common.helper;

import java.io.IOException;

import kd.bos.algo.DataSet;

public class DataSetCacheManagerHelper {
    public static boolean isNoCache(String cacheKey) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static DataSet getDataSetFromCache(String algoKey, String cacheKey) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static void putDataSetToCache(String cacheKey, DataSet ds, int timeoutSeconds) throws IOException {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static void remove(String[] cacheKeys) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
