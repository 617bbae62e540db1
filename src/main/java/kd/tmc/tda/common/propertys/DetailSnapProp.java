/*
 * Keys for a detail snapshot record: the version, org view and snapshot date it belongs to, the
 * snapshot data, its field list and a row count.
 */
package kd.tmc.tda.common.propertys;

import kd.tmc.fbp.common.property.TmcBaseDataProp;

/**
 * @description 明细快照属性
 */
public class DetailSnapProp extends TmcBaseDataProp {

    public static final String VERSION = "version";
    public static final String ORGVIEW = "orgview";
    public static final String SNAPDATE = "snapdate";
    public static final String SNAP = "snap";
    public static final String FIELDS = "fields";

    /**
     * Tag fields that go with the snapshot and fields keys.
     */
    public static final String SNAP_TAG = "snap_tag";
    public static final String FIELD_TAG = "fields_tag";
    public static final String ROWSIZE = "rowsize";


}
