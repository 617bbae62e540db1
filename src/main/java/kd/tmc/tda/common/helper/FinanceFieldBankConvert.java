/*
 * Converts loan rows into analysis fields for cooperating-bank and account analysis by looking up
 * each creditor in the financial institution master data. The constructor reads the distinct
 * creditors once and keeps their institution records in finOrgSet, and each step that needs them
 * joins a copy. This class changes only source type, out-of-group flag, inner org, creditor type,
 * bank category and financing mode; its other overridden steps return their input. afterConvert
 * drops zero-rate loans unless they are allowed.
 */
package kd.tmc.tda.common.helper;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 合作银行，账户分析取数，字段转换类。将原始业务字段转换为分析字段
 */
public class FinanceFieldBankConvert extends AbstractFinanceFieldConvert {

	/**
	 * 金融机构id，对应组织id，所属行业分类及名称，类型
	 */
	protected DataSet finOrgSet;

	public FinanceFieldBankConvert(DataSet source, Date queryDate) {
		super(source, queryDate);
		Set<Long> creditors = new HashSet<>(16);

		// Reads a copy so the source passed to the base class stays unread; grouping yields each
		// creditor once.
		for (Row row : source.copy().select("creditor").groupBy(new String[]{"creditor"}).finish()) {
			creditors.add(row.getLong("creditor"));
		}
		QFilter qFilter = new QFilter("id", "in", creditors);
		// Rows are keyed by institution id, which covertOutGroup and covertBankCate match against
		// creditor.
		finOrgSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + "covertOutGroup", "bd_finorginfo",
				"id,org.id as finorgid,bank_cate.id as bankcate,bank_cate.name as bankcatename,finorgtype.type as banktype",
				qFilter.toArray(), null);
	}

	@Override
	protected DataSet covertSourceType(DataSet source) {
		return source.updateField("sourcetype", "0");
	}

	@Override
	protected DataSet covertFinanceType(DataSet source) {
		return source;
	}

	/**
	 * 是否组外：债权人类型=银行，或债权人类型=金融机构且找不到对应组织时为1，否则为0。
	 * 内部组织取债权人对应金融机构的组织，找不到时为0；
	 * 有内部组织且金融机构类型为3时，债权人类型改为fincom。
	 */
	@Override
	protected DataSet covertOutGroup(DataSet source) {
		String[] fieldNames = source.getRowMeta().getFieldNames();
		// Creditors without an institution record get finorgid 0. A finorg creditor whose
		// institution has org 100 and type '3' gets isoutgroup 0, creditorinnerorg 100 and
		// creditortype fincom, while a bank creditor is always out of group.
		source = source.leftJoin(finOrgSet.copy()).on("creditor", "id")
				.select(fieldNames, new String[]{"finorgid", "banktype"}).finish()
				.updateField("finorgid", "case when finorgid is null then 0 else finorgid end");
		//银行匹配是否组外
		source = source.addField("case when creditortype = 'bank' or (creditortype = 'finorg' and finorgid = 0) then 1 else 0 end", "isoutgroup");
		//内部组织
		source = source.updateField("creditorinnerorg", "case when  finorgid = 0 then 0 else finorgid end");
		//类型
		source = source.updateField("creditortype", "case when creditorinnerorg > 0 and banktype = '3' then 'fincom' else creditortype end");
		// Temporary join columns are removed, so the output gains only isoutgroup.
		source = source.removeFields(new String[]{"finorgid", "banktype"});
		return source;
	}

	@Override
	protected DataSet covertCreditortype(DataSet source) {
		return source;
	}

	/**
	 * 行业分类 银行取债权人对应的金融机构的行业分类，
	 * 有些债权人不是金融机构，取不到行业分类，行业分类值为0
	 * 非银行取0
	 */
	@Override
	protected DataSet covertBankCate(DataSet source) {
		String[] fieldNames = source.getRowMeta().getFieldNames();
		source = source.leftJoin(finOrgSet.copy()).on("creditor", "id")
				.select(fieldNames, new String[]{"bankcate", "bankcatename"}).finish()
				.updateField("bankcate", "case when bankcate is null then 0 else bankcate end");

		// Only bank creditors keep the looked-up category; bankcatename stays as joined.
		source = source.updateField("bankcate", "case when creditortype = 'bank'  then bankcate else 0 end");
		return source;
	}

	@Override
	protected DataSet covertRegion(DataSet source) {
		return source;
	}

	@Override
	protected DataSet covertDrawAmount(DataSet source) {
		return source;
	}

	@Override
	protected DataSet covertStartIntDate(DataSet source) {
		return source;
	}

	@Override
	protected DataSet covertInterestType(DataSet source) {
		return source;
	}

	@Override
	protected DataSet covertBasis(DataSet source) {
		return source;
	}

	@Override
	protected DataSet covertFinanceMode(DataSet source) {
		//融资模式	融资单据的 债权人类型=结算中心，默认选择该值，否则为“一般融资”
		source = source.addField("case when creditortype = 'settlecenter' then 1 else 0 end", "financemode");
		return source;
	}

	@Override
	protected DataSet covertResidueTerm(DataSet source) {
		return source;
	}

	@Override
	protected DataSet covertTextCreditor(DataSet source) {
		return source;
	}

	/**
	 * 是否包含0利率，包含：不筛选。不包含：筛选利率>0
	 */
	@Override
	protected DataSet afterConvert(DataSet source) {
		if (containZeroRate) {
			return source;
		}
		return source.filter("loanrate > 0");
	}

}
