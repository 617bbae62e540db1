// Stand-in for the host platform's page cache (not the real product); the host hands one in.
package kd.bos.form;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);
}
