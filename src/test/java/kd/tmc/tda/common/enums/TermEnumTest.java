/*
 * Checks how the term enums sort a span of time into bands and how several other enums look up
 * their constants. Each span is passed as the year-month-day text that DateUtils.getDiff_ymd
 * produces. The lookups find constants by value, name, code or number, and the tests cover what
 * each returns when nothing matches. Every span is measured from one fixed start date, so each
 * boundary tested is an exact day count after it.
 */
package kd.tmc.tda.common.enums;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Date;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;

import kd.tmc.fbp.common.util.DateUtils;

class TermEnumTest {

    /**
     * Fixed start for every span. 2024-01-15 plus 45 days is 2024-02-29 in this leap year.
     * getDiff_ymd reports that as one month (to 02-15) and 14 days, which is the 1m14d asserted
     * first.
     */
    private static final LocalDate START = LocalDate.of(2024, 1, 15);

    /** The term text of a loan running from START to START plus the given span, as the code receives it. */
    private static String term(int years, int months, int days) {
        // Years are added first, then months, then days. So term(0, 6, 1) ends on 2024-07-16, one
        // day past six months.
        return DateUtils.getDiff_ymd(Date.valueOf(START), Date.valueOf(START.plusYears(years).plusMonths(months).plusDays(days)));
    }

    @Test
    void financeCostTermClassifiesALoanBySpan() {
        // Pins the text format the matchers parse, so a change in getDiff_ymd fails here before
        // the band checks.
        assertEquals("1m14d", term(0, 0, 45));
        // Upper bounds are inclusive: exactly six months stays in the first band and one more day
        // moves to the next. The one-year, three-year and ten-year boundaries below behave the
        // same way.
        assertEquals(FinanceCostTermEnum.WITHIN_SIX_MONTHS, FinanceCostTermEnum.matchExp(term(0, 0, 20)));
        assertEquals(FinanceCostTermEnum.WITHIN_SIX_MONTHS, FinanceCostTermEnum.matchExp(term(0, 6, 0)));
        assertEquals(FinanceCostTermEnum.SIX_MONTH_TO_ONEYERA, FinanceCostTermEnum.matchExp(term(0, 6, 1)));
        assertEquals(FinanceCostTermEnum.SIX_MONTH_TO_ONEYERA, FinanceCostTermEnum.matchExp(term(1, 0, 0)));
        assertEquals(FinanceCostTermEnum.ONEYEAR_TO_THREE, FinanceCostTermEnum.matchExp(term(1, 0, 1)));
        assertEquals(FinanceCostTermEnum.ONEYEAR_TO_THREE, FinanceCostTermEnum.matchExp(term(3, 0, 0)));
        // Three years and two months lies past the inclusive three-year bound, so it lands in the
        // three-to-five band.
        assertEquals(FinanceCostTermEnum.THREE_TO_FIVEYEAR, FinanceCostTermEnum.matchExp(term(3, 2, 0)));
        assertEquals(FinanceCostTermEnum.FIVEYEAR_TO_TENYEAR, FinanceCostTermEnum.matchExp(term(10, 0, 0)));
        assertEquals(FinanceCostTermEnum.MORE_THEN_TENYEARS, FinanceCostTermEnum.matchExp(term(10, 1, 0)));
        // Empty text matches no band.
        assertFalse(FinanceCostTermEnum.isMatch(""));
        // An index with no band of its own gives UNKNOWN rather than null.
        assertEquals(FinanceCostTermEnum.UNKNOWN, FinanceCostTermEnum.getEnumByIndex(9));
    }

    @Test
    void otherTermEnumsDrawTheirOwnBoundaries() {
        // Guarantee bands: exactly one year is still the first band, one day more is the next, and
        // one day past five years is the last.
        assertEquals(GuaranteeTermEnum.IN_ONEYEAR, GuaranteeTermEnum.matchExp(term(1, 0, 0)));
        assertEquals(GuaranteeTermEnum.ONEYEAR_TO_THREEEYEAR, GuaranteeTermEnum.matchExp(term(1, 0, 1)));
        assertEquals(GuaranteeTermEnum.MORE_THEN_FIVEYEAR, GuaranteeTermEnum.matchExp(term(5, 0, 1)));

        assertEquals(FinanceTermYearEnum.WITHIN_SIX_MONTH, FinanceTermYearEnum.getTermYearNumber(term(0, 6, 0)));
        assertEquals(FinanceTermYearEnum.SIX_MONTH_ONE_YEAR, FinanceTermYearEnum.getTermYearNumber(term(0, 6, 1)));
        assertEquals(FinanceTermYearEnum.ONE_THREE_YEAR, FinanceTermYearEnum.getTermYearNumber(term(1, 1, 0)));
        assertEquals(FinanceTermYearEnum.FIVE_TEN_YEAR, FinanceTermYearEnum.getTermYearNumber(term(10, 0, 0)));
        // Empty text falls into the longest band instead of failing.
        assertEquals(FinanceTermYearEnum.MORE_THEN_TEN_YEAR, FinanceTermYearEnum.getTermYearNumber(""));

        // Investment bands: one month is inclusive, and one year still counts as six months to one
        // year. A missing term gives DATELESS, while a negative span such as "-1d" gives null.
        assertEquals(InvestTermEnum.WITHIN_ONE_MONTH, InvestTermEnum.getInvestTermEnum(term(0, 1, 0)));
        assertEquals(InvestTermEnum.ONE_TWO_MONTH, InvestTermEnum.getInvestTermEnum(term(0, 1, 1)));
        assertEquals(InvestTermEnum.SIX_MONTH_ONE_YEAR, InvestTermEnum.getInvestTermEnum(term(1, 0, 0)));
        assertEquals(InvestTermEnum.MORE_THEN_ONE_YEAR, InvestTermEnum.getInvestTermEnum(term(1, 0, 3)));
        assertEquals(InvestTermEnum.DATELESS, InvestTermEnum.getInvestTermEnum(null));
        assertNull(InvestTermEnum.getInvestTermEnum("-1d"));
    }

    @Test
    void lookupsFallBackAndComboItemsPairValueWithText() {
        assertEquals(DateRangeEnum.SEASON, DateRangeEnum.getEnumByValue("season"));
        // An unrecognised value falls back to UNKNOWN; for currencies, an unlisted number falls
        // back to OTHER.
        assertEquals(DateRangeEnum.UNKNOWN, DateRangeEnum.getEnumByValue("week"));
        assertEquals(CurrencyTypeEnum.OTHER, CurrencyTypeEnum.getByNumber("EUR"));
        String[] items = CashFinOrgTypeEnum.finorgTypeEnumItemList();
        // The combo list is flat, alternating value then display text, so 24 entries hold twelve
        // pairs. Indices 2 and 3 are the second pair.
        assertEquals(24, items.length);
        assertArrayEquals(new String[]{"1", "结算中心"}, new String[]{items[2], items[3]});
        // getByType and getByCode return null for a key with no constant, unlike the fallbacks
        // above.
        assertNull(CurrencyTypeEnum.getByType("4"));
        assertEquals(RecPayBillTypeEnum.FINANCE, RecPayBillTypeEnum.getByCode("20"));
        assertNull(RecPayBillTypeEnum.getByCode("06"));
        // Looking up by the name that getName gives leads back to the same constant.
        assertEquals(SynthesisProjectEnum.IDER, SynthesisProjectEnum.getEnumByName(SynthesisProjectEnum.getName("IDER")));
        assertEquals("sixMonth", BankAcctDateRangeEnum.getValueByName("六个月"));
        assertEquals("融资分析", DecisionAnlsVisualEnum.getName("finance_new_bl"));
        // getName gives an empty string, not null, for an unknown key.
        assertEquals("", DecisionAnlsVisualEnum.getName("none"));
        assertNull(SnapDataStateEnum.getEnumByValue(null));
    }
}
