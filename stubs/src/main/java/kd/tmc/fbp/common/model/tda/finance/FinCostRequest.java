// Stand-in for the treasury base library's financing cost request (not the real product).
package kd.tmc.fbp.common.model.tda.finance;

import java.util.Date;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * Stores the constructor arguments in final fields, unchecked, and returns each as given; the
 * six-argument constructor leaves the lease filter null.
 */
public class FinCostRequest {
    private final String algoKey;
    private final Date queryDate;
    private final Long baseCurrency;
    private final Long orgViewId;
    private final List<Object[]> dateList;
    private final QFilter filter;
    private final QFilter leaseFilter;

    public FinCostRequest(String algoKey, Date queryDate, Long baseCurrency, Long orgViewId, List<Object[]> dateList,
            QFilter filter) {
        this(algoKey, queryDate, baseCurrency, orgViewId, dateList, filter, null);
    }

    public FinCostRequest(String algoKey, Date queryDate, Long baseCurrency, Long orgViewId, List<Object[]> dateList,
            QFilter filter, QFilter leaseFilter) {
        this.algoKey = algoKey;
        this.queryDate = queryDate;
        this.baseCurrency = baseCurrency;
        this.orgViewId = orgViewId;
        this.dateList = dateList;
        this.filter = filter;
        this.leaseFilter = leaseFilter;
    }

    public String getAlgoKey() {
        return algoKey;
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

    public List<Object[]> getDateList() {
        return dateList;
    }

    public QFilter getFilter() {
        return filter;
    }

    public QFilter getLeaseFilter() {
        return leaseFilter;
    }
}
