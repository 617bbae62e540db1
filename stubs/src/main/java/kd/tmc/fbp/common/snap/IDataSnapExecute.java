// Stand-in for the treasury base library's snapshot data interface (not the real product).
package kd.tmc.fbp.common.snap;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;

public interface IDataSnapExecute {
    DataSet data(QFilter[] filters);

    DataSet data(String algoKey, String entityName, QFilter[] filters);
}
