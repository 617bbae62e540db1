/*
 * Gathers string keys for organization tree rows, such as id, parent, level and sort code, plus a
 * few fixed app identifiers; every member is static, so callers read them through the class name
 * without creating an instance.
 */
package kd.tmc.tda.common.constant;

/**
 * @Description 全局通用常量类
 */
public class TdaBizConst {
	/**
	 * 是否组织层级分配0
	 */
	public static final String ISGROUPNODE = "isgroupnode";
	
	/**
	 * 是否组织层级分配1
	 */
	public static final String GROUPNODEVALUE = "1";
	
	/**
	 * org(组织表名)
	 */
	public static final String  ORG = "org";
	/**
	 * orgid(组织id)
	 */
	public static final String  ORG_ID = "orgid";
	/**
	 * orgname(组织名称)
	 */
	public static final String  ORG_NAME = "orgname";
	/**
	 * mixorgname(组织混合名称)
	 */
	public static final String  MIX_ORGNAME = "mixorgname";
	/**
	 * rowid(行Id)
	 */
	public static final String ROWID = "rowid";
	/**
	 * pid(父id)
	 */
	public static final String PID = "pid";
	/**
	 * level(层次级别)
	 */
	public static final String LEVEL = "level";
	/**
	 * longnumber(层次码)
	 */
	public static final String LONG_NUMBER = "longnumber";
	/**
	 * sortcode(排序码)
	 */
	public static final String SORT_CODE = "sortcode";
	/**
	 * count(计数)
	 */
	public static final String COUNT = "count";
  /**
   * 当前组织Id
   */
	public static final String CURRENT_ORG_ID = "current_org_id";
	/**
	 * 父节点Id
	 */
	public static final String PARENT_ID = "parent_id";

	public static final String TDA_APP = "TDA";


	/**
	 * Declared as a boxed Long, so it is not a compile-time constant and is read at run time.
	 * Comparing it to another Long with == checks identity, not value, and 401 lies outside the
	 * -128..127 range that Long.valueOf caches.
	 */
	public static final Long PRO_ID = 401L;
	public static final String TDA_APP_ID = "2MJROQZDFGEK";

}
