/*
 * Static helpers for decision-analysis queries: they adjust a past query date, build the
 * one-month, three-month, six-month and year-start boundaries, and split a DataSet into copies
 * tagged with each range. Other helpers read DataSet columns into sets or maps, pick bank
 * categories whose type code occurs once, and format values as strings. getDateRangeMap feeds
 * getDateRangeDataSets, which pairs its filters with its split results by walking the same map
 * twice. Both getFieldValues overloads close the DataSet they are given, while getUniqueBankCate
 * and getDateRangeDataSets return a DataSet that is left open.
 */
package kd.tmc.tda.common.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.datatype.BigDecimalType;
import kd.bos.algo.datatype.IntegerType;
import kd.bos.algo.datatype.LongType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

public class DecisionCommonHelper {

    /**
     * Name of the column getDateRangeDataSets adds to tag each row with its range; the four
     * constants below are both the keys of getDateRangeMap and the values stored in that column.
     */
    public static final String DATE_RANGE = "dateRange";
    public static final String ONE_MONTH = "one_month";
    public static final String THREE_MONTH = "three_month";
    public static final String SIX_MONTH = "six_month";
    public static final String YEAR = "year";

    /**
     * 查询日期早于当前月份时修正查询日期
     */
    public static Date fixQueryDate(Date queryDate){
        Date currentDate = DateUtils.getCurrentDate();
        // Only past dates are adjusted; a date earlier in the current month, or any date not
        // before now, is returned unchanged.
        if(queryDate.getTime()< currentDate.getTime()){
            //如果查询日期 < 当前日期
            if(DateUtils.getMonth(queryDate) < DateUtils.getMonth(currentDate) ||
                    DateUtils.getYear(queryDate) < DateUtils.getYear(currentDate)){
                queryDate = DateUtils.getLastDateOfAnyMonth(queryDate, 1);
            }
        }
        return queryDate;
    }

    public static String toPlainString(String numberStr) {
        // Empty input maps to "0" instead of reaching the BigDecimal parse.
        if(EmptyUtil.isEmpty(numberStr))
            return "0";

        // A value ending in E or e is returned with that letter cut off and is not parsed further;
        // other text is parsed, so "1.5E+3" becomes "1500", and non-numeric text throws
        // NumberFormatException.
        if(numberStr.endsWith("E") || numberStr.endsWith("e"))
            return numberStr.substring(0, numberStr.length()-1);
        BigDecimal b=new BigDecimal(numberStr);
        return b.toPlainString();
    }

    public static String stringFormat(String s) {
        // Wraps the value in single quotes, so abc becomes 'abc'; the value is inserted as is.
        String format = "'%s'";
        return String.format(format, s);
    }

    /**
     * Returns the elements of arr1 absent from arr2, keeping arr1's order and duplicates;
     * {a,b,b,c} minus {a} gives {b,b,c}.
     */
    public static String[] getDifferenceArraysOrdered(String[] arr1, String... arr2) {
        // When either array is empty per EmptyUtil, arr1 itself is returned, not a copy.
        if(EmptyUtil.isAnyoneEmpty(arr1, arr2)) return arr1;
        List<String> resultList = new ArrayList<>(16);
        for(String i: arr1){
            boolean found = false;
            for(String j : arr2){
                // Null entries of arr2 are skipped, so a null in arr1 is never matched and stays
                // in the result.
                if(j != null && j.equals(i)){
                    found = true;
                    break;
                }
            }
            if (!found){
                resultList.add(i);
            }
        }
        return resultList.toArray(new String[0]);
    }

    /**
     * Collects the distinct non-null values of one column; a Long class reads the field with
     * getLong, any other class reads it with getString, so the cast to T only holds for Long or
     * String.
     */
    public static <T> Set<T> getFieldValues(DataSet ds, String fieldName, final Class<T> clazz) {
        Set<T> set = new HashSet<>(1024);
        try {
            Iterator<Row> iterator = ds.iterator();
            Row row;
            while(iterator.hasNext()) {
                row = iterator.next();
                if(Long.class.equals(clazz)) {
                    Long value = row.getLong(fieldName);
                    if(value != null) set.add((T) value);
                } else {
                    String value = row.getString(fieldName);
                    if(value != null) set.add((T) value);
                }
            }
            return set;
        } finally {
            ds.close();
        }
    }

    /**
     * Maps each row's fieldKey value to an array of the valueNames columns in the same order; when
     * two rows share a key the later row replaces the earlier one.
     */
    public static Map<Object, Object[]> getFieldValues(DataSet ds, String fieldKey, String[] valueNames) {
        Map<Object, Object[]> map = new HashMap<>(1024);
        try {
            Iterator<Row> iterator = ds.iterator();
            Row row;
            while (iterator.hasNext()) {
                row = iterator.next();
                Object key = row.get(fieldKey);

                Object[] values = new Object[valueNames.length];
                for(int i = 0; i<valueNames.length; i++) {
                    values[i] = row.get(valueNames[i]);
                }
                map.put(key, values);
            }
            return map;
        } finally {
            ds.close();
        }
    }

    /**
     * Keeps only the bank categories whose type_code occurs exactly once among the enabled
     * categories loaded; for codes A, A, B the result holds only B's row.
     */
    public static DataSet getUniqueBankCate(Set<String> allBankNums) {
        DataSet allBankCateDs = loadAllBankCates(allBankNums);
        DataSet copy = null, bankCateCountDs = null;
        try {
            // The grouping runs on a copy so that allBankCateDs can still be filtered below.
            copy = allBankCateDs.copy();
            bankCateCountDs = copy.groupBy(new String[] { "type_code" })
                    .count("count")
                    .finish()
                    .filter("count == 1");

            Set<String> typeCodes = new HashSet<>(128);
            Iterator<Row> iterator = bankCateCountDs.iterator();
            while (iterator.hasNext()) {
                typeCodes.add(iterator.next().getString("type_code"));
            }

            // The filtered DataSet is returned open; only the copy and the count DataSet are
            // closed in the finally block.
            allBankCateDs = allBankCateDs.filter(
                    "type_code in codeParam", 
                    Collections.singletonMap("codeParam", typeCodes)
            );

            return allBankCateDs;
        } finally {
            if (copy != null) 
                copy.close();
            if (bankCateCountDs != null) 
                bankCateCountDs.close();
        }
    }

    private static DataSet loadAllBankCates(Set<String> allBankNums) {
        // Restricts the query to the given type codes and to enabled records.
        QFilter filter = new QFilter("type_code", "in", allBankNums);
        filter = filter.and("enable", "=", "1");

        return QueryServiceHelper.queryDataSet("loadAllBankCates", 
                "bd_bankcgsetting", 
                "id,type_code,name", 
                filter.toArray(), 
                null);
    }

    /**
     * Offsets 0, -2 and -5 count the query month itself, so the three-month and six-month ranges
     * start two and five months before it; the LinkedHashMap keeps the insertion order.
     */
    public static Map<String, Object> getDateRangeMap(Date queryDate) {
        Map<String, Object> dateMap = new LinkedHashMap<>(8);
        // 查询日期对应的近一月、近三月、近半年起始日及年初日期
        dateMap.put(ONE_MONTH, DateUtils.getFirstDateOfAnyMonth(queryDate, 0));
        dateMap.put(THREE_MONTH, DateUtils.getFirstDateOfAnyMonth(queryDate, -2));
        dateMap.put(SIX_MONTH, DateUtils.getFirstDateOfAnyMonth(queryDate, -5));
        dateMap.put(YEAR, DateUtils.getFirstYearDate(queryDate));

        return dateMap;
    }

    public static DataSet getDateRangeDataSets(DataSet dataSet, Map<String, Object> dateRangeMap, 
            String dateFieldName) {
        // dateSub holds the date as yyyyMMdd text, whose order matches date order, so each filter
        // is a lower bound only.
        dataSet = dataSet.addField("TO_CHAR(" + dateFieldName + ",'yyyyMMdd')", "dateSub");
        String[] dateRageFilter = new String[dateRangeMap.size()];
        int i = 0;
        StringBuilder stringBuilder;
        for (Map.Entry<String, Object> entry: dateRangeMap.entrySet()) {
            stringBuilder = new StringBuilder(); 
            stringBuilder.append("dateSub").append(" >= ").append(DateUtils.formatString((Date)entry.getValue(), "yyyyMMdd"));
            dateRageFilter[i++] = stringBuilder.toString();
        }
        // A row can satisfy several filters, e.g. a row in the query month passes all four, and so
        // appears once per range in the result.
        DataSet[] dataSets = dataSet.splitByFilter(dateRageFilter, false);
        DataSet resultSet = null;
        i = 0;
        DataSet splitSet;
        // This loop walks the same map as the first one, so index i pairs each split with the key
        // its filter came from.
        for (Map.Entry<String, Object> entry: dateRangeMap.entrySet()) {
            splitSet = dataSets[i++];
            // Tags each split with its range key in the dateRange column before the splits are
            // unioned; an empty map leaves resultSet null.
            splitSet = splitSet.addField("\'" + entry.getKey() + "\'", DATE_RANGE);
            if (resultSet == null) {
                resultSet = splitSet;
            } else {
                resultSet = resultSet.union(splitSet);
            }
        }
        return resultSet;
    }

    public static String idListToString(Collection<Object> idList) {
        List<String> list = new ArrayList<>(idList.size());
        for (Object id: idList) {
            // String.valueOf turns a null id into "null"; ids 1 and 2 give "1,2".
            list.add(String.valueOf(id));
        }
        return listToString(list);
    }

    public static String listToString(Collection<String> idList) {
        return String.join(",", idList);
    }

    public static List<String> getZeroColNames(DataSet totalRow, List<String> countFields) {
        List<String> zeroColNames = new ArrayList<>(countFields.size());
        Row total;
        // Iterates a copy so that totalRow stays usable by the caller; the copy is closed at the
        // end. Only the first row is inspected, and an empty DataSet yields an empty list.
        DataSet totalCopy = totalRow.copy();
        Iterator<Row> iterator = totalCopy.iterator();
        // Field types come from totalRow's metadata and values from the copy's first row.
        RowMeta rowMeta = totalRow.getRowMeta();
        if (iterator.hasNext()) {
            total = iterator.next();
            Iterator<String> fieldNameIterator = countFields.iterator();
            while (fieldNameIterator.hasNext()) {
                String fieldName = fieldNameIterator.next();
                // A null total counts as zero.
                if (total.get(fieldName) == null) {
                    zeroColNames.add(fieldName);
                } else {
                    int fieldIndex = rowMeta.getFieldIndex(fieldName);
                    DataType dataType = rowMeta.getDataType(fieldIndex);
                    // Only BigDecimal, Long and Integer columns are compared with zero; a non-null
                    // field of any other type is never reported.
                    if (dataType instanceof BigDecimalType) {
                        if (total.getBigDecimal(fieldName).compareTo(BigDecimal.ZERO) == 0) {
                            zeroColNames.add(fieldName);
                        }
                    } else if (dataType instanceof LongType) {
                        if (total.getLong(fieldName).compareTo(0L) == 0) {
                            zeroColNames.add(fieldName);
                        }
                    } else if (dataType instanceof IntegerType) {
                        if (total.getInteger(fieldName).compareTo(0) == 0) {
                            zeroColNames.add(fieldName);
                        }
                    }
                }
            }
        }
        totalCopy.close();
        return zeroColNames;
    }

}
