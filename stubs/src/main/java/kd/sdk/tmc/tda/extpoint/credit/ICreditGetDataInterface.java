// Stand-in for an extension-point interface that customers implement (not the real product).
package kd.sdk.tmc.tda.extpoint.credit;

import kd.bos.orm.query.QFilter;

public interface ICreditGetDataInterface {
    /** A filter that replaces the default credit filter. */
    QFilter getTdaCreditExtendFilter(QFilter qFilter);
}
