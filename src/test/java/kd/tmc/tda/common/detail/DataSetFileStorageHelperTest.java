/*
 * Checks that a data set fetched during a snapshot run is stored as a detail snapshot for the view
 * and batch, and that a later ordinary call reads it back instead of loading. The loader counts
 * its calls and reads the stored exchange rates. get() sets the snapshot flag, view id and batch
 * in the ThreadCache before each fetch, and version() records the batch the way the scheduler
 * would. The first test uses database storage with the query cache off, and the second switches
 * detailstoretype to local files under /tda.
 */
package kd.tmc.tda.common.detail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Comparator;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.tda.common.TestData;
import kd.tmc.tda.common.cache.CacheManager;
import kd.tmc.tda.common.helper.SysParamHelper;

/** A snapshot run stores the rates of the store as a detail snapshot; later ordinary calls read them back. */
class DataSetFileStorageHelperTest {
    private static final AtomicInteger loads = new AtomicInteger();
    /**
     * The two USD rates TestData seeds, in effect-date order, as get() prints them.
     */
    private static final String RATES = "USD 7 2024-01-01|USD 7.2 2024-06-01|";

    @BeforeAll
    static void seed() {
        TestData.seed();
        SysParamHelper.getQueryCacheFlag();
    }

    /**
     * The ThreadCache values are set on every call, so a call with snapRun false and a null batch
     * also resets what an earlier snapshot call left on this thread.
     */
    private static String get(String key, boolean snapRun, String batch) {
        ThreadCache.put("isSnapExcute", String.valueOf(snapRun));
        ThreadCache.put("orgViewId", TestData.view.getPkValue());
        ThreadCache.put("bathno", batch);
        DataSet ds = CacheManager.getCacheOrElseGet((Long) TestData.view.getPkValue(), "test", key, () -> {
            loads.incrementAndGet();
            return QueryServiceHelper.queryDataSet("test", "bd_exrate", "fromcurrency.number cur,rate,effectdate", null, "effectdate");
        });
        StringBuilder rows = new StringBuilder();
        // Only rates above 6 are printed; both seeded rates qualify, so a data set read back with
        // fewer rows would print differently from RATES.
        for (Row row : ds.filter("rate > 6")) {
            rows.append(row.getString("cur")).append(' ').append(row.getBigDecimal("rate").toPlainString()).append(' ')
                    .append(DateUtils.formatString(row.getDate("effectdate"), "yyyy-MM-dd")).append('|');
        }
        return rows.toString();
    }

    /** The host's snapshot scheduler records the batch of the view and day. */
    private static void version(String batch) {
        TestData.save("tda_decisanlsversion", "orgview", TestData.view, "querydate", DateUtils.getCurrentDate(), "number", batch);
    }

    private static void sysParam(String name, Object value) {
        DynamicObject sysParam = BusinessDataServiceHelper.loadSingle("tda_sysparam", "id", null);
        sysParam.set(name, value);
        SaveServiceHelper.save(new DynamicObject[]{sysParam});
    }

    @Test
    void aSnapshotRunStoresOncePerKeyAndBatchInTheDatabaseAndAMissReadsItBack() {
        loads.set(0);
        version("DB1");
        sysParam("isquerydatacache", false);
        try {
            // With the memory cache off, each of the two runs under DB1 loads, yet only one
            // tda_detailsnap row is stored for that key and batch.
            assertEquals(RATES, get("rates", true, "DB1"));
            assertEquals(RATES, get("rates", true, "DB1"));
            assertEquals(1, QueryServiceHelper.query("tda_detailsnap", "id", null).size());
            version("DB2");
            assertEquals(RATES, get("rates", true, "DB2"));
        } finally {
            sysParam("isquerydatacache", true);
        }
        // Each batch keeps its own row, and rowsize 2 counts the two rates; three loads in total
        // come from the two DB1 runs and the one DB2 run.
        assertEquals("[DB1 2, DB2 2]", QueryServiceHelper.query("tda_detailsnap", "version,rowsize", null).stream()
                .map(o -> o.getString("version") + " " + o.getString("rowsize")).sorted().collect(java.util.stream.Collectors.toList()).toString());
        assertEquals(3, loads.get());

        // Once the cache is back on, an ordinary call for "rates" is answered without a load,
        // while "nosnapshot", which no snapshot run stored, loads as the 4th call.
        assertEquals(RATES, get("rates", false, null));
        assertEquals(3, loads.get());
        assertEquals(RATES, get("nosnapshot", false, null));
        assertEquals(4, loads.get());
    }

    @Test
    void localFileModeWritesUnderTdaAndReadsItBack() throws Exception {
        // Remembers whether /tda existed before the test, so the cleanup removes only what this
        // test created.
        File root = new File("/tda");
        boolean existed = root.exists();
        sysParam("detailstoretype", "localfile");
        version("FILE1");
        try {
            assertEquals(RATES, get("filerates", true, "FILE1"));
            // The files are laid out as /tda/<today>/<view id>/<batch>, with one data file and one
            // field file per key.
            File dir = new File("/tda/" + DateUtils.formatString(DateUtils.getCurrentDate(), "yyyy-MM-dd") + "/" + TestData.view.getPkValue() + "/FILE1");
            assertTrue(new File(dir, "filerates-data.text").length() > 0 && new File(dir, "filerates-field.text").length() > 0);
            // Clearing the memory cache means the following ordinary call can only be served from
            // the stored files, which the unchanged load count then confirms.
            CacheManager.clearDataSetCache();
            int before = loads.get();
            assertEquals(RATES, get("filerates", false, null));
            assertEquals(before, loads.get());
        } finally {
            sysParam("detailstoretype", "fileservice");
            // Deletes the view's folder for today if /tda already existed, and all of /tda
            // otherwise; reverse path order removes files before the folders that hold them.
            File top = existed ? new File("/tda/" + DateUtils.formatString(DateUtils.getCurrentDate(), "yyyy-MM-dd") + "/" + TestData.view.getPkValue()) : root;
            try (java.util.stream.Stream<java.nio.file.Path> paths = java.nio.file.Files.walk(top.toPath())) {
                paths.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
    }
}
