/*
 * Persists a report result as an fcs_datasnap record. The record holds the form, org, creator and
 * dates, plus the dataset's field list and rows, each serialized to Base64 and gzip-compressed
 * into text tags. The caller's DataSet is read to its end and then closed.
 */
package kd.tmc.tda.common.helper;

import java.io.IOException;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.dataset.AbstractRow;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.service.metadata.util.GzipUtils;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * 每次出具报表时，生成快照数据
 *
 */
public class LogSnapDataHelper {

    /**
     * 将报表数据保存到fcs_datasnap实体
     */
    public static void saveDataSet(String formid, Long orgId, String batchno, DataSet dataSet) throws IOException {
        DynamicObject dataSnap = TmcDataServiceHelper.newDynamicObject("fcs_datasnap");
        dataSnap.set("number", batchno);
        QFilter filter = new QFilter("number", "=", formid);
        // formid must match a bos_formmeta number, because that form's name is read to build the
        // snapshot name, such as snap-<form name>-<yyyyMMdd>.
        DynamicObject reportForm = TmcDataServiceHelper.loadSingleFromCache("bos_formmeta", "id, number, name", filter.toArray());
        String date = DateUtils.formatString(DateUtils.getCurrentDate(), "yyyyMMdd");
        dataSnap.set("name", "snap-" + reportForm.get("name") + "-" + date);
        dataSnap.set("formid", reportForm);
        dataSnap.set("org", orgId);
        dataSnap.set("snapdate", DateUtils.getCurrentDate());
        dataSnap.set("creator", RequestContext.get().getCurrUserId());
        dataSnap.set("createtime", DateUtils.getCurrentTime());
        dataSnap.set("enable", 1);
        // 字段元数据
        Field[] fields = dataSet.getRowMeta().getFields();
        dataSnap.set("fields_tag", GzipUtils.compress(SerializationUtils.serializeToBase64(fields), "UTF-8"));
        // 数据
        StringBuilder sb = new StringBuilder();
        // Every row, including the last, is followed by ';', so the decompressed text splits into
        // one Base64 token per row.
        for (Row row : dataSet) {
            sb.append(SerializationUtils.serializeToBase64(((AbstractRow) row).persist()));
            sb.append(";");
        }
        String tag = GzipUtils.compress(sb.toString(), "UTF-8");
        dataSnap.set("snap_tag", tag);
        SaveServiceHelper.save(new DynamicObject[]{dataSnap});
        // The rows have already been consumed by the loop; the set is closed only after the record
        // is saved.
        dataSet.close();
    }
}
