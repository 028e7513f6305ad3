// Stands in for the host platform's Algo: dataset builders and a cache of datasets by cache id.
package kd.bos.algo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Algo {

    private static final Map<String, DataSet> CACHE = new ConcurrentHashMap<>();

    public static Algo create(String algoKey) {
        return new Algo();
    }

    public DataSetBuilder createDataSetBuilder(RowMeta rowMeta) {
        return new DataSetBuilder(rowMeta);
    }

    public static DataSet getCacheDataSet(String cacheId) {
        return CACHE.get(cacheId);
    }

    public static void removeCacheDataSet(String cacheId) {
        CACHE.remove(cacheId);
    }

    static void cacheDataSet(String cacheId, DataSet dataSet) {
        CACHE.put(cacheId, dataSet);
    }
}
