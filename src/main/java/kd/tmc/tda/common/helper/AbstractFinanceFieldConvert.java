/*
 * Turns a loan-style DataSet into a common field layout through a fixed chain of conversion steps.
 * The constructor captures the source, the query date, a zero-rate flag and the distinct ids.
 * convertSource then passes the DataSet through each step in turn; subclasses supply the abstract
 * steps and may override the defaults. The default steps query related bills limited to those ids
 * and to the query date, left-join them, overwrite one field and drop the helper column. The step
 * order matters: the term is computed from the converted dates, and the outstanding amount from
 * the drawn and repaid amounts.
 */
package kd.tmc.tda.common.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

public abstract class AbstractFinanceFieldConvert {
    /**
     * Replaced by the output of each step in convertSource.
     */
    protected DataSet source;
    /**
     * Distinct ids from the source, filled by the constructor and used as the IN list in each
     * default query.
     */
    protected List<Long> ids = new ArrayList<>(10);
    protected boolean containZeroRate;
    protected Date queryDate;

    public AbstractFinanceFieldConvert(DataSet source, Date queryDate) {
        this.containZeroRate = TdaParameterHelper.getFinZeroRateFlag();
        this.source = source;
        this.queryDate = queryDate;
        // copy() lets the ids be read without consuming the source DataSet that convertSource
        // transforms later; grouping by id removes duplicates.
        Iterator<Row> iterator = source.copy().select("id").groupBy(new String[]{"id"}).finish().iterator();

        while(iterator.hasNext()) {
            Row row = iterator.next();
            this.ids.add(row.getLong("id"));
        }

    }

    /**
     * Each step receives the previous step's output. Start-interest and expiry dates are converted
     * before covertTerm reads them. Draw and repaid amounts are converted before covertRepayAmount
     * subtracts them. covertResidueTerm runs after covertTerm and can replace the residueterm it
     * filled.
     */
    protected DataSet convertSource() {
        this.source = this.covertSourceType(this.source);
        this.source = this.covertFinanceType(this.source);
        this.source = this.covertOutGroup(this.source);
        this.source = this.covertCreditortype(this.source);
        this.source = this.covertTextCreditor(this.source);
        this.source = this.covertBankCate(this.source);
        this.source = this.covertRegion(this.source);
        this.source = this.covertDrawAmount(this.source);
        this.source = this.covertStartIntDate(this.source);
        this.source = this.covertExpireDate(this.source);
        this.source = this.covertTerm(this.source);
        this.source = this.covertInterestType(this.source);
        this.source = this.covertBasis(this.source);
        this.source = this.covertLoanRate(this.source);
        this.source = this.covertFinanceMode(this.source);
        this.source = this.covertRepayedAmount(this.source);
        this.source = this.covertResidueTerm(this.source);
        this.source = this.covertRepayAmount(this.source);
        this.source = this.covertIsEquity(this.source);
        this.source = this.covertPerpetualbond(this.source);
        this.source = this.afterConvert(this.source);
        return this.source;
    }

    protected abstract DataSet covertSourceType(DataSet source);

    protected abstract DataSet covertFinanceType(DataSet source);

    protected abstract DataSet covertOutGroup(DataSet source);

    protected abstract DataSet covertCreditortype(DataSet source);

    protected abstract DataSet covertTextCreditor(DataSet source);

    protected abstract DataSet covertBankCate(DataSet source);

    protected abstract DataSet covertRegion(DataSet source);

    protected abstract DataSet covertDrawAmount(DataSet source);

    protected abstract DataSet covertStartIntDate(DataSet source);

    /**
     * For each loan bill, takes the latest renewal expiry date among extension bills dated on or
     * before queryDate. If such a bill exists, that date replaces expiredate; for example, two
     * extensions with expiries A and later B give B. With no extension, expiredate is unchanged.
     */
    protected DataSet covertExpireDate(DataSet source) {
        String[] fieldNames = source.getRowMeta().getFieldNames();
        QFilter qFilter = new QFilter("loanbilllist.drawbillid", "in", this.ids);
        qFilter.and("bizdate", "<=", this.queryDate);
        DataSet extendBillSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "covertExpireDate", "cfm_contractextendbill", "contractbillno,loanbilllist.drawbillid as loanbillid,loanbilllist.lrenewalexpiredate as lrenewalexpiredate", qFilter.toArray(), null);
        extendBillSet = extendBillSet.select("loanbillid,lrenewalexpiredate").groupBy(new String[]{"loanbillid"}).max("lrenewalexpiredate").finish();
        // Selecting the original fieldNames plus the helper column and then removing the helper
        // leaves the row layout identical to the input.
        source = source.leftJoin(extendBillSet).on("id", "loanbillid").select(fieldNames, new String[]{"lrenewalexpiredate"}).finish().updateField("expiredate", "case when lrenewalexpiredate is null then expiredate else lrenewalexpiredate end");
        source = source.removeFields(new String[]{"lrenewalexpiredate"});
        return source;
    }

    /**
     * Rebuilds each row in its original field order. term becomes the year/month/day span from
     * startintdate to expiredate when both are present. residueterm becomes the span from
     * queryDate to expiredate. Every other field, and any row missing those dates, keeps its
     * value. The source must contain startintdate and expiredate.
     */
    protected DataSet covertTerm(DataSet source) {
        final RowMeta rowMeta = source.getRowMeta();
        source = source.map(new MapFunction() {
            public Object[] map(Row row) {
                List<Object> rowInfo = new ArrayList<>(20);
                for (String fieldName : rowMeta.getFieldNames()) {
                    if ("term".equals(fieldName) && EmptyUtil.isNoEmpty(row.getDate("startintdate")) && EmptyUtil.isNoEmpty(row.getDate("expiredate"))) {
                        String term = DateUtils.getDiff_ymd(row.getDate("startintdate"), row.getDate("expiredate"));
                        rowInfo.add(term);
                    } else if ("residueterm".equals(fieldName) && EmptyUtil.isNoEmpty(row.getDate("expiredate"))) {
                        String residueterm = DateUtils.getDiff_ymd(AbstractFinanceFieldConvert.this.queryDate, row.getDate("expiredate"));
                        rowInfo.add(residueterm);
                    } else {
                        rowInfo.add(row.get(fieldName));
                    }
                }

                return rowInfo.toArray();
            }

            public RowMeta getResultRowMeta() {
                // Reuses the input RowMeta, so the computed strings go into the existing term and
                // residueterm columns.
                return rowMeta;
            }
        });
        return source;
    }

    protected abstract DataSet covertInterestType(DataSet source);

    protected abstract DataSet covertBasis(DataSet source);

    /**
     * Among rate-adjustment entries effective on or before queryDate, picks the latest effect date
     * per loan bill. It then joins back on id and effect date to fetch that entry's yearly rate.
     * Loans with no such entry get loanrate 0.
     */
    protected DataSet covertLoanRate(DataSet source) {
        String[] fieldNames = source.getRowMeta().getFieldNames();
        QFilter qFilter = new QFilter("id", "in", this.ids);
        qFilter.and("rateadjust_entry.ra_effectdate", "<=", this.queryDate);
        DataSet resetRateBillSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "covertLoanRate", "cfm_loanbill", "id,rateadjust_entry.ra_yearrate as yearrate,rateadjust_entry.ra_effectdate as effectdate", qFilter.toArray(), null);
        // copy() is needed because resetRateBillSet is read again in the join on the next line.
        DataSet lastRateDate = resetRateBillSet.copy().select("id,effectdate").groupBy(new String[]{"id"}).max("effectdate").finish();
        resetRateBillSet = lastRateDate.leftJoin(resetRateBillSet).on("id", "id").on("effectdate", "effectdate").select(new String[]{"id", "effectdate"}, new String[]{"yearrate"}).finish();
        source = source.leftJoin(resetRateBillSet).on("id", "id").select(fieldNames, new String[]{"yearrate"}).finish().updateField("loanrate", "case when yearrate is null then 0 else yearrate end");
        source = source.removeFields(new String[]{"yearrate"});
        return source;
    }

    protected abstract DataSet covertFinanceMode(DataSet source);

    /**
     * Sums the repayment amounts from audited repayment bills dated on or before queryDate for
     * each loan bill. For example, repayments of 30 and 20 give repayedamount 50; with no
     * repayment it is 0.
     */
    protected DataSet covertRepayedAmount(DataSet source) {
        String[] fieldNames = source.getRowMeta().getFieldNames();
        QFilter qFilter = new QFilter("loans.e_loanbill", "in", this.ids);
        qFilter.and("bizdate", "<=", this.queryDate);
        qFilter.and("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        DataSet repaymentBills = QueryServiceHelper.queryDataSet(this.getClass().getName() + "covertRepayedAmount", "cfm_repaymentbill", "id,loans.e_loanbill as loanbillid,loans.e_repayamount as erepayamount", qFilter.toArray(), null);
        repaymentBills = repaymentBills.select("loanbillid,erepayamount").groupBy(new String[]{"loanbillid"}).sum("erepayamount").finish();
        source = source.leftJoin(repaymentBills).on("id", "loanbillid").select(fieldNames, new String[]{"erepayamount"}).finish().updateField("repayedamount", "case when erepayamount is null then 0 else erepayamount end");
        source = source.removeFields(new String[]{"erepayamount"});
        return source;
    }

    protected abstract DataSet covertResidueTerm(DataSet source);

    /**
     * No-op hook; the DataSet passes through unchanged unless a subclass overrides it.
     */
    protected DataSet covertIsEquity(DataSet source) {
        return source;
    }

    protected DataSet covertPerpetualbond(DataSet source) {
        return source;
    }

    protected DataSet covertRepayAmount(DataSet source) {
        // Both columns get the outstanding amount; for example, drawamount 100 and repayedamount
        // 50 give 50 in each.
        return source.updateFields(new String[]{"repayamount", "repayamountsum"}, new String[]{"drawamount-repayedamount", "drawamount-repayedamount"});
    }

    /**
     * Last hook in the chain, run after every field conversion; the default returns the input
     * unchanged.
     */
    protected DataSet afterConvert(DataSet source) {
        return source;
    }
}
