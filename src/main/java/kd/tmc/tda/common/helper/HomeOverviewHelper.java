/*
 * Collects the default query parameters for the home page, and carries home-page parameters over
 * when the user drills through. The org view and amount unit come from the current user's
 * tda_userdefaultset record. If there is no record, the view is the system shared view when the
 * TDA parameter isenabledefaultorgview is on, and the amount unit is the default one. From the
 * view it finds the root permitted org, loads that org's record and base currency, and sets today
 * as the query date. Any missing piece stops it with a KDBizException.
 */
package kd.tmc.tda.common.helper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.report.IReportView;
import kd.bos.report.ReportShowParameter;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcParameterHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

public class HomeOverviewHelper {


    /**
     * 首页纯绘图插件参数map
     */
    public static Map<String, Object> getParamMap() {
        // The second overload puts at most five entries (orgview, org, currency, querydate,
        // amountunit) into this map.
        Map<String, Object> paramMap = new HashMap<>(8);
        getParamMap(paramMap);

        return paramMap;
    }

    /**
     * Fills the caller's map in place and does nothing for a null map. The map can be left partly
     * filled when a later check throws: orgview is put before the org and currency checks.
     */
    public static void getParamMap(Map<String, Object> paramMap) {
        if (paramMap == null) {
            return;
        }
        long userId = RequestContext.get().getCurrUserId();
        QFilter filter = new QFilter("user.id", "=", userId);
        DynamicObject userDefaultSet = TmcDataServiceHelper.loadSingleFromCache("tda_userdefaultset", filter.toArray());
        DynamicObject orgView;
        String amountUnit;
        if (userDefaultSet != null) {
            orgView = userDefaultSet.getDynamicObject("orgview");
            amountUnit = userDefaultSet.getString("amountunit");
        } else {
            // This parameter is read for the org of the current request, not for any org from the
            // view.
            boolean defaultView = TmcParameterHelper.getAppBoolParameter(TmcAppEnum.TDA.getId(), RequestContext.get().getOrgId(), "isenabledefaultorgview");
            // 启用默认组织视图参数时取系统共享视图作为默认组织视图
            orgView = defaultView ?
                    TmcDataServiceHelper.loadSingleFromCache(TdaCommonHelper.DEFAULT_FUN_ORG_VIEW_ID, "fbd_companysysviewsch") : null;
            // The fallback amount unit is always this fixed string.
            amountUnit = TdaCommonHelper.DEFAULT_AMOUNT_UNIT;
        }
        // A user record with an empty amount unit also fails here, even if its org view is set.
        if (orgView == null || EmptyUtil.isEmpty(amountUnit)) {
            throw new KDBizException(ResManager.loadKDString("你没有配置默认查询的组织视图或货币单位，请进入资源可视主题设置查询信息，再刷新本主页即可。", "HomeOverviewPlugin_2", "tmc-tda-common"));
        }
        paramMap.put("orgview", orgView);

        // The root org comes from the chosen view's id; a view with no permitted root org yields
        // null and stops here.
        Long orgId = TdaCommonHelper.getRootPermOrgIdByOrgView(orgView.getLong("id"));
        if (orgId == null) {
            throw new KDBizException(ResManager.loadKDString("组织为空。", "HomeOverviewPlugin_1", "tmc-tda-common"));
        }
        DynamicObject org = TmcDataServiceHelper.loadSingleFromCache(orgId, "bos_org");
        paramMap.put("org", org);
        // The base currency is looked up for the root org, not for the request org.
        DynamicObject currency = TmcBusinessBaseHelper.getBaseCurrency(orgId);
        if (currency == null) {
            throw new KDBizException(ResManager.loadKDString("请设置币种本位币。", "HomeOverviewPlugin_3", "tmc-tda-common"));
        }
        paramMap.put("currency", currency);

        paramMap.put("querydate", DateUtils.getCurrentDate());
        paramMap.put("amountunit", amountUnit);
    }

    /**
     * 如果是从首页穿透进来的，则新页面点击穿透也必须将首页的参数往下传递
     */
    public static void hyperLinkClickFromHome(IReportView currentView, ReportShowParameter rsp){
        Map<String, Object> currentParams=currentView.getFormShowParameter().getCustomParams();
        // Nothing is copied unless the current page was itself opened with a "home" parameter.
        if (currentParams.containsKey("home")){
            Map<String, Object> params = rsp.getCustomParams();
            params.put("home", Boolean.TRUE);
            // These values are copied as they stand; if the current page lacks them, null is put.
            params.put("homePageQueryParamOrgViewId", currentParams.get("homePageQueryParamOrgViewId"));
            params.put("homePageQueryParamQueryDate", currentParams.get("homePageQueryParamQueryDate"));
        }
    }

}
