// Stand-in for an extension-point interface that customers implement (not the real product).
package kd.sdk.tmc.tda.extpoint.transdetail;

import kd.bos.orm.query.QFilter;

public interface ITransDetailGetDataInterface {
    /** A filter added to the transaction-detail filter. */
    QFilter getExtendFilter();
}
