/*
 * Rebuilds the stored monthly summary records of entity tda_synthesissumdata for one org view, one
 * org and one query date. refreshSumData looks up the org view's base currency and loads a report
 * data plugin by class name. It asks the plugin for a DataSet and turns each row into a record
 * through createDynamicSynthesis. That method reads the currency field set by refreshSumData, so
 * it only works after that lookup. Rows are split into existing and new records, and both groups
 * are saved even when fetching fails part way.
 */
package kd.tmc.tda.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.helper.AmountTransHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.snap.IDataSnapExecute;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tda.common.enums.SynthesisProjectEnum;

/**
 * 综合分析汇总数据帮助类，
 * 按组织视图本位币取数并保存汇总数据
 */
public class SynthsisSumDataHelper {

    private static final Log logger = LogFactory.getLog(SynthsisSumDataHelper.class);

    // 综合分析轻分析报表数据插件类
    private static final String SYNTHESIS_QING_DATA_CLASS = "kd.tmc.tda.report.synthesis.qing.data.SynthesisQingRptDataPlugin";

    private DynamicObject orgView;
    private DynamicObject org;
    /**
     * Assigned in refreshSumData from the org view's base currency before any row is built;
     * createDynamicSynthesis reads its primary key for the lookup filter.
     */
    private DynamicObject currency;
    private Date queryDate;

    /**
     * Scale applied by formatDecimal to every amount and rate field before saving.
     */
    private static final Integer DEFAULT_SCALE = 10;

    /**
     * orgView and org must be non-null, because refreshSumData reads the org view id and
     * createDynamicSynthesis reads both primary keys.
     */
    public SynthsisSumDataHelper(DynamicObject orgView, DynamicObject org, DynamicObject currency, Date queryDate) {
        this.orgView = orgView;
        this.org = org;
        this.queryDate = queryDate;
    }

    public void refreshSumData() {
        QFilter orgViewFilter = new QFilter("orgview", "=", orgView);
        QFilter orgFilter = new QFilter("org", "=", org);
        // When the org view has no base currency, the method returns before querying or saving, so
        // existing summary rows stay untouched.
        Long baseCurrencyId = AmountTransHelper.getBaseCurrency(orgView.getLong("id"));
        if (baseCurrencyId == null) {
            return;
        }
        currency = TmcDataServiceHelper.loadSingleFromCache(baseCurrencyId, "bd_currency");
        QFilter currency_Filter = new QFilter("currency", "=", currency);
        QFilter queryDate_Filter = new QFilter("querydate", "=", queryDate);
        // The plugin receives these four filters (org view, org, query date, currency); how it
        // applies them is up to the plugin.
        QFilter[] qFilters = new QFilter[]{orgViewFilter, orgFilter, queryDate_Filter, currency_Filter};
        List<DynamicObject> newList = new ArrayList<>(10);
        List<DynamicObject> updateList = new ArrayList<>(10);
        try {
            // The plugin class is resolved by name at runtime. If it cannot be found or cast, the
            // exception is caught below and nothing from the plugin is saved.
            IDataSnapExecute service = ((IDataSnapExecute) Class.forName(SYNTHESIS_QING_DATA_CLASS).newInstance());
            DataSet ds = service.data("tda_synthesissumdata", "", qFilters);

            for (Iterator<Row> iterator = ds.iterator(); iterator.hasNext(); ) {
                Row row = iterator.next();
                DynamicObject tempObject = createDynamicSynthesis(row);
                // A non-zero id means createDynamicSynthesis reused a record found in the store;
                // any other record is queued as new.
                if (tempObject.getLong("id") != 0) {
                    updateList.add(tempObject);
                } else {
                    newList.add(tempObject);
                }
            }
            ds.close();
        } catch (Exception e) {
            logger.error("获取综合分析汇总数据错误，", e);
        }
        // New and existing records are saved in separate calls; an empty array is passed when a
        // group has no rows.
        SaveServiceHelper.save(newList.toArray(new DynamicObject[0]));
        SaveServiceHelper.save(updateList.toArray(new DynamicObject[0]));
    }

    /**
     * Looks up the stored record for this org view, org, currency, month and project, using the
     * first match or a fresh object. It then overwrites every field from the row, so repeated
     * refreshes update rather than duplicate.
     */
    private DynamicObject createDynamicSynthesis(Row row) {
        // Normalised to the first day of its month, so any bizdate inside a month maps to the same
        // stored record.
        Date bizeDate = DateUtils.getFirstDayOfMonth(row.getDate("bizdate"));
        QFilter orgViewFilter = new QFilter("orgview.id", "=", orgView.getPkValue());
        QFilter orgFilter = new QFilter("org.id", "=", org.getPkValue());
        QFilter currency_Filter = new QFilter("currency.id", "=", currency.getPkValue());
        QFilter queryDate_Filter = new QFilter("bizdate", "=", bizeDate);
        String project = row.getString("project");
        // The project value from the row is mapped to the enum, whose value and sort order are
        // what get stored.
        SynthesisProjectEnum projectEnum = SynthesisProjectEnum.getEnumByValue(project);
        QFilter projectFilter = new QFilter("project", "=", projectEnum.getValue());
        DynamicObject[] systhesisDOs = TmcDataServiceHelper.load("tda_synthesissumdata",
                "orgview,org,bizdate,bizterm,currency,project,"
                        + "currmonthtotal,lastmonthtotal,currmonthdomestic,lastmonthdomestic,"
                        + "currmonthforeign,lastmonthforeign,budget,relbudget,changeamt,changerate,sort,"
                        + "modifier,modifytime", new QFilter[]{orgViewFilter, orgFilter, currency_Filter, queryDate_Filter, projectFilter});
        DynamicObject synthesisDO;
        if (EmptyUtil.isNoEmpty(systhesisDOs)) {
            synthesisDO = systhesisDOs[0];
        } else {
            synthesisDO = TmcDataServiceHelper.newDynamicObject("tda_synthesissumdata");
        }
        synthesisDO.set("orgview", orgView);
        synthesisDO.set("org", org);
        synthesisDO.set("bizdate", bizeDate);
        // Period label in yyyy-MM form, taken from the date DateUtils.getLastMonth returns for the
        // normalised bizdate and offset 1.
        synthesisDO.set("bizterm", DateUtils.formatString(DateUtils.getLastMonth(bizeDate, 1), "yyyy-MM"));
        synthesisDO.set("currency", currency);
        synthesisDO.set("project", projectEnum.getValue());
        // Each amount is rounded through formatDecimal; a null amount in the row is stored as
        // null.
        synthesisDO.set("currmonthtotal", formatDecimal(row.getBigDecimal("currmonthtotal")));
        synthesisDO.set("lastmonthtotal", formatDecimal(row.getBigDecimal("lastmonthtotal")));
        synthesisDO.set("currmonthdomestic", formatDecimal(row.getBigDecimal("currmonthdomestic")));
        synthesisDO.set("lastmonthdomestic", formatDecimal(row.getBigDecimal("lastmonthdomestic")));
        synthesisDO.set("currmonthforeign", formatDecimal(row.getBigDecimal("currmonthforeign")));
        synthesisDO.set("lastmonthforeign", formatDecimal(row.getBigDecimal("lastmonthforeign")));
        synthesisDO.set("budget", formatDecimal(row.getBigDecimal("budget")));
        synthesisDO.set("relbudget", formatDecimal(row.getBigDecimal("relbudget")));
        synthesisDO.set("changeamt", formatDecimal(row.getBigDecimal("changeamt")));
        synthesisDO.set("changerate", formatDecimal(row.getBigDecimal("changerate")));
        synthesisDO.set("sort", projectEnum.getSort());
        // The modifier and modify time are stamped on every refresh, whether the record is new or
        // reused.
        synthesisDO.set("modifier", RequestContext.get().getCurrUserId());
        synthesisDO.set("modifytime", new Date());
        return synthesisDO;
    }

    /**
     * Rounds half up to ten decimals and leaves null as null. For example, 1.23456789012345
     * becomes 1.2345678901, and 5 becomes 5.0000000000.
     */
    private BigDecimal formatDecimal(BigDecimal value) {
        if (value != null) {
            value = value.setScale(DEFAULT_SCALE, RoundingMode.HALF_UP);
        }
        return value;
    }
}
