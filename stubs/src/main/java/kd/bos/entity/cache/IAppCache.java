// Stand-in for the host platform's application cache (not the real product).
package kd.bos.entity.cache;

public interface IAppCache {
    void remove(String key);
}
