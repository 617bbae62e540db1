// Stand-in for the host platform's licence service (not the real product). It always refuses: there is no licence here and
// nothing makes it pass.
package kd.bos.servicehelper.license;

import kd.bos.form.FormShowParameter;
import kd.bos.license.api.LicenseCheckResult;

public class LicenseServiceHelper {
    public static LicenseCheckResult checkByAppAndBizObj(String appId, String bizObject, long userId) {
        return new LicenseCheckResult(false, "No licence for " + bizObject + ".", new FormShowParameter());
    }
}
