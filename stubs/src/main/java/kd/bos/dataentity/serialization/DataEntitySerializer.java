// Stand-in for the host platform's entity serialiser (not the real product).
package kd.bos.dataentity.serialization;

import kd.bos.entity.MainEntityType;

public class DataEntitySerializer {
    public static Object deSerializerFromString(String text, MainEntityType type) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
