// Stands in for the host platform's ReportCacheManager: one in-memory report cache, by page id and key.
// Like a shared cache, it keeps a task result's content as it was set, not the caller's object.
package kd.bos.entity.report;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReportCacheManager {

    private static final ReportCacheManager INSTANCE = new ReportCacheManager();

    private final IReportCache cache = new IReportCache() {

        private final Map<String, ReportQueryParam> queryParams = new ConcurrentHashMap<>();
        private final Map<String, Integer> batchCounts = new ConcurrentHashMap<>();

        @Override
        public ReportQueryParam getReportQueryParam(String pageId) {
            return queryParams.get(pageId);
        }

        @Override
        public void setReportQueryParam(String pageId, ReportQueryParam queryParam) {
            queryParams.put(pageId, queryParam);
        }

        @Override
        public ReportByBatchTaskResult getReportTaskResult(String pageId, String key) {
            Integer batchCount = batchCounts.get(pageId + "/" + key);
            if (batchCount == null) {
                return null;
            }
            ReportByBatchTaskResult taskResult = new ReportByBatchTaskResult();
            taskResult.getBatchLoadInfo().setBatchCount(batchCount);
            return taskResult;
        }

        @Override
        public void setReportTaskResult(String pageId, String key, ReportByBatchTaskResult taskResult) {
            batchCounts.put(pageId + "/" + key, taskResult.getBatchLoadInfo().getBatchCount());
        }
    };

    public static ReportCacheManager getInstance() {
        return INSTANCE;
    }

    public IReportCache getCache() {
        return cache;
    }
}
