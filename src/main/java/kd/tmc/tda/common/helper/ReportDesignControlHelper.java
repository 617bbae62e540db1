/*
 * Moves large-screen designer data between the front end's JSON and two stored entities: a board
 * record ("tda_largeboard") and its chart rows ("tda_diagram"), which are linked by the board's
 * billno. On save, buildDesignConfigData and buildDesignOptionData turn the request into entities,
 * and saveAndEditDesignerData then decides which records to insert, update or delete. On load,
 * buildDesignAllData reads the published, enabled board and its charts, and buildDesignForOption
 * with assembleDataConfig rebuilds the JSON that the page renders. Long JSON values are kept
 * twice: whole in a "_tag" field, and cut to 200 characters by subStringFromJson in the plain
 * field. Array settings are flattened to text or kept as arrays on the way in, and parsed back to
 * arrays on the way out.
 */
package kd.tmc.tda.common.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tda.common.propertys.PeportDesignerVOProp;

/**
 * 大屏数据交互工具类
 *
 */
public class ReportDesignControlHelper {

    /**
     * 构建前端传参数据
     * 保存大屏设置
     *
     * @param jsonData
     * @return DynamicObject
     */
    public static DynamicObject buildDesignConfigData(JSONObject jsonData) {
        //将传参数据拼装到前端封装参数类中
        PeportDesignerVOProp designerVO = buildJSONObjectForConfig(jsonData);
        //创建大屏对象
        DynamicObject dynamicObjectNew = BusinessDataServiceHelper.newDynamicObject("tda_largeboard");
        //configId 不为空时沿用原主键
        if (EmptyUtil.isNoEmpty(designerVO.getConfigId())) {
            // configId is only filled by buildJSONObjectForConfig when a published board with the
            // sent pkid also has the sent configtag. Otherwise id stays unset, and
            // saveAndEditDesignerData later chooses between insert and update.
            dynamicObjectNew.set("id", designerVO.getConfigId());
        }
        dynamicObjectNew.set("billno", designerVO.getConfigtag());
        dynamicObjectNew.set("name", designerVO.getName());
        // The full page JSON goes into configtext_tag, which is what buildDesignAllData parses
        // back. configtext only holds its first 200 characters.
        dynamicObjectNew.set("configtext_tag", designerVO.getContent().toJSONString());
        dynamicObjectNew.set("configtext", subStringFromJson(designerVO.getContent().toJSONString()));
        dynamicObjectNew.set("version", designerVO.getVersion());
        dynamicObjectNew.set("versiondescribe", designerVO.getVersiondesc());
        dynamicObjectNew.set("ispublish", designerVO.getIspublish());
        dynamicObjectNew.set("themecode", designerVO.getThemecode());
        dynamicObjectNew.set("themename", designerVO.getThemename());
        dynamicObjectNew.set("isinitial", designerVO.getIsinitial());
        // creator and isinitial come from the stored board looked up in buildJSONObjectForConfig.
        // They stay null for a board that was not found there, and saveAndEditDesignerData then
        // fills them when it inserts.
        dynamicObjectNew.set("creator", designerVO.getCreator());
        //设置单据状态并启用
        dynamicObjectNew.set("billstatus", "A");
        dynamicObjectNew.set("enable", 1);

        // The board keeps the version it was sent with, and is saved with version 1 when none was
        // sent.
        if (EmptyUtil.isEmpty(designerVO.getVersion())) {
            dynamicObjectNew.set("version", 1);
        }
        return dynamicObjectNew;
    }

    /**
     * 构建前端数据信息
     * 保存图表样式信息
     *
     * @param jsonArray
     * @param dynamicObject
     * @return DynamicObjectCollection
     */
    public static DynamicObjectCollection buildDesignOptionData(JSONArray jsonArray, DynamicObject dynamicObject) {
        // Builds one unsaved chart entity per array element, keeping the array order. Persisting
        // them is left to saveAndEditDesignerData.
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();

        //保存前先获取当前大屏的最大排序号，方便在保存后从首行数据进行排序
          Integer diagramNumber = getMaxDiagramNumber(dynamicObject);

        //获取页面传参的主键信息
        Set<Long> existsIDs = jsonArray.stream().map(s -> JSONObject.parseObject(s.toString())).filter(fs -> fs.get("pkid") != null && EmptyUtil.isNoEmpty(fs.get("pkid"))).map(s -> {
            // Only elements with a non-empty pkid are collected, and repeated pkids collapse in
            // the set, so each stored chart is loaded once.
            return Long.valueOf(s.get("pkid").toString());
        }).collect(Collectors.toSet());

        //从主键信息筛选出存在的图表详细信息
        Map<Long, DynamicObject> existsDys = Arrays.stream(BusinessDataServiceHelper.load(existsIDs.toArray(new Long[0]), EntityMetadataCache.getDataEntityType("tda_diagram"))).collect(Collectors.toMap(key -> key.getLong("id"), value -> value));
        for (Object obj : jsonArray) {
            JSONObject optionJson = JSONObject.parseObject(obj.toString());
            PeportDesignerVOProp designerVO = buildJSONObjectForOption(optionJson);

            //构建顺序号
              //首次保存数排序

            if (EmptyUtil.isEmpty(designerVO.getDiagramnumber())) {
                // Charts without a number are numbered on from the board's current maximum in
                // array order. With a stored maximum of 5, two such charts get 6 and 7, and a
                // board with no charts starts at 1.
                designerVO.setDiagramnumber(diagramNumber += 1);
            }

            //判断创建或编辑
            DynamicObject dynamicObjectNew = createBuildOptionJSONObect(dynamicObject, designerVO, existsDys);

            dynamicObjectCollection.add(dynamicObjectNew);
        }
        return dynamicObjectCollection;
    }


    /**
     * 打开页面详情，根据参数大屏编号获取大屏主表、图表明细表，组装为JSON返回给前端进行页面内容渲染
     *
     * @param configtag 大屏编号
     * @return JSONObject
     */
    public static JSONObject buildDesignAllData(String configtag, String invokeKey) {
        // Returns null when no published, enabled board has this billno. Otherwise the result
        // holds "pageConfig", plus "itemList", "pluginSet" and "invokeKey" when the board has
        // charts.
        JSONObject jsonData = new JSONObject();

        //获取大屏主表信息
        QFilter[] qFilters = {
                new QFilter("billno", "in", configtag),
                new QFilter("ispublish", "=", 1), //获取有效的配置
                new QFilter("enable", "=", "1")
        };
        // Only one board is read, and only the stored full JSON (configtext_tag) is used as the
        // base of pageConfig, never the truncated configtext.
        DynamicObject dynamicObjectConfig = QueryServiceHelper.queryOne("tda_largeboard", "id, billno, name, configtext_tag, version, versiondescribe, ispublish,themename,parentbillno", qFilters);
        //若无有效大屏信息，返回空
        if (EmptyUtil.isEmpty(dynamicObjectConfig)) return null;

        //构建json格式
        JSONObject pageConfig = JSONObject.parseObject((String) dynamicObjectConfig.get("configtext_tag"));
        // Each of these fields but parentbillno (unset on a board without a parent) must be
        // non-null, since toString is called on it.
        pageConfig.put("name", dynamicObjectConfig.get("name").toString());
        pageConfig.put("versiondesc", dynamicObjectConfig.get("versiondescribe").toString());
        pageConfig.put("themename", dynamicObjectConfig.get("themename").toString());
        pageConfig.put("configtag", dynamicObjectConfig.get("billno").toString());
        pageConfig.put("parentbillno", dynamicObjectConfig.getString("parentbillno"));
        // pkid is sent back as a string, which is the form buildJSONObjectForConfig parses with
        // Long.parseLong on the next save.
        pageConfig.put("pkid", dynamicObjectConfig.get("id").toString());

        //获取大屏图表明细信息
        jsonData.put("pageConfig", pageConfig);
        // The same billno, ispublish and enable filters are reused on the chart entity, so only
        // published, enabled charts of this board are returned. The true flag adds the user axis
        // and series settings and the plugin grouping.
        return buildDesignForOption(jsonData, qFilters, invokeKey, true);
    }


    /**
     * Turns the plugin-to-chart-ids map built by assembleDataConfig into an array of
     * {"pluginname", "ids"} objects. An empty or null map gives an empty array, and the order
     * follows HashMap iteration.
     */
    private static JSONArray getMapChangeJson(Map<String, Set<String>> stringSetMap) {
        JSONArray jsonArray = new JSONArray();
        if (EmptyUtil.isNoEmpty(stringSetMap)) {
            for (Map.Entry<String, Set<String>> entry : stringSetMap.entrySet()) {
                JSONObject jsonObject = new JSONObject();
                String key = entry.getKey();
                jsonObject.put("pluginname", key);
                jsonObject.put("ids", JSON.toJSON(entry.getValue()));
                jsonArray.add(jsonObject);
            }
        }
        return jsonArray;
    }

    /**
     * Fills jsonData in place and returns it. When the query finds no charts, jsonData comes back
     * without itemList, pluginSet or invokeKey.
     */
    public static JSONObject buildDesignForOption(JSONObject jsonData, QFilter[] qFilters, String invokeKey, Boolean userConfigFlag) {
        JSONArray jsonOptionArray = new JSONArray();
        Map<String, Set<String>> stringSetMap = new HashMap<>();

        //获取大屏图表明细信息
        DynamicObjectCollection optionBills = QueryServiceHelper.query("tda_diagram",
                "id, billno, name, configtext_tag, type, pluginname, version, versiondescribe, ispublish, titletag, high, width, xaxis, yaxis, chartid, category, zindex, originname, largeboardname, chartcontrol_tag, modifytime, userxindex, useryindex, useryindex1,datafilter,datafilter_tag,sortfield,sortfield_tag,userseries,legendother,numberformat,numberformat_tag,tableColumns,defaultoption,defaultoption_tag,mapData, tenantid, parentversion, diffconfig, versionidentifier",
                qFilters);

        if (EmptyUtil.isNoEmpty(optionBills)) {

            for (DynamicObject dynamicObject : optionBills) {
                JSONObject jsonOption = new JSONObject();
                jsonOption.put("pkid", dynamicObject.get("id").toString());
                jsonOption.put("title", dynamicObject.get("titletag"));
                jsonOption.put("type", dynamicObject.get("type"));
                jsonOption.put("h", dynamicObject.get("high"));
                jsonOption.put("w", dynamicObject.get("width"));
                jsonOption.put("x", dynamicObject.get("xaxis"));
                jsonOption.put("y", dynamicObject.get("yaxis"));
                // The chart's last modify time is sent as "t".
                jsonOption.put("t", dynamicObject.get("modifytime"));
                jsonOption.put("category", dynamicObject.get("category"));
                jsonOption.put("id", dynamicObject.get("chartid"));
                jsonOption.put("zindex", dynamicObject.get("zindex"));
                jsonOption.put("originname", dynamicObject.get("originname"));
                // The stored chart name is sent both as "chartname" and as "name".
                jsonOption.put("chartname", dynamicObject.get("name"));
                jsonOption.put("name", dynamicObject.get("name"));
                jsonOption.put("mapData", dynamicObject.get("mapData"));
                // Adds content, chartcontrol and the array settings, and records the chart id
                // under its plugin name in stringSetMap for the pluginSet built below.
                assembleDataConfig(jsonOption, dynamicObject, stringSetMap, userConfigFlag);
                jsonOptionArray.add(jsonOption);
            }
            if (userConfigFlag) {
                jsonData.put("pluginSet", getMapChangeJson(stringSetMap));
            }
            // A random UUID is appended to the caller's key, so every load returns a different
            // invokeKey, for example "key/" followed by a fresh UUID.
            jsonData.put("invokeKey", invokeKey + "/" + UUID.randomUUID());
            jsonData.put("itemList", jsonOptionArray);
        }
        return jsonData;
    }

    /**
     * 重组接口入参
     *
     * @param jsonObject 入参json
     * @return PeportDesignerVOProp
     */
    public static PeportDesignerVOProp buildJSONObjectForConfig(JSONObject jsonObject) {
        //获取pageConfig的值，将改对象转换为我们对应我们的前端参数传参对象
        PeportDesignerVOProp peportDesignerVOProp = JSON.parseObject(String.valueOf(jsonObject.get("pageConfig")), PeportDesignerVOProp.class);

        //通过pageConfig获取的pkid查询大屏主表信息，如果大屏主表信息中的大屏编号与当前对象存储的信息一致，则将当前信息设置为以更新主表
        if (EmptyUtil.isNoEmpty(peportDesignerVOProp.getPkid())) {
            // The stored board is looked up by the sent pkid, and only among published, enabled
            // boards.
            QFilter[] qFilters = {
                    new QFilter("id", "=", Long.parseLong(peportDesignerVOProp.getPkid())),
                    new QFilter("ispublish", "=", 1),
                    new QFilter("enable", "=", "1")
            };
            DynamicObject dynamicObjectConfig = QueryServiceHelper.queryOne("tda_largeboard", "id, billno, creator.id creator, isinitial, tenantid, parentversion, diffconfig, versionidentifier", qFilters);
            // No such board (deleted, or no longer published): built as a new record.
            if (dynamicObjectConfig != null) {
                // creator and isinitial are copied from the stored board whenever it is found,
                // even when the billno check below fails.
                peportDesignerVOProp.setCreator((Long) dynamicObjectConfig.get("creator"));
                peportDesignerVOProp.setIsinitial((Integer) dynamicObjectConfig.get("isinitial"));
                // The stored id is only kept when the stored billno matches the sent configtag. A
                // different configtag leaves configId empty, so buildDesignConfigData builds the
                // board without an id.
                if (dynamicObjectConfig.get("billno").equals(peportDesignerVOProp.getConfigtag())) {
                    peportDesignerVOProp.setConfigId(peportDesignerVOProp.getPkid());
                }
            }
        }
        // content keeps the raw pageConfig object, so the full page JSON, pkid and configtag
        // included, is what gets stored in configtext_tag.
        peportDesignerVOProp.setContent((JSONObject) jsonObject.get("pageConfig"));
        return peportDesignerVOProp;
    }

    /**
     * 重组接口入参
     *
     * @param jsonObject 入参json
     * @return PeportDesignerVOProp
     */
    public static PeportDesignerVOProp buildJSONObjectForOption(JSONObject jsonObject) {
        // Reshapes one chart's JSON in place, so the caller's object is changed too. The shared
        // "object" collects the wrapped content for radio, tips and select types, and only the
        // branch matching the type runs.
        JSONObject object = new JSONObject();
        if (EmptyUtil.isNoEmpty(jsonObject.get("chartcontrol"))) {
            JSONObject chartControl = (JSONObject) jsonObject.get("chartcontrol");
            //将chartcontrol中的参数移到外层
            jsonObject.putAll(chartControl);
        }
        if (EmptyUtil.isNoEmpty(jsonObject.get("type")) && jsonObject.get("type").toString().equals("radio")) {
            //radio特殊处理
            JSONArray contentArray = (JSONArray) jsonObject.get("content");
            // A radio chart's content array is stored as {"redioconfig": [...]}, and
            // assembleDataConfig unwraps that same key on load.
            object.put("redioconfig", contentArray);
            jsonObject.put("content", object);
        }
        if (EmptyUtil.isNoEmpty(jsonObject.get("type")) && jsonObject.get("type").toString().equals("tips")) {
            //tips特殊处理
            String tipsContent = (String) jsonObject.get("content");
            // A tips chart's text content is stored as {"tipscontent": text}, and
            // assembleDataConfig reads it back from that key.
            object.put("tipscontent", tipsContent);
            jsonObject.put("content", object);
        }
        // Here only chartctrl is checked for emptiness: type is read without a check, so this
        // branch needs a non-null type whenever chartctrl is present.
        if (EmptyUtil.isNoEmpty(jsonObject.get("chartctrl")) && jsonObject.get("type").toString().equals("select")) {
            //select特殊处理
            object.put("chartctrl", jsonObject.get("chartctrl").toString());
            // For select, the stored content is chartctrl merged with the sent content object, and
            // assembleDataConfig returns this whole object as content.
            object.putAll((JSONObject) jsonObject.get("content"));
            jsonObject.put("content", object);
        }
        if (EmptyUtil.isNoEmpty(jsonObject.get("userxindex"))) {
            //userxindex特殊处理
            JSONArray userXArray = (JSONArray) jsonObject.get("userxindex");
            // The user axis, series, legend and table-column arrays are turned into JSON text, and
            // createBuildOptionJSONObect copies that text straight into fields of the same name.
            jsonObject.put("userxindex", userXArray.toJSONString());
        }
        if (EmptyUtil.isNoEmpty(jsonObject.get("useryindex"))) {
            //useryindex特殊处理
            JSONArray userYArray = (JSONArray) jsonObject.get("useryindex");
            jsonObject.put("useryindex", userYArray.toJSONString());
        }
        if (EmptyUtil.isNoEmpty(jsonObject.get("useryindex1"))) {
            //useryindex1特殊处理
            JSONArray userYArray1 = (JSONArray) jsonObject.get("useryindex1");
            jsonObject.put("useryindex1", userYArray1.toJSONString());
        }
        if (EmptyUtil.isNoEmpty(jsonObject.get("userseries"))) {
            //userseries特殊处理
            JSONArray userSeries = (JSONArray) jsonObject.get("userseries");
            jsonObject.put("userseries", userSeries.toJSONString());
        }

        if (EmptyUtil.isNoEmpty(jsonObject.get("datafilter"))) {
            //datafilter特殊处理
            JSONArray dataFilter = (JSONArray) jsonObject.get("datafilter");
            // datafilter, defaultoption, sortfield and numberformat stay as arrays. The casts
            // require them to be JSON arrays, and createBuildOptionJSONObect serialises them into
            // both a plain field and a "_tag" field.
            jsonObject.put("datafilter", dataFilter);
        }

        if (EmptyUtil.isNoEmpty(jsonObject.get("defaultoption"))) {
            //defaultoption特殊处理
            JSONArray defaultOption = (JSONArray) jsonObject.get("defaultoption");
            jsonObject.put("defaultoption", defaultOption);
        }

        if (EmptyUtil.isNoEmpty(jsonObject.get("sortfield"))) {
            //sortfield特殊处理
            JSONArray sortField = (JSONArray) jsonObject.get("sortfield");
            jsonObject.put("sortfield", sortField);
        }

        if (EmptyUtil.isNoEmpty(jsonObject.get("legendother"))) {
            //legendother特殊处理
            JSONArray legendOtherArray = (JSONArray) jsonObject.get("legendother");
            jsonObject.put("legendother", legendOtherArray.toJSONString());
        }

        if (EmptyUtil.isNoEmpty(jsonObject.get("tableColumns"))) {
            //tableColumns特殊处理
            JSONArray tableArray = (JSONArray) jsonObject.get("tableColumns");
            jsonObject.put("tableColumns", tableArray.toJSONString());
        }

        if (EmptyUtil.isNoEmpty(jsonObject.get("numberformat"))) {
            //numberformat特殊处理
            JSONArray numberFormat = (JSONArray) jsonObject.get("numberformat");
            jsonObject.put("numberformat", numberFormat);
        }

        PeportDesignerVOProp peportDesignerVO = JSON.parseObject(String.valueOf(jsonObject), PeportDesignerVOProp.class);
        //pkid 作为图表明细的主键
        if (EmptyUtil.isNoEmpty(jsonObject.get("pkid"))) {
            // pkid becomes optionId, which createBuildOptionJSONObect uses to reuse a preloaded
            // chart or to keep the id for a new one.
            peportDesignerVO.setOptionId(jsonObject.get("pkid").toString());
        }
        return peportDesignerVO;
    }

    /**
     * 保存和编辑设计器数据
     *
     * @param dynamicConfigObject   大屏主表信息
     * @param dynamicObjectOption   大屏明细表信息
     * @param jsonDelArray          需要删除的图表chartid
     */
    public static void saveAndEditDesignerData(DynamicObject dynamicConfigObject, DynamicObjectCollection dynamicObjectOption, JSONArray jsonDelArray) {
        // existsIds ends up holding the stored ids of charts the request asked to delete. They are
        // matched by chartid within this board's billno, and the deletion runs last.
        Set<Long> existsIds = new HashSet<>(2);
        if (EmptyUtil.isNoEmpty(jsonDelArray)) {
            List<String> chartIdList = jsonDelArray.toJavaList(String.class);
            DynamicObjectCollection existsOptions = QueryServiceHelper.query("tda_diagram", "id", new QFilter[]{
                    new QFilter("chartid", "in", chartIdList),
                    new QFilter("billno", "=", dynamicConfigObject.get("billno"))
            });
            existsIds = existsOptions.stream().map(o -> o.getLong("id")).collect(Collectors.toSet());
        }

        // 查询已存在的大屏主表信息
        String billno = EmptyUtil.isNoEmpty(dynamicConfigObject.get("billno")) ? dynamicConfigObject.get("billno").toString() : null;
        // The stored board with the same billno is fetched only to decide between update and
        // insert, and to pass its versionidentifier, parentbillno and tenantid on to new charts.
        DynamicObject existsBillno = new DynamicObject();
        if (EmptyUtil.isNoEmpty(billno)) {
            existsBillno = QueryServiceHelper.queryOne("tda_largeboard", "billno,versionidentifier,parentbillno,tenantid", new QFilter[]{
                    new QFilter("billno", "=", billno)});
        }
        // Incoming chart ids are narrowed to those already stored under this billno, so a chart
        // without an entity id but with a stored chartid is routed to update, not insert.
        Set<String> existsChartIds = dynamicObjectOption.stream().filter(s -> (EmptyUtil.isNoEmpty(s.get("chartid")))).map(o -> o.getString("chartid")).collect(Collectors.toSet());
        if (EmptyUtil.isNoEmpty(existsChartIds)) {
            DynamicObjectCollection existsChartIdOptions = QueryServiceHelper.query("tda_diagram", "chartid", new QFilter[]{
                    new QFilter("chartid", "in", existsChartIds),
                    new QFilter("billno", "=", dynamicConfigObject.get("billno").toString())
            });
            existsChartIds = existsChartIdOptions.stream().map(o -> o.getString("chartid")).collect(Collectors.toSet());
        }

        DynamicObjectCollection dynamicSaveOptions = new DynamicObjectCollection();
        DynamicObjectCollection dynamicEditOptions = new DynamicObjectCollection();
        for (DynamicObject dynamicObject : dynamicObjectOption) {
            // A chart counts as an edit when it already carries an id, either from a pkid or a
            // loaded entity, or when its chartid is already stored for this board. Everything else
            // gets a new global id and is inserted.
            if (EmptyUtil.isNoEmpty(dynamicObject.get("id")) || (EmptyUtil.isNoEmpty(existsChartIds) && existsChartIds.contains(dynamicObject.get("chartid")))) {
                dynamicEditOptions.add(dynamicObject);
            } else {
                // 新增图表生成主键并沿用大屏主表的版本信息
                dynamicObject.set("id", DBServiceHelper.genGlobalLongId());
                // New charts take versionidentifier, parentbillno and tenantid from the board
                // stored under the same billno, when one is stored, not from the request.
                if (existsBillno != null) {
                    dynamicObject.set("versionidentifier", existsBillno.get("versionidentifier"));
                    dynamicObject.set("parentbillno", existsBillno.get("parentbillno"));
                    dynamicObject.set("tenantid", existsBillno.get("tenantid"));
                }
                dynamicSaveOptions.add(dynamicObject);
            }
        }

        // The board is updated when it has an id or a stored board with its billno was found.
        // Otherwise it is inserted with a new id, the current user as creator, isinitial 1 and the
        // current tenant.
        if (EmptyUtil.isNoEmpty(dynamicConfigObject.get("id")) || EmptyUtil.isNoEmpty(existsBillno)) {
            SaveServiceHelper.update(new DynamicObject[]{dynamicConfigObject});
        } else {
            dynamicConfigObject.set("id", DBServiceHelper.genGlobalLongId());
            dynamicConfigObject.set("creator", RequestContext.get().getCurrUserId());
            dynamicConfigObject.set("isinitial", 1);
            dynamicConfigObject.set("tenantid", RequestContext.get().getTenantId());
            SaveServiceHelper.save(new DynamicObject[]{dynamicConfigObject});
        }

        // The board is written before its charts. Edited charts go through the
        // secondary-development diff check before their update, new charts are then inserted, and
        // removed charts are deleted last.
        if (EmptyUtil.isNoEmpty(dynamicEditOptions)) {
            //查询是否存在二开的报表数据，存在数据更新二开数据明细进行差异项记录
            saveCheckSecondaryDevForOption(dynamicEditOptions);
        }
        if (EmptyUtil.isNoEmpty(dynamicSaveOptions)) SaveServiceHelper.save(dynamicSaveOptions.toArray(new DynamicObject[0]));
        if (EmptyUtil.isNoEmpty(existsIds)) {
            DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("tda_diagram"), existsIds.toArray(new Long[0]));
        }

    }

    /**
     * 方法内部调用，加入判断是否需要记录二开报表数据变更差异点
     *
     * @param dynamicEditOptions 需要编辑的图表数据
     */
    private static void saveCheckSecondaryDevForOption(DynamicObjectCollection dynamicEditOptions) {
        //查询是否存在二开的报表数据，存在数据更新二开数据明细进行差异项记录
        DynamicObjectCollection dynamicObjectRawCollection = ReportSecondaryDevelopControlHelper.checkExistSecondaryDevDataForOption(dynamicEditOptions);
        // Each call updates all edited charts. A difference record is only saved when
        // ReportSecondaryDevelopControlHelper returns matching rows for them, and that step runs
        // before the update below.
        if (EmptyUtil.isNoEmpty(dynamicObjectRawCollection)) {
            ReportSecondaryDevelopControlHelper.saveSecondaryDevDiff(dynamicEditOptions, dynamicObjectRawCollection);
        }
        SaveServiceHelper.update(dynamicEditOptions.toArray(new DynamicObject[0]));
    }

    /**
     * 修改或创建对象
     *
     * @param dynamicObject 大屏主表信息
     * @param designerVO    大屏保存的明细参数
     * @param existsDys     已经存在的大屏参数信息
     * @return DynamicObject
     */
    public static DynamicObject createBuildOptionJSONObect(DynamicObject dynamicObject, PeportDesignerVOProp designerVO, Map<Long, DynamicObject> existsDys) {
        // Starts from a fresh chart entity. It is swapped for the preloaded one when the pkid was
        // loaded, so fields not set below keep their stored values on a reused entity.
        DynamicObject dynamicObjectNew = BusinessDataServiceHelper.newDynamicObject("tda_diagram");
        // With a pkid, the preloaded entity is reused when it was loaded. If it was not loaded, a
        // new entity takes that id.
        if (EmptyUtil.isNoEmpty(designerVO.getOptionId())) {
            if (EmptyUtil.isNoEmpty(existsDys) && existsDys.containsKey(Long.valueOf(designerVO.getOptionId()))) {
                dynamicObjectNew = existsDys.get(Long.valueOf(designerVO.getOptionId()));
            } else {
                // A pkid with no preloaded entity still fixes the id, so saveAndEditDesignerData
                // treats this chart as an edit, not an insert.
                dynamicObjectNew.set("id", designerVO.getOptionId());
            }
        }
        if (EmptyUtil.isNoEmpty(designerVO.getChartcontrol())) {
            dynamicObjectNew.set("chartcontrol", subStringFromJson(designerVO.getChartcontrol().toJSONString()));
            dynamicObjectNew.set("chartcontrol_tag", designerVO.getChartcontrol().toJSONString());
        }
        if (EmptyUtil.isNoEmpty(designerVO.getContent())) {
            dynamicObjectNew.set("configtext", subStringFromJson(designerVO.getContent().toJSONString()));
            dynamicObjectNew.set("configtext_tag", designerVO.getContent().toJSONString());
        }

        //数据过滤条件
        if (EmptyUtil.isNoEmpty(designerVO.getDataFilter())) {
            dynamicObjectNew.set("datafilter", subStringFromJson(designerVO.getDataFilter().toJSONString()));
            dynamicObjectNew.set("datafilter_tag", designerVO.getDataFilter().toJSONString());
        } else {
            // Unlike the other optional settings, an absent data filter is cleared to empty
            // strings, so removing every filter also removes the stored one.
            dynamicObjectNew.set("datafilter", "");
            dynamicObjectNew.set("datafilter_tag", "");
        }

        //默认选项
        if (EmptyUtil.isNoEmpty(designerVO.getDefaultOption())) {
            dynamicObjectNew.set("defaultoption", subStringFromJson(designerVO.getDefaultOption().toJSONString()));
            dynamicObjectNew.set("defaultoption_tag", designerVO.getDefaultOption().toJSONString());
        }

        //排序字段
        if (EmptyUtil.isNoEmpty(designerVO.getSortField())) {
            dynamicObjectNew.set("sortfield", subStringFromJson(designerVO.getSortField().toJSONString()));
            dynamicObjectNew.set("sortfield_tag", designerVO.getSortField().toJSONString());
        }

        //数字格式化
        if (EmptyUtil.isNoEmpty(designerVO.getNumberformat())) {
            dynamicObjectNew.set("numberformat", subStringFromJson(designerVO.getNumberformat().toJSONString()));
            dynamicObjectNew.set("numberformat_tag", designerVO.getNumberformat().toJSONString());
        }

        // billno links the chart to its board and comes from the board entity, not from the chart
        // JSON. The board's name is copied into largeboardname.
        dynamicObjectNew.set("billno", dynamicObject.get("billno"));
        // name and originname are wrapped in LocaleString before being set.
        dynamicObjectNew.set("name", new LocaleString(designerVO.getName()));
        dynamicObjectNew.set("type", designerVO.getType());
        dynamicObjectNew.set("pluginname", designerVO.getPluginname());
        dynamicObjectNew.set("version", designerVO.getVersion());
        dynamicObjectNew.set("versiondescribe", designerVO.getVersiondesc());
        dynamicObjectNew.set("ispublish", designerVO.getIspublish());
        dynamicObjectNew.set("diagramnumber", designerVO.getDiagramnumber());
        dynamicObjectNew.set("isinitial", designerVO.getIsinitial());
        dynamicObjectNew.set("high", designerVO.getH());
        dynamicObjectNew.set("width", designerVO.getW());
        dynamicObjectNew.set("xaxis", designerVO.getX());
        dynamicObjectNew.set("yaxis", designerVO.getY());
        dynamicObjectNew.set("titletag", designerVO.getTitle());
        dynamicObjectNew.set("category", designerVO.getCategory());
        dynamicObjectNew.set("zindex", designerVO.getZindex());
        // The front end's chart "id" is stored as chartid, which is separate from the entity id
        // that pkid carries.
        dynamicObjectNew.set("chartid", designerVO.getId());
        dynamicObjectNew.set("originname", new LocaleString(designerVO.getOriginname()));
        dynamicObjectNew.set("largeboardname", dynamicObject.get("name"));
        dynamicObjectNew.set("userxindex", designerVO.getUserxindex());
        dynamicObjectNew.set("legendother", designerVO.getLegendother());
        dynamicObjectNew.set("tableColumns", designerVO.getTableColumns());
        dynamicObjectNew.set("mapData", designerVO.getMapData());
        dynamicObjectNew.set("useryindex", designerVO.getUseryindex());
        dynamicObjectNew.set("useryindex1", designerVO.getUseryindex1());
        dynamicObjectNew.set("userseries", designerVO.getUserseries());
        //设置单据状态并启用、发布
        dynamicObjectNew.set("billstatus", "A");
        dynamicObjectNew.set("enable", 1);
        // ispublish is forced to 1 here, overriding the value set from the request above, so every
        // chart built this way is published and enabled.
        dynamicObjectNew.set("ispublish", 1);
        return dynamicObjectNew;
    }



    /**
     * Loads the enabled board with the given id and overwrites its fields from the JSON. The JSON
     * is reshaped by the chart parser buildJSONObjectForOption, so a chartcontrol object is merged
     * in first. Nothing is saved here.
     */
    public static DynamicObject editDesignConfigData(JSONObject jsonObject) {
        QFilter[] qFilters = {
                new QFilter("id", "in", jsonObject.getLong("id")),
                new QFilter("enable", "=", "1")
        };
        DynamicObject dynamicConfigObject = BusinessDataServiceHelper.loadSingle("tda_largeboard", "id, billno, name, configtext_tag, version, versiondescribe, ispublish", qFilters);
        if (EmptyUtil.isNoEmpty(dynamicConfigObject)) {
            // When no enabled board has this id, no fields are set and the load result is returned
            // as is.
            PeportDesignerVOProp designerVO = buildJSONObjectForOption(jsonObject);
            dynamicConfigObject.set("configtext_tag", designerVO.getConfig());
            dynamicConfigObject.set("configtext", subStringFromJson(designerVO.getConfig()));
            dynamicConfigObject.set("name", designerVO.getName());
            dynamicConfigObject.set("billno", designerVO.getConfigtag());
            dynamicConfigObject.set("version", designerVO.getVersion());
            dynamicConfigObject.set("versiondescribe", designerVO.getVersiondesc());
            dynamicConfigObject.set("themecode", designerVO.getThemecode());
            dynamicConfigObject.set("themename", designerVO.getThemename());
            dynamicConfigObject.set("isinitial", designerVO.getIsinitial());
            dynamicConfigObject.set("ispublish", designerVO.getIspublish());
        }
        return dynamicConfigObject;
    }

    /**
     * Sets the config, option, type, plugin, version and publish fields on the given chart and
     * returns the same instance. The option text is stored whole in optiontext_tag and cut to 200
     * characters in optiontext. Saving is left to the caller.
     */
    public static DynamicObject editBuildOptionData(DynamicObject dynamicObject, PeportDesignerVOProp designerVO) {
        dynamicObject.set("configtext_tag", designerVO.getConfig());
        dynamicObject.set("configtext", subStringFromJson(designerVO.getConfig()));
        dynamicObject.set("optiontext_tag", designerVO.getOption());
        dynamicObject.set("optiontext", subStringFromJson(designerVO.getOption()));
        dynamicObject.set("type", designerVO.getType());
        dynamicObject.set("pluginname", designerVO.getPluginname());
        dynamicObject.set("version", designerVO.getVersion());
        dynamicObject.set("versiondescribe", designerVO.getVersiondesc());
        dynamicObject.set("ispublish", designerVO.getIspublish());
        return dynamicObject;
    }

    /**
     * 获取当前大屏的最大排序号
     *
     * @param dynamicObject
     * @return
     */
    private static Integer getMaxDiagramNumber(DynamicObject dynamicObject) {
        // Reads all enabled charts of the board with this billno, whatever their publish state, to
        // find the numbering start for buildDesignOptionData.
        QFilter[] qFilters = {
                new QFilter("billno", "in", dynamicObject.get("billno")),
                new QFilter("enable", "=", "1"),
        };
        DynamicObjectCollection dynamicOptionCollection = QueryServiceHelper.query("tda_diagram", "id, version, diagramnumber", qFilters);
        Optional<Integer> maxDiagramNumber = dynamicOptionCollection.stream().map(s -> (Integer) s.get("diagramnumber")).max(Comparator.naturalOrder());
        if (maxDiagramNumber.isPresent()) {
            return maxDiagramNumber.get();
        }
        // Returns 0 when the board has no enabled charts, so the first chart gets number 1.
        return 0;
    }


    /**
     * 裁剪逻辑
     *
     * @param jsonString
     * @return
     */
    public static String subStringFromJson(String jsonString) {
        if (EmptyUtil.isNoEmpty(jsonString)) {
            // Keeps at most the first 200 characters: a 350-character JSON string is cut to
            // characters 0 to 199, and a 120-character one is returned whole. Null and empty
            // strings are returned unchanged.
            return jsonString.length() > 200 ? jsonString.substring(0, 200) : jsonString;
        }
        return jsonString;
    }

    /**
     * 组装数据设置
     *
     * @param jsonOption       单个图表JSON数据容器
     * @param dynamicObject    单个图表明细实体字段对象
     * @param stringSetMap     不同视图调用控制层集合
     * @param userConfigFlag 过滤项控制
     */
    private static void assembleDataConfig(JSONObject jsonOption, DynamicObject dynamicObject, Map<String, Set<String>> stringSetMap, Boolean userConfigFlag) {
        // Charts without a stored configtext_tag get no content, settings or plugin entry, and
        // only select charts still get chartcontrol from the block at the end.
        if (EmptyUtil.isNoEmpty(dynamicObject.get("configtext_tag"))) {
            JSONObject configtextTagObject = JSONObject.parseObject(dynamicObject.get("configtext_tag").toString());
            // chartcontrol_tag is parsed for every chart that has configtext_tag, so such charts
            // also need a stored chartcontrol_tag.
            JSONObject chartControlTagObject = JSONObject.parseObject(dynamicObject.get("chartcontrol_tag").toString());
            // Undoes the content wrapping of buildJSONObjectForOption: radio gets back the
            // redioconfig array, select gets the whole stored object along with its chartctrl,
            // tips gets the tipscontent text, and other types get the stored object unchanged.
            if (dynamicObject.get("type").toString().equals("radio")) {
                //radio特殊处理
                jsonOption.put("content", (JSONArray) configtextTagObject.get("redioconfig"));
            } else if (dynamicObject.get("type").toString().equals("select")) {
                //select特殊处理
                JSONObject ctlOption = JSONObject.parseObject(dynamicObject.get("configtext_tag").toString());
                jsonOption.put("chartctrl", ctlOption.get("chartctrl"));
                jsonOption.put("content", ctlOption);
            } else if (dynamicObject.get("type").toString().equals("tips")) {
                //tips特殊处理
                jsonOption.put("content", configtextTagObject.get("tipscontent"));
            } else {
                jsonOption.put("content", configtextTagObject);
            }
            if (EmptyUtil.isNoEmpty(dynamicObject.get("pluginname"))) {
                jsonOption.put("pluginname", dynamicObject.get("pluginname"));
                String pulginName = dynamicObject.get("pluginname").toString();
                // Chart ids are grouped by plugin name. Two charts with plugin "p" and ids 11 and
                // 12 give "p" -> {"11", "12"}, which getMapChangeJson sends out as pluginSet.
                Set<String> idSet = EmptyUtil.isNoEmpty(stringSetMap.get(pulginName)) ? stringSetMap.get(pulginName) : new HashSet<>();
                idSet.add(dynamicObject.get("id").toString());
                stringSetMap.put(pulginName, idSet);
            }

            //筛选器控件
            if (EmptyUtil.isNoEmpty(dynamicObject.get("userxindex")) && userConfigFlag) {
                //userxindex特殊处理
                jsonOption.put("userxindex", JSON.parseArray(dynamicObject.get("userxindex").toString()));
            }
            // The user axis and series settings are only sent back when userConfigFlag is true.
            // buildDesignAllData always passes true.
            if (EmptyUtil.isNoEmpty(dynamicObject.get("useryindex")) && userConfigFlag) {
                //useryindex特殊处理
                jsonOption.put("useryindex", JSON.parseArray(dynamicObject.get("useryindex").toString()));
            }
            if (EmptyUtil.isNoEmpty(dynamicObject.get("useryindex1")) && userConfigFlag) {
                //useryindex1特殊处理
                jsonOption.put("useryindex1", JSON.parseArray(dynamicObject.get("useryindex1").toString()));
            }
            if (EmptyUtil.isNoEmpty(dynamicObject.get("userseries")) && userConfigFlag) {
                //userseries特殊处理
                jsonOption.put("userseries", JSON.parseArray(dynamicObject.get("userseries").toString()));
            }
            // The data filter, default option, sort field and number format are read from their
            // "_tag" fields, which hold the full JSON, and not from the 200-character plain
            // fields.
            if (EmptyUtil.isNoEmpty(dynamicObject.get("datafilter_tag"))) {
                //datafilter特殊处理
                jsonOption.put("datafilter", JSON.parseArray(dynamicObject.get("datafilter_tag").toString()));
            }
            if (EmptyUtil.isNoEmpty(dynamicObject.get("defaultoption_tag"))) {
                //defaultoption特殊处理
                jsonOption.put("defaultoption", JSON.parseArray(dynamicObject.get("defaultoption_tag").toString()));
            }
            if (EmptyUtil.isNoEmpty(dynamicObject.get("sortfield_tag"))) {
                //sortfield特殊处理
                jsonOption.put("sortfield", JSON.parseArray(dynamicObject.get("sortfield_tag").toString()));
            }
            if (EmptyUtil.isNoEmpty(dynamicObject.get("legendother"))) {
                //legendother特殊处理
                jsonOption.put("legendother", JSON.parseArray(dynamicObject.get("legendother").toString()));
            }
            if (EmptyUtil.isNoEmpty(dynamicObject.get("tableColumns"))) {
                //tableColumns特殊处理
                jsonOption.put("tableColumns", JSON.parseArray(dynamicObject.get("tableColumns").toString()));
            }
            if (EmptyUtil.isNoEmpty(dynamicObject.get("numberformat_tag"))) {
                //numberformat特殊处理
                jsonOption.put("numberformat", JSON.parseArray(dynamicObject.get("numberformat_tag").toString()));
            }
            // chartcontrol is returned as a separate object, while buildJSONObjectForOption had
            // merged its keys into the top level on save.
            jsonOption.put("chartcontrol", chartControlTagObject);
        }
        // Select charts always get chartcontrol from the stored chartcontrol_tag, even when
        // configtext_tag is empty, so a select chart needs that field stored.
        if ("select".equals(dynamicObject.get("type").toString())) {
            JSONObject chartcontrolTagObject = JSONObject.parseObject(dynamicObject.get("chartcontrol_tag").toString());
            jsonOption.put("chartcontrol", chartcontrolTagObject);
        }
    }
}
