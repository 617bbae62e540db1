/*
 * Carries one report-designer record as a plain mutable bean: each value sits in its own field and
 * is read and written through a matching get/set pair, with no validation, defaults or derived
 * values. Twelve fields are public, so callers can assign them directly as well as through the
 * setters; the rest are private and reachable only through accessors. Structured parts such as
 * content, chartcontrol, datafilter, sortfield and numberformat are held as fastjson JSONObject or
 * JSONArray values, while most other settings are plain strings. Nothing is initialized, so every
 * field is null until something sets it.
 */
package kd.tmc.tda.common.propertys;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class PeportDesignerVOProp {

    /**
     * The public fields from here through configId can be set either by direct assignment or
     * through their setters, and both routes write the same field, so code reading by field and
     * code reading by getter always see the same value.
     */
    public String pluginname;
    /**
     * ispublish is an Integer wrapper rather than a boolean or int, so it stays null until set;
     * unboxing it into an int while null throws NullPointerException, and comparisons should use
     * equals rather than ==.
     */
    public Integer ispublish;
    public String version;
    public String versiondesc;
    public String type;
    public String config;
    public String option;
    public String position;
    public String configtag;
    public String name;
    public String optionId;
    public String configId;
    /**
     * The Integer fields (diagramnumber, isinitial, h, w, zindex) all follow the same rule: null
     * means never set, and code that unboxes them must check for null first.
     */
    private Integer diagramnumber;
    private Integer isinitial;
    private String themecode;
    private String themename;
    private String configparentid;
    private String title;
    /**
     * h and w are Integer while x and y below are String, so any arithmetic that combines them
     * needs x and y converted to numbers by the caller; this class does no conversion.
     */
    private Integer h;
    private Integer w;
    private String x;
    private String y;
    private String id;
    private String pkid;
    private String category;
    private Integer zindex;
    /**
     * content and chartcontrol keep the exact JSONObject reference passed to the setter, and the
     * getter hands that same object back, so changing the returned object changes this bean's
     * state too.
     */
    private JSONObject content;
    private JSONObject chartcontrol;
    private String originname;
    private String userxindex;
    private String legendother;
    private String useryindex;
    /**
     * useryindex1 is a separate field from useryindex with its own accessors; setting one never
     * touches the other.
     */
    private String useryindex1;
    private String largeboardname;
    /**
     * The accessors for datafilter are getDataFilter/setDataFilter and those for sortfield are
     * getSortField/setSortField, so the bean property names (dataFilter, sortField) differ in case
     * from the field names; a getter-based JSON mapper such as fastjson derives its key from the
     * accessor name, so renaming either side changes which key is read or written.
     */
    private JSONArray datafilter;
    private JSONArray defaultOption;
    private JSONArray sortfield;
    private JSONArray numberformat;
    private String userseries;
    /**
     * creator is the only Long field; like the wrappers above it is null until set.
     */
    private Long creator;
    /**
     * tableColumns and mapData are kept as raw Strings, not parsed JSON, so this class treats any
     * structure inside them as opaque text.
     */
    private String tableColumns;
    private String mapData;
    private String prefabricate;
    private String parentbillno;
    private String tenantid;
    /**
     * redioconfig is a JSONArray kept by reference, so the getter returns the same array object
     * that was last set.
     */
    private JSONArray redioconfig;

    public String getParentbillno() {
        return parentbillno;
    }

    public void setParentbillno(String parentbillno) {
        this.parentbillno = parentbillno;
    }

    public String getPrefabricate() {
        return prefabricate;
    }

    public void setPrefabricate(String prefabricate) {
        this.prefabricate = prefabricate;
    }

    public String getTenantid() {
        return tenantid;
    }

    public void setTenantid(String tenantid) {
        this.tenantid = tenantid;
    }

    public String getMapData() {
        return mapData;
    }

    public void setMapData(String mapData) {
        this.mapData = mapData;
    }

    public String getTableColumns() {
        return tableColumns;
    }

    public void setTableColumns(String tableColumns) {
        this.tableColumns = tableColumns;
    }

    public String getLegendother() {
        return legendother;
    }

    public void setLegendother(String legendother) {
        this.legendother = legendother;
    }

    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    public String getUserseries() {
        return userseries;
    }

    public void setUserseries(String userseries) {
        this.userseries = userseries;
    }

    public String getLargeboardname() {
        return largeboardname;
    }

    public void setLargeboardname(String largeboardname) {
        this.largeboardname = largeboardname;
    }

    public String getUserxindex() {
        return userxindex;
    }

    public void setUserxindex(String userxindex) {
        this.userxindex = userxindex;
    }

    public String getUseryindex() {
        return useryindex;
    }

    public String getUseryindex1() {
        return useryindex1;
    }

    public void setUseryindex1(String useryindex1) {
        this.useryindex1 = useryindex1;
    }

    public void setUseryindex(String useryindex) {
        this.useryindex = useryindex;
    }

    public JSONArray getRedioconfig() {
        return redioconfig;
    }

    public void setRedioconfig(JSONArray redioconfig) {
        this.redioconfig = redioconfig;
    }

    public String getOriginname() {
        return originname;
    }

    public void setOriginname(String originname) {
        this.originname = originname;
    }

    public JSONObject getContent() {
        return content;
    }

    public void setContent(JSONObject content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Integer getZindex() {
        return zindex;
    }

    public void setZindex(Integer zindex) {
        this.zindex = zindex;
    }

    public Integer getIspublish() {
        return ispublish;
    }

    public void setIspublish(Integer ispublish) {
        this.ispublish = ispublish;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getConfigtag() {
        return configtag;
    }

    public void setConfigtag(String configtag) {
        this.configtag = configtag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public String getConfigId() {
        return configId;
    }

    public void setConfigId(String configId) {
        this.configId = configId;
    }

    public Integer getDiagramnumber() {
        return diagramnumber;
    }

    public void setDiagramnumber(Integer diagramnumber) {
        this.diagramnumber = diagramnumber;
    }

    public Integer getIsinitial() {
        return isinitial;
    }

    public void setIsinitial(Integer isinitial) {
        this.isinitial = isinitial;
    }

    public String getThemecode() {
        return themecode;
    }

    public void setThemecode(String themecode) {
        this.themecode = themecode;
    }

    public String getThemename() {
        return themename;
    }

    public void setThemename(String themename) {
        this.themename = themename;
    }

    public String getConfigparentid() {
        return configparentid;
    }

    public void setConfigparentid(String configparentid) {
        this.configparentid = configparentid;
    }

    public String getPluginname() {
        return pluginname;
    }

    public void setPluginname(String pluginname) {
        this.pluginname = pluginname;
    }

    public String getVersiondesc() {
        return versiondesc;
    }

    public void setVersiondesc(String versiondesc) {
        this.versiondesc = versiondesc;
    }

    public Integer getH() {
        return h;
    }

    public void setH(Integer h) {
        this.h = h;
    }

    public Integer getW() {
        return w;
    }

    public void setW(Integer w) {
        this.w = w;
    }

    public String getX() {
        return x;
    }

    public void setX(String x) {
        this.x = x;
    }

    public String getY() {
        return y;
    }

    public void setY(String y) {
        this.y = y;
    }

    public String getPkid() {
        return pkid;
    }

    public void setPkid(String pkid) {
        this.pkid = pkid;
    }

    public JSONObject getChartcontrol() {
        return chartcontrol;
    }

    public void setChartcontrol(JSONObject chartcontrol) {
        this.chartcontrol = chartcontrol;
    }

    /**
     * This getter exposes the field datafilter under the property name dataFilter.
     */
    public JSONArray getDataFilter() {
        return datafilter;
    }

    public void setDataFilter(JSONArray datafilter) {
        this.datafilter = datafilter;
    }

    public JSONArray getNumberformat() {
        return numberformat;
    }

    public void setNumberformat(JSONArray numberformat) {
        this.numberformat = numberformat;
    }

    /**
     * This getter exposes the field sortfield under the property name sortField.
     */
    public JSONArray getSortField() {
        return sortfield;
    }

    public void setSortField(JSONArray sortfield) {
        this.sortfield = sortfield;
    }

    public JSONArray getDefaultOption() {
        return defaultOption;
    }

    public void setDefaultOption(JSONArray defaultOption) {
        this.defaultOption = defaultOption;
    }
}
