// Stands in for the host platform's CacheHint: the id that a dataset is cached under.
package kd.bos.algo;

public class CacheHint {

    private String cacheId;

    public static CacheHint getDefault() {
        return new CacheHint();
    }

    public String getCacheId() {
        return cacheId;
    }

    public void setCacheId(String cacheId) {
        this.cacheId = cacheId;
    }
}
