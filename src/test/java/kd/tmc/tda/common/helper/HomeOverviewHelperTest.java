/*
 * Checks how HomeOverviewHelper fills the home page's query parameters. The seed sets the request
 * org to G and gives user u1 a default set with the test view and amount unit 10000. It also adds
 * view 8, whose only structure row makes S its root. Each test switches the current user in
 * RequestContext before calling getParamMap. u1 gets everything from the default set; a user
 * without one gets an exception unless the app parameter turns on the shared view.
 */
package kd.tmc.tda.common.helper;

import static kd.tmc.tda.common.TestData.ORGS;
import static kd.tmc.tda.common.TestData.id;
import static kd.tmc.tda.common.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.EntityStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.tda.common.TestData;

/** User u1 has a default set on view V1; another user has none, and the shared view 8 has root B without a base currency. */
class HomeOverviewHelperTest {
    /**
     * Id of u1; user + 1 stands for a user with no default set.
     */
    private static long user;

    @BeforeAll
    static void seed() {
        TestData.seed();
        RequestContext.get().setOrgId(id("G"));
        user = (Long) save("bos_user", "name", "u1").getPkValue();
        save("tda_userdefaultset", "user", EntityStore.get("bos_user", user), "orgview", TestData.view, "amountunit", "10000");
        DynamicObject shared = BusinessDataServiceHelper.newDynamicObject("fbd_companysysviewsch");
        // A fixed id, so the tests can refer to the shared view as 8.
        shared.set("id", 8L);
        SaveServiceHelper.save(new DynamicObject[]{shared});
        DynamicObject root = save("bos_org", "number", "S", "name", "S");
        // A null parent makes S the root of view 8; S has no base currency.
        save("bos_org_structure", "view", shared, "org", root, "parent", null);
    }

    @Test
    void homeParametersComeFromTheUsersDefaultSet() {
        // The default set is looked up for the current user, so the user is set first.
        RequestContext.get().setCurrUserId(user);
        assertEquals(TestData.view.getPkValue(), TdaCommonHelper.getCurrentUserDefaultSet().getDynamicObject("orgview").getPkValue());
        Map<String, Object> params = HomeOverviewHelper.getParamMap();
        assertEquals(TestData.view.getPkValue(), ((DynamicObject) params.get("orgview")).getPkValue());
        assertEquals(id("G"), ((DynamicObject) params.get("org")).getPkValue());
        assertEquals(TestData.cny.getPkValue(), ((DynamicObject) params.get("currency")).getPkValue());
        assertEquals("10000", params.get("amountunit"));
        assertEquals(TestData.cny.getPkValue(), TdaCommonHelper.getDefaultCurrencyByOrg(id("A1")));
        // A null view gives no root org.
        assertNull(TdaCommonHelper.getRootPermOrgIdByOrgView(null));
    }

    @Test
    void withoutADefaultSetTheSharedViewIsUsedOnlyWhenTheParameterIsOn() {
        RequestContext.get().setCurrUserId(user + 1);
        // With no default set and the app parameter off, getParamMap fails.
        KDBizException noView = assertThrows(KDBizException.class, HomeOverviewHelper::getParamMap);
        assertEquals("你没有配置默认查询的组织视图或货币单位，请进入资源可视主题设置查询信息，再刷新本主页即可。", noView.getMessage());
        save("tmc_appparameter", "appid", "2MJROQZDFGEK", "org", ORGS.get("G"), "name", "isenabledefaultorgview", "value", "true");
        // Passing its own map lets the test read what was filled before the exception: view 8 and
        // its root S, but no currency, since S has none.
        Map<String, Object> params = new HashMap<>();
        assertThrows(KDBizException.class, () -> HomeOverviewHelper.getParamMap(params));
        assertEquals(8L, ((DynamicObject) params.get("orgview")).getPkValue());
        assertEquals("S", ((DynamicObject) params.get("org")).getString("number"));
        assertFalse(params.containsKey("currency"));
        // An org without a base currency gives 0.
        assertEquals(0L, TdaCommonHelper.getDefaultCurrencyByOrg((Long) ((DynamicObject) params.get("org")).getPkValue()));
    }

    @Test
    void drillFromHomePassesOnTheHomeQuery() {
        ReportShowParameter home = new ReportShowParameter();
        home.getCustomParams().put("home", "1");
        home.getCustomParams().put("homePageQueryParamOrgViewId", 8L);
        home.getCustomParams().put("other", "x");
        ReportShowParameter next = new ReportShowParameter();
        HomeOverviewHelper.hyperLinkClickFromHome(() -> home, next);
        // Only three values carry over: the home flag, the home view id and a query date (null
        // here, as the home form has none). "other" is dropped, and "1" becomes true.
        assertEquals("{home=true, homePageQueryParamOrgViewId=8, homePageQueryParamQueryDate=null}", new java.util.TreeMap<>(next.getCustomParams()).toString());
        ReportShowParameter notHome = new ReportShowParameter();
        // A source form without the home flag passes nothing on.
        HomeOverviewHelper.hyperLinkClickFromHome(ReportShowParameter::new, notHome);
        assertEquals(0, notHome.getCustomParams().size());
    }
}
