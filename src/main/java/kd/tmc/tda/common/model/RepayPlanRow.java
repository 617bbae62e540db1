/*
 * Holds one dated line of a repayment plan: an amount, the repayment date and the query date that
 * remaining-term text is measured from. RepayPlan reads and overwrites the amount while building.
 */
package kd.tmc.tda.common.model;

import java.math.BigDecimal;
import java.util.Date;

import kd.tmc.fbp.common.util.DateUtils;

public class RepayPlanRow {

    private BigDecimal exdrawAmount;
    
    /**
     * 还款日
     */
    private Date exrepaymentDate;
    
    private Date queryDate;
    
    public RepayPlanRow(BigDecimal exdrawAmount, Date exrepaymentDate, Date queryDate) {
    	// A null amount becomes zero, so RepayPlan can add and compare amounts without null
    	// checks.
    	if (exdrawAmount == null) {
    		exdrawAmount = BigDecimal.ZERO;
    	}
        this.exdrawAmount = exdrawAmount;
        this.exrepaymentDate = exrepaymentDate;
        this.queryDate = queryDate;
    }

    public BigDecimal getExdrawAmount() {
        return exdrawAmount;
    }

    public void setExdrawAmount(BigDecimal exdrawAmount) {
        this.exdrawAmount = exdrawAmount;
    }

    public Date getExrepaymentDate() {
        return exrepaymentDate;
    }

	public Date getQueryDate() {
		return queryDate;
	}

	public void setQueryDate(Date queryDate) {
		this.queryDate = queryDate;
	}
	
	public String getResidueterm(){
        // Dates are equal when their milliseconds match, which gives an empty string; a repayment
        // date before the query date gives the fixed text "-1d".
        if(exrepaymentDate == queryDate || exrepaymentDate.equals(queryDate) || exrepaymentDate.compareTo(queryDate) == 0){
            return "";
        } else if (exrepaymentDate.compareTo(queryDate) < 0){  //还款日早于查询日
            return "-1d";
        }
        // Otherwise the text is the year-month-day difference from queryDate to the repayment
        // date, as produced by DateUtils.getDiff_ymd.
        return DateUtils.getDiff_ymd(queryDate,getExrepaymentDate());
    }
    
}
