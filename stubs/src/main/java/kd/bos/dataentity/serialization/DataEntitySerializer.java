// Stand-in for the platform's entity serializer (host platform API): an object graph as JSON text.
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

public class DataEntitySerializer {

    public static String serializerToString(Object obj, DataEntitySerializerOption option) {
        return JSON.toJSONString(obj);
    }
}
