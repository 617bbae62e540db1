/*
 * Seeds two liquidity bills for org A and checks how LiquidityDataCheckHelper picks the month-end
 * to report for a query date, whether a month's assets-to-debts data exists, and when a row of
 * indicators counts as empty. Bills are keyed by org view, org, account year and period, and the
 * seed runs once for both tests.
 */
package kd.tmc.tda.common.helper;

import static kd.tmc.tda.common.TestData.ORGS;
import static kd.tmc.tda.common.TestData.date;
import static kd.tmc.tda.common.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMetaFactory;
import kd.tmc.tda.common.TestData;

/** Liquidity bills of A: March 2024 with assets and debts, April 2024 with no debts. */
class LiquidityDataCheckHelperTest {

    @BeforeAll
    static void seed() {
        TestData.seed();
        bill("A", 3, "500", "200");
        bill("A", 4, "500", "0");
    }

    private static void bill(String org, int period, String assets, String debts) {
        save("tda_liquiditybill", "orgview", TestData.view, "org", ORGS.get(org), "accountyear", 2024, "accountperiod", period,
                "assetsamt", new BigDecimal(assets), "debtamt", new BigDecimal(debts));
    }

    /**
     * The query date is stored as given; the first test passes both a date-time String and a Date,
     * so the helper must accept either form.
     */
    private static Map<String, Object> params(String org, Object queryDate) {
        Map<String, Object> params = TestData.paramMap();
        params.put("org", ORGS.get(org));
        params.put("querydate", queryDate);
        return params;
    }

    @Test
    void realQueryDateStepsBackToTheLatestMonthWithAssetsAndDebts() {
        // A May query date is moved to the end of June, which checks the May bill, then April's, then March's.
        assertEquals(date("2024-04-30"), LiquidityDataCheckHelper.getRealQueryDate(params("A", "2024-05-10 00:00:00")));
        // A March date also lands on April 30, the same month-end the May query reaches.
        assertEquals(date("2024-04-30"), LiquidityDataCheckHelper.getRealQueryDate(params("A", date("2024-03-20"))));
        // For A with a June date, and for B, which has no bills at all, the expected results are
        // the month-ends July 31 and June 30.
        assertEquals(date("2024-07-31"), LiquidityDataCheckHelper.getRealQueryDate(params("A", date("2024-06-20"))));
        assertEquals(date("2024-06-30"), LiquidityDataCheckHelper.getRealQueryDate(params("B", date("2024-05-10"))));
        // True for April 2024, where A has a bill, and false for May, where it has none.
        assertTrue(LiquidityDataCheckHelper.checkCurAssetsDebtRate((Long) TestData.view.getPkValue(), TestData.id("A"), date("2024-04-01")));
        assertFalse(LiquidityDataCheckHelper.checkCurAssetsDebtRate((Long) TestData.view.getPkValue(), TestData.id("A"), date("2024-05-01")));
    }

    @Test
    void aRowIsEmptyWhenEveryIndicatorIsNullOrZero() {
        // Builds an in-memory DataSet with one BigDecimal column per indicator field, so
        // isEmptyRow can be fed rows without a database.
        DataType[] types = new DataType[LiquidityDataCheckHelper.INDICATOR_FIELDS.length];
        Arrays.fill(types, DataType.BigDecimalType);
        DataSetBuilder b = Algo.create("test").createDataSetBuilder(RowMetaFactory.createRowMeta(LiquidityDataCheckHelper.INDICATOR_FIELDS, types));
        // A zero with scale 2 counts as empty, the same as null.
        b.append(new Object[]{null, new BigDecimal("0.00"), null, null, null, null, null, null});
        // A single non-zero value in the last indicator makes the row non-empty.
        b.append(new Object[]{null, null, null, null, null, null, null, new BigDecimal("0.5")});
        Iterator<Row> rows = b.build().iterator();
        assertTrue(LiquidityDataCheckHelper.isEmptyRow(rows.next()));
        assertFalse(LiquidityDataCheckHelper.isEmptyRow(rows.next()));
    }
}
