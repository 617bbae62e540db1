// Stand-in for the treasury base library's cash funds request (not the real product).
package kd.tmc.fbp.common.model.cash;

import java.util.Date;
import java.util.List;

/**
 * Stores the six constructor arguments in final fields, unchecked, and returns each as given from
 * its getter.
 */
public class CashFundsRequest {
    private final String algoKey;
    private final List<Long> orgIds;
    private final boolean includeLastYear;
    private final Date queryDate;
    private final Long baseCurrency;
    private final Long orgViewId;

    public CashFundsRequest(String algoKey, List<Long> orgIds, boolean includeLastYear, Date queryDate,
                            Long baseCurrency, Long orgViewId) {
        this.algoKey = algoKey;
        this.orgIds = orgIds;
        this.includeLastYear = includeLastYear;
        this.queryDate = queryDate;
        this.baseCurrency = baseCurrency;
        this.orgViewId = orgViewId;
    }

    public String getAlgoKey() {
        return algoKey;
    }

    public List<Long> getOrgIds() {
        return orgIds;
    }

    public boolean isIncludeLastYear() {
        return includeLastYear;
    }

    public Date getQueryDate() {
        return queryDate;
    }

    public Long getBaseCurrency() {
        return baseCurrency;
    }

    public Long getOrgViewId() {
        return orgViewId;
    }
}
