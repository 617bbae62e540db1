/*
 * Field keys for the large-amount setting form: how large amounts are picked, the threshold, and
 * tag text fields for trade, receipt and payment.
 */
package kd.tmc.tda.common.propertys;

public class BigAmountSetProp {

    public static final String BigAmountGetWay = "bigamountgetterway";
	public static final String BigAmountThreshold = "bigamountthreshold";
	public static final String TRADETEXTFIELD = "tradetextfield_tag";
	public static final String RECTEXTFIELD = "rectextfield_tag";
	public static final String PAYTEXTFIELD = "paytextfield_tag";

}
