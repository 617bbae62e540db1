/*
 * Narrows investment cost rows by cost type and cost date. getDateFormatByType reverses the date
 * strings from FinanceCostDateHelper.parseNewDateType and takes a fixed slice for each type.
 * getAfterFilterDataSet turns the type, and the date if asked, into a filter expression. When no
 * date is given, the first string of that slice is used.
 */
package kd.tmc.tda.common.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.RowMeta;
import kd.bos.message.service.pa.util.StringUtil;
import kd.bos.util.CollectionUtils;
import kd.tmc.fbp.common.helper.AmountTransHelper;

/**
 * 投资成本数据按成本类型、成本日期过滤
 */
public class InvestCostDateHelper {

    /**
     * 月、季、半年、年成本日期
     * 倒序
     */
    public static List<String> getDateFormatByType(Date queryDate, String customType) {
        // The slices below reach index 41, so this array must hold at least 42 entries, or subList
        // throws IndexOutOfBoundsException.
        String[] dateArray = FinanceCostDateHelper.parseNewDateType(queryDate);

        // Arrays.asList is backed by the array, so the reverse below reorders dateArray itself,
        // and the returned sublists are views over it.
        List<String> dateList = Arrays.asList(dateArray);
        Collections.reverse(dateList);
        // After the reverse, month takes entries 0 to 11, season 12 to 23, half 24 to 35 and year
        // 36 to 41; any other type gets an empty list.
        switch (customType) {
            case "month":
                return dateList.subList(0, 12);
            case "season":
                return dateList.subList(12, 24);
            case "half":
                return dateList.subList(24, 36);
            case "year":
                return dateList.subList(36, 42);
            default:
                return new ArrayList<>();
        }
    }

    /**
     * 参数组织币种汇率等条件过滤后源数据情况下
     * 通过参数成本类型和成本日期进行过滤数据
     */
    public static DataSet getAfterFilterDataSet(DataSet dataSet, String customType, Boolean needDate, String date, Map<String, Object> paramMap) {
        if (dataSet.isEmpty()) {
            // An empty input gives back a new, empty DataSet with the same field names and types,
            // and no filter is applied.
            RowMeta rowMeta = new RowMeta(dataSet.getRowMeta().getFieldNames(),
                    dataSet.getRowMeta().getDataTypes());
            return Algo.create("EmptyDataSet").createDataSetBuilder(rowMeta).build();
        }
        if (StringUtil.isEmpty(customType)) {
            // A blank cost type is treated as "month".
            customType = "month";
        }
        StringBuilder condition = new StringBuilder("customtype")
                .append(" = '")
                .append(customType)
                .append("'");
        if (needDate) {
            // 默认取查询日期的成本数据
            if (StringUtil.isEmpty(date)) {
                Date queryDate = AmountTransHelper.getQueryDate(paramMap);
                List<String> dateFormatList = getDateFormatByType(queryDate, customType);
                // For a type with no date slice, the input is returned unfiltered: even the
                // customtype condition is dropped.
                if (CollectionUtils.isEmpty(dateFormatList)) {
                    return dataSet;
                }
                // The first entry of the reversed slice is used; for "month" that is the last
                // entry of the array parseNewDateType returns.
                date = dateFormatList.get(0);
            }
            // The type and date are put into the expression as quoted text, so a quote inside
            // either value changes the expression.
            condition.append(" and ")
                    .append("date")
                    .append(" = '")
                    .append(date)
                    .append("'");
        }
        String filterParam = condition.toString();
        dataSet = dataSet.filter(filterParam);
        return dataSet;
    }
}
