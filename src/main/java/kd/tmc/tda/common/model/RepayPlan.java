/*
 * Holds one repayment plan (an amount to be spread over dated rows) and reconciles its rows with
 * that amount. Callers add rows with add(), then call build() once, then read getRepayPlanRows().
 * add() keeps at most one row per repayment date and sums row amounts into allExdrawAmount only
 * until build() runs. build() compares that sum with repayAmount and then zeroes, tops up or
 * truncates the rows so that their amounts add up to repayAmount.
 */
package kd.tmc.tda.common.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RepayPlan {
    private Long id;
    
    /**
     * 查询日期
     */
    private Date queryDate;
    
    /**
     * 价值量
     */
    private BigDecimal repayAmount;
    
    /**
     * 永续债
     */
    private Boolean perpetualbond;

    /**
     * 到期日
     */
	private Date expireDate;
    
    /**
     * 每个还款计划，都有N笔还款明细
     */
    private List<RepayPlanRow> repayPlanRows = new ArrayList<>(32);
    
    /**
     * 所有明细（还款计划）的打款金额总额
     */
    private BigDecimal allExdrawAmount = BigDecimal.ZERO;
    
    /**
     * 此对象是否已经被build了
     */
    private boolean isBuild = false; 
    
    public RepayPlan(Long id, Date queryDate, BigDecimal repayAmount, Boolean perpetualbond, Date expireDate) {
    	this.id = id;
        this.queryDate = queryDate;
        this.repayAmount = repayAmount;
        this.perpetualbond = perpetualbond;
		this.expireDate = expireDate;
    }
    
    /**
     * 增加一条明细，还款日相同的明细只保留第一条
     * @param repayPlanRow
     */
    public void add(RepayPlanRow repayPlanRow) {
        // A row is dropped when any stored row has an equal repayment date; Date.equals compares
        // milliseconds, so two dates on the same day with different times both stay.
        boolean isAdd = true;
        if (!repayPlanRows.isEmpty()) {
            for (RepayPlanRow planRow : repayPlanRows) {
               if (planRow.getExrepaymentDate().equals(repayPlanRow.getExrepaymentDate())) {
                   isAdd = false;
                   break;
               }
            }
        }
        // Only accepted rows feed the total, so a rejected duplicate never inflates
        // allExdrawAmount.
        if (isAdd) repayPlanRows.add(repayPlanRow);
        // build之后新增的明细不再计入打款总额
        if (isAdd && !isBuild) this.allExdrawAmount = allExdrawAmount.add(repayPlanRow.getExdrawAmount());
    }

    /**
     * 将持仓或上期余额，按照到期日、明细金额（打款金额）进行填充
     * 注意：build之后再add的明细不计入打款总额
     */
    public RepayPlan build() {
        // A second call returns the same instance unchanged, so row amounts are never cut or
        // topped up twice.
        if (this.isBuild) return this; // 避免重复构建
        
        // The flag is set before the add() call below, so that row is stored but not added to
        // allExdrawAmount.
        this.isBuild = true;
        
        // Exactly one case runs: no list gives a single row dated at expireDate; a negative
        // repayAmount moves everything onto the last row; a sum equal to repayAmount changes
        // nothing; a smaller sum gets an extra row for the difference, dated at queryDate and
        // appended directly, so it skips the date check and is not added to the total; a larger
        // sum is cut down below.
        if (this.repayPlanRows == null)
        {
            this.repayPlanRows = new ArrayList<>(2);
            add(new RepayPlanRow(this.repayAmount,this.expireDate,this.queryDate));
        }
        else if (this.repayAmount.compareTo(BigDecimal.ZERO) < 0) {
            // With repayAmount -50 and three rows, the amounts become 0, 0 and -50; with no rows
            // nothing changes.
            for (int i = 0; i < this.repayPlanRows.size(); i++) {
                RepayPlanRow row = this.repayPlanRows.get(i);
                if (i == (this.repayPlanRows.size()-1)) {
                    //负值：全部计入最后一条明细，其余明细置零
                    row.setExdrawAmount(this.repayAmount);
                } else {
                    row.setExdrawAmount(BigDecimal.ZERO);
                }
            }
        } else if (this.allExdrawAmount.compareTo(this.repayAmount) == 0) {
            //已还清的，不用再做填充(已经填充)
        } else if (this.allExdrawAmount.compareTo(this.repayAmount) < 0) {
            // 正值：差额按查询日补一条明细
            // 金额相差的数据，还是要填充到还款计划中，否则无法求和
            this.repayPlanRows.add(new RepayPlanRow(this.repayAmount.subtract(this.allExdrawAmount), this.queryDate, this.queryDate));
        } else {
            // 正值：截取至持仓金额
            BigDecimal amount = BigDecimal.ZERO;
            // Marks whether the one partial row has been cut yet; every over-limit row after it is
            // set to zero.
            boolean flag = true;
            for (int i = 0; i < this.repayPlanRows.size(); i++) {
                RepayPlanRow row = this.repayPlanRows.get(i);
                BigDecimal exdrawAmount = row.getExdrawAmount();
                BigDecimal temp = amount.add(exdrawAmount);
                // Rows are kept whole while the running sum stays within repayAmount. With
                // repayAmount 100 and rows 40, 50, 30: 40 and 90 fit, 120 does not, so the third
                // row becomes 10.
                if (this.repayAmount.compareTo(temp) >= 0) {
                    amount = temp;
                } else {
                    if (flag) { //打款金额截取：保证整个还款计划的打款金额之和与价值量相等
                        // The remainder fills the running sum exactly to repayAmount, so later
                        // rows with positive amounts always go past it and are zeroed.
                        BigDecimal subtract = this.repayAmount.subtract(amount);
                        amount = amount.add(subtract);
                        row.setExdrawAmount(subtract);
                        flag = false;
                    } else {
                        row.setExdrawAmount(BigDecimal.ZERO);
                    }
                }
            }
        }
        
        return this;
    }

    /**
     * Returns the internal list itself, so changes made through it change this plan.
     */
    public List<RepayPlanRow> getRepayPlanRows() {
        return repayPlanRows;
    }
    
    public boolean isBuild() {
        return this.isBuild;
    }

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Boolean getPerpetualbond() {
		return perpetualbond;
	}

	public void setPerpetualbond(Boolean perpetualbond) {
		this.perpetualbond = perpetualbond;
	}
}
