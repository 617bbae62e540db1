/*
 * Checks report utilities of DecisionCommonHelper on a small in-memory data set: collecting field
 * values, slicing rows into date ranges and finding zero sum columns. It also covers keeping bank
 * categories whose code is enabled exactly once, moving a query date, and string helpers.
 */
package kd.tmc.tda.common.helper;

import static kd.tmc.tda.common.TestData.date;
import static kd.tmc.tda.common.TestData.save;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMetaFactory;
import kd.tmc.fbp.common.util.DateUtils;

class DecisionCommonHelperTest {

    /** Bills of banks 1 and 2 dated across the half year before 2024-06-15. */
    private static DataSet bills() {
        // Column names and types here must line up position by position with each appended array.
        DataSetBuilder b = Algo.create("test").createDataSetBuilder(RowMetaFactory.createRowMeta(
                new String[]{"bank", "code", "bizdate", "amount", "count"},
                new DataType[]{DataType.LongType, DataType.StringType, DataType.DateType, DataType.BigDecimalType, DataType.LongType}));
        // Amounts 10, 20, 40 and 80 are distinct powers of two, so each range's sum shows exactly
        // which rows it holds.
        b.append(new Object[]{1L, "B1", date("2024-06-03"), new BigDecimal("10"), 0L});
        b.append(new Object[]{2L, "B2", date("2024-04-30"), new BigDecimal("20"), 0L});
        // A null code; the expected set of codes leaves it out.
        b.append(new Object[]{1L, null, date("2024-01-31"), new BigDecimal("40"), 0L});
        b.append(new Object[]{2L, "B2", date("2023-12-31"), new BigDecimal("80"), 0L});
        return b.build();
    }

    @Test
    void reportUtilitiesCollectSliceAndFindZeroColumns() {
        assertEquals(new TreeSet<>(Arrays.asList(1L, 2L)), DecisionCommonHelper.getFieldValues(bills(), "bank", Long.class));
        Set<String> codes = DecisionCommonHelper.getFieldValues(bills(), "code", String.class);
        assertEquals(new TreeSet<>(Arrays.asList("B1", "B2")), codes);
        Map<Object, Object[]> byBank = DecisionCommonHelper.getFieldValues(bills(), "bank", new String[]{"code", "amount"});
        // Bank 2 has two rows and the later one, 80, is kept, so a later row replaces an earlier
        // one of the same key.
        assertArrayEquals(new Object[]{"B2", new BigDecimal("80")}, byBank.get(2L));

        Map<String, Object> ranges = DecisionCommonHelper.getDateRangeMap(date("2024-06-15"));
        // From 2024-06-15 the three-month range starts on 2024-04-01.
        assertEquals(date("2024-04-01"), ranges.get(DecisionCommonHelper.THREE_MONTH));
        Map<String, BigDecimal> sums = new TreeMap<>();
        // A row comes out once for each range that covers its date, tagged with the range name in
        // DATE_RANGE.
        for (Row row : DecisionCommonHelper.getDateRangeDataSets(bills(), ranges, "bizdate")) {
            sums.merge(row.getString(DecisionCommonHelper.DATE_RANGE), row.getBigDecimal("amount"), BigDecimal::add);
        }
        // one_month holds 06-03 (10); three_month adds 04-30 (30); six_month and year add 01-31
        // (70); the 2023-12-31 row of 80 is in none.
        assertEquals("{one_month=10, six_month=70, three_month=30, year=70}", sums.toString());

        // One row over all input: amount sums to 150, count to 0.
        DataSet total = bills().groupBy(new String[0]).sum("amount").sum("count").finish();
        assertEquals(Collections.singletonList("count"), DecisionCommonHelper.getZeroColNames(total, Arrays.asList("amount", "count")));
    }

    @Test
    void uniqueBankCategoriesDropCodesSharedByTwoEnabledCategories() {
        save("bd_bankcgsetting", "type_code", "102", "name", "ICBC", "enable", "1");
        save("bd_bankcgsetting", "type_code", "105", "name", "CCB", "enable", "1");
        // Code 105 is enabled twice, so it is dropped; 103 is disabled, leaving 102.
        save("bd_bankcgsetting", "type_code", "105", "name", "CCB branch", "enable", "1");
        save("bd_bankcgsetting", "type_code", "103", "name", "ABC", "enable", "0");
        Map<Object, Object[]> unique = DecisionCommonHelper.getFieldValues(
                DecisionCommonHelper.getUniqueBankCate(new TreeSet<>(Arrays.asList("102", "103", "105"))), "type_code", new String[]{"name"});
        assertEquals(Collections.singleton("102"), unique.keySet());
    }

    @Test
    void queryDateAndStringRules() {
        Date today = DateUtils.getCurrentDate();
        assertEquals(today, DecisionCommonHelper.fixQueryDate(today));
        // Today stays as given; an earlier day moves later, 2024-02-10 to 2024-03-31.
        assertEquals(date("2024-03-31"), DecisionCommonHelper.fixQueryDate(date("2024-02-10")));

        // Scientific notation is expanded, a bare trailing E is tolerated and null reads as 0.
        assertEquals("1200", DecisionCommonHelper.toPlainString("1.2E+3"));
        assertEquals("5", DecisionCommonHelper.toPlainString("5E"));
        assertEquals("0", DecisionCommonHelper.toPlainString(null));
        assertEquals("'abc'", DecisionCommonHelper.stringFormat("abc"));
        // Every "b" is removed, while order and the repeated "a" are kept.
        assertArrayEquals(new String[]{"a", "c", "a"}, DecisionCommonHelper.getDifferenceArraysOrdered(new String[]{"a", "b", "c", "a"}, "b"));
        assertEquals("1,null,3", DecisionCommonHelper.idListToString(Arrays.asList(1L, null, 3)));
    }
}
