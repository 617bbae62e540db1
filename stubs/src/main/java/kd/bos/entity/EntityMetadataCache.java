// Stand-in for the host platform's metadata cache (not the real product).
package kd.bos.entity;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String entityName) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
