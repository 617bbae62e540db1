/*
 * String keys for the report designer, covering large boards and diagrams. They name designer
 * actions, request and config keys, the two entities and their fields. Values must match exactly
 * what the pages and stored records use, including the camel-case ones.
 */
package kd.tmc.tda.common.propertys;

/**
 * @description 报表设计常量配置
 */
public class PeportDesignerProp {

	/**
	 * Record ids and the designer actions: init, select, save, and chart click.
	 */
	public static final String PARAMKEY_ID = "id";
	public static final String PK_ID = "pkid";
	public static final String KEY_INIT = "init";
	public static final String KEY_SELECTCONFIG = "selectconfig";
	public static final String KEY_SELECTOPTION = "selectoption";
	public static final String KEY_SAVECONFIG = "saveconfig";
	public static final String KEY_SAVEOPTION = "saveoption";
	public static final String KEY_SAVE = "save";
	public static final String KEY_CHARTCLICK = "clickcharts";
	/**
	 * The camel-case values from here differ from the lower-case field keys, so they must not be
	 * lower-cased.
	 */
	public static final String KEY_ITEMLIST = "itemList";
	public static final String KEY_DELELETLIST = "deleteList";
	public static final String KEY_PLUGINSET = "pluginSet";
	public static final String KEY_INVOKEKEY = "invokeKey";
	public static final String KEY_RADIO = "radio";
	public static final String KEY_SELECT = "select";
	public static final String KEY_REDIOCONFIG = "redioconfig";
	public static final String KEY_PAGECONFIG = "pageConfig";
	/**
	 * Data set and table layout keys: table, new table, data index, rows, columns and data source.
	 */
	public static final String KEY_DATASET = "dataset";
	public static final String KEY_TABLE = "table";
	public static final String KEY_NEWTABLE = "newtable";
	public static final String KEY_DATAINDEX = "dataindex";
	public static final String KEY_ROWS = "rows";
	public static final String KEY_COLUMNS = "columns";
	public static final String KEY_DATASOURCE = "dataSource";
	/**
	 * Tip text keys.
	 */
	public static final String KEY_TIPS = "tips";
	public static final String KEY_TIPSCONTENT = "tipscontent";
	/**
	 * Its value is a fixed literal string, not read from any setting.
	 */
	public static final String KEY_TENANT = "tenant_devfi_dev";
	public static final String KEY_VERSIONDESC = "versiondesc";
	public static final String KEY_CONFIGTAG = "configtag";
	public static final String KEY_IDS = "ids";

	/**
	 * Entity keys for large boards and diagrams.
	 */
	public static final String ENTRY_TDA_LARGEBOARD = "tda_largeboard";
	public static final String ENTRY_TDA_DIAGRAM = "tda_diagram";
	
	/**
	 * Bill fields: number, name, config and option text.
	 */
	public static final String KEY_BILLNO = "billno";
	public static final String KEY_NAME = "name";
	public static final String KEY_CONFIGTEXT = "configtext";
	/**
	 * Each "_TAG" key here and below pairs with the field of the same name without the suffix.
	 */
	public static final String KEY_CONFIGTEXT_TAG = "configtext_tag";
	public static final String KEY_OPTIONTEXT = "optiontext";
	public static final String KEY_OPTIONTEXT_TAG = "optiontext_tag";
	/**
	 * Type, chart control, plugin name and version fields.
	 */
	public static final String KEY_TYPE = "type";
	public static final String KEY_CHARTCTRL = "chartctrl";
	public static final String KEY_PLUGINNAME = "pluginname";
	public static final String KEY_VERSION = "version";
	public static final String KEY_VERSIONDESCRIBE = "versiondescribe";
	/**
	 * Publish, bill status, enable and initial flags.
	 */
	public static final String KEY_ISPUBLISH = "ispublish";
	public static final String KEY_BILLSTATUS = "billstatus";
	public static final String KEY_ENABLE = "enable";
	public static final String KEY_ISINITIAL = "isinitial";
	/**
	 * Theme code and name, and the diagram number.
	 */
	public static final String KEY_THEMECODE = "themecode";
	public static final String KEY_THEMENAME = "themename";
	public static final String KEY_DIAGRAMNUMBER = "diagramnumber";
	/**
	 * The key's value is "titletag", which differs from its constant name.
	 */
	public static final String KEY_TITLE = "titletag";
	/**
	 * Chart size, axes, id, category and stacking order.
	 */
	public static final String KEY_HIGH = "high";
	public static final String KEY_WIDTH = "width";
	public static final String KEY_XAXIS = "xaxis";
	public static final String KEY_YAXIS = "yaxis";
	public static final String KEY_CHARTID = "chartid";
	public static final String KEY_CATEGORY = "category";
	public static final String KEY_ZINDEX = "zindex";
	public static final String KEY_CHARTCONTROL = "chartcontrol";
	public static final String KEY_CHARTCONTROL_TAG = "chartcontrol_tag";
	/**
	 * Original name and chart name; the large-board name value is set after two spaces in its
	 * declaration.
	 */
	public static final String KEY_ORIGINNAME = "originname";
	public static final String KEY_CHARTNAME = "chartname";
	public static final String KEY_LARGEBOARDNAME  = "largeboardname";
	public static final String KEY_MODIFYTIME = "modifytime";
	public static final String KEY_CONTENT = "content";
	/**
	 * User-chosen y index, a second y index, and the x index.
	 */
	public static final String KEY_USERYINDEX = "useryindex";
	public static final String KEY_USERYINDEX1 = "useryindex1";
	public static final String KEY_USERXINDEX = "userxindex";
	/**
	 * Data filter, default option, sort field and number format, each with its tag field.
	 */
	public static final String KEY_DATAFILTER = "datafilter";
	public static final String KEY_DATAFILTER_TAG = "datafilter_tag";
	public static final String KEY_DEFAULTOPTION = "defaultoption";
	public static final String KEY_DEFAULTOPTION_TAG = "defaultoption_tag";
	public static final String KEY_SORTFIELD = "sortfield";
	public static final String KEY_SORTFIELD_TAG = "sortfield_tag";
	public static final String KEY_NUMBERFORMAT = "numberformat";
	public static final String KEY_NUMBERFORMAT_TAG = "numberformat_tag";
	/**
	 * User series, creator, other legend items, table columns and map data.
	 */
	public static final String KEY_USERSERIES = "userseries";
	public static final String KEY_CREATOR = "creator";
	public static final String KEY_LEGENDOTHER = "legendother";
	public static final String KEY_TABLECOLUMNS = "tableColumns";
	public static final String KEY_MAPDATA = "mapData";
	/**
	 * Tenant id field, separate from the fixed literal in KEY_TENANT.
	 */
	public static final String KEY_TENANTID = "tenantid";
	/**
	 * Version lineage: parent version, difference config, version identifier and parent bill
	 * number.
	 */
	public static final String KEY_PARENTVERSION = "parentversion";
	public static final String KEY_DIFFCONFIG = "diffconfig";
	public static final String KEY_DIFFCONFIG_TAG = "diffconfig_tag";
	public static final String KEY_VERSIONIDENTIFIER = "versionidentifier";
	public static final String KEY_PARENTBILLNO = "parentbillno";
	/**
	 * Prefabricated-record flag.
	 */
	public static final String KEY_PREFABRICATE = "prefabricate";

}
