// Stand-in for the host platform's entity serialiser (not the real product): reads an object from JSON whose "data" array
// holds the values in property order.
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.MainEntityType;

public class DataEntitySerializer {
    public static Object deSerializerFromString(String text, MainEntityType type) {
        DynamicObject object = new DynamicObject(type);
        JSONArray data = JSON.parseObject(text).getJSONArray("data");
        DataEntityPropertyCollection properties = type.getProperties();
        for (int i = 0; i < properties.size() && i < data.size(); i++) {
            Object value = data.get(i);
            // A check box that was written back as text ("true") still reads as a Boolean.
            object.set(properties.get(i), value instanceof String && properties.booleans.contains(properties.get(i)) ? Boolean.valueOf((String) value) : value);
        }
        return object;
    }
}
