// Stand-in for the treasury base library's org structure (not the real product). An org view's tree is read from the
// store's entity bos_org_structure: one record per org of a view, with view (the org view,
// fbd_companysysviewsch), org (bos_org) and parent (bos_org, empty for the root).
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMetaFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TmcOrgDataHelper {
    /** org id to parent id (null for the root) of the view's tree, in stored order. */
    private static Map<Long, Long> tree(Long orgViewId) {
        Map<Long, Long> parents = new LinkedHashMap<>();
        DataSet ds = QueryServiceHelper.queryDataSet("TmcOrgDataHelper", "bos_org_structure", "org, parent",
                new QFilter[]{new QFilter("view", "=", orgViewId)}, null);
        for (Row row : ds) {
            parents.put(row.getLong("org"), row.getLong("parent"));
        }
        return parents;
    }

    public static List<Long> getAllOrgIdsByViewId(Long orgViewId) {
        return new ArrayList<>(tree(orgViewId).keySet());
    }

    /** The given orgs (with includeSelf) and every org below them in the view. */
    public static List<Long> getAllSubordinateOrgs(Long orgViewId, List<Long> orgIds, boolean includeSelf, boolean onlyEnabled) {
        Map<Long, Long> parents = tree(orgViewId);
        List<Long> result = new ArrayList<>();
        for (Long org : parents.keySet()) {
            for (Long above = includeSelf ? org : parents.get(org); above != null; above = parents.get(above)) {
                if (orgIds.contains(above)) {
                    result.add(org);
                    break;
                }
            }
        }
        return result;
    }

    /** The id of the view's root org, or null when the view has no org. */
    public static String getOrgRootId(Long orgViewId) {
        Long root = getPermRootOrgId(0L, null, null, null, orgViewId);
        return root == null ? null : root.toString();
    }

    /** The root of the view, which every user may see here. */
    public static Long getPermRootOrgId(long userId, String appId, String entityName, String permItem, Long orgViewId) {
        for (Map.Entry<Long, Long> org : tree(orgViewId).entrySet()) {
            if (org.getValue() == null) {
                return org.getKey();
            }
        }
        return null;
    }

    /** org, longnumber (the org numbers from the root, joined by '!') and level (root = 1). */
    public static DataSet getOrgDateSet(Long orgViewId) {
        Map<Long, Long> parents = tree(orgViewId);
        Map<Long, String> numbers = new LinkedHashMap<>();
        for (Row row : QueryServiceHelper.queryDataSet("TmcOrgDataHelper", "bos_org", "id, number",
                new QFilter[]{new QFilter("id", "in", new ArrayList<>(parents.keySet()))}, null)) {
            numbers.put(row.getLong("id"), row.getString("number"));
        }
        DataSetBuilder builder = Algo.create("TmcOrgDataHelper").createDataSetBuilder(RowMetaFactory.createRowMeta(
                new String[]{"org", "longnumber", "level"}, new DataType[]{DataType.LongType, DataType.StringType, DataType.IntegerType}));
        for (Long org : parents.keySet()) {
            String longNumber = null;
            int level = 0;
            for (Long above = org; above != null; above = parents.get(above), level++) {
                String number = numbers.get(above) != null ? numbers.get(above) : String.valueOf(above);
                longNumber = longNumber == null ? number : number + "!" + longNumber;
            }
            builder.append(new Object[]{org, longNumber, level});
        }
        return builder.build();
    }
}
