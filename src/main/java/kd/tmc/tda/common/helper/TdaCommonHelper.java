/*
 * Static helpers for the analysis pages. They look up the current user's default settings, the
 * permitted root org and an org's base currency, and call methods on snapshot plugins by
 * reflection. They also move dropdown and linked-field values between the form model, a parameter
 * map and the page cache. The put and cache methods copy values from the view. The get methods
 * read the page cache first and fall back to the parameter map.
 */
package kd.tmc.tda.common.helper;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.olap.util.Pair;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.support.util.ReflectionUtils;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.message.service.pa.util.StringUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.util.ExceptionUtils;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.snap.IDataSnapExecute;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * <p>Title:TdaCommonHelper</p>
 * <p>Description:公共帮助</p>
 */
public class TdaCommonHelper {
    // 金额展示单位
    public static final String DEFAULT_AMOUNT_UNIT = "100000000";

    // 默认职能组织视图ID
    public static final Long DEFAULT_FUN_ORG_VIEW_ID = 8L;

    // 重新取数
    public static final String BTN_REFRESH = "btnrefresh";

    /**
     * 获取用户默认配置
     */
    public static DynamicObject getCurrentUserDefaultSet() {
        long userId = RequestContext.get().getCurrUserId();
        QFilter filter = new QFilter("user.id", "=", userId);
        // Returns the tda_userdefaultset record whose user is the current request's user.
        return TmcDataServiceHelper.loadSingleFromCache("tda_userdefaultset", filter.toArray());
    }

    /**
     * 获取有权限的根组织ID
     *
     * @param orgViewId 职能组织视图id
     */
    public static Long getRootPermOrgIdByOrgView(Long orgViewId) {
        //1、通过组织视图id获取根组织
        if (EmptyUtil.isNoEmpty(orgViewId)) {
            // Asks for the root org the current user may access for this app, report entity,
            // permission item and org view.
            return TmcOrgDataHelper.getPermRootOrgId(RequestContext.get().getCurrUserId(),
                    TmcAppEnum.TDA.getValue(), "tda_decisanlsresvisual", "47150e89000000ac", orgViewId);
        }
        return null;
    }


    /**
     * 获取组织的本位币ID，无本位币时返回0
     */
    public static Long getDefaultCurrencyByOrg(Long orgId) {
        // Zero is the result when orgId is null or no base currency is found; callers test for 0,
        // not null.
        Long currency = 0L;
        if (orgId != null) {
            DynamicObject standardCurrency = TmcBusinessBaseHelper.getBaseCurrency(orgId);
            DynamicObject baseCurrency = standardCurrency == null ? TmcBusinessBaseHelper.getBaseCurrency(orgId) : standardCurrency;
            if (baseCurrency != null) {
                currency = baseCurrency.getLong("id");
            }
        }
        return currency;
    }
    /**
     * Returns null when neither the plugin's class nor any superclass declares a method named
     * getAmountFields.
     */
    public static Set<String> getAmountFields(IDataSnapExecute pluginInstance){
        return (Set<String>) invokeMethod(pluginInstance, "getAmountFields");
    }

    /**
     * Finds the method by name only, makes it accessible and invokes it with args. It returns null
     * when no such method exists. Any reflective failure is rethrown as a KDException carrying the
     * stack trace text. Because the cast to T is unchecked, a wrong result type fails at the
     * caller.
     */
    public static <T> T invokeMethod(IDataSnapExecute pluginInstance, String methodName, Object... args){
        T result = null;
        try {
            Class<? extends IDataSnapExecute> pluginClass = pluginInstance.getClass();
            Method method = getMethod(pluginClass, methodName);
            if (method != null){
                ReflectionUtils.makeAccessible(method);
                result = (T)method.invoke(pluginInstance, args);
            }
        } catch (Exception e) {
            throw new KDException(ExceptionUtils.getExceptionStackTraceMessage(e));
        }
        return result;
    }

    /**
     * Searches the declared methods of each class, private ones included, from clazz up through
     * its superclasses, and returns null once the chain is exhausted. Parameter types are ignored,
     * so among overloads the first one reflection lists is chosen.
     */
    public static Method getMethod(Class<?> clazz, String methodName){
        Method method = null;
        if(null != clazz && EmptyUtil.isNoEmpty(methodName)){
            for(Method declaredMethod : clazz.getDeclaredMethods()){
                if(methodName.equals(declaredMethod.getName())){
                    method = declaredMethod;
                    break;
                }
            }
            if(method == null) {
                method = getMethod(clazz.getSuperclass(), methodName);
            }
            return method;
        }
        return method;
    }

    /**
     * 将单值下拉框的选择值放入paramMap中
     *
     * @param parentView 父界面，一般可传入this
     * @param paramMap   参数map
     * @param selectTag  下拉框控件Key
     */
    public static void putSelectValue(IFormView parentView, Map<String, Object> paramMap, String selectTag) {
        // Does nothing when the form has no such control.
        if (null == parentView.getControl(selectTag)) {
            return;
        }
        String type = (String) parentView.getModel().getValue(selectTag);
        // An empty selection is not written, so any earlier entry for that key in paramMap stays.
        if (StringUtil.isNotEmpty(type)) {
            paramMap.put(selectTag, type);
        }
    }

    /**
     * 将控制联动（下拉框，录入框）的值放入paramMap中
     *
     * @param view     界面，一般可传入this
     * @param paramMap 参数map
     * @param typeTag  联动-下拉框控件key
     * @param linkTag  联动-录入框控件key
     */
    public static void putTypeLinkValue(IFormView view, Map<String, Object> paramMap, String typeTag,
                                        String linkTag) {
        if (null == view.getControl(typeTag)) {
            return;
        }
        String type = (String) view.getModel().getValue(typeTag);
        String typeLinkValue = (String) view.getModel().getValue(linkTag);
        // Both values must be non-empty, and they are written as a pair; a null paramMap is
        // skipped.
        if (paramMap != null && StringUtil.isNotEmpty(type) && StringUtil.isNotEmpty(typeLinkValue)) {
            paramMap.put(typeTag, type);
            paramMap.put(linkTag, typeLinkValue);
        }
    }

    /**
     * 获取单值下拉框缓存值，如果缓存没有，从参数map中获取
     *
     * @param pageCache 缓存
     * @param paramMap  参数map
     * @param selectTag 下拉框控件Key
     */
    public static String getSelectValue(IPageCache pageCache, Map<String, Object> paramMap, String selectTag) {
        String selectValue = null;
        if (pageCache != null) {
            selectValue = pageCache.get(selectTag);
        }
        // The parameter map is used only when the cache has no value, for example when the page is
        // opened for the first time with values passed in.
        if (EmptyUtil.isEmpty(selectValue) && paramMap != null) {
            selectValue = (String) paramMap.get(selectTag);
        }
        return selectValue;
    }

    /**
     * 获取联动-下拉框控件和对应的联动值
     *
     * @param pageCache    缓存
     * @param paramMap     参数map
     * @param typeTag      联动-下拉框控件key
     * @param linkTag      联动-录入框控件key
     */
    public static Pair<String, String> getTypeLinkValue(IPageCache pageCache, Map<String, Object> paramMap,
                                                        String typeTag, String linkTag) {
        String typeValue = null;
        String linkValue = null;
        if (pageCache != null) {
            typeValue = pageCache.get(typeTag);
            linkValue = pageCache.get(linkTag);
        }
        // Only an empty type value triggers the fallback, and then both values come from the map.
        // When a type is cached, the link value stays as cached even if it is null.
        if (EmptyUtil.isEmpty(typeValue) && paramMap != null) {
            typeValue = (String) paramMap.get(typeTag);
            linkValue = (String) paramMap.get(linkTag);
        }
        return new Pair<>(typeValue, linkValue);
    }

    /**
     * 将单值下拉框的选择值-设置为缓存
     *
     * @param parentView 父界面，一般可传入this
     * @param pageCache  缓存
     * @param selectTag  单值下拉框控件Key
     */
    public static void cacheSelectValue(IFormView parentView, IPageCache pageCache, String selectTag) {
        // pageCache must be non-null here, because put is called on it without a check.
        if (null == parentView.getControl(selectTag)) {
            return;
        }
        String type = (String) parentView.getModel().getValue(selectTag);
        if (StringUtil.isNotEmpty(type)) {
            pageCache.put(selectTag, type);
        }
    }

    /**
     * 将控制联动（下拉框，录入框）的值-设置为缓存
     *
     * @param parentView 父界面，一般可传入this
     * @param pageCache  缓存
     * @param typeTag    联动-下拉框控件key
     * @param linkTag    联动-录入框控件key
     */
    public static void cacheTypeLinkValue(IFormView parentView, IPageCache pageCache, String typeTag,
                                          String linkTag) {
        if (null == parentView.getControl(typeTag)) {
            return;
        }
        String type = (String) parentView.getModel().getValue(typeTag);
        String typeLinkValue = (String) parentView.getModel().getValue(linkTag);
        // Both values are cached together only when both are non-empty, keeping the pair in step
        // for getTypeLinkValue.
        if (StringUtil.isNotEmpty(type) && StringUtil.isNotEmpty(typeLinkValue)) {
            pageCache.put(typeTag, type);
            pageCache.put(linkTag, typeLinkValue);
        }
    }
}
