/*
 * Converts bond loan bills into rows of the common finance field layout by overriding the base
 * converter's per-field hooks and a final afterConvert step. Most hooks pass fields through or set
 * constants: source type 1, outside the group, and financing mode 1. Repaid amount is summed from
 * audited, non-buyback repayment bills dated on or before the query date, and the term fields are
 * blanked for perpetual bonds. afterConvert then splits each bill that has investor entries into
 * one row per investor plus a row for the unallocated remainder, and shares the repaid amount by
 * each part's net holding. The hooks read the inherited ids, queryDate and containZeroRate.
 */
package kd.tmc.tda.common.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.DataSetHelper;
import kd.tmc.fbp.common.util.DateUtils;

public class FinanceFieldBondConvert extends AbstractFinanceFieldConvert {

    public FinanceFieldBondConvert(DataSet source, Date queryDate) {
        super(source, queryDate);
    }

    @Override
    protected DataSet covertSourceType(DataSet source) {
        // Every row is marked as bond-sourced with the constant 1 in sourcetype.
        return source.updateField("sourcetype", "1");
    }

    @Override
    protected DataSet covertFinanceType(DataSet source) {
        return source;
    }

    @Override
    protected DataSet covertOutGroup(DataSet source) {
        //债券数据都按集团外处理
        source = source.addField("1", "isoutgroup");
        return source;
    }

    @Override
    protected DataSet covertBankCate(DataSet source) {
        //银行类别先置空，有投资人分录的在afterConvert中赋值
        source = source.addField("0L", "bankcate");
        source = source.addField("''", "bankcatename");
        return source;
    }

    @Override
    protected DataSet covertRepayedAmount(DataSet source) {
        String[] fieldNames = source.getRowMeta().getFieldNames();
        // Only repayment lines that point at the bills being converted (the inherited ids) are
        // read. Buyback bills are excluded here because afterConvert deducts buybacks per investor
        // entry instead.
        QFilter qFilter = new QFilter("loans.e_loanbill", "in", ids);
        qFilter.and("isbuyback", "=", false);
        qFilter.and("bizdate", "<=", queryDate);
        qFilter.and("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        DataSet repaymentBills = QueryServiceHelper.queryDataSet(this.getClass().getName() + "covertRepayedAmount", "cfm_repaymentbill",
                "id,loans.e_loanbill as loanbillid,loans.e_repayamount as erepayamount", qFilter.toArray(), null);
        //根据贷款账单金额求和得出还款金额(只需要审核状态的，并且单据日期不晚于查询日期的才统计)
        repaymentBills = repaymentBills.select("loanbillid,erepayamount")
                .groupBy(new String[]{"loanbillid"}).sum("erepayamount").finish();
        // The left join keeps bills with no qualifying repayment, and their null erepayamount
        // becomes 0. For example, a bill repaid 300 and then 200 gets 500, and a bill never repaid
        // gets 0.
        source = source.leftJoin(repaymentBills).on("id", "loanbillid")
                .select(fieldNames, new String[]{"erepayamount"}).finish()
                .updateField("repayedamount", "case when erepayamount is null then 0 else erepayamount end");
        //还款金额已赋值，移除临时字段
        source = source.removeFields(new String[]{"erepayamount"});
        return source;
    }

    @Override
    protected DataSet covertRegion(DataSet source) {
        //直接传
        return source;
    }

    @Override
    protected DataSet covertDrawAmount(DataSet source) {
        //直接传
        return source;
    }

    @Override
    protected DataSet covertStartIntDate(DataSet source) {
        return source;
    }


    @Override
    protected DataSet covertExpireDate(DataSet source) {
        // The base expiry conversion runs first. Perpetual bonds then get a null expiry because
        // they have no maturity.
        source = super.covertExpireDate(source);
        source = source.updateField("expiredate", "case when perpetualbond then null else expiredate end");
        return source;
    }

    @Override
    protected DataSet covertTerm(DataSet source) {
        RowMeta rowMeta = source.getRowMeta();
        // Each row is rebuilt in the original field order so it still matches rowMeta; only the
        // term column is replaced.
        source = source.map(new MapFunction() {
            @Override
            public Object[] map(Row row) {
                List<Object> rowInfo = new ArrayList<>(20);
                for (String fieldName : rowMeta.getFieldNames()) {
                    if ("term".equals(fieldName)) {
                        Boolean perpetualbond = row.getBoolean("perpetualbond");
                        // Perpetual bonds get an empty term string. Other bonds get the
                        // year-month-day gap from startintdate to expiredate as formatted by
                        // DateUtils.getDiff_ymd.
                        if (perpetualbond) {
                            rowInfo.add("");
                        } else {
                            String term = DateUtils.getDiff_ymd(row.getDate("startintdate"), row.getDate("expiredate"));
                            rowInfo.add(term);
                        }
                    } else {
                        rowInfo.add(row.get(fieldName));
                    }
                }
                return rowInfo.toArray();
            }

            @Override
            public RowMeta getResultRowMeta() {
                return rowMeta;
            }
        });
        return source;
    }

    @Override
    protected DataSet covertInterestType(DataSet source) {
        //直接传
        return source;
    }

    @Override
    protected DataSet covertBasis(DataSet source) {
        //直接传
        return source;
    }

    @Override
    protected DataSet covertFinanceMode(DataSet source) {
        //债券数据的融资方式全部为融资
        source = source.addField("1", "financemode");
        return source;
    }

    @Override
    protected DataSet covertResidueTerm(DataSet source) {
        RowMeta rowMeta = source.getRowMeta();
        source = source.map(new MapFunction() {
            @Override
            public Object[] map(Row row) {
                List<Object> rowInfo = new ArrayList<>(20);
                for (String fieldName : rowMeta.getFieldNames()) {
                    // This follows the same pattern as covertTerm, but the remaining term is
                    // measured from the query date to expiry, so it changes with the report date.
                    if ("residueterm".equals(fieldName)) {
                        Boolean perpetualbond = row.getBoolean("perpetualbond");
                        if (perpetualbond) {
                            rowInfo.add("");
                        } else {
                            String residueterm = DateUtils.getDiff_ymd(queryDate, row.getDate("expiredate"));
                            rowInfo.add(residueterm);
                        }
                    } else {
                        rowInfo.add(row.get(fieldName));
                    }
                }
                return rowInfo.toArray();
            }

            @Override
            public RowMeta getResultRowMeta() {
                return rowMeta;
            }
        });
        return source;
    }

    @Override
    protected DataSet covertCreditortype(DataSet source) {
        //债权人类型置空
        source = source.updateField("creditortype", "''");
        return source;
    }

    @Override
    protected DataSet covertTextCreditor(DataSet source) {
        //债权人类型置空
        source = source.updateField("creditortype", "''");
        return source;
    }

    @Override
    protected DataSet afterConvert(DataSet source) {
        {
            //债券源数据如果存在投资人分录的情况，则拆分为多行数据
            String sic = "id,investor_entry.id as entryid,investor_entry.e_investortype as e_investortype,investor_entry.e_investorid as e_investorid,investor_entry.e_investorname as e_investorname,investor_entry.e_investamount as e_investamount,investor_entry.e_isselfsubscribe as e_isselfsubscribe";
            // Investor entries are loaded only for the bills being converted, so bills without
            // entries produce no rows here.
            DataSet investEntry = QueryServiceHelper.queryDataSet("FinanceFieldBondConvert.getInvestEntry",
                    "cfm_loanbill_bond", sic, new QFilter[]{
                            new QFilter("id", "in", ids),
                            new QFilter("investor_entry", "is not null", null)
                            }, null);
            //根据贷款账单金额求和得出回购金额
            QFilter buyBackFilter = new QFilter("loans.e_loanbill", "in", ids);
            // Audited buyback repayment bills dated on or before the query date give the amounts
            // bought back per investor entry.
            buyBackFilter.and("isbuyback", "=", true);
            buyBackFilter.and("bizdate", "<=", queryDate);
            buyBackFilter.and("billstatus", "=", BillStatusEnum.AUDIT.getValue());

            DataSet buyBackBills = QueryServiceHelper.queryDataSet(this.getClass().getName() + "covertRepayedAmount", "cfm_repaymentbill",
                    "loans.buyback_entry.e_investentryid as e_investentryid,loans.buyback_entry.e_buybackamt as e_buybackamt", buyBackFilter.toArray(), null);
            // Summing by e_investentryid gives each investor entry's total buyback; for example,
            // buybacks of 50 and 50 on one entry give 100.
            buyBackBills = buyBackBills.groupBy(new String[]{"e_investentryid"}).sum("e_buybackamt").finish();
            // Entries without buybacks get 0 rather than null, so the amount arithmetic below does
            // not turn null.
            investEntry = investEntry.leftJoin(buyBackBills).on("entryid", "e_investentryid").select(new String[]{"id", "entryid", "e_investortype", "e_investorid", "e_investorname", "e_investamount", "e_isselfsubscribe", "e_buybackamt"}).finish().updateField("e_buybackamt", "case when e_buybackamt is null then 0 else e_buybackamt end");
            //按单据汇总总回购金额
            DataSet[] copyDataSet = DataSetHelper.copy(investEntry, 3);
            // This adds totale_buybackamt, the sum of buybacks across all entries of the same
            // bill, to every entry row. For example, two entries with 100 bought back each both
            // carry 200.
            investEntry = copyDataSet[0].leftJoin(copyDataSet[1].groupBy(new String[]{"id"}).sum("e_buybackamt", "totale_buybackamt").finish()).on("id", "id").select(new String[]{"id", "entryid", "e_investortype", "e_investorid", "e_investorname", "e_investamount", "e_isselfsubscribe", "e_buybackamt"}, new String[]{"totale_buybackamt"}).finish();

			Set<Long> creditors = new HashSet<>(16);
			Set<Long> entryIds = new HashSet<>(16);
            // Collects the investor ids for the financial institution lookup, and the ids of bills
            // that have investor entries for the split below.
            for (Row row : copyDataSet[2].select("id,e_investorid")) {
                creditors.add(row.getLong("e_investorid"));
                entryIds.add(row.getLong("id"));
            }

			//通过投资人id找金融机构信息表
            QFilter qFilter = new QFilter("id", "in", creditors);

            DataSet finorginfo = QueryServiceHelper.queryDataSet(this.getClass().getName() + "covertOutGroup", "bd_finorginfo",
                    "id,org.id as finorgid,bank_cate.id as e_bankcate,bank_cate.name as e_bankcatename,finorgtype.type as finorgtype", qFilter.toArray(), null);
            String[] investFieldNames = investEntry.getRowMeta().getFieldNames();
            // Investors not found in bd_finorginfo get finorgid and e_bankcate 0 instead of null.
            investEntry = investEntry.leftJoin(finorginfo).on("e_investorid", "id").select(investFieldNames, new String[]{"finorgid", "e_bankcate", "e_bankcatename", "finorgtype"}).finish().updateField("finorgid", "case when finorgid is null then 0L else finorgid end").updateField("e_bankcate", "case when e_bankcate is null then 0L else e_bankcate end");
            //按是否存在投资人分录拆分源数据
			DataSet[] splitSource = DataSetHelper.splitByFilter(source, new String[]{"id in entryIds"}, Collections.singletonMap("entryIds", entryIds), true);
            DataSet entrySource = splitSource[0];
            DataSet notEntrySource = splitSource[1];

			//债券源数据根据分录情况进行拆分，有分录的进行拆分，其它的直接按单据信息返回
            String[] sourceField = source.getRowMeta().getFieldNames();
            // Produces one row per investor entry of each bill, keeping the source columns and
            // appending the investor columns for the updates below.
            DataSet investSource = entrySource.leftJoin(investEntry).on("id", "id")
                    .select(sourceField, "finorgid,e_bankcate,e_bankcatename,e_investortype,e_investamount,e_isselfsubscribe,e_investorname,finorgtype,e_buybackamt,totale_buybackamt".split(",")).finish();
            // The investor's bank category replaces the placeholder from covertBankCate whenever
            // one was joined.
            investSource = investSource.updateField("bankcate", "case when e_bankcate is null then bankcate else e_bankcate end");
            investSource = investSource.updateField("bankcatename", "case when e_bankcatename is null then bankcatename else e_bankcatename end");
            investSource = investSource.updateField("e_buybackamt", "case when e_buybackamt is null then 0 else e_buybackamt end");
            investSource = investSource.updateField("totale_buybackamt", "case when totale_buybackamt is null then 0 else totale_buybackamt end");

			// The creditor text becomes the investor's name, and the inner org becomes the
			// institution's org, or 0 when there is none.
			investSource = investSource.updateField("textcreditor", "e_investorname");
            investSource = investSource.updateField("creditorinnerorg", "case when  finorgid is null then 0L else finorgid end");
            //按投资人金额占比更新还款金额、待还金额和出账金额
            investSource = investSource.updateField("repayedamount", "case when e_investamount is null then 0 else repayedamount * ((e_investamount-e_buybackamt) / (drawamount-totale_buybackamt)) end");
            // The investor's outstanding amount is holding less buyback less its repaid share:
            // 300-100-100=100 in the example.
            investSource = investSource.updateField("repayamount", "e_investamount-e_buybackamt - repayedamount");
            // The drawn amount becomes the investor's holding, 300 in the example. Rows without an
            // entry amount keep the bill total.
            investSource = investSource.updateField("drawamount", "case when e_investamount is null then drawamount else e_investamount end");
            //如果是金融机构则按实际情况设置外部金融机构字段
            investSource = investSource.updateField("creditortype", "case when creditorinnerorg > 0 and finorgtype = '3' then 'fincom' else creditortype end");
            //未分配给投资人的剩余金额保留在原单据行上
            DataSet groupByAmount = investSource.copy().groupBy(new String[]{"id", "totale_buybackamt"}).sum("e_investamount").finish();
            entrySource = entrySource.leftJoin(groupByAmount).on("id", "id").select(sourceField, new String[]{"e_investamount", "totale_buybackamt"}).finish();
            // tempdrawamount is the bill's drawn amount minus all investor holdings, e.g.
            // 1000-800=200. Holdings of self-subscribed entries are subtracted here as well.
            entrySource = entrySource.addField("case when e_investamount is null then drawamount else drawamount-e_investamount end", "tempdrawamount");
            // The bill row keeps the remainder's share of the repaid amount, e.g.
            // 400*(200/(1000-200))=100. drawamount then becomes 200 and repayamount becomes
            // 200-100=100.
            entrySource = entrySource.updateField("repayedamount", "case when tempdrawamount is null then repayedamount else repayedamount * (tempdrawamount / (drawamount-totale_buybackamt)) end");
            entrySource = entrySource.updateField("drawamount", "tempdrawamount");
            entrySource = entrySource.updateField("repayamount", "drawamount - repayedamount");

            // Bills without investor entries keep their whole drawn amount, and their outstanding
            // amount is drawn minus repaid.
            notEntrySource = notEntrySource.updateField("repayamount", "drawamount - repayedamount");

            // The result is the untouched bills, the remainder rows of split bills and the
            // investor rows, with self-subscribed investor rows dropped. Each part is projected
            // onto the source fields so that the union lines up.
            source = notEntrySource.union(entrySource.select(sourceField),investSource.filter("e_isselfsubscribe = false").select(sourceField));

            // Zero-rate rows are kept only when containZeroRate is set; otherwise rows with
            // loanrate 0 or below are dropped.
            if (containZeroRate) {
                return source;
            }
            return source.filter("loanrate > 0");
        }
    }

}
