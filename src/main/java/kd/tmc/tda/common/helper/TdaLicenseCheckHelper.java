/*
 * Checks the current user's license for the app and the decision-analysis report object when a
 * form is about to open, and cancels the opening when there is none.
 */
package kd.tmc.tda.common.helper;

import kd.bos.context.RequestContext;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.license.LicenseServiceHelper;

/**
 * @description: 决策分析可视化报表证书检查工具类
 */
public class TdaLicenseCheckHelper {
    private static final Log logger = LogFactory.getLog(TdaLicenseCheckHelper.class);

    /**
     * 决策分析可视化报表证书检查，无证书时取消打开界面
     *
     * @param e 界面打开前事件参数
     */
    public static void checkTdaLicense(PreOpenFormEventArgs e) {
        // 检查当前用户的应用及业务对象证书
        LicenseCheckResult appBizLicense = LicenseServiceHelper.checkByAppAndBizObj("2MJROQZDFGEK", "tda_decisanlsresvisual", RequestContext.get().getCurrUserId());
        // Without a license, opening is cancelled and the message and form parameters from the
        // license result are passed on to the event.
        if (!appBizLicense.getHasLicense()) {
            logger.info("checkByAppAndBizObj fail");
            e.setCancel(true);
            e.setCancelMessage(appBizLicense.getMsg());
            e.setCancelFormShowParameter(appBizLicense.getCancelFormShowParameter());
        } else {
            logger.info("checkByAppAndBizObj pass");
        }
    }
}
