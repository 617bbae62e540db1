// Stand-in for the treasury base library's investment data source (not the real product).
package kd.tmc.fbp.common.helper;

import kd.bos.algo.DataSet;
import kd.tmc.fbp.common.model.tda.invest.InvestRequest;

public class InvestCommonHelper {
    public static DataSet getAllViewData(InvestRequest request) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
