/*
 * Checks the parameter helpers against stored data: the system parameter row in tda_sysparam with
 * its defaults, the finance flags parsed from the saved params of the tda_finance_param form, and
 * app parameters chosen by app id and org. Each test that writes data undoes it in a finally
 * block, either restoring the threshold or deleting the param row, so that the other tests still
 * see the defaults.
 */
package kd.tmc.tda.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.tda.common.TestData;

class SysParamHelperTest {

    @Test
    void defaultsAreSavedOnceAndAChangedValueIsReadBack() {
        assertEquals(1000000, SysParamHelper.getThresholdFlag());
        assertEquals(Integer.valueOf(60), SysParamHelper.getSysParamValue("querydatacachetime", Integer.class));
        // Two reads leave exactly one row, so the defaults are stored once and not once per read.
        assertEquals(1, QueryServiceHelper.query("tda_sysparam", "id", null).size());

        DynamicObject stored = BusinessDataServiceHelper.loadSingle("tda_sysparam", "id", null);
        stored.set("transdetailthreshold", 5);
        SaveServiceHelper.save(new DynamicObject[]{stored});
        // Reading again after the save gives 5, so the helper picks up the stored change rather
        // than the 1000000 it read before.
        try {
            assertEquals(5, SysParamHelper.getThresholdFlag());
        } finally {
            // Restored even when the assertion fails, so later tests read 1000000 again.
            stored.set("transdetailthreshold", 1000000);
            SaveServiceHelper.save(new DynamicObject[]{stored});
        }
    }

    @Test
    void financeFlagsReadTheCommaListOfTheFinanceParamForm() {
        // With no tda_finance_param row stored, the company flag reads false.
        assertFalse(TdaParameterHelper.getFinCompanyFlag());

        DynamicObject param = BusinessDataServiceHelper.newDynamicObject("tda_param_basic");
        param.set("name", "tda_finance_param");
        // The first entry of data is a comma list: the empty item and the null entry cause no
        // error, company and zerorate turn their flags on, and settlefin, which is absent, stays
        // off.
        param.set("params_tag", "{\"data\":[\"company,,zerorate\",null]}");
        SaveServiceHelper.save(new DynamicObject[]{param});
        try {
            assertTrue(TdaParameterHelper.getFinCompanyFlag());
            assertTrue(TdaParameterHelper.getFinZeroRateFlag());
            assertFalse(TdaParameterHelper.getFinSettleFinFlag());
        } finally {
            DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("tda_param_basic"), new Object[]{param.getPkValue()});
        }
    }

    @Test
    void appParametersAreReadForTheTdaAppWithTheOrgsOwnValueFirst() {
        // Org 0 holds the TDA app's default and org 7 its own value; TMC's batchsize of 9 belongs
        // to another app and must not be read.
        TestData.save("tmc_appparameter", "appid", TmcAppEnum.TDA.getId(), "org", 0L, "name", "showoffset", "value", "true");
        TestData.save("tmc_appparameter", "appid", TmcAppEnum.TDA.getId(), "org", 7L, "name", "showoffset", "value", "false");
        TestData.save("tmc_appparameter", "appid", TmcAppEnum.TMC.getId(), "org", 0L, "name", "batchsize", "value", "9");
        TestData.save("tmc_appparameter", "appid", TmcAppEnum.TDA.getId(), "org", 0L, "name", "batchsize", "value", "3");

        // Org 8 has no value of its own and falls back to org 0's true, while org 7 gets its own
        // false.
        assertTrue(TdaParameterHelper.getAppBoolParameter(8L, "showoffset"));
        assertFalse(TdaParameterHelper.getAppBoolParameter(7L, "showoffset"));
        // This gives 3 from TDA, not 9 from TMC; the int and string readers return the same stored
        // value.
        assertEquals(3, TdaParameterHelper.getAppIntParameter(8L, "batchsize"));
        assertEquals("3", TdaParameterHelper.getAppStringParameter(8L, "batchsize"));
        // A name with no row at all reads as false.
        assertFalse(TdaParameterHelper.getAppBoolParameter(8L, "missing"));
    }
}
