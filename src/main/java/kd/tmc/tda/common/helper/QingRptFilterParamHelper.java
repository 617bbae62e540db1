/*
 * Turns the bank-account report's filter parameters into one QFilter over bank account fields.
 * initBankAcctFilter starts from initOrgFilter's company and opening-org condition and ANDs in the
 * financial-institution condition from initFinOrgFilter. It then adds interface, purpose, status,
 * currency, opening-date and closing-date conditions, each only when its parameter is present. The
 * pieces are combined by calling and on the same QFilter object in place.
 */
package kd.tmc.tda.common.helper;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 轻分析报表,银行账户报表参数过滤帮助类
 */
public class QingRptFilterParamHelper {

    /**
     * Parameter keys read from paramMap. The selection keys hold a DynamicObjectCollection, the
     * interface, status and currency keys hold a string, and filter_isincludefinorg holds a
     * Boolean.
     */
    private static String filter_company = "filter_company";
    private static String filter_openorg = "filter_openorg";
    private static String filter_bankcare = "filter_bankcare";
    private static String filter_isincludefinorg = "filter_isincludefinorg";
    private static String filter_acctpurpose = "filter_acctpurpose";
    private static String filter_status = "filter_status";
    private static String filter_bank = "filter_bank";
    private static String filter_isbeiinterface = "filter_isbeiinterface";
    private static String filter_currency = "filter_currency";

    /**
     * 获取组织过滤器
     */
    public static QFilter initOrgFilter(Map<String, Object> paramMap) {

        // Selected companies and opening orgs are collected as ids; an absent or empty selection
        // adds nothing.
        List<Object> comIist = new ArrayList<>();
        if (!EmptyUtil.isEmpty(paramMap.get(filter_company))) {
            DynamicObjectCollection companys = (DynamicObjectCollection) paramMap.get(filter_company);
            for (DynamicObject company : companys) {
                comIist.add(company.getLong("id"));
            }
        }

        List<Object> orgIds = new ArrayList<>();
        if (!EmptyUtil.isEmpty(paramMap.get(filter_openorg))) {
            DynamicObjectCollection openorgs = (DynamicObjectCollection) paramMap.get(filter_openorg);
            for (DynamicObject openorg : openorgs) {
                orgIds.add(openorg.getLong("id"));
            }
        }

        // When both lists have ids, company AND opening org must match. When neither has any, the
        // result is null, meaning no org restriction.
        QFilter ofilter = null;
        if (comIist.size() > 0) {
            ofilter = new QFilter("company.id", QCP.in, comIist);
        }
        if (orgIds.size() > 0) {
            if (ofilter != null) {
                ofilter.and(new QFilter("openorg.id", QCP.in, orgIds));
            } else {
                ofilter = new QFilter("openorg.id", QCP.in, orgIds);
            }
        }
        return ofilter;
    }

    /**
     * 获取金融机构过滤条件
     */
    public static QFilter initFinOrgFilter(Map<String, Object> paramMap) {
        // The flag must be present, because a null value fails when it is unboxed.
        boolean isincludefinorg = (boolean) paramMap.get(filter_isincludefinorg);
        QFilter filter = null;
        // When financial institutions are excluded, only banks whose finorg type is "0" are kept.
        if (!isincludefinorg) { //包括金融机构为false时
            filter = new QFilter("bank.finorgtype.type", QCP.equals, "0");//过滤财务公司
        }
        List<Long> bankIds = new ArrayList<>();
        if (!EmptyUtil.isEmpty(paramMap.get(filter_bankcare))) {
            for (Object obj : (DynamicObjectCollection) paramMap.get(filter_bankcare)) {
                DynamicObject bank = (DynamicObject) obj;
                bankIds.add(bank.getLong("id"));
            }
        }
        // Bank category is matched by id. When financial institutions are included, any bank whose
        // type is not "0" also passes, whatever its category.
        if (bankIds.size() > 0) { //如果银行类别有值
            QFilter qf = new QFilter("bank.bank_cate.id", QCP.in, bankIds);
            if (isincludefinorg) {
                qf = qf.or(new QFilter("bank.finorgtype.type", QCP.not_equals, "0"));
            }
            if (null == filter) {
                filter = qf;
            } else {
                filter.and(qf);
            }

        }

        List<Long> finorgIds = new ArrayList<>();
        // Specific institutions from filter_bank apply only when financial institutions are
        // excluded; otherwise that selection is ignored.
        if (!isincludefinorg) { //若包括金融机构字段为false,赋值金融机构过滤条件
            if (!EmptyUtil.isEmpty(paramMap.get(filter_bank))) { //如果金融机构有值，取的是用基础资料进行过滤
                for (Object obj : (DynamicObjectCollection) paramMap.get(filter_bank)) {
                    DynamicObject finorginfo = (DynamicObject) obj;
                    finorgIds.add(finorginfo.getLong("id"));
                }
            }

        }
        if (finorgIds.size() > 0) {
            if (null == filter) {
                filter = new QFilter("bank.id", QCP.in, finorgIds);
            } else {
                filter.and(new QFilter("bank.id", QCP.in, finorgIds));
            }
        }
        // The result is null only when institutions are included and no bank category is chosen.
        return filter;
    }

    /**
     * 获取银企联账户过滤器
     */
    public static QFilter[] initBankAcctFilter(Map<String, Object> paramMap) {
        // The later and calls use filter without a null check, so the parameters need at least one
        // selected company or opening org.
        QFilter filter = initOrgFilter(paramMap);
        QFilter finorgFilter = initFinOrgFilter(paramMap);
        if (finorgFilter != null) {
            filter = filter.and(finorgFilter);
        }

        //是否银企联账户
        String isbeiinterface = (String) paramMap.get(filter_isbeiinterface);
        // The value is a comma-separated list. "NA" selects clearing-house accounts; any other
        // token selects non-clearing-house accounts whose issetbankinterface equals
        // Boolean.valueOf(token), so only "true" in any letter case gives true. For example,
        // "true,NA" gives (interface true and not clearing house) or clearing house.
        if (!EmptyUtil.isEmpty(isbeiinterface)) {
            String[] split = isbeiinterface.split(",");
            List<QFilter> qfilters = new ArrayList<>();
            for (int i = 0; i < split.length; i++) {
                String item = split[i];
                if (EmptyUtil.isNotEmpty(item)) {
                    if ("NA".equals(item)) {
                        qfilters.add(new QFilter("finorgtype", QCP.equals, FinOrgTypeEnum.CLEARINGHOUSE.getValue()));
                    } else {
                        qfilters.add(new QFilter("issetbankinterface", QCP.equals, Boolean.valueOf(item)).
                                and(new QFilter("finorgtype", QCP.not_equals, FinOrgTypeEnum.CLEARINGHOUSE.getValue())));
                    }
                }
            }
            if (qfilters.size() > 0) {
                QFilter qf = qfilters.get(0);
                int len = qfilters.size();
                // or changes the first filter in place, so its return value need not be kept.
                for (int i = 1; i < len; i++) {
                    qf.or(qfilters.get(i));
                }
                filter.and(qf);
            }
        }

        //银行账户用途
        List<Long> filter_acctpurposeIds = new ArrayList<>();
        if (!EmptyUtil.isEmpty(paramMap.get(filter_acctpurpose))) {
            DynamicObjectCollection filter_acctpurposes = (DynamicObjectCollection) paramMap.get(filter_acctpurpose);
            for (DynamicObject acctpurpose : filter_acctpurposes) {
                filter_acctpurposeIds.add(acctpurpose.getLong("id"));
            }
        }
        // Account purpose ids are matched against acctproperty.
        if (filter_acctpurposeIds.size() > 0) {
            filter.and(new QFilter("acctproperty.id", QCP.in, filter_acctpurposeIds));
        }

        //账号状态
        List<Object> statusList = new ArrayList<>();
        if (!EmptyUtil.isEmpty(paramMap.get(filter_status))) {

            // The status string is split on commas, and empty tokens, such as the middle one in
            // "A,,B", are skipped.
            String[] statuss = ((String) paramMap.get(filter_status)).split(",");
            for (Object status : statuss) {
                if (null != status && !EmptyUtil.isEmpty(status)) {
                    statusList.add(status);
                }
            }
        }
        if (statusList != null && statusList.size() > 0) {
            filter.and(new QFilter("acctstatus", QCP.in, statusList));
        }


        String isMulCurrency = (String) paramMap.get(filter_currency);
        if (!EmptyUtil.isEmpty(isMulCurrency)) {
            // Any value other than "true" in any letter case filters for single-currency accounts.
            filter.and(new QFilter("ismulcurrency", QCP.equals, Boolean.parseBoolean(isMulCurrency)));
        }

        //开户日期
        Timestamp currentTime = DateUtils.getCurrentTime();
        //本月 本季度 近六个月 近一年 近两年
        if (!EmptyUtil.isEmpty(paramMap.get("opendateranges"))) {
            String openDate = (String) paramMap.get("opendateranges");
            // Each preset range ends at the current date or time; an unrecognised key adds no
            // condition.
            switch (openDate) {
                case "thismonth":
                    filter.and(new QFilter("opendate", QCP.large_equals, DateUtils.getMinMonthDate(DateUtils.getCurrentDate())).and(new QFilter("opendate", QCP.less_equals, DateUtils.getMaxMonthDate(DateUtils.getCurrentDate()))));

                    break;
                case "thisquarter":
                    filter.and(new QFilter("opendate", QCP.large_equals, DateUtils.getFirstSeasonDate(DateUtils.getCurrentDate())).and(new QFilter("opendate", QCP.less_equals, DateUtils.getLastSeasonDate(DateUtils.getCurrentDate()))));
                    break;
                case "sixmonth":
                    // "sixmonth" runs from DateUtils.getLastMonth(currentTime, 6) up to
                    // currentTime; "oneyear" and "twoyear" use getLastYear the same way.
                    filter.and(new QFilter("opendate", QCP.large_equals, DateUtils.getLastMonth(currentTime, 6)).and(new QFilter("opendate", QCP.less_equals, currentTime)));
                    break;
                case "oneyear":
                    filter.and(new QFilter("opendate", QCP.large_equals, DateUtils.getLastYear(currentTime, 1)).and(new QFilter("opendate", QCP.less_equals, currentTime)));
                    break;
                case "twoyear":
                    filter.and(new QFilter("opendate", QCP.large_equals, DateUtils.getLastYear(currentTime, 2)).and(new QFilter("opendate", QCP.less_equals, currentTime)));
                    break;
            }
        }
        // An explicit range applies only when both endpoints are present. It is ANDed with any
        // preset range, so a row must satisfy both.
        if (!EmptyUtil.isEmpty(paramMap.get("opendateranges_startdate")) && !EmptyUtil.isEmpty(paramMap.get("opendateranges_enddate"))) {
            Date openStartDate = (Date) paramMap.get("opendateranges_startdate");
            Date openEndDate = (Date) paramMap.get("opendateranges_enddate");
            filter.and(new QFilter("opendate", QCP.large_equals, openStartDate).and(new QFilter("opendate", QCP.less_equals, openEndDate)));

        }

        //销户日期
        if (!EmptyUtil.isEmpty(paramMap.get("closedateranges"))) {
            String closeDate = (String) paramMap.get("closedateranges");
            // The closing-date presets mirror the opening-date ones but test closedate.
            switch (closeDate) {
                case "thismonth"://本月
                    filter.and(new QFilter("closedate", QCP.large_equals, DateUtils.getMinMonthDate(new Date())).and(new QFilter("closedate", QCP.less_equals, DateUtils.getMaxMonthDate(new Date()))));

                    break;
                case "thisquarter"://本季度
                    filter.and(new QFilter("closedate", QCP.large_equals, DateUtils.getFirstSeasonDate(DateUtils.getCurrentDate())).and(new QFilter("closedate", QCP.less_equals, DateUtils.getLastSeasonDate(DateUtils.getCurrentDate()))));
                    break;
                case "sixmonth"://近六个月
                    filter.and(new QFilter("closedate", QCP.large_equals, DateUtils.getLastMonth(currentTime, 6)).and(new QFilter("closedate", QCP.less_equals, currentTime)));
                    break;
                case "oneyear"://近一年
                    filter.and(new QFilter("closedate", QCP.large_equals, DateUtils.getLastYear(currentTime, 1)).and(new QFilter("closedate", QCP.less_equals, currentTime)));
                    break;
                case "twoyear"://近两年
                    filter.and(new QFilter("closedate", QCP.large_equals, DateUtils.getLastYear(currentTime, 2)).and(new QFilter("closedate", QCP.less_equals, currentTime)));
                    break;
            }
        }
        if (!EmptyUtil.isEmpty(paramMap.get("closedateranges_startdate")) && !EmptyUtil.isEmpty(paramMap.get("closedateranges_enddate"))) {
            Date closeStartDate = (Date) paramMap.get("closedateranges_startdate");
            Date closeEndDate = (Date) paramMap.get("closedateranges_enddate");
            filter.and(new QFilter("closedate", QCP.large_equals, closeStartDate).and(new QFilter("closedate", QCP.less_equals, closeEndDate)));
        }
        // Every condition lives in the single filter, which is returned as a one-element array.
        return new QFilter[]{filter};
    }
}
