// Stand-in for the treasury base library's currency conversion (not the real product).
package kd.tmc.fbp.common.helper;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;

public class AmountTransHelper {
    public static Long getBaseCurrency(Long orgViewId) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static DataSet tranDataSetRate(DataSet ds, Long orgViewId, Long baseCurrency, String currencyField,
                                          Set<String> amountFields, Date date) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static DataSet tranDataSetRate(DataSet ds, DataSet currencyDs, Long orgViewId, Long baseCurrency,
                                          String currencyField, Set<String> amountFields, Date date) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static DataSet dealRowOtherValue(DataSet ds, Map<String, Object> paramMap, Set<String> amountFields) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static Date getQueryDate(Map<String, Object> paramMap) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
