// Stand-in for the treasury base library's org structure (not the real product).
package kd.tmc.fbp.common.helper;

import java.util.List;

import kd.bos.algo.DataSet;

public class TmcOrgDataHelper {
    public static List<Long> getAllOrgIdsByViewId(Long orgViewId) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static List<Long> getAllSubordinateOrgs(Long orgViewId, List<Long> orgIds, boolean includeSelf, boolean onlyEnabled) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static String getOrgRootId(Long orgViewId) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static Long getPermRootOrgId(long userId, String appId, String entityName, String permItem, Long orgViewId) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static DataSet getOrgDateSet(Long orgViewId) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
