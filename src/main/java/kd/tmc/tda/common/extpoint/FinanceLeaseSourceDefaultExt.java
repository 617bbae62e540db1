/*
 * Default finance-lease source, which supplies "fa_lease_contract" as the form id.
 */
package kd.tmc.tda.common.extpoint;

import kd.sdk.tmc.tda.extpoint.finance.IFinanceLeaseSourceInterface;

/**
 * 融资租赁默认实现取标准融资租赁合同。
 */
public class FinanceLeaseSourceDefaultExt implements IFinanceLeaseSourceInterface {

    @Override
    public String getFormId() {
        return "fa_lease_contract";
    }
}
