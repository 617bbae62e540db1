/*
 * Extends the bank conversion for syndicated loans, whose rows carry one participating bank's
 * apportioned principal in edrawamount plus its e-prefixed bank fields. Rows with edrawamount null
 * keep their values.
 */
package kd.tmc.tda.common.helper;

import java.util.Date;

import kd.bos.algo.DataSet;

/**
 * 合作银行（含银团贷款），字段转换类。将原始业务字段转换为分析字段
 */
public class FinanceFieldBankSyndicateConvert extends FinanceFieldBankConvert {
	public FinanceFieldBankSyndicateConvert(DataSet source, Date queryDate) {
		super(source, queryDate);
	}

	/**
	 * edrawamount 是否为空来判断是否是银团
	 */
	@Override
	protected DataSet afterConvert(DataSet source) {
		// The parent's zero-rate filter runs first. Repayments are scaled before drawamount is
		// overwritten, because the ratio needs the full amount: drawn 1000, share 400 and repaid
		// 250 give 100 repaid, 400 drawn and 300 remaining. The creditortype step reads the
		// already updated creditorinnerorg, so rows without ebanktype '3' keep their type.
		source = super.afterConvert(source);

		//累计还款
		source = source.updateField("repayedamount", "case when edrawamount is null then repayedamount " +
				"else repayedamount * (edrawamount / drawamount) end");
		//drawamount
		source = source.updateField("drawamount", "case when edrawamount is null then drawamount else edrawamount end");
		//剩余本金
		source = source.updateField("repayamount", "drawamount - repayedamount");
		//bankcate
		//字段值=if（《分摊本金》<>空，对应分行的《行业分类》，《行业分类》）
		source = source.updateField("bankcate", "case when edrawamount is null then bankcate else ebankcate end");
		source = source.updateField("bankcatename", "case when edrawamount is null then bankcatename else ebankcatename end");
		//textcreditor
		source = source.updateField("textcreditor", "case when edrawamount is null then textcreditor else ebankname end");
		//内部组织
		source = source.updateField("creditorinnerorg", "case when edrawamount is null then creditorinnerorg when ebankorg is null then 0L else ebankorg end");
		//类型
		source = source.updateField("creditortype", "case when creditorinnerorg > 0 and ebanktype = '3' then 'fincom' else creditortype end");

		return source;
	}




}
