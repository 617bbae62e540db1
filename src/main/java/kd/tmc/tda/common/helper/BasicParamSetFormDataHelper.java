/*
 * Loads a parameter record from tda_param_basic whose name equals an entity id and rebuilds its
 * serialized params_tag string into a DynamicObject of that entity type. Before rebuilding,
 * checkBuildJsonParamStr compares the stored "data" array with the entity's current property
 * count. When generalFlag is 0 and the counts differ, it pads or truncates the array and saves the
 * corrected string back to the record. getPageCacheChangeDataTrue is a separate check for change
 * events.
 */
package kd.tmc.tda.common.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class BasicParamSetFormDataHelper {
	/**
	 * Returns null when no tda_param_basic row matches entityIdStr. Only a generalFlag of 0 allows
	 * the stored string to be resized and saved.
	 */
	public static DynamicObject buildBasicParamSetForm(String entityIdStr,Integer generalFlag) {
		QFilter paramBasicFilter = new QFilter("name", "=", entityIdStr);
		DynamicObject acctParamTagObject = BusinessDataServiceHelper.loadSingle("tda_param_basic", "params_tag",
				paramBasicFilter.toArray());
		if (EmptyUtil.isNoEmpty(acctParamTagObject)) {
			String paramStr = acctParamTagObject.getString("params_tag");
			MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entityIdStr);
			DataEntityPropertyCollection dataEntityProperties = mainEntityType.getProperties();
			// A null params_tag skips the length check and goes to the deserializer unchanged.
			if(paramStr!=null) {
				paramStr = checkBuildJsonParamStr(paramStr, dataEntityProperties, acctParamTagObject,generalFlag);
			}
			// Deserialization uses the cached entity type, while the property count came from
			// MetadataServiceHelper; both are looked up by the same entityIdStr.
			MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityIdStr);
			return (DynamicObject) DataEntitySerializer.deSerializerFromString(paramStr, dataEntityType);
		}
		return null;
	}
	/**
	 * Only the first change entry is compared, and null or empty values both become "", so a
	 * change from null to "" returns false. An empty change set makes changeSet[0] throw.
	 */
	public static boolean getPageCacheChangeDataTrue(PropertyChangedArgs e) {
		ChangeData[] changeSet = e.getChangeSet();
		String newValue =EmptyUtil.isNoEmpty(changeSet[0].getNewValue())?changeSet[0].getNewValue().toString():"";
		String oldValue =EmptyUtil.isNoEmpty(changeSet[0].getOldValue())?changeSet[0].getOldValue().toString():"";
		return !newValue.equals(oldValue);
	}
	/**
	 * The JSON must have a "data" array. Returns paramStr unchanged when the sizes already match
	 * or generalFlag is not 0.
	 */
	public static String checkBuildJsonParamStr(String paramStr, DataEntityPropertyCollection dataEntityProperties,
			DynamicObject paramTagObject,Integer generalFlag) {
		JSONObject jsonObject = JSON.parseObject(paramStr);
		JSONArray data = (JSONArray) jsonObject.get("data");
		// The size test runs first, so a null generalFlag is unboxed and throws only when the
		// sizes differ.
		if (data.size() != dataEntityProperties.size() && generalFlag==0) {
			// Resizes data to exactly the property count: extra stored entries are dropped and
			// missing or null ones become null; kept values keep their JSON type. For example, 3 stored
			// values against 5 properties give [v0, v1, v2, null, null].
			Object[] propertyArray = new Object[dataEntityProperties.size()];
			int i = 0;
			for (; i < dataEntityProperties.size(); i++) {
				if (i < data.size())
					propertyArray[i] = data.get(i);
				else
					propertyArray[i] = null;
			}
			// Serializing the Object[] and parsing it again yields a JSONArray that can replace
			// the old "data" entry.
			String jsonArrayString = JSON.toJSONString(propertyArray);
			JSONArray jsonArray = JSON.parseArray(jsonArrayString);
			jsonObject.put("data", jsonArray);
			paramStr = jsonObject.toJSONString();
			// Saving the resized string means later loads of the same entity find matching sizes
			// and skip this branch.
			paramTagObject.set("params_tag", paramStr);
			SaveServiceHelper.save(new DynamicObject[] { paramTagObject });
		}
		return paramStr;
	}
}
