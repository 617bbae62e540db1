/*
 * Turns a query date into lists of reporting periods (years, half-years, seasons or months counted
 * back from the query date, oldest first) and matching text labels. getFirstDateByOffset and
 * getEndDateByOffset map a period type and a backward offset to the period's first and last day,
 * using getFirstOrEndDateByDimension for seasons, half-years and years. The list builders call
 * them once per offset, and the getAll methods join per-type lists with years first and months
 * last.
 */
package kd.tmc.tda.common.helper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.tda.common.enums.DateRangeEnum;

public class FinanceCostDateHelper {
	
	public static final String YEAR = "year";
	public static final Integer YEAR_RANGE = 6;
	
	public static final String HALFYEAR = "half";
	public static final Integer HALFYEAR_RANGE = 12;
	
	public static final String SEASON = "season";
	public static final Integer SEASON_RANGE = 12;

	public static final String MONTH = "month";
	public static final Integer MONTH_RANGE = 12;

	public static final String DAY = "day";
	
	
	/**
	 * Fills 42 labels in four blocks, oldest at the lowest index: 0-5 years, 6-17 half-years,
	 * 18-29 seasons, 30-41 months, the same order and sizes as getAllInvestQueryDateList, so each
	 * label names the period at that index. Example for March 2024: 2019 to 2024, 2018H2 to
	 * 2024H1, 2021Q2 to 2024Q1, 202304 to 202403.
	 */
	public static String[] parseNewDateType(Date queryDate) {
		String[] array = new String[42];
		int year = DateUtils.getYear(queryDate);
		int month = DateUtils.getMonth(queryDate);
		int season = (month - 1) / 3 + 1;
		int halfYear = month <= 6 ? 1 : 2;
		int yearIndex = 0;
		int monthIndex = 0;
		int seasonIndex = 0;
		int halfYearIndex = 0;
		int currYear = year;
		int oneIndex = 1;
		for (int i = 41; i >= 0; i--) {
			// The loop runs downward, so 29 and 17 are where the season and half-year blocks
			// begin; currYear and oneIndex restart there because the block before has already
			// moved them back.
			boolean isReset = i == 29 || i == 17;
			if (isReset) {
				currYear = year;
				oneIndex = 1;
			}
			if (i >= 30 && i <= 41) {
				int currMonth = month - (monthIndex++);
				if (currMonth <= 0) {
					currMonth = currMonth + 12;
				}
				// A wrap to month 12 steps one year back, but not on the first pass: a December
				// query month stays in the query year because monthIndex is already 1 there.
				if (currMonth == 12 && monthIndex >1) {
					currYear = year - (oneIndex++);
				}
				array[i] = String.format("%s%02d", currYear, currMonth);
			} else if (i >= 18 && i <= 29) {
				int currSeason = season - (seasonIndex++);
				// A loop rather than one addition, since the count can run back several years:
				// season 1 at seasonIndex 11 gives -10, then -6, -2 and 2.
				while (currSeason <= 0) {
					currSeason += 4;
				}
				if (currSeason == 4 && seasonIndex >1) {
					currYear = year - (oneIndex++);
				}
				array[i] = String.format("%1$sQ%2$s", currYear, currSeason);
			} else if (i >= 6 && i <= 17) {
				int currHalfYear = halfYear - (halfYearIndex++);
				while (currHalfYear <= 0) {
					currHalfYear += 2;
				}
				if (currHalfYear == 2 && halfYearIndex > 1) {
					currYear = year - (oneIndex++);
				}
				array[i] = currHalfYear == 1 ? currYear + "H1" : currYear + "H2";
			} else {
				array[i] = "" + (year - (yearIndex++));
			}
		}
		return array;
	}

	public static Date getNewDate(Date queryDate) {
		Date currentDate = DateUtils.getCurrentDate();
		// A query date before today is returned as is; a date equal to today or later is replaced
		// by DateUtils.getLastDay(currentDate, 1).
		return currentDate.compareTo(queryDate) > 0 ? queryDate : DateUtils.getLastDay(currentDate, 1);
	}
	
	/**
	 * diff counts periods back, as in getFirstDateByOffset, and is ignored for DAY, which formats
	 * queryDate itself. Example for 2024-03-15 with diff 1: MONTH gives 202402, YEAR gives 2023,
	 * HALFYEAR gives 2023, the short name, then 2; an unmatched dateRange gives an empty string.
	 */
	public static String getDateCaption(Date queryDate, String dateRange, String dateRangeShortName, int diff) {
		Date offsetDate = DAY.equals(dateRange) ? queryDate : getFirstDateByOffset(queryDate, dateRange, diff);
		String yyyyMMdd = DateUtils.formatString(offsetDate, "yyyy-MM-dd");
		String[] dateSplit = yyyyMMdd.split("-");
		String year = dateSplit[0];
		int month = Integer.parseInt(dateSplit[1]);
		String caption = "";
		switch (dateRange) {
		case FinanceCostDateHelper.MONTH:
			caption += year + dateSplit[1];
			break;
		case FinanceCostDateHelper.SEASON:
			String season = DateUtils.getSeason(month);
			caption += year + dateRangeShortName + season;
			break;
		case FinanceCostDateHelper.HALFYEAR:
			caption += year + dateRangeShortName + (month < 7 ? 1 : 2);
			break;
		case FinanceCostDateHelper.YEAR:
			caption = year;
			break;
		case FinanceCostDateHelper.DAY:
			caption = DateUtils.formatString(offsetDate, "yyyyMMdd");
			break;
		default:
		}
		return caption;
	}
	
	/**
	 * 按季度偏移取季度首月/末月的第一天或最后一天
	 * @param queryDate 查询日期
	 * @param seasonOffset 季度偏移量
	 * @param isFirstMonth 是否季度的第一个月
	 * @param isFirstDate 是否取当月的第一天
	 */
	public static Date getFirstOrEndDateBySeasonOffset(Date queryDate, int seasonOffset, boolean isFirstMonth, boolean isFirstDate) {
		return getFirstOrEndDateByDimension(queryDate, seasonOffset, isFirstMonth, isFirstDate, 3);
	}
	
	public static Date getFirstOrEndDateByHalfYearOffset(Date queryDate, int halfOffset, boolean isFirstMonth, boolean isFirstDate) {
		return getFirstOrEndDateByDimension(queryDate, halfOffset, isFirstMonth, isFirstDate, 6);
	}
	
	public static Date getFirstOrEndDateByYearOffset(Date queryDate, int yearOffset, boolean isFirstMonth, boolean isFirstDate) {
		return getFirstOrEndDateByDimension(queryDate, yearOffset, isFirstMonth, isFirstDate, 12);
	}
	
	/**
	 * Months are 0-based, and dividing then multiplying by the dimension floors to the block's
	 * first month. Example: August (7) with 3 gives 6 (July); offset -1 then gives 3 (April), and
	 * the block's last month is 3 + 2 = 5 (June). Months below 0 or above 11 roll into other
	 * years. The time of day is kept from queryDate; the day is set to 1 before the month, so a
	 * query date on the 31st does not roll a shorter month into the next.
	 */
	private static Date getFirstOrEndDateByDimension(Date queryDate, int offset, boolean isFirstMonth, boolean isFirstDate, int dimensionOffset) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(queryDate);
		calendar.set(Calendar.DATE, 1);
		int firstMonthIndexForDimension = calendar.get(Calendar.MONTH) / dimensionOffset * dimensionOffset;
		int monthOffset = firstMonthIndexForDimension + offset * dimensionOffset;
		if (isFirstMonth) {
			calendar.set(Calendar.MONTH, monthOffset);
		} else {
			calendar.set(Calendar.MONTH, monthOffset + (dimensionOffset - 1));
		}
		if (isFirstDate) {
			calendar.set(Calendar.DATE, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
		} else {
			// The maximum is read after the month is set, so a block ending in February 2024 ends
			// on the 29th.
			calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		}
		return calendar.getTime();
	}
	
	/**
	 * 获得查询的日期区间
	 */
	public static List<Object[]> getQueryDateList(Date queryDate, String dateType) {
		// Builds year-to-date spans, not single periods: each entry runs from January 1 of its
		// period's year to the period's end. The final entry runs from January 1 of the query year
		// to queryDate and takes the current period's place, so the loop stops at offset 1.
		// Example for MONTH and 2024-03-15: 2023-01-01 to 2023-04-30 up to 2023-12-31, then
		// 2024-01-01 to 2024-01-31, to 2024-02-29, and to 2024-03-15, 12 entries in all.
		List<Object[]> dateList = new ArrayList<Object[]>(16);
		int range = MONTH_RANGE;
		switch (dateType) {
		case FinanceCostDateHelper.SEASON:
			break;
		case FinanceCostDateHelper.MONTH:
			break;
		case FinanceCostDateHelper.YEAR:
			range = YEAR_RANGE;
			break;
		default:
		}
		Date begin = new Date();
		for (int i = range - 1; i >= 1; i--) {
			Date firstDate = getFirstDateByOffset(queryDate, dateType, i);
			if (i == range - 1) {
				begin = getFirstDateByOffset(firstDate, FinanceCostDateHelper.YEAR, 0);
			}
			Date endDate = getEndDateByOffset(queryDate, dateType, i);
			// For month, season and year periods a period ending in a new year starts on January
			// 1, so resetting begin to firstDate restarts the running span each year.
			if (DateUtils.getYear(begin) != DateUtils.getYear(endDate)) {
				begin = firstDate;
			}
			Object[] objects = {begin, endDate, dateType};
			dateList.add(objects);
		}
		Date currentYearBeginDate = DateUtils.getFirstYearDate(queryDate);
		dateList.add(new Object[] {currentYearBeginDate, queryDate, dateType});
		return dateList;
	}
	
	
	/**
	 * 获得查询的日期区间
	 */
	public static List<Object[]> getInvestQueryDateList(Date queryDate, String customType) {
		// Unlike getQueryDateList, each entry is one whole period and offsets run down to 0, so
		// the current period ends at its last day even past queryDate. Example for MONTH and
		// 2024-03-15: April 2023 through 2024-03-01 to 2024-03-31.
		List<Object[]> dateList = new ArrayList<>(16);
		int range = MONTH_RANGE;
		switch (customType) {
		case FinanceCostDateHelper.YEAR:
			range = YEAR_RANGE;
			break;
		case FinanceCostDateHelper.SEASON:
			break;
		case FinanceCostDateHelper.HALFYEAR:
			break;
		case FinanceCostDateHelper.MONTH:
			break;
		default:
		}
		for (int i = range - 1; i >= 0; i--) {
			Date firstDate = getFirstDateByOffset(queryDate, customType, i);
			Date endDate = getEndDateByOffset(queryDate, customType, i);
			Object[] objects = {firstDate, endDate, customType};
			dateList.add(objects);
		}
		return dateList;
	}
	
	/**
	 * Entries also carry the day count from DateUtils.getDiffDays and a caption from
	 * getDateCaption with the same offset, so each caption names its own period; offset 0 ends at
	 * queryDate. Example for YEAR and 2024-03-15: 2023-01-01 to 2023-12-31 as 2023, then
	 * 2024-01-01 to 2024-03-15 as 2024.
	 */
	private static List<Object[]> getConcentrationQueryDateList(Date queryDate, String customType) {
		List<Object[]> dateList = new ArrayList<>(16);
		int range = 1;
		switch (customType) {
		case FinanceCostDateHelper.YEAR:
			range = 2;
			break;
		case FinanceCostDateHelper.SEASON:
			range = CcrTermDateHelper.getSeasonEndOffset(queryDate);
			break;
		case FinanceCostDateHelper.MONTH:
			range = CcrTermDateHelper.getMonthEndOffset(queryDate);
			break;
		default:
		}
		DateRangeEnum rangeEnum = DateRangeEnum.getEnumByValue(customType);
		
		for (int i = range - 1; i >= 0; i--) {
			Date firstDate = getFirstDateByOffset(queryDate, customType, i);
			Date endDate;
			if (i == 0) {
				endDate = queryDate;
			} else {
				endDate = getEndDateByOffset(queryDate, customType, i);
			}
			String term = getDateCaption(queryDate, rangeEnum.getValue(), rangeEnum.getShortName(), i);
			Object[] objects = {firstDate, endDate, customType, DateUtils.getDiffDays(firstDate, endDate), term};
			dateList.add(objects);
		}
		return dateList;
	}

	public static List<Object[]> getAllQueryDateList(Date queryDate) {
		List<Object[]> queryDateList = new ArrayList<Object[]>(64);
		// Gives 6 year entries, then 12 season and 12 month entries, so the first start and last
		// end, as getFinanceDataSet reads them, are January 1 five years before the query year and
		// queryDate.
		queryDateList.addAll(getQueryDateList(queryDate, YEAR));
		queryDateList.addAll(getQueryDateList(queryDate, SEASON));
		queryDateList.addAll(getQueryDateList(queryDate, MONTH));
		return queryDateList;
	}
	
	public static List<Object[]> getAllInvestQueryDateList(Date queryDate) {
		List<Object[]> queryDateList = new ArrayList<Object[]>(64);
		queryDateList.addAll(getInvestQueryDateList(queryDate, YEAR));
		queryDateList.addAll(getInvestQueryDateList(queryDate, HALFYEAR));
		queryDateList.addAll(getInvestQueryDateList(queryDate, SEASON));
		queryDateList.addAll(getInvestQueryDateList(queryDate, MONTH));
		return queryDateList;
	}
	
	public static List<Object[]> getAllConcentrationQueryDateList(Date queryDate) {
		List<Object[]> queryDateList = new ArrayList<>(64);
		queryDateList.addAll(getConcentrationQueryDateList(queryDate, YEAR));
		queryDateList.addAll(getConcentrationQueryDateList(queryDate, SEASON));
		queryDateList.addAll(getConcentrationQueryDateList(queryDate, MONTH));
		return queryDateList;
	}
	
	public static List<Object[]> getMothCcrQueryDateList(Date queryDate) {
		List<Object[]> dateList = new ArrayList<>(12);
		int range = MONTH_RANGE;
		DateRangeEnum rangeEnum = DateRangeEnum.MONTH;
		String dateType = DateRangeEnum.MONTH.getValue();
		// Offsets run from 12 down to 1, so the list holds the 12 whole months before the query
		// month and leaves the query month out: for 2024-03-15, March 2023 to February 2024.
		for (int i = range; i > 0; i--) {
			Date firstDate = getFirstDateByOffset(queryDate, dateType, i);
			Date endDate = getEndDateByOffset(queryDate, dateType, i);
			String term = getDateCaption(queryDate, rangeEnum.getValue(), rangeEnum.getShortName(), i);
			Object[] objects = {firstDate, endDate, dateType, DateUtils.getDiffDays(firstDate, endDate), term};
			dateList.add(objects);
		}
		return dateList;
	}

	/**
	 * @param queryDate 查询日期
	 * @param dateType 日期类型
	 * @param offset 偏移量
	 * @return 获得指定偏移量的最初日期
	 */
	public static Date getFirstDateByOffset(Date queryDate, String dateType, int offset) {
		// offset is negated, so a positive offset moves back in time; DAY and unrecognised types
		// return queryDate unchanged, as does getEndDateByOffset.
		Date firstDate = queryDate;
		switch (dateType) {
		case SEASON:
			firstDate = getFirstOrEndDateBySeasonOffset(queryDate, -offset, true, true);
			break;
		case HALFYEAR:
			firstDate = getFirstOrEndDateByHalfYearOffset(queryDate, -offset, true, true);
			break;
		case MONTH:
			firstDate = DateUtils.getFirstDateOfAnyMonth(queryDate, -offset);
			break;
		case YEAR:
			firstDate = getFirstOrEndDateByYearOffset(queryDate, -offset, true, true);
			break;
		default:
		}
		return firstDate;
	}
	
	/**
	 * @param queryDate 查询日期
	 * @param offset 偏移量
	 * @return  获得指定偏移量的结束日期
	 */
	public static Date getEndDateByOffset(Date queryDate, String dateType, int offset) {
		Date endDate = queryDate;
		switch (dateType) {
		case SEASON:
			endDate = getFirstOrEndDateBySeasonOffset(queryDate, -offset, false, false);
			break;
		case HALFYEAR:
			endDate = getFirstOrEndDateByHalfYearOffset(queryDate, -offset, false, false);
			break;
		case MONTH:
			endDate =  DateUtils.getLastDateOfAnyMonth(queryDate, -offset);
			break;
		case YEAR:
			endDate = getFirstOrEndDateByYearOffset(queryDate, -offset, false, false);
			break;
		default:
		}
		return endDate;
	}
	
}
