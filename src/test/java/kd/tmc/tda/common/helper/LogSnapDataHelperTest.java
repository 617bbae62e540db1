/*
 * Saves a queried DataSet as a snapshot through LogSnapDataHelper, then loads the fcs_datasnap
 * record back and decodes it to check its name, form id, org, field list and rows. The decoding
 * mirrors how the record is stored: gzip-compressed text holding base64 serialized objects, one
 * Field array in fields_tag and one object per row in snap_tag, joined by ';'.
 */
package kd.tmc.tda.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.service.metadata.util.GzipUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.tda.common.TestData;

class LogSnapDataHelperTest {

    /**
     * Renders each row as the text of its value array, so DataSet rows and deserialized rows
     * compare as plain strings.
     */
    private static List<String> rows(Iterable<Row> rows) {
        List<String> texts = new ArrayList<>();
        rows.forEach(row -> texts.add(Arrays.toString(RowUtil.toArray(row))));
        return texts;
    }

    @Test
    void theReportRowsAreRecordedWithTheirFieldsAndReadBack() throws Exception {
        TestData.seed();
        DynamicObject form = TestData.save("bos_formmeta", "number", "tda_ratereport", "name", "Rates");
        DataSet report = QueryServiceHelper.queryDataSet("test", "bd_exrate", "fromcurrency.number cur,rate,effectdate", null, "effectdate");
        // A copy is handed over so that report can still be iterated for the final comparison.
        LogSnapDataHelper.saveDataSet("tda_ratereport", TestData.id("G"), "20240331-1", report.copy());

        DynamicObject snap = BusinessDataServiceHelper.loadSingle("fcs_datasnap", "id", new kd.bos.orm.query.QFilter("number", "=", "20240331-1").toArray());
        // Expected name is "snap-", the form's name and today's date as yyyyMMdd; formid is the id
        // of the bos_formmeta record saved above.
        assertEquals("snap-Rates-" + DateUtils.formatString(DateUtils.getCurrentDate(), "yyyyMMdd") + " " + form.getPkValue() + " " + TestData.id("G"),
                snap.getString("name") + " " + snap.getLong("formid") + " " + snap.get("org"));
        Field[] fields = (Field[]) SerializationUtils.deSerializeFromBase64(GzipUtils.uncompress(snap.getString("fields_tag"), "UTF-8"));
        assertEquals("[cur, rate, effectdate]", Arrays.toString(Arrays.stream(fields).map(Field::getName).toArray()));
        List<Row> stored = new ArrayList<>();
        for (String row : GzipUtils.uncompress(snap.getString("snap_tag"), "UTF-8").split(";")) {
            stored.add((Row) SerializationUtils.deSerializeFromBase64(row));
        }
        // One stored row for each of the two bd_exrate rows the query returns.
        assertEquals(2, stored.size());
        assertEquals(rows(report), rows(stored));
    }
}
