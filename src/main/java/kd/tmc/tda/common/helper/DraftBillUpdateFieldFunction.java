/*
 * Builds row transformers for draft-bill data sets as three-argument lambdas, and applies them
 * with updateFields. For every row, updateFields takes the row's values as an array and passes it
 * through the given functions in order, keeping the input row meta. Each factory's lambda reads
 * source values from the Row and writes replacements into the array at positions that RowMeta
 * looks up by field name. setAccepterBankFunction reads billtype from the array, not the row, so
 * it sees the value "20" that setAccepterFunction writes when it runs first.
 */
package kd.tmc.tda.common.helper;

import java.util.Date;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowUtil;
import kd.bos.dataentity.resource.ResManager;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tda.common.enums.DateRangeEnum;

import org.apache.commons.lang3.StringUtils;

@FunctionalInterface
public interface DraftBillUpdateFieldFunction<E, K, T, R> {

    /**
     * Takes the working value array, the original row and its meta, and returns the array to hand
     * to the next function.
     */
    R apply(E e, K k, T t);

    static DraftBillUpdateFieldFunction<Object[], Row, RowMeta, Object[]> setAccepterFunction() {

        // Both localized names are matched as substrings of the acceptor name, so a longer name
        // that contains either one also matches.
        String fincomname = ResManager.loadKDString("财务有限公司", "DraftBillUpdateFieldFunction_0", "tmc-tda-common");
        String fincomname2 = ResManager.loadKDString("财务有限责任公司", "DraftBillUpdateFieldFunction_1", "tmc-tda-common");
        return (data, row, rowMeta) -> {

            String billType = row.getString("billtype");
            // Only billtype "6" rows are checked; rows of any other type come back unchanged.
            if ("6".equals(billType)) {
                String acceptername = row.getString("acceptername");
                // bills accepted by a finance company are re-typed as finance company acceptances
                if (EmptyUtil.isNoEmpty(acceptername) && (acceptername.contains(fincomname) || acceptername.contains(fincomname2))) {
                    int billTypeIndex = rowMeta.getFieldIndex("billtype");
                    data[billTypeIndex] = "20";
                }
            }

            return data;
        };
    }

    /**
     * In each bankCateNumbers value, index 0 goes to accepterbankcate and index 1 to
     * accepterbankcatename.
     */
    static DraftBillUpdateFieldFunction<Object[], Row, RowMeta, Object[]> setAccepterBankFunction(Map<Object, Object[]> bankCateNumbers) {
        String otherBank = ResManager.loadKDString("其他", "DraftBillUpdateFieldFunction_2", "tmc-tda-common");
        String  finance = ResManager.loadKDString("财司承兑", "RecPayBillTypeEnum_2", "tmc-tda-common");
        String business =  ResManager.loadKDString("商业承兑", "RecPayBillTypeEnum_0", "tmc-tda-common");

        return (data, row, rowMeta) -> {

            String billType = String.valueOf(data[rowMeta.getFieldIndex("billtype")]);
            String rptype = row.getString("rptype");
            String accepterbankcatename = row.getString("accepterbankcatename");
            int accepterbankcatenameIndex = rowMeta.getFieldIndex("accepterbankcatename");
            int accepterbankcateIndex = rowMeta.getFieldIndex("accepterbankcate");
            // For receive and discount rows of any bill type, the placeholder "isnull" is blanked
            // in the array. The local variable still holds "isnull" for the lookup below.
            if (("receivebill".equals(rptype) || "discount".equals(rptype)) && "isnull".equals(accepterbankcatename)) {
                data[accepterbankcatenameIndex] = "";
            }
            if ("6".equals(billType)) {
                if ("receivebill".equals(rptype) || "discount".equals(rptype)) {
                    // A name missing from the map falls back to the "other" label with category 0.
                    if (EmptyUtil.isNoEmpty(accepterbankcatename) && bankCateNumbers.containsKey(accepterbankcatename)) {

                        data[accepterbankcatenameIndex] = bankCateNumbers.get(accepterbankcatename)[1];
                        data[accepterbankcateIndex] = bankCateNumbers.get(accepterbankcatename)[0];
                    } else {
                        data[accepterbankcatenameIndex] = otherBank;
                        data[accepterbankcateIndex] = 0L;
                    }
                }
                else {

                    // For any other rptype, the drawer bank's category is copied from the row.
                    String drawerbank_bankcatename = row.getString("drawerbank_bankcatename");
                    Long drawerbank_bankcate = row.getLong("drawerbank_bankcate");
                    data[accepterbankcatenameIndex] = drawerbank_bankcatename;
                    data[accepterbankcateIndex] = drawerbank_bankcate;
                }
                // The name is re-read from the array because the drawer-bank branch can write an
                // empty or null name, which also falls back to "other".
                accepterbankcatename = (String) data[accepterbankcatenameIndex];
                if (EmptyUtil.isEmpty(accepterbankcatename)) {

                    data[accepterbankcatenameIndex] = otherBank;
                    data[accepterbankcateIndex] = 0L;
                }
            } else if ("20".equals(billType)) {
                data[accepterbankcatenameIndex] = finance;
                data[accepterbankcateIndex] = 0L;
            } else {
                data[accepterbankcatenameIndex] = business;
                data[accepterbankcateIndex] = 0L;
            }

            return data;
        };
    }

    static DraftBillUpdateFieldFunction<Object[], Row, RowMeta, Object[]> orgLongNumberUpdateFunction(Integer level) {
        return (data, row, rowMeta) -> {
            String longNumber = row.getString("longnumber");
            // cut the long number down to the given number of "!"-separated levels; a shorter one
            // stays whole
            int leftIndex = StringUtils.ordinalIndexOf(longNumber + "!", "!", level);
            String targetLongNumber = leftIndex < 0 ? longNumber : StringUtils.substring(longNumber, 0, leftIndex);

            int longNumberIndex = rowMeta.getFieldIndex("longnumber");
            data[longNumberIndex] = targetLongNumber;

            return data;
        };
    }

    static DraftBillUpdateFieldFunction<Object[], Row, RowMeta, Object[]> dateTypeUpdateFunction(Date queryDate, String periodFieldName) {
        return (data, row, rowMeta) -> {
            Integer dateType = row.getInteger("datetype");
            String dateRange = row.getString("customtype");
            DateRangeEnum dateRangeEnum = DateRangeEnum.getEnumByValue(dateRange);
            // The offset is the range's end minus the row's datetype. For example, an end of 5 and
            // a datetype of 3 give 2, and that offset is passed to the caption helper.
            int diff = dateRangeEnum.getEnd() - dateType;
            String dateCaption = FinanceCostDateHelper.getDateCaption(queryDate, dateRange, dateRangeEnum.getShortName(), diff);
            int periodNameIndex = rowMeta.getFieldIndex(periodFieldName);
            // The caption goes into the column named by periodFieldName, which must exist in the
            // row meta.
            data[periodNameIndex] = dateCaption;
            return data;
        };
    }


    static DraftBillUpdateFieldFunction<Object[], Row, RowMeta, Object[]> billRangeUpdateFunction() {
        return (data, row, rowMeta) -> {
            String originalsubbillrang = row.getString("originalsubbillrang");
            // Rows with no "-" keep their current startrange and endrange.
            if(originalsubbillrang == null || !originalsubbillrang.contains("-")) {
                return data;
            }
            int startrangeIdex = rowMeta.getFieldIndex("startrange");
            int endrangeIndex = rowMeta.getFieldIndex("endrange");
            if (EmptyUtil.isNoEmpty(originalsubbillrang)) {
                String[] range = originalsubbillrang.split("-");
                // "12-" splits to a single part and "-5" has an empty first part, so both are
                // skipped. With "1-2-3", only the first two parts are used.
                if(range.length < 2 || EmptyUtil.isEmpty(range[0]) ||  EmptyUtil.isEmpty(range[1])){
                    return data;
                }
                // For "100-200", startrange becomes 100 and endrange 200. A non-numeric part
                // throws NumberFormatException.
                data[startrangeIdex] =Long.parseLong(range[0]);
                data[endrangeIndex] = Long.parseLong(range[1]);
            }
            return data;
        };
    }

    /**
     * Functions run in the order given, each receiving the array returned by the previous one, but
     * `row` stays the original row. A function that needs a value an earlier function changed reads
     * it from the array. The result keeps the input row meta, so
     * functions may only replace values of existing fields, with values that fit their types.
     */
    static DataSet updateFields(DataSet billDataSet, DraftBillUpdateFieldFunction<Object[], Row, RowMeta, Object[]>... updateFieldFunction) {
        RowMeta rowMeta = billDataSet.getRowMeta();
        return billDataSet.map(new MapFunction() {
            @Override
            public Object[] map(Row row) {
                // The array is indexed like rowMeta, which is why each function can write to
                // positions taken from getFieldIndex.
                Object[] data = RowUtil.toArray(row);
                for (DraftBillUpdateFieldFunction<Object[], Row, RowMeta, Object[]> updateFunction : updateFieldFunction) {
                    data = updateFunction.apply(data, row, rowMeta);
                }
                return data;
            }

            @Override
            public RowMeta getResultRowMeta() {
                return rowMeta;
            }
        });
    }

}
