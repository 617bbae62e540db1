/*
 * Reads named fields from the single tda_sysparam record. If no record exists yet, a default one
 * is saved first and then reloaded, so callers always read a stored record. Each value is
 * converted to the requested type through a fastjson round trip, and the three small getters each
 * read one field this way.
 */
package kd.tmc.tda.common.helper;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;

public class SysParamHelper {

    public static final String TDA_SYS_PARAM_KEY = "tda_sys_parameter";

    // 获取系统参数，不存在时先保存一份默认参数
    public static <T> T getSysParamValue(final String paramName, final Class<T> clazz) {
        // An id that is not null matches any record, so this just picks the single parameter
        // record.
        QFilter qFilter = new QFilter("id", "!=", null);

        DynamicObject sysParam = TmcDataServiceHelper.loadSingleFromCache("tda_sysparam", qFilter.toArray());
        if (sysParam == null) {
            sysParam = initDefaultSysParam("tda_sysparam");
            // The record is saved through the save operation and then reloaded, so the value read
            // below comes from the stored record rather than from the in-memory default.
            TmcOperateServiceHelper.execOperate("save", "tda_sysparam", new DynamicObject[]{sysParam}, OperateOption.create());

            sysParam = TmcDataServiceHelper.loadSingleFromCache("tda_sysparam", qFilter.toArray());
        }

        Object obj = sysParam.get(paramName);
        // Serialising the raw field and parsing it back converts it to clazz; for example, a
        // stored number 1000000 comes back as the Integer 1000000.
        return JSON.parseObject(JSON.toJSONString(obj), clazz);
    }

    /**
     * Builds an unsaved record holding the defaults; the caller is responsible for saving it.
     */
    private static DynamicObject initDefaultSysParam(final String entityName) {
        DynamicObject initSysParam = TmcDataServiceHelper.newDynamicObject(entityName);
        initSysParam.set("cachetime", 30);
        initSysParam.set("snaplevel", 2);
        initSysParam.set("orgbatchcount", 100);
        initSysParam.set("corethreadcount", 4);
        initSysParam.set("maxthreadcount", 8);

        initSysParam.set("isquerydatacache", true);
        initSysParam.set("cachemaxdatasize", 200000);
        initSysParam.set("querydatacachetime", 60);
        initSysParam.set("isopensettle", false);
        initSysParam.set("transdetailthreshold", 1000000);

        initSysParam.set("istdalogenable", false);
        initSysParam.set("isdetaillogenable", false);
        initSysParam.set("detailstoretype", "fileservice");

        return initSysParam;
    }

    public static Boolean getQueryCacheFlag () {
        return getSysParamValue("isquerydatacache", Boolean.class);
    }

    public static Boolean isOpenSettle () {
        return getSysParamValue("isopensettle", Boolean.class);
    }

    /**
     * Returns the transdetailthreshold field, which is 1000000 when the record was created by
     * initDefaultSysParam.
     */
    public static Integer getThresholdFlag () {
        return getSysParamValue("transdetailthreshold", Integer.class);
    }
}
