/*
 * Tests that a basic-parameter settings form is filled by position from the JSON array in the
 * record's params_tag. Building the form may write the array back, padded with null or cut to the
 * form's property count. The file also covers BasicParamHelper's generic reads, which return null
 * or false when no record or key exists, and the page-cache change check.
 */
package kd.tmc.tda.common.helper;

import static kd.tmc.tda.common.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.servicehelper.EntityStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class BasicParamSetFormDataHelperTest {

    /**
     * Reloads the record from the store, so the assertions see what building the form wrote, not
     * the in-memory object.
     */
    private static String stored(DynamicObject param) {
        return EntityStore.get("tda_param_basic", param.getPkValue()).getString("params_tag");
    }

    @Test
    void settingsFormRealignsStoredValuesToItsPropertiesAndSavesThemBack() {
        // The stored array holds two values. By position, "30" goes to dormantrange and "all" to
        // acctrange.
        DynamicObject param = save("tda_param_basic", "name", "tda_acct_queryparamset", "params_tag", "{\"data\":[\"30\",\"all\"]}");
        // With 1 the form is filled but the stored text stays as it was. The call with 0 below
        // pads it with null for the third property.
        DynamicObject form = BasicParamSetFormDataHelper.buildBasicParamSetForm("tda_acct_queryparamset", 1);
        assertEquals("all", form.getString("acctrange"));
        assertEquals("{\"data\":[\"30\",\"all\"]}", stored(param));

        form = BasicParamSetFormDataHelper.buildBasicParamSetForm("tda_acct_queryparamset", 0);
        assertEquals("30", form.getString("dormantrange"));
        assertNull(form.get("issettlementcenter"));
        assertEquals("{\"data\":[\"30\",\"all\",null]}", stored(param));
        // No record exists for this parameter, so no form is built.
        assertNull(BasicParamSetFormDataHelper.buildBasicParamSetForm("tda_finance_param", 0));

        // A null element leaves its property null while the later values keep their positions.
        param.set("params_tag", "{\"data\":[null,\"dormant\"]}");
        SaveServiceHelper.save(new DynamicObject[]{param});
        form = BasicParamSetFormDataHelper.buildBasicParamSetForm("tda_acct_queryparamset", 0);
        assertNull(form.get("dormantrange"));
        assertEquals("dormant", form.getString("acctrange"));
        assertEquals("{\"data\":[null,\"dormant\",null]}", stored(param));

        // A change from null to "a" counts as a change; a change from "" to null does not.
        assertTrue(BasicParamSetFormDataHelper.getPageCacheChangeDataTrue(new PropertyChangedArgs(new ChangeData(null, "a"))));
        assertFalse(BasicParamSetFormDataHelper.getPageCacheChangeDataTrue(new PropertyChangedArgs(new ChangeData("", null))));
    }

    @Test
    void genericReadsGiveTheStoredValueOrNothing() {
        // With no record yet, the generic read gives null and the boolean read gives false.
        assertNull(BasicParamHelper.getBasicParamGenericConfigs("tda_finance_param", "financebiz"));
        assertFalse(BasicParamHelper.getAppBooleamParameter("tda_finance_param", "enableoffsetshow"));
        DynamicObject param = save("tda_param_basic", "name", "tda_finance_param", "params_tag", "{\"data\":[\"loan,bond\",true,\"dropped\"]}");
        assertEquals("loan,bond", BasicParamHelper.getBasicParamGenericConfigs("tda_finance_param", "financebiz"));
        assertEquals("{\"data\":[\"loan,bond\",true]}", stored(param));
        assertTrue(BasicParamHelper.getAppBooleamParameter("tda_finance_param", "enableoffsetshow"));
        // A key the parameter does not define gives null.
        assertNull(BasicParamHelper.getBasicParamGenericConfigs("tda_finance_param", "other"));
    }
}
