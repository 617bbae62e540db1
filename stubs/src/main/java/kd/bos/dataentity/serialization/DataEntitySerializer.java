// Stand-in for the host platform's entity serialiser (not the real product): reads an object from JSON whose "data" array
// holds the values in property order.
package kd.bos.dataentity.serialization;

import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

public class DataEntitySerializer {
    public static Object deSerializerFromString(String text, MainEntityType type) {
        DynamicObject object = new DynamicObject(type);
        JSONArray data = JSON.parseObject(text).getJSONArray("data");
        List<String> properties = type.getProperties();
        for (int i = 0; i < properties.size() && i < data.size(); i++) {
            object.set(properties.get(i), data.get(i));
        }
        return object;
    }
}
