/*
 * Routes financing rows to one field converter per loan type, each given the same query date, and
 * unions the converted parts into one data set.
 */
package kd.tmc.tda.common.helper;

import java.util.Date;

import kd.bos.algo.DataSet;

public class FinanceDataHandle {
	
	private DataSet source;
	
	private Date queryDate;

	public FinanceDataHandle(DataSet source, Date queryDate) {
		this.source = source;
		this.queryDate = queryDate;
	}

	public DataSet handleConvert() {
		DataSet[] splitResult = splitFinanceData();
		DataSet result = new FinanceFieldBankConvert(splitResult[0], queryDate).convertSource();
		DataSet result1 = new FinanceFieldCompanyConvert(splitResult[1], queryDate).convertSource();
		DataSet result2 = new FinanceFieldBondConvert(splitResult[2], queryDate).convertSource();
		DataSet result3 = new FinanceFieldBankSyndicateConvert(splitResult[3], queryDate).convertSource();
		return result.union(result1, result2, result3);
	}
	
	
	private DataSet[] splitFinanceData() {
		// With the remainder flag false the parts follow the filter order (loan, entrust or ec,
		// bond, sl), which is the order in which handleConvert reads indexes 0 to 3.
		return source.splitByFilter(new String[] { "loantype = 'loan'", "loantype in ('entrust','ec')", "loantype = 'bond'", "loantype = 'sl'" }, false);
	}
	
	
	
}
