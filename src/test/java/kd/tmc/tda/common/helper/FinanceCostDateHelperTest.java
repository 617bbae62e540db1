/*
 * Checks the period lists and captions that the date helpers derive from a single report date,
 * without any seeded data. day formats a date as yyMMdd, and spans prints each period row as
 * first-last plus its caption where it has one. The report dates sit at month boundaries, in a
 * short February, in January, in December and far in the future.
 */
package kd.tmc.tda.common.helper;

import static kd.tmc.tda.common.TestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.tmc.fbp.common.util.DateUtils;

class FinanceCostDateHelperTest {

    private static String day(Date date) {
        return DateUtils.formatString(date, "yyMMdd");
    }

    /** Each row as first-last (yyMMdd), plus its caption where the row has one. */
    private static String spans(List<Object[]> rows) {
        // Index 0 holds the first day and index 1 the last; a fifth element, at index 4, is the
        // caption.
        return rows.stream().map(r -> day((Date) r[0]) + "-" + day((Date) r[1]) + (r.length > 4 ? " " + r[4] : ""))
                .collect(Collectors.joining(", "));
    }

    @Test
    void periodListsAndCaptionsOfAMidMonthDate() {
        Date q = date("2024-05-15");
        String[] labels = FinanceCostDateHelper.parseNewDateType(q);
        // parseNewDateType lists 42 labels oldest first: six years at 0–5, twelve halves at 6–17,
        // twelve quarters at 18–29 and twelve months at 30–41.
        assertEquals("2019 2024 2018H2 2024H1 2021Q3 2024Q2 202306 202405",
                String.join(" ", labels[0], labels[5], labels[6], labels[17], labels[18], labels[29], labels[30], labels[41]));
        // Five whole years, then the current year up to the report day.
        assertEquals("190101-191231, 200101-201231, 210101-211231, 220101-221231, 230101-231231, 240101-240515",
                spans(FinanceCostDateHelper.getQueryDateList(q, "year")));
        // Monthly query periods are year-to-date ranges from 1 January.
        assertEquals("230101-230630, 230101-230731", spans(FinanceCostDateHelper.getQueryDateList(q, "month").subList(0, 2)));
        // Invest periods are single half-years, and the last runs to 240630 rather than the report
        // day.
        assertEquals("230701-231231, 240101-240630", spans(FinanceCostDateHelper.getInvestQueryDateList(q, "half").subList(10, 12)));
        assertEquals("240401-240630", spans(DraftBillCostDateHelper.getTermDateList(q, "season").subList(11, 12)));
        // 30 query periods against 42 invest periods, matching the 42 labels.
        assertEquals(30, FinanceCostDateHelper.getAllQueryDateList(q).size());
        assertEquals(42, FinanceCostDateHelper.getAllInvestQueryDateList(q).size());
        assertEquals("230101-231231 2023, 240101-240515 2024, 230101-230331 2023Q1",
                spans(FinanceCostDateHelper.getAllConcentrationQueryDateList(q).subList(0, 3)));
        assertEquals("230501-230531 202305", spans(FinanceCostDateHelper.getMothCcrQueryDateList(q).subList(0, 1)));

        assertEquals("2024Q1", FinanceCostDateHelper.getDateCaption(q, "season", "Q", 1));
        assertEquals("2023H2", FinanceCostDateHelper.getDateCaption(q, "half", "H", 1));
        // Newest first: six quarters back from 2024Q2.
        assertEquals("[2024Q2, 2024Q1, 2023Q4, 2023Q3, 2023Q2, 2023Q1]", CcrTermDateHelper.parseDate(q, "season").toString());
        assertEquals(17, CcrTermDateHelper.parseDate(q, "month").size());
        assertEquals("[2024, 2023, 2022, 2021, 2020, 2019]", DraftBillCostDateHelper.parseDateIncludeCur(q, "year").toString());
        assertEquals("[202405, 202404]", InvestCostDateHelper.getDateFormatByType(q, "month").subList(0, 2).toString());
    }

    @Test
    void periodsEndOnTheLastDayOfShorterMonths() {
        Date q = date("2024-08-31");
        // One quarter back from 2024-08-31 gives the quarter's end, 240630, with both flags false,
        // and its first day, 240401, with both true.
        assertEquals("240630", day(FinanceCostDateHelper.getFirstOrEndDateBySeasonOffset(q, -1, false, false)));
        assertEquals("240401", day(FinanceCostDateHelper.getFirstOrEndDateBySeasonOffset(q, -1, true, true)));
        assertEquals("240630", day(FinanceCostDateHelper.getFirstOrEndDateByHalfYearOffset(q, -1, false, false)));
        assertEquals("231231", day(FinanceCostDateHelper.getFirstOrEndDateByYearOffset(q, -1, false, false)));
        // Year-to-date season ranges end on quarter ends, the last one on the report day.
        assertEquals("240101-240331, 240101-240630, 240101-240831",
                spans(FinanceCostDateHelper.getQueryDateList(q, "season").subList(9, 12)));
        assertEquals("240401-240630, 240701-240930",
                spans(FinanceCostDateHelper.getInvestQueryDateList(date("2024-12-31"), "season").subList(9, 11)));

        Date february = date("2024-02-29");
        // For 2024-02-29 the term list's last quarter runs to 240331, past the report day.
        assertEquals("231001-231231, 240101-240331", spans(DraftBillCostDateHelper.getTermDateList(february, "season").subList(10, 12)));
        assertEquals("230101-230630, 230101-231231, 240101-240229", spans(FinanceCostDateHelper.getQueryDateList(february, "half").subList(9, 12)));
    }

    @Test
    void labelsAndYearToDateRangesRollOverTheYear() {
        Date january = date("2024-01-10");
        String[] labels = FinanceCostDateHelper.parseNewDateType(january);
        // In January the twelve month labels run from 202302 to 202401 and the quarters start at
        // 2021Q2.
        assertEquals("202302 202312 202401 2021Q2 2024Q1 2018H2 2024H1",
                String.join(" ", labels[30], labels[40], labels[41], labels[18], labels[29], labels[6], labels[17]));
        // December's range stays in 2023, and the January range starts anew on 240101.
        assertEquals("230101-231130, 230101-231231, 240101-240110",
                spans(FinanceCostDateHelper.getQueryDateList(january, "month").subList(9, 12)));
        String[] december = FinanceCostDateHelper.parseNewDateType(date("2024-12-31"));
        // On 31 December the twelve months cover exactly 2024.
        assertEquals("202401 202412 2024Q4 2024H2", String.join(" ", december[30], december[41], december[29], december[17]));
    }

    @Test
    void dayAndUnknownTypesAndTheNewestQueryDate() {
        Date q = date("2024-05-15");
        assertEquals("20240515", FinanceCostDateHelper.getDateCaption(q, "day", "", 3));
        assertEquals("[20240515]", DraftBillCostDateHelper.parseDateIncludeCur(q, "day").toString());
        assertEquals("240515-240515", spans(DraftBillCostDateHelper.getTermDateList(q, "day")));
        // An unknown type gives an empty caption, and the invest helper gives an empty list for
        // "day".
        assertEquals("", FinanceCostDateHelper.getDateCaption(q, "week", "", 0));
        assertEquals("[]", InvestCostDateHelper.getDateFormatByType(q, "day").toString());

        // An ordinary report day comes back unchanged. One far in the future is replaced by
        // DateUtils.getLastDay(new Date(), 1), compared as yyMMdd so the time of day does not
        // matter.
        assertEquals(q, FinanceCostDateHelper.getNewDate(q));
        assertEquals(day(DateUtils.getLastDay(new Date(), 1)), day(FinanceCostDateHelper.getNewDate(date("2999-01-01"))));
    }
}
