/*
 * Reads the analysis app's parameters through TmcParameterHelper with the TDA app id fixed. It
 * also answers three finance-inventory switches from a comma-separated basic-parameter config.
 */
package kd.tmc.tda.common.helper;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.utils.StringUtils;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcParameterHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 资金分析参数帮助类
 *
 */

public class TdaParameterHelper extends TmcParameterHelper {

	/**
	 * Each of these three methods passes the TDA app id with the org and key to the matching
	 * TmcParameterHelper method.
	 */
	public static boolean getAppBoolParameter(final long orgId, final String key) {
		return TmcParameterHelper.getAppBoolParameter(TmcAppEnum.TDA.getId(), orgId, key);
	}

	public static int getAppIntParameter(final long orgId, final String key) {
		return TmcParameterHelper.getAppIntParameter(TmcAppEnum.TDA.getId(), orgId, key);
	}

	public static String getAppStringParameter(final long orgId, final String key) {
		return TmcParameterHelper.getAppStringParameter(TmcAppEnum.TDA.getId(), orgId, key);
	}

	/**
	 * 财务盘点 - 考虑公司维度
	 */
	public static Boolean getFinCompanyFlag() {
		return getFinanceBizFlag("company");
	}

	/**
	 * 财务盘点 - 考虑零利率账户的统计和展示
	 */
	public static Boolean getFinZeroRateFlag() {
		return getFinanceBizFlag("zerorate");
	}

	/**
	 * 财务盘点 - 考虑内部结算统计和展示
	 */
	public static Boolean getFinSettleFinFlag() {
		return getFinanceBizFlag("settlefin");
	}

	/**
	 * Splits the financebiz config on commas, drops blank entries and tests for an exact match.
	 * For example, "company,zerorate" makes company and zerorate true and settlefin false. Entries
	 * are not trimmed, so " zerorate" would not match. An empty config returns false.
	 */
	private static Boolean getFinanceBizFlag(String key) {
		String financebizStr = BasicParamHelper.getBasicParamGenericConfigs("tda_finance_param", "financebiz");
		if (EmptyUtil.isEmpty(financebizStr)) {
			return false;
		}
		Set<String> financeBizSet = Stream.of(financebizStr.split(",")).filter(StringUtils::isNotBlank).collect(Collectors.toSet());
		return financeBizSet.contains(key);
	}
}
