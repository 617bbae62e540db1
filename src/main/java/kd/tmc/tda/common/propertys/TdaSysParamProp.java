/*
 * Holds the key names under which analysis system parameters are looked up: cache duration,
 * snapshot level, organisation batch size, thread pool sizes, logging switches, query-data caching
 * and settlement. This class holds only the keys, with no values, units or defaults.
 */
package kd.tmc.tda.common.propertys;

public class TdaSysParamProp {
    //缓存时长配置
    public static final String CACHE_TIME = "cachetime";
    //快照维度配置
    public static final String SNAP_LEVEL = "snaplevel";
    //组织批次数配置
    public static final String ORG_BATCH_COUNT = "orgbatchcount";
    //线程核心数配置
    public static final String CORE_THREAD_COUNT = "corethreadcount";
    //线程最大核心数配置
    public static final String MAX_THREAD_COUNT = "maxthreadcount";
    //是否记录日志详细信息
    public static final String ISDETAILLOGENABLE = "isdetaillogenable";
    // 分析日志存放类型
    public static final String DETAIL_STORE_TYPE = "detailstoretype";

    //是否开启查询数据缓存
    public static final String IS_QUERY_DATA_CACHE = "isquerydatacache";
    //查询数据最大容量
    public static final String CACHE_MAX_DATA_SIZE = "cachemaxdatasize";
    //查询数据缓存时长
    public static final String QUERY_DATA_CACHE_TIME = "querydatacachetime";
    //是否开启结算处理
    public static final String IS_OPEN_SETTLE = "isopensettle";
    //事务明细表阈值
    public static final String TRANS_DETAIL_THRESHOLD = "transdetailthreshold";

    /**是否开启日志记录**/
    public static final String IS_TDA_LOG_ENABLE = "istdalogenable";

}
