/*
 * Checks how MetaToDetailPluginMap maps a report entity to the detail plug-in it drills to, a pair
 * of class name and report title. A report without its own entry returns null and is resolved
 * through getSamePluginMap to a main report that has one.
 */
package kd.tmc.tda.common.constant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.algo.olap.util.Pair;

class MetaToDetailPluginMapTest {

    /**
     * getPluginInfo returns a map whose PLUGIN value is the pair; the cast is unchecked, and an
     * entity without an entry would fail here on null.
     */
    private static Pair<String, String> plugin(String entity) {
        return (Pair<String, String>) MetaToDetailPluginMap.getPluginInfo(entity).get(MetaToDetailPluginMap.PLUGIN);
    }

    @Test
    void aReportDrillsToItsDetailPluginDirectlyOrThroughItsMainReport() {
        assertEquals("kd.tmc.tda.report.note.data.PayBillBalanceDetailDataListPlugin", plugin("tda_paybillsumrpt").getValue0());
        assertEquals("应付票据余额明细表", plugin("tda_paybillsumrpt").getValue1());
        assertNull(MetaToDetailPluginMap.getPluginInfo("tda_draftbill_accprpt_paybill"));
        String main = MetaToDetailPluginMap.getSamePluginMap().get("tda_draftbill_accprpt_paybill");
        assertEquals(plugin("tda_paybillsumrpt"), plugin(main));
        assertEquals("kd.tmc.tda.report.interloan.data.InterLoanCreditDetailDataListPlugin",
                plugin(MetaToDetailPluginMap.getSamePluginMap().get("tda_bortermrpt_credit")).getValue0());
        // Every same-plugin entry must name a report that has its own plugin entry; the key is the
        // failure message, so a broken entry can be found by name.
        for (Map.Entry<String, String> same : MetaToDetailPluginMap.getSamePluginMap().entrySet()) {
            assertTrue(MetaToDetailPluginMap.getPluginMap().containsKey(same.getValue()), same.getKey());
        }
    }
}
