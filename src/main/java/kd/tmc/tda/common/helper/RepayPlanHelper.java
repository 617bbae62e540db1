/*
 * Builds a dataset of repayment plan rows for loan-like bills from a dataset of bill rows.
 * handleRepayPlan reads the bill ids and queries the bill's plan entries with queryRepayPlan. It
 * left-joins those entries onto the bills and converts the plan amounts to the base currency.
 * repayPlanMap then groups the joined rows into one RepayPlan per bill id, and buildDataSet
 * expands each built plan back into rows. Those rows are joined with the original bill fields, and
 * repayamount is rescaled against each row's share of the bill total.
 */
package kd.tmc.tda.common.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowMetaFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.helper.AmountTransHelper;
import kd.tmc.fbp.common.helper.DataSetHelper;
import kd.tmc.tda.common.model.RepayPlan;
import kd.tmc.tda.common.model.RepayPlanRow;

/**
 * @description 业务贷款还款计划的生成
 *
 */
public class RepayPlanHelper {


    /**
     * Uses "cfm_loanbill" as the bill entity, which queryRepayPlan reads from its repayplan_entry
     * entries.
     */
    public static DataSet handleRepayPlan(String algoKey, Date queryDate, Long baseCurrency, Long orgViewId, DataSet ds) {
        return handleRepayPlan(algoKey, queryDate, baseCurrency, orgViewId, ds, "cfm_loanbill");
    }



    public static DataSet handleRepayPlan(String algoKey, Date queryDate, Long baseCurrency, Long orgViewId, DataSet ds,
                                          String entityName) {

        // The final join takes residueterm from the built plan rows together with every remaining
        // field of ds, so removing it here keeps the joined output from selecting that name twice.
        ds = ds.removeFields("residueterm");

        // 复制出三个DataSet：一个取ID，一个关联还款计划，一个计算完毕后再关联出来
        DataSet[] dataSets = DataSetHelper.copy(ds, 3);
        ds = dataSets[0];
        // The three copies serve three separate reads: the ids for the filter, the join with the
        // plan entries, and the final join back onto the built rows.
        Set<Long> ids = DecisionCommonHelper.getFieldValues(dataSets[1], "id", Long.class);

        // 查询单据的还款计划
        DataSet repayPlanEntry = queryRepayPlan(algoKey,entityName, new QFilter[]{new QFilter("id", "in", ids)});

        // 还款计划和原始数据关联，关联后的数据按币别和汇率组件的汇率转换原币,其他币别需要先转至组件币别
        DataSet entryDs = dataSets[2].leftJoin(repayPlanEntry).on("id", "id")
                .select(new String[]{"id", "expiredate", "repayamountsum", "perpetualbond", "currency"},
                        new String[]{"exrepaymentdate", "exdrawamount"})
                .finish();
        // Only exdrawamount is converted, using each row's own currency field and the rate at
        // queryDate, so every plan amount is in baseCurrency before grouping.
        entryDs = tranDataSetRate(entryDs, Collections.singleton("exdrawamount"), queryDate, orgViewId, baseCurrency);

        // The query's row meta is passed on so the built rows keep its four columns: id,
        // residueterm, exrepaymentdate and exdrawamount.
        Map<Long, RepayPlan> repayPlanMap = repayPlanMap(entryDs, queryDate);
        DataSet result = buildDataSet(algoKey, repayPlanEntry.getRowMeta(), repayPlanMap);
        // 贷款数据与还款计划数据关联
        result = result.leftJoin(ds).on("id", "id")
                .select(new String[]{"residueterm", "exrepaymentdate", "exdrawamount"},
                        ds.getRowMeta().getFieldNames())
                .finish();
        // 重新计算还款金额，为组件展示币别原币汇总之和
        result = result.updateField("repayamount",
                "case when repayamountsum=0 then 0.0 else exdrawamount*repayamount/repayamountsum end");
        // Before returning, repayamount has been scaled as
        // exdrawamount*repayamount/repayamountsum: a row of 300 on a bill with repayamount 50 and
        // repayamountsum 100 gives 150, and a zero sum gives 0.0 instead of dividing by zero.
        return result;
    }


    /**
     * @description 按单据类型查询还款计划分录
     *
     * @param algoKey 算法key
     * @param entityName 单据标识
     * @param qFilters 过滤条件
     * @return Dataset
     */
    private static DataSet queryRepayPlan(String algoKey, String entityName, QFilter[] qFilters) {

        // Any entity other than the named ones is read from payplanentryentity. Every branch
        // returns the same four aliases, sorted by repayment date descending.
        if("cfm_loanbill".equals(entityName) || "ifm_loanbill".equals(entityName)){
            // id,贷款剩余期限字段,还款到期日期,还款金额
            String sic = "id, '' residueterm,repayplan_entry.exrepaymentdate as exrepaymentdate,repayplan_entry.exdrawamount as exdrawamount";

            // The constant '' residueterm column gives every branch the same four-column row meta
            // that buildDataSet appends into.
            return QueryServiceHelper.queryDataSet(algoKey, entityName, sic, qFilters,
                    "repayplan_entry.exrepaymentdate DESC");
        }else if("fl_leasecontractbill".equals(entityName)){
            // id,贷款剩余期限字段,还款到期日期,还款金额
            String sic = "id, '' residueterm,entry_rentplan.paydate as exrepaymentdate,entry_rentplan.principal as exdrawamount";

            // Lease contracts take the rent plan's pay date and principal as the repayment date
            // and amount.
            return QueryServiceHelper.queryDataSet(algoKey, entityName, sic, qFilters,
                    "entry_rentplan.paydate DESC");
        }
        else {
            // id,贷款剩余期限字段,还款到期日期,还款金额
            String sic = "id, '' residueterm,payplanentryentity.planpaydate as exrepaymentdate,payplanentryentity.rent as exdrawamount";

            // Any other entity maps planpaydate and rent onto the same aliases.
            return QueryServiceHelper.queryDataSet(algoKey, entityName, sic, qFilters,
                    "payplanentryentity.planpaydate DESC");
        }

    }

    /**
     * Adapts the argument order to AmountTransHelper and fixes "currency" as the field that names
     * each row's source currency.
     */
    private static DataSet tranDataSetRate(DataSet ds, Set<String> transFields,
                                           Date queryDate, Long orgViewId, Long baseCurrency) {
        return AmountTransHelper.tranDataSetRate(ds, orgViewId, baseCurrency, "currency", transFields, queryDate);
    }



    /**
     * Groups joined rows by bill id. Each row becomes one RepayPlanRow, and the RepayPlan for an
     * id is created from the first row seen for it.
     */
    private static Map<Long, RepayPlan> repayPlanMap(DataSet ds, Date queryDate) {

        // 单据ID -> 还款计划实体
        Map<Long, RepayPlan> repayPlanMap = new HashMap<>(1024);
        Iterator<Row> iterator = ds.iterator();
        while (iterator.hasNext()) {
            Row row = iterator.next();
            Long id = row.getLong("id");
            BigDecimal exdrawAmount = row.getBigDecimal("exdrawamount");
            BigDecimal repayAmount = row.getBigDecimal("repayamountsum");
            Date exrepaymentDate = row.getDate("exrepaymentdate");
            Date expireDate = row.getDate("expiredate");
            // The date falls back to the bill's expiredate, then to queryDate, so a plan row
            // always has a date.
            if (exrepaymentDate == null) {
                exrepaymentDate = expireDate == null ? queryDate : expireDate;
            }
            // A bill without plan entries has a null amount after the left join and so becomes a
            // single row for its whole repayamountsum. For example, a total of 1000 with an
            // expiredate gives one row of 1000 due at expiredate.
            if (exdrawAmount == null) {
                exdrawAmount = repayAmount;
            }
            RepayPlanRow repayPlanRow = new RepayPlanRow(exdrawAmount, exrepaymentDate, queryDate);
            RepayPlan repayPlan = repayPlanMap.get(id);
            if (repayPlan == null) {
                // The plan total, the perpetualbond flag and expiredate come from the first row of
                // the id, and a null total is stored as zero.
                repayPlan = new RepayPlan(id, queryDate, repayAmount == null ? BigDecimal.ZERO : repayAmount,
                        row.getBoolean("perpetualbond"), expireDate);
                repayPlanMap.put(id, repayPlan);
            }
            repayPlan.add(repayPlanRow);
        }
        return repayPlanMap;
    }

    private static DataSet buildDataSet(String algoKey, RowMeta rowMeta, Map<Long, RepayPlan> repayPlanMap) {
        // An absent row meta is replaced by the same four columns the plan queries select.
        if (rowMeta == null) {
            rowMeta = RowMetaFactory.createRowMeta(new String[]{"id", "residueterm", "exrepaymentdate", "exdrawamount"},
                    new DataType[]{DataType.LongType, DataType.StringType, DataType.DateType, DataType.BigDecimalType});
        }
        // The algo key is suffixed so this builder is distinguishable from the caller's other algo
        // work.
        DataSetBuilder builder = Algo.create(algoKey + ".RepayPlan")
                .createDataSetBuilder(rowMeta);
        int len = rowMeta.getFieldNames().length;
        for (Map.Entry<Long, RepayPlan> entry : repayPlanMap.entrySet()) {
            // Rows are read from the plan returned by build(), not from the accumulated one.
            RepayPlan plan = entry.getValue().build();
            List<RepayPlanRow> repayPlanRows = plan.getRepayPlanRows();
            for (RepayPlanRow planRow : repayPlanRows) {
                List<Object> appendRow = new ArrayList<>(len);
                // The values are appended in the row meta's field order, so changing either one
                // requires changing the other.
                appendRow.add(plan.getId());
                appendRow.add(planRow.getResidueterm());
                appendRow.add(planRow.getExrepaymentDate());
                appendRow.add(planRow.getExdrawAmount());
                builder.append(appendRow.toArray());
            }
        }

        return builder.build();
    }
}
