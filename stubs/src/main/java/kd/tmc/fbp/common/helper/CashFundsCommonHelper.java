// Stand-in for the treasury base library's cash funds data source (not the real product).
package kd.tmc.fbp.common.helper;

import kd.bos.algo.DataSet;
import kd.tmc.fbp.common.model.cash.CashFundsRequest;

public class CashFundsCommonHelper {
    public static DataSet getFundDatas(CashFundsRequest request) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static DataSet getTrendFundDatas(CashFundsRequest request) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
