/*
 * Produces a list of term captions counted from queryDate, one per offset from 0 up to an end that
 * depends on the term type. Each caption comes from FinanceCostDateHelper.
 */
package kd.tmc.tda.common.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.tda.common.enums.DateRangeEnum;

public class CcrTermDateHelper {
    public static final String YEAR = "year";

    public static final Integer YEAR_RANGE = 2;

    public static final String SEASON = "season";

    public static final Integer SEASON_RANGE = 4;

    public static final String MONTH = "month";

    public static final Integer MONTH_RANGE = 12;

    public static List<String> parseDate(Date queryDate, String termType) {
        // Unrecognized term types keep this default of 12 offsets. A null termType throws in the
        // switch.
        int end = 12;
        List<String> termList = new ArrayList<>(10);
        switch (termType) {
            case YEAR:
                // The year type gives two captions, offsets 0 and 1.
                end = YEAR_RANGE;
                break;
            case SEASON:
                // Example: if DateUtils.getSeason returns 3, the end is 7 and offsets 0 to 6 give
                // seven captions.
                end = getSeasonEndOffset(queryDate);
                break;
            case MONTH:
                // Example: if DateUtils.getMonth returns 5, the end is 17, giving seventeen
                // captions.
                end = getMonthEndOffset(queryDate);
                break;
            default:
                break;
        }
        DateRangeEnum rangeEnum = DateRangeEnum.getEnumByValue(termType);
        int offset = 0;
        for (int i = offset; i < end; i++) {
            // The enum value, short name and offset i together choose each caption.
            String term = FinanceCostDateHelper.getDateCaption(queryDate, rangeEnum.getValue(), rangeEnum.getShortName(), i);
            termList.add(term);
        }
        return termList;
    }

    public static int getSeasonEndOffset(Date queryDate) {
        int season = DateUtils.getSeason(queryDate);
        return season + SEASON_RANGE;
    }

    public static int getMonthEndOffset(Date queryDate) {
        int month = DateUtils.getMonth(queryDate);
        return month + MONTH_RANGE;
    }
}
