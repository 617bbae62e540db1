// Stand-in for the host platform's report view (not the real product); the host hands one in.
package kd.bos.report;

import kd.bos.form.FormShowParameter;

public interface IReportView {
    FormShowParameter getFormShowParameter();
}
