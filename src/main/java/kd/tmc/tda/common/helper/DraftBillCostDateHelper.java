/*
 * Builds period captions and period date bounds for draft bill cost views by year, half-year,
 * season, month or day. Each period's caption or first and end date comes from
 * FinanceCostDateHelper, called once per period offset. The range constants fix how many periods
 * each type lists.
 */
package kd.tmc.tda.common.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.tda.common.enums.DateRangeEnum;

public class DraftBillCostDateHelper {

    public static final String YEAR = "year";
    /**
     * Number of periods listed for the year type; half-year, season and month each use 12 and day
     * uses 1.
     */
    public static final Integer YEAR_RANGE = 6;

    public static final String HALFYEAR = "half";
    public static final Integer HALFYEAR_RANGE = 12;

    public static final String SEASON = "season";
    public static final Integer SEASON_RANGE = 12;

    public static final String MONTH = "month";
    public static final Integer MONTH_RANGE = 12;

    public static final String DAY = "day";
    public static final Integer DAY_RANGE = 1;

    public static List<String> parseDateIncludeCur(Date queryDate, String termType) {
        return parseDate(queryDate, termType, true);
    }

    private static List<String> parseDate(Date queryDate, String termType, boolean includeCur) {
        // The day type yields a single yyyyMMdd string for the query date.
        if(DAY.equals(termType)) return Collections.singletonList(DateUtils.formatString(queryDate, "yyyyMMdd"));

        int offset;
        // Types other than year, including half and season, fall to MONTH_RANGE, which equals
        // their own ranges of 12.
        int end = MONTH_RANGE;
        if (YEAR.equals(termType)) end = YEAR_RANGE;
        List<String> termList = new ArrayList<>(end+1);

        DateRangeEnum rangeEnum = DateRangeEnum.getEnumByValue(termType);
        //包含当前周期
        if (includeCur) offset = 0;
        //不包含当前周期
        else offset = 1;
        // Shifting both bounds keeps the count at end; with includeCur and season the loop runs i
        // = 0 to 11, giving 12 captions. Only parseDateIncludeCur calls this, so offset is 0 here.
        end += offset;
        for(int i = offset; i < end; i++) {
            String term = FinanceCostDateHelper.getDateCaption(queryDate, rangeEnum.getValue(), rangeEnum.getShortName(), i);
            termList.add(term);
        }
        return termList;
    }

    public static List<Object[]> getTermDateList(Date queryDate, String dateType) {
        List<Object[]> dateList = new ArrayList<>(16);

        int range = MONTH_RANGE;
        // A null dateType makes the String switch throw NullPointerException.
        switch (dateType) {
            case YEAR: range = YEAR_RANGE; break;
            case DAY: range = DAY_RANGE; break;
            default: break;
        }

        // The loop runs from range-1 down to 0, so the largest offset comes first; month gives 12
        // entries, i = 11 to 0, and day gives one entry with offset 0.
        --range;
        for (int i = range; i >= 0; --i) {
            Date firstDate = FinanceCostDateHelper.getFirstDateByOffset(queryDate, dateType, i);
            Date endDate = FinanceCostDateHelper.getEndDateByOffset(queryDate, dateType, i);
            // Each entry holds the period's first date, end date and the date type.
            Object[] objects = {
                    firstDate,
                    endDate,
                    dateType
            };
            dateList.add(objects);
        }
        return dateList;
    }
}
