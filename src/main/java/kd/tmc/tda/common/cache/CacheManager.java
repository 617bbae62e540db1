/*
 * Serves query DataSets through a layered lookup: first a shared cache, then a per-key distributed
 * lock with a second cache check, then a stored detail snapshot, and finally the supplied live
 * query, whose result is cached with a timeout. Keys of cached entries are recorded in static
 * concurrent sets so the clear methods can remove exactly those entries later. A per-thread
 * "isSnapExcute" flag switches lookups into snapshot mode, where existing snapshots are not read
 * and live results are also written as file snapshots. Preheating runs two such tasks on a
 * two-thread pool and waits for both. A description of which source served each lookup is left in
 * the thread cache under "tdalogdesc".
 */
package kd.tmc.tda.common.cache;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.function.Supplier;

import kd.bos.algo.DataSet;
import kd.bos.algo.olap.util.Pair;
import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.extension.ConcurrentHashSet;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPools;
import kd.bos.util.ExceptionUtils;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.AmountTransHelper;
import kd.tmc.fbp.common.helper.CashFundsCommonHelper;
import kd.tmc.fbp.common.helper.DataSetCacheManagerHelper;
import kd.tmc.fbp.common.helper.FinanceCostCommonHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.model.cash.CashFundsRequest;
import kd.tmc.fbp.common.model.tda.finance.FinCostRequest;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.tda.common.detail.DataSetFileStorageHelper;
import kd.tmc.tda.common.helper.CashFundsDataHelper;
import kd.tmc.tda.common.helper.FinanceCostDataHelper;
import kd.tmc.tda.common.helper.FinanceCostDateHelper;
import kd.tmc.tda.common.helper.FinanceDataHelper;
import kd.tmc.tda.common.helper.SysParamHelper;
import kd.tmc.tda.common.helper.TdaParameterHelper;

public class CacheManager {

    /**
     * Used both as the pool size and as the latch count in cachePreHeating, so it must equal the
     * number of tasks submitted there; each task counts the latch down once and the caller waits
     * until the count reaches zero.
     */
    private static final int cacheSize = 2;
    private static final ExecutorService executor = ThreadPools.newExecutorService("tda_cache_preheating_threadpool", cacheSize);
    private static final Log logger = LogFactory.getLog(CacheManager.class);
    /**
     * Keys cached during snapshot runs are kept apart so clearSnapDataSetCache can drop only those
     * entries.
     */
    private static final Set<String> cachesDataSetKey = new ConcurrentHashSet<>(16);
    private static final Set<String> cachesSnapDataSetKey = new ConcurrentHashSet<>(16);
    /**
     * Holds keys registered through putCacheOrgViewKey; clearOrgViewCache removes them from the
     * TMC application cache.
     */
    private static final Set<String> cachesOrgViewKey = new ConcurrentHashSet<>(16);

    /**
     * The mode picks which set records the key; adding a key already present changes nothing,
     * because both are sets.
     */
    public static void putCacheDataSetKey(String key, boolean isSnapExcute) {
        if (isSnapExcute) {
            cachesSnapDataSetKey.add(key);
        } else {
            cachesDataSetKey.add(key);
        }
    }

    public static void putCacheOrgViewKey(String key) {
        cachesOrgViewKey.add(key);
    }

    /**
     * 清理查询明细缓存
     */
    public static void clearDataSetCache() {
        // Removes every tracked detail key from the cache, then also clears the snapshot-run keys.
        // Only the removed keys leave the tracking set, so a key added meanwhile stays tracked.
        String[] keys = cachesDataSetKey.toArray(new String[]{});
        DataSetCacheManagerHelper.remove(keys);
        cachesDataSetKey.removeAll(Arrays.asList(keys));
        clearSnapDataSetCache(null);
    }

    /**
     * Follows the same copy, remove, untrack order as clearDataSetCache, applied to the keys
     * recorded during snapshot runs.
     */
    public static void clearSnapDataSetCache(String batch) {
        String[] keys = cachesSnapDataSetKey.toArray(new String[]{});
        DataSetCacheManagerHelper.remove(keys);
        cachesSnapDataSetKey.removeAll(Arrays.asList(keys));
    }

    public static void clearOrgViewCache() {
        IAppCache cache = AppCache.get(TmcAppEnum.TMC.getValue());
        for (String tempKey : cachesOrgViewKey) {
            cache.remove(tempKey);
            logger.info("组织缓存清理成功：" + tempKey);
        }
        cachesOrgViewKey.clear();
    }

    /*
     * 负责分层从缓存内取数
     * 1：缓存参数未开启时直接实时取数，快照调度执行时将结果存为明细快照
     * 2：先查缓存，缓存无则获取分布式锁后再次查缓存
     * 3：缓存仍无时，非快照调度先取明细快照，无明细快照则实时取数，取到的结果放入缓存并设置有效时间
     *
     * @param orgViewId
     * @param algoKey
     * @param cacheKey
     * @param helper
     * @return
     */
    public static DataSet getCacheOrElseGet(Long orgViewId, String algoKey, String cacheKey, Supplier<? extends DataSet> helper) {
        boolean isUseCache = SysParamHelper.getQueryCacheFlag();

        // The flag is stored as a string, so only a present value that parses as "true" selects
        // snapshot mode; an absent key or any other text means normal mode.
        boolean isSnapExcute = ThreadCache.exists("isSnapExcute") && Boolean.parseBoolean((String) ThreadCache.get("isSnapExcute"));
        logger.info("取数缓存查询:algokey:" + algoKey + "cachekey:" + cacheKey + "issnapexcute" + isSnapExcute + DateUtils.formatString(DateUtils.getCurrentDate(), "yyyy-MM-dd HH:mm:ss"));
        // With caching off, the supplier runs on every call and nothing is cached or tracked; in
        // snapshot mode the result is still written to a file under the current date truncated to
        // the day.
        if (!isUseCache) {
            tmcLogInfo(1, isSnapExcute);
            logger.info("取数缓存参数未开启，执行实时查询:" + RequestContext.get().getOrgId());
            DataSet ds = helper.get();
            if (isSnapExcute) {
                new DataSetFileStorageHelper().dataSetToFile(ds, cacheKey, DateUtils.truncateDate(new Date()), algoKey);
                tmcLogInfo(1, isSnapExcute, cacheKey, String.format(ResManager.loadKDString("; 存储明细快照; %s", "CacheManager_11", "tmc-tda-common"), cacheKey));
            } else {
                tmcLogInfo(1, isSnapExcute, cacheKey);
            }
            return ds;
        }

        // The parameter value is multiplied by 60 before being used as the cache lifetime, so a
        // setting of 30 is passed on as 1800.
        int cachetimeout = SysParamHelper.getSysParamValue("querydatacachetime", Integer.class);
        int cacheTimeOutResult = cachetimeout * 60;

        Pair<Boolean, DataSet> firstCacheResult = getFromCacheData(algoKey, cacheKey);

        if (firstCacheResult.getValue0()) {
            // A hit registers the key again, so an entry that outlived a clear of the tracking set
            // can still be found by the next clear.
            putCacheDataSetKey(cacheKey, isSnapExcute);
            tmcLogInfo(4, isSnapExcute, cacheKey);
            logger.info("直接从缓存获取DataSet成功 cache key :" + cacheKey + "  algoKey:" + algoKey);
            return firstCacheResult.getValue1();
        }
        logger.info("直接从缓存获取DataSet失败 cache key :" + cacheKey + "  algoKey:" + algoKey);

        // 获取分布式锁后再次查缓存，仍无则取明细快照或实时数
        DLock dLock = DLock.create(cacheKey);
        // The lock is per cache key and tryLock waits up to 10000 ms, so concurrent callers for
        // one key normally queue while one computes; the second check inside the lock picks up a
        // result stored by the previous holder.
        if (dLock.tryLock(10000)) {
            try {
                logger.info("获取分布式锁成功 cache key :" + cacheKey + "  algoKey:" + algoKey);

                Pair<Boolean, DataSet> secondCacheResult = getFromCacheData(algoKey, cacheKey);
                if (secondCacheResult.getValue0()) {
                    putCacheDataSetKey(cacheKey, isSnapExcute);
                    tmcLogInfo(4, isSnapExcute, cacheKey);
                    logger.info("二次从缓存获取DataSet成功 cache key :" + cacheKey + "  algoKey:" + algoKey);
                    return secondCacheResult.getValue1();
                }
                logger.info("二次从缓存获取DataSet失败 cache key :" + cacheKey + "  algoKey:" + algoKey);
                tmcLogInfo(2, isSnapExcute, cacheKey);
                return getRealResultAndCache(orgViewId, algoKey, cacheKey, new Date(), helper, isSnapExcute, cacheTimeOutResult);
            } finally {
                // Releasing in finally frees the lock even when the supplier or the file storage
                // throws.
                dLock.unlock();
            }

        } else {
            /*
             * 获取分布式锁失败（最多等待10秒）
             * 1:缓存有，直接获取返回
             * 2:缓存无，取明细快照或实时数放入缓存
             */
            logger.info("获取分布式锁失败 cache key :" + cacheKey + "  algoKey:" + algoKey);
            // Without the lock, this caller checks once more and then computes on its own, so the
            // same key can be computed twice at once; both results are stored in the cache under
            // the same key.
            Pair<Boolean, DataSet> thirdCacheResult = getFromCacheData(algoKey, cacheKey);
            if (thirdCacheResult.getValue0()) {
                putCacheDataSetKey(cacheKey, isSnapExcute);
                logger.info("三次从缓存获取DataSet成功 cache key :" + cacheKey + "  algoKey:" + algoKey);
                tmcLogInfo(4, isSnapExcute, cacheKey);
                return thirdCacheResult.getValue1();
            }
            logger.info("三次从缓存获取DataSet失败 cache key :" + cacheKey + "  algoKey:" + algoKey);
            tmcLogInfo(3, isSnapExcute, cacheKey);
            return getRealResultAndCache(orgViewId, algoKey, cacheKey, new Date(), helper, isSnapExcute, cacheTimeOutResult);
        }
    }

    /**
     * In normal mode a file snapshot for the view, key and day is tried before the supplier; in
     * snapshot mode the file read is skipped, so every miss recomputes and rewrites the snapshot.
     */
    private static DataSet getRealResultAndCache(Long orgViewId, String algoKey, String cacheKey, Date queryDate, Supplier<? extends DataSet> helper, boolean isSnapExcute, int cacheTimeOutResult) {
        logger.info("getRealResultAndCache： cache key :" + cacheKey + "  queryDate:" + queryDate + "algoKey:" + algoKey + "time :" + DateUtils.formatString(DateUtils.getCurrentDate(), "yyyy-MM-dd HH:mm:ss") + System.currentTimeMillis());
        DataSet ds = null;
        DataSetFileStorageHelper storageService = new DataSetFileStorageHelper();
        if (!isSnapExcute) {

            // Truncating to the day means any query time on the same date looks up the same
            // snapshot.
            ds = storageService.dataSetFromFile(orgViewId, cacheKey, DateUtils.truncateDate(queryDate));
            if (ds != null) {
                tmcLogInfo(5, isSnapExcute, cacheKey);
            }
        }
        if (ds == null) {
            logger.info("文件存储取数结果为null： cache key :" + cacheKey + "  queryDate:" + queryDate + "algoKey:" + algoKey);
            ds = helper.get();
            if (isSnapExcute) {
                logger.info("快照调度执行明细存储： cache key :" + cacheKey + "  queryDate:" + queryDate + "algoKey:" + algoKey);
                storageService.dataSetToFile(ds, cacheKey, DateUtils.truncateDate(queryDate), algoKey);
                tmcLogInfo(1, isSnapExcute, cacheKey, String.format(ResManager.loadKDString("; 存储明细快照; %s", "CacheManager_11", "tmc-tda-common"), cacheKey));
            } else {
                tmcLogInfo(1, isSnapExcute, cacheKey);
            }
            logger.info("快照调度执行明细存储结束： cache key :" + cacheKey + "  queryDate:" + queryDate);
        }
        // A null result from the supplier is returned without being cached or tracked, so the next
        // call tries again.
        if (ds == null) {
            logger.info("实时取数结果为null： cache key :" + cacheKey + "  algoKey:" + algoKey);
            return null;
        }
        try {
            // The cache receives ds.copy() rather than ds, so the DataSet returned to the caller
            // is a separate object from the one handed to the cache.
            DataSetCacheManagerHelper.putDataSetToCache(cacheKey, ds.copy(), cacheTimeOutResult);
            putCacheDataSetKey(cacheKey, isSnapExcute);
        } catch (IOException e) {
            logger.info("实时取数结果不为null，调用缓存时报错： cache key :" + cacheKey + "  algoKey:" + algoKey + e.getMessage(), e);
        }
        return ds;
    }

    /**
     * Any exception during lookup is logged and reported as a miss, so a cache failure falls
     * through to the lock and the live query instead of failing the request; the Boolean tells a
     * miss apart from a hit.
     */
    public static Pair<Boolean, DataSet> getFromCacheData(String algoKey, String cacheKey) {
        try {
            DataSet cacheDs = DataSetCacheManagerHelper.getDataSetFromCache(algoKey, cacheKey);
            if (cacheDs == null) {
                return new Pair(Boolean.FALSE, null);
            }
            return new Pair(Boolean.TRUE, cacheDs);
        } catch (Exception e) {
            logger.info("缓存取数失败：cache key:" + cacheKey + "algo key:" + algoKey + ":" + e.getMessage(), e);
            return new Pair(Boolean.FALSE, null);
        }
    }

    /**
     * 根据场景值判断日志 国际化
     *
     * @param scene         1:实时取数（缓存参数未开启）; 2:实时取数; 3:实时取数（未获取分布式锁）; 4:缓存取数; 5:明细快照取数
     * @param isSnapExcute
     * @param param
     */
    private static void tmcLogInfo(int scene, boolean isSnapExcute, String... param) {
        // Scene 1 writes a description only in snapshot mode; in normal mode the previous
        // "tdalogdesc" value stays and only the appended parameter changes it.
        switch (scene) {
            case 1:
                if (isSnapExcute) {
                    ThreadCache.put("tdalogdesc", String.format(ResManager.loadKDString("快照调度：统一接口取数实时取数（参数未开启）：%s",
                            "CacheManager_1", "tmc-tda-common"), RequestContext.get().getOrgId()));
                }
                break;
            case 2:
                if (isSnapExcute) {
                    ThreadCache.put("tdalogdesc", ResManager.loadKDString("快照调度：统一接口取数实时取数",
                            "CacheManager_3", "tmc-tda-common"));
                } else {
                    ThreadCache.put("tdalogdesc", ResManager.loadKDString("统一接口取数实时取数",
                            "CacheManager_4", "tmc-tda-common"));
                }
                break;
            case 3:
                if (isSnapExcute) {
                    ThreadCache.put("tdalogdesc", ResManager.loadKDString("快照调度：统一接口取数实时取数（未获取分布式锁）",
                            "CacheManager_5", "tmc-tda-common"));
                } else {
                    ThreadCache.put("tdalogdesc", ResManager.loadKDString("统一接口取数实时取数（未获取分布式锁）",
                            "CacheManager_6", "tmc-tda-common"));
                }
                break;
            case 4:
                if (isSnapExcute) {
                    ThreadCache.put("tdalogdesc", ResManager.loadKDString("快照调度：统一接口取数缓存取数",
                            "CacheManager_7", "tmc-tda-common"));
                } else {
                    ThreadCache.put("tdalogdesc", ResManager.loadKDString("统一接口取数缓存取数",
                            "CacheManager_8", "tmc-tda-common"));
                }
                break;
            case 5:
                if (isSnapExcute) {
                    ThreadCache.put("tdalogdesc", ResManager.loadKDString("快照调度：统一接口明细快照取数",
                            "CacheManager_10", "tmc-tda-common"));
                } else {
                    ThreadCache.put("tdalogdesc", ResManager.loadKDString("统一接口明细快照取数",
                            "CacheManager_9", "tmc-tda-common"));
                }
                break;
            default:
                break;
        }
        // Only param[0] is appended; for example, scene 4 in normal mode with key "k" yields the
        // cache-hit text followed by "; k". The second argument passed in scene 1 is not used
        // here.
        if (param.length > 0) {
            ThreadCache.put("tdalogdesc", ThreadCache.get("tdalogdesc") + "; " + param[0]);
        }
    }

    /**
     * 缓存预热，异步多线程执行
     */
    public static void cachePreHeating(Long orgViewId, Date queryDate) {
        // All org IDs, the base currency and both finance flags are read before the cache flag is
        // checked; with caching off the method returns without submitting any work.
        List<Long> allViewOrgs = TmcOrgDataHelper.getAllOrgIdsByViewId(orgViewId);
        Long baseCurrency = AmountTransHelper.getBaseCurrency(orgViewId);
        boolean isQueryDataCache = SysParamHelper.getQueryCacheFlag();
        boolean containCompany = TdaParameterHelper.getFinCompanyFlag();
        boolean containSettle = TdaParameterHelper.getFinSettleFinFlag();

        if (!isQueryDataCache) {
            return;
        }
        CountDownLatch latch = new CountDownLatch(cacheSize);
        try {
            executor.submit(() -> {
                // ThreadCache values are per thread, so each task sets them itself; "true" makes
                // every lookup in the task run in snapshot mode.
                ThreadCache.put("orgViewId", orgViewId);
                ThreadCache.put("isSnapExcute", "true");
                try {
                    // The first entry's start date and the last entry's end date bound the overall
                    // range used for both filters below.
                    List<Object[]> queryDateList = FinanceCostDateHelper.getAllQueryDateList(FinanceCostDateHelper.getNewDate(queryDate));
                    //1.筹资成本
                    getCacheOrElseGet(orgViewId, "FinanceCostDataHelper_cachepreheating", FinanceCostDataHelper.getCacheKey(orgViewId, queryDate, baseCurrency), () -> FinanceCostCommonHelper.getAllViewData(new FinCostRequest("FinanceCostDataHelper_cachepreheating", queryDate, baseCurrency, orgViewId, queryDateList, FinanceCostCommonHelper.getQFilter(allViewOrgs, (Date) queryDateList.get(0)[0], (Date) queryDateList.get(queryDateList.size() - 1)[1], containCompany, containSettle), FinanceCostCommonHelper.getLeaseQFilter(allViewOrgs, (Date) queryDateList.get(0)[0], (Date) queryDateList.get(queryDateList.size() - 1)[1]))));

                    //2.有息负债
                    getCacheOrElseGet(orgViewId, "FinanceDataHelper_cachepreheating", FinanceDataHelper.getCacheKey(orgViewId, queryDate, baseCurrency), () -> FinanceDataHelper.getAllViewData("FinanceDataHelper_cachepreheating", queryDate, baseCurrency, orgViewId, allViewOrgs));

                    //3.缓存当月取数+当月往前推一年取数结果
                    for (int i = 1; i < 12; i++) {
                        // A new tempDate is declared in each pass so the lambda captures an
                        // effectively final value for that month.
                        Date tempDate = DateUtils.getLastDateOfAnyMonth(queryDate, -i);
                        getCacheOrElseGet(orgViewId, "FinanceDataHelper_cachepreheating", FinanceDataHelper.getCacheKey(orgViewId, tempDate, baseCurrency), () -> FinanceDataHelper.getAllViewData("FinanceDataHelper_cachepreheating", tempDate, baseCurrency, orgViewId, allViewOrgs));
                    }
                } catch (Exception e1) {
                    logger.info(e1.getMessage(), e1);
                } finally {
                    latch.countDown();
                }
            });

            executor.submit(() -> {
                ThreadCache.put("orgViewId", orgViewId);
                ThreadCache.put("isSnapExcute", "true");
                try {
                    //4.资金余额
                    getCacheOrElseGet(orgViewId, "CashFundsDataHelper_cachepreheating", CashFundsDataHelper.getCacheKey(orgViewId, queryDate, false, baseCurrency), () -> CashFundsCommonHelper.getFundDatas(new CashFundsRequest("CashFundsDataHelper_cachepreheating", allViewOrgs, false, queryDate, baseCurrency, orgViewId)));
                } catch (Exception e1) {
                    logger.info(e1.getMessage(), e1);
                } finally {
                    latch.countDown();
                }
            });
            // 等待两个线程执行完毕
            latch.await();
        } catch (InterruptedException e) {
            logger.error("缓存预热执行异常：" + ExceptionUtils.getExceptionStackTraceMessage(e));
        }
    }
}
