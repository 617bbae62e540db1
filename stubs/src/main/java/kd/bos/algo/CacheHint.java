// Stand-in for the host platform's data-set engine (not the real product).
package kd.bos.algo;

public class CacheHint {
    private long timeout;
    private String cacheId;

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setCacheId(String cacheId) {
        this.cacheId = cacheId;
    }
}
