/*
 * Drives ReportDesignControlHelper the way the designer page does: parse the page's JSON, build
 * the board record and then its chart records against that board, save both with a delete list,
 * and load the whole board back as JSON. Every test asserts either on that reloaded JSON or on
 * tda_largeboard and tda_diagram rows queried by billno. Each test uses its own billno, so records
 * from other tests in the shared store do not change its counts.
 */
package kd.tmc.tda.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.tmc.tda.common.TestData;

/** The designer page's calls: build the board and its charts from the page's JSON, save, load the board again. */
class ReportDesignControlHelperTest {

    @BeforeAll
    static void seed() {
        TestData.seed();
    }

    /**
     * Single-quoted JSON, which fastjson accepts; configtag is the value later found as the
     * board's billno.
     */
    private static String page(String billno) {
        return "{'configtag':'" + billno + "','name':'Board " + billno + "','versiondesc':'v1','ispublish':1,'themename':'Blue','background':'#fff'}";
    }

    /**
     * A bar chart whose content.series.color is what the edit tests change;
     * chartcontrol.userxindex is expected back as a top-level field of the loaded chart.
     */
    private static String chart(String id, String color) {
        return "{'id':'" + id + "','type':'bar','title':'" + id + "','name':'" + id + "','originname':'" + id + "','h':4,'w':6,'x':'0','y':'0',"
                + "'pluginname':'kd.x.CashPlugin','content':{'series':{'color':'" + color + "'}},'chartcontrol':{'userxindex':['org']}}";
    }

    /**
     * Chains the page's calls in order and returns the board as reloaded from storage, so
     * assertions see what was persisted, not the objects just built.
     */
    private static JSONObject save(String pageConfig, String charts, String deleted) {
        JSONObject json = JSON.parseObject("{'pageConfig':" + pageConfig + ",'itemList':[" + charts + "],'deleteList':[" + deleted + "]}");
        DynamicObject board = ReportDesignControlHelper.buildDesignConfigData(json);
        DynamicObjectCollection options = ReportDesignControlHelper.buildDesignOptionData(json.getJSONArray("itemList"), board);
        ReportDesignControlHelper.saveAndEditDesignerData(board, options, json.getJSONArray("deleteList"));
        return ReportDesignControlHelper.buildDesignAllData(board.getString("billno"), "key");
    }

    /** Per chart: chartid title content. */
    private static List<String> charts(JSONObject board) {
        List<String> charts = new ArrayList<>();
        for (Object item : board.getJSONArray("itemList")) {
            JSONObject chart = (JSONObject) item;
            charts.add(chart.getString("id") + " " + chart.getString("title") + " " + chart.getString("content"));
        }
        return charts;
    }

    private static JSONObject chartOf(JSONObject board, int index) {
        return board.getJSONArray("itemList").getJSONObject(index);
    }

    @Test
    void newBoardWithTwoChartsIsSavedAndLoadedBack() {
        // A billno with no saved board loads as null.
        assertNull(ReportDesignControlHelper.buildDesignAllData("NEW", "key"));
        JSONObject board = save(page("NEW"), chart("c1", "red") + "," + chart("c2", "green"), "");
        JSONObject pageConfig = board.getJSONObject("pageConfig");
        assertEquals("Board NEW v1 Blue #fff", pageConfig.getString("name") + " " + pageConfig.getString("versiondesc") + " "
                + pageConfig.getString("themename") + " " + pageConfig.getString("background"));
        assertNull(pageConfig.get("parentbillno"));
        assertEquals("[c1 c1 {\"series\":{\"color\":\"red\"}}, c2 c2 {\"series\":{\"color\":\"green\"}}]", charts(board).toString());
        assertEquals("[\"org\"]", chartOf(board, 0).getString("userxindex"));
        // Both charts name the same plugin class, so the first plugin entry lists both chart ids.
        assertEquals(2, board.getJSONArray("pluginSet").getJSONObject(0).getJSONArray("ids").size());
        assertEquals(1, QueryServiceHelper.query("tda_largeboard", "id", new QFilter("billno", "=", "NEW").toArray()).size());
        // A board saved without a version gets "1"; the board below that supplies version '3'
        // keeps it.
        assertEquals("1", QueryServiceHelper.queryOne("tda_largeboard", "version", new QFilter("billno", "=", "NEW").toArray()).getString("version"));
        save("{'configtag':'VER','name':'Versioned','version':'3'}", chart("v1", "red"), "");
        assertEquals("3", QueryServiceHelper.queryOne("tda_largeboard", "version", new QFilter("billno", "=", "VER").toArray()).getString("version"));
    }

    @Test
    void savingAgainEditsOneChartDeletesAnotherAndAddsAThird() {
        JSONObject board = save(page("EDIT"), chart("c1", "red") + "," + chart("c2", "green"), "");
        // Edits are made on the reloaded JSON, so c1 keeps its pkid and the save updates the
        // existing record.
        JSONObject c1 = chartOf(board, 0);
        c1.put("title", "Cash");
        c1.getJSONObject("content").getJSONObject("series").put("color", "blue");
        // The delete list names c2, and c3 has no pkid, so this save removes one chart and adds
        // one.
        JSONObject saved = save(board.getString("pageConfig"), c1 + "," + chart("c3", "black"), "'c2'");
        assertEquals("[c1 Cash {\"series\":{\"color\":\"blue\"}}, c3 c3 {\"series\":{\"color\":\"black\"}}]", charts(saved).toString());
        // The edited chart and the board keep their record ids across the second save.
        assertEquals(c1.getString("pkid"), chartOf(saved, 0).getString("pkid"));
        assertEquals(board.getJSONObject("pageConfig").getString("pkid"), saved.getJSONObject("pageConfig").getString("pkid"));
        // The deleted chart is gone from storage, leaving c1 and c3 as the board's two rows.
        assertEquals(2, QueryServiceHelper.query("tda_diagram", "id", new QFilter("billno", "=", "EDIT").toArray()).size());
        assertEquals(1, QueryServiceHelper.query("tda_largeboard", "id", new QFilter("billno", "=", "EDIT").toArray()).size());
    }

    @Test
    void radioTipsAndSelectChartsKeepTheShapeOfTheirContent() {
        // Radio content is an array, tips content a string and select content an object. None of
        // them has a title, which loads as null.
        JSONObject board = save(page("KINDS"), "{'id':'r','type':'radio','name':'r','originname':'r','content':[{'v':1}],'chartcontrol':{'a':1}},"
                + "{'id':'t','type':'tips','name':'t','originname':'t','content':'hello','chartcontrol':{'a':1}},"
                + "{'id':'s','type':'select','name':'s','originname':'s','content':{'o':['x']},'chartcontrol':{'chartctrl':'k'}}", "");
        // For the select chart, its chartcontrol entry is merged into the loaded content and is
        // also exposed as a top-level chartctrl field.
        assertEquals("[r null [{\"v\":1}], t null hello, s null {\"chartctrl\":\"k\",\"o\":[\"x\"]}]", charts(board).toString());
        assertEquals("k", chartOf(board, 2).getString("chartctrl"));
    }

    @Test
    void customisedBoardRecordsTheDifferencesOfAnEditedChart() {
        // A board whose parentbillno is its own billno and whose versionidentifier is "0"; the
        // expected rows show the charts saved under it taking both values.
        TestData.save("tda_largeboard", "billno", "CUST", "name", "Custom", "versiondescribe", "v0", "themename", "Blue", "parentbillno", "CUST",
                "versionidentifier", "0", "configtext_tag", "{\"configtag\":\"CUST\",\"ispublish\":1}", "ispublish", 1, "enable", 1);
        JSONObject board = save(ReportDesignControlHelper.buildDesignAllData("CUST", "key").getString("pageConfig"),
                chart("k1", "red") + "," + chart("k2", "green"), "");
        JSONObject k1 = chartOf(board, 0);
        k1.getJSONObject("content").getJSONObject("series").put("color", "blue");
        k1.getJSONObject("content").put("label", "on");
        // Only k1 is sent and the delete list is empty, so k2 is kept, with null diffs.
        save(board.getString("pageConfig"), k1.toJSONString(), "");
        List<String> diffs = new ArrayList<>();
        for (DynamicObject chart : QueryServiceHelper.query("tda_diagram", "chartid, versionidentifier, parentbillno, diffconfig, diffconfig_tag",
                new QFilter("billno", "=", "CUST").toArray())) {
            diffs.add(chart.getString("chartid") + " " + chart.getString("versionidentifier") + " " + chart.getString("parentbillno") + " "
                    + chart.getString("diffconfig") + " " + chart.getString("diffconfig_tag"));
        }
        // Each changed path maps to [old, new], with "missing" for a key that had no earlier
        // value; the same text is expected in both diffconfig columns.
        String diff = "{\"series.color\":[\"red\",\"blue\"],\"label\":[\"missing\",\"on\"]}";
        assertEquals("[k1 0 CUST " + diff + " " + diff + ", k2 0 CUST null null]", diffs.toString());
    }

    @Test
    void aBoardDeletedMeanwhileIsSavedAgainAndABoardIsEditedByTheIdThePageHolds() {
        JSONObject board = save(page("GONE"), chart("g1", "red"), "");
        // Deletes the board record behind the page; saving the old pageConfig with its stale pkid
        // must store the board and its chart again.
        DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("tda_largeboard"),
                new Object[]{board.getJSONObject("pageConfig").getString("pkid")});
        JSONObject saved = save(board.getString("pageConfig"), chartOf(board, 0).toJSONString(), "");
        assertEquals("[g1 g1 {\"series\":{\"color\":\"red\"}}]", charts(saved).toString());
        JSONObject two = save(page("TWO"), chart("t1", "red") + "," + chart("t2", "green"), "");
        // Deletes one chart record directly; saving both charts with their old pkids brings t2
        // back.
        DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("tda_diagram"), new Object[]{chartOf(two, 1).getString("pkid")});
        assertEquals("[t1 t1 {\"series\":{\"color\":\"red\"}}, t2 t2 {\"series\":{\"color\":\"green\"}}]", charts(save(two.getString("pageConfig"), chartOf(two, 0) + "," + chartOf(two, 1), "")).toString());

        String pkid = saved.getJSONObject("pageConfig").getString("pkid");
        // Edits by record id: name, versiondesc into versiondescribe, themename, and config into
        // configtext_tag.
        DynamicObject edited = ReportDesignControlHelper.editDesignConfigData(JSON.parseObject(
                "{'id':'" + pkid + "','config':'{}','name':'Renamed','configtag':'GONE','ispublish':1,'versiondesc':'v2','themename':'Red'}"));
        assertEquals(pkid + " Renamed v2 Red {}", edited.getPkValue() + " " + edited.get("name") + " " + edited.get("versiondescribe") + " "
                + edited.get("themename") + " " + edited.get("configtext_tag"));
        // An id with no matching board yields null.
        assertNull(ReportDesignControlHelper.editDesignConfigData(JSON.parseObject("{'id':1}")));
    }
}
