/*
 * Converts finance lease contracts into the common finance field layout with source type 3.
 * Creditors are looked up as financial institutions to set the outside-group flag, the inner org
 * and the bank category. The loan rate comes from the latest effective rate adjustment on each
 * contract's latest audited receipt bill. Repaid amount is the sum of audited rent payments dated
 * on or before the query date. isequity and perpetualbond are added as false, and afterConvert
 * returns the rows unchanged, so zero-rate rows are kept.
 */
package kd.tmc.tda.common.helper;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;

public class FinanceFieldLeaseConvert extends AbstractFinanceFieldConvert {

    public FinanceFieldLeaseConvert(DataSet source, Date queryDate) {
        super(source, queryDate);
    }


    @Override
    protected DataSet covertSourceType(DataSet source) {
        return source.updateField("sourcetype", "3");
    }

    @Override
    protected DataSet covertFinanceType(DataSet source) {
        return source;
    }

    @Override
    protected DataSet covertOutGroup(DataSet source) {
        String[] fieldNames = source.getRowMeta().getFieldNames();
        Set<Long> creditors = new HashSet<>(16);
        // Distinct creditor ids allow a single lookup in bd_finorginfo.
        for (Row row : source.copy().select("creditor").groupBy(new String[]{"creditor"}).finish()) {
            creditors.add(row.getLong("creditor"));
        }
        QFilter qFilter = new QFilter("id", "in", creditors);

        DataSet finorginfos = QueryServiceHelper.queryDataSet(this.getClass().getName() + "covertOutGroup", "bd_finorginfo",
                "id,org.id as finorgid,bank_cate.id as bankcate,bank_cate.name as bankcatename,finorgtype.type as banktype", qFilter.toArray(), null);
        // Creditors that are not financial institutions get finorgid and bankcate 0 instead of
        // null.
        source = source.leftJoin(finorginfos).on("creditor", "id")
                .select(fieldNames, new String[]{"finorgid", "bankcate", "bankcatename"}).finish()
                .updateFields(new String[]{"finorgid", "bankcate"},
                new String[]{"case when finorgid is null then 0 else finorgid end",
                        "case when bankcate is null then 0 else bankcate end"}
                );
        //如果债权人的金融机构为空则是集团外的，记为1
        source = source.addField("case when  finorgid > 0 then 0 else 1 end", "isoutgroup");
        //债权人内部组织取金融机构对应的组织
        source = source.updateField("creditorinnerorg", "finorgid");
        //如果不是银行类型不需要银行类别，这里直接清空就好。
        source = source.updateField("bankcate", "case when creditortype = 'bank'  then bankcate else 0 end");
        source = source.removeFields(new String[]{"finorgid"});
        return source;
    }

    @Override
    protected DataSet covertCreditortype(DataSet source) {
        //融资租赁债权类型直接传
        return source;
    }

    @Override
    protected DataSet covertBankCate(DataSet source) {
        //直接传
        return source;
    }


    @Override
    protected DataSet covertLoanRate(DataSet source) {
        String[] fieldNames = source.getRowMeta().getFieldNames();
        //一个合同可能有多个回执单，取最后一个回执单上的利率
        QFilter qFilter = new QFilter("loancontractbill", "in", ids);
        qFilter.and("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        DataSet receiptBillSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "covertLoanRate", "fl_receiptbill",
                "id,loancontractbill", qFilter.toArray(), null);
        //按合同分组找到最后一个回执单的id
        receiptBillSet = receiptBillSet.groupBy(new String[]{"loancontractbill"}).max("id").finish();

		Set<Long> receiptBillIds = new HashSet<>(16);
        for (Row row : receiptBillSet) {
            receiptBillIds.add(row.getLong("id"));
        }
        //通过回执单的id找到利率
        QFilter loanFilter = new QFilter("id", "in", receiptBillIds);
        // Only rate adjustments already in effect on the query date are considered.
        loanFilter.and("rateadjust_entry.ra_effectdate", "<=", queryDate);
        DataSet resetRateBillSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "covertLoanRate", "fl_receiptbill",
                "loancontractbill,rateadjust_entry.ra_yearrate as yearrate,rateadjust_entry.ra_effectdate as effectdate",
                loanFilter.toArray(), null);
        // The latest effective date per contract is found first and then joined back on contract
        // and date to fetch that entry's yearly rate.
        DataSet lastRateDate = resetRateBillSet.copy().select("loancontractbill,effectdate").groupBy(new String[]{"loancontractbill"}).max("effectdate").finish();
        resetRateBillSet = lastRateDate.leftJoin(resetRateBillSet)
                .on("loancontractbill", "loancontractbill").on("effectdate", "effectdate")
                .select(new String[]{"loancontractbill", "effectdate"}, new String[]{"yearrate"})
                .finish();

        // Contracts with no audited receipt or no effective adjustment get loan rate 0.
        source = source.leftJoin(resetRateBillSet).on("id", "loancontractbill").select(fieldNames, new String[]{"yearrate"}).finish().updateField("loanrate", "case when yearrate is null then 0 else yearrate end");
        source = source.removeFields(new String[]{"yearrate"});
        return source;
    }

    @Override
    protected DataSet covertRepayedAmount(DataSet source) {
        String[] fieldNames = source.getRowMeta().getFieldNames();
        // Rent payments count only when they are audited and dated on or before the query date.
        QFilter qFilter = new QFilter("loancontractbill", "in", ids);
        qFilter.and("bizdate", "<=", queryDate);
        qFilter.and("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        DataSet repaymentBills = QueryServiceHelper.queryDataSet(this.getClass().getName() + "covertRepayedAmount", "fl_rentpaybill",
                "loancontractbill,amount", qFilter.toArray(), null);
        //根据租金支付单金额求和得出还款金额(只需要审核状态的，并且单据日期不晚于查询日期的才统计)
        repaymentBills = repaymentBills.select("loancontractbill,amount")
                .groupBy(new String[]{"loancontractbill"}).sum("amount").finish();
        // The left join keeps unpaid contracts at 0; for example, payments of 100 and 150 give
        // repayedamount 250.
        source = source.leftJoin(repaymentBills).on("id", "loancontractbill")
                .select(fieldNames, new String[]{"amount"}).finish()
                .updateField("repayedamount", "case when amount is null then 0 else amount end");
        //还款金额已赋值，移除临时字段
        source = source.removeFields(new String[]{"amount"});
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
        return source;
    }

    @Override
    protected DataSet covertResidueTerm(DataSet source) {
        return source;
    }

    @Override
    protected DataSet covertTextCreditor(DataSet source) {
        //直接传
        return source;
    }

    @Override
    protected DataSet covertIsEquity(DataSet source) {
        //融资租赁没有是否使用股权字段
        return source.addField("false", "isequity");
    }

    @Override
    protected DataSet covertPerpetualbond(DataSet source) {
        //融资租赁不存在永续债
        return source.addField("false", "perpetualbond");
    }

    @Override
    protected DataSet afterConvert(DataSet source) {
        // Rows are returned as converted, with no zero-rate filter applied for leases.
        return source;
    }
}
