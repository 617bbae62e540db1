// Stand-in for the host platform's form view (not the real product); the host hands one in.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {
    /** The control with this key, or null when the form has none. */
    Object getControl(String key);

    IDataModel getModel();
}
