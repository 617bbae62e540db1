/*
 * Marks intra-group amounts for consolidation offset. The public addMergeOffsetField overloads
 * read the report org's level and left-join the org dataset twice, attaching the '!'-separated
 * longnumber paths of the row's org and of its creditorinnerorg. dealOffsetCol then maps each row,
 * writing the negated amount into rowoffset or coloffset depending on how the two paths relate at
 * that level. The input dataset must already carry both offset columns, and the output keeps its
 * row meta.
 */
package kd.tmc.tda.common.helper;

import java.math.BigDecimal;

import kd.bos.algo.DataSet;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowUtil;

import org.apache.commons.lang3.StringUtils;

public class MergeOffsetHandler {
    /**
     * Column in the business dataset holding the creditor-side inner org; it is joined to obtain
     * debt_longnumber.
     */
    private static String debtOrg = "creditorinnerorg";
    private static String debtLongNumber = "debt_longnumber";
    public static String ROW_OFFSETFILENAME = "rowoffset";//行抵消
    public static String COL_OFFSETFILENAME = "coloffset";//列抵消


    /**
     * 抵消方法,为 rowoffset、coloffset 两列赋值，分别表示行抵消金额和列抵消金额
     * <p>
     * 注意:
     * 1.需要预留债权内部组织字段,就是这里的debtOrg
     * 2.需要加上组织的longnumber用来直接判断是否含层级关系
     */
    public static DataSet addMergeOffsetField(DataSet dataSet, DataSet orgDataSet, String originalAmountFieldName, Long orgid, String orgColName) {
        // A copy is filtered so that orgDataSet itself stays available for the joins; orgid must
        // appear in it for a level to be found.
        int orgLevel = orgDataSet.copy().filter("org = " + orgid).next().getInteger("level");
        dataSet = addCustomLongNumber(dataSet, orgDataSet, orgColName, debtOrg);
        return dealOffsetCol(dataSet, originalAmountFieldName, orgLevel);
    }

    private static DataSet addCustomLongNumber(DataSet dataSet, DataSet orgDataSet, String orgColName, String debtOrg) {

        // The first join uses a copy and the second consumes orgDataSet. Each join keeps all
        // existing columns and adds one longnumber column, which stays blank where no org matched.
        dataSet = dataSet.leftJoin(orgDataSet.copy()).on(orgColName, "org").
                select(dataSet.getRowMeta().getFieldNames(), new String[]{"longnumber"}).
                finish();
        dataSet = dataSet.leftJoin(orgDataSet).on(debtOrg, "org").
                select(dataSet.getRowMeta().getFieldNames(), new String[]{"longnumber as debt_longnumber"}).
                finish();
        return dataSet;
    }

    /**
     * 默认按org字段关联组织,更换为其他字段请使用上面的方法
     */
    public static DataSet addMergeOffsetField(DataSet dataSet, DataSet orgDataSet, String originalAmountFieldName, Long orgid) {
        int orgLevel = orgDataSet.copy().filter("org = " + orgid).next().getInteger("level");
        dataSet = addLongNumber(dataSet, orgDataSet);
        return dealOffsetCol(dataSet, originalAmountFieldName, orgLevel);
    }

    private static DataSet dealOffsetCol(DataSet dataSet, String originalAmountFieldName, int orgLevel) {
        RowMeta rowMeta = dataSet.getRowMeta();
        return dataSet.map(new MapFunction() {
            @Override
            public Object[] map(Row row) {
                Object[] data = RowUtil.toArray(row);
                String loanOrg = row.getString("longnumber");
                String debtOrg = row.getString(MergeOffsetHandler.debtLongNumber);
                if (StringUtils.isEmpty(loanOrg) || StringUtils.isEmpty(debtOrg)) {
                    return data;
                }

                // Appending '!' lets the (orgLevel+1)-th separator mark where the path ends once
                // cut to orgLevel+1 segments. With orgLevel 1, "A!B!C" becomes "A!B!C!", the
                // second '!' is at index 3, and the prefix is "A!B". A path with fewer segments
                // gives -1, and the row is returned unchanged.
                int loanIndex = StringUtils.ordinalIndexOf(loanOrg + "!", "!", orgLevel + 1);
                int debtIndex = StringUtils.ordinalIndexOf(debtOrg + "!", "!", orgLevel + 1);
                if (loanIndex < 0 || debtIndex < 0) {
                    return data;
                }
                loanOrg = StringUtils.substring(loanOrg, 0, loanIndex);
                debtOrg = StringUtils.substring(debtOrg, 0, debtIndex);
                if (StringUtils.isEmpty(loanOrg) || StringUtils.isEmpty(debtOrg)) {
                    return data;
                }

                // Dropping the last segment gives each side's parent at the report level, so "A!B"
                // becomes "A".
                String loanOrgLast = StringUtils.substring(loanOrg, 0, loanOrg.lastIndexOf("!"));
                String debtOrgLast = StringUtils.substring(debtOrg, 0, debtOrg.lastIndexOf("!"));

                // If both sides cut to the same branch, such as "A!B", the negated amount goes
                // into rowoffset. Different branches under one parent, such as "A!B" and "A!D",
                // put it into coloffset. Any other row keeps its existing offset values.
                if (loanOrg.equals(debtOrg)) {
                    int index = rowMeta.getFieldIndex(MergeOffsetHandler.ROW_OFFSETFILENAME, false);
                    BigDecimal bigDecimal = row.getBigDecimal(originalAmountFieldName);
                    data[index] = bigDecimal.negate();
                } else if (loanOrgLast.equals(debtOrgLast)) {
                    int index = rowMeta.getFieldIndex(MergeOffsetHandler.COL_OFFSETFILENAME, false);
                    BigDecimal bigDecimal = row.getBigDecimal(originalAmountFieldName);
                    data[index] = bigDecimal.negate();
                }
                return data;
            }

            @Override
            public RowMeta getResultRowMeta() {
                // The result meta is the input meta, so the mapped array must keep the same column
                // order.
                return rowMeta;
            }
        });
    }

    /**
     * Same two joins as addCustomLongNumber, except that the row's own org is matched through its
     * org column.
     */
    private static DataSet addLongNumber(DataSet dataSet, DataSet orgDataSet) {
        dataSet = dataSet.leftJoin(orgDataSet.copy()).on("org", "org").
                select(dataSet.getRowMeta().getFieldNames(), new String[]{"longnumber"}).
                finish();
        dataSet = dataSet.leftJoin(orgDataSet).on(debtOrg, "org").
                select(dataSet.getRowMeta().getFieldNames(), new String[]{"longnumber as debt_longnumber"}).
                finish();
        return dataSet;
    }
}
