/*
 * Converts corporate bond records into the common finance field layout, tagging them with source
 * type 2 and financing mode 1. Most of the work is in covertOutGroup, which looks up each
 * creditor's business partner to find its internal company. From that it decides whether a row is
 * outside the group and which inner org the creditor maps to. Most other hooks pass fields
 * through, and afterConvert drops zero-rate rows unless containZeroRate is set.
 */
package kd.tmc.tda.common.helper;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class FinanceFieldCompanyConvert extends AbstractFinanceFieldConvert {

    public FinanceFieldCompanyConvert(DataSet source, Date queryDate) {
        super(source, queryDate);
    }

    @Override
    protected DataSet covertSourceType(DataSet source) {
        return source.updateField("sourcetype", "2");
    }

    @Override
    protected DataSet covertFinanceType(DataSet source) {
        return source;
    }

    @Override
    protected DataSet covertOutGroup(DataSet source) {
        String[] fieldNames = source.getRowMeta().getFieldNames();
        //找债权人对应的商务伙伴内部公司
        Set<Long> creditors = new HashSet<>(16);
        // Distinct creditor ids allow all business partners to be fetched in one query.
        for (Row row : source.copy().select("creditor").groupBy(new String[]{"creditor"}).finish()) {
            creditors.add(row.getLong("creditor"));
        }
        QFilter qFilter = new QFilter("id", "in", creditors);

        DataSet finorginfos = QueryServiceHelper.queryDataSet(this.getClass().getName() + "covertOutGroup", "bd_bizpartner",
                "id,internal_company.id as finorgid", qFilter.toArray(), null);
        // Creditors with no partner record, or with no internal company, get finorgid 0.
        source = source.leftJoin(finorginfos).on("creditor", "id")
                .select(fieldNames, new String[]{"finorgid"}).finish()
                .updateField("finorgid", "case when finorgid is null then 0 else finorgid end");
        //外部机构和未关联内部公司的自定义债权人标记为集团外，其余不标记为集团外。
        source = source.addField("case when creditortype = 'other' or (creditortype = 'custom' and finorgid = 0) then 1 else 0 end", "isoutgroup");
        //债权人内部组织取关联的内部公司，内部单位直接取债权人
        source = source.updateField("creditorinnerorg", "finorgid");
        // Inner units are group orgs themselves, so the creditor id overrides the partner lookup.
        // This update must follow the previous one.
        source = source.updateField("creditorinnerorg", "case when creditortype = 'innerunit' then creditor else creditorinnerorg end");
        source = source.removeFields(new String[]{"finorgid"});
        return source;
    }

    @Override
    protected DataSet covertBankCate(DataSet source) {
        // This source carries no bank category, so constant placeholders are added.
        source = source.addField("0", "bankcate");
        source = source.addField("''", "bankcatename");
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
        //企业债数据的融资方式全部为融资
        source = source.addField("1", "financemode");
        return source;
    }

    @Override
    protected DataSet covertResidueTerm(DataSet source) {
        //直接传
        return source;
    }

    @Override
    protected DataSet covertCreditortype(DataSet source) {
        //直接传
        return source;
    }

    @Override
    protected DataSet covertTextCreditor(DataSet source) {
        //直接传
        return source;
    }

    @Override
    protected DataSet afterConvert(DataSet source) {
        // Zero-rate rows are kept only when containZeroRate is set; otherwise rows with loanrate 0
        // or below are dropped.
        if (containZeroRate) {
            return source;
        }
        return source.filter("loanrate > 0");
    }
}
