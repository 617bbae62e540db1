// Stand-in for the host platform's report show parameter (not the real product).
package kd.bos.report;

import kd.bos.form.FormShowParameter;

public class ReportShowParameter extends FormShowParameter {
}
