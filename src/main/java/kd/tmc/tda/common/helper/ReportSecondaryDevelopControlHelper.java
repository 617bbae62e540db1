/*
 * Records how a user-edited chart configuration differs from its template configuration, and looks
 * up board and diagram records that have the same parent bill number. saveSecondaryDevDiff matches
 * edited and template charts by chartid and walks both JSON texts with compareJsonForSecondary. It
 * stores the collected differences on the edited object as diffconfig and diffconfig_tag. The two
 * check methods query enabled records whose version identifier is "0".
 */
package kd.tmc.tda.common.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description: 自定义的图形信息保存，二开管控相关属性设置
 */
public class ReportSecondaryDevelopControlHelper {


    /**
     * @Description: 保存二开差异
     *
     * @param dynamicEditOptions 数据库自定义图形配置
     * @param rawDataList 初始模板图形配置
     */
    public static void saveSecondaryDevDiff(DynamicObjectCollection dynamicEditOptions, DynamicObjectCollection rawDataList) {
        //更新二开  需要判断差异
        if(EmptyUtil.isNoEmpty(rawDataList)){
            //初始动态对象 先进行转换
            Map<String,String> rawDataMap = rawDataList.stream().collect(Collectors.toMap(s -> s.get("chartid").toString(), s -> s.get("configtext_tag").toString()));
            //比较 判断差异
            for(DynamicObject dynamicObject : dynamicEditOptions){
                // Edited charts without a template entry, or with empty template text, are left
                // untouched. Collectors.toMap above throws IllegalStateException if two template
                // rows share a chartid.
                if(EmptyUtil.isNoEmpty(rawDataMap.get(dynamicObject.get("chartid")))){
                    JSONObject rawConfig = JSON.parseObject(rawDataMap.get(dynamicObject.get("chartid")));
                    JSONObject editConfig = JSON.parseObject(dynamicObject.get("configtext_tag").toString());
                    // 初始化结果容器
                    Map<String, Object> differences = new HashMap<>();
                    // 开始比较
                    compareJsonForSecondary(rawConfig, editConfig, "",differences);
                    // diffconfig holds the diff text after
                    // ReportDesignControlHelper.subStringFromJson, and diffconfig_tag keeps the
                    // full text. For example, template {"a":{"b":1}} and edit {"a":{"b":2},"c":3}
                    // give {"a.b":[1,2],"c":["missing",3]}.
                    dynamicObject.set("diffconfig", ReportDesignControlHelper.subStringFromJson(JSON.toJSONString(differences)));
                    dynamicObject.set("diffconfig_tag", JSON.toJSONString(differences));

                }

            }
        }
    }

    /**
     * @Description: 递归比较两个JSON，记录差异
     *
     *
     * @param json1 初始配置信息
     * @param json2 数据库配置信息
     * @param path 路径信息
     * @param differences 差异配置 插入
     */
    private static void compareJsonForSecondary(JSONObject json1, JSONObject json2, String path, Map<String, Object> differences) {
        // 遍历第一个JSON
        for (Map.Entry<String, Object> entry : json1.entrySet()) {
            String key = entry.getKey();
            // Nested keys are joined with dots, and top-level keys carry no prefix.
            String fullPath = path.isEmpty() ? key : path + "." + key;

            //初始化值
            Object value1 = new Object();
            // The placeholder objects are replaced whenever the key exists in json2 and are not
            // used otherwise.
            Object value2 = new Object();

            // 检查第二个JSON是否有相同的键
            if (json2.containsKey(key)) {
                value1 = entry.getValue();
                value2 = json2.get(key);

                // 如果两个值都是对象，则递归比较
                if (value1 instanceof JSONObject && value2 instanceof JSONObject) {
                    // Only object-to-object pairs recurse. Arrays, and objects paired with other
                    // types, are compared whole with Objects.equals.
                    compareJsonForSecondary((JSONObject) value1, (JSONObject) value2, fullPath, differences);
                }
                // 如果值不相同，记录差异
                else if (!Objects.equals(value1, value2)) {
                    // A change is stored as a pair of template value then edited value. A key the
                    // edit lacks is stored with "missing" as the edited value.
                    differences.put(fullPath, new Object[]{value1, value2});
                }
            } else {
                // 第二个JSON中没有此键
                differences.put(fullPath, new Object[]{entry.getValue(), "missing"});
            }
        }

        // 检查第二个JSON中有而第一个JSON中没有的键
        for (String key : json2.keySet()) {
            // This second pass catches keys added by the edit, stored with "missing" as the
            // template value.
            if (!json1.containsKey(key)) {
                String fullPath = path.isEmpty() ? key : path + "." + key;
                differences.put(fullPath, new Object[]{"missing", json2.get(key)});
            }
        }
    }

    /**
     * @Description: 检查表格图形参数
     *
     *
     * @param dynamicConfigObject 自定义参数表信息
     * @return 查询到的数据
     */
    public static DynamicObjectCollection checkExistSecondaryDevData(DynamicObject dynamicConfigObject) {
        // Finds enabled board records, with versionidentifier "0", whose billno equals the
        // object's parentbillno. An empty result means none exist.
        QFilter filter = new QFilter("billno", QCP.equals,dynamicConfigObject.get("parentbillno"));
        filter.and(new QFilter("enable",QCP.equals,"1"));
        filter.and(new QFilter("versionidentifier",QCP.equals,"0"));
        return QueryServiceHelper.query("tda_largeboard", "id", new QFilter[]{filter});
    }

    /**
     * @Description: 检查图形参数
     *
     *
     * @param dynamicObjects 图形参数表信息
     * @return 查询到的数据
     */
    public static DynamicObjectCollection checkExistSecondaryDevDataForOption(DynamicObjectCollection dynamicObjects) {
        // Only element 0 supplies parentbillno, so the collection must hold at least one element
        // and every element is assumed to share that parent.
        QFilter filter = new QFilter("billno", QCP.equals,dynamicObjects.get(0).get("parentbillno"));
        filter.and(new QFilter("enable",QCP.equals,"1"));
        filter.and(new QFilter("versionidentifier",QCP.equals,"0"));
        // The selected fields include chartid and configtext_tag, which saveSecondaryDevDiff
        // reads, and diffconfig and diffconfig_tag, which it writes.
        return QueryServiceHelper.query("tda_diagram", "id,versionidentifier,chartid,configtext_tag,version,parentversion,diffconfig,diffconfig_tag,tenantid", new QFilter[]{filter});
     }
}
