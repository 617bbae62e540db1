/*
 * Checks CacheManager.getCacheOrElseGet for the seeded view against a loader that counts its own
 * calls and returns every stored org number. Each test resets the counter and then reads the
 * printed numbers and the counter after each fetch: an unchanged counter means the fetch was
 * served without loading. The tests cover the cache flag in tda_sysparam, two threads missing the
 * same key, snapshot-run entries and their clearing, a cached data set that throws, and a lock
 * held by another thread.
 */
package kd.tmc.tda.common.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.helper.DataSetCacheManagerHelper;
import kd.tmc.tda.common.TestData;
import kd.tmc.tda.common.helper.SysParamHelper;

/** The loader reads the orgs of the store and counts its calls; the cache is on unless a test turns it off. */
class CacheManagerTest {
    /**
     * Shared by all tests in this class; each test sets it to zero first, so the counts it asserts
     * start from that test's first fetch.
     */
    private static final AtomicInteger loads = new AtomicInteger();

    @BeforeAll
    static void seed() {
        TestData.seed();
        SysParamHelper.getQueryCacheFlag();
    }

    /**
     * Counts the call before sleeping, so a second caller that overlaps a slow load sees the first
     * load already counted.
     */
    private static DataSet load(long millis) {
        loads.incrementAndGet();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // With no filter every org is read, ordered by number, which gives "A A1 A2 B B1 G " for
        // the six seeded orgs.
        return QueryServiceHelper.queryDataSet("test", "bos_org", "number", null, "number");
    }

    /** The org numbers the fetch gives, then the loader calls so far. */
    private static String get(String key, long millis) {
        StringBuilder numbers = new StringBuilder();
        // Every fetch uses the seeded view id and algo key "test", so two calls match only through
        // the key argument.
        for (Row row : CacheManager.getCacheOrElseGet((Long) TestData.view.getPkValue(), "test", key, () -> load(millis))) {
            numbers.append(row.getString("number")).append(' ');
        }
        // The counter is read after the rows have been walked, so the text shows both what was
        // fetched and how many loads it took.
        return numbers + "loads " + loads.get();
    }

    private static final String ORGS = "A A1 A2 B B1 G ";

    @Test
    void cacheOffLoadsOnEveryCallAndKeepsNothing() {
        loads.set(0);
        DynamicObject sysParam = BusinessDataServiceHelper.loadSingle("tda_sysparam", "id", null);
        sysParam.set("isquerydatacache", false);
        SaveServiceHelper.save(new DynamicObject[]{sysParam});
        // With the flag off, two fetches of the same key load twice; the flag is turned back on in
        // finally so the other tests run with the cache on.
        try {
            assertEquals(ORGS + "loads 1", get("off", 0));
            assertEquals(ORGS + "loads 2", get("off", 0));
        } finally {
            sysParam.set("isquerydatacache", true);
            SaveServiceHelper.save(new DynamicObject[]{sysParam});
        }
        // The first fetch after turning the cache back on still loads, which shows that nothing
        // was kept under "off" while the cache was off.
        assertEquals(ORGS + "loads 3", get("off", 0));
    }

    @Test
    void concurrentMissesLoadOnceUnderTheLockThenHitUntilCleared() {
        loads.set(0);
        // Both threads miss "shared" at the same time, and the 500 ms loader keeps the first load
        // running while the second arrives; one load in total means the second caller got the
        // first one's result.
        CompletableFuture<String> other = CompletableFuture.supplyAsync(() -> get("shared", 500));
        String mine = get("shared", 500);
        assertEquals(ORGS + "loads 1", mine);
        assertEquals(mine, other.join());
        assertEquals(ORGS + "loads 1", get("shared", 0));

        // As a snapshot run, "snap" loads once; after the flag goes back to false the same key is
        // served without loading, so an entry stored during a snapshot run is also served to
        // ordinary calls.
        ThreadCache.put("isSnapExcute", "true");
        try {
            assertEquals(ORGS + "loads 2", get("snap", 0));
        } finally {
            ThreadCache.put("isSnapExcute", "false");
        }
        assertEquals(ORGS + "loads 2", get("snap", 0));
        // Clearing the snapshot entries makes "snap" load again (count 3) but leaves "shared" in
        // place (still 3).
        CacheManager.clearSnapDataSetCache(null);
        assertEquals(ORGS + "loads 3", get("snap", 0));
        assertEquals(ORGS + "loads 3", get("shared", 0));
        // clearDataSetCache drops both keys: "shared" then loads as the 4th call and "snap" as the
        // 5th.
        CacheManager.clearDataSetCache();
        assertEquals(ORGS + "loads 4", get("shared", 0));
        assertEquals(ORGS + "loads 5", get("snap", 0));
    }

    @Test
    void aCacheThatThrowsCountsAsAMissAndTheLoadReplacesItsEntry() throws Exception {
        loads.set(0);
        // A data set on which every method throws; the entry stored below returns it from every
        // method, so anything read from the cached entry fails.
        DataSet broken = (DataSet) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{DataSet.class}, (p, m, a) -> {
            throw new IllegalStateException("cache broken");
        });
        DataSetCacheManagerHelper.putDataSetToCache("broken", (DataSet) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{DataSet.class}, (p, m, a) -> broken), 60);
        // The broken entry does not stop the fetch: the first call loads once and the second is
        // served without loading.
        assertEquals(ORGS + "loads 1", get("broken", 0));
        assertEquals(ORGS + "loads 1", get("broken", 0));
    }

    @Test
    void aCallerThatCannotGetTheLockInTenSecondsLoadsWithoutIt() throws Exception {
        loads.set(0);
        CountDownLatch locked = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // The holder thread takes a DLock named like the key the fetches use and keeps it until
        // release is counted down.
        Thread holder = new Thread(() -> {
            DLock lock = DLock.create("held");
            lock.lock();
            locked.countDown();
            try {
                release.await();
            } catch (InterruptedException ignored) {
            } finally {
                lock.unlock();
            }
        });
        holder.start();
        // Waits until the holder owns the lock, so both fetches below run while it is held.
        locked.await();
        try {
            // The first fetch still loads while the lock is held elsewhere, and the second is
            // served from what it stored, so the count stays at 1.
            assertEquals(ORGS + "loads 1", get("held", 0));
            assertEquals(ORGS + "loads 1", get("held", 0));
        } finally {
            // Lets the holder thread unlock and end even when an assertion fails.
            release.countDown();
        }
    }
}
