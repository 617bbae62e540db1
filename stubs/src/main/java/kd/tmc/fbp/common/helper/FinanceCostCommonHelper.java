// Stand-in for the treasury base library's financing cost data source (not the real product).
package kd.tmc.fbp.common.helper;

import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.model.tda.finance.FinCostRequest;

public class FinanceCostCommonHelper {
    public static DataSet getAllViewData(FinCostRequest request) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static QFilter getQFilter(List<Long> orgIds, Date startDate, Date endDate, boolean containCompany,
                                     boolean containSettle) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static QFilter getLeaseQFilter(List<Long> orgIds, Date startDate, Date endDate) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static QFilter getSlQFilter(List<Long> orgIds, Date startDate, Date endDate) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static DataSet splitBankcateData(QFilter slFilter, DataSet ds) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
